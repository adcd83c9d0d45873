package com.ibm.lconn.webapp.web;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The deployer's example of an extension servlet (connections-web-ext.xml): answers with its
 * servlet name, its init parameter "greeting", the path it was given and the context attribute
 * "extensionListener" (set by the extension listener).
 */
public class EchoServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setContentType("text/plain");
		resp.getWriter().print(getServletName() + " " + getInitParameter("greeting") + " " + req.getRequestURI() + " "
				+ getServletContext().getAttribute("extensionListener"));
	}
}
