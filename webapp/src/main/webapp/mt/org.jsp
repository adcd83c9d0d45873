<%@ page contentType="text/plain; charset=UTF-8" import="com.ibm.lconn.core.web.mt.MTUtil" %><%--
  009 mt: the organization of this request. --%>org=<%= MTUtil.getOrganizationId(request) %>
