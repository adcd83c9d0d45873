// Stand-in for the desktop host's business-card API: how a card is shown (style bits).
package com.ibm.rcp.bizcard.api;

public class BusinessCardConfig {
	private final int style;

	public BusinessCardConfig(int style) {
		this.style = style;
	}

	public int getStyle() {
		return style;
	}
}
