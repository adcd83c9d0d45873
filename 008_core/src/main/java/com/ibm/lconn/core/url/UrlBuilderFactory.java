/*
 * Reads an XML service-references configuration and turns each sloc:serviceReference element into
 * a set of URL-building strategies, all registered on one new UrlBuilder. createBuilder walks the
 * service references, and for each one processServiceReference builds the service's own strategies
 * from the children of its first sloc:href element. processSearchScopes then builds two sets per
 * sloc:searchScope, one for the search application URL and one for the icon URL. Every configured
 * strategy goes through createUrlBuilderStrategy, which combines an element's name, its attributes
 * and its nested arg elements (via extractArgs) into a call on UrlBuilderStrategyFactory. When
 * dynamic hosts are enabled and a service or scope is not external, dynamic, static and optionally
 * interservice strategies aimed at the default host are added after the configured ones.
 */
package com.ibm.lconn.core.url;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.configuration.HierarchicalConfiguration.Node;
import org.apache.commons.configuration.XMLConfiguration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
 * UrlBuilder Factory
 */
public class UrlBuilderFactory {

	
	/**
	 * Created eagerly when the class loads; the factory keeps no per-instance fields, so this
	 * shared instance carries no state between createBuilder calls.
	 */
	private static UrlBuilderFactory INSTANCE = new UrlBuilderFactory(); 
	private static Log LOGGER = LogFactory.getLog(UrlBuilderFactory.class);
	
