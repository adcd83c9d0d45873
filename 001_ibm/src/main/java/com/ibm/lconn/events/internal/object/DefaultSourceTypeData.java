/*
 * Holds metadata about an event source and converts it to and from a map of "_er_source_" string
 * properties. The fields are an external id, display name, links, summary, an enabled flag and
 * published and updated times. Unlike its neighbours it uses no JSON helpers: times are written as
 * epoch milliseconds and the flag through Boolean.toString. Because the flag is nullable, an unset
 * state survives a round trip: serialize leaves the key out and the map constructor leaves the
 * field null. equals and hashCode both cover all eight fields.
 */
package com.ibm.lconn.events.internal.object;

import com.ibm.lconn.events.internal.SourceTypeData;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DefaultSourceTypeData implements SourceTypeData {
	private String externalId;
	private String displayName;
	private String url;
	private String imageUrl;
	private Date published;
	private Date updated;
	/**
	 * A Boolean rather than a boolean, so null means unset. isEnabled() reports null as false,
	 * while equals and hashCode still tell null apart from FALSE.
	 */
	private Boolean isEnabled;
	private String summary;


	public String getUrl() {
		return this.url;
	}
	

	public void setUrl(String url) {
		this.url = url;
	}


	/**
	 * Only the external id is set; every other field stays null, the enabled flag included.
	 */
	protected DefaultSourceTypeData(String externalId) {
	    this.externalId = externalId;
	}
	

	protected DefaultSourceTypeData(String externalId, 
			                        String displayName,
	                                String url, 
	                                String imageUrl) {
	    this.externalId = externalId;
	    this.displayName = displayName;
	    this.imageUrl = imageUrl;
	    this.url = url;
	}

	
	protected DefaultSourceTypeData(String externalId, 
			                        String displayName,
	                                String url, 
	                                String imageUrl,
	                                String summary,
	                                Boolean isEnabled,
	                                Date publishedDate,
	                                Date updatedDate) {
	    this.externalId = externalId;
	    this.displayName = displayName;
	    this.imageUrl = imageUrl;
	    this.summary = summary;
	    this.url = url;
	    
	    
	    // A null argument leaves the flag unset instead of false.
	    if (isEnabled != null)
	    	this.isEnabled = isEnabled;
	    
	    // Copies of the given Dates are stored, so later changes to the caller's Date objects do
	    // not reach this instance.
	    if (publishedDate != null)
	    	this.published = new Date(publishedDate.getTime());
	    
	    if (updatedDate != null)
	    	this.updated = new Date(updatedDate.getTime());
	}
	

	protected DefaultSourceTypeData(Map<String,String> sourceTypeProps) {
		this.displayName = sourceTypeProps.get("_er_source_display_name");
		this.externalId = sourceTypeProps.get("_er_source_extid");
		this.imageUrl = sourceTypeProps.get("_er_source_image_url");
		this.summary = sourceTypeProps.get("_er_source_summary");
		this.url = sourceTypeProps.get("_er_source_url");
		
		// parseBoolean gives true only for "true" in any letter case. Any other present value,
		// such as "yes", gives FALSE rather than null.
		if(sourceTypeProps.get("_er_source_is_enabled") != null)
			this.isEnabled = Boolean.parseBoolean(sourceTypeProps.get("_er_source_is_enabled"));

		// "60000" gives a Date one minute after the epoch; a non-numeric value throws
		// NumberFormatException.
		if(sourceTypeProps.get("_er_source_updated") != null)
			this.updated = new Date(Long.parseLong(sourceTypeProps.get("_er_source_updated")));

		if(sourceTypeProps.get("_er_source_published") != null)
			this.published = new Date(Long.parseLong(sourceTypeProps.get("_er_source_published")));
	}

	
	public String getExternalId() {
		return this.externalId;
	}


	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}


	public String getDisplayName() {
		return this.displayName;
	}

	
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	
	public String getImageUrl() {
		return this.imageUrl;
	}

	
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	
	public Date getPublished() {
		return this.published;
	}


	/**
	 * Stores the caller's Date itself, unlike the eight-argument constructor, which copies.
	 * getPublished also returns the stored object, so changing it changes this instance and its
	 * hash.
	 */
	public void setPublished(Date published) {
		this.published = published;	}

	
	public Date getUpdated() {
		return this.updated;
	}


	public void setUpdated(Date updated) {
		this.updated = updated;
	}

	
	/**
	 * Boolean.TRUE.equals is false for both null and FALSE, so this method cannot tell an unset
	 * flag from a disabled one.
	 */
	public boolean isEnabled() {
		return Boolean.TRUE.equals(this.isEnabled);
	}


	/**
	 * Boxes the value, so the flag stops being unset once this is called.
	 */
	public void setEnabled(boolean enabled) {
		this.isEnabled = enabled;
	}

	
	public String getSummary() {
		return this.summary;
	}


	public void setSummary(String summary) {
		this.summary = summary;
	}


	@Override
	public int hashCode() {
		// With all eight fields null the result is 31 to the eighth power, 852891037441. That
		// overflows int and wraps to -1807454463.
		final int prime = 31;
		
		int result = 1;
		
		result = prime * result
				+ ((this.displayName == null) ? 0 : this.displayName.hashCode());
		result = prime * result
				+ ((this.externalId == null) ? 0 : this.externalId.hashCode());
		result = prime * result
				+ ((this.imageUrl == null) ? 0 : this.imageUrl.hashCode());
		result = prime * result
		+ ((this.url == null) ? 0 : this.url.hashCode());
		result = prime * result
				+ ((this.isEnabled == null) ? 0 : this.isEnabled.hashCode());
		result = prime * result
				+ ((this.published == null) ? 0 : this.published.hashCode());
		result = prime
				* result + ((this.updated == null) ? 0 : this.updated.hashCode());
		result = prime * result
				+ ((this.summary == null) ? 0 : this.summary.hashCode());
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DefaultSourceTypeData other = (DefaultSourceTypeData) obj;

		if (!propertyEquals(this.displayName, other.displayName))
			return false;
		
		if (!propertyEquals(this.externalId, other.externalId))
			return false;
		
		if (!propertyEquals(this.imageUrl, other.imageUrl))
			return false;
		
		if (!propertyEquals(this.isEnabled, other.isEnabled))
			return false;
		
		if (!propertyEquals(this.published, other.published))
			return false;
		
		if (!propertyEquals(this.updated, other.updated))
			return false;
		
		if (!propertyEquals(this.summary, other.summary))
			return false;
		
		if (!propertyEquals(this.url, other.url))
			return false;
		
		return true;
	}




	/**
	 * Two nulls count as equal and null against non-null as unequal. Otherwise the first value's
	 * equals decides, so Dates compare by millisecond time.
	 */
	private boolean propertyEquals(Object first, Object second) {
		if (first == null) {
			if (second != null)
				return false;
		} else if (!first.equals(second))
			return false;
		return true;
	}




	/**
	 * Text fields are put even when null, while the flag and both times are left out when null.
	 * The map constructor reads either case back as null.
	 */
	public Map<String, String> serialize() {
		Map<String, String> props = new HashMap<String, String>(3);
		
		props.put("_er_source_display_name", this.displayName);
		props.put("_er_source_extid", this.externalId);
		props.put("_er_source_image_url", this.imageUrl);
		props.put("_er_source_url", this.url);
		
		// Left out when unset, so the map constructor skips parsing and keeps the field null.
		if (this.isEnabled != null)
			props.put("_er_source_is_enabled", this.isEnabled.toString());
		
		if (this.published != null)
			props.put("_er_source_published", Long.toString(this.published.getTime()));

		if (this.updated != null)
			props.put("_er_source_updated", Long.toString(this.updated.getTime()));

		// these will be null if value not set, which is allowed
			props.put("_er_source_summary", this.summary);

		return props;
	}


}
