package com.ibm.lconn.statusupdates.ui;

import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * MenuCreator.java - creates menu
 */
public class MenuCreator implements IMenuCreator, DisposeListener {

	private Menu _menu = null;
	private boolean _menuFilled = false;
	private Control _parent = null;

	/**
	 * _menu and _parent stay null until a getMenu overload creates the menu. addMenuItem and
	 * setMenuLocation need a menu first.
	 */
	public MenuCreator() {
		super();
	}

	/**
	 * Constructor
	 * 
	 * @param parent
	 *            the control to which this menu is attached
	 */
	public MenuCreator(Control parent) {
		super();
		_menu = new Menu(parent);
		// Disposes the menu together with the parent control.
		parent.addDisposeListener(this);
		_parent = parent;
	}

	/**
	 * Constructor
	 * 
	 * @param parent
	 *            the menu to which this menu is attached
	 */
	public MenuCreator(Menu parent) {
		super();
		// _parent is not set here, so setMenuLocation(Point) maps from display coordinates and
		// uses the point unchanged.
		_menu = new Menu(parent);
	}

	/**
	 * Releases the SWT resources used by this menu. This method does nothing
	 * if the menu does not exist.
	 */
	public void dispose() {
		if (_menu != null) {
			_menu.dispose();
		}
	}

	/**
	 * Returns the menu.
	 * 
	 * @return the menu
	 */
	public Menu getMenu() {
		return (_menu);
	}

	/**
	 * The parent is used only when a new menu is created. An existing menu keeps its original
	 * parent.
	 */
	public Menu getMenu(Control parent) {
		// A disposed menu is replaced, and the new empty menu is filled again.
		if (_menu == null || _menu.isDisposed()) {
			_menu = new Menu(parent);
			_menuFilled = false;
		}

		if (!_menuFilled) {
			fillMenu(_menu);
			_menuFilled = true;
		}

		return (_menu);
	}

	public Menu getMenu(Menu parent) {
		if (_menu == null || _menu.isDisposed()) {
			_menu = new Menu(parent);
			_menuFilled = false;
		}

		if (!_menuFilled) {
			fillMenu(_menu);
			_menuFilled = true;
		}

		return (_menu);
	}

	public MenuItem addMenuSeparator() {
		return (addMenuItem(null, null, null, SWT.SEPARATOR));
	}

	public MenuItem addMenuSeparator(int index) {
		return (addMenuItem(null, null, null, SWT.SEPARATOR, index));
	}

	public MenuItem addMenuItem(String label, Image image,
			SelectionListener listener, int type) {
		MenuItem item = new MenuItem(_menu, type);
		if (label != null)
			item.setText(label);
		if (image != null)
			item.setImage(image);
		if (listener != null)
			item.addSelectionListener(listener);
		return (item);
	}

	public MenuItem addMenuItem(String label, Image image,
			SelectionListener listener, int type, int index) {
		// SWT requires index to lie between 0 and the current item count.
		MenuItem item = new MenuItem(_menu, type, index);
		if (label != null)
			item.setText(label);
		if (image != null)
			item.setImage(image);
		if (listener != null)
			item.addSelectionListener(listener);
		return (item);
	}

	/**
	 * Fills the menu with items. This method is called the first time the menu
	 * is requested. Subclasses should override this method if necessary.
	 * 
	 * @param menu
	 *            the menu
	 */
	protected void fillMenu(Menu menu) {
	}

	/**
	 * Places the menu at the parent's bottom-left corner; e.g. a 24-pixel-high button gives local
	 * (0, 24) before mapping. Display.getCurrent() is non-null only on the UI thread.
	 */
	public void setMenuLocation(Control parent) {
		// Position below button...
		Point pt = new Point(0, 0 + parent.getSize().y);
		Point locn = Display.getCurrent().map(parent, null, pt);
		_menu.setLocation(locn);
	}

	public void setMenuLocation() {
		setMenuLocation(_parent);
	}

	/**
	 * The point is relative to _parent. Unlike the other overloads, this one also shows the menu.
	 */
	public void setMenuLocation(Point pt) {
		Point locn = new Point(pt.x, pt.y);
		locn = Display.getCurrent().map(_parent, null, locn);
		_menu.setLocation(locn);
		_menu.setVisible(true);
	}

	// ---- DisposeListener interface ----

	public void widgetDisposed(DisposeEvent event) {
		if (_menu != null)
			_menu.dispose();
	}
}
