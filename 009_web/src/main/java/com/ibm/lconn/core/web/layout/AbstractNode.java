/*
 * Common base for layout nodes, with a label, a tooltip and a URL. T is the concrete subclass, and
 * me() returns it, so chained setters keep that type. For example, LocationBuilder calls new
 * LocationNode().setLabel(...).setURL(...). Label and tooltip are held as BundleKeys, either
 * literal text or a bundle and key that are resolved for a locale when read.
 */
package com.ibm.lconn.core.web.layout;

import java.util.Locale;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

public abstract class AbstractNode<T extends AbstractNode<T>> {
	/**
	 * Starts as BundleKey.EMPTY, so getLabel returns null until a label is set. NON_DEFAULT keeps
	 * an unset label out of the JSON.
	 */
	@JsonProperty
	@JsonSerialize(include=JsonSerialize.Inclusion.NON_DEFAULT)
	private BundleKey label = BundleKey.EMPTY;
	@JsonProperty
	@JsonSerialize(include=JsonSerialize.Inclusion.NON_DEFAULT)
	private BundleKey tooltip = BundleKey.EMPTY;
	private String url;
	
	protected abstract T me();

	/**
	 * Literal text. This replaces any bundle and key set earlier, because a new BundleKey is
	 * created on each call.
	 */
	public T setLabel(String label) {
		this.label = new BundleKey(label, null,null);
		return me(); 
	}
	
	public T setLabel(String bundleName, String labelKey) {
		this.label = new BundleKey(null, labelKey, bundleName);
		return me(); 
	}

	public String getLabel(Locale locale) {
		return label.get(locale);
	}
	
	public T setTooltip(String tooltip) {
		this.tooltip = new BundleKey(tooltip, null, null);
		return me(); 
	}
	
	public T setTooltip(String bundleName, String tooltipKey) {
		this.tooltip = new BundleKey(null, tooltipKey, bundleName);
		return me(); 
	}
	
	public String getTooltip(Locale locale) {
		return tooltip.get(locale);
	}
	
	public T setURL(String url) {
		this.url = url;
		return me(); 
	}
	
	public String getURL() {
		return url;
	}
}
