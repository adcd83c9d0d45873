package com.ibm.lconn.core.web.util.resourcebundle;

import java.io.Serializable;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;

/**
 * Configuration class for description record on how resource bundle strings are 
 * mapped to user interface components.
 */

/**
 * The bundle identifier tags a bundle and provides 
 * information which bundle should be used for retrieving specific string
 * 
 * [@bundleIdRef] = "bundle_e"
 *
 */
public class UILabelConfig implements Serializable {
	private static final long serialVersionUID = 2781604628845047603L;
	
	private String key;
	private String bidref;
	
	/**
	 * Constructs description record on how resource bundle strings are 
	 * mapped to user interface components. 
	 * 
	 * @param configuration XML definition of the mapping
	 */
	public UILabelConfig(Configuration configuration) {
		this.key = configuration.getString("[@labelKey]");
		// bundleIdRef may be missing. LocalizationContextCache then returns null or the default
		// bundle.
		this.bidref = configuration.getString("[@bundleIdRef]");
		init();
	}

	public UILabelConfig(String bundleRef, String labelKey) {
		this.key = labelKey;
		this.bidref = bundleRef;
		init();
	}
	
	private void init() {
		// A null, empty or whitespace-only label key is rejected with NullPointerException for
		// both constructors. The bundle id is not checked.
		if(StringUtils.isBlank(key)) {
			throw new NullPointerException("labelKey may not be null for UILabelConfig");
		}
	}
	
	/**
	 * Get bundle identifier.
	 * @return bundle identifier
	 */
	public final String getBidref() {
		return bidref;
	}
		
	/**
	 * Get key string.
	 * @return key string
	 */
	public final String getKey() {
		return key;
	}

}
