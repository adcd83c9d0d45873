/*
 * Contract for a search source: label, type key, info text, search.
 */
package com.ibm.lconn.statusupdates.ui.search;

public interface ISearchAdapter
{
	public String getLabel();
	public Object[] search(String searchStr);
	public String getType();
	public String getInfoText();


}
