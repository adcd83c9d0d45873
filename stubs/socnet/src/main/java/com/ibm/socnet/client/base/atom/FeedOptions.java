// Stand-in for the desktop host's social-network API: paging of a feed request (unset = null).
package com.ibm.socnet.client.base.atom;

public class FeedOptions {
	private Integer count;
	private Integer offset;

	public Integer getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public Integer getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}
}
