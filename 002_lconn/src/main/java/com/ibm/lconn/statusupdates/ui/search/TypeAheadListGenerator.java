package com.ibm.lconn.statusupdates.ui.search;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Display;

/**
 * This class contains all the drawing logic for the TypeAhead list. It
 * generates an image which represents the list of items that have to be shown
 * in the dropdown. It also generates a displayable list string for the data
 * returned by the data generator.
 * 
 */
public class TypeAheadListGenerator {
	/**
	 * A regex character class that matches any single one of the listed punctuation characters,
	 * each escaped.
	 */
	public static String ESCAPE_CHARS = "[\\\\+\\-\\!\\(\\)\\:\\^\\[\\]\\{\\}\\~\\*\\?\\/]";
	private final int xPad = 10; // margin for the x axis of text
	private final int yPad = 2; // margin for the y axis of text
	private Image icon;

	/**
	 * One row of the list: the primary and secondary labels split into normal and bold runs, plus
	 * the element returned when the row is selected.
	 */
	private static class SplitString {
		public StringSegment[] pSegments;
		public StringSegment[] sSegments;
		public Object data;

		public SplitString(StringSegment[] pSegments,
				StringSegment[] sSegments, Object data) {
			this.data = data;
			this.pSegments = pSegments;
			this.sSegments = sSegments;
		}
	}

	private static class StringSegment {
		final String text;
		final boolean bold;

		public StringSegment(String text, boolean bold) {
			this.text = text;
			this.bold = bold;
		}
	}
	private Point iconImageSize = null;
	/**
	 * Both offsets start at yPad, so text in rows with and without an icon begins at the same
	 * vertical offset.
	 */
	private int yOffsetForImage = yPad;
	private int yOffsetForText = yPad;
	private int maxSize;
	private Display display;
	private Image theImage = null;
	private Object[] data;
	private SplitString[] primaryLabels = null;
	private int selectionIndex = 0;
	private int blockHeight = 0;
	private int imageWidth = 0;
	private int imageHeight = 0;
	private Font normalFont;
	private Font boldFont;
	private Color foreGroundColor;
	private Color backGroundColor;
	private Color highlightColor;
	private Color highlightColorText;
	private Color borderColor;
	private Color secondaryTextColor;
	private Color black = null;

	private Pattern splitPattern = null;
	private TypeAheadLabelProvider labelProvider;

