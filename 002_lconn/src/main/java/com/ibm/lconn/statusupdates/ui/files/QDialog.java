/*
 * Abstract JFace dialog base that holds an optional title and title image, a personality string
 * and the root composite. configureShell applies the title and image. createDialogArea records the
 * parent so subclasses can fill it directly. Subclasses read the personality to pick their
 * messages.
 */
package com.ibm.lconn.statusupdates.ui.files;

import com.ibm.lconn.statusupdates.StatusUpdatesActivator;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public abstract class QDialog extends Dialog  {
	protected Composite _root;
	private String _titleText;
	private Image _titleImage;
	/**
	 * Stays "Personality" until setPersonality is called.
	 */
	private String _personality = "Personality"; 

	public QDialog(Shell parentShell) {
		this(parentShell, null, null);
	}
	
	public QDialog(Shell parentShell, String title, Image image) {
		super(parentShell);
		_titleText = title;
		_titleImage = image;
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		if(_titleText != null) {
			newShell.setText(_titleText);
		}
		// The image is applied again each time the shell is activated.
		newShell.addShellListener(new ShellAdapter() {
			public void shellActivated(ShellEvent e) {
				Shell s = (Shell)e.getSource();
				if(_titleImage != null) {
					s.setImage(_titleImage);
				}
			}			
		});
	}

	public void create() {
		super.create();
	}
	
	
	protected Control createDialogArea(Composite parent) {
		// Returns the parent itself instead of a new composite, so subclass widgets go directly
		// into it.
		_root = parent;
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
		return parent;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, StatusUpdatesActivator.getResourceString("Quickr_Dialog_Button_Ok_Text"), true); //$NON-NLS-1$
		createButton(parent, IDialogConstants.CANCEL_ID, StatusUpdatesActivator.getResourceString("Quickr_Dialog_Button_Cancel_Text"), false); //$NON-NLS-1$
	}

	public void setPersonality(String personality) {
		_personality = personality;
	}

	public String getPersonality() {
		return _personality;
	}

	protected String getDefaultDialogTitle() {
		// The match is case-sensitive. The default "Personality" does not equal "personality", so
		// it yields the Files title.
		return _personality.equals("personality")  ? StatusUpdatesActivator.getResourceString("Quickr_Dialog_Title") : StatusUpdatesActivator.getResourceString("Files_Dialog_Title");
	}
}
