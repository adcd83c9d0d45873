/*
 * On SmartCloud deployments with the visitor-model gatekeeper feature on, redirects GET and DELETE
 * requests to the URL of the organization that owns the requested content, when that differs from
 * the org id already on the request. init reads the deployment model into static flags, and reads
 * a resolver class name and semicolon-separated URI regexes from init parameters. On each request,
 * the URI must fully match a pattern, and the user must send no orgId header, carry a non-"global"
 * org id and have at least one visiting org; only then does a resolver instance compute the
 * content's org id. Every other case passes the request down the chain unchanged.
 */
package com.ibm.lconn.core.web.mt;

import com.ibm.connections.directory.services.DSProvider;
import com.ibm.connections.directory.services.DSProviderFactory;
import com.ibm.connections.directory.services.data.DSConstants;
import com.ibm.connections.directory.services.data.DSObject;
import com.ibm.lconn.core.gatekeeper.LCGatekeeper;
import com.ibm.lconn.core.gatekeeper.LCGatekeeperException;
import com.ibm.lconn.core.gatekeeper.LCSupportedFeature;
import com.ibm.lconn.core.url.MTUrlHelper;
import com.ibm.ventura.internal.config.exception.VenturaConfigHelperException;
import com.ibm.ventura.internal.config.helper.api.VenturaConfigurationHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

public class ContentOrgIdResolutionFilter extends AbstractMultiTenantFilterUtils {
	/**
	 * Same attribute name that AbstractTenantLookupFilter sets, so this filter reads the org id
	 * stored under it.
	 */
	public static final String ORGANIZATION_ID_ATTRIBUTE = DSConstants.ATTRIBUTE_TYPE_IBM_SAAS_MULTI_TENANCY_ID;
	
	public static final String GENERIC_PROP_DEPLOYMENTMODEL  = 	"DeploymentModel";
	public static final String GENERIC_PROP_ORGURLS = "OrganizationURLs";

	public static final String DEPLOYMENT_MT = "MultiTenant";
	public static final String DEPLOYMENT_SMARTCLOUD = "SmartCloud";
    /**
     * Static and replaced by every constructor call; loadConfiguration reads it.
     */
    private static VenturaConfigurationHelper configHelper = null;

    //=== STATE from initialization ====================  
	protected static boolean isMultitenant = false; //true for MultiTenant and SmartCloud deployments
	protected static boolean isMultiURL = false;  //from the OrganizationURLs property
	protected static boolean isSmartCloud = false; //true for SmartCloud deployments
	private static final String CLASS = ContentOrgIdResolutionFilter.class.getName();
	public static final DSProvider DIRECTORY_PROVIDER = DSProviderFactory.INSTANCE.getProfileProvider();
	private static final Logger log = Logger.getLogger(CLASS);
    /**
     * Written by doFilter on each request before needResolveContentOrgId reads it. If the
     * gatekeeper call fails, it keeps its earlier value.
     */
    private boolean isVisitorModel = false;
	
	public ContentOrgIdResolutionFilter()
	{
		try	{
	    	configHelper = VenturaConfigurationHelper.Factory.getInstance();
		}
		catch( VenturaConfigHelperException e ) {
			// No way around this one
			throw new RuntimeException( e );
		}
	}

