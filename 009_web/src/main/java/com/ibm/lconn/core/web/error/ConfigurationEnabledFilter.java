package com.ibm.lconn.core.web.error;

import com.ibm.lconn.core.customization.ApplicationCustomization;
import com.ibm.ventura.internal.config.exception.VenturaConfigHelperException;
import com.ibm.ventura.internal.config.helper.api.VenturaConfigurationHelper;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;

/**
 * Configuration Enabled Filter allows configuration (see {@link ServiceAvailableFilter}) based on a generic property value
 * 
 * The following initialization properties can be set on this Filter:
 * <ol>
 * <li><code>message.key</code> - This is the key used to lookup the message bundle for getting a message to display when the service is unavailable.</li>
 * <li><code>default.disabled</code> - Whether the service is disabled when the generic property is not set. Default is <code>false</code></li>
 * <li><code>property.name</code> - The name of the generic property to use. Default is <code>null</code></li>
 * </ol>
 */
public class ConfigurationEnabledFilter extends ServiceAvailableFilter {
    /**
     * The class name doubles as the logger name and as the source class in every logp, entering
     * and exiting call.
     */
    private static final String CLASS_NAME = ConfigurationEnabledFilter.class.getName();
    private static final Logger log = Logger.getLogger(CLASS_NAME);

    static final String PROPERTY_NAME = "property.name";
    static final String DEFAULT_DISABLED = "default.disabled";
    static final String MESSAGE_KEY = "message.key";

    /** Assume it is unavailable unless the properties specify otherwise */
    boolean available = false;

    /** Whether the service is disabled when the generic property is not set */
    boolean defaultDisabled = false;

    /** This is the key used to lookup the message bundle */
    String messageKey = null;

    static final String BUNDLE = "com.ibm.lconn.core.strings.templates";

    /* (non-Javadoc)
     * @see com.ibm.lconn.core.web.error.ServiceAvailableFilter#init(javax.servlet.FilterConfig)
     */
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        if (log.isLoggable(Level.FINER)) {
            log.entering(CLASS_NAME, "init(FilterConfig filterConfig)", filterConfig);
        }
        super.init(filterConfig);

        messageKey = filterConfig.getInitParameter(MESSAGE_KEY);
        log.logp(Level.FINEST, CLASS_NAME, "init(FilterConfig filterConfig)", "Init param with name {0} has value {1}", new String[] { MESSAGE_KEY, messageKey });

        String value = filterConfig.getInitParameter(DEFAULT_DISABLED);
        log.logp(Level.FINEST, CLASS_NAME, "init(FilterConfig filterConfig)", "Init param with name {0} has value {1}", new String[] { DEFAULT_DISABLED, String.valueOf(value) });
        // Boolean.valueOf yields true only for "true" in any case, so a missing or misspelled
        // default.disabled leaves the service enabled by default.
        defaultDisabled = Boolean.valueOf(value);

        value = filterConfig.getInitParameter(PROPERTY_NAME);
        log.logp(Level.FINEST, CLASS_NAME, "init(FilterConfig filterConfig)", "Init param with name {0} has value {1}", new String[] { PROPERTY_NAME, value });

        // Without property.name no lookup happens and available stays false, so the filter blocks
        // every request whatever default.disabled says.
        if (value != null) {
            // When the property is not set, availability follows the default.disabled setting
            try {
                // The fallback is the inverse of defaultDisabled: default.disabled=true gives
                // "false", and a missing or false setting gives "true".
                String result = VenturaConfigurationHelper.Factory.getInstance().getGenericProperties().getProperty(value, String.valueOf(!defaultDisabled));
                log.logp(Level.FINEST, CLASS_NAME, "init(FilterConfig filterConfig)", "Generic property with name {0} has value {1}", new String[] { value, result });
                // Any stored value other than "true" in any case, such as "yes" or "1", makes the
                // service unavailable.
                available = Boolean.valueOf(result);
            } catch (VenturaConfigHelperException e) {
                // A failed lookup leaves available false, so the filter then rejects all requests.
                if (log.isLoggable(Level.FINEST)) {
                    log.throwing(CLASS_NAME, "init(FilterConfig filterConfig)", e);
                }
            }
        }

        if (log.isLoggable(Level.FINER)) {
            log.exiting(CLASS_NAME, "init(FilterConfig filterConfig)");
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.lconn.core.web.error.ServiceAvailableFilter#isAvailable(javax.servlet.ServletRequest)
     */
    @Override
    protected boolean isAvailable(ServletRequest request) {
        // Fixed at init, so a later change to the generic property takes effect only after the
        // filter is initialised again.
        return available;
    }

    /* (non-Javadoc)
     * @see com.ibm.lconn.core.web.error.ServiceAvailableFilter#getMessage(javax.servlet.ServletRequest)
     */
    @Override
    protected String getMessage(ServletRequest request) {
        if (log.isLoggable(Level.FINER)) {
            log.entering(CLASS_NAME, "getMessage(ServletRequest request)", request);
        }
        String result;
        // Any failure here, including a null message.key or a missing bundle or key, falls back to
        // the fixed English text below.
        try {
            result = ApplicationCustomization.getInstance().getBundle(BUNDLE, request.getLocale()).getString(messageKey);
        } catch (Throwable t) {
            if (log.isLoggable(Level.FINEST)) {
                log.throwing(CLASS_NAME, "getMessage(ServletRequest request)", t);
            }
            result = "Service is unavailable";
        }
        if (log.isLoggable(Level.FINER)) {
            log.exiting(CLASS_NAME, "getMessage(ServletRequest request)", result);
        }
        return result;
    }

}
