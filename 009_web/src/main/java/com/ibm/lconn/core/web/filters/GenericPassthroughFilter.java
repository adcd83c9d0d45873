/*
 * Wraps a delegate filter whose class is named by the "implementation" init parameter, loading it
 * by reflection in init and then forwarding init, doFilter and destroy to it. When the class
 * cannot be loaded, requests simply continue down the chain. The exception is when the generic
 * configuration's DeploymentModel is SmartCloud, where a load failure fails init instead. The
 * deployment flag is static and shared by every instance, and init must set it before loading the
 * delegate, because the load-failure handling reads it.
 */
package com.ibm.lconn.core.web.filters;

import com.ibm.ventura.internal.config.exception.VenturaConfigHelperException;
import com.ibm.ventura.internal.config.helper.api.VenturaConfigurationHelper;

import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class GenericPassthroughFilter implements Filter {
	private static Logger	log				= Logger.getLogger(GenericPassthroughFilter.class.getName());

	private static VenturaConfigurationHelper vcp = null;
	public static final String		GENERIC_PROP_DEPLOYMENTMODEL= "DeploymentModel";
	public static final String		DEPLOYMENT_SMARTCLOUD 		= "SmartCloud";
	protected static boolean 		isSC						= false;
	
	private final String classParam = "implementation";

	private Filter		ptFilter 			= null;
	private String 		ptFilterClassName;
	private String 		ptFilterName;
	
	@Override
	public void init(FilterConfig config) throws ServletException {
		log.log(Level.FINE, "Initializing GenericPassthroughFilter");
		
		try {
			vcp = VenturaConfigurationHelper.Factory.getInstance();
			// Get the generic properties
			Properties generic = vcp.getGenericProperties();
			if(!generic.isEmpty()) {
				String deployment = generic.getProperty(GENERIC_PROP_DEPLOYMENTMODEL);
				if(deployment != null) {
					// The match ignores case, so "smartcloud" also counts. An empty property set
					// or a missing property leaves the flag at its current value, which starts as
					// false.
					isSC = deployment.equalsIgnoreCase(DEPLOYMENT_SMARTCLOUD);
				}
			}
		} catch (VenturaConfigHelperException e1) {
			// A configuration lookup failure aborts init with an unchecked exception, not a
			// ServletException.
			throw new RuntimeException(e1);
		} 
		
		
		// If the parameter is absent this is null, and Class.forName then throws, so the failure
		// goes through getPtFilter's catch.
		ptFilterClassName	= config.getInitParameter(classParam);
		ptFilterName		= config.getFilterName();
		// The delegate is initialised with this filter's own config, so it sees the same init
		// parameters and filter name.
		if (getPtFilter() != null)
			ptFilter.init(config);		
	}

	@Override
	public void destroy() {
		log.log(Level.FINE, "Destroying GenericPassthroughFilter [" + ptFilterName +"]");
		if (ptFilter != null)
			ptFilter.destroy();		
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		log.log(Level.FINE, "GenericPassthroughFilter doFilter");
		// A null delegate here means loading failed in a non-SmartCloud deployment, so this filter
		// becomes a no-op.
		if (ptFilter == null) {
			log.log(Level.FINE, "Filter ["+ ptFilterName +"] with implementation ["+ ptFilterClassName +"] not found on classpath. Disregarding pass-through. ");
			// Pass onto the filters down the filter chain.
			chain.doFilter(request, response);
		} else {
			log.log(Level.FINE, "Implementation ["+ ptFilterClassName +"] for filter ["+ ptFilterName +"] found, passing through request. ");
			// Pass the request onto the ptFilter, the ptFilter will call the filterchain.
			ptFilter.doFilter(request, response, chain);
		}
	}
	
	/**
	 * Creates the delegate only once, through its public no-argument constructor. On failure it
	 * returns null, or it throws when the SmartCloud flag is set.
	 */
	private Filter getPtFilter() throws ServletException {
		log.log(Level.FINE, "GenericPassthroughFilter getPtFilter ["+ ptFilterClassName +"] for filter ["+ ptFilterName +"]");
		try {
			if (ptFilter == null) {
				Class<?> ptFilterClass = Class.forName(ptFilterClassName);
				ptFilter = (Filter) ptFilterClass.newInstance();
			}
		} catch (Exception e) {
			if (isSC)
				throw new ServletException("Filter class [" + ptFilterClassName + "] not found.", e);
			else
				log.log(Level.FINE, "GenericPassthroughFilter getPtFilter Exception when loading class ["+ ptFilterClassName +"]. Exception is: " + e);
		} 
		return ptFilter;
	}
}
