<% String pageTitle = "Home: wsc, mobile"; %><%@ include file="/WEB-INF/jspf/home.jspf" %>
