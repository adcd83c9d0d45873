<%@ page contentType="text/html; charset=UTF-8" %>
<%-- The admin page behind the admin role gate. --%>
<!DOCTYPE html>
<html>
<head><title>Administration</title></head>
<body><p>Administration for ${pageContext.request.remoteUser}</p></body>
</html>