	/*
	 * (non-Javadoc)
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain)
		throws IOException, ServletException 
	{
		final String METHOD_NAME = "doFilter";	//$NON-NLS-1$
		boolean isLoggable = log.isLoggable(Level.FINE);
		if( isLoggable ) {
			log.entering( CLASS, METHOD_NAME, new Object[] { servletRequest, servletResponse, chain } );
		}
		
		// Outside SmartCloud no gatekeeper or directory call is made; the request passes through.
		if (!isSmartCloud) {
			if (isLoggable)
			{
				log.logp(Level.FINE, CLASS, METHOD_NAME, "Not on the cloud, returning");
			}
			chain.doFilter(servletRequest, servletResponse);
			return;
		}

		// Get gatekeeper visitor model support info
		try
		{
			isVisitorModel = LCGatekeeper.isEnabledGlobally(LCSupportedFeature.CONNECTIONS_VISITOR_MODEL);
			if (isLoggable)
			{
				log.logp(Level.FINE, CLASS, METHOD_NAME, "Gatekeeper checking for visitorModel: " + isVisitorModel);
			}
		} catch (LCGatekeeperException lex)
		{
			// Ignored, only logged
			if (isLoggable)
			{
				log.logp(Level.FINE, CLASS, METHOD_NAME, "Failed to get Gatekeeper info: lex = " + lex);
			}
		}
		
		HttpServletRequest request = (HttpServletRequest) servletRequest;
		HttpServletResponse response =  (HttpServletResponse) servletResponse;
		
		String method = request.getMethod();
		
		// Redirect is only considered for SmartCloud with visitor model enabled, on GET and DELETE
		if (isSmartCloud && isVisitorModel && ("GET".equals(method) || "DELETE".equals(method)))
		{			
			// Only logged here; needResolveContentOrgId reads the header again itself.
			String orgIdHeader = request.getHeader("orgId");
			String orgId = (String) request.getAttribute(ORGANIZATION_ID_ATTRIBUTE);
			if (isLoggable) {
				log.logp( Level.FINE, CLASS, METHOD_NAME, "ContentOrgIdResolutionFilter: " +
						"trying to determine whether to redirect request: " +
						"orgIdHeader = " + orgIdHeader + ", " +
						"method = " + request.getMethod() + ", " +
				        "isVisitorModelSupported = " + isVisitorModel + "," +
						"orgId = " + orgId);
			}
			// The URI pattern test runs first, so the directory lookups in needResolveContentOrgId
			// happen only for matching URIs.
			if (shouldResolveContentOrgId(request.getRequestURI()) && needResolveContentOrgId(request, orgId)) {
				String contentOrgId = resolveContentOrgId(request);
				if (isLoggable)
				{
					log.logp(Level.FINE, CLASS, METHOD_NAME,
						"ContentOrgIdResolutionFilter: resolved org id for content, orgId = " + contentOrgId);
				}
				
				
				// A redirect happens only when the resolved id is non-null, differs from the
				// current one, and MTUrlHelper returns a URL. Otherwise the chain continues.
				if (contentOrgId != null && !contentOrgId.equals(orgId)) {
					String redirectUrl = MTUrlHelper.getOrgRequestURL(request, contentOrgId);
					if (redirectUrl != null) {
						if (isLoggable) 
							log.logp( Level.FINE, CLASS, METHOD_NAME, "ContentOrgIdResolutionFilter: redirect request to: " + redirectUrl);							
						response.sendRedirect(redirectUrl);
						return;
					}
				}
			} else {
				if (isLoggable) {
					log.logp( Level.FINE, CLASS, METHOD_NAME, "ContentOrgIdResolutionFilter: no need to resolve content org ID, requestURL = " + request.getRequestURL());			
				}
			}
		}

		chain.doFilter(request, response);
	}	
	
	/**
	 * Initialize the filter class. 
	 * 
	 * @param filterConfig The filter configuration containing the init
	 * 	parameters
	 * 
	 * @throws ServletException If there is a problem during initialization
	 * 	of this class.
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
		// Stores the component name that getApplicationBaseURI later needs.
		super.init(filterConfig);
		
		final String METHOD_NAME = "init";	//$NON-NLS-1$
        boolean DEBUG = log.isLoggable(Level.FINE);
        
		// Rewrites the shared static flags each time an instance is initialized.
		loadConfiguration();
				
		this.contentOrgIdResolverImplClass = filterConfig.getInitParameter( PARAM_CONTENT_ORGID_RESOLVER_IMPL );
		if( DEBUG ) log.logp(Level.FINE, CLASS, METHOD_NAME, "contentOrgIdResolverImplClass : " + this.contentOrgIdResolverImplClass);
					
		String patterns = filterConfig.getInitParameter( PARAM_CONTENT_ORGID_RESOLVER_URL_PATTERNS );
		if( DEBUG )	log.logp(Level.FINE, CLASS, METHOD_NAME, "Got content orgId resultion url patterns : " + patterns);	
		if( patterns != null ) {
			// Example: "/files/.*;;/wiki/.*" yields two patterns, because the empty token is
			// skipped. An invalid regex makes Pattern.compile throw, which fails init.
			StringTokenizer st = new StringTokenizer(patterns, ";" );
			while( st.hasMoreElements() ) {
				String patternStr = st.nextToken();
				if( StringUtils.isNotBlank(patternStr)) {
					Pattern pattern = Pattern.compile( patternStr );
					this.orgIdResolutionUrlPatterns.add( pattern );
				}
			}
		}
    }
	
    private static void loadConfiguration()
    {
        final String METHOD_NAME = "loadConfiguration"; //$NON-NLS-1$
        boolean DEBUG = log.isLoggable(Level.FINE);    
        if (DEBUG) log.entering(CLASS, METHOD_NAME);
        
    	// Without a helper the flags keep their current values.
    	if (configHelper == null)
    	{
    		return;
    	}
        Properties props = configHelper.getGenericProperties();
        
        // The model name is compared ignoring case. "SmartCloud" sets both isMultitenant and
        // isSmartCloud, "MultiTenant" sets only isMultitenant, and any other value clears both.
        if (!props.isEmpty()) {
        	String lc = props.getProperty(GENERIC_PROP_DEPLOYMENTMODEL);
        	if ( lc != null) {
        		isMultitenant =( lc.equalsIgnoreCase(DEPLOYMENT_MT) ||
        			 lc.equalsIgnoreCase(DEPLOYMENT_SMARTCLOUD));
        		isSmartCloud = (lc.equalsIgnoreCase(DEPLOYMENT_SMARTCLOUD));
        	}
         	lc = props.getProperty(GENERIC_PROP_ORGURLS);
           	if (lc != null) {
        		 // Boolean.parseBoolean gives true only for "true" in any case; any other text
        		 // gives false.
        		 isMultiURL = Boolean.parseBoolean(lc);        		
        	}
        }
        if (DEBUG)
        {
        	log.logp(Level.FINE, CLASS, METHOD_NAME, "isMultitenant = " + Boolean.toString(isMultitenant));
        	log.logp(Level.FINE, CLASS, METHOD_NAME, "isMultiURL = " + Boolean.toString(isMultiURL));

        	log.exiting(CLASS, METHOD_NAME);
        }
        
        return;
    }	
    
    private String resolveContentOrgId(HttpServletRequest request) {
		final String METHOD_NAME = "resolveContentOrgId";	//$NON-NLS-1$
		boolean DEBUG = log.isLoggable(Level.FINE);  
		String resolvedOrgId = null;

		Class implClass = null;
		try {
			getApplicationBaseURI();
			
			if( this.contentOrgIdResolverImplClass != null) {
				// The class is loaded and instantiated on every call, so it needs a public
				// no-argument constructor. Any failure, including a class that is not a
				// ContentOrgIdResolver, is caught below and leaves the result null, which means no
				// redirect.
				implClass = Class.forName(this.contentOrgIdResolverImplClass);
				if (implClass != null)
		        {
		            // instantiate the resolver through its no-argument constructor
		            ContentOrgIdResolver contentOrgIdResolverImpl = (ContentOrgIdResolver) implClass.newInstance();
		            if( DEBUG ) {
						log.logp(Level.FINE, CLASS, METHOD_NAME, "Calling component content resolver to resolve content ID..." );
		            }
		            resolvedOrgId = contentOrgIdResolverImpl.resolveContentOrgId(request);
		        }
			}
		} catch (Exception ex) {
			if( DEBUG ) {
				log.logp(Level.FINE, CLASS, METHOD_NAME, "Failed to load the content resolver implementation class: " + this.contentOrgIdResolverImplClass + ", exception = " + ex );
			}
		}

		if( DEBUG ) {						
			log.logp(Level.FINE, CLASS, METHOD_NAME, "Resolved content org ID = " + resolvedOrgId );
		}
		
		return resolvedOrgId;
	}
    
    /**
	 * Based on a number of conditions, decide whether request to resolve content org ID is needed.
     * 
     * @param request
     * @param orgId
     * @return 
     */
    private boolean needResolveContentOrgId(HttpServletRequest request, String orgId) {
		final String METHOD_NAME = "needResolveContentOrgId";	//$NON-NLS-1$
		boolean DEBUG = log.isLoggable(Level.FINE);  
		boolean toResolve = false;
			
		String remoteUser = request.getRemoteUser();
		String orgIdHeader = request.getHeader("orgId");
		if (DEBUG) {
			log.logp(Level.FINE, CLASS, METHOD_NAME, "Checking URL: " + request.getRequestURL() + ", for orgId = " + orgId );	
		}
		// Resolution is skipped when the client already sent an orgId header, when no org id is on
		// the request, or when the org id is "global".
		if (isSmartCloud && this.isVisitorModel && orgIdHeader == null && 
			orgId != null && !orgId.equals("global"))
		{
			List visitingOrgs = null;
			try {
				// The user is found by the remote user name. Any exception here is swallowed and
				// leaves visitingOrgs null, so the method returns false.
				DSObject u = DIRECTORY_PROVIDER.findUserByPrincipal(remoteUser, null);
				if (u != null) {
					visitingOrgs = DIRECTORY_PROVIDER.getVisitingOrganizations(u.get_id());
					if (DEBUG) {
						log.logp(Level.FINE, CLASS, METHOD_NAME, "Retrieved visiting orgs: " + visitingOrgs + ", for user = " + u);
					}
				}
			} catch (Exception e) {
				if (DEBUG) {
					log.logp(Level.FINE, CLASS, METHOD_NAME, "Failed to decide whether content orgId resolver: ex = " + e);	
				}
			}
			// The user must be a visitor of at least one other organization for resolution to be
			// needed.
			if (visitingOrgs != null && visitingOrgs.size() > 0) {
				if (DEBUG) {
					log.logp(Level.FINE, CLASS, METHOD_NAME, "Concluded that content org id resolution is needed for this request: " + request.getRequestURL());	
				}
				toResolve = true;
			} else {
				if (DEBUG) {
					log.logp(Level.FINE, CLASS, METHOD_NAME, "No visiting orgs found for user: " + remoteUser);	
				}
			}
		}
		
		return toResolve;
	}
    
