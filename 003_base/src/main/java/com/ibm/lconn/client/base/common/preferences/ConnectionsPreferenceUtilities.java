package com.ibm.lconn.client.base.common.preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * It is used to create UI elements to put in the preference dialog.
 */
public class ConnectionsPreferenceUtilities {

	/*
	 * This constant is used to put padding after the text of radio buttons.
	 * This will add some horizontal space without affecting the vertical space.
	 */
    public final static String PADDING = "     ";
	
	/**
	 * Creates a pair of label and text field, a specific class of widget that contains a label wit its description on the left and a text field on the right.
	 * 
	 * @param parent
	 *            The <code>Composite</code> in which to add the label/text
	 *            field pair
	 * @param labelText
	 *            The text to be used in the label widget of this pair
	 * @param isRTL
	 *            true indicates that this composite is right-to-left; false
	 *            indicates that this composite is left-to-right
	 * @return A {@link LabelAndTextPair} containing a label and a text field
	 */
	public static LabelAndTextPair createLabeledTextField(final Composite parent,
			final String labelText, final boolean isRTL) {
		final Label label;
		final Text textField;

		// Children are placed in creation order, so the label must be created before the field to
		// land in the cell to its left.
		label = new Label(parent, SWT.NONE);
		// In a right-to-left parent the field is still created left-to-right; otherwise it takes
		// the parent's orientation.
		textField = new Text(parent, isRTL ? SWT.LEFT_TO_RIGHT | SWT.BORDER : SWT.BORDER);

		final GridData labelGD = new GridData();
		labelGD.horizontalSpan = 1;
		// SWT reads a single & as a mnemonic marker, so each one is doubled to show it literally.
		// A null labelText throws NullPointerException here.
		label.setText(labelText.replaceAll("&", "&&"));
		label.setLayoutData(labelGD);
		
		final GridData textGD = new GridData(GridData.FILL_HORIZONTAL);
		textGD.horizontalSpan = 1;
		textField.setLayoutData(textGD);
		textField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
			}
		});
		// Selecting all on focus lets typed input replace the current value. The instanceof check
		// guards the cast.
		textField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				if (e.widget instanceof Text) {
					((Text) e.widget).selectAll();

				}
			}
		});
		
		return new LabelAndTextPair(label, textField);
	}

	/**
	 *         Creates a pair of label and text field, a specific class of
	 *         widget that contains a label with its description on the left and
	 *         a text field on the right. The text field is aligned to the top
	 *         of its cell and always uses left-to-right orientation.
	 * 
	 * @param parent
	 *            The <code>Composite</code> in which to add the label/text
	 *            field pair
	 * @param labelText
	 *            The text to be used in the label widget of this pair
	 * @param isRTL
	 *            true indicates that this composite is right-to-left; false
	 *            indicates that this composite is left-to-right
	 * @param unused
	 *            not used
	 * @return A {@link LabelAndTextPair} containing a label and a text field
	 */
	public static LabelAndTextPair createLabeledTextField(final Composite parent,
			final String labelText, final boolean isRTL, final boolean unused) {
		final Label label;
		final Text textField;

		label = new Label(parent, SWT.NONE);
		textField = new Text(parent, isRTL ? SWT.LEFT_TO_RIGHT | SWT.BORDER : SWT.BORDER);

		final GridData labelGD = new GridData();
		labelGD.horizontalSpan = 1;
		label.setText(labelText.replaceAll("&", "&&"));
		label.setLayoutData(labelGD);

		// VERTICAL_ALIGN_BEGINNING keeps the field at the top of its row when the label is taller.
		final GridData textGD = new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.FILL_HORIZONTAL);
		textGD.horizontalSpan = 1;
		textField.setLayoutData(textGD);
		// This forces left-to-right even when isRTL is false, so the field never follows a
		// right-to-left parent.
		textField.setOrientation(SWT.LEFT_TO_RIGHT);
		textField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
			}
		});
		textField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				if (e.widget instanceof Text) {
					((Text) e.widget).selectAll();

				}
			}
		});
		
		return new LabelAndTextPair(label, textField);
	}

	/**
	 * Creates a check box widget, which contains the label description on its right.
	 * 
	 * @param parent
	 *            The <code>Composite</code> in which to add the label/text
	 *            field pair
	 * @param labelText
	 *            The text to be used in the label widget of this pair
	 * @param isRTL
	 *            true indicates that this composite is right-to-left; false
	 *            indicates that this composite is left-to-right
	 * @return A {@link Button} representing the check box
	 */
	public static Button createCheckbox(final Composite parent, final String labelText,
			final boolean isRTL) {
		// In a right-to-left parent the check box is created left-to-right.
		final Button checkbox = new Button(parent, isRTL ? SWT.CHECK | SWT.LEFT_TO_RIGHT : SWT.CHECK);
		checkbox.setText(labelText.replaceAll("&", "&&"));
		final GridData checkboxGD = new GridData();
		// Spans two columns, so in a two-column grid of label/text pairs the check box takes a
		// whole row.
		checkboxGD.horizontalSpan = 2;
		checkboxGD.minimumHeight = 30;
		checkbox.setLayoutData(checkboxGD);
		return checkbox;
	}
	
	/**
	 * Creates a radio button widget, which contains the label description on its right and some padding.
	 * 
	 * @param parent
	 *            The <code>Composite</code> in which to add the label/radio
	 *            field pair
	 * @param labelText
	 *            The text to be used in the label widget of this pair
	 * @return A {@link Button} representing the radio button
	 */
	public static Button createRadioButton(final Composite parent, final String labelText) {
		final Button radioButton = new Button(parent, SWT.RADIO);
				
		// These five spaces equal PADDING but are a separate literal, so changing one does not
		// change the other.
		radioButton.setText(labelText + "     ");

		return radioButton;
	}
	
	/**
	 * Sets the layout of the <code>composite</code> as a GridLayout with
	 * <code>numColumns</code>, the GridData is then set on the
	 * <code>composite</code>
	 * 
	 * @param composite
	 *            The composite to which we are setting the layout
	 * @param numColumns
	 *            The number of columns in the grid
	 */
	public static void setGridLayout(final Composite composite, final int numColumns) {
		final GridLayout gridLayout = new GridLayout();
		composite.setLayout(gridLayout);
		// This GridData only applies if the composite's own parent uses a GridLayout.
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL);
		// Setting numColumns after setLayout still takes effect because GridLayout reads it at
		// layout time.
		gridLayout.numColumns = numColumns;
		composite.setLayoutData(gridData);
	}

	/**
	 * A simple class that groups a Label and a Text widget for use in
	 * preference areas.
	 * 
	 * @see ConnectionsPreferenceUtilities#createLabeledTextField(Composite,
	 *      String, boolean)
	 * @see ConnectionsPreferenceUtilities#createLabeledTextField(Composite,
	 *      String, boolean, boolean)
	 */
	static protected class LabelAndTextPair {

		private Label _label;
		private Text _text;

		/**
		 * Creates a LabelAndTest pair. See also
		 * {@link ConnectionsPreferenceUtilities#createLabeledTextField(Composite, String, boolean)}
		 * .
		 * 
		 * @param aLabel
		 *            The label
		 * @param aTextField
		 *            The text field
		 */
		LabelAndTextPair(Label aLabel, Text aTextField) {
			_label = aLabel;
			_text = aTextField;
		}

		/**
		 * @return The <code>Label</code> element in this pair
		 */
		Label getLabel() {
			return _label;
		}

		/**
		 * @return The <code>Text</code> objects in this pair
		 */
		Text getText() {
			return _text;
		}
		
		/**
		 * Enables or disables the whole pair
		 */
		public void setEnabled(boolean enabled){
			// Label and field are always enabled or disabled together, so the label's look follows
			// the field's state.
			_label.setEnabled(enabled);
			_text.setEnabled(enabled);
		}
	}
}
