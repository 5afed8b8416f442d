<% String pageTitle = "Sign in: sim"; %><%@ include file="/WEB-INF/jspf/login.jspf" %>
