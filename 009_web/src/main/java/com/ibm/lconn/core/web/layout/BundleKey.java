/*
 * Resolves a display string for a locale.
 */
package com.ibm.lconn.core.web.layout;

import com.ibm.lconn.core.customization.ApplicationCustomization;

import java.util.Locale;
import java.util.MissingResourceException;

public class BundleKey {
	public static BundleKey EMPTY = new BundleKey(null, null, null); 
	
	private String value, key, bundle;
	
	public BundleKey(String value, String key, String bundle) {
		this.value = value;
		this.key = key;
		this.bundle = bundle;
	}
	
	/**
	 * A literal value takes precedence. Otherwise, when both bundle and key are set, the key is
	 * looked up in the customized bundle, and a missing key yields "???bundle:key???". With
	 * neither, the result is null, which is what EMPTY returns.
	 */
	public String get(Locale locale) {
		// The value is set
		if (value != null) {
			return value; 

		// Dynamic get
		} else if (bundle != null && key != null) {
			try {
				return ApplicationCustomization.getInstance().getBundle(bundle, locale).getString(key);
			} catch(MissingResourceException e) {
				return "???"+bundle+":"+key+"???"; 
			}
			
		// No value
		} else {
			return null;
		}
	}
}
