// Stand-in for the desktop host's embedded browser: a page's confirm question, answered by a button
// position (position 0 is OK, the others cancel).
package com.ibm.rcp.browser.service;

public class ConfirmEvent {
	public enum ButtonOptionType { BUTTON_POS_0, BUTTON_POS_1, BUTTON_POS_2 }

	ButtonOptionType option;

	public void setOptionValue(ButtonOptionType option) {
		this.option = option;
	}
}
