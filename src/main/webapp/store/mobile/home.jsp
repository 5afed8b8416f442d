<% String pageTitle = "Home: store, mobile"; %><%@ include file="/WEB-INF/jspf/home.jspf" %>
