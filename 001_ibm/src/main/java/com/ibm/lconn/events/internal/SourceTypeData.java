/*
 * Declares a node-serialized record of read-write properties: external ID, display name, image
 * URL, summary and URL strings, published and updated dates, and an enabled flag.
 */
package com.ibm.lconn.events.internal;

import com.ibm.lconn.events.internal.object.EventObjectNodeSerializer;

import java.util.Date;

/**
 * The serialized information for an event's <code>sourceType</code>.
 */
public interface SourceTypeData extends EventObjectNodeSerializer {
	public String getExternalId();
	public void setExternalId(String externalId);
	
	public String getDisplayName();
	public void setDisplayName(String displayName);
	
	public String getImageUrl();
	public void setImageUrl(String imageUrl);

	public Date getPublished();
	public void setPublished(Date published);
	
	public Date getUpdated();
	public void setUpdated(Date updated);
	
	/**
	 * The flag's getter uses the is-prefix, unlike the other getters here.
	 */
	public boolean isEnabled();
	public void setEnabled(boolean enabled);
	
	public String getSummary();
	public void setSummary(String summary);
	
	public String getUrl();
	public void setUrl(String url);
}
