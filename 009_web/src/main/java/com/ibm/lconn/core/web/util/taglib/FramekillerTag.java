/*
 * Prints an inline script that breaks the page out of a frame. When the page is framed, the script
 * compares its own hostname with the top window's. If they differ, it sets the top location to
 * this page's location. Reading the top location from another origin throws, and the catch block
 * then redirects as well. As a result, only same-host framing is left in place. Entry and exit are
 * logged at `FINER`.
 */
package com.ibm.lconn.core.web.util.taglib;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

/**
 * Writes a javascript snippet to kill iframes.
 * 
 */
public class FramekillerTag extends SimpleTagSupport
{
	private static final String CLASS_NAME = FramekillerTag.class.getName();

	private static final Logger log = Logger.getLogger(CLASS_NAME);

	public FramekillerTag()
	{
		super();
	}

	/**
	 * Writes a javascript snippet to kill iframes
	 */
	public void doTag() throws JspException, IOException
	{
		if (log.isLoggable(Level.FINER))
		{
			log.entering(CLASS_NAME, "doTag()");
		}
		PageContext pageContext = (PageContext) getJspContext();
		JspWriter out = pageContext.getOut();
		// Framing by a page on the same hostname passes both checks, so that frame is kept.
		final String frameKiller = "<script type=\"text/javascript\">\n"
			+ "if (self != top) {\n" 
			+ "   try {\n"
			+ "      // Reset location if in different host.\n"
			+ "      // per Same Origin Policy, try to get top location attributes,\n"
			+ "      // will get permission denied if in different origin.\n"
			+ "      if (self.location.hostname != top.location.hostname)\n"
			+ "         top.location=self.location;\n"
			+ "   }catch(e){\n"
			+ "      // reset location if in different origin\n"
			+ "      top.location=self.location;\n"
			+ "   }\n" + "}\n"
			+ "</script>";
		
		out.print(frameKiller);
		if (log.isLoggable(Level.FINER))
		{
			log.exiting(CLASS_NAME, "doTag()");
		}
	}
}
