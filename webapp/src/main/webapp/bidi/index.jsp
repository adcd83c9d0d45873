<%@ page contentType="text/html; charset=UTF-8" import="com.ibm.lconn.core.web.bidi.BiDiHelper, com.ibm.lconn.core.web.bidi.BidiUtil" %>
<%@ taglib prefix="lc" uri="urn:lconn:core:web" %>
<%-- 009 bidi: the direction values, lists and text direction for the request's language (Accept-Language). --%>
<lc:globalUIDisplay/>
<!DOCTYPE html>
<html dir="${bidiDirection}">
<body>
<p id="rtl"><%= BiDiHelper.isRtlLanguage(pageContext) %></p>
<p id="sides">${bidi} ${bidiLeft} ${bidiRight} ${bidiLeftUpper} ${bidiRightUpper}</p>
<p id="dir"><%= BidiUtil.getTextDirection("abc", BidiUtil.TEXTDIR_CONTEXTUAL) %></p>
<p id="enforced"><lc:enforceTextDir textDir="RTL">abc</lc:enforceTextDir></p>
<lc:horizontalList styleId="links" styleClass="lotusInlinelist" bidi="${bidi}">
<lc:listItem styleClass="one">One</lc:listItem>
<lc:listItem>Two</lc:listItem>
<lc:listItem styleId="three">Three</lc:listItem>
</lc:horizontalList>
<lc:embeddedList bidi="${bidi}" var="items">
<lc:embeddedListItem>A</lc:embeddedListItem>
<lc:embeddedListItem styleClass="b">B</lc:embeddedListItem>
</lc:embeddedList>
<ol id="embedded"><% for (Object li : (java.util.List<?>) request.getAttribute("items")) { %><%= li %><% } %></ol>
</body>
</html>
