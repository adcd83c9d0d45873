<%@ taglib prefix="lc" uri="urn:lconn:core:web" %><%--
  009 layout: the deployer's example page, laid out by the page template (/nav/templates/page.jsp). --%><lc:pageHelper definitionClass="com.ibm.lconn.webapp.web.ExamplePageDefinition"/>
