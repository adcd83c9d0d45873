<?xml version="1.0" encoding="UTF-8"?>
<!-- The status updates page of the sidebar (as buzz.xsl) in high contrast, large font. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
		xmlns:atom="http://www.w3.org/2005/Atom" xmlns:snx="http://www.ibm.com/xmlns/prod/sn"
		exclude-result-prefixes="atom snx">
	<xsl:output method="html" encoding="UTF-8"/>

	<xsl:param name="timestamp"/>
	<xsl:param name="backUrl"/>
	<xsl:param name="pageSize"/>
	<xsl:param name="server"/>
	<xsl:param name="getMore">false</xsl:param>
	<xsl:param name="isRTL">false</xsl:param>
	<xsl:param name="switchTitleOrder">false</xsl:param>
	<xsl:param name="moreLinkXSLString">More</xsl:param>
	<xsl:param name="backLinkXSLString">Back</xsl:param>
	<xsl:param name="commentLinkXSLString">1 comment</xsl:param>
	<xsl:param name="commentsLinkXSLString">comments</xsl:param>
	<xsl:param name="addCommentXSLLinkString"/>
	<xsl:param name="writeSthXSLLinkString"/>
	<xsl:param name="commentsOnXSLLinkString"/>
	<xsl:param name="postCommentOnXSLLinkString"/>
	<xsl:param name="boardTitle"/>
	<xsl:param name="titleParseForString"/>
	<xsl:param name="enterCommentString"/>
	<xsl:param name="navigateBackWarning"/>

	<xsl:variable name="fontSize">1.0em</xsl:variable>
	<xsl:variable name="foreground">#ffffff</xsl:variable>
	<xsl:variable name="background">#000000</xsl:variable>
	<xsl:variable name="link">#ffff00</xsl:variable>

	<xsl:template match="/">
		<xsl:choose>
			<xsl:when test="$getMore = 'true'">
				<xsl:apply-templates select="atom:feed/atom:entry"/>
				<xsl:call-template name="more"/>
			</xsl:when>
			<xsl:otherwise>
				<html>
					<head>
						<meta http-equiv="Content-Type" content="text/html; charset=UTF-8"/>
						<style>
							body { font-family: Arial, Helvetica, sans-serif; font-size: <xsl:value-of select="$fontSize"/>; color: <xsl:value-of select="$foreground"/>; background: <xsl:value-of select="$background"/>; margin: 4px; }
							a { color: <xsl:value-of select="$link"/>; }
							.entry { padding: 4px 2px; border-bottom: 1px solid #ddd; }
							.name { font-weight: bold; }
							.time { color: #808080; font-size: 0.9em; }
						</style>
					</head>
					<body id="bodyid">
						<xsl:if test="$isRTL = 'true'"><xsl:attribute name="dir">rtl</xsl:attribute></xsl:if>
						<div class="title"><xsl:value-of select="$boardTitle"/></div>
						<xsl:if test="$backUrl != ''">
							<div><a href="back:{$backUrl}"><xsl:value-of select="$backLinkXSLString"/></a></div>
						</xsl:if>
						<div id="buzz">
							<xsl:apply-templates select="atom:feed/atom:entry"/>
						</div>
						<xsl:call-template name="more"/>
					</body>
				</html>
			</xsl:otherwise>
		</xsl:choose>
	</xsl:template>

	<xsl:template match="atom:entry">
		<div name="entries" class="entry" id="{position() - 1}">
			<span class="name">
				<xsl:value-of select="(atom:contributor | atom:author)[1]/atom:name"/>
			</span>
			<xsl:text> </xsl:text>
			<span class="status"><xsl:value-of select="atom:content | atom:summary"/></span>
			<div class="time"><xsl:value-of select="atom:updated"/></div>
		</div>
	</xsl:template>

	<xsl:template name="more">
		<xsl:if test="atom:feed/atom:link[@rel='next']">
			<div id="morelink"><a href="getmore:{atom:feed/atom:link[@rel='next']/@href}"><xsl:value-of select="$moreLinkXSLString"/></a></div>
		</xsl:if>
	</xsl:template>
</xsl:stylesheet>
