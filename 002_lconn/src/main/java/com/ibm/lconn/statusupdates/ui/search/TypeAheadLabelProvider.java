/*
 * Turns elements shown in a type-ahead list into text. Strings pass through unchanged, communities
 * give their community name, and authors give their name with the email appended in angle brackets
 * when one is present. Matching text and primary label are built the same way. Tooltip and object
 * name handle only strings, image and secondary label are always null, and every element is
 * selectable.
 */
package com.ibm.lconn.statusupdates.ui.search;

import com.ibm.lconn.statusupdates.opensocial.model.Author;
import com.ibm.lconn.statusupdates.opensocial.model.Community;

import org.eclipse.swt.graphics.Image;

public class TypeAheadLabelProvider{

	public boolean isSelectable(Object element) {
		return true;
	}

	public Image getImage(Object element) {
		return null;
	}

	public String getMatchingText(Object element) {
		if ( element instanceof String ) {
			// the default adapter deals with String elements
			return (String) element;
		}
		else 
			if ( element instanceof Community ) {
			return ( (Community) element).getCommunityName();
		}
			else if(element instanceof Author)
			{
				String matchingText = ((Author)element).getName();
				try
				{
					// Any exception while reading the email is swallowed and the bare name is
					// returned. Name N with email E gives "N<E>" with no space before the bracket.
					if (((Author)element).getEmail()!=null)
						matchingText += "<"+((Author)element).getEmail()+">";
				}
				catch(Exception e){}
				return  matchingText ;
				
			}
		else
		return null;
	}

	public String getPrimaryLabel(Object element) {
		if ( element instanceof String ) {
			// the default adapter deals with String elements
			return (String) element;
		}
		else if ( element instanceof Community ) {
			return ( (Community) element).getCommunityName();
		} 
		else if(element instanceof Author)
		{
			String primaryLabel = ((Author)element).getName();
			try
			{
				if (((Author)element).getEmail()!=null)
					primaryLabel += "<"+((Author)element).getEmail()+">";
			}
			catch(Exception e){}
			return  primaryLabel ;
		}
		else
        return null;
	}

	public String getSecondaryLabel(Object element) {
		return null;
	}

	public void dispose() {}
	
	/**
	 * Only String elements get a tooltip; all other elements return null.
	 */
	public String getToolTipText(Object element) {
		if ( element instanceof String ) {
			return (String) element;
		}
		else
		return null;
	}
	
	public String getObjectName(Object element) {
		if ( element instanceof String ) {
			// the default adapter deals with String elements
			return (String) element;
		}
		else
		return null;
	}
	
}