    /**
     * Given the url, decide whether content ID resolution is needed.
     */
    private boolean shouldResolveContentOrgId(String url) {
		final String METHOD_NAME = "shouldResolveContentOrgId";	//$NON-NLS-1$
		boolean DEBUG = log.isLoggable(Level.FINE);  
		boolean shouldResolve = false;
		
		// Each pattern must match the whole URI, not just part of it: "/files/.*" matches
		// "/files/app/x" but not "/ctx/files/app". The loop keeps going after a match, and the
		// result is true if any pattern matches.
		if (this.orgIdResolutionUrlPatterns != null) {
			for (Pattern pattern: this.orgIdResolutionUrlPatterns) {
				if (DEBUG)
				{
					log.logp(Level.FINE, CLASS, METHOD_NAME, pattern.pattern() + " matches " + url + ": " + pattern.matcher(url).matches());
				}
				if (pattern.matcher(url).matches()) {
					shouldResolve = true;
				}				
			}
		}		
    	return shouldResolve;
    }
	
	/**
	 * Filled by init. It stays empty when the patterns parameter is absent, so
	 * shouldResolveContentOrgId returns false.
	 */
	private List<Pattern> orgIdResolutionUrlPatterns = new ArrayList<Pattern>();
	public static final String PARAM_CONTENT_ORGID_RESOLVER_IMPL = "content.orgid.resolver.implementation";
	public static final String PARAM_CONTENT_ORGID_RESOLVER_URL_PATTERNS = "content.orgid.resolver.url.patterns";	
	/**
	 * Stays null when the init parameter is unset. resolveContentOrgId then returns null and no
	 * redirect follows.
	 */
	private String contentOrgIdResolverImplClass = null;
}
