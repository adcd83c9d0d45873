<%@ page contentType="text/html; charset=UTF-8" %>
<%-- Goes on to redirectUri, carrying the URL fragment (#...) that only the browser knows. --%>
<!DOCTYPE html>
<html>
<head><title>Redirecting</title>
<script>
	var uri = "${redirectUri}";
	if (location.hash.length > 1) {
		uri += (uri.indexOf("?") < 0 ? "?" : "&") + "fragment=" + encodeURIComponent(location.hash.substring(1));
	}
	location.replace(uri);
</script>
</head>
<body><a href="${redirectUri}">Continue</a></body>
</html>
