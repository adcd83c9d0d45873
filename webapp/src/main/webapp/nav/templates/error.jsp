<%@ page contentType="text/html; charset=UTF-8" %>
<%-- The error page (009 error.ErrorPage forwards here): its title, message and details. --%>
<!DOCTYPE html>
<html>
<head><title>${errorPageTitle}</title></head>
<body>
<dl>
<dt>status</dt><dd id="status">${errorStatusCode}</dd>
<dt>type</dt><dd id="type">${errorType}</dd>
<dt>severe</dt><dd id="severe">${errorSevere}</dd>
<dt>title</dt><dd id="title">${errorTitle}</dd>
<dt>message</dt><dd id="message">${errorMessage}</dd>
<dt>action</dt><dd id="action">${errorUserAction}</dd>
<dt>details</dt><dd id="details">${errorDetails}</dd>
</dl>
</body>
</html>
