package com.ibm.lconn.webapp;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the application server's form login at j_security_check (Jetty's own form login
 * would answer it before any filter; the parts' filters wrap it as the application server runs
 * it): logs j_username/j_password in through the container's realm and redirects to the page of
 * the WASReqURL cookie, else the web app's root; bad credentials redirect to the login page with
 * error=true. The login holds for this request.
 */
public class FormLoginServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			request.login(request.getParameter("j_username"), request.getParameter("j_password"));
		} catch (ServletException e) {
			response.sendRedirect(request.getContextPath() + "/login?error=true");
			return;
		}
		String target = request.getContextPath() + "/";
		Cookie[] cookies = request.getCookies();
		for (int i = 0; cookies != null && i < cookies.length; i++) {
			if ("WASReqURL".equals(cookies[i].getName())) {
				target = cookies[i].getValue();
			}
		}
		response.sendRedirect(target);
	}
}
