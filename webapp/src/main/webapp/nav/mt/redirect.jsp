<%@ page contentType="text/html; charset=UTF-8" %>
<%-- The organization's own address (009 mt.TenantLookupFilter forwards here): a link to redirectUri. --%>
<!DOCTYPE html>
<html><body><a id="redirect" href="${redirectUri}">${redirectUri}</a></body></html>
