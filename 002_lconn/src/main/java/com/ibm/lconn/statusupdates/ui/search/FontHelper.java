/*
 * Turns bit-flag combinations into SWT fonts and colors for the search UI. Callers OR together one
 * size, one style and one color flag, or use a prebuilt combination such as BOLD_BLACK. applyFont
 * takes that one value and sets both the foreground and the font. getFont builds from the system
 * font and caches the result in a private FontRegistry keyed by the size and style bits. getColor
 * maps the color bits to SWT system colors, collapsing to list colors in high-contrast mode. The
 * static fields read the current Display and workbench theme when the class loads.
 */
package com.ibm.lconn.statusupdates.ui.search;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class FontHelper {
	
	/**
	 * Each flag is a single bit so flags combine with |. getFont reads only the size and style
	 * bits, and getColor looks for a color bit first.
	 */
	public static int NO_STYLE            = 0;
	public static int FONT_STYLE_BOLD     = 1;
	public static int FONT_STYLE_NORMAL   = 2;
	public static int FONT_STYLE_ITALIC   = 4;
	public static int FONT_SIZE_NORMAL    = 8;
	public static int FONT_SIZE_LARGE     = 16;
	public static int FONT_SIZE_SMALL     = 4096;
	public static int FONT_COLOR_WHITE    = 32;
	public static int FONT_COLOR_BLACK    = 64;
	public static int FONT_COLOR_BLUE     = 128;
	public static int FONT_COLOR_DARKBLUE = 256;
	public static int FONT_COLOR_GRAY     = 512;
	public static int FONT_COLOR_GREEN        = 1024;
	public static int FONT_SIZE_LARGER     = 2048;

	
	/**
	 * Example: NORMAL_WHITE is 2|8|32 = 42 and BOLD_WHITE is 1|8|32 = 41.
	 */
	public static int NORMAL_WHITE            = FONT_STYLE_NORMAL | FONT_SIZE_NORMAL | FONT_COLOR_WHITE;
	public static int BOLD_WHITE              = FONT_STYLE_BOLD   | FONT_SIZE_NORMAL | FONT_COLOR_WHITE;

	public static int NORMAL_BLACK            = FONT_STYLE_NORMAL | FONT_SIZE_NORMAL | FONT_COLOR_BLACK;
	public static int BOLD_BLACK              = FONT_STYLE_BOLD   | FONT_SIZE_NORMAL | FONT_COLOR_BLACK;
	
	public static int NORMAL_GRAY             = FONT_STYLE_NORMAL | FONT_SIZE_NORMAL | FONT_COLOR_GRAY;
	public static int BOLD_GRAY               = FONT_STYLE_BOLD   | FONT_SIZE_NORMAL | FONT_COLOR_GRAY;
	
	public static int NORMAL_BLUE             = FONT_STYLE_NORMAL | FONT_SIZE_NORMAL | FONT_COLOR_BLUE;
	public static int BOLD_BLUE               = FONT_STYLE_BOLD | FONT_SIZE_NORMAL | FONT_COLOR_BLUE;
	
	public static int NORMAL_DARKBLUE             = FONT_STYLE_NORMAL | FONT_SIZE_NORMAL | FONT_COLOR_DARKBLUE;
	public static int BOLD_DARKBLUE               = FONT_STYLE_BOLD | FONT_SIZE_NORMAL | FONT_COLOR_DARKBLUE;
	
	public static int NORMAL_GREEN       	      = FONT_STYLE_NORMAL | FONT_SIZE_NORMAL | FONT_COLOR_GREEN;
	public static int BOLD_GREEN                  = FONT_STYLE_BOLD | FONT_SIZE_NORMAL | FONT_COLOR_GREEN;

	/**
	 * Read during class initialisation through Display.getCurrent(), which is null off the UI
	 * thread, so the class must first be touched on the UI thread.
	 */
	private static int SYSTEM_FONT_HEIGHT         = Display.getCurrent().getSystemFont().getFontData()[0].getHeight();
	
	/**
	 * Ordered face names, each at the system font height plus one.
	 */
	public static final FontData[] HELP_BODY_FONT_DATA = {
		new FontData("Tahoma", SYSTEM_FONT_HEIGHT + 1, SWT.NORMAL),
		new FontData("Arial", SYSTEM_FONT_HEIGHT + 1, SWT.NORMAL),
		new FontData("Helvetica", SYSTEM_FONT_HEIGHT + 1, SWT.NORMAL),
		new FontData("sans-serif", SYSTEM_FONT_HEIGHT + 1, SWT.NORMAL)
	};
	
	public static final FontData[] HELP_HEADER_FONT_DATA = {
		new FontData("Tahoma", SYSTEM_FONT_HEIGHT + 4, SWT.BOLD),
		new FontData("Arial", SYSTEM_FONT_HEIGHT + 4, SWT.BOLD),
		new FontData("Helvetica", SYSTEM_FONT_HEIGHT + 4, SWT.BOLD),
		new FontData("sans-serif", SYSTEM_FONT_HEIGHT + 4, SWT.BOLD)
	};

	
	/**
	 * Recomputed from the system font on every getFont call.
	 */
	private static int DEFAULT_HEIGHT;
	private static ColorRegistry colorRegistry = new ColorRegistry();
	private static FontRegistry fontRegistry = new FontRegistry();
	
	/**
	 * Looked up in the current workbench theme at class load, so the workbench must already be
	 * running when this class is first used.
	 */
	public static Font FONT_TABLE_ITEM_TITLE = PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getFontRegistry().get("FONT_TABLE_ITEM_TITLE");
	public static Font FONT_TABLE_ITEM_AUTHOR = PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getFontRegistry().get("FONT_TABLE_ITEM_AUTHOR");
	
	public static Color COLOR_TABLE_LINE = PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getColorRegistry().get("COLOR_TABLE_LINE");
	public static Color COLOR_DUE_DATE_FOREGROUND = PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getColorRegistry().get("COLOR_DUE_DATE_FOREGROUND");
	public static Color COLOR_ICON_BACKGROUND = PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getColorRegistry().get("COLOR_ICON_BACKGROUND");
	public static Color COLOR_TABLE_ITEM_AUTHOR = PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getColorRegistry().get("COLOR_TABLE_ITEM_AUTHOR");
	public static Color COLOR_SECTION_BACKGROUND = PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getColorRegistry().get("COLOR_SECTION_BACKGROUND");
	public static Color COLOR_SECTION_FOREGROUND = PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getColorRegistry().get("COLOR_SECTION_FOREGROUND");

	public static int getFontSizeForNodePreview() {
		return SYSTEM_FONT_HEIGHT;
	}
	
	public static Font getFont(int styleAndSize) {
		
		int allFlags = 0;
		
		// start from the system font
		FontData[] fontdata = Display.getDefault().getSystemFont().getFontData();	
		
		// add default font sizes
		if (!Display.getDefault().getHighContrast()) {
			
			fontdata[0].setName("Arial sans-serif");
			DEFAULT_HEIGHT = fontdata[0].getHeight();
			
		} else {
			
			DEFAULT_HEIGHT = fontdata[0].getHeight();	
			
		}
		
		int fontSize = DEFAULT_HEIGHT;
		
		// set the font size 
		if ((styleAndSize & FONT_SIZE_NORMAL) > 0)
		{
			allFlags = allFlags | FONT_SIZE_NORMAL;
		}
		
		else if ((styleAndSize & FONT_SIZE_SMALL) > 0)
		{
			allFlags = allFlags | FONT_SIZE_SMALL;
			fontSize = DEFAULT_HEIGHT - 1;
		}
		
		else if ((styleAndSize & FONT_SIZE_LARGE) > 0)
		{
			allFlags = allFlags | FONT_SIZE_LARGE;
			fontSize = DEFAULT_HEIGHT + 1;
		}
		
		else if ((styleAndSize & FONT_SIZE_LARGER) > 0)
		{
			allFlags = allFlags | FONT_SIZE_LARGER;
			fontSize = DEFAULT_HEIGHT + 2;
		}

		// Starts from the system font's own style, so bold or italic is added to it rather than
		// replacing it.
		int finalStyle = fontdata[0].getStyle();
		// set the font style
		if ((styleAndSize & FONT_STYLE_NORMAL) > 0)
		{
			allFlags = allFlags | FONT_STYLE_NORMAL;
		}
		else 
		{
			if ((styleAndSize & FONT_STYLE_BOLD) > 0)
			{
				finalStyle = finalStyle | SWT.BOLD;
				allFlags = allFlags | FONT_STYLE_BOLD;
			}
			if ((styleAndSize & FONT_STYLE_ITALIC) > 0)
			{
				finalStyle = finalStyle | SWT.ITALIC;
				allFlags = allFlags | FONT_STYLE_ITALIC;
			}
		}
		
		// The key is the decimal value of the size and style bits only. For example, BOLD_BLACK
		// (73) gives 8|1 = "9", the same key as any other bold, normal-size flag whatever its
		// color. The first call for a key fixes that font, and later calls get the cached one.
		String key = String.valueOf(allFlags);
		if (fontRegistry.hasValueFor(key)) {
			return fontRegistry.get(key);
		} else {
			fontdata[0].setHeight(fontSize);
			fontdata[0].setStyle(finalStyle);
			fontRegistry.put(key, fontdata);
			return fontRegistry.get(key);
		}
	}
	
	/**
	 * Uses one flag value for both color and font, so BOLD_BLUE gives a blue, bold, normal-size
	 * control.
	 */
	public static void applyFont(Control control, int styleAndSize) {
		applyForeground(control, styleAndSize);
		control.setFont(getFont(styleAndSize));
	}
	public static void applyForeground(Control control, int fontColorFlag) {
		control.setForeground(getColor(fontColorFlag));
	}
	
	public static Color getColor(int fontColorFlag) {
		int color = 0;
		if (!Display.getDefault().getHighContrast()) {
			// The first matching color bit wins, in the order black, blue, dark blue, gray, green,
			// white. NORMAL_WHITE (42) reaches white because no earlier bit is set.
			if ((fontColorFlag & FONT_COLOR_BLACK) > 0)
			{
				color = SWT.COLOR_BLACK;
			}
			else if ((fontColorFlag & FONT_COLOR_BLUE) > 0)
			{
				color = SWT.COLOR_BLUE;
			}
			else if ((fontColorFlag & FONT_COLOR_DARKBLUE) > 0)
			{
				color = SWT.COLOR_DARK_BLUE;
			}
			else if ((fontColorFlag & FONT_COLOR_GRAY) > 0)
			{
				color = SWT.COLOR_DARK_GRAY;
			}
			else if ((fontColorFlag & FONT_COLOR_GREEN) > 0)
			{
				color = SWT.COLOR_DARK_GREEN;
			}
			else if ((fontColorFlag & FONT_COLOR_WHITE) > 0)
			{
				color = SWT.COLOR_WHITE;
			}
			else
			{
				// With no color bit set, the value itself is passed on as an SWT color constant
				// such as SWT.COLOR_RED.
				color = fontColorFlag;
			}
		} else {
			// In high contrast every color bit maps to the list foreground, except white, which
			// maps to the list background.
			if ((fontColorFlag & FONT_COLOR_BLACK) > 0)
			{
				color = SWT.COLOR_LIST_FOREGROUND;
			}
			else if ((fontColorFlag & FONT_COLOR_BLUE) > 0)
			{
				color = SWT.COLOR_LIST_FOREGROUND;
			}
			else if ((fontColorFlag & FONT_COLOR_DARKBLUE) > 0)
			{
				color = SWT.COLOR_LIST_FOREGROUND;
			}
			else if ((fontColorFlag & FONT_COLOR_GRAY) > 0)
			{
				color = SWT.COLOR_LIST_FOREGROUND;
			}
			else if ((fontColorFlag & FONT_COLOR_GREEN) > 0)
			{
				color = SWT.COLOR_LIST_FOREGROUND;
			}
			else if ((fontColorFlag & FONT_COLOR_WHITE) > 0)
			{
				color = SWT.COLOR_LIST_BACKGROUND;
			}
			else
			{
				color = fontColorFlag;
			}
		}
		// System colors belong to the Display, so callers do not dispose them.
		return Display.getDefault().getSystemColor(color);
	}
	
	public static Color getCustomColor(int r, int g, int b, int fontColorFlag) {
		Color color = null;
		
		// Outside high contrast, the RGB is registered under a key like "0.128.255" and the
		// registry's Color is returned; putting the same key again replaces its RGB. In high
		// contrast the RGB is ignored and fontColorFlag is resolved through getColor.
		if (!Display.getDefault().getHighContrast()) {
			
			// add color to registry
			colorRegistry.put(String.valueOf(r) + "." + String.valueOf(g) + "." + String.valueOf(b), 
					new RGB(r,g,b));
			
			// get color from registry
			color = colorRegistry.get(String.valueOf(r) + "." + String.valueOf(g) + "." + String.valueOf(b));
			
		} else {
			color = getColor(fontColorFlag);
		}
			
		return color;
	}
	
	/**
	 * Exposes the cache that getFont fills, keyed by flag strings such as "9".
	 */
	public static FontRegistry getFontRegistry() {
		return fontRegistry;
	}
}
