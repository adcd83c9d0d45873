package com.ibm.lconn.statusupdates.opensocial.model;

/**
 * The result of a file upload (or the file found under the same name): library, URLs, name, author, last modifier and time; error is "" on success, else FILES_AUTHORIZATION_ERROR or FILES_GENERIC_ERROR.
 */
public class Files {

	private String libraryId;
	private String url;
	private String imageUrl;
	private String name;
	private String authorname;
	private String modifier;
	private String modifiedDate;
	private String error = "";

	public String getLibraryId() {
		return libraryId;
	}

	public void setLibraryId(String libraryId) {
		this.libraryId = libraryId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAuthorname(String authorname) {
		this.authorname = authorname;
	}

	public String getModifier() {
		return modifier;
	}

	public void setModifier(String modifier) {
		this.modifier = modifier;
	}

	public String getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(String modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public boolean isSuccess() {
		return error.length() == 0;
	}
}
