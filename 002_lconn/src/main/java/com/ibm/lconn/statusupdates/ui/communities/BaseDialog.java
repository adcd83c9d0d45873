/*
 * Base JFace dialog that subclasses fill through the createCustomDialogArea hook, using its many
 * protected widget fields. Content is built in one of two ways: as a modal dialog, where
 * createDialogArea applies a three-column grid with LayoutHelper margins, or embedded through
 * getDialogAsComposite; both then call setDefaults. Input and results live in the DisplayData held
 * in _dialogData. start opens the dialog and stores its return code there, while okPressed and
 * getCompositeResults validate the data and fill its result map. Helpers keep vertical scroll bars
 * hidden until text passes three lines, and Escape is mapped to cancel.
 */
package com.ibm.lconn.statusupdates.ui.communities;

import com.ibm.socnet.client.base.util.BorderHelper;
import com.ibm.socnet.client.base.util.LayoutHelper;

import java.util.Date;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

public class BaseDialog extends Dialog {
	/**
	 * Set in configureShell, so it is null until the shell exists; switchComp relies on it when
	 * resizing.
	 */
	protected Shell _shell;
	protected Dialog _dialog;
	protected String _dialogTitle;
	protected Text _text1;
	protected Text _textTag;
	protected Text _textActTag; 
	protected Text _textDes;
	protected Text _textRd;
	protected Text _textOwn;
	protected Text _textShareWith;
	protected Text _textDue;
	protected Text _textTime;
	protected Text _textTask;
	protected Text _textFile;
	protected Text _textName;
	protected Text _textMsg;
	protected Text _textLink;
	protected Text _chatTran;
	protected Label _labelRd;
	protected Label _labelOwn;
	protected Browser _browser;
	protected Button _button1;
	protected Button _showDue;
	protected Label _hideDue;
	protected Composite _parent;
	protected Composite _compExisting;
	protected Composite _compNew;
	/**
	 * Read only in configureShell, so setIcon must be called before open for the icon to appear.
	 */
	protected Image _icon = null;
	public DisplayData _dialogData;
	protected Table _actTable;
	/**
	 * showDueDateTime expects at least three controls here, each with GridData layout data.
	 */
	protected Control[] _dateTime = null;
	protected Date _dueDate = null;

	protected BorderHelper _borderHelper;
	
	/**
	 * The read-only and editable multi-line styles differ only by SWT.READ_ONLY; subclasses get
	 * them through the getters below.
	 */
	protected int _textReadOnlyStyle = SWT.MULTI | SWT.READ_ONLY
			| SWT.WRAP | SWT.V_SCROLL;
	protected int _textStyle = SWT.MULTI | SWT.WRAP | SWT.V_SCROLL;
	
	protected int _textSingleReadOnlyStyle = SWT.READ_ONLY;

	protected int _textSingleStyle = SWT.NONE;
	
	private boolean _pickNew = true;
	private Text _textActivity;
	protected Label _spaceOwnRead;
	protected Button _optionOwn;
	protected Button _optionRead;
	protected Composite _optionOwnReadBar;

	public BaseDialog(Shell parent, String title, DisplayData displayData) {
		super(parent);
		_dialogTitle = title;
		_dialog = this;
		_dialogData = displayData;
	}
	
	public BaseDialog(Shell parent, String title) {
		super(parent);
		_dialogTitle = title;
		_dialog = this;
		_dialogData = new DisplayData();

	}
	
	public void init() {
		
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

        if (_dialogTitle != null)
        	newShell.setText(_dialogTitle);
        newShell.setImage(_icon);
        
        _shell = newShell;
        confirmEscapeKey(_shell);
     
    }

    /**
     * Builds the modal content: the superclass composite gets the grid and margins, then the
     * subclass hook adds controls, and setDefaults runs last, after those controls exist.
     */
    protected Control createDialogArea(final Composite parent) {
    	Composite composite = (Composite)super.createDialogArea(parent);
		
    	_parent = parent;

		// Enable condensed area

		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.verticalSpacing = 16;

		layout.marginLeft = LayoutHelper.Dialog_Margin_Left;
		layout.marginRight = LayoutHelper.Dialog_Margin_Right;
		layout.marginTop = LayoutHelper.Dialog_Margin_Top;
		layout.marginBottom = LayoutHelper.Dialog_Margin_Bottom;

		composite.setLayout(layout);
		
		Color borderColor = parent.getDisplay().getSystemColor(LayoutHelper.Border_Color);

		_borderHelper = new BorderHelper(borderColor);
		
		createCustomDialogArea(composite);
		setDefaults();
		
		return composite;
	}

