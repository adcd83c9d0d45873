/*
 * Adds type-ahead search to an SWT text field. Typing filters a list of candidate objects, handed
 * in through setSearchBrowseData, with a case-insensitive regex, and shows the matches as a
 * rendered image in a borderless popup shell placed next to the field. Key presses set a flag that
 * the modify listener reads to work out _textToSearch and schedule a TypeAheadThread. makeNewPopUp
 * filters the data, builds a TypeAheadListGenerator and positions the shell. The shell's paint,
 * mouse and key listeners draw the image and move the highlighted row, and checkSelection turns a
 * chosen Community or Author into a switch of the StatusUpdatesView. Listeners share state through
 * the static popup shell, searchListGenerator and _isTraverse, and an optional toolbar menu picks
 * the search adapter whose info text fills the idle field.
 */
package com.ibm.lconn.statusupdates.ui.search;

import com.ibm.lconn.statusupdates.StatusUpdatesActivator;
import com.ibm.lconn.statusupdates.opensocial.model.Author;
import com.ibm.lconn.statusupdates.opensocial.model.Community;
import com.ibm.lconn.statusupdates.opensocial.model.UserAndCommId;
import com.ibm.lconn.statusupdates.ui.StatusUpdatesView;
import com.ibm.lconn.statusupdates.ui.StatusUpdatesView.History;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class TypeAheadDropDown implements IPropertyChangeListener {
	private Text textBox;
	/**
	 * Static, so at most one popup shell exists across all instances, and any instance's
	 * closePopUp closes it.
	 */
	private static Shell thePopup = null;

	private TypeAheadListGenerator searchListGenerator = null;
	private ArrayList listeners = new ArrayList();
	private QCPaintListener qcPaintListener;
	private QCMouseClickListener qcMouseClickListener;
	private QCMouseListener qcMouseListener;
	private QCKeyListener qcKeyListener;
	private MenuCreator _menuCreator = null;
	private String _adapterType = null;
	/**
	 * Candidate objects to filter; setSearchBrowseData replaces them, and getData reports an empty
	 * list as null.
	 */
	private ArrayList _searchBrowseData = null;
	/**
	 * True while the popup selection is being driven by arrow keys or the mouse; the accessible
	 * name listener then reads out the selected item instead of the info text, and resets the
	 * flag.
	 */
	private boolean _isTraverse;
	private ToolBar _toolBar;
	/**
	 * Set on every key press and cleared by the modify listener, so that listener only searches
	 * for modifications that follow a key press.
	 */
	private boolean keyPressed = false;
	
	
    private TypeAheadLabelProvider _provider = null;
    
	/**
	 * Text after the last ", " separator, or the whole field; fireOnSearch may overwrite it with
	 * the full field text.
	 */
	private String _textToSearch = null;
    /**
     * Last pattern built by filterData, handed to the list generator by makeNewPopUp.
     */
    private Pattern _matchPattern = null;
    private Object[] _searchResultData = null;
    TypeAheadThread _typeaheadthread = null;
    
	private SearchAdapterManager _searchMgr = null;
	private ISearchAdapter _searchAdapter= null;

	/**
	 * Order matters: addToolBarMenu runs before initData and is the only path that calls
	 * loadAdapters on a new manager, and initData must set _adapterType before the info text is
	 * fetched. The info text is drawn dark gray unless the display is in high-contrast mode.
	 */
	public TypeAheadDropDown(final Text textBox, ToolBar toolBar) {
		this._isTraverse = false;
		_searchBrowseData = new ArrayList();
		this.textBox = textBox;
		createTextListeners();
		if (toolBar != null) {
			_toolBar = toolBar;
			addToolBarMenu();
		}
		initData();
		if (toolBar!= null && this._adapterType != null) {
			_searchMgr.getAdapter(_adapterType).getLabel();
			String infoText = _searchMgr.getAdapter(_adapterType).getInfoText();
			if (! Display.getCurrent().getHighContrast())
			  textBox.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY));
			textBox.setText(infoText);
		}
		new TypeAheadThread(textBox, this);
	}
	
	/**
	 * The instance kept in qcKeyListener is the one later attached to popup shells; the text box
	 * gets its own QCKeyListener.
	 */
	private void createTextListeners() {
		qcKeyListener = new QCKeyListener();
		textBox.addKeyListener(new QCKeyListener());
		this.textBox.addFocusListener(new FocusAdapter(){
			public void focusGained(FocusEvent e) {
		    	String ALL_COMMUNITIES_INFO_TEXT = StatusUpdatesActivator.getResourceString("str.ae.client.quickfind.info.allcomms");
		    	String PUBLIC_COMMUNITIES_INFO_TEXT = StatusUpdatesActivator.getResourceString("str.ae.client.quickfind.info.publiccomms");
		    	String MY_COMMUNITIES_INFO_TEXT = StatusUpdatesActivator.getResourceString("str.ae.client.quickfind.info.mycomms");
		    	String PROFILES_INFO_TEXT = StatusUpdatesActivator.getResourceString("str.ae.client.quickfind.info.profiles");
		    	if (! Display.getCurrent().getHighContrast())
				  textBox.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		    	// Clears the field on focus only when it still shows one of the four adapter info
		    	// texts, so text the user typed is kept.
		    	if (textBox.getText().startsWith(ALL_COMMUNITIES_INFO_TEXT) || textBox.getText().startsWith(PUBLIC_COMMUNITIES_INFO_TEXT) || textBox.getText().startsWith(MY_COMMUNITIES_INFO_TEXT) || textBox.getText().startsWith(PROFILES_INFO_TEXT))
		    		textBox.setText("");

			}
			// Losing focus closes the popup and puts the current adapter's info text back as a
			// gray placeholder.
			public void focusLost(FocusEvent e) {
				closePopUp();
				if (_toolBar != null && _adapterType != null) {
					_searchMgr.getAdapter(_adapterType).getLabel();
					String infoText = _searchMgr.getAdapter(_adapterType).getInfoText();
					if (! Display.getCurrent().getHighContrast())
					textBox.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY));
					textBox.setText(infoText);
				}
			}
		});
		this.textBox.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				closePopUp();
				if(getSelectabilityProvider() != null)
					getSelectabilityProvider().dispose();
			}
		});

		this.textBox.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				Text text = (Text) e.widget;
				String currentText = text.getText();
				// A comma at index 0 or a missing comma searches the whole text; otherwise the
				// text two characters past the last comma is used, e.g. "Ann, Bo" has the comma at
				// 3, 5 <= 7, so the search text is "Bo".
				int lastIndexOfComma = currentText.lastIndexOf(",");
				if (lastIndexOfComma != 0 && lastIndexOfComma != -1 && (lastIndexOfComma + 2) <= currentText.length())
					_textToSearch = currentText.substring(lastIndexOfComma + 2);
				else
					_textToSearch = currentText;
				if (keyPressed) {
					// Empty text or a lone backslash closes the popup instead of searching; on
					// Linux the popup is not given focus first.
					if (currentText.equals("") || currentText.equals("\\"))
					{
						if (thePopup != null)
						// the popup does not take focus on linux
							if (!Platform.getOS().equals("linux"))
								thePopup.setFocus();
							else
								;
						else
							TypeAheadDropDown.this.textBox.setFocus();
						closePopUp();
					}
					else if (currentText != null) {
						// No search is scheduled while the field holds the quick-find prompt text
						// itself.
						String quickFindString = StatusUpdatesActivator.getResourceString("str.ae.client.quickfind.info.textfield");
						if (!(currentText.equals(quickFindString)))
						{
							TypeAheadThread thread = new TypeAheadThread(text, TypeAheadDropDown.this);
							thread.schedule();
						}
					}
					keyPressed = false;
				}
			}

		});
		// when screen reader is used
		this.textBox.getAccessible()
		.addAccessibleListener(
		new AccessibleAdapter(){
		  // Exceptions are swallowed so a failure while reading the selection cannot break the
		  // screen reader query.
		  public void getName(AccessibleEvent e){
		    try{
		    	Object obj = (searchListGenerator != null) ? searchListGenerator.getCurrentlySelectedItem() : null;
			  	if (_isTraverse == true && searchListGenerator != null)
				{
		  			String selectionString =  "";
		  			if (obj instanceof Community)
		  				selectionString = ((Community)obj).getCommunityName();
		  			else if (obj instanceof Author)
		  				selectionString = ((Author)obj).getName();
		  			e.result =  selectionString;
		  			_isTraverse = false;
				} else {
					String quickFindString = StatusUpdatesActivator.getResourceString("str.ae.client.quickfind.info.textfield");
					e.result =  quickFindString ;
				}
		    } catch(Exception ex){}
		  }
		});
		//Add Traverse Listener on Text Box
		this.textBox
		.addTraverseListener(new TraverseListener() {
		  // Up and down arrows move the popup highlight by one row from the current image
		  // selection. TRAVERSE_NONE keeps the arrow keys from moving focus to another control.
		  public void keyTraversed( TraverseEvent e )
		  {
			if(e.keyCode == SWT.ARROW_DOWN || e.keyCode == SWT.ARROW_UP)
			{
				_isTraverse = true;
				if (thePopup != null && searchListGenerator != null) {
					searchListGenerator.setSelection(searchListGenerator.getImageSelection() + ((e.keyCode==SWT.ARROW_DOWN)?1:-1));
					thePopup.redraw();
					// the popup does not take focus on linux
					if (!Platform.getOS().equals("linux"))
						thePopup.setFocus();
				}
				e.detail = SWT.TRAVERSE_NONE;
				e.doit = true;
			}
		  }
		});
	}
	
	/**
	 * A null argument leaves the list empty rather than null, so getData then returns null and
	 * filterData yields no popup.
	 */
	public void setSearchBrowseData(final Object [] browseData) {
		if (!_searchBrowseData.isEmpty())
			_searchBrowseData.clear();
		if (browseData == null) return;
		_searchBrowseData = new ArrayList();
		for (int i=0; i < browseData.length; i++) {
			_searchBrowseData.add(browseData[i]);
		}
	}
	private List getData() {
		if (_searchBrowseData == null || _searchBrowseData.size() == 0)
			return null;
		return _searchBrowseData;
	}
	
	private void closePopUp() {
		closePopUp(true);		
	}
	/**
	 * Only a true argument does anything: it closes the shared shell and disposes the list
	 * generator, and it nulls both so later null checks in the listeners see no popup.
	 */
	private void closePopUp(boolean fromdispose) {
		if(fromdispose) {
			if (thePopup != null && !thePopup.isDisposed()) {
				thePopup.close();
				thePopup = null;
			}
			if (searchListGenerator != null) {
				searchListGenerator.dispose();
				searchListGenerator = null;
			}			
		}else {
			return;
		}

	}
	/**
	 * The paint, click and mouse listener instances are created lazily and reused for each new
	 * popup shell.
	 */
	private void createShellListeners(Shell shell) {
		if (qcPaintListener == null)
			qcPaintListener = new QCPaintListener();
		if (qcMouseClickListener == null)
			qcMouseClickListener = new QCMouseClickListener();
		if (qcMouseListener == null)
			qcMouseListener = new QCMouseListener();
		shell.addMouseTrackListener(qcMouseListener);
		shell.addPaintListener(qcPaintListener);
		shell.addMouseListener(qcMouseClickListener);
		shell.addMouseMoveListener(qcMouseListener);
		shell.addKeyListener(qcKeyListener);
		// When the popup loses focus, _isTraverse records whether a popup still exists. Clearing
		// qcMouseListener makes the next shell get a fresh mouse listener.
		shell.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					if(thePopup == null)
						_isTraverse = false;
					else
						_isTraverse = true;
					qcMouseListener = null;
				}
		});		
	}

	/**
	 * Any open popup is closed first, and nothing is shown when the field is empty or unfocused. A
	 * non-null txt shows the filtered matches, returning with no popup when nothing matches; a
	 * null txt shows a one-line prompt label instead. The shell is sized to the generator image or
	 * the label and placed by calculateOptimumPopUpLocation.
	 */
	public void makeNewPopUp(String txt, final Text text) {
		if (text.getText().equals("") || textBox.isFocusControl() == false) {
			closePopUp();	
			return;
		}
		//close the previous popup
		if (thePopup != null)
			closePopUp();
		
		Rectangle shellimagebounds=null;
		if (txt != null) {
			try {
	            // An empty candidate list reaches filterData as null, which returns null, so the
	            // method returns without a popup.
	            Object [] dataObj = filterData(txt, (getData() == null) ? null : getData().toArray());
	            if (dataObj == null || dataObj.length < 1)
	            	return;
				searchListGenerator = new TypeAheadListGenerator(
					dataObj,
					getSelectabilityProvider(),
					_matchPattern,
					0,
					getMaxListSize(),
					FontHelper.getFont(FontHelper.NO_STYLE + FontHelper.FONT_SIZE_LARGE),
					FontHelper.getFont(FontHelper.FONT_STYLE_BOLD + FontHelper.FONT_SIZE_LARGE),
					getBackgroundColor(),
					getSecondaryTextColor(),
					getBorderColor(),
					getHighLightColor(),
					textBox.getDisplay()
				);
				searchListGenerator.setIcon(null);
				// NO_FOCUS, NO_TRIM and ON_TOP give an undecorated floating shell parented to the
				// text box's shell.
				thePopup = new Shell(textBox.getShell(),SWT.NO_FOCUS | SWT.NO_TRIM | SWT.ON_TOP);
				createShellListeners(thePopup);
				shellimagebounds= searchListGenerator.getImage().getBounds();
			} catch (Exception ex) {
				ex.printStackTrace();
				closePopUp();
				return;
			}
		} else {
			thePopup = new Shell(textBox.getShell(),SWT.NO_FOCUS | SWT.NO_TRIM | SWT.ON_TOP);
			RowLayout layout= new RowLayout();
			layout.marginHeight=0;
			layout.marginWidth=0;
			thePopup.setLayout(layout);
			thePopup.setBackground(getHighLightColor());
			thePopup.addPaintListener(new QCPaintListener());
			Label lbl = new Label(thePopup,SWT.FLAT);
			lbl.setText(StatusUpdatesActivator.getResourceString("str.ae.client.quickfind.info.textfield"));
			lbl.setBackground(getHighLightColor());
			createShellListeners(thePopup);
			// The prompt popup matches the text box width and takes its height from the label's
			// preferred size.
			shellimagebounds= new Rectangle(0,0,textBox.getSize().x,thePopup.computeSize(SWT.DEFAULT,SWT.DEFAULT).y);
		}
		
		// The summed location is relative to the shell's client area, and toDisplay turns it into
		// screen coordinates so it can be compared with the display client area.
		Point textBoxPosition = findPositionOfTextBoxRelativeToShell();

		Point newPopUpPosition= textBox.getShell().toDisplay(textBoxPosition);

		//create a rectangle with known origin and size of text box widget
		Rectangle textBoxLocationRectangle = new Rectangle(newPopUpPosition.x, newPopUpPosition.y, textBox.getSize().x, textBox.getSize().y);
		
		StatusUpdatesActivator.printthis(shellimagebounds.width + " " + shellimagebounds.width);
		
		Point popuPSize = new Point(shellimagebounds.width, shellimagebounds.height);
		
		Point optimumPopUpPosition = calculateOptimumPopUpLocation(textBoxLocationRectangle, popuPSize);

		thePopup.setLocation(optimumPopUpPosition);
		thePopup.setSize(shellimagebounds.width, shellimagebounds.height);
		thePopup.setVisible(true);
		_isTraverse = true;
		// the popup does not take focus on linux
		if (!Platform.getOS().equals("linux"))
			thePopup.setFocus();
		return;
	}
	
	public Shell getControl(){
		return thePopup;
	}

	public String getTextToSearch()
	{
		return _textToSearch;
	}
	/**
	 * Tries four placements: below and left-aligned, below and right-aligned, above and
	 * left-aligned, above and right-aligned, each one pixel clear of the field. For example, with
	 * a 1920x1080 screen, a field at (100,900) sized 200x20 and a 300x200 popup, the below
	 * rectangles at y=921 keep 300x159 on screen while the above ones at y=699 fit fully, so the
	 * popup opens above, left-aligned.
	 */
	private Point calculateOptimumPopUpLocation(final Rectangle widgetLocation, final Point popUpSize) {
		
		Rectangle screenRect = textBox.getDisplay().getClientArea();
		
		Rectangle rect3 = new Rectangle(widgetLocation.x, widgetLocation.y+widgetLocation.height+1, popUpSize.x, popUpSize.y);
		Rectangle rect1 = new Rectangle(widgetLocation.x+widgetLocation.width-popUpSize.x, widgetLocation.y+widgetLocation.height+1, popUpSize.x, popUpSize.y);
		Rectangle rect2 = new Rectangle(widgetLocation.x, widgetLocation.y-1-popUpSize.y, popUpSize.x, popUpSize.y);
		Rectangle rect4 = new Rectangle(widgetLocation.x+widgetLocation.width-popUpSize.x, widgetLocation.y-1-popUpSize.y, popUpSize.x, popUpSize.y);
		Rectangle[] arr = {rect3, rect1, rect2, rect4};
		Rectangle bestLocationRectangle = findRectWithMaximumIntesection(screenRect, arr) ;
		
		return new Point(bestLocationRectangle.x, bestLocationRectangle.y);
	}
	
	private int areaOfRectangle(final Rectangle intersectedRectangle) {
		return intersectedRectangle.height * intersectedRectangle.width;
	}

	/**
	 * Uses a strict greater-than comparison, so on a tie the earlier candidate wins, which favours
	 * the below, left-aligned placement.
	 */
	private Rectangle findRectWithMaximumIntesection(final Rectangle screenRect, final Rectangle[] arr){
		int maxIntersectionAreaIndex = 0;
		int[] intersectionAreas = new int[arr.length];
		for (int i = 0; i < arr.length; i++) {
			intersectionAreas[i] = areaOfRectangle(screenRect.intersection(arr[i]));
			if(intersectionAreas[i] > intersectionAreas[maxIntersectionAreaIndex])
				maxIntersectionAreaIndex = i;
		}
		return arr[maxIntersectionAreaIndex];
	}

	/**
	 * Each Control location is relative to its parent, so adding them while walking up to the
	 * Shell gives the field's offset in that shell.
	 */
	private Point findPositionOfTextBoxRelativeToShell() {
		Control theTextBox = this.textBox;
		Point textBoxPosition = new Point(0,0);
		while(!(theTextBox instanceof Shell))
		{
			Point location= theTextBox.getLocation();
			textBoxPosition.x += location.x;
			textBoxPosition.y += location.y;
			theTextBox = theTextBox.getParent();
		}
		return textBoxPosition;
	}

	protected class QCPaintListener implements PaintListener {
		
		public void paintControl(final PaintEvent e) {
			// Draws the rendered list image once one exists; otherwise it draws a one-pixel black
			// frame, using width-1 and height-1 so the frame stays inside the shell.
			if(searchListGenerator != null && !searchListGenerator.getImage().isDisposed())
				e.gc.drawImage(searchListGenerator.getImage(),0,0);
			else {
				Shell tmpshell = (Shell) e.getSource();
				GC gc = e.gc;
				gc.setForeground(FontHelper.getColor(FontHelper.FONT_COLOR_BLACK));
				Rectangle bounds = tmpshell.getBounds();
				gc.drawRectangle(0, 0, bounds.width - 1, bounds.height - 1);
			}
		}
	}

	protected class QCMouseListener extends MouseTrackAdapter implements MouseMoveListener {
		boolean mouseOverPopup = false;
		public void mouseMove(final MouseEvent e) {
			if (searchListGenerator == null || thePopup == null) 
					return;
			// The row under the pointer is the y offset divided by the row height, e.g. y=45 with
			// 20-pixel rows gives row 2. The popup is redrawn only when the row changes.
			int currentSelection = e.y / searchListGenerator.getBlockHeight();
			if (searchListGenerator.getImageSelection() != currentSelection) {
				searchListGenerator.setSelection(currentSelection);
				thePopup.redraw();
			}
		}
		/**
		 * Hovering makes the accessible name report the highlighted item; leaving the popup
		 * reverts to the prompt text.
		 */
		public void mouseEnter(final MouseEvent e) {
			mouseOverPopup = true;
			_isTraverse = true;
		}
		public void mouseExit(final MouseEvent e) {
			mouseOverPopup = false;
			_isTraverse = false;
		}
	}

	protected class QCMouseClickListener extends MouseAdapter {
		/**
		 * The popup closes only when checkSelection accepts the item; other buttons or unhandled
		 * item types leave it open.
		 */
		public void mouseUp(final MouseEvent e) {
			if (searchListGenerator != null) {
				try {
					if (checkSelection(e.button,searchListGenerator.getCurrentlySelectedItem()))
						closePopUp();
				}
				catch(Exception ex) {
					StatusUpdatesActivator.getLogger().log(Level.SEVERE, "caught exception while selecting typeahead: " , ex);
					ex.printStackTrace();
				}
			}
		}
	}


	protected class QCKeyListener extends KeyAdapter {
		public void keyPressed(final KeyEvent e) {
			// Must run before the resulting modify event, which reads and clears this flag.
			keyPressed = true;
			
			if (textBox.isFocusControl() == true) {
		    	String ALL_COMMUNITIES_INFO_TEXT = StatusUpdatesActivator.getResourceString("str.ae.client.quickfind.info.allcomms");
		    	String PUBLIC_COMMUNITIES_INFO_TEXT = StatusUpdatesActivator.getResourceString("str.ae.client.quickfind.info.publiccomms");
		    	String MY_COMMUNITIES_INFO_TEXT = StatusUpdatesActivator.getResourceString("str.ae.client.quickfind.info.mycomms");
		    	String PROFILES_INFO_TEXT = StatusUpdatesActivator.getResourceString("str.ae.client.quickfind.info.profiles");
		    	if (textBox.getText().startsWith(ALL_COMMUNITIES_INFO_TEXT) || textBox.getText().startsWith(PUBLIC_COMMUNITIES_INFO_TEXT) || textBox.getText().startsWith(MY_COMMUNITIES_INFO_TEXT) || textBox.getText().startsWith(PROFILES_INFO_TEXT))
		    		textBox.setText("");
			}
			// Any key other than the vertical arrows ends arrow-key traversal mode.
			if (e.keyCode != SWT.ARROW_DOWN && e.keyCode != SWT.ARROW_UP)
				_isTraverse = false;
			// Enter is cancelled here; keyReleased then acts on it.
			if (e.character == SWT.CR)
				e.doit = false;
			if (e.character == SWT.ESC)
				closePopUp();
			else
				return;
		}
		/**
		 * On Enter, a highlighted popup item is handled as a left click, and with no popup the
		 * full field text is searched. Any other non-Tab key either clears a lingering info text
		 * or searches the non-empty field.
		 */
		public void keyReleased(final KeyEvent e) {
			// handled only after the text has been updated on the control;
			// arrow keys are handled by the traverse listener
			if (e.keyCode == SWT.ARROW_DOWN || e.keyCode == SWT.ARROW_UP)
				return;
			else if(e.character == SWT.CR)
			{
				if (_textToSearch != null && !_textToSearch.equals("")) 
				{	
					if(searchListGenerator != null)
					{
						StatusUpdatesActivator.printthis("stuck with checkselecttion");
						// Unlike a mouse click, this path does not close the popup after a
						// successful selection.
						checkSelection(1,searchListGenerator.getCurrentlySelectedItem());
					}
					else
					{			
						StatusUpdatesActivator.printthis("fireonsearch :");
						fireOnSearch(textBox.getText());			
						return;
					}
					return;
				}
				return;
			}
			else
			{
				try
				{
			    	if (e.character == SWT.TAB)
			    		return;
			    	String ALL_COMMUNITIES_INFO_TEXT = StatusUpdatesActivator.getResourceString("str.ae.client.quickfind.info.allcomms");
			    	String PUBLIC_COMMUNITIES_INFO_TEXT = StatusUpdatesActivator.getResourceString("str.ae.client.quickfind.info.publiccomms");
			    	String MY_COMMUNITIES_INFO_TEXT = StatusUpdatesActivator.getResourceString("str.ae.client.quickfind.info.mycomms");
			    	String PROFILES_INFO_TEXT = StatusUpdatesActivator.getResourceString("str.ae.client.quickfind.info.profiles");
			    	if (textBox.getText().startsWith(ALL_COMMUNITIES_INFO_TEXT) || textBox.getText().startsWith(PUBLIC_COMMUNITIES_INFO_TEXT) || textBox.getText().startsWith(MY_COMMUNITIES_INFO_TEXT) || textBox.getText().startsWith(PROFILES_INFO_TEXT))
			    		textBox.setText("");
			    	else if (!textBox.getText().equals("")){
			    			fireOnSearch(textBox.getText());
			    	}
				}catch (Exception ex)
				{
					ex.printStackTrace();
				}

		    			
			}
		}
	}
	/**
	 * The item's id is registered with UserAndCommId, and the view switch receives "id_" plus the
	 * URL-encoded name. For example, community "abc" named "My Team" gives "abc_My+Team". Items
	 * that are neither Community nor Author are rejected.
	 */
	private boolean checkSelection(int buttonCode, Object selectedItem) {
		// 1 is the left mouse button; the Enter key also passes 1
		if (buttonCode == 1) {
			StatusUpdatesView statusupdateview = StatusUpdatesView.getInstance();
			UserAndCommId uaci = UserAndCommId.getInstance();
			if (selectedItem == null || uaci == null)
				return false;
			if (selectedItem instanceof Community) {
				String commId = ((Community)selectedItem).getCommunityId();
				uaci.add(commId);
				String commName = ((Community)selectedItem).getCommunityName();
				try {
					commName = URLEncoder.encode(commName,"UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
					return false;
				}
				String value= commId+"_"+commName;
				// A community is rejected when History is not initialized, even though its id was
				// already added above.
				if(History.INSTANCE == null)
					return false; // DO not allow selection if history not initialized
				else if (History.INSTANCE!=null) //clear history
					History.INSTANCE.clearHistory();
				statusupdateview.switchtoCommunitiesView(value);
				return true;				
			} else if (selectedItem instanceof Author) {
				String userId = ((Author)selectedItem).getUserId();
				uaci.add(userId);
				String userName = ((Author)selectedItem).getName();
				try {
					userName = URLEncoder.encode(userName,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					// If encoding fails for an author, the raw name is used and the switch still
					// happens.
					e.printStackTrace();
				}
				
				String value= userId+"_"+userName;
				if (History.INSTANCE!=null) //clear history
					History.INSTANCE.clearHistory();
				statusupdateview.switchtoUserSpecificView(value);
				return true;
			}
		}
		return false;
	}
	/**
	 * Characters listed in ESCAPE_CHARS are prefixed with a backslash so typed text is matched
	 * literally. Text made only of spaces produces an empty regex, which matches every item.
	 */
	private Object[] filterData(String text, Object[] initialSet) {
    	
		StatusUpdatesActivator.printthis("filter 1 cuurennt text "+text);
		if(initialSet == null) return null;
		String modifiedText = text.replaceAll(TypeAheadListGenerator.ESCAPE_CHARS, "\\\\$0");
		// Space-separated words become alternatives, e.g. "ann lee" gives "(ann)|(lee)". With
		// COMMENTS, whitespace in a pattern is ignored and an unescaped # starts a comment.
		if(modifiedText.indexOf(" ") != -1){
			String[] names = modifiedText.split(" ");
			String regex = "";
			for(int index = 0; index < names.length; index ++){
				if(names[index].length() == 0)
					continue;
				regex = regex.concat((regex.length() == 0 ? "" : "|") + "("+names[index]+")");
			}
			_matchPattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.COMMENTS);
		}else{
	        _matchPattern = Pattern.compile(modifiedText, Pattern.CASE_INSENSITIVE | Pattern.COMMENTS);
		}
		StatusUpdatesActivator.printthis("filterdata 2 ");
        List filteredSet  = new LinkedList();
		for(int i = 0; i < initialSet.length; i++) {
			// Text containing "@" bypasses the pattern and keeps every candidate; otherwise an
			// item is kept when the pattern is found anywhere in its matching text.
			if(modifiedText.contains("@"))
				filteredSet.add(initialSet[i]);
			else if (_matchPattern.matcher(getSelectabilityProvider().getMatchingText(initialSet[i])).find())
					filteredSet.add(initialSet[i]);
		}
		StatusUpdatesActivator.printthis("filterdata 3 ");
		return (Object[]) filteredSet.toArray((Object[])new Object[0]);
	}
    
    /**
     * Created lazily and shared by filtering, the list generator and dispose handling.
     */
    private TypeAheadLabelProvider getSelectabilityProvider() {
    	if(_provider == null) 
    		_provider = new TypeAheadLabelProvider();
    	return _provider;
    }
    private Color getHighLightColor(){
		return FontHelper.getCustomColor(0x8D, 0xAA, 0xDC, 26);
	}
	
	private Color getBackgroundColor(){
		return FontHelper.getCustomColor(0xFF, 0xFF, 0xFF, 25);
	}

	private Color getSecondaryTextColor(){
		return FontHelper.getCustomColor(0xa7, 0xa7, 0xa7, 15);
	}

	private Color getBorderColor(){
		return FontHelper.getCustomColor(0x66, 0x66, 0x66, FontHelper.FONT_COLOR_GRAY);
	}
	/**
	 * Caps the popup at eight rows.
	 */
	private int getMaxListSize() {
		if(_searchBrowseData == null) return 0;
		return 8;
	}
	private void setText(String selection) {
		String prefix = "";
		if(prefix == null) {
			textBox.setText("");
			textBox.append(selection);
			fireOnSearch(selection);
		} else {
			String sel = prefix + ", ";
			String tx = textBox.getText();

			int lio = tx.lastIndexOf(",");
			if(lio == 0 || lio == -1)
			{
				textBox.setText("");
				textBox.append(sel);
			}
			else
			{
				String replacerText = tx.substring(0, lio + 2);
				textBox.setText("");
				textBox.append(replacerText + sel);
			}
		}
	}
	public void propertyChange(PropertyChangeEvent event) {
		
	}
	/**
	 * Blank text is ignored. Otherwise the text becomes _textToSearch, and _typeaheadthread is
	 * scheduled only when that field is set.
	 */
	private void fireOnSearch(String searchText)
	{
		if(searchText == null || searchText.trim().equals(""))
		{
			return;
		}	
		 
 		_textToSearch = searchText;

		if (_typeaheadthread != null)
			_typeaheadthread.schedule();	
	}
	
	/**
	 * Selects the "allcommunities" adapter by default; the menu can later change _adapterType and
	 * _searchAdapter.
	 */
	private void initData() {
		// instantiate searchmanager
		if (_searchMgr == null) {
			_searchMgr = SearchAdapterManager.getInstance();
		}
		_adapterType = "allcommunities";
		_searchAdapter= _searchMgr.getAdapter(_adapterType);
	}

	
	/**
	 * Builds the adapter menu behind the first toolbar item. The menu items are rebuilt every time
	 * the menu is shown, so they follow the manager's current adapter list.
	 */
	private void addToolBarMenu() {
		if (_searchMgr == null) {
			_searchMgr = SearchAdapterManager.getInstance();
			_searchMgr.loadAdapters();
		}
		final List typeList	= _searchMgr.getAdapterTypes();
		_searchMgr.getAdapterLabels();
		
		_menuCreator = new MenuCreator(_toolBar);

		final SelectionAdapter browse = new SelectionAdapter() 
		{
			// Makes the chosen item the only checked one, switches the adapter and shows its info
			// text. Focus then moves to the toolbar.
			public void widgetSelected(SelectionEvent e) {
				Object source = e.getSource();
				if (source instanceof MenuItem) {
					MenuItem item = (MenuItem)source;
					MenuItem children[] = _menuCreator.getMenu().getItems();
					if (children != null) {
						for (int i=0; i<children.length; i++)
							children[i].setSelection(false);
					}
					item.setSelection(true);
					_adapterType = (String)item.getData("type");
					_searchAdapter = _searchMgr.getAdapter(_adapterType);
			    	textBox.setText(_searchAdapter.getInfoText());
				}
				_toolBar.setFocus();
			}
		};

		final Menu menu = _menuCreator.getMenu();
		menu.addMenuListener(new MenuListener() {
			public void menuHidden(MenuEvent e) {}
			// Disposes the old items, then adds one check item per adapter type, in order, up to
			// getAdapterTotal, and checks the item matching the current adapter type.
			public void menuShown(MenuEvent e) {
				MenuItem children[] = menu.getItems();
				if (children != null) {
					for (int i=children.length-1; i >= 0; i--) {
						children[i].dispose();
					}
				}
				int count = _searchMgr.getAdapterTotal();
				boolean foundEnabled		= true;
				// add a menu item for each search adapter
				for (int i=0; i<count; i++) {
					String type = (String)typeList.get(i);
					if (foundEnabled) {
						String label = _searchMgr.getAdapter(type).getLabel();
						MenuItem item = _menuCreator.addMenuItem(label, null, browse, SWT.CHECK);
						item.setData("type",type);
						if (!foundEnabled) {
							item.setEnabled(false);
							item.setSelection(false);
						} else {
							if (type.equals(_adapterType))
							  item.setSelection(true);
						}
					}
				}
				// If no item ended up checked, the last item is checked and its type becomes the
				// current adapter. For example, with items A, B and C all unchecked, C is chosen.
				MenuItem[] items = menu.getItems();
				if (items != null) {
					for (int i = 0; i < items.length;i++){
						if (!items[i].getSelection())
				    	{
							if (i == (items.length-1)){
								items[i].setSelection(true);
								_adapterType= (String)items[i].getData("type");
								_searchAdapter = _searchMgr.getAdapter(_adapterType);
							}
				    	}
						else
						{
							break;
						}
					}
				}

			}
		});

		// Clicking the first tool item moves the menu into place and opens it.
		ToolItem item = _toolBar.getItem(0);
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e){
				Menu menu = _menuCreator.getMenu();
				_menuCreator.setMenuLocation();
				menu.setVisible(true);
			}
		});		
	}

	/**
	 * The adapter chosen by initData or the toolbar menu; it can change while the menu is in use.
	 */
	public ISearchAdapter getAdapter() {
		return _searchAdapter;
	}
}
