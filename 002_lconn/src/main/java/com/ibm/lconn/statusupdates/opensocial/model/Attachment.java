package com.ibm.lconn.statusupdates.opensocial.model;

/**
 * A file attached to a status update: its download URL, shown name, thumbnail and whether it is an image.
 */
public class Attachment {

	private String attachmentUrl;
	private String displayname;
	private String thumbnailUrl;
	private boolean image;

	public String getAttachmentUrl() {
		return attachmentUrl;
	}

	public void setAttachmentUrl(String attachmentUrl) {
		this.attachmentUrl = attachmentUrl;
	}

	public String getDisplayname() {
		return displayname;
	}

	public void setDisplayname(String displayname) {
		this.displayname = displayname;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public boolean isImage() {
		return image;
	}

	public void setImage(boolean image) {
		this.image = image;
	}
}
