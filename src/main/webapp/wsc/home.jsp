<% String pageTitle = "Home: wsc"; %><%@ include file="/WEB-INF/jspf/home.jspf" %>