	public static UrlBuilderFactory getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Parse the ServiceReferences file and construct an UrlBuilder which contains a
	 * collection of UrlBuilderStrategy that can be used to build Url(s) for services.
	 * @param config : service references configuration
	 * @return UrlBuilder
	 */
	public UrlBuilder createBuilder(XMLConfiguration config) 
	{
		if (LOGGER.isDebugEnabled())
		{
			LOGGER.debug("entry");
		}
		UrlBuilder urlBuilder = new UrlBuilder();
		
		// Only direct children of the root with exactly this prefixed name are read, so a file
		// with no such elements yields an empty UrlBuilder rather than an error.
		List list = config.getRoot().getChildren("sloc:serviceReference");
		for (int n=0; n < list.size(); n++)
		{
			Node node = (Node)list.get(n);
			ServiceStrategySet set = processServiceReference(node);
			// Process searchURL before adding serviceRef
			List<SearchScopeStrategySet> searchSets = processSearchScopes(node,set.getServiceName());
			// Each scope yields two sets with the same scope name, application first and icon
			// second, and both are registered under the same service and scope name pair.
			for(SearchScopeStrategySet s : searchSets)
				urlBuilder.addSearchScopeStrategySet(set.getServiceName(),s.getSearchScopeName(), s);
			// The service set is keyed by its serviceName attribute, which is null when the
			// attribute is missing.
			urlBuilder.addServiceStrategySet(set.getServiceName(),set);
		}
		if (LOGGER.isDebugEnabled())
		{
			LOGGER.debug("exit");
		}
		return urlBuilder;
	}
	
	
	/**
	 * System property that, together with enabled dynamic hosts, adds an interservice strategy to
	 * internal services and scopes.
	 */
	public static final String OPTION_OVERRIDE_INTER_SERVICE_URL = "com.ibm.ventura.internal.config.VenturaConfigurationProvider.overrideInterServiceUrl";
	/**
	 * Read once when the class loads, so changing the property later has no effect;
	 * Boolean.valueOf ignores case, so "TRUE" gives true, while "yes" or a missing property gives
	 * false.
	 */
	private static final boolean overrideInterServiceUrl = Boolean.valueOf(System.getProperty(OPTION_OVERRIDE_INTER_SERVICE_URL, "false"));
	
	
	/**
	 * Builds one service's strategy set: configured strategies first, then the injected
	 * dynamic-host strategies when they apply.
	 */
	private ServiceStrategySet processServiceReference(Node node)
	{
		HierarchicalConfiguration config = new HierarchicalConfiguration();
		// Rooting a configuration at the node lets the keys below resolve relative to this
		// serviceReference element.
		config.setRoot(node);
		String serviceName = config.getString("[@serviceName]");
		String hrefPathPrefix = config.getString("sloc:href.sloc:hrefPathPrefix");
		String staticIsExternal = config.getString("sloc:href.sloc:static.[@isExternal]");
		// parseBoolean returns false for null, so a missing static element or isExternal attribute
		// leaves the service internal and open to dynamic-host injection.
		boolean isExternal = Boolean.parseBoolean(staticIsExternal);
		
		if (LOGGER.isDebugEnabled())
		{
			LOGGER.debug("serviceName: "+serviceName);
			LOGGER.debug("pathPrefix: "+hrefPathPrefix);
			LOGGER.debug("isExternal: "+isExternal);
		}
		
		// Only the first sloc:href is used (see below); any further href elements are ignored.
		List serviceRef = node.getChildren("sloc:href");
		
		// The set is created even when there is no href, so such a service is still registered,
		// holding only injected strategies when dynamic hosts apply, otherwise none.
		ServiceStrategySet serviceUrlStrategies = new ServiceStrategySet(serviceName,hrefPathPrefix);
		if (serviceRef.size() > 0)
		{
			List children = ((Node)serviceRef.get(0)).getChildren();
			for (int i=0; i < children.size(); i++)
			{	
				// Each child element of href is tried; createUrlBuilderStrategy returns null for
				// unrecognised element names, and those are skipped.
				UrlBuilderStratgey strategy = createUrlBuilderStrategy((Node)children.get(i),serviceName,hrefPathPrefix,isExternal);
				if (strategy != null)
				{
					serviceUrlStrategies.addStrategy(strategy.getStrategyType(),strategy);
				}
			}
		}
		
		//
		// Injects dynamic host routing support
		//
		
		DynamicHostsConfig dynamicHostsConfig = DynamicHostsConfig.getInstance();
		// Injection needs both dynamic hosts enabled and an internal service; external services
		// keep only their configured strategies.
		if(dynamicHostsConfig.isDynamicHostsEnabled()){
			if(!isExternal){
				LOGGER.debug("Service not external; Dynamic hosts is enabled");
				
				//
				// Inject the dynamic host router strategy
				//
				
				HashMap<String,String> args = new HashMap<String,String>();
				// Asks the dynamic strategy to route by the "Host" strategy name.
				args.put("strategy", "Host");
				
				// An empty extra-args map is passed to all three injected strategies, whereas
				// configured ones receive null from extractArgs when they have no arg elements.
				HashMap<String,String> moreArgs = new HashMap<String,String>();
				
				UrlBuilderStratgey dynamicHostRouteStrategy = 
					UrlBuilderStrategyFactory.instance().createUrlBuilderStrategy(
							serviceUrlStrategies.getServiceName(), 
							UrlBuilder.DYNAMIC_STRATEGY, 
							args,
							moreArgs, 
							false);
				serviceUrlStrategies.addStrategy(UrlBuilder.DYNAMIC_STRATEGY, dynamicHostRouteStrategy);
				
				//
				// Inject the static host router
				//
				
				args = new HashMap<String,String>();
				// The static strategy is built from the default host's plain and SSL hrefs.
				args.put("href", dynamicHostsConfig.getDefaultHost().getHref());
				args.put("ssl_href", dynamicHostsConfig.getDefaultHost().getSslHref());
				
				UrlBuilderStratgey staticHostStrategy = 
					UrlBuilderStrategyFactory.instance().createUrlBuilderStrategy(
							serviceUrlStrategies.getServiceName(), 
							UrlBuilder.STATIC_STRATEGY, 
							args,
							moreArgs, 
							false);
				serviceUrlStrategies.addStrategy(UrlBuilder.STATIC_STRATEGY, staticHostStrategy);
				
				//
				// Inject the interservice routing strategy
				//
				
				if (overrideInterServiceUrl){
				    // The interservice href takes the default host's SSL href, not its plain href.
				    args = new HashMap<String,String>();
				    args.put("href", dynamicHostsConfig.getDefaultHost().getSslHref());
				    
				    UrlBuilderStratgey interServiceUrlStrategy = UrlBuilderStrategyFactory.instance().createUrlBuilderStrategy(
				            serviceUrlStrategies.getServiceName(), 
				            UrlBuilder.INTERSERVICE_STRATEGY, 
				            args,
				            moreArgs,
				            false);
				    serviceUrlStrategies.addStrategy(UrlBuilder.INTERSERVICE_STRATEGY, interServiceUrlStrategy);
				}
				
			}
		}
		
		return serviceUrlStrategies;
	}
	
