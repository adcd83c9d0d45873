package com.ibm.lconn.feed;

/**
 * An Atom link: its target, relation and media type.
 */
public class Link {

	private String href;
	private String rel;
	private String type;

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getRel() {
		return rel;
	}

	public void setRel(String rel) {
		this.rel = rel;
	}

	public void setType(String type) {
		this.type = type;
	}
}
