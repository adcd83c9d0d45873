package com.ibm.lconn.core.customization;

import java.io.File;
import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletContext;

/**
 * Lookup of custom files, directories and bundles for one war; ApplicationCustomization keeps one
 * per war path.
 */
public interface Customization {
    /**
     * @param relativePath
     * @return true if the passed customization file exist in the custom area
     */
    public boolean hasCustomFile(String relativePath);
    
    /**
     * @param relativePath
     * @return the customization file or null if not present
     */
    public File getCustomFile(String relativePath);
    
    /**
     * @param relativePath
     * @param servletContext
     * @return the real file in the war
     */
    public File getFile(String relativePath, ServletContext servletContext);
    
    public File[] getDirectories();
    public File getJavascriptDirectory();
    public File getThemeDirectory();
    
    /**
     * There is no loader parameter; DefaultCustomization resolves this form with the thread
     * context class loader.
     */
    public ResourceBundle getBundle(String bundleName, Locale locale);
    public ResourceBundle getBundle(String bundleName, Locale locale, ClassLoader loader);
    
    public URL getBundleUrl(String bundleName);
}
