package com.ibm.lconn.core.web.util.taglib;

import com.ibm.lconn.core.web.auth.LCRestSecurityHelper;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

/**
 * Includes <code>/nav/templates/footer.jsp</code> after setting the application name and the admin flag as request
 * attributes. The output stream is flushed before the footer page is included.
 */
public class FooterHelperTag extends SimpleTagSupport
{
	private static final String NAV_TEMPLATES_FOOTER_JSP = "/nav/templates/footer.jsp";

	/**
	 * The name of the application
	 */
	private String appname;

	/**
	 * Allows explicitly toggling display of the admin gear icon, overriding the role check. Using a 'Boolean' type to
	 * force the default to null so we can tell if this variable is explicitly set.
	 */
	private Boolean admin = null;

	public void setAppname(String appname)
	{
		this.appname = appname;
	}

	public void setAdmin(Boolean admin)
	{
		this.admin = admin;
	}

	public void doTag() throws JspException, IOException
	{
		PageContext pageContext = (PageContext) getJspContext();
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();

		// Flushing first makes content buffered by this page reach the client before the included
		// footer writes through the response. Request attributes must be set before the include.
		try
		{
			// Flush the output before including the footer page.
			pageContext.getOut().flush();

			// Set the application name
			request.setAttribute("appName", appname);

			// The role check always runs. An explicit admin attribute, true or false, replaces its
			// result.
			boolean isTempAdmin = LCRestSecurityHelper.isUserInRole(request, "admin");

			// Explicitly over-ride the admin check, if configured to do so
			if (admin != null)
				isTempAdmin = admin;

			request.setAttribute("isAdmin", isTempAdmin);

			pageContext.getServletContext().getRequestDispatcher(NAV_TEMPLATES_FOOTER_JSP)
					.include(request, pageContext.getResponse());
		}
		catch (ServletException e)
		{
			throw new JspException(e);
		}
	}
}
