package com.ibm.lconn.core.web.util;

import java.io.File;

import javax.servlet.ServletContext;

public class LCEarConfigHelper {
	
	/**
	 * Get the name of the directory that contains the WAR directory of the given context.
	 * 
	 * @param ctx {@link ServletContext} The Servlet context.
	 * @return The earpath (it finds it based on the context).
	 */
	public static final String getEarPath(ServletContext ctx)
	{
		// getRealPath returns null when the WAR is not deployed as an expanded directory, and the
		// substring calls then throw NullPointerException.
		String sWebXml = getWebXmlPath(ctx);
		// For example, ".../x.ear/y.war/WEB-INF/web.xml" gives ".../x.ear/y.war". Removing "y.war"
		// and its separator leaves ".../x.ear", and the result is "x.ear".
		String sContainerPath = sWebXml.substring(0, sWebXml.length() - "/WEB-INF/web.xml".length());
		String sEarPath = sContainerPath.substring(0, sContainerPath.length() - (getWarPath(ctx).length() + 1));
		return sEarPath.substring(sEarPath.lastIndexOf(File.separatorChar) + 1);		
	}
	
	
	/**
	 * Get the name of the WAR directory for the given WAR context.
	 * 
	 * @param ctx {@link ServletContext} The Servlet context.
	 * @return The warpath (it finds it based on the context).
	 */
	public static final String getWarPath(ServletContext ctx)
	{
		String sWebXml = getWebXmlPath(ctx);
		String sWarPath = sWebXml.substring(0, sWebXml.length() - "/WEB-INF/web.xml".length());
		// For example, ".../x.ear/y.war/WEB-INF/web.xml" gives "y.war".
		return sWarPath.substring(sWarPath.lastIndexOf(File.separatorChar) + 1);			
	}	
	
	/**
	 * Get the full name of the web.xml file.
	 * 
	 * @param ctx {@link ServletContext} The Servlet context.
	 * @return The filename of the web.xml file.
	 */
	private static String getWebXmlPath(ServletContext ctx)
	{
		return ctx.getRealPath("/WEB-INF/web.xml");
	}
}
