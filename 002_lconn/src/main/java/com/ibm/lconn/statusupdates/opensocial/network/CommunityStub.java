/*
 * Looks up a community's name by UUID. It appends the UUID to the community instance path on the
 * communities base URL, opens that URL with NetworkUrlClient, and SAX-parses the response into
 * CommunitiesSaxParser. The method returns whatever name the handler has collected.
 */
package com.ibm.lconn.statusupdates.opensocial.network;

import com.ibm.lconn.client.bizcard.service.ProfileStatusNew;
import com.ibm.lconn.statusupdates.opensocial.parser.CommunitiesSaxParser;
import com.ibm.socnet.client.base.atom.FeedException;
import com.ibm.socnet.client.base.atom.NetworkUrlClient;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class CommunityStub {
	/*
	 * Returns the name of the community with the given UUID.
	 */
	public static String getCommunityName(String commUUId) {
		String commurl = ProfileStatusNew.getCommunitiesUrl()
				+ "/service/atom/community/instance?communityUuid="
				+ commUUId;
		NetworkUrlClient urlclient = new NetworkUrlClient();
		InputStream in = null;
		// A FeedException is dropped here and leaves in as null, so the parse below fails and that
		// failure is dropped too.
		try {
			in = urlclient.getInputStream(commurl);
		} catch (FeedException e) {

		}
		// The handler is created outside the try so its result can still be returned after a fetch
		// or parse failure. In that case the value is whatever the handler holds without a parsed
		// document.
		CommunitiesSaxParser handler = new CommunitiesSaxParser();
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// The setFeature calls can throw. Any such exception skips parsing in the same way a
			// read failure does.
			spf.setValidating(false);
			spf.setNamespaceAware(true);
			// do not resolve external entities from the server response
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = spf.newSAXParser();
			parser.parse(in, handler);
		} catch (Exception e) {

		}

		return handler.getCommunityName();

	}
}
