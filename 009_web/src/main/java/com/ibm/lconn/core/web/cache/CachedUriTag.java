package com.ibm.lconn.core.web.cache;

import com.ibm.lconn.core.url.LCUrlUtil;
import com.ibm.lconn.core.versionstamp.VersionStamp;
import com.ibm.lconn.core.web.util.services.ServiceReferenceUtil;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.SimpleTagSupport;

/**
 * Writes the URI of a web resource that browsers may cache: the template attribute with
 * {webResourcesRoot} (the webresources service's link for the request's scheme, else
 * /connections/resources), {oneuiRoot} (its OneUI styles folder) and {version} (the version stamp,
 * which changes the URI with each build) filled in.
 */
public class CachedUriTag extends SimpleTagSupport
{
	private String template;

	public String getTemplate()
	{
		return template;
	}

	public void setTemplate(String template)
	{
		this.template = template;
	}

	public void doTag() throws JspException, IOException
	{
		String root = ServiceReferenceUtil.getServiceLink("webresources",
				((javax.servlet.jsp.PageContext) getJspContext()).getRequest().isSecure());
		if (root == null)
		{
			root = "/connections/resources";
		}
		getJspContext().getOut().write(getTemplate().replace("{webResourcesRoot}", root)
				.replace("{oneuiRoot}", root + "/web/com.ibm.oneui3.styles")
				.replace("{version}", LCUrlUtil.toURLEncoded(VersionStamp.INSTANCE.getVersionStamp())));
	}
}
