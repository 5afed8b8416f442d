<%@ page contentType="text/html;charset=UTF-8" trimDirectiveWhitespaces="true" session="false" %>
<!DOCTYPE html>
<html>
<head><title>Password not changed</title></head>
<body>
<h1>Password not changed</h1>
<p class="error">The new password and its confirmation do not match.</p>
</body>
</html>
