<%@ page contentType="text/html; charset=UTF-8" %>
<%-- The older login page (auth.LoginServlet): a form to the container's form login. --%>
<!DOCTYPE html>
<html>
<head><title>Log in</title></head>
<body>
<% if ("true".equals(request.getParameter("error"))) { %><p class="error">The user name or password is not valid.</p><% } %>
<form method="post" action="${pageContext.request.contextPath}/auth/j_security_check">
	<input type="hidden" name="secure" value="${isSecure}">
	<% if (request.getAttribute("redirectParameter") != null) { %><input type="hidden" name="redirect" value="${redirectParameter}"><% } %>
	<label>User name <input type="text" name="j_username"></label>
	<label>Password <input type="password" name="j_password"></label>
	<input type="submit" value="Log in">
</form>
</body>
</html>
