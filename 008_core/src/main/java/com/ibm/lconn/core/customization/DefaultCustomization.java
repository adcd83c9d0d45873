/*
 * Fallback Customization used before any war registers its own. It reports no custom files or
 * directories and loads bundles straight through ResourceBundle.getBundle, without any override
 * layer.
 */
package com.ibm.lconn.core.customization;

import java.io.File;
import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletContext;

class DefaultCustomization implements Customization {
    /**
     * Shared zero-length array returned by getDirectories, so callers can loop over it without a
     * null check.
     */
    private static final File[] EMPTY_FILES = new File[0];

    /**
     * @see com.ibm.lconn.core.customization.Customization#getBundle(java.lang.String, java.util.Locale)
     */
    public ResourceBundle getBundle(String bundleName, Locale locale) {
        // Uses the calling thread's context class loader, so which bundle is found depends on the
        // application whose thread makes the call.
        return ResourceBundle.getBundle(bundleName, locale, Thread.currentThread().getContextClassLoader());
    }


    /**
     * @param bundleName
     * @param locale
     * @param loader
     * @return a resource bundle
     */
    public ResourceBundle getBundle(String bundleName, Locale locale, ClassLoader loader) {
        return ResourceBundle.getBundle(bundleName, locale, loader);
    }


    /*
     * (non-Javadoc)
     * @see com.ibm.lconn.core.customization.Customization#getBundleUrl(java.lang.String)
     */
    public URL getBundleUrl(String bundleName) {
        return null;
    }

    /**
     * @param relativePath
     * @param servletContext
     * @return the real file
     */
    public File getFile(String relativePath, ServletContext servletContext) {
        // Resolves against the servlet context's real path; getRealPath can return null when no
        // such path exists, and new File(null) then throws NullPointerException.
        return new File(servletContext.getRealPath(relativePath));
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.lconn.core.customization.Customization#getCustomFile(java.lang.String)
     */
    public File getCustomFile(String filePath) {
        return null;
    }

    /**
     * @return the customization directories search space
     */
    public File[] getDirectories() {
        return EMPTY_FILES;
    }


    public File getJavascriptDirectory() {
        return null;
    }

    public File getThemeDirectory() {
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.lconn.core.customization.Customization#hasCustomFile(java.lang.String)
     */
    public boolean hasCustomFile(String filePath) {
        return false;
    }

}
