package com.ibm.lconn.webapp.web;

import com.ibm.lconn.core.web.impersonation.ImpersonationHelper;
import com.ibm.lconn.core.web.orgadmin.OrgAdminHelper;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The deployer's example of an API that honours impersonation (X-LConn-RunAs) and organization
 * administrators: for the content organization in parameter "org" it answers whether the caller
 * may act as the user named in the header, who that user is, and whether the caller is its
 * organization's administrator. Init parameter "roles": the roles that may impersonate.
 */
public class RunAsServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	@Override
	public void init() throws ServletException {
		ImpersonationHelper.setupImpersonationRoles(getInitParameter("roles").split(","));
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		String org = req.getParameter("org");
		ImpersonationHelper runAs = new ImpersonationHelper(req);
		OrgAdminHelper orgAdmin = new OrgAdminHelper(req);
		resp.setContentType("text/plain");
		PrintWriter out = resp.getWriter();
		try {
			out.println("impersonation=" + runAs.IsValidImpersonationRequest());
			out.println("allowed=" + runAs.isImpersonationAllowed(org));
			if (runAs.IsValidImpersonationRequest()) {
				out.println("user=" + runAs.getImpersonatedUserDirectoryId() + " " + runAs.getImpersonatedUserEmail() + " " + runAs.getImpersonatedUserDisplayName());
				out.println("runAsFor=" + runAs.getRunAsFor());
			}
		} catch (Exception e) {
			out.println("error=" + e.getClass().getSimpleName());
		}
		out.println("orgAdminRequest=" + orgAdmin.isOrgAdminRequest());
		out.println("orgAdmin=" + orgAdmin.isOrgAdmin(org));
	}
}
