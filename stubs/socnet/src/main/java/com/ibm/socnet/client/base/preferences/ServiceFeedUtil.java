// Stand-in for the desktop host's social-network service discovery: 003_base's ServiceFeedUtil
// reads the server's service configurations into accounts.
package com.ibm.socnet.client.base.preferences;

import com.ibm.lconn.client.base.service.Connector;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

public class ServiceFeedUtil {

	public static void loadServiceMap() {
		com.ibm.lconn.client.base.service.ServiceFeedUtil.loadServiceMap();
	}

	/** True when an entry of the server's service configurations has the service's title. */
	public static boolean isServiceDeployed(String service) {
		String feed = com.ibm.lconn.client.base.service.ServiceFeedUtil.getServiceFeedUrl("");
		if (feed == null || feed.isEmpty())
			return false;
		try (InputStream in = new Connector().get(feed)) {
			if (in == null)
				return false;
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			NodeList titles = f.newDocumentBuilder().parse(in).getElementsByTagName("title");
			for (int i = 0; i < titles.getLength(); i++)
				if (service.equalsIgnoreCase(titles.item(i).getTextContent().trim()))
					return true;
		} catch (Exception e) {
			// no feed, no service
		}
		return false;
	}
}