	/**
	 * Acts only when defaults exist, handing the stored defaults back to setDefaultValues.
	 */
	public void setDefaults() {
		
		if (_dialogData.getDefaultValues() != null){
			_dialogData.setDefaultValues(_dialogData.getDefaultValues());
		}
		
	}

	protected void okPressed() {

		// A failed validation returns early and leaves the dialog open so the user can correct the
		// input.
		if (!_dialogData.validateAllResults())return;
		
		_dialogData.setResultsMap();
		// Results are copied into the map before super.okPressed closes the dialog with the OK
		// code.
		super.okPressed();
	}
	
	public int open() {
		// The style has to be set before super.open creates the shell; APPLICATION_MODAL blocks
		// input to the rest of the application.
		setShellStyle(SWT.RESIZE|SWT.TITLE|SWT.CLOSE|SWT.BORDER|SWT.APPLICATION_MODAL);
		return super.open();
		

		
	}

	/**
	 * Records the JFace return code (0 for OK) in the DisplayData it returns, so callers read both
	 * the code and the results from one object.
	 */
	public DisplayData start() {
		int retValue = this.open();
		_dialogData.setReturnCode(retValue);
		
		return _dialogData;
	}
	
	public void setDialogTitle(String title){
		_dialogTitle = title;
	}

	public void setData(DisplayData displayData) {
		_dialogData = displayData;
		
	}

	public void createCustomDialogArea(Composite comp) {
		
		
	}


	
	/**
	 * Swaps an option button for its label and text field. The button needs RowData and the other
	 * controls GridData, since exclude is set through casts. When text1 already shows, the spacer
	 * and the option bar are hidden as well.
	 */
	private void showOwnerReader(Button button, Text text1, Label labelText, Text text2) {
		
		if(button ==null)return;
		
		button.setVisible(false);
		((RowData)button.getLayoutData()).exclude = true;
		
		//if the first text is already shown, hide the spacer and the option bar
		if (text1.isVisible() == true) {
			_spaceOwnRead.setVisible(false);
			((GridData)_spaceOwnRead.getLayoutData()).exclude = true;	
			_optionOwnReadBar.setVisible(false);
			((GridData)_optionOwnReadBar.getLayoutData()).exclude = true;
		}
		
		labelText.setVisible(true);
		((GridData)labelText.getLayoutData()).exclude= false;
		
		text2.setVisible(true);
		((GridData)text2.getLayoutData()).exclude= false;
	
		
	}
	
	

	private void showDueDateTime() {

		if (_hideDue == null  || _showDue == null) return;
		
		_hideDue.setVisible(false);
		((GridData)_hideDue.getLayoutData()).exclude= true;
		_showDue.setVisible(false);
		((GridData)_showDue.getLayoutData()).exclude= true;
		
		for(int i = 0;i< 3;i++){
			_dateTime[i].setVisible(true);
			((GridData)_dateTime[i].getLayoutData()).exclude= false;
		}

	}
	
    /**
     * Return dialog as SWT composite to build other  dialogs
     * @param parent
     * @param displayData If displayData is null, a new DisplayData is used
     * @return Composite
     */
    public Composite getDialogAsComposite(Composite parent, DisplayData displayData) {
    	// Unlike createDialogArea, no LayoutHelper margins are applied here, only the column count
    	// and spacing.
    	Composite composite = new Composite(parent,SWT.NONE);
		// Enable condensed area
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.verticalSpacing = 16;

		composite.setLayout(layout);
		
		if (displayData != null) {
			_dialogData = displayData;
		} else {
			_dialogData = new DisplayData();
		}
		
		
		createCustomDialogArea(composite);
		setDefaults();
		
		return composite;
    }
    
    /**
     * Returns null when validation fails; otherwise it fills the result map and returns the same
     * DisplayData.
     */
    public DisplayData getCompositeResults() {

		if (!_dialogData.validateAllResults())
			return null;

		_dialogData.setResultsMap();
		return _dialogData;

    }
    
