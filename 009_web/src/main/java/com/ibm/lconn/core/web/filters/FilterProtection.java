package com.ibm.lconn.core.web.filters;

import javax.servlet.ServletRequest;

/** 
 * Filter protection objects are placed in the request (attributes) to indicate
 * a specific behavior such as a filter should not run more then once.  The common
 * use case is an include on the servlet forward chain.
 * 
 */ 
public class FilterProtection {
	
	/**
	 * Return the filter protection object for a given request, or an object which
	 * indicates no protection.
	 * 
	 * @param request
	 * @return filter protection object
	 */
	public static FilterProtection from(ServletRequest request) {
		// The attribute key is this class's fully qualified name, so whatever instance, including
		// a subclass, is stored under that key is what callers get back.
		FilterProtection prot = (FilterProtection)request.getAttribute(FilterProtection.class.getName());
		if (prot == null) {
			// not protected for run once
			prot = NOT_PROTECTED;
		}
		return prot;
	}
	
	/**
	 * Base implementation is not a run-once protection.
	 * 
	 * @param filter the filter being protected
	 * @return always false for the base implementation
	 */
	public boolean runOnce(Object filter) {
		return false;
	}
    
    /**
     * Shared default returned when the request carries no protection attribute; its runOnce always
     * answers false.
     */
    private static final FilterProtection NOT_PROTECTED = new FilterProtection();
    
    protected FilterProtection() { /* no-op */ }
}
