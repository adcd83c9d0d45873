package com.ibm.lconn.core.web.extension;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.GenericServlet;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Dispatches each request to the first extension servlet, in config file order, whose url mapping
 * matches the request path.
 */
public class ExtensibleServlet extends GenericServlet {
	private static final long serialVersionUID = -4069156511748545998L;
	private static final String CLASS_NAME = ExtensibleServlet.class.getName();
	private static Logger logger = Logger.getLogger(CLASS_NAME);

	public static final String SERVLET_FILE_PARAM = "ServletConfigFile";
	private Map<String, ExtServletHolder> servletHoldersMap; // key = servlet name
	private List<ExtServletWrapper> allWrappers;  // all servlets and their url mappings, in order as defined in config file

	/**
	 * ServletConfig provides extensible servlets with wrappers around config
	 * params that they will expect, ie servlet name and init param.
	 */
	private static class ExtServletConfig implements ServletConfig {
		ExtensibleParser.Definition definition = null;
		ServletConfig parentConfig = null;

		ExtServletConfig(ExtensibleParser.Definition definition, ServletConfig parentConfig) {
			this.definition = definition;
			this.parentConfig = parentConfig;
		}

		@Override
		public String getInitParameter(String name) {
			return this.definition.configParams.get(name);
		}

		@SuppressWarnings("unchecked")  // old Servlet APIs != generics
		@Override
		public Enumeration getInitParameterNames() {
			// The keys are copied into the Vector, so the enumeration does not follow later
			// changes to configParams.
			return new Vector<String>(this.definition.configParams.keySet()).elements();
		}

		@Override
		public ServletContext getServletContext() {
			return this.parentConfig.getServletContext();
		}

		@Override
		public String getServletName() {
			return this.definition.name;
		}		
	}

	/**
	 * ExtServletHolder holds the servlet as defined by the {@link ExtensibleParser.Definition}
	 */
	public static class ExtServletHolder {
		private ExtensibleParser.Definition definition = null;
		private Servlet servlet = null;
		private ServletConfig config = null;

		ExtServletHolder(ExtensibleParser.Definition definition, ServletConfig config) {
			this.definition = definition;
			this.config = new ExtServletConfig(definition, config);
		}

		public Servlet getServlet() {
			if (this.servlet == null) {
				// Created once: mappings with the same name share the servlet. A null return
				// means class loading or init failed.
				this.servlet = createServlet(this.definition, this.config);
			}
			return this.servlet;
		}

		private Servlet createServlet(ExtensibleParser.Definition definition, ServletConfig config) {
			if (logger.isLoggable(Level.FINER)) {
				logger.entering(CLASS_NAME, "createServlet");
			}
			Servlet servlet = null;

			try {
				@SuppressWarnings("rawtypes")
				Class c = Class.forName(definition.className);
				if (c != null) {
					servlet = (Servlet)c.newInstance();
				} else {
					logger.logp(Level.SEVERE, CLASS_NAME, "createServlet", "Class not found for servlet : " + definition.className);
				} 
			} catch (Exception e) {
				logger.logp(Level.SEVERE, CLASS_NAME, "createServlet", "Error loading class for servlet : " + definition.className, e);
				return null;
			}
			

			try {
				// The servlet gets the ExtServletConfig, so it sees its own name and init params
				// from the definition, but the container's ServletContext.
				servlet.init(config);
			} catch (Exception e) {
				logger.logp(Level.SEVERE, CLASS_NAME, "createServlet", "Unable to initialize servlet : " + definition.className, e);
				return null;
			}

			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(CLASS_NAME, "createServlet");
			}
			