    /**
     * Hides the bar up front, then re-checks it after every edit through scrollBarHider.
     */
    public void hideScrollBar(Text text) {
		final Text aText = text;
		final ScrollBar sb = text.getVerticalBar();
		
		if (sb != null){
			sb.setVisible(false);
		}
		
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				scrollBarHider(aText);
			}
		});
    }
    
    /**
     * Shows the vertical bar only past three lines. The XOR calls setVisible only when the wanted
     * state differs: for example, 5 lines with a hidden bar gives true^false, so the bar is shown.
     */
    public void scrollBarHider(Text text) {
		int lineCount = text.getLineCount();
		boolean show = false;
		if (lineCount > 3) {
			show = true;
		} 
		
		if (text.getVerticalBar() != null && (show ^ text.getVerticalBar().getVisible())) {
			text.getVerticalBar().setVisible(show);
		} 
    }

	/**
	 * Uses the pixel-based estimate from getLineCount instead of Text.getLineCount, and enables
	 * the bar whenever it ends up visible.
	 */
	public void initScrollBarHider(Text text) {
		int lineCount = getLineCount(text);
		boolean show = false;
		if (lineCount > 3) {
			show = true;
		} 
		ScrollBar bar = text.getVerticalBar();
		if (bar != null) {
			if ( (show ^ bar.getVisible())) {
				text.getVerticalBar().setVisible(show);
			}
			if (bar.getVisible()) {
				bar.setEnabled(true);
			}
		}
	}

	/**
	 * Estimates wrapped lines from pixel width. With widthHint 200, an extent of 450x30 and a line
	 * height of 15: 450/200+1 = 3 lines, plus 30/15-1 = 1 for the second real line, giving 4.
	 * widthHint is the divisor, so it must be a positive width.
	 */
	private int getLineCount(Text text) {
		GC gc = null;
		try {
			int lines = 1;
			String textString = text.getText();
			int textWidth = ((GridData)text.getLayoutData()).widthHint;
			gc = new GC(text);
			Point textSize = gc.textExtent(textString, SWT.DRAW_DELIMITER);
			lines = (textSize.x/textWidth) + 1;
			int extraLineCount = textSize.y / text.getLineHeight();
			if ( extraLineCount > 1) {
				lines += (extraLineCount-1);
			}
			
			return lines;
		} finally {
			// The GC holds a native resource and is disposed on both the normal and the exception
			// path.
			if (gc != null) {
				gc.dispose();
			}
		}
	}
	
	
	public void setTitle(String string) {
		_dialogTitle = string;
	}
	
	
	public void setIcon(Image image) {
		_icon = image;
	}

	private int getTextStyle() {
		return _textStyle;
	}
	
	public int getTagsStyle() {
		return _textStyle;

	}
	public int getSingleTextStyle() {
		return _textSingleStyle;

	}
	
	public void enableOwner(Control control) {
		control.setEnabled(false);
	}


	public void enableMember(Control control) {

	}

	public void enableTags(Control control) {

	}

	/**
	 * Shows comp2 and hides comp1, excluding the hidden one from the grid layout; both need
	 * GridData. With resize set, the shell takes its preferred size with the layout cache flushed,
	 * then is laid out and repainted.
	 */
	private void switchComp(Composite comp1, Composite comp2, boolean resize) {
		comp2.setVisible(true);
		((GridData)comp2.getLayoutData()).exclude = false;
		comp1.setVisible(false);
		((GridData)comp1.getLayoutData()).exclude = true;	
		if(	resize) {
			Point size =_shell.computeSize(
					-1, -1,
					true);

			_shell.setSize(size);
			_shell.layout();
			_shell.redraw();
			_shell.update();
		}
		
	}

	
	/**
	 * This code would handle the case when focus is on the dialog
	 * and you hit escape if the users did not intend to click Cancel
	 * button but they intend to close the dialog.
	 * @param dlgShell
	 */
	public void confirmEscapeKey(final Shell dlgShell) {
		// Treat the escape key as pressing Cancel
		dlgShell.addListener(SWT.Traverse, new Listener() {
			// Escape calls cancelPressed, which closes the dialog with the cancel code.
			public void handleEvent(Event e) {
				switch (e.detail) {
				case SWT.TRAVERSE_ESCAPE:
					cancelPressed();
				}
			}
		});
	}
	
	
}
