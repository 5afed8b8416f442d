<% String pageTitle = "Sign in: ngstore"; %><%@ include file="/WEB-INF/jspf/login.jspf" %>
