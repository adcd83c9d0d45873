/*
 * Holds a sample OpenSocial activity-stream response of three status-update entries as a string,
 * together with a main that only creates an instance.
 */
package com.ibm.lconn.statusupdates.opensocial.parser;

public class ConnectionsJsonParser {

	/**
	 * The top level carries startIndex 0, totalResults 3, itemsPerPage 3 and an entry array. Each
	 * entry has actor, content, published, verb and an object with summary, id, replies and likes.
	 * The first two entries have likes.totalItems 0 and no items, while the third has totalItems 2
	 * with two like items, so the likes loop in ConnectionsEntryNetworkUpdatesParser would build
	 * two recommendations. Because entry is an array here, parseJson, which casts entry to a
	 * JSONObject, can only take one element wrapped as {"entry": ...}.
	 */
	public String dummyJson="{\"startIndex\":0,\"totalResults\":3,\"entry\":[{\"actor\":{\"objectType\":\"person\",\"id\":\"c0ba64c0-207d-102b-92e7-836dfc9048bb\",\"displayName\":\"ALEX SAMPLE\"},\"content\":\"testing status update\n\",\"published\":\"2011-11-23T05:33:04.928Z\",\"object\":{\"summary\":\"testing status update\n\",\"replies\":{\"totalItems\":0,\"url\":\"http://intranet.example/ic4/connections/opensocial/rest/ublog/@all/@all/d4b65585-24b7-4c26-8af3-fea22938018f/comments\"},\"objectType\":\"note\",\"id\":\"d4b65585-24b7-4c26-8af3-fea22938018f\",\"likes\":{\"totalItems\":0,\"url\":\"http://intranet.example/ic4/connections/opensocial/rest/ublog/@all/@all/d4b65585-24b7-4c26-8af3-fea22938018f/recommendations\"}},\"verb\":\"add\"},{\"actor\":{\"objectType\":\"person\",\"id\":\"c0ba64c0-207d-102b-92e7-836dfc9048bb\",\"displayName\":\"ALEX SAMPLE\"},\"content\":\"testing status updates\",\"published\":\"2011-11-23T05:35:25.442Z\",\"object\":{\"summary\":\"testing status updates\",\"replies\":{\"totalItems\":0,\"url\":\"http://intranet.example/ic4/connections/opensocial/rest/ublog/@all/@all/9437f700-9f82-4a1a-ac61-5c5766dfb156/comments\"},\"objectType\":\"note\",\"id\":\"9437f700-9f82-4a1a-ac61-5c5766dfb156\",\"likes\":{\"totalItems\":0,\"url\":\"http://intranet.example/ic4/connections/opensocial/rest/ublog/@all/@all/9437f700-9f82-4a1a-ac61-5c5766dfb156/recommendations\"}},\"verb\":\"add\"},{\"actor\":{\"objectType\":\"person\",\"id\":\"c0ba64c0-207d-102b-92e7-836dfc9048bb\",\"displayName\":\"ALEX SAMPLE\"},\"content\":\"testing ST\",\"published\":\"2011-11-25T12:39:18.702Z\",\"object\":{\"summary\":\"testing ST\",\"replies\":{\"totalItems\":0,\"url\":\"http://intranet.example/ic4/connections/opensocial/rest/ublog/@all/@all/83afac83-d567-4c45-8935-7fe689005ba6/comments\"},\"objectType\":\"note\",\"id\":\"83afac83-d567-4c45-8935-7fe689005ba6\",\"likes\":{\"items\":[{\"objectType\":\"like\",\"author\":{\"objectType\":\"person\",\"id\":\"c0ba64c0-207d-102b-92e7-836dfc9048bb\",\"displayName\":\"ALEX SAMPLE\"},\"id\":\"e8254c62-3c07-43b1-b2b7-e0d59ec55e7d\",\"published\":\"2011-11-25T12:39:26.002Z\",\"url\":\"\"},{\"objectType\":\"like\",\"author\":{\"objectType\":\"person\",\"id\":\"e77f1dc0-edfb-102b-87ad-a1760d15112d\",\"displayName\":\"testuser@example\"},\"id\":\"c43da2c7-31bd-4e12-88e3-18da5333bdae\",\"published\":\"2011-11-25T12:46:29.734Z\",\"url\":\"\"}],\"totalItems\":2,\"url\":\"http://intranet.example/ic4/connections/opensocial/rest/ublog/@all/@all/83afac83-d567-4c45-8935-7fe689005ba6/recommendations\"}},\"verb\":\"add\"}],\"itemsPerPage\":3}";
	/**
	 * Builds a parser and does nothing else; no parsing runs.
	 */
	public static void main(String[] args) {
		ConnectionsJsonParser jp = new ConnectionsJsonParser();

	}

}
