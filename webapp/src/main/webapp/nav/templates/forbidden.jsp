<%@ page contentType="text/html; charset=UTF-8" %>
<%-- Shown by a role gate to a logged-in user without the role. --%>
<!DOCTYPE html>
<html>
<head><title>Not allowed</title></head>
<body><p>${pageContext.request.remoteUser} may not open this page.</p></body>
</html>
