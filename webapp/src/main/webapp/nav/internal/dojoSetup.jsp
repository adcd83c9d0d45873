<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %><%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %><%--
  Dojo's configuration (009 util.taglib.ScriptResourceTag includes it with the script query as
  parameters): locale, debug and where the shared web resources are. --%>
<c:set var="s" value="com.ibm.lconn.core.web.util.taglib.ScriptResourceTag"/>
<script type="text/javascript">var dojoConfig = {locale: '${fn:escapeXml(param.lang)}${empty param.country ? '' : '-'}${fn:escapeXml(fn:toLowerCase(param.country))}', isDebug: ${not empty param.debug}, baseUrl: '${fn:escapeXml(requestScope[s.concat('.uriExternal')])}/web/dojo/', proxy: '${fn:escapeXml(param._proxyURL)}'};</script>
