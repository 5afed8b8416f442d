<% String pageTitle = "Sign in: wsc"; %><%@ include file="/WEB-INF/jspf/login.jspf" %>
