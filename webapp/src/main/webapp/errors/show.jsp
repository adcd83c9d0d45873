<%@ page import="com.ibm.lconn.core.web.error.ErrorPage" %><%--
  009 error pages: shows the error page of the kind in parameter "kind" (unavailable, notReader,
  accessDenied, duplicateUser, report; else the generic page for an exception). --%><%
String kind = request.getParameter("kind");
if ("unavailable".equals(kind)) {
	ErrorPage.unavailable(request, response);
} else if ("notReader".equals(kind)) {
	ErrorPage.notReader(request, response);
} else if ("accessDenied".equals(kind)) {
	ErrorPage.accessDenied(request, response, "No entry");
} else if ("duplicateUser".equals(kind)) {
	ErrorPage.duplicateUser(request, response);
} else {
	ErrorPage.show(request, response, new IllegalStateException("broken"));
}
%>
