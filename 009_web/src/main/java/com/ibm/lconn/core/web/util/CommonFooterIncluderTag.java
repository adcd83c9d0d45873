package com.ibm.lconn.core.web.util;

import com.ibm.lconn.core.web.resources.Messages;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Includes the footer servlet of the core UI web app into the JSP page, passing appName and admin
 * as request parameters.
 */
public class CommonFooterIncluderTag extends SimpleTagSupport{

	private static final Log LOG=LogFactory.getLog(CommonFooterIncluderTag.class);
	private static final String FOOTER_SERVLET_NAME="Connections Footer";
	private String				coreUIContext		= null;
	private String				footerServlet		= null;
	private String				appName				= null;
	private boolean				admin				= false;

	public CommonFooterIncluderTag(){
		super();
	}

	/**
	 * Main doTag method which comes from this tag extending SimpleTagSupport
	 */
	@Override
	public void doTag() throws JspException{
		if(LOG.isDebugEnabled()){
			LOG.debug("invoke of CommonFooterIncluderTag.doTag()");
			LOG.debug("coreUIContext: "+this.coreUIContext);
			LOG.debug("footerServlet: "+this.footerServlet);
			LOG.debug("appName: "+this.appName);
			LOG.debug("admin: "+this.admin);
		}
		// get servlet context and request objects
		PageContext			jspContext	= (PageContext)getJspContext();
		ServletContext		servContext	= (ServletContext)jspContext.
												findAttribute(PageContext.APPLICATION);
		HttpServletRequest	request		= (HttpServletRequest)jspContext.
												findAttribute(PageContext.REQUEST);
		HttpServletResponse	response	= (HttpServletResponse)jspContext.
												findAttribute(PageContext.RESPONSE);
		
		// then get servlet context of the core UI application
		ServletContext navService = servContext.getContext(getCoreUIContext(request));
		if(navService == null){
			// core UI context not found
			throw new JspException(
					Messages.getBundle().getString(
							"error.commonfooterincluder.missing_context",
							getCoreUIContext(request)));				
		}
		
		// get footer servlet from service context
		RequestDispatcher dispatcher = navService.getNamedDispatcher(getFooterServlet());		
		if(dispatcher == null){
			// footer servlet not found
			throw new JspException(
					Messages.getBundle().getString(
							"error.commonfooterincluder.missing_servlet",
							getFooterServlet()));	
		}
		
		// do the servlet include
		try{
			// The include writes through the JSP writer, so footer output lands at the tag's
			// position in the page.
			dispatcher.include(
					new IncluderRequest(request, getAppName(), getAdmin()), 
					new IncluderResponse(response, jspContext.getOut()));
		}catch(ServletException e){
			throw new JspException(e);
		}catch(IOException e){
			throw new JspException(e);
		}
	}

	/**
	 * Builds and returns the core UI context based on if either the
	 * configured core UI context was provided as an attribute or not.
	 * 
	 * @return String containing the context in which Core UI Web apps reside
	 */
	private String getCoreUIContext(HttpServletRequest request){		
		if(this.coreUIContext != null){
			return this.coreUIContext;
		}else{
			// Default: the caller's context path plus "/nav", for example "/files" gives
			// "/files/nav".
			return request.getContextPath() + "/nav";
		}
	}
	
	public String getCoreUIContext(){
		return this.coreUIContext;
	}
	
	public void setCoreUIContext(String coreUIContext){
		this.coreUIContext = coreUIContext;
	}
	
	public String getFooterServlet(){
		if(this.footerServlet == null)
			return FOOTER_SERVLET_NAME;
		else
			return this.footerServlet;
	}
	
	public void setFooterServlet(String footerServlet){
		this.footerServlet = footerServlet;
	}
	
	public String getAppName(){
		return this.appName;
	}

	public void setAppName(String appName){
		this.appName = appName;
	}

	public boolean getAdmin(){
		return this.admin;
	}

	public void setAdmin(boolean admin){
		this.admin = admin;
	}

	/**
	 * Only getParameter is overridden. getParameterMap and getParameterValues still return the
	 * original request's values.
	 */
	private static class IncluderRequest extends HttpServletRequestWrapper{
		private String	appName;
		private boolean	admin;


		/**
		 * Ctor - takes the wrapped request object and
		 * replaces appName and admin (and delegates other methods to the wrapped instance)
		 */
		public IncluderRequest(HttpServletRequest req, String appName, boolean admin){
			super(req);
			this.appName = appName;
			this.admin = admin;
		}

		@Override
		public String getParameter(String paramName){
			// A null appName is returned as null, which hides any appName sent with the request.
			if("appName".equals(paramName))
				return this.appName;
			if("admin".equals(paramName))
				return Boolean.toString(this.admin);

			return super.getParameter(paramName);
		}
	}

	private static class IncluderResponse extends HttpServletResponseWrapper{
		/**
		 * Wraps the JSP writer so text the footer writes goes into the page buffer, not straight
		 * to the response.
		 */
		PrintWriter printWriter;
		
		public IncluderResponse(HttpServletResponse resp, JspWriter out){
			super(resp);
			this.printWriter = new PrintWriter(out);
		}
		
		/*
		 * @see javax.servlet.http.HttpServletResponseWrapper#setHeader(java.lang.String, java.lang.String)
		 */
		@Override
		public void setHeader(String name, String value){
			// Override to no-op.
			// Headers set by the included footer are ignored.
		}
		
		/*
		 * @see javax.servlet.http.HttpServletResponseWrapper#getWriter()
		 */
		@Override
		public PrintWriter getWriter(){
			return this.printWriter;
		}
	}
}
