<%-- 009 service configs: the services of the configuration as Atom, or as JSON with format=json; svc names the asking service --%><%@ page import="com.ibm.lconn.core.web.serviceconfigs.ServiceConfigsApiImpl" %><%
	java.io.PrintWriter pw = new java.io.PrintWriter(out);
	String svc = request.getParameter("svc") != null ? request.getParameter("svc") : "homepage";
	if ("json".equals(request.getParameter("format"))) {
		response.setContentType("application/json;charset=UTF-8");
		new ServiceConfigsApiImpl().writeJsonServiceConfigs(svc, pw);
	} else {
		response.setContentType("application/atom+xml;charset=UTF-8");
		new ServiceConfigsApiImpl().writeFeedServiceConfigs(svc, pw);
	}
	pw.flush();
%>
