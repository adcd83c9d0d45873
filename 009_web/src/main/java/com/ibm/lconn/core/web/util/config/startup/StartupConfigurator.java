package com.ibm.lconn.core.web.util.config.startup;

import com.ibm.lconn.core.web.util.config.ConfigurationProvider;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.configuration.Configuration;

/**
 * Load configured service locations into the application context
 *
 */
public class StartupConfigurator implements ServletContextListener {
    /**
     * Instantiates a new startup configurator.
     */
    public StartupConfigurator() {
        super();
    }

    /* (non-Javadoc)
     * @see javax.servlet.ServletContextListener#contextInitialized(javax.servlet.ServletContextEvent)
     */
    public void contextInitialized(ServletContextEvent event) {
        ServletContext context = event.getServletContext();
        // The service location attributes are set here once, when the web application starts. This
        // listener does not refresh them later or remove them on shutdown.
        loadAppConfig(context);
    }
    
    /* (non-Javadoc)
     * @see javax.servlet.ServletContextListener#contextDestroyed(javax.servlet.ServletContextEvent)
     */
    public void contextDestroyed(ServletContextEvent event) {
        // No-Op
    }
    
    /**
     * Stores the http and https locations of the enabled services as attributes of the application context.
     * @param context the servlet context
     */
    public void loadAppConfig(ServletContext context) {
        // A missing enabled or ssl_enabled attribute counts as false.
        ConfigurationProvider configProvider = new ConfigurationProvider();

        // Based on the configuration, load micro services if they are enabled.
        Configuration ptConfig = configProvider.getPersonTagConfiguration();
        Configuration slConfig = configProvider.getSametimeLinksConfiguration();        
        Configuration pConfig  = configProvider.getProfilesConfiguration();
        Configuration cConfig  = configProvider.getCommunitiesConfiguration();
        Configuration bConfig  = configProvider.getBlogsConfiguration();
        Configuration dConfig  = configProvider.getDogearConfiguration();
        Configuration aConfig  = configProvider.getActivitiesConfiguration();
        Configuration sConfig  = configProvider.getSametimeProxyConfiguration();
        
        //microservice Person Tag
        if (ptConfig.getBoolean("[@enabled]", false)) {
            // Set http hostname/IP address of system where person tag service is running
            context.setAttribute("personTagSvcLocation", ptConfig.getString("[@href]"));
        }
        // The plain and SSL flags are checked independently, so a service may publish only its
        // http location, only its https location, or both. A disabled side leaves its attribute
        // unset, and getAttribute returns null for it.
        if (ptConfig.getBoolean("[@ssl_enabled]", false)) {
            // Set https hostname/IP address of system where person tag service is running
            context.setAttribute("secure_personTagSvcLocation", ptConfig.getString("[@ssl_href]"));
        }   
        
        //microservice Sametime Links
        if (slConfig.getBoolean("[@enabled]", false)) {
            // Set hostname/IP address of system where sametime links service is running
            context.setAttribute("sametimeLinksSvcLocation", slConfig.getString("[@href]"));
        }
        if (slConfig.getBoolean("[@ssl_enabled]", false)) {
            // Set https hostname/IP address of system where sametime links service is running
            context.setAttribute("secure_sametimeLinksSvcLocation", slConfig.getString("[@ssl_href]"));
        }   
        
        //microservice Profiles
        if (pConfig.getBoolean("[@enabled]", false)) {
        	// Attribute names follow one pattern: <service>SvcLocation for http and
        	// secure_<service>SvcLocation for https. Readers must use these exact keys.
        	context.setAttribute("profilesSvcLocation", pConfig.getString("[@href]"));
        }
        if (pConfig.getBoolean("[@ssl_enabled]", false)) {
            // If ssl_enabled is true but ssl_href is absent, getString returns null by default.
            // Setting a null value acts like removeAttribute, so the key stays unset.
            context.setAttribute("secure_profilesSvcLocation", pConfig.getString("[@ssl_href]"));
        } 
               
        //microservice Communities Service
        if (cConfig.getBoolean("[@enabled]", false)) {
            // Set http hostname/IP address of system where Communities Service is running
            context.setAttribute("communitiesSvcLocation", cConfig.getString("[@href]"));
        }
        if (cConfig.getBoolean("[@ssl_enabled]", false)) {
            // Set https hostname/IP address of system where Communities Service is running
            context.setAttribute("secure_communitiesSvcLocation", cConfig.getString("[@ssl_href]"));
        } 
         
        //microservice Blogs Service
        if (bConfig.getBoolean("[@enabled]", false)) {
        	context.setAttribute("blogsSvcLocation", bConfig.getString("[@href]"));
        }
        if (bConfig.getBoolean("[@ssl_enabled]", false)) {
            context.setAttribute("secure_blogsSvcLocation", bConfig.getString("[@ssl_href]"));
        }
   
        //microservice DogEar Service
        if (dConfig.getBoolean("[@enabled]", false)) {
        	context.setAttribute("dogearSvcLocation", dConfig.getString("[@href]"));
        }
        if (dConfig.getBoolean("[@ssl_enabled]", false)) {
            context.setAttribute("secure_dogearSvcLocation", dConfig.getString("[@ssl_href]"));
        }
        
        //microservice Activities Service
        if (aConfig.getBoolean("[@enabled]", false)) {
        	context.setAttribute("activitiesSvcLocation", aConfig.getString("[@href]"));
        }
        if (aConfig.getBoolean("[@ssl_enabled]", false)) {
            context.setAttribute("secure_activitiesSvcLocation", aConfig.getString("[@ssl_href]"));
        }
        
        //microservice Sametime Proxy
        if (sConfig.getBoolean("[@enabled]", false)) {
        	context.setAttribute("sametimeProxySvcLocation", sConfig.getString("[@href]"));
        }
        if (sConfig.getBoolean("[@ssl_enabled]", false)) {
            context.setAttribute("secure_sametimeProxySvcLocation", sConfig.getString("[@ssl_href]"));
        }
    }
}