	/**
	 * Returns the scope sets in document order, an application set followed by an icon set for
	 * each scope, so n scopes give 2n entries.
	 */
	private List<SearchScopeStrategySet> processSearchScopes(Node node,String serviceName)
	{
		HierarchicalConfiguration config = new HierarchicalConfiguration();
		config.setRoot(node);
		List<SearchScopeStrategySet> searchScopeList = null;
		List searchScope = node.getChildren("sloc:searchScope");
		
		if (searchScope != null) {
			searchScopeList = new ArrayList<SearchScopeStrategySet>(searchScope.size());
			
			for (Object nodeObj : searchScope) {
				
				// Config for the searchScope itself
				Node searchScopeNode = (Node)nodeObj;
				// One configuration object is reused; re-rooting it at each scope makes the keys
				// below resolve relative to that scope element.
				config.setRoot(searchScopeNode);
				String searchScopeName = config.getString("[@scopeName]");
				String searchHrefPathPrefix = config.getString("sloc:searchApplicationURL.sloc:hrefPathPrefix");

				// Determine whether this search scope is local or global 
				String global = config.getString("[@isGlobal]");
				boolean isExternal = false;
				// Only an isGlobal value equal to "true" (any case) marks the scope external; a
				// missing or other value keeps it local.
				if (global != null && global.equalsIgnoreCase("true")) 
					isExternal = true;
				
				// The serviceName assigned to a searchScope's strategies contains a '/'
				StringBuffer scopedServiceName = new StringBuffer(serviceName);
				// For service "files" and scope "all" the strategies get the name "files/all"; a
				// missing scopeName appends the text "null".
				scopedServiceName.append('/').append(searchScopeName);

				// Construct the search URL strategy
				List searchApplicationURL = searchScopeNode.getChildren("sloc:searchApplicationURL");
				// The set itself carries the plain service name, while its strategies carry the
				// scoped name built above.
				SearchScopeStrategySet set = new SearchScopeStrategySet(serviceName,searchScopeName,
						searchHrefPathPrefix,SearchScopeStrategySet.SearchUrlType.APPLICATION);
				// Without a searchApplicationURL element the application set stays empty but is
				// still added to the list, and no dynamic-host strategies are injected.
				if (searchApplicationURL.size() > 0)
				{
					List children = ((Node)searchApplicationURL.get(0)).getChildren();
					for (int i=0; i < children.size(); i++)
					{	
						UrlBuilderStratgey strategy = createUrlBuilderStrategy((Node)children.get(i),scopedServiceName.toString(),searchHrefPathPrefix,isExternal);
						if (strategy != null)
						{
							set.addStrategy(strategy.getStrategyType(),strategy);
						}
					}
					
					//
					// Injects dynamic host routing support for search URL
					//
					
					DynamicHostsConfig dynamicHostsConfig = DynamicHostsConfig.getInstance();
					// Same injection rules as for services, but keyed on the scope's isGlobal flag
					// rather than the static isExternal attribute.
					if(dynamicHostsConfig.isDynamicHostsEnabled()){
						if(!isExternal){
							//
							// Inject the dynamic host router strategy
							//
							
							HashMap<String,String> args = new HashMap<String,String>();
							args.put("strategy", "Host");
							
							HashMap<String,String> moreArgs = new HashMap<String,String>();
							
							UrlBuilderStratgey dynamicHostRouteStrategy = 
								UrlBuilderStrategyFactory.instance().createUrlBuilderStrategy(
										scopedServiceName.toString(), 
										UrlBuilder.DYNAMIC_STRATEGY, 
										args,
										moreArgs, 
										false);
							set.addStrategy(UrlBuilder.DYNAMIC_STRATEGY, dynamicHostRouteStrategy);
							
							//
							// Inject the static host router
							//
							args.clear();
							args.put("href", dynamicHostsConfig.getDefaultHost().getHref());
							args.put("ssl_href", dynamicHostsConfig.getDefaultHost().getSslHref());
							
							UrlBuilderStratgey staticHostStrategy = 
								UrlBuilderStrategyFactory.instance().createUrlBuilderStrategy(
										scopedServiceName.toString(), 
										UrlBuilder.STATIC_STRATEGY, 
										args,
										moreArgs, 
										false);
							set.addStrategy(UrlBuilder.STATIC_STRATEGY, staticHostStrategy);
							
							//
							// Inject the interservice routing strategy
							//
							
							if (overrideInterServiceUrl){
							    args = new HashMap<String,String>();
							    args.put("href", dynamicHostsConfig.getDefaultHost().getSslHref());
							    
							    UrlBuilderStratgey interServiceUrlStrategy = UrlBuilderStrategyFactory.instance().createUrlBuilderStrategy(
							            scopedServiceName.toString(), 								 
							            UrlBuilder.INTERSERVICE_STRATEGY, 
							            args,
							            moreArgs,
							            false);
							    set.addStrategy(UrlBuilder.INTERSERVICE_STRATEGY, interServiceUrlStrategy);
							}
							
						}
					}
				}

				// The application set is added before the icon set for the same scope.
				searchScopeList.add( set );

				// construct the icon URL strategy
				String searchIconHrefPathPrefix = config.getString("sloc:searchScopeIconURL.sloc:hrefPathPrefix");
				List searchScopeIconURL = searchScopeNode.getChildren("sloc:searchScopeIconURL");
				// Reuses the variable for a fresh icon set; the application set is already in the
				// list.
				set = new SearchScopeStrategySet(serviceName,searchScopeName,
						searchIconHrefPathPrefix,SearchScopeStrategySet.SearchUrlType.ICON);
				if (searchScopeIconURL.size() > 0)
				{
					List children = ((Node)searchScopeIconURL.get(0)).getChildren();
					for (int i=0; i < children.size(); i++)
					{	
						// Icon strategies are always created with isExternal false, even for a
						// global scope, while the injection below still checks the scope's own
						// flag.
						UrlBuilderStratgey strategy = createUrlBuilderStrategy((Node)children.get(i),scopedServiceName.toString(),searchIconHrefPathPrefix,false);
						if (strategy != null)
						{
							set.addStrategy(strategy.getStrategyType(),strategy);
						}
					}
					//
					// Injects dynamic host routing support for the Search Icon (shares
					// the hosts with the application search URL hosts)
					//
					
					DynamicHostsConfig dynamicHostsConfig = DynamicHostsConfig.getInstance();
					// Icon URLs get the same default-host strategies as the application URL when
					// the scope is local.
					if(dynamicHostsConfig.isDynamicHostsEnabled()){
						if(!isExternal){
							//
							// Inject the dynamic host router strategy
							//
							
							HashMap<String,String> args = new HashMap<String,String>();
							args.put("strategy", "Host");
							
							HashMap<String,String> moreArgs = new HashMap<String,String>();
							
							UrlBuilderStratgey dynamicHostRouteStrategy = 
								UrlBuilderStrategyFactory.instance().createUrlBuilderStrategy(
										scopedServiceName.toString(), 
										UrlBuilder.DYNAMIC_STRATEGY, 
										args,
										moreArgs, 
										false);
							set.addStrategy(UrlBuilder.DYNAMIC_STRATEGY, dynamicHostRouteStrategy);
							
							//
							// Inject the static host router
							//
							args.clear();
							args.put("href", dynamicHostsConfig.getDefaultHost().getHref());
							args.put("ssl_href", dynamicHostsConfig.getDefaultHost().getSslHref());
							
							UrlBuilderStratgey staticHostStrategy = 
								UrlBuilderStrategyFactory.instance().createUrlBuilderStrategy(
										scopedServiceName.toString(), 
										UrlBuilder.STATIC_STRATEGY, 
										args,
										moreArgs, 
										false);
							set.addStrategy(UrlBuilder.STATIC_STRATEGY, staticHostStrategy);
							
							//
							// Inject the interservice routing strategy
							//
							
							if (overrideInterServiceUrl){
							    args = new HashMap<String,String>();
							    args.put("href", dynamicHostsConfig.getDefaultHost().getSslHref());
							    
							    UrlBuilderStratgey interServiceUrlStrategy = UrlBuilderStrategyFactory.instance().createUrlBuilderStrategy(
							            scopedServiceName.toString(), 							            
							            UrlBuilder.INTERSERVICE_STRATEGY, 
							            args,
							            moreArgs,
							            false);
							    set.addStrategy(UrlBuilder.INTERSERVICE_STRATEGY, interServiceUrlStrategy);
							}
							
						}
					}
				}
				
				searchScopeList.add( set );
				
			}
		}
		return searchScopeList;
	}
	
