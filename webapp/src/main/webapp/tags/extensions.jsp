<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="lc" uri="urn:lconn:core:web" %><%--
  009 UI extensions: the extensions container of uiextensions-config.xml (configuration folder), as a
  script element and as the body of an init function. --%>
<!DOCTYPE html>
<html>
<head>
<lc:uiExtConfig/>
</head>
<body>
<pre id="init"><lc:uiExtConfig outputScriptTag="false" initFuncName="initExtensions"/></pre>
</body>
</html>
