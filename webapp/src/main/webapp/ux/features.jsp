<%@ page contentType="application/json; charset=UTF-8" import="com.ibm.lconn.core.web.gatekeeper.LCUXFeatures" %><%--
  009 gatekeeper: the UX feature flags of this request as JSON. --%><%= LCUXFeatures.getFeaturesAsJSON(request, false) %>