	/**
	 * Maps one child element to a strategy; the element name is the type, and only the four type
	 * constants listed below are accepted, compared case-sensitively here, while all other names
	 * return null.
	 */
	@SuppressWarnings( "unchecked" )
	private UrlBuilderStratgey createUrlBuilderStrategy(Node node, String serviceName, String hrefPathPrefix, boolean isExternal)
	{
		if (LOGGER.isDebugEnabled())
		{
			LOGGER.debug("entry");
		}
		UrlBuilderStratgey strategy = null;
		String strategyType = node.getName();
		if (LOGGER.isDebugEnabled())
		{
			LOGGER.debug("strategyType: "+strategyType);
		}
		if (strategyType.equals(UrlBuilder.STATIC_STRATEGY) 
				|| strategyType.equals(UrlBuilder.PATTERN_STRATEGY)
				|| strategyType.equals(UrlBuilder.DYNAMIC_STRATEGY)
				|| strategyType.equals(UrlBuilder.INTERSERVICE_STRATEGY))
		{
			HierarchicalConfiguration config = new HierarchicalConfiguration();
			config.setRoot(node);
			// Only the attributes a type uses are copied: href and ssl_href for static and
			// pattern, strategy and ordinal for dynamic, href for interservice; missing attributes
			// are left out rather than stored as null.
			HashMap<String,String> args = new HashMap<String,String>(5);
			if (strategyType.equals(UrlBuilder.STATIC_STRATEGY) || strategyType.equals(UrlBuilder.PATTERN_STRATEGY))
			{
				String href = config.getString("[@href]");
				if (href != null)
				{
					args.put("href", href);
				}
				String sslHref = config.getString("[@ssl_href]");
				if (sslHref != null)
				{
					args.put("ssl_href", sslHref);
				}				
			}
			else if (strategyType.equals(UrlBuilder.DYNAMIC_STRATEGY)) 
			{
				String strategyName = config.getString("[@strategy]");
				if (strategyName != null)
				{
					args.put("strategy", strategyName);
				}
				String ordinal = config.getString("[@ordinal]");
				if (ordinal != null)
				{
					args.put("ordinal", ordinal);
				}
				
				
			}
			else if (strategyType.equals(UrlBuilder.INTERSERVICE_STRATEGY)) 
			{
				String strategyHref = config.getString("[@href]");
				if (strategyHref != null)
				{
				    args.put("href", strategyHref);
				}
			}
			// Extra args may be null when the element has no arg children.
			HashMap<String,String> kwargs = extractArgs(node);
			strategy = UrlBuilderStrategyFactory.instance().createUrlBuilderStrategy(serviceName, strategyType, args, kwargs, isExternal);
		}
		if (LOGGER.isDebugEnabled())
		{
			LOGGER.debug("exit");
		}

		return strategy;
	}
	
	/**
	 * Collects each arg child into a map from its name attribute to its text; returns null, not an
	 * empty map, when there are none, and a later duplicate name replaces the earlier value.
	 */
	private HashMap<String,String> extractArgs(Node node)
	{
		HashMap<String,String> args = null;
		List argsList = node.getChildren("arg");
		if( argsList.size() > 0 )
		{
			args = new HashMap<String,String>(argsList.size());
			HierarchicalConfiguration config = new HierarchicalConfiguration();

			for( int i = 0; i < argsList.size(); i++ )
			{
				// The one configuration is re-rooted at each arg so "[@name]" reads that arg's
				// attribute.
				config.setRoot((Node)argsList.get(i));
				args.put(config.getString("[@name]"),
						(String)((Node)argsList.get(i)).getValue());
			}
		}
		return args;
	}
	
}
