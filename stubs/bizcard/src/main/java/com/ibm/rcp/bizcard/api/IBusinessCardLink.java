// Stand-in for the desktop host's business-card API: a link shown on a card.
package com.ibm.rcp.bizcard.api;

public interface IBusinessCardLink {
	void setEnabled(boolean enabled);

	String getText();

	String getUrl();

	boolean isEnabled();
}
