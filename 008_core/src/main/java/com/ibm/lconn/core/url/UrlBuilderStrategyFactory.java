/*
 * Shared factory that turns a strategy type name into a concrete UrlBuilderStratgey, setting its
 * service name and type before calling init with the two arg maps. The type is matched
 * case-insensitively against UrlBuilder's constants, and static, dynamic, interservice and pattern
 * each map to one class. Only the static strategy receives the isExternal flag; the others keep
 * the base default of false. The custom type, like any unknown type, returns null.
 */
package com.ibm.lconn.core.url;

import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
 * UrlBuilderStrategy Factory
 */

public class UrlBuilderStrategyFactory
{

	private static UrlBuilderStrategyFactory inst = new UrlBuilderStrategyFactory();
	/**
	 * This logger is named after UrlBuilder, so debug output appears under that category, not this
	 * class.
	 */
	private static Log LOGGER = LogFactory.getLog(UrlBuilder.class);
	
	private UrlBuilderStrategyFactory()
	{
	}
	
	public static UrlBuilderStrategyFactory instance()
	{
		return inst;
	}
	
	public UrlBuilderStratgey createUrlBuilderStrategy(String serviceName, String strategyType, HashMap<String,String> args,
			HashMap<String,String> extraArgs, boolean isExternal)
	{
		if (LOGGER.isDebugEnabled())
		{
			LOGGER.debug("entry");
		}
		UrlBuilderStratgey urlBuilderStrategy = null;
		if (strategyType.equalsIgnoreCase(UrlBuilder.STATIC_STRATEGY)) {
			urlBuilderStrategy = new StaticUrlBuilder();
			urlBuilderStrategy.setServiceName(serviceName);
			urlBuilderStrategy.setStrategyType(strategyType);
			urlBuilderStrategy.setIsExternal(isExternal);
			urlBuilderStrategy.init(args, extraArgs);
		}
		else if (strategyType.equalsIgnoreCase(UrlBuilder.DYNAMIC_STRATEGY)) {
			urlBuilderStrategy = new DynamicServiceUrlBuilder();
			urlBuilderStrategy.setServiceName(serviceName);
			urlBuilderStrategy.setStrategyType(strategyType);
			urlBuilderStrategy.init(args, extraArgs);
		}
		else if (strategyType.equalsIgnoreCase(UrlBuilder.INTERSERVICE_STRATEGY)) {
            urlBuilderStrategy = new InterServiceUrlBuilder();
            urlBuilderStrategy.setServiceName(serviceName);
            urlBuilderStrategy.setStrategyType(strategyType);
            urlBuilderStrategy.init(args, extraArgs);
        }
		else if (strategyType.equalsIgnoreCase(UrlBuilder.PATTERN_STRATEGY)) {
			urlBuilderStrategy = new PatternUrlBuilder();
			urlBuilderStrategy.setServiceName(serviceName);
			urlBuilderStrategy.setStrategyType(strategyType);
			urlBuilderStrategy.init(args, extraArgs);
		}
		else if (strategyType.equalsIgnoreCase(UrlBuilder.CUSTOM_STRATEGY)) {
			
		}
		if (LOGGER.isDebugEnabled())
		{
			LOGGER.debug("exit");
		}		
		return urlBuilderStrategy;
	}
	
}
