package com.ibm.lconn.webapp.atom;

import com.ibm.lconn.core.web.atom.exception.BadRequestException;
import com.ibm.lconn.core.web.atom.exception.CodingErrorException;
import com.ibm.lconn.core.web.atom.exception.NoTargetFoundException;
import com.ibm.lconn.core.web.atom.servlet.LCServletProviderExecutor;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The deployer's host servlet of the Atom/REST framework (a piece of this web app): runs each
 * request through NotesProvider. No target is 404, a bad request 400, a coding error 500.
 */
public class NotesServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(NotesServlet.class.getName());

	private LCServletProviderExecutor executor;

	public void init() throws ServletException {
		executor = new LCServletProviderExecutor(new NotesProvider(), getServletContext());
	}

	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			executor.doExecute(request, response);
		} catch (NoTargetFoundException e) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, e.getMessage());
		} catch (BadRequestException e) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
		} catch (CodingErrorException e) {
			LOGGER.log(Level.SEVERE, "coding error", e);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}
}
