<%@ page contentType="text/plain; charset=UTF-8" import="javax.servlet.jsp.jstl.core.Config, javax.servlet.jsp.jstl.fmt.LocalizationContext" %><%--
  A page that a customization may override (009 customization.CustomizationFilter); it shows the
  locale of the JSTL localization context of this request. --%>original <%= ((LocalizationContext) Config.get(application, Config.FMT_LOCALIZATION_CONTEXT)).getLocale() %>
