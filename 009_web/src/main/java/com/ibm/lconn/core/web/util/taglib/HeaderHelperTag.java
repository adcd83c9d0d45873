/*
 * Copies the tag attributes into request attributes and then includes `/nav/templates/header.jsp`,
 * which reads them. The user name, the user id, the help, login and logout links and the
 * application name are passed this way. Any `ServletException` from the include is rethrown as a
 * `JspException`.
 */
package com.ibm.lconn.core.web.util.taglib;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

public class HeaderHelperTag extends SimpleTagSupport
{
	private static final String NAV_TEMPLATES_HEADER_JSP = "/nav/templates/header.jsp";

	/**
	 * The dummy link used to denote a non-functional control
	 */
	private static final String JAVASCRIPT_LINK = "javascript:;";

	// String parameters holding jsp:attributes
	String appname;

	/**
	 * A null or whitespace-only value counts as no user name.
	 */
	String user;

	String userId;

	String login;

	String logout;

	String help;

	public void setUser(String user)
	{
		this.user = user;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	public void setLogin(String login)
	{
		this.login = login;
	}

	public void setLogout(String logout)
	{
		this.logout = logout;
	}

	public void setHelp(String help)
	{
		this.help = help;
	}

	public void setAppname(String appname)
	{
		this.appname = appname;
	}

	public void doTag() throws JspException, IOException
	{
		PageContext pageContext = (PageContext) getJspContext();
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();

		// The flush makes this page's buffered output go out before the included header writes
		// directly to the response; without it the header could come first.
		try
		{
			// Flush the output before including the header page.
			pageContext.getOut().flush();

			// Set the hasUsername attribute for the header template.
			boolean hasUsername = this.user != null
			&& this.user.trim().length() > 0;
			// Example: a user of "  " trims to length 0, so `hasUsername` is false and `username`
			// is set to "".
			request.setAttribute("hasUsername", Boolean.valueOf(hasUsername));
			
			request.setAttribute("username", hasUsername ? this.user : "");
			
			// Passed through unchanged, so it may be null.
			request.setAttribute("userextid", userId);

			// A null or blank link becomes "javascript:;", the dummy link for a non-functional
			// control.
			request.setAttribute("helpLink", stringOrDefault(help, JAVASCRIPT_LINK));
			request.setAttribute("loginLink", stringOrDefault(login, JAVASCRIPT_LINK));
			request.setAttribute("logoutLink", stringOrDefault(logout, JAVASCRIPT_LINK));

			// Set the application name
			request.setAttribute("appName", appname);

			pageContext.getServletContext().getRequestDispatcher(NAV_TEMPLATES_HEADER_JSP)
					.include(request, pageContext.getResponse());
		}
		catch (ServletException e)
		{
			throw new JspException(e);
		}
	}

	/**
	 * Returns the original untrimmed string when it is non-blank, so " /help " keeps its spaces.
	 */
	private String stringOrDefault(String who, String defaultValue)
	{
		if (who != null && who.trim().length() > 0)
		{
			return who;
		}
		return defaultValue;
	}
}
