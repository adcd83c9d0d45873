/*
 * Holds the five string fields of an attachment. It is filled either from a file name and web path
 * or from a leaf's JSON list. serialize writes the fields back in the same order, so a serialized
 * attachment rebuilds into an equal one.
 */
package com.ibm.lconn.events.internal.object;

import com.ibm.lconn.events.internal.Attachment;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One attachment: file name and web path given at creation, version, file system location (relative
 * to the source's file store) and content type set later. Serialized as
 * [version, fileName, fileSystemLocation, webPath, contentType].
 */
public class DefaultAttachment extends JSONAwareEventObject implements Attachment, EventObjectLeafSerializer {

	private String version = null;
	private String fileName = null;
	private String fileSystemLocation = null;
	private String webPath = null;
	private String contentType = null;

	protected DefaultAttachment(String fileName, String webPath) {
		this.fileName = fileName;
		this.webPath = webPath;
	}

	/**
	 * Reads positions 0 to 4 in the order serialize writes them. A list with fewer than five
	 * elements makes get throw IndexOutOfBoundsException.
	 */
	protected DefaultAttachment(LeafData data) {
		List<String> list = expandJSONStringToStringList(data.getData());
		this.version = list.get(0);
		this.fileName = list.get(1);
		this.fileSystemLocation = list.get(2);
		this.webPath = list.get(3);
		this.contentType = list.get(4);
	}

	public String getVersion() {
		return this.version;
	}

	/**
	 * The setters change fields that hashCode uses. Do not change an attachment that is already in
	 * a HashSet, such as those in DefaultAttachmentData, or the set may no longer find it.
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	public String getFileName() {
		return this.fileName;
	}

	public String getFileSystemLocation() {
		return this.fileSystemLocation;
	}

	public void setFileSystemLocation(String fsLocation) {
		this.fileSystemLocation = fsLocation;
	}

	public String getWebPath() {
		return this.webPath;
	}

	public void setWebPath(String webPath) {
		this.webPath = webPath;
	}

	public String getContentType() {
		return this.contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	@Override
	public int hashCode() {
		return Objects.hash(version, fileName, fileSystemLocation, webPath, contentType);
	}

	@Override
	public boolean equals(Object obj) {
		// Compares the serialized JSON strings, which contain the same five fields that hashCode
		// hashes, so equal attachments have equal hash codes. The getClass check keeps subclasses
		// unequal to this class.
		return obj != null && getClass() == obj.getClass() && serialize().equals(((DefaultAttachment) obj).serialize());
	}

	public String serialize() {
		List<String> list = new ArrayList<String>(5);
		list.add(this.version);
		list.add(this.fileName);
		list.add(this.fileSystemLocation);
		list.add(this.webPath);
		list.add(this.contentType);
		return flattenStringListToJSONString(list);
	}
}
