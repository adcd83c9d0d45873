/*
 * Builds a non-wrapping row holding a flat toolbar with one browse push button, followed by a
 * bordered text box, and attaches a TypeAheadDropDown to both. The text box asks for 1000 pixels
 * of width and the given height, which falls back to 15 when zero is passed. The remaining methods
 * forward enable, background and visibility changes to the child widgets.
 */
package com.ibm.lconn.statusupdates.ui.search;

import com.ibm.lconn.statusupdates.StatusUpdatesActivator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/** Search text box with a browse button and a type ahead drop down.
 * 
 */
public class TypeAheadSearchControl {
	private Text _textBox = null;
	private ToolBar  _bar = null;
	private Composite searchComposite = null;
		
	private TypeAheadDropDown _typeAheadDropDown;

	public TypeAheadSearchControl(Composite comp, int hei) {
		/* Create Controls for quick Search */
		searchComposite = new Composite(comp, SWT.NONE);
		RowLayout rlSearch = new RowLayout();
		// Without this, a narrow parent would push the text box onto a second line below the
		// button.
		rlSearch.wrap = false;
		searchComposite.setLayout(rlSearch);
		
	
		_bar = new ToolBar(searchComposite,SWT.FLAT);//Image
        // Screen readers get the toolbar's name from the same resource string as the button
        // tooltip.
        _bar.getAccessible().addAccessibleListener(new AccessibleAdapter() {
        public void getName(AccessibleEvent e) {
            e.result = StatusUpdatesActivator.getResourceString("str.ae.client.quickfind.tooltip");
            }
        });
		_bar.setLayoutData(new RowData());
		ToolItem t1 = new ToolItem(_bar, SWT.PUSH);
		t1.setToolTipText(StatusUpdatesActivator.getResourceString("str.ae.client.quickfind.tooltip"));
		t1.setImage(StatusUpdatesActivator.getIconImage("image.browse")); 
		
		_textBox = new Text(searchComposite, SWT.BORDER);
		if (hei ==0)
			_textBox.setLayoutData(new RowData(1000, 15));

		else
		_textBox.setLayoutData(new RowData(1000, hei));
		
		_textBox.addKeyListener( new KeyAdapter(){
			public void keyReleased(KeyEvent ke) {
				// Codes 99 and 67 are 'c' and 'C'. The mask must equal CTRL exactly, so
				// Ctrl+Shift+C does not copy, and the copy happens on key release.
				if (ke.stateMask == SWT.CTRL && (ke.keyCode == 99 || ke.keyCode == 67)) {
					Text t = (Text)ke.getSource();
                    t.copy();
				}
			}
		});
		_typeAheadDropDown = new TypeAheadDropDown(_textBox,_bar);
		// Packing sizes the toolbar to its single item before the row layout places it.
		_bar.pack();
	    this.searchComposite.layout();
	}

    public Text getControl() {
		return _textBox;
	}
    public ToolBar getBrowseControl() {
		return _bar;
	}
	
    public void setEnabled(boolean isSet) {
		_textBox.setEnabled(isSet);
        _bar.setEnabled(isSet);
    }

    public void setBackground(Color color)
    {
    	searchComposite.setBackground(color);
    	_bar.setBackground(color);

    }
    /**
     * Only the text box is hidden; the toolbar stays visible, and redrawing the parent repaints
     * the freed area.
     */
    public void setVisible(boolean isSet) {
    	_textBox.setVisible(isSet);
    	_textBox.getParent().redraw();

    }
}
