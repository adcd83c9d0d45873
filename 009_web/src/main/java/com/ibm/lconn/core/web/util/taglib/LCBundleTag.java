/*
 * Builds a JSTL localization context from a cached resource bundle for the request locale and the
 * tag's basename. When `useServiceName` is true and the servlet context has a `service.name` init
 * parameter, `doStartTag` wraps the bundle so that each key is looked up first with that name and
 * a dot in front, then without. `getLocalizationContext` returns the context that `doStartTag`
 * stored, so it is null until `doStartTag` has run for the tag.
 */
package com.ibm.lconn.core.web.util.taglib;

import com.ibm.lconn.core.util.localization.ResourceBundleCache;

import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.jstl.fmt.LocalizationContext;

import org.apache.taglibs.standard.tag.rt.fmt.BundleTag;

/**
 * This extends the OOTB JSTL bundle tag by adding an additional feature where it first looks up
 * bundle keys prefixed with the service name, falling back to the plain key.
 * 
 */
public class LCBundleTag extends BundleTag {

    private static final long serialVersionUID = -8207660406890316620L;
    
    /**
     * Serves lookups by trying the prefixed key in the wrapped bundle first. For example, with
     * prefix "blogs." and key "label.title", it asks for "blogs.label.title" and then for
     * "label.title".
     */
    private static class ServiceNamePrefixBundle extends ResourceBundle {

        private String prefix;
        
        public ServiceNamePrefixBundle(ResourceBundle parent, String serviceName) {
            super.setParent(parent);
            // The caller passes the service name with its trailing dot already appended, so it is
            // stored as given and concatenated directly in front of each key.
            prefix = serviceName;
        }

        @Override
        public Enumeration<String> getKeys() {
            return null;
        }
        
        @Override
        protected Object handleGetObject(String key) {
            // The wrapped bundle's `getObject` signals a missing key by throwing
            // `MissingResourceException`. That exception is what triggers the fallback. If the
            // plain key is also missing, the second exception propagates to whoever asked this
            // bundle.
            try {
                return parent.getObject(prefix + key);
            } catch (MissingResourceException e) {
                return parent.getObject(key);
            }
        }
        
    }
    
    
    private LocalizationContext locCtxt;
    
    private boolean useServiceName;
    
    
    public void setUseServiceName(boolean useServiceName) {
        this.useServiceName = useServiceName;
    }
    
    /**
     * Returns the context built by the most recent `doStartTag`, replacing the context the base
     * tag would otherwise supply.
     */
    @Override
    public LocalizationContext getLocalizationContext() {
        return locCtxt;
    }
    
    @Override
    public int doStartTag() throws JspException {
        Locale loc = pageContext.getRequest().getLocale();
        ResourceBundle bundle = ResourceBundleCache.getBundle(this.basename, loc, null);
        // The prefix wrapper is added only when both the attribute is true and the init parameter
        // exists; otherwise the cached bundle is used unchanged.
        if (useServiceName) {
            String serviceName = pageContext.getServletContext().getInitParameter("service.name");
            if (serviceName != null) {
                bundle = new ServiceNamePrefixBundle(bundle, serviceName + '.');
            }
        }
        locCtxt = new LocalizationContext(bundle, loc);
        
        return EVAL_BODY_BUFFERED;
    }
    
}
