/*
 * Writes, unescaped, the path that LangUtil.getAcceptableLocale returns for the real filesystem
 * path of /tools.jsp and the request's preferred locale.
 */
package com.ibm.lconn.core.web.util.taglib;

import com.ibm.lconn.core.web.util.lang.LangUtil;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

public class ToolsImageTag extends SimpleTagSupport {

	public ToolsImageTag() {
	}

	public void doTag() throws JspException, IOException {
            PageContext page = (PageContext)getJspContext();
            // The absolute path of tools.jsp is passed as the chunk name to LangUtil#getAcceptableLocale.
            String fullPath = page.getServletContext().getRealPath("/tools.jsp");
	    HttpServletRequest req = (HttpServletRequest) page.getRequest();
            Locale loc = req.getLocale();
            fullPath = LangUtil.getAcceptableLocale(loc, fullPath);
            
	    page.getOut().write(fullPath);
	}
}
