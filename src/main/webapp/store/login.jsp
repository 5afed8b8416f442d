<% String pageTitle = "Sign in: store"; %><%@ include file="/WEB-INF/jspf/login.jspf" %>
