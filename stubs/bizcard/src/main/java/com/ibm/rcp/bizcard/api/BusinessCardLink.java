// Stand-in for the desktop host's business-card API: base class of the providers' links.
package com.ibm.rcp.bizcard.api;

public abstract class BusinessCardLink implements IBusinessCardLink {
	private String text;
	private String url;
	private boolean enabled = true;

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getText() {
		return text;
	}

	public String getUrl() {
		return url;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
