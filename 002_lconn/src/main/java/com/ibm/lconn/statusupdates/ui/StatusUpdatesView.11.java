package com.ibm.lconn.statusupdates.ui;

import com.ibm.lconn.client.base.Activator;
import com.ibm.lconn.statusupdates.opensocial.helper.OpenSocialStatusUpdateHelper;
import org.eclipse.ui.part.ViewPart;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.html.HTMLElement;

public class StatusUpdatesView extends ViewPart {

	/**
	 * Checks whether is view system defined. The header title is checked against
	 * the names of the views specific in the SnS stack
	 * 
	 * @return true, if is view system defined
	 */
	public boolean isViewSystemDefined() {
		// A null header title throws a NullPointerException at the first comparison.
		String viewTitle = OpenSocialStatusUpdateHelper._headertitle;			
		// Titles are compared ignoring case, but trailing spaces are not trimmed, so each name
		// counts only with the exact number of spaces listed.
		if (viewTitle.equalsIgnoreCase(Activator.getResourceString("str.all") + " ")
				|| viewTitle.equalsIgnoreCase(Activator.getResourceString("str.statusupdates") + " ")
				|| viewTitle.equalsIgnoreCase(Activator.getResourceString("str.activities") + " ")
				|| viewTitle.equalsIgnoreCase(Activator.getResourceString("str.blogs") + " ")
				|| viewTitle.equalsIgnoreCase(Activator.getResourceString("str.bookmarks") + " ")
				|| viewTitle.equalsIgnoreCase(Activator.getResourceString("str.communities") + " ")
				|| viewTitle.equalsIgnoreCase(Activator.getResourceString("str.files") + " ")
				|| viewTitle.equalsIgnoreCase(Activator.getResourceString("str.forums") + " ")
				|| viewTitle.equalsIgnoreCase(Activator.getResourceString("str.profiles") + " ")
				|| viewTitle.equalsIgnoreCase(Activator.getResourceString("str.wikis") + " ")) {
			return true;
		}
		
		// The suffix must match exactly: "str.all" with two trailing spaces and most other names
		// with none count here, while the one-space forms were checked above.
		if (viewTitle.equalsIgnoreCase(Activator.getResourceString("str.all") + "  ")
				||viewTitle.equalsIgnoreCase(Activator.getResourceString("str.statusupdates"))
				||viewTitle.equalsIgnoreCase(Activator.getResourceString("str.activities"))
				||viewTitle.equalsIgnoreCase(Activator.getResourceString("str.blogs"))
				||viewTitle.equalsIgnoreCase(Activator.getResourceString("str.bookmarks"))
				||viewTitle.equalsIgnoreCase(Activator.getResourceString("str.communities"))
				||viewTitle.equalsIgnoreCase(Activator.getResourceString("str.files"))
				||viewTitle.equalsIgnoreCase(Activator.getResourceString("str.forums"))
				||viewTitle.equalsIgnoreCase(Activator.getResourceString("str.people"))
				||viewTitle.equalsIgnoreCase(Activator.getResourceString("str.wikis"))
				||viewTitle.equalsIgnoreCase(Activator.getResourceString("str.tags"))) {
				return true;
				
		}

		// Here "str.communities" counts only with two trailing spaces.
		if (viewTitle.equalsIgnoreCase(Activator.getResourceString("str.all"))
				|| viewTitle.equalsIgnoreCase(Activator.getResourceString("str.mynetworkandpeople"))
				|| viewTitle.equalsIgnoreCase(Activator.getResourceString("str.mynetwork"))
				|| viewTitle.equalsIgnoreCase(Activator.getResourceString("str.peopleifollow"))
				|| viewTitle.equalsIgnoreCase(Activator.getResourceString("str.myupdates"))
				||viewTitle.equalsIgnoreCase(Activator.getResourceString("str.communities") + "  ")) {
			    return true;
		}

		return false;
		
	}
	
	/**
	 * Searches the first child nodes of the given element for the INPUT named
	 * "entryUrl" and reads its value.
	 * 
	 * @param pElementOfType
	 *            the element whose first child nodes are searched
	 * @return the entry url, or null if no such input is found
	 */
	private static String parseEntryURL(HTMLElement pElementOfType) {
		
		String entryURL = null;

		NodeList nodeList = getFirstChildNodes(pElementOfType);

		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			
			// The tag name is matched ignoring case, but the "entryUrl" name below must match case
			// exactly.
			if(node.getNodeName().equalsIgnoreCase("INPUT")) {
				boolean hasAttributes = false;
				// If hasAttributes() throws, the trace is printed and the node is treated as
				// having no attributes, so the search goes on.
				try {
					hasAttributes = node.hasAttributes();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(hasAttributes) {	
					NamedNodeMap attributes = node.getAttributes();
					Node nameNode = attributes.getNamedItem("name");
					 if(nameNode != null && nameNode.getNodeValue().equals("entryUrl")) {
						 entryURL = attributes.getNamedItem("value").getNodeValue();
						 // The first matching INPUT wins; any later ones are ignored.
						 break;
					 }
				}
			}
		}
		return entryURL;
	}

	

}
