package com.ibm.lconn.core.url;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * One entry of the HTTP Via header: "[protocol-name/]protocol-version received-by [(comment)]",
 * where received-by is the proxy's host[:port] or a pseudonym.
 */
public class ViaEntry {

	private final String protocol;
	private final String server;
	private final String comment;

	private ViaEntry(String protocol, String server, String comment) {
		this.protocol = protocol;
		this.server = server;
		this.comment = comment;
	}

	/**
	 * All entries of all Via headers, in the order the proxies added them; empty when there are
	 * none.
	 */
	public static List<ViaEntry> parseViaEntries(HttpServletRequest request) {
		List<ViaEntry> entries = new ArrayList<ViaEntry>();
		Enumeration<String> headers = request.getHeaders(UrlBuilder.HEADER_VIA);
		while (headers != null && headers.hasMoreElements()) {
			for (String part : headers.nextElement().split(",(?![^(]*\\))")) {
				String text = part.trim();
				String comment = null;
				int c = text.indexOf('(');
				if (c != -1) {
					comment = text.substring(c).trim();
					text = text.substring(0, c).trim();
				}
				String[] tokens = text.split("\\s+");
				if (tokens.length >= 2) {
					entries.add(new ViaEntry(tokens[0], tokens[1], comment));
				}
			}
		}
		return entries;
	}

	/** The received-by part: host[:port] or pseudonym. */
	public String getServer() {
		return server;
	}

	@Override
	public String toString() {
		return protocol + " " + server + (comment == null ? "" : " " + comment);
	}
}
