<%@ page contentType="text/html;charset=UTF-8" trimDirectiveWhitespaces="true" session="false" %>
<!DOCTYPE html>
<html>
<head><title>Password changed</title></head>
<body>
<h1>Password changed</h1>
<p>Sign in with the new password.</p>
</body>
</html>
