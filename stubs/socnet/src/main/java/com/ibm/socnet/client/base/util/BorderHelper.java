// Stand-in for the desktop host's social-network UI helpers: the border colour of a dialog.
package com.ibm.socnet.client.base.util;

import org.eclipse.swt.graphics.Color;

public class BorderHelper {
	private final Color color;

	public BorderHelper(Color color) {
		this.color = color;
	}
}
