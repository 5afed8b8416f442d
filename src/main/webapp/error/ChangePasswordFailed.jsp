<%@ page contentType="text/html;charset=UTF-8" trimDirectiveWhitespaces="true" session="false" %>
<%@ include file="/WEB-INF/jspf/escape.jspf" %>
<!DOCTYPE html>
<html>
<head><title>Password not changed</title></head>
<body>
<h1>Password not changed</h1>
<p class="error"><%= esc(request.getAttribute("errorstring")) %></p>
<p>Error <%= esc(request.getAttribute("errno")) %> (<%= esc(request.getAttribute("errno2")) %>)</p>
</body>
</html>
