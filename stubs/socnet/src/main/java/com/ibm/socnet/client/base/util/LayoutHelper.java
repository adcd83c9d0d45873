// Stand-in for the desktop host's social-network UI helpers: dialog margins (pixels) and the
// border's system colour (an SWT.COLOR_* id).
package com.ibm.socnet.client.base.util;

import org.eclipse.swt.SWT;

public class LayoutHelper {
	public static int Dialog_Margin_Left = 10;
	public static int Dialog_Margin_Right = 10;
	public static int Dialog_Margin_Top = 10;
	public static int Dialog_Margin_Bottom = 10;
	public static int Border_Color = SWT.COLOR_WIDGET_NORMAL_SHADOW;
}
