/*
 * Builds and positions an SWT drop-down menu for a JFace action. getMenu creates the menu on
 * demand and recreates it if it was disposed. It calls the fillMenu hook once per menu instance;
 * subclasses override that hook to add entries through addMenuItem and addMenuSeparator. The
 * Control constructor also remembers the parent for positioning and disposes the menu together
 * with it. setMenuLocation maps a point relative to the parent, or to a given control, into
 * display coordinates.
 */
package com.ibm.lconn.statusupdates.ui.search;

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

public class MenuCreator implements IMenuCreator, DisposeListener
{

	  private Menu _menu = null;
	  /**
	   * True once fillMenu has run for the current _menu. It is reset whenever a new menu is
	   * created so the new one gets filled.
	   */
	  private boolean _menuFilled = false;
	  /**
	   * Set only by the Control constructor; the no-argument and Point forms of setMenuLocation
	   * map from it.
	   */
	  private Control _parent = null;

	  /**
	   * Leaves _menu null, so getMenu must run before any addMenuItem or setMenuLocation call.
	   */
	  public MenuCreator()
	  {
	  }

	  public MenuCreator(Control parent)
	  {
	    _menu = new Menu(parent);

	    parent.addDisposeListener(this);

	    _parent = parent;
	  }

	  public MenuCreator(Menu parent)
	  {
	    _menu = new Menu(parent);
	  }

	  public void dispose()
	  {
	    if (_menu != null)
	      _menu.dispose();
	  }

	  public Menu getMenu()
	  {
	    return _menu;
	  }

	  public Menu getMenu(Control parent)
	  {
	    // A disposed menu cannot be reused, so a fresh one is made and marked unfilled.
	    if ((_menu == null) || (_menu.isDisposed()))
	    {
	      _menu = new Menu(parent);
	      _menuFilled = false;
	    }

	    if (!_menuFilled)
	    {
	      fillMenu(_menu);
	      _menuFilled = true;
	    }

	    return _menu;
	  }

	  public Menu getMenu(Menu parent)
	  {
	    if ((_menu == null) || (_menu.isDisposed()))
	    {
	      _menu = new Menu(parent);
	      _menuFilled = false;
	    }

	    if (!_menuFilled)
	    {
	      fillMenu(_menu);
	      _menuFilled = true;
	    }

	    return _menu;
	  }

	  public MenuItem addMenuSeparator()
	  {
	    return addMenuItem(null, null, null, SWT.SEPARATOR);
	  }

	  public MenuItem addMenuSeparator(int index)
	  {
	    return addMenuItem(null, null, null, SWT.SEPARATOR, index);
	  }

	  /**
	   * Appends to _menu and skips a null caption, image or listener. addMenuSeparator relies on
	   * this by passing only SWT.SEPARATOR.
	   */
	  public MenuItem addMenuItem(String caption, Image image, SelectionListener listener, int flags)
	  {
	    MenuItem mi = new MenuItem(_menu, flags);

	    if (caption != null) {
	      mi.setText(caption);
	    }

	    if (image != null) {
	      mi.setImage(image);
	    }

	    if (listener != null) {
	      mi.addSelectionListener(listener);
	    }

	    return mi;
	  }

	  public MenuItem addMenuItem(String caption, Image image, SelectionListener listener, int flags, int index)
	  {
	    MenuItem mi = new MenuItem(_menu, flags, index);

	    if (caption != null) {
	      mi.setText(caption);
	    }

	    if (image != null) {
	      mi.setImage(image);
	    }

	    if (listener != null) {
	      mi.addSelectionListener(listener);
	    }

	    return mi;
	  }

	  protected void fillMenu(Menu _menu)
	  {
	  }

	  public void setMenuLocation(Control item)
	  {
	    // The item's bottom-left corner in its own coordinates, so the menu opens just below it.
	    // For example, a 20-pixel-high item gives (0, 20) before mapping to the display.
	    Point xy = new Point(0, 0 + item.getSize().y);

	    xy = Display.getCurrent().map(item, null, xy);

	    _menu.setLocation(xy);
	  }

	  public void setMenuLocation()
	  {
	    setMenuLocation(_parent);
	  }

	  public void setMenuLocation(Point xy)
	  {
	    // Works on a copy so the caller's point is left unchanged. Unlike the Control form, this
	    // form also shows the menu.
	    xy = new Point(xy.x, xy.y);

	    xy = Display.getCurrent().map(_parent, null, xy);

	    _menu.setLocation(xy);
	    _menu.setVisible(true);
	  }

	  /**
	   * Fires when the Control given to the constructor is disposed and takes the menu with it.
	   */
	  public void widgetDisposed(DisposeEvent event)
	  {
	    if (_menu != null)
	      _menu.dispose();
	  }
}
