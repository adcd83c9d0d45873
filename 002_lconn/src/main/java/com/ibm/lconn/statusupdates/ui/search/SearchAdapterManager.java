/*
 * Registry of the four search adapters, keyed by their type strings. loadAdapters must run before
 * getAdapter can find anything, and getAdapterTotal counts only what has been loaded.
 * getAdapterTypes and getAdapterLabels read the singletons directly, in the order profiles, all,
 * my, public communities, so they work even before loading.
 */
package com.ibm.lconn.statusupdates.ui.search;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class SearchAdapterManager {

	private static SearchAdapterManager instance = null;
	private Hashtable _adapters = null;

	public static SearchAdapterManager getInstance()
	{
		if (instance == null) {
			instance = new SearchAdapterManager();
		}
		return instance;
	}

	private SearchAdapterManager()
	{
		_adapters = new Hashtable();
	}

	public void loadAdapters() 
	{
		addAdapter(ProfilesSearchAdapter.getInstance());
		addAdapter(CommunitiesAdapter.getInstance());
		addAdapter(MyCommunitiesAdapter.getInstance());
		addAdapter(PublicCommunitiesAdapter.getInstance());
	}

	public ISearchAdapter getAdapter(String type)
	{
		// Returns null for an unknown type or before loadAdapters has run;
		// getAdapter("pubcommunities"), for example, is null until then.
		return (ISearchAdapter)this._adapters.get(type);
	}

	private void addAdapter(ISearchAdapter adapterInstance)
	{
		// Hashtable.contains tests values, not keys, so calling loadAdapters again adds nothing
		// and the total stays 4.
		if (!this._adapters.contains(adapterInstance)) {
			this._adapters.put(adapterInstance.getType(), adapterInstance);
		}
	}

	public int getAdapterTotal()
	{
		return this._adapters.size();
	}

	public List getAdapterTypes()
	{
		ArrayList types = new ArrayList();
		types.add(ProfilesSearchAdapter.getInstance().getType());
		types.add(CommunitiesAdapter.getInstance().getType());
		types.add(MyCommunitiesAdapter.getInstance().getType());
		types.add(PublicCommunitiesAdapter.getInstance().getType());
		return types;
	}

	public List getAdapterLabels()
	{
		ArrayList types = new ArrayList();
		types.add(ProfilesSearchAdapter.getInstance().getLabel());
		types.add(CommunitiesAdapter.getInstance().getLabel());
		types.add(MyCommunitiesAdapter.getInstance().getLabel());
		types.add(PublicCommunitiesAdapter.getInstance().getLabel());
		return types;
	}

}
