<% String pageTitle = "Sign in: store, mobile"; %><%@ include file="/WEB-INF/jspf/login.jspf" %>
