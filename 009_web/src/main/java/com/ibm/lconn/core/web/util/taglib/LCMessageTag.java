package com.ibm.lconn.core.web.util.taglib;

import com.ibm.lconn.core.web.util.resourcebundle.LocalizationContextCache;
import com.ibm.lconn.core.web.util.resourcebundle.UILabelConfig;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.jstl.fmt.LocalizationContext;

import org.apache.commons.lang.StringUtils;
import org.apache.taglibs.standard.tag.rt.fmt.MessageTag;

/**
 * This extends the OOTB JSTL message tag by adding an additional feature where it can
 * interpret label configuration information.
 * 
 */
public class LCMessageTag extends MessageTag {

    private static final long serialVersionUID = -8207660406890316620L;

    /**
     * A non-null label makes setKey ignore every later key.
     */
    private UILabelConfig label = null;
    
    /** does the message tag have its own resource bundle? */
    private boolean hasLabelBundle = false;
    
    /** class loader, defaults to the class loader of this class */ 
    private ClassLoader loader = LCMessageTag.class.getClassLoader();
    
    /**
     * Set the label object from which the resource bundle reference and key value are
     * obtained.
     * @param label
     * @throws JspTagException
     */
    public final void setLabel(UILabelConfig label) throws JspTagException {
        
        // The label is kept even when its key is empty, so a non-null label with an empty key
        // still blocks setKey.
        this.label = label;
        
        if (label != null && StringUtils.isNotEmpty(label.getKey())) {
            // This calls super.setKey directly because this class's setKey ignores calls once a
            // label is set.
            super.setKey(label.getKey());
            setBundle(label);
        }
    }
    
    /**
     * Get the localization context from the bid reference in the label object.  If no
     * bid reference is present, no bundle is set here.
     * 
     * @param label
     * @throws JspTagException
     */
    private final void setBundle(UILabelConfig label) throws JspTagException {
        
        // With no bidref, or when no context is found, the bundle stays whatever was set
        // otherwise.
        if (StringUtils.isNotEmpty(label.getBidref())) {

            LocalizationContext localizationContext =
                LocalizationContextCache.getLocalizationContext(pageContext.getServletContext(), pageContext.getRequest(),
                                                                label.getBidref(), loader);
            if (localizationContext != null) {
                // The flag stops a later setBundle call on this tag from replacing the label's
                // bundle. A bundle set before the label is still overwritten here.
                hasLabelBundle = true;
                super.setBundle(localizationContext);
            }
        }
    }
    
    /** {@inheritDoc} */
    @Override
    public void setBundle(LocalizationContext bundle) throws JspTagException {
        // Once a label bundle has been applied, any explicitly set bundle is ignored.
        if (! hasLabelBundle) {
            super.setBundle(bundle);
        }
    }
    
    /** {@inheritDoc} */
    @Override
    public int doEndTag() throws JspException {
        try {
            return super.doEndTag();
        } finally {
            hasLabelBundle = false;
        }
    }
    
    /** {@inheritDoc} */
    @Override
    public void setKey(String key) throws JspTagException {
        
        // Only use if only set directly.  If label was set, do nothing.
        if (label == null) {
            super.setKey(key);
        }
    }
    
    /**
     * Sets the class loader used to look up label bundles.
     * @param loader
     */
    public final void setLoader(ClassLoader loader) {
        // The loader only affects bundles resolved after this call. A label set earlier was looked
        // up with the previous loader.
        this.loader = loader;
    }
    
}
