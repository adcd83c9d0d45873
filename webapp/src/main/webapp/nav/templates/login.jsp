<%@ page contentType="text/html; charset=UTF-8" %>
<%-- The login page (login.LoginServlet): a form to the container's form login. --%>
<!DOCTYPE html>
<html>
<head><title>Log in to ${serviceName}</title></head>
<body>
<% if (Boolean.TRUE.equals(request.getAttribute("loginError"))) { %><p class="error">The user name or password is not valid.</p><% } %>
<form method="post" action="${loginPostUri}">
	<input type="hidden" name="secure" value="${isSecure}">
	<input type="hidden" name="service.name" value="${serviceName}">
	<% if (Boolean.TRUE.equals(request.getAttribute("hasRedirect"))) { %><input type="hidden" name="redirect" value="${redirectParameter}"><% } %>
	<% if (request.getAttribute("fragmentParameter") != null) { %><input type="hidden" name="fragment" value="${fragmentParameter}"><% } %>
	<label>User name <input type="text" name="j_username"></label>
	<label>Password <input type="password" name="j_password"></label>
	<input type="submit" value="Log in">
</form>
</body>
</html>
