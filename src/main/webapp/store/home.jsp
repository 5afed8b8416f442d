<% String pageTitle = "Home: store"; %><%@ include file="/WEB-INF/jspf/home.jspf" %>