			return servlet;
		}
	}

	/**
	 * ExtServletWrapper encapsulates a servlet and the url it's defined for
	 */
	private static class ExtServletWrapper {
		String name = null;
		String url = null;
		String forContextOnly = null;
		Servlet servlet = null;
		PathMatcher matcher = null;

		public ExtServletWrapper(ExtensibleParser.Mapping mapping, Servlet servlet) {
			this.name = mapping.name;
			this.url = mapping.url;
			this.forContextOnly = mapping.forContextPath;       
			this.servlet = servlet;
			this.matcher = new PathMatcher(this.url);
		}

		public boolean doService(ServletRequest request, ServletResponse response) throws IOException, ServletException {
			if (logger.isLoggable(Level.FINER)) {
				logger.entering(CLASS_NAME, "doService");
			}
			
			boolean matched = false;
			try {
				HttpServletRequest httpReq = null;

				/*
				 * 1) Only invoke the servlet if the request path below the context path matches its url mapping.
				 */
				if (request instanceof HttpServletRequest) {
					httpReq = (HttpServletRequest) request;
					// The path below the context root is what gets matched. For example, URI
					// "/app/foo/bar" with context "/app" gives "/foo/bar", and URI "/app" gives
					// "", which only the "/" mapping matches.
					String path = httpReq.getRequestURI().substring(httpReq.getContextPath().length());
					matched = matcher.match(path);
					if (logger.isLoggable(Level.FINER)) {
						logger.logp(Level.FINE, CLASS_NAME, "doService", "Matching '" + path + "' with '" + this.url + "'. Got : " + matched);
					}
				}

				/*
				 * 2) If a servlet mapping is only relevant to a given context root, only match on requests in that context root.
				 * NOTE: #1 and #2 work in combination, so if #1 didn't match, don't go to #2
				 */
				if (matched && this.forContextOnly != null) {
					if (logger.isLoggable(Level.FINER)) {
						logger.logp(Level.FINE, CLASS_NAME, "doService", "Matching context '" + this.forContextOnly + "'");
					}
					// httpReq is non-null here because matched can only be true after the
					// HttpServletRequest branch. The context path must equal forContextOnly exactly.
					matched = httpReq.getContextPath().equals(this.forContextOnly);
				}

				if (matched) {
					if (logger.isLoggable(Level.FINER)) {
						logger.logp(Level.FINE, CLASS_NAME, "doService", "Servlet name : " + this.name);
					}					
					this.servlet.service(request, response);
				}
			} catch (Exception e) {
				logger.logp(Level.SEVERE, CLASS_NAME, "doService", "Exception calling servlet : ", e);
				if (e instanceof ServletException) {
					throw (ServletException) e;
				}
				if (e instanceof IOException) {
					throw (IOException) e;
				}
			}
			
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(CLASS_NAME, "doService");
			}
			
			return matched;
		}

		public void destroy() {
			try {
				this.servlet.destroy();
			} catch (Exception e) {
				logger.logp(Level.SEVERE, CLASS_NAME, "destroy", "Unable to destroy servlet : ", e);
			}
		}
	}

	@Override
	public void destroy() {
		// Each wrapper's destroy logs its own failure, so one failing servlet does not stop the
		// rest from being destroyed.
		if (this.allWrappers != null) {
			List<Servlet> destroyed = new ArrayList<Servlet>();
			for (ExtServletWrapper wrapper : this.allWrappers) {
				if (!destroyed.contains(wrapper.servlet)) {
					destroyed.add(wrapper.servlet);
					wrapper.destroy();
				}
			}
		}
	}

	@Override
	public void service(ServletRequest request, ServletResponse response) throws ServletException, IOException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, "service");
		}

		if (this.allWrappers != null) {
			for (ExtServletWrapper wrapper : this.allWrappers) {
				// The first match wins, so an earlier mapping shadows any later one that covers
				// the same path.
				if (wrapper.doService(request, response)) {
					return;
				}
			}
		}

		// The 404 is set only when no wrapper matched or none were loaded. A non-HTTP response
		// gets nothing.
		if (response instanceof HttpServletResponse) {
			((HttpServletResponse) response).setStatus(404);
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, "service");
		}
	}


	@Override
	public void init(ServletConfig config) throws ServletException {
		String CLASS_MEATHOD = "init";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, CLASS_MEATHOD);
		}

		ExtensibleParser.WebSettings extensions = null;
		String initParam = config.getInitParameter(ExtensibleServlet.SERVLET_FILE_PARAM);
		// An empty parameter is treated as absent and falls back to the default extensions. A
		// named file is passed as required, so a missing file logs SEVERE.
		if (initParam != null && initParam.length() != 0) {
			extensions = ExtensionManager.getExtensions(initParam, true);
		} else {
			extensions = ExtensionManager.getDefaultExtensions();
		}

		// With no extensions, allWrappers stays null. service then answers 404 to everything and
		// destroy does nothing.
		if (extensions != null) {
			loadServletDefinitions(extensions.servletDefs, config);
			loadWrappers(extensions.servletMaps, config.getServletContext());
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, CLASS_MEATHOD);
		}
	}

	private void loadServletDefinitions(List<ExtensibleParser.Definition> servletDefs, ServletConfig config) {
		this.servletHoldersMap = new HashMap<String, ExtServletHolder>();
		for (ExtensibleParser.Definition definition : servletDefs) {
			ExtServletHolder servletHolder = new ExtServletHolder(definition, config);
			// A later definition with the same name replaces the earlier one.
			this.servletHoldersMap.put(definition.name, servletHolder);
		}
	}

	// Given the servlet name and url mappings, wrap the ExtServletHolders with them
	private void loadWrappers(List<ExtensibleParser.Mapping> servletMaps, ServletContext context) {
		this.allWrappers = new ArrayList<ExtServletWrapper>();

		String servletContextName = context.getServletContextName();
		for (ExtensibleParser.Mapping mapping : servletMaps) {
			// servlet name defined in filters file
			String servletName = mapping.name;

			// if the mapping restricts itself to a certain servlet by context name, is this it?
			boolean matchesName = (mapping.forContextName == null || mapping.forContextName.equals(servletContextName));
			if (matchesName) {
				// Unless the servlet excludes itself explicitly, go ahead and use it on this servlet context.
				matchesName = (mapping.ignoreContextName == null || !mapping.ignoreContextName.equals(servletContextName));
			}
			if (matchesName) {
				// if so, get the servlet, if defined (should always be)
				ExtServletHolder holder = this.servletHoldersMap.get(servletName);
				Servlet servlet = holder == null ? null : holder.getServlet();
				// A failed load drops only this mapping; the remaining mappings still load.
				if (servlet != null) {
					ExtServletWrapper wrapper = new ExtServletWrapper(mapping, servlet);
					this.allWrappers.add(wrapper);
				} else {
					logger.logp(Level.SEVERE, CLASS_NAME, "loadWrappers", "Servlet not found for mapping : " + servletName);
				}
			}
		}
	}

	public Map<String, ExtServletHolder> getServletHoldersMap() {
		return servletHoldersMap;
	}

	public List<ExtServletWrapper> getAllWrappers() {
		return allWrappers;
	}
}