	/**
	 * Constructor
	 * 
	 * @param data
	 *            A list of objects that have to be shown in the dropdown.
	 * @param tpl
	 *            TypeAhead label provider for the objects in the above list
	 * @param splitPattern
	 *            The pattern that has to be highlighted in the search results
	 * @param selection
	 *            Currently selected item in the dropdown list
	 * @param maxSize
	 *            The max size to which the dropdown list can grow
	 * @param normalFont
	 *            The font used to render the primary label
	 * @param boldFont
	 *            The font used to render the matching pattern in the returned
	 *            search strings
	 * @param backGroundColor
	 *            The background color for the dropdown list
	 * @param borderColor
	 *            The border color of the dropdown list
	 * @param highlightColor
	 *            The highlight color for the selection in the dropdown list
	 * @param display
	 */
	public TypeAheadListGenerator(Object[] data,
			TypeAheadLabelProvider tpl, Pattern splitPattern,
			int selection, int maxSize, Font normalFont, Font boldFont,
			Color backGroundColor, Color secondaryTextColor, Color borderColor,
			Color highlightColor, Display display) {
		super();
		try {

			this.splitPattern = splitPattern;
			this.labelProvider = tpl;
			this.data = data;
			this.maxSize = maxSize;
			this.selectionIndex = selection;
			this.normalFont = normalFont;
			this.boldFont = boldFont;
			this.display = display;
			black = display.getSystemColor(SWT.COLOR_BLACK);
			foreGroundColor = FontHelper.getCustomColor(0, 0, 0, 24);
			this.backGroundColor = backGroundColor;
			this.highlightColor = highlightColor;
			highlightColorText = FontHelper.getCustomColor(0, 0, 0, 27);
			this.borderColor = borderColor;
			this.secondaryTextColor = secondaryTextColor;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getImageSelection() {
		return selectionIndex;
	}

	public int getBlockHeight() {
		return blockHeight;
	}

	private void init() {
		// init the segments of the split string
		makeSegments();
		// get a gc to calculate the block size;
		Image measureImage = new Image(null, 1, 1);
		GC gc = new GC(measureImage);
		// calculate the longest string in the set
		int stringWidth = findLongestSegmentWidthInPixels(gc, primaryLabels);
		// calculate the height of each block
		blockHeight = gc.getFontMetrics().getHeight() + 2 + 2;
		// calc the imag width
		imageWidth = stringWidth + xPad * 2;
		// calc the image height
		imageHeight = blockHeight * primaryLabels.length;
		// add some padding to account for the border
		imageHeight += 2;
		imageWidth += 2;
		// dispose the unnecessary items
		gc.dispose();
		measureImage.dispose();
	}

	private void makeSegments() {
		List ss = new ArrayList();
		
		// j counts the rows taken so far. With maxSize 8 and 20 results, only the first 8 become
		// rows. A maxSize of 0 or less gives no rows.
		int j = 0; //To determine the no.of typeahead drop down list entries
		for (int i = 0; i < data.length; i++) {
			j++;
			if (j > maxSize) //To limit the no.of entries to the max size constraint defined before
				break;
			ss.add(new SplitString(segmentize(labelProvider.getPrimaryLabel(data[i]),
					getSplitPattern()), segmentize(labelProvider.getSecondaryLabel(data[i]),
							getSplitPattern()), data[i]));
		}
		primaryLabels = (SplitString[]) ss.toArray(new SplitString[]{});
	}

	/**
	 * Requires at least one row, because row 0 seeds the maximum.
	 */
	private int findLongestSegmentWidthInPixels(GC gc, SplitString[] strings) {
		int spaceWidth = gc.getCharWidth(' ');
		int maxChars = pixelWidthofSegment(gc, strings[0].pSegments)
				+ pixelWidthofSegment(gc, strings[0].sSegments);
		for (int i = 1; i < strings.length; i++) {
			int currMax = pixelWidthofSegment(gc, strings[i].pSegments)
					+ pixelWidthofSegment(gc, strings[i].sSegments);
			if (currMax > maxChars)
				maxChars = currMax;
		}
		// Adds one space width for the space that drawName puts between the primary and secondary
		// text.
		return maxChars + spaceWidth ;
	}

	/**
	 * Normal and bold runs are totalled separately, each measured in its own font. The gc is left
	 * holding the last font used.
	 */
	private int pixelWidthofSegment(GC gc, StringSegment[] segment) {
		StringBuilder normal = new StringBuilder();
		StringBuilder bold = new StringBuilder();
		int spaceWidth = 0;

		for (int i = 0; i < segment.length; i++) {
			if (segment[i].bold)
				bold.append(segment[i].text);
			else
				normal.append(segment[i].text);
		}
		if (normal.length() > 0) {
			gc.setFont(normalFont);
			spaceWidth += gc.textExtent(normal.toString(), SWT.DRAW_TRANSPARENT).x;
		}
		if (bold.length() > 0) {
			gc.setFont(boldFont);
			spaceWidth += gc.textExtent(bold.toString(), SWT.DRAW_TRANSPARENT).x;
		}
		return spaceWidth;
	}

	/**
	 * The image is built once and cached. Later selection changes repaint rows inside it instead
	 * of rebuilding it.
	 */
	public Image getImage() {
		if (theImage == null)
			theImage = drawList();
		return theImage;
	}

	private Image drawList() {
		// init all the variables when this is called
		init();
		Image newImage = new Image(display, imageWidth, imageHeight);
		dispose();
		GC gc = new GC(newImage);
		// draw the border
		gc.setForeground(borderColor);
		// The border takes the outermost pixel on every side. That is why rows start at y + 1 and
		// fills use imageWidth - 2.
		gc.drawLine(0, 0, imageWidth - 1, 0);
		gc.drawLine(0, 0, 0, imageHeight - 1);
		gc.drawLine(imageWidth - 1, 0, imageWidth - 1, imageHeight - 1);
		gc.drawLine(0, imageHeight - 1, imageWidth - 1, imageHeight - 1);
		// refresh the image to its default values
		gc.setForeground(foreGroundColor);
		gc.setBackground(backGroundColor);
		gc.fillRectangle(1, 1, imageWidth - 2, imageHeight - 2);
		// set the proper selection
		if (selectionIndex >= 0 && selectionIndex < primaryLabels.length) {
			gc.setForeground(highlightColorText);
			gc.setBackground(highlightColor);
			gc.fillRectangle(1, selectionIndex * blockHeight + 1, imageWidth - 2, blockHeight);
		}
		for (int i = 0; i < primaryLabels.length; i++) {
			if (i > 0) {
				gc.setForeground(foreGroundColor);
				gc.setBackground(backGroundColor);
			}
			// draw the text
			drawIconAndName(gc, i, icon);

		}
		gc.dispose();
		return newImage;
	}

	/**
	 * iconImageSize stays set once an icon is seen, until setIcon(null) clears it. With an icon,
	 * text moves right by the icon width plus another xPad.
	 */
	private void drawIconAndName(GC gc, int index, Image ic) {
		// draw the text
		if (ic != null) {
			Rectangle r = ic.getBounds();
			iconImageSize = new Point(r.width, r.height);
		}
		if (iconImageSize != null) {
			if (ic != null)
				gc.drawImage(ic, 0, 0, iconImageSize.x, iconImageSize.y, xPad
						+ 1, yOffsetForImage + index * blockHeight
						+ 1, iconImageSize.x, iconImageSize.y);
			drawName(gc, 1 + xPad + iconImageSize.x + xPad,
					index * blockHeight + yOffsetForText
					+ 1, primaryLabels[index]);
		} else {
			drawName(gc, xPad + 1, index * blockHeight + yPad + 1,
					primaryLabels[index]);
		}
	}

	private void drawName(GC gc, int x, int y, SplitString string) {
		int x2 = x;
		TextStyle bold = new TextStyle(boldFont, gc.getForeground(), null);
		TextStyle normal = new TextStyle(normalFont, gc.getForeground(), null);
		TextLayout primary = new TextLayout(display);
		StringBuilder builder = new StringBuilder();

		// Styles are applied by character offset over the joined text. For example, segments "J",
		// "an" (bold) and "et" cover offsets 0, 1 to 3, and 3 to 5.
		int size = string.pSegments.length;
		for (int i = 0; i < size; i++) {
			builder.append(string.pSegments[i].text);	
		}
		primary.setText(builder.toString());

		int currentPos = 0;
		int totalLength = 0;
		for (int i = 0; i < size; i++) {
			int textLength = string.pSegments[i].text.length();
			if (string.pSegments[i].bold)
				primary.setStyle(bold, currentPos, currentPos + textLength);
			else				
				primary.setStyle(normal, currentPos, currentPos + textLength);
			currentPos = currentPos + textLength;
		}
		totalLength += currentPos;
		
		primary.draw(gc, x2, y);
		x2 += primary.getBounds().width;
		
		gc.setFont(normalFont);
		int spaceWidthPrimary = gc.textExtent(" ", SWT.DRAW_TRANSPARENT).x;
		gc.drawText(" ", x2, y,SWT.DRAW_TRANSPARENT);
		x2 += spaceWidthPrimary;
		
		StringBuilder builderSecondary = new StringBuilder();
		primary.dispose();	
		size = string.sSegments.length;
		
		// Rows without secondary text stop after the primary label and the separating space.
		if ( size == 0 )
			return;
		TextLayout secondary = new TextLayout(display);
		
		for (int i = 0; i < size; i++) {
			builderSecondary.append(string.sSegments[i].text);
		}
		secondary.setText(builderSecondary.toString());

		currentPos = 0;
		totalLength = 0;
		for (int i = 0; i < size; i++) {
			int textLength = string.sSegments[i].text.length();
			if (string.sSegments[i].bold) {
				secondary.setStyle(new TextStyle(boldFont, black, null), currentPos, currentPos + textLength);
				gc.setForeground(black);
			}
			else {
				secondary.setStyle(new TextStyle(normalFont, secondaryTextColor, null), currentPos, currentPos + textLength);
				gc.setForeground(secondaryTextColor);
			}
			currentPos = currentPos + textLength;
		}
		totalLength += currentPos;
		
		secondary.draw(gc, x2, y);
		
		secondary.dispose();
		
	}

	/*
	 * Set the current selection. Changes the current selection. Used mainly
	 * when going up and down the list.
	 */
	public void setSelection(int newSel) {
		// check to see if its out of bounds.
		if (newSel >= 0 && newSel < primaryLabels.length)
			redrawList(newSel);
	}

	/*
	 * redraw the previously selected and the newly selected item
	 */
	private void redrawList(int newSel) {
		// dont redraw
		if (theImage == null || theImage.isDisposed())
			return;

		// Only the old and new rows are repainted. The old row is cleared to the background before
		// the index moves, and the new row then gets the highlight.
		GC gc = new GC(theImage);
		// deselect the current item
		gc.setForeground(foreGroundColor);
		gc.setBackground(backGroundColor);
		gc.fillRectangle(1, selectionIndex * blockHeight + 1, imageWidth - 2,
				blockHeight);
		drawIconAndName(gc, selectionIndex, icon);

		// draw the new selection
		selectionIndex = newSel;
		gc.setForeground(highlightColorText);
		gc.setBackground(highlightColor);
		gc.fillRectangle(1, selectionIndex * blockHeight + 1, imageWidth - 2,
				blockHeight);
		drawIconAndName(gc, selectionIndex, icon);

		gc.dispose();
	}

	/*
	 * take a string and break it up into normal and bold chars. a string
	 * containing a double quote is returned as a single normal segment. if the
	 * string szd is null, then return back a zero length array.
	 */
	private StringSegment[] segmentize(String szd, Pattern splitPattern) {
		
		System.err.println("strinng was ::: "+szd);
		System.err.println("pattern was ::: "+splitPattern);

		if (szd == null)
			return new StringSegment[] {};
		List lst = new ArrayList();
		int currentLength = 0;
		Matcher m = splitPattern.matcher(szd);
		// A string containing any double quote gets no highlighting: it is returned as one normal
		// segment.
		boolean found = szd.indexOf("\"") != -1;

		if (found) {
			lst.add(new StringSegment(szd.substring(currentLength, szd
					.length()), false));
			return (StringSegment[]) lst.toArray(new StringSegment[] {});
		}

		
		// Each match becomes a bold segment, and any text before it becomes a normal one. With the
		// pattern "an", "Janet" gives "J", bold "an", then "et".
		while(m.find())
		{
			boolean sub = m.start()>currentLength;
			if (sub)
				lst.add(new StringSegment(szd.substring(currentLength, m.start()), false));
			lst.add(new StringSegment(szd.substring(m.start(), m.end()), true));
			currentLength=m.end();
		}
		
		// Adds the text after the last match, or the whole string when nothing matched.
		if ( currentLength < szd.length())
			lst.add(new StringSegment(szd.substring(currentLength, szd.length()),false));
		
		return (StringSegment[]) lst.toArray(new StringSegment[] {});
	}

	private Pattern getSplitPattern() {
		return splitPattern;
	}

	/**
	 * Valid only after getImage has built the rows and while the selection index is in range.
	 */
	public Object getCurrentlySelectedItem() {
		return primaryLabels[selectionIndex].data;
	}

	public void setIcon(Image icon) {
		this.icon = icon;
		if (icon == null)
			iconImageSize = null;
	}

	/**
	 * primaryLabels is null until getImage has run, so this and setSelection need the image to be
	 * built first.
	 */
	public int getLength() {
		return primaryLabels.length;
	}

	public void dispose() {
		if (theImage == null || theImage.isDisposed())
			return;
		theImage.dispose();
	}

}
