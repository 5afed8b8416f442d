<% String pageTitle = "Home: sim"; %><%@ include file="/WEB-INF/jspf/home.jspf" %>
