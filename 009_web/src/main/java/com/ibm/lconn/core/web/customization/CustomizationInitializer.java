/*
 * Works out, when the web application starts, which customization directories apply, using context
 * init parameters and resolved configuration variables. It then builds a
 * ServletContextCustomization over those directories, copies and lists its contents, and registers
 * it under the absolute real path of the web root, which is the key the filter uses for its
 * lookup. Nothing is set up when the container reports no real path for the web root. On shutdown
 * the listener only calls a reset and swallows anything that reset throws.
 */
package com.ibm.lconn.core.web.customization;

import com.ibm.lconn.core.circuitbreaker.HystrixInit;
import com.ibm.lconn.core.customization.AbstractCustomizationInitializer;
import com.ibm.lconn.core.customization.ApplicationCustomization;
import com.ibm.lconn.core.util.ResourceBundleHelper;
import com.ibm.ventura.internal.config.VenturaConfigVariable;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Provides mechanism for Services to pick up customization directory for servlet context.
 */
public class CustomizationInitializer extends AbstractCustomizationInitializer implements ServletContextListener
{
	private final static Logger log = Logger.getLogger(CustomizationInitializer.class.getName());
	
	/**
	 * Names this application's own subdirectory under the customization path; when it is absent,
	 * the common directory is the only candidate.
	 */
	protected static final String INIT_PARAMETER_DIRECTORY_NAME = "customization.directory.name";
	/**
	 * Only the exact, case-sensitive string "false" turns the common directory off, so a missing
	 * value, "FALSE" or any other text keeps it on.
	 */
	protected static final String INIT_PARAMETER_USE_COMMON_DIRECTORY = "customization.use.common.directory";
	
	// Resource bundle helper to retrieve messages
	protected static ResourceBundleHelper _rbh = new ResourceBundleHelper("com.ibm.lconn.core.web.resources.messages", CustomizationInitializer.class.getClassLoader());	
	
	@Override
	public void contextDestroyed(ServletContextEvent event)
	{
		// Reset the circuit breakers; any failure here is ignored.
		try {
			HystrixInit.reset();
		} catch (Throwable t) {
			// nothing to do - just move on
		}
	}
	
	@Override
	public void contextInitialized(ServletContextEvent event) {
		ServletContext context = event.getServletContext();
		String base = context.getRealPath("");
		// getRealPath returns null when the container cannot map the web root to a directory, and
		// in that case no customization is registered.
		if (base != null) {
			File base_dir = new File(base);
			Directories directories = getAndCheckDirectories(context);
			
			VenturaConfigVariable vVenturaConfigVariable = new VenturaConfigVariable();
			// parseBoolean is true only for "true", ignoring case, so a variable that is not
			// defined leaves debug mode off.
			boolean debug = Boolean.parseBoolean(vVenturaConfigVariable.resolve("${CONNECTIONS_CUSTOMIZATION_DEBUG}"));
			if(debug && log.isLoggable(Level.WARNING))
				log.log(Level.WARNING, _rbh.getString("info.customization.debug_mode"));
			
			// The strings, javascript and theme directories are still null here if
			// getAndCheckDirectories did not set them.
			ServletContextCustomization customization = new ServletContextCustomization(directories.customDirectories, base_dir, 
					directories.stringDirectory, directories.javascriptDirectory, directories.themeDirectory, debug);
			// Copying and listing happen before setInstance, so the instance is already prepared
			// when it is registered.
			customization.copyCustomizationContents();
			customization.identifyContents(Level.FINEST);				
			ApplicationCustomization.setInstance(base_dir.getAbsolutePath(), customization);
		}
	}
	
