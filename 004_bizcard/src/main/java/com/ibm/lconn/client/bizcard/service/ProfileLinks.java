/*
 * Builds the clickable links shown on a business card from a JSON link list. For other accounts,
 * the list is fetched lazily from the profile service's "/config/configData.js". Each entry
 * becomes a LinkAction, and updateLinks later fills its URL from a person's id map. For SmartCloud
 * accounts, setLinkList supplies the list and getLinksSmartCloud turns it into always-enabled
 * links with fixed hrefs. A static table maps service names to localized labels. _url holds the
 * base URL the current list belongs to, so updateUrl refetches only when it changes.
 */
package com.ibm.lconn.client.bizcard.service;

import com.ibm.lconn.client.base.Activator;
import com.ibm.lconn.client.base.common.platform.AccountsHelper;
import com.ibm.lconn.client.bizcard.Messages;
import com.ibm.rcp.bizcard.api.BusinessCardLink;
import com.ibm.rcp.bizcard.api.IBusinessCardLink;
import com.ibm.socnet.client.base.json.Json;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProfileLinks {

	public String _url = null;

	private ProfileService _service = null;
	private Json _linkList = null;
	
	/**
	 * Maps service names to display labels. "files" reuses the quickr label, and "forums" falls
	 * back to the Messages label when the resource lookup throws.
	 */
	private static HashMap _map = new HashMap();
	static {
		_map.put("activities", Messages.str_link_activities);
		_map.put("blogs", Messages.str_link_blogs);
		_map.put("communities", Messages.str_link_communities);
		_map.put("profiles", Messages.str_link_profiles);
		_map.put("quickr", Messages.str_link_quickr);
		_map.put("dogear", Messages.str_link_dogear);
		_map.put("wikis", Messages.str_link_wiki);
		_map.put("files", Messages.str_link_quickr);
		try{
			String str = Activator.getResourceString("str.forums");
			_map.put("forums", str);
		} catch (Exception e) {
			_map.put("forums", Messages.str_link_forums);
		}
	}
	
	public ProfileLinks(ProfileService service) {
		_service = service;
		initializeLock = new Object();
	}
	
	/*
	 * Lock guarding the lazy loading of the link feed
	 */
	private Object initializeLock;
	/*
	 * Mark that the link feed has been loaded
	 */
	private boolean initialized = false;

	public IBusinessCardLink[] getLinks() {
		// The link feed is loaded lazily on the first call.
		synchronized(initializeLock){
			// A null list is fetched again on every call, so an earlier fetch that produced
			// nothing is retried.
			if (! initialized || _linkList == null) {
				updateLinkFeed();
				initialized = true;
			}
		}

		if (_linkList != null) {
			List links = _linkList.getList();

			if (links != null) {
				IBusinessCardLink[] array = new IBusinessCardLink[links.size()];

				for (int i = 0; i < links.size(); ++i) {
					Json item = (Json) links.get(i);

					// New LinkAction objects are built on each call, so the enabled state and URL
					// from one person never carry over to another.
					IBusinessCardLink linkAction = new LinkAction(item);
					array[i] = linkAction;
					
					// By default, disabled until updateLink fills in a value.
					linkAction.setEnabled(false);
				}

				return array;
			}
		}

		return null;
	}

	public void setLinkList(Json links) {
		_linkList = links;
	}

	public IBusinessCardLink[] getLinksSmartCloud() {

		if (_linkList != null) {
			List links = _linkList.getList();

			if (links != null) {
				java.util.Iterator it = links.iterator();
				while (it.hasNext()) {
					Json item = (Json) it.next();
					String name = item.get("name").toString();
					// Blogs and wikis entries are removed from the held list itself, so later
					// calls no longer see them either.
					if (name.equals("blogs") || name.equals("wikis")) {
						it.remove();
					}
				}
				IBusinessCardLink[] array = new IBusinessCardLink[links.size()];

				for (int i = 0; i < links.size(); ++i) {
					Json item = (Json) links.get(i);

					IBusinessCardLink linkAction = new LinkActionSmartCloud(item);
					array[i] = linkAction;

					linkAction.setEnabled(true);
				}

				return array;
			}
		}

		return null;
	}	
	
	/**
	 * Pairs of {placeholder name used in url_pattern, key in the person id map}.
	 */
	private static final String[][] linkMap = { 
            {"userid", "userId"}, 
            {"displayName", "name"}, 
            {"email", "email"},
            {"uid", "uid"} };

    private Map loadMap(Map personIdMap) throws UnsupportedEncodingException {
        Map map = new HashMap();
        for (int i = 0; i < linkMap.length; i++) {
            // Keys missing from the person map are skipped, so their placeholders later expand to
            // nothing.
            if (!personIdMap.containsKey(linkMap[i][1])) {
                continue;
            }
            Object value = personIdMap.get(linkMap[i][1]);
            
            // Display names encode spaces as %20 rather than +
            if (linkMap[i][0].equals("displayName")) {
                // URLEncoder turns spaces into "+": "Test User" becomes "Test+User". For display
                // names this is then rewritten to "Test%20User".
                map.put(linkMap[i][0], URLEncoder.encode((String)value, "UTF-8").replaceAll("\\+", "%20"));
            } else {
                map.put(linkMap[i][0], URLEncoder.encode((String)value, "UTF-8"));
            }
        }
        return map;
    }
    
    public void updateLinks(IBusinessCardLink[] links, Map personIdMap) throws UnsupportedEncodingException {
        Map map = loadMap(personIdMap);
        
        if (links != null) {
            for (int i = 0; i < links.length; ++i) {
                // Each entry must be a LinkAction, as built by getLinks; null entries are skipped.
                LinkAction linkAction = (LinkAction) links[i];

                if (linkAction != null) {
                    linkAction.updateLink(map);
                }
            }
        }
    }

	public void updateUrl(String url) {
		// A null URL, or one shorter than two characters, drops both the list and the URL.
		// Otherwise the feed is reloaded only when the URL differs from the one held.
		if ((url == null) || (url.length() < 2)) {
			_linkList = null;
			_url = null;
		} else if (! url.equals(_url)) {
			// The feed loads before _url changes, so updateLinkFeed still compares the service
			// base URL against the old value.
			updateLinkFeed();
			_url = url;
		}
	}

	private void updateLinkFeed() {
		if (_service == null) {
			_linkList = null;
			return;
		}

		if (_service.serviceIsAvailable()) {
			String baseUrl = _service.getBaseUrl();
			if ((baseUrl != null) && (baseUrl.length() > 2)) {
				// Fetches when no list is held or the service base URL differs from _url;
				// SmartCloud accounts never fetch here.
				if ((_linkList == null)	|| (! baseUrl.equals(_url))) {
					if (!AccountsHelper.getDefault().isSmartCloudAccount()){ //Unless the account is smart cloud
						_linkList = _service.getJsonData("/config/configData.js");
					}
				}
			}
		}
	}

	private class LinkAction extends BusinessCardLink {

		private Json _entry = null;

		private LinkAction(Json link) {
			if (link != null) {
				_entry = link;

				// A string name found in the label table shows its label, e.g. "wikis" shows the
				// wiki label. Other string names show as they are, and a non-string name leaves
				// the text unset.
				Object name = _entry.get("name");

				if (name instanceof String) {
					Object label = _map.get(name);

					if (label instanceof String) {
						name = label;
					}

					setText((String) name);
				}
			}
		}

		public void updateLink(Map map) {
			if (_entry == null) return;
				
			Object base = _entry.get("location");
			Object pat = _entry.get("url_pattern");
			
			if (! (base instanceof String) || ! (pat instanceof String)) return;
			
			// The template is location followed by url_pattern, e.g. a location plus
			// "/view?key={email}".
			String pattern = new StringBuilder(String.valueOf(base)).append((String)pat).toString();
            
			StringBuffer url = new StringBuffer();

			// State 0 copies characters and state 1 is inside braces; start marks the first
			// character of the placeholder name.
			int state = 0;
			int start = 0;

			for (int loop = 0; loop < pattern.length(); ++loop) {
				char test = pattern.charAt(loop);

				if (state == 0) {
					if (test == '{') {
						start = loop + 1;
						state = 1;
					} else {
						url.append(test);
					}
				} else {
					if (test == '}') {
						String arg = pattern.substring(start, loop);

						Object value = map.get(arg);
						
						// Any placeholder with a non-empty value enables the link, and empty or
						// missing values expand to nothing. For example, "/view?key={email}" with
						// no email gives "/view?key=" and leaves the link disabled. An unmatched
						// "{" drops the rest of the template.
						if ((value instanceof String) && (((String) value).length() > 0)) {
							setEnabled(true);
							url.append((String) value);
						}

						state = 0;
					}
				}
			}
            
            // A wikis link is enabled whenever the map has a userid key, even if no placeholder in
            // it had a value.
            if ( _entry.get("name").equals("wikis") && pattern != null && !pattern.equals("") && map.containsKey("userid") ){ 
                setEnabled(true);                           
            }
           
            
            setUrl(url.toString());
        }

	}
	
private class LinkActionSmartCloud extends BusinessCardLink {
		
		private Json _entry = null;
		private LinkActionSmartCloud(Json link) {
			if (link != null){
			_entry = link;

			Object name = _entry.get("name");

			if (name instanceof String) {
				Object label = _map.get(name);

				if (label instanceof String) {
					name = label;
				}

				setText((String) name);

				// The href is used as the URL without any placeholder expansion.
				setUrl(_entry.get("href") + "");
			}
		}
	}

	}

}
