<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="lc" uri="urn:lconn:core:web" %><%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %><%--
  009 message tags: a bundle whose keys this service (service.name) may word its own way, and messages
  from it or from a label's bundle id (ext-i18n-resources of the configuration). --%>
<!DOCTYPE html>
<html>
<body>
<p id="service"><lc:bundle basename="com.ibm.lconn.webapp.web.tags" useServiceName="true"><fmt:message key="greeting"/>, <lc:message key="farewell"/></lc:bundle></p>
<p id="plain"><lc:bundle basename="com.ibm.lconn.webapp.web.tags"><fmt:message key="greeting"/></lc:bundle></p>
<p id="label"><lc:message label='<%= new com.ibm.lconn.core.web.util.resourcebundle.UILabelConfig("bundle_templates", "label.legal.javaCompatible") %>'/></p>
</body>
</html>
