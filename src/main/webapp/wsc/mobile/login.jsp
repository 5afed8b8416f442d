<% String pageTitle = "Sign in: wsc, mobile"; %><%@ include file="/WEB-INF/jspf/login.jspf" %>
