<% String pageTitle = "Home: ngstore"; %><%@ include file="/WEB-INF/jspf/home.jspf" %>