	/**
	 * customDirectories is set to a non-null array in every branch, possibly an empty one, while
	 * the string, javascript and theme directories are set only when the customization path is an
	 * existing directory.
	 */
	protected static Directories getAndCheckDirectories(ServletContext context) {
		final String customizationDirName = context.getInitParameter(INIT_PARAMETER_DIRECTORY_NAME);
		
		boolean useCommon_temp = true;
		final String sUseCommonDirectory = context.getInitParameter(INIT_PARAMETER_USE_COMMON_DIRECTORY);
		if (Boolean.FALSE.toString().equals(sUseCommonDirectory)) {	//set it to false only if it's explicitly set to false.
			useCommon_temp = false;
		}
		final boolean useCommon = useCommon_temp;
		
		Directories directories = new Directories();
		
		// get the customization dir value from VenturaConfigVariable
		VenturaConfigVariable vVenturaConfigVariable = new VenturaConfigVariable();
		// customization path
		String customPath = vVenturaConfigVariable.resolve("${CONNECTIONS_CUSTOMIZATION_PATH}");
		// this would mean that there is no such variable called - CONNECTIONS_CUSTOMIZATION_PATH
		if ("CONNECTIONS_CUSTOMIZATION_PATH".equals(customPath)) {
			directories.customDirectories = new File[0];
			if(log.isLoggable(Level.FINE)) 
				log.log(Level.FINE,_rbh.getString("warn.no.customization.variable", "CONNECTIONS_CUSTOMIZATION_PATH"));
		}
		else {
			File customDir = new File(customPath);
			if (customDir.isDirectory()) {
				if (customizationDirName == null) {
					// Application directory first, then common; for example, name "wikis" with
					// common on gives [path/wikis, path/common], and no name with common off gives
					// an empty array.
					directories.customDirectories = useCommon ? new File[] {new File(customDir, "/common")} : new File[0];
				}
				else if (useCommon){
					directories.customDirectories = new File[] {new File(customDir, "/" + customizationDirName), new File(customDir, "/common")};
				}
				else {  // no common directory.
					directories.customDirectories = new File[] {new File(customDir, "/" + customizationDirName)};
				}
				if(log.isLoggable(Level.FINE))
					log.log(Level.FINE, _rbh.getString("info.customization.path", customDir.getAbsolutePath()));
				
				// also check for Customization Path for String operation:
				File stringPath = new File(customPath, "/strings");
				// The strings directory is kept only when it exists as a directory; otherwise the
				// field stays null.
				if (stringPath.isDirectory()) {
					if(log.isLoggable(Level.FINE))
						log.log(Level.FINE, _rbh.getString("info.customization.strings.path", stringPath.getAbsolutePath()));
					directories.stringDirectory = stringPath;
				}
				else {
					if(log.isLoggable(Level.FINE)) 
						log.log(Level.FINE, _rbh.getString("warn.no.strings.dir", stringPath.getAbsolutePath()));
				}
				
				// also check for Customization Path for Javascript operation:
				File javascriptPath = new File(customPath, "/javascript");
				if (!javascriptPath.isFile()) {
					if(log.isLoggable(Level.FINE)) 
						log.log(Level.FINE, _rbh.getString("info.customization.javascript.path", javascriptPath.getAbsolutePath()));
					directories.javascriptDirectory = javascriptPath;
				}
				else {
					if(log.isLoggable(Level.FINE)) 
						log.log(Level.FINE, _rbh.getString("warn.no.javascript.dir", javascriptPath.getAbsolutePath()));
				}
				
				// also check for Customization Path for Themes operation:
				File themePath = new File(customPath, "/themes");
				if (!themePath.isFile()) {
					if(log.isLoggable(Level.FINE))
						log.log(Level.FINE, _rbh.getString("info.customization.theme.path", themePath.getAbsolutePath()));
					directories.themeDirectory = themePath;
				}
				else {
					if(log.isLoggable(Level.FINE)) 
						log.log(Level.FINE, _rbh.getString("warn.no.theme.dir", themePath.getAbsolutePath()));
				}
			}
			else {
				// The variable resolved to a path that is not a directory, so no custom
				// directories are used and the other fields stay null.
				directories.customDirectories = new File[0];
				if(log.isLoggable(Level.FINE)) 
					log.log(Level.FINE, _rbh.getString("warn.no.customization", customPath));
			}
		}
		
		return directories;
	}
}
