/*
 * Modal dialog that lets the user pick an authentication type from radio buttons and hands the
 * choice to an IPreference extension. createDialogArea builds the buttons, tags each with its
 * auth-type code, and preselects the one the extension reports through advdGetAuthType; okPressed
 * passes the selected code back through advdPerformOK before the dialog closes. It also registers
 * listeners on the parent composite that allow the standard traversal keys and supply an
 * accessible name, and removes the key listeners when that composite is disposed. Both store calls
 * dereference the extension, so the two-argument constructor is the one that fits them.
 */
package com.ibm.lconn.client.base.common.preferences;

import com.ibm.lconn.client.base.Activator;
import com.ibm.lconn.client.base.preferences.extention.IPreference;

import java.util.ResourceBundle;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class AdvancedSettingsDialog extends Dialog {

    /**
     * Parent passed to createDialogArea; the traversal, key and accessibility listeners attach
     * here, not to the dialog's own container.
     */
    protected Composite _parentComposite = null;
    /**
     * One slot per auth type, in displayValues order; the Basic slot stays null when it is hidden,
     * which is why each loop over it checks for null.
     */
    private Button[] authRadios;
    /**
     * Extension that supplies and receives the auth type; it stays null when the one-argument
     * constructor is used.
     */
    private IPreference _ConnectionExt = null;
    /**
     * Hint label whose text is appended to the accessible name once it exists.
     */
    private Label _label = null;

    public AdvancedSettingsDialog(Shell parentShell) {
        super(parentShell);
    }

    public AdvancedSettingsDialog(Shell parentShell, IPreference ConnectionExt) {
        super(parentShell);
        _ConnectionExt = ConnectionExt;
    }

    // Override method to configure the shell
    @Override
    protected void configureShell(Shell shell) {
         super.configureShell(shell);
        shell.setText(Activator.getResourceString("str.ae.client.preference.advancedSettingsDlgTitle")); //$NON-NLS-1$         
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite)super.createDialogArea(parent);
        
        _parentComposite = parent;

        // The traversal codes listed here get doit set to true so the event goes on to its default
        // traversal; any other detail value is left as it is.
        final Listener listener = new Listener () {
            public void handleEvent (Event event) {
				switch (event.detail) {
			      	case SWT.TRAVERSE_ESCAPE:
			      	case SWT.TRAVERSE_RETURN:
			      	case SWT.TRAVERSE_TAB_NEXT:
			      	case SWT.TRAVERSE_TAB_PREVIOUS:
			      	case SWT.TRAVERSE_PAGE_NEXT:
			      	case SWT.TRAVERSE_PAGE_PREVIOUS:
			        	event.doit = true;
			        	break;
			      	default:
			    }			    
            }
        };
        
        _parentComposite.addListener (SWT.Traverse, listener);
        _parentComposite.addListener (SWT.KeyDown, listener);

		
        final Accessible accessible = _parentComposite.getAccessible();
        accessible.addAccessibleListener (
       		new AccessibleAdapter () {
       			
        		// The first getName request is left unanswered and only flips this flag; from then
        		// on the name is the shell title plus the hint text, e.g. title "T" and hint "H"
        		// give "T H".
        		boolean firstTimeDone = false;
        		public void getName (AccessibleEvent e) {
		            String name = ""; //$NON-NLS-1$
		            // get the name of the shell
		            if (firstTimeDone) {
		            	name += AdvancedSettingsDialog.this.getShell().getText();
		            	if (_label != null && !_label.isDisposed())
		            		name += " " + _label.getText(); //$NON-NLS-1$
		            	// Only a non-empty name is set, so an empty title with no live label
		            	// leaves e.result as it was.
		            	if(name != null && !name.equals("")) { //$NON-NLS-1$
		            		e.result = name;
		            	}
		            }
		            else {
		            	firstTimeDone = true;
		            }
       			}	
        	}
        );
        
        // Only the traverse and key listeners are removed here; the accessible listener stays on
        // the composite.
        _parentComposite.addDisposeListener(new DisposeListener() {
            // remove listeners when the dialog closes
            public void widgetDisposed(DisposeEvent arg0) {
                _parentComposite.removeListener (SWT.Traverse, listener);
                _parentComposite.removeListener (SWT.KeyDown, listener);
            }
        });     
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        container.setLayout(layout);
        GridData data = new GridData ();
        data.horizontalSpan = 1;

        Composite labelComposite = new Composite (container, SWT.NONE);    
        setGridLayout(labelComposite, 1);
        
        _label = new Label (labelComposite, SWT.NONE);    
        _label.setText(Activator.getResourceString("str.ae.client.preference.advancedSettingsDlgHint")); //$NON-NLS-1$
        
        // displayValues and settingsValues are parallel: index i pairs a localized label with the
        // code stored on the radio and passed to the extension.
        String[] displayValues = new String[4];
        
        displayValues[0] = Activator.getResourceString("str.ae.client.preference.advancedSettingsAuthType.Java");
        displayValues[1] = Activator.getResourceString("str.ae.client.preference.advancedSettingsAuthType.TAM");
        displayValues[2] = Activator.getResourceString("str.ae.client.preference.advancedSettingsAuthType.Basic");
        displayValues[3] = Activator.getResourceString("str.ae.client.preference.advancedSettingsAuthType.SiteMinder");
        
        String[] settingsValues = new String[4];
        
        settingsValues[0] = "J2EE-FORM"; //$NON-NLS-1$
        settingsValues[1] = "TAM-FORM"; //$NON-NLS-1$
        settingsValues[2] = "HTTP"; //$NON-NLS-1$
        settingsValues[3] = "SM-FORM"; //$NON-NLS-1$
        
        authRadios = new Button[displayValues.length];

        Composite authComposite = new Composite(container, SWT.NONE);
        
        setGridLayout(authComposite,1);
        
        ResourceBundle bundle = Platform.getResourceBundle(Activator.getDefault().getBundle());
        // The Basic (HTTP) radio is shown only when this bundle key reads exactly "yes";
        // ResourceBundle.getString throws MissingResourceException if the key is absent.
        boolean showBasic = bundle.getString("client.preference.advancedSettings.show.basic").equals("yes"); //$NON-NLS-1$ //$NON-NLS-2$
        for (int i = 0; i < displayValues.length; ++i) {
        	// show Basic auth type only if specified to do so
        	if (!settingsValues[i].equals("HTTP") || showBasic) { //$NON-NLS-1$
        		authRadios[i] = new Button(authComposite, SWT.RADIO);
	            authRadios[i].setText(displayValues[i]);
	            authRadios[i].setData("authType", settingsValues[i]); //$NON-NLS-1$
        	}
        }
        
        Composite separateLine = new Composite(container, SWT.NONE);
        setGridLayout(separateLine,1);
        
        Label line = new Label(separateLine, SWT.SEPARATOR | SWT.HORIZONTAL);
        data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        line.setLayoutData(data);     
        
        // Runs after the radios exist because it selects among them; it compares with equals on
        // the extension's value, so that value must not be null.
        initFromStore();
        
        return container;
    }

    protected void okPressed() {
    	// Reads the selection before super.okPressed closes the dialog and disposes the buttons.
    	performOK();
        super.okPressed();
    }

    public int open() {
    	// create shell
    	setShellStyle((SWT.CLOSE | SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM) & ~SWT.PRIMARY_MODAL);
    	// Blocking makes open return only after the dialog closes, with OK or CANCEL as its return
    	// code.
    	setBlockOnOpen(true);
        
        return super.open();
    }

    private void performOK() {
        // pass the selected auth type to the preference extension
        for (int i = 0; i < authRadios.length; ++i) {
            // With no radio selected the extension is not called and keeps whatever auth type it
            // already held.
            if (authRadios[i] != null && authRadios[i].getSelection()) {
            	_ConnectionExt.advdPerformOK((String)authRadios[i].getData("authType"));
            }
        }
    }

    private void initFromStore() {
		String selection = _ConnectionExt.advdGetAuthType();
	    for (int i = 0; i < authRadios.length; ++i) {
	    	// Matching is by exact code, e.g. a stored "SM-FORM" selects the fourth radio; a code
	    	// with no visible radio, such as "HTTP" while Basic is hidden, leaves none selected.
	    	if (authRadios[i] != null && selection.equals((String)authRadios[i].getData("authType"))) {//$NON-NLS-1$ //$NON-NLS-1$    	
	    		authRadios[i].setSelection(true);
			}
    	}
    }
    
	/**
	 * Gives the composite a grid with the given column count and makes it fill horizontally within
	 * its parent's grid.
	 */
	private void setGridLayout(Composite composite, int columns) {
        GridLayout rightLayout_2 = new GridLayout();
        composite.setLayout (rightLayout_2);
        GridData rightData = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL);
        rightLayout_2.numColumns = columns;
        composite.setLayoutData (rightData);
	}
}
