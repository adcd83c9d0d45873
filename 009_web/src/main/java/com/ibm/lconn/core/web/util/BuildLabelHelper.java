package com.ibm.lconn.core.web.util;

import com.ibm.lconn.core.versionstamp.VersionStamp;

import java.io.IOException;
import java.io.InputStream;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;

public final class BuildLabelHelper{
	private static final String CLASS_NAME=BuildLabelHelper.class.getName();

	private static final Logger logger=Logger.getLogger(BuildLabelHelper.class.getName());

	/**
	 * Reads the build label from the manifest, caches it in the servlet context
	 * and returns it.
	 * 
	 * @param context
	 * @return The build label
	 */
	public static final String readBuildLabel(ServletContext context){

		// Unlocked read first, then a re-check under the class lock, so the manifest is normally
		// read once per context.
		String buildLabel=getLabel(context);
		if(buildLabel==null){
			synchronized(BuildLabelHelper.class){
				buildLabel=getLabel(context);
				if(buildLabel==null){
					buildLabel=readLabelFromManifest(context);
					storeLabel(context,buildLabel);
				}
			}
		}
		return buildLabel;
	}

	public static final String getAppChecksum(ServletContext context){
		String buildLabel=VersionStamp.INSTANCE.getVersionStamp();
		return buildLabel;
	}

	/**
	 * Private static method to read the build label from the MANIFEST.MF
	 * 
	 * @param context
	 * @return The build label
	 */
	private static final String readLabelFromManifest(ServletContext context){
		// "UNKNOWN" is used only on IOException. A manifest without Implementation-Version gives
		// null, which is stored, so later calls read the manifest again.
		String buildLabel="UNKNOWN";
		try(InputStream in=context.getResourceAsStream("/META-INF/MANIFEST.MF")){
			Manifest mf = new Manifest(in);
			Attributes atts = mf.getMainAttributes();
			buildLabel = atts.getValue(Attributes.Name.IMPLEMENTATION_VERSION);;
			if(buildLabel!=null){
				// Example: "[abc] 123" becomes "abc] 123", then "abc_123".
				buildLabel=buildLabel.replace("[", "").trim();
				buildLabel=buildLabel.replace("] ", "_").trim();
			}
		}catch(IOException e){
			if(logger.isLoggable(Level.WARNING)){
				logger.log(Level.WARNING,CLASS_NAME+".readBuildLabel",e);
			}
		}
		return buildLabel;
	}

	/**
	 * Make CLASS_NAME the key under which to stash the label in the application context
	 * 
	 * @param context
	 * @param buildLabel
	 */
	private static final void storeLabel(ServletContext context,String buildLabel){
		// The label is cached per servlet context under the class name.
		context.setAttribute(CLASS_NAME,buildLabel);
	}

	private static final String getLabel(ServletContext context){
		return (String)context.getAttribute(CLASS_NAME);
	}

	private BuildLabelHelper(){
	}
}
