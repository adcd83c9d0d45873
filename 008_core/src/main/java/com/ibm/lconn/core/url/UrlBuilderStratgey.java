/*
 * Base type for URL-building strategies: the factory sets the service name, type and external flag
 * through package-private setters, and subclasses supply init and the URL-base lookups.
 */
package com.ibm.lconn.core.url;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

/*
 * Abstract Url Build Strategy Class
 */

public abstract class UrlBuilderStratgey
{
	protected String serviceName;
	protected String strategyType;
	/**
	 * Defaults to false and changes only through setIsExternal; this class offers no getter for
	 * it.
	 */
	protected boolean isExternal;
	
	public abstract void init(HashMap<String,String> args, HashMap<String,String> extraArgs);
	public abstract String getServiceUrlBase(String path, String scheme, HttpServletRequest request) throws UnsupportedOperationException;
	public abstract String getServiceUrlBase(String path, String scheme) throws UnsupportedOperationException;
    public abstract String getInterServiceUrlBase(String path) throws UnsupportedOperationException;	
	
	/**
	 * Package-private, so only code in this package, such as the factory, can set these fields.
	 */
	void setServiceName(String s)
	{
		this.serviceName = s;
	}
	public String getServiceName()
	{
	    return this.serviceName;	
	}
	
	void setStrategyType(String s)
	{
		this.strategyType = s;
	}
	
	public String getStrategyType()
	{
		return this.strategyType;
	}

	void setIsExternal(boolean b)
	{
		this.isExternal = b;
	}
}
