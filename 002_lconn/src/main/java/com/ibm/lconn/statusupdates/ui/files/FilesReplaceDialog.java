/*
 * Shows the choice to make when an uploaded file would replace an existing one: upload a new
 * version with a change summary, save under a new name, or leave the file unchanged. The caller
 * passes the original name through setFileExtensionHint before the dialog area is built, because
 * the description label and the new-name completion both read it. Widget listeners write the
 * chosen option, the summary and the derived new name into fields. okPressed checks the new name
 * only for the new-file option, and the caller reads the results through the getters.
 */
package com.ibm.lconn.statusupdates.ui.files;

import com.ibm.lconn.client.base.common.platform.BiDiUtils;
import com.ibm.lconn.statusupdates.StatusUpdatesActivator;
import com.ibm.lconn.statusupdates.opensocial.helper.MessageDlg;
import com.ibm.lconn.statusupdates.opensocial.helper.NameUtil;
import com.ibm.lconn.statusupdates.opensocial.model.Files;
import com.ibm.lconn.statusupdates.ui.StatusUpdatesView;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class FilesReplaceDialog extends QDialog {

	/**
	 * Option codes stored as each radio button's data and returned by getOption. The values are
	 * distinct powers of two.
	 */
	public static int OPTION_NEW_VERSION = 1;
	public static int OPTION_NEW_FILE = 2;
	public static int OPTION_NO_CHANGE = 4;

	/**
	 * Starts at OPTION_NEW_VERSION to match the radio button that is selected when the dialog area
	 * is built.
	 */
	private int _option = OPTION_NEW_VERSION;
	private String  _changedSummary = null;
	/**
	 * Full name derived from the name field plus the original extension. It is null while the
	 * field is empty.
	 */
	private String  _newFileName = null;
	/**
	 * Changed by the keep check box, and forced by the option handler when a radio option is
	 * chosen.
	 */
	private boolean _keepSetting = false;
	private boolean _isMulti;
	
	private Button  _keepButton;
	/**
	 * Extension derived from the original name by setFileExtensionHint, with its leading dot, or
	 * null.
	 */
	private String _extension;
	
	private Text _newNameText;
	private Button _option2;
	private Button option1;
	private Text summaryText;
	
	private String _filename;
	Files uploadedFile = null;

	/**
	 * @param parentShell
	 * @param uploadedFile the file that is about to be replaced
	 */
	public FilesReplaceDialog(Shell parentShell, Files uploadedFile)  {
		super(parentShell);
		this.uploadedFile = uploadedFile;
	}
	
	/**
	 * Records the original name and derives _extension from its last dot. For "report.doc" the
	 * last dot is at 6, below 9, so _extension is ".doc". For "report." the name ends in the dot,
	 * so _extension is null. For "report" there is no dot, so the whole name is stored as the
	 * extension.
	 */
	public void setFileExtensionHint(String fileName) {
		//filename may not include extension and will make difficult to process.
		//just simply check the ".";
		_filename = fileName;
		if (fileName != null && fileName.length() > 0) {
			int l = fileName.lastIndexOf(".");
			if (l >= 0)  {
				if (l < fileName.length() - 1)
					_extension = fileName.substring(l);//include me;
				else
					_extension = null;
			}
			else
				_extension = fileName;
		}
		else
			_extension = null;
	}
	
	/*
	 * @see Window#configureShell(Shell)
	 */
	protected void configureShell(Shell newShell) {
		// The title is set before calling super. The parent only overwrites it when it was given
		// title text, and this class's constructor passes none.
		newShell.setText(StatusUpdatesActivator.getResourceString("FilesReplaceDialog_Title_Text"));
		super.configureShell(newShell);
	}

	protected int getShellStyle() {
		return super.getShellStyle();
	}

	protected Control createDialogArea(Composite parent) {
		parent = (Composite) super.createDialogArea(parent);
		String modifier = uploadedFile.getModifier();
		String lastModifiedDate = StatusUpdatesView.translateTimestamp(uploadedFile.getModifiedDate()); 
		
		Composite composite = new Composite(parent,SWT.NONE);
		// Two columns: each radio button sits in the first column and spans several rows, and its
		// label and input fill the second.
		GridLayout gl = new GridLayout(2,false);
		gl.marginLeft = 10;
		gl.marginRight = 10;
		gl.marginTop = 5;
		composite.setLayout(gl);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label replaceDesc = new Label(composite, SWT.NONE);
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);		
		layoutData.horizontalSpan = 2;
		replaceDesc.setLayoutData(layoutData);
		replaceDesc.setText(StatusUpdatesActivator.getResourceString("FilesReplaceDialog_Hint_Text"));  //$NON-NLS-1$

		Label nameDesc = new Label(composite, SWT.WRAP);
		GridData l2d = new GridData(GridData.FILL_HORIZONTAL); 
		l2d.horizontalSpan = 2;
		//TODO: hard code for now
		l2d.widthHint = 200;
		l2d.minimumWidth = 200;
		nameDesc.setLayoutData(l2d);
		
		//nameDesc - the name must be my document ONLY for a replace.
		String modified = NLS.bind(StatusUpdatesActivator.getResourceString("FilesReplaceDialog_Select_Option_Text"), BiDiUtils.wrapLREStringInBiDiMode(_filename));
		nameDesc.setText(modified);  //$NON-NLS-1$
	
		GridData dummy = new GridData(GridData.FILL_HORIZONTAL);		
		dummy.horizontalSpan = 2;
		Label theLabel = new Label(composite, SWT.NONE);
		theLabel.setLayoutData(dummy);
		
		composite.setBackgroundMode(SWT.INHERIT_FORCE);

		
		option1 = new Button(composite, SWT.RADIO);
		option1.setData(new Integer(OPTION_NEW_VERSION));		
		GridData bgd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		// Spans five rows: the option text, the last-modified line, an empty cell, the summary
		// caption and the summary field.
		bgd.verticalSpan = 5;
		option1.setLayoutData(bgd);
		Label option1Text = new Label(composite, SWT.NONE);
		option1Text.setText(StatusUpdatesActivator.getResourceString("FilesReplaceDialog_Option1_Text"));
		GridData otd = new GridData(GridData.FILL_HORIZONTAL);
		option1Text.setLayoutData(otd);			
	
		
		Label lastModifiedText = new Label(composite, SWT.NONE);
		lastModifiedText.setText(NLS.bind(StatusUpdatesActivator.getResourceString("FilesReplaceDialog_Option1_Modified_Text"), new String[] {lastModifiedDate, modifier})); //$NON-NLS-1$
		lastModifiedText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));		

		new Label(composite, SWT.NONE);
		
		Label changeSum = new Label(composite, SWT.NONE);
		changeSum.setText(StatusUpdatesActivator.getResourceString("FilesReplaceDialog_Change_Summary_Text"));  //$NON-NLS-1$
		GridData gsd = new GridData(GridData.FILL_HORIZONTAL);
		changeSum.setLayoutData(gsd);

		
		summaryText = new Text (composite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		GridData sgd = new GridData(GridData.FILL_HORIZONTAL);
		// The summary box gets a height hint of 30 instead of 40 when the display is in
		// high-contrast mode.
		boolean hc = Display.getDefault().getHighContrast();
		if(hc)
			sgd.heightHint = 30;
		else
			sgd.heightHint = 40;
			
		sgd.widthHint = 300;
		summaryText.setLayoutData(sgd);
		
		Label l1 = new Label(composite, SWT.NONE);
		l1.setLayoutData(dummy);

		_option2 = new Button(composite, SWT.RADIO);
		_option2.setData(new Integer(OPTION_NEW_FILE));		
		GridData obgd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		// Spans the option text and the new-name field.
		obgd.verticalSpan = 2;
		_option2.setLayoutData(obgd);
		Label option2Text = new Label(composite, SWT.NONE);
		option2Text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));			
		option2Text.setText(StatusUpdatesActivator.getResourceString("FilesReplaceDialog_Option2_Text"));

		_newNameText = new Text (composite, SWT.BORDER);
		GridData ngd = new GridData(GridData.FILL_HORIZONTAL);
		ngd.widthHint = 300;
		_newNameText.setLayoutData(ngd);

		Label l4 = new Label(composite, SWT.NONE);
		l4.setLayoutData(dummy);

		Button option3 = new Button(composite, SWT.RADIO);
		option3.setData(new Integer(OPTION_NO_CHANGE));		
		GridData obgd1 = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		obgd1.verticalSpan = 2;
		option3.setLayoutData(obgd1);
		Label option3Text = new Label(composite, SWT.NONE);
		option3Text.setText(StatusUpdatesActivator.getResourceString("FilesReplaceDialog_Option3_Text"));
		GridData o3tgd = new GridData(GridData.FILL_HORIZONTAL);
		option3Text.setLayoutData(o3tgd);			

		Label lastModifiedText1 = new Label(composite, SWT.NONE);
		lastModifiedText1.setText(NLS.bind(StatusUpdatesActivator.getResourceString("FilesReplaceDialog_Option1_Modified_Text"), new String[] {lastModifiedDate, modifier})); //$NON-NLS-1$
		lastModifiedText1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));		

		// The keep check box is added only when _isMulti is true. Otherwise _keepButton stays
		// null, and the option handler skips it.
		if(_isMulti) {
			new Label(composite, SWT.NONE).setLayoutData(dummy);
			_keepButton = new Button (composite, SWT.CHECK);
			
			_keepButton.setLayoutData(dummy);
			_keepButton.setText(StatusUpdatesActivator.getResourceString("FilesReplaceDialog_Keep_Setting_Text"));
			_keepButton.setSelection(_keepSetting);
			_keepButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					_keepSetting = _keepButton.getSelection();
				}
			});
		}
		
		// The tab order covers only the radio buttons and the inputs, so the labels are left out
		// of keyboard traversal.
		Control[] controls = null;
		if(_isMulti)
			controls = new Control[] {option1, summaryText, _option2, _newNameText, option3, _keepButton};
		else
			controls = new Control[] {option1, summaryText, _option2, _newNameText, option3};
		
		composite.setTabList(controls);
		
		// Shared handler for radio selection and for clicks on the option labels. A label click is
		// mapped to its radio button, so clicking the text chooses that option. The handler stores
		// the button's code in _option and sets every radio by hand so that exactly one is
		// selected. It then enables only the input that option uses: the summary for a new
		// version, the name field for a new file, and neither for no change.
		Listener buttonListener = new Listener() {
			public void handleEvent(Event e) {
				Button button = null;
				if (e.widget instanceof Button){
					button = (Button)e.widget;
				}
				else if (e.widget instanceof Label){
					if (e.widget == option1Text){
						button = option1;
					}
					
					else if (e.widget == option2Text){
						button = _option2;
					}
					else if (e.widget == option3Text){
						button = option3;
					}
				}
				// Any other label leaves button null, and the event is ignored.
				if (button != null){
					int key = ((Integer)button.getData()).intValue();
					_option = key;
					
					//ensure only one option checked
					Button[] allOptions = new Button[] {option1, _option2, option3};
					for (int i = 0; i < allOptions.length; i++){
						if (allOptions[i] == button){
							allOptions[i].setSelection(true);
						}
						else {
							allOptions[i].setSelection(false);
						}
					}
					
					
					if (button == option1){
						summaryText.setEnabled(true);
						_newNameText.clearSelection();
						_newNameText.setEnabled(false);
						
						// For a new version and for no change, the keep box is checked and
						// enabled. For a new file it is cleared and disabled.
						if(_keepButton != null) {
							_keepButton.setSelection(true);
							_keepButton.setEnabled(true);
							_keepSetting = _keepButton.getSelection(); 
						}
						return;
					}
					
					if (button == _option2){
						_newNameText.forceFocus();
						summaryText.clearSelection();
						summaryText.setEnabled(false);
						_newNameText.setEnabled(true);
						// Selecting all the text means typing replaces any name entered earlier.
						_newNameText.selectAll();
						if(_keepButton != null) {
							_keepButton.setSelection(false);
							_keepButton.setEnabled(false);
							_keepSetting = _keepButton.getSelection();
						}
						return;
					}
					
					if (button == option3){
						option3.forceFocus();
						summaryText.clearSelection();
						_newNameText.clearSelection();
						summaryText.setEnabled(false);
						_newNameText.setEnabled(false);

						if(_keepButton != null) {
							_keepButton.setSelection(true);
							_keepButton.setEnabled(true);
							_keepSetting = _keepButton.getSelection();
						}
						return;
					}
										
				}
			}
		};
		
		option1.addListener(SWT.Selection,buttonListener); 
		_option2.addListener(SWT.Selection,buttonListener);
		option3.addListener(SWT.Selection,buttonListener);
		
		// Labels send no selection events, so mouse-down is used for them.
		option1Text.addListener(SWT.MouseDown,buttonListener);
		option2Text.addListener(SWT.MouseDown,buttonListener);
		option3Text.addListener(SWT.MouseDown,buttonListener);
		
		summaryText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Cached on every edit, so getChangedSummary reads the field and not the widget.
				_changedSummary = summaryText.getText();				
			}			
		});
		
		_newNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Recomputes _newFileName on each edit, appending the original extension when the
				// typed name has none. With _extension ".doc", "a" becomes "a.doc" and "a.b" stays
				// "a.b". An extension stored without a dot gets one added, so "a" with "report"
				// becomes "a.report". Empty text sets null, which okPressed reports as a blank
				// name.
				String newName = _newNameText.getText();
				if (newName == null || newName.length() <= 0) {
					_newFileName = null;
					return;
				}
				int l = newName.lastIndexOf(".");
				if (l >= 0) {
					if (l < newName.length() - 1) // same as a.b ==> a.b
						_newFileName = newName;
					else if (_extension == null)   // same as a. ==> a.
						_newFileName = newName;
					else if (_extension.lastIndexOf(".") >=0)
						_newFileName = newName + _extension;
					else
						_newFileName = newName + "." + _extension;
				} else {
					if (_extension == null)   // same as a ==> a
						_newFileName = newName;
					else if (_extension.lastIndexOf(".") >=0)
						_newFileName = newName + _extension;  // same as a ==> a.doc
					else
						_newFileName = newName + "." + _extension;  // same as a ==> a.doc
				}
			}			
		});
				
		// Matches the initial _option. The summary stays enabled and the name field stays disabled
		// until another option is picked.
		option1.setSelection(true);
		_newNameText.setEnabled(false);
		
        return super.createDialogArea(parent);
	}
	

	/*
	 * @see Dialog#okPressed()
	 */
	protected void okPressed() {
				
		// Every check applies only when saving as a new file. Each failure shows a message,
		// focuses the name field and returns without closing the dialog. The blank check runs
		// first, so the later checks always get a non-null name.
		if (_option2.getSelection()) {
			if(_newFileName == null || _newFileName.trim().length() == 0) {
			    MessageDlg.setPersonality(getPersonality());
			    MessageDlg.openWarning(getShell(), null, StatusUpdatesActivator.getResourceString("Blank_Document_Name")); //$NON-NLS-1$
				_newNameText.setFocus();
				return;
			}
		}
		if (_option2.getSelection()) {
			// The maximum length comes from NameUtil and is inserted into the error text.
			if(!NameUtil.isValidLength(_newFileName)) {
			    MessageDlg.setPersonality(getPersonality());
				MessageDlg.openError(getShell(), null, 
						NLS.bind(StatusUpdatesActivator.getResourceString("Document_Name_Length_Error"), new Integer(NameUtil.maxFileNameLength()))); //$NON-NLS-1$
				_newNameText.setFocus();
				return;
			}
		}
		if (_option2.getSelection()) {
			if(!NameUtil.isValidName(_newFileName, getPersonality())) {
			    MessageDlg.setPersonality(getPersonality());
			    // The SHARE personality gets its own invalid-name message.
			    String errorMsg  = "SHARE".equals(getPersonality()) ? StatusUpdatesActivator.getResourceString("Invalid_Name_Share") : StatusUpdatesActivator.getResourceString("Invalid_Name"); //$NON-NLS-1$
			    MessageDlg.openError(getShell(), null, errorMsg); 
				_newNameText.setFocus();
				return;
			}
		}
		
		String oldName = _filename;
		
		if (_option2.getSelection()) {
			// A new name identical to the original name is rejected, and the dialog's hint text is
			// shown as the error.
			if (_newFileName.equals(oldName)) {
			    MessageDlg.setPersonality(getPersonality());
				MessageDlg.openError(getShell(), null, StatusUpdatesActivator.getResourceString("FilesReplaceDialog_Hint_Text")); //$NON-NLS-1$
				_newNameText.setFocus();
				return;
			}
		}
		
		// Reached only when every check passed or another option is selected. The dialog closes
		// with the OK return code.
		super.okPressed();
	}
	
	
	/*
	 * @see Dialog#createButtonsForButtonBar(Composite)
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, StatusUpdatesActivator.getResourceString("Quickr_Dialog_Button_Ok_Text"), true); //$NON-NLS-1$
		createButton(parent, IDialogConstants.CANCEL_ID, StatusUpdatesActivator.getResourceString("Quickr_Dialog_Button_Cancel_Text"), false); //$NON-NLS-1$
	}

	
	/*
	 * Return which option is selected
	 */
	public int getOption() {
		// Holds the code of the last option clicked, even if the dialog was cancelled.
		return _option;
	}

	/**
	 * Null if the name field was never filled in. Otherwise it reflects the field's last edit,
	 * whichever option is selected.
	 */
	public String getNewFileName() {
		return _newFileName;
	}
	
	public String getChangedSummary() {
		// Returns empty text instead of null when the summary was never edited.
		return _changedSummary == null ? "" : _changedSummary;
	}
	
	/**
	 * False unless the keep check box exists and is checked when the dialog closes.
	 */
	public boolean isKeepSetting() {
		return _keepSetting;
	}
}
