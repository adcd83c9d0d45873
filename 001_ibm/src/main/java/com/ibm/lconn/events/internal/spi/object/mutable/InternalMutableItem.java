/*
 * Combines the public MutableItem contract with InternalItem's read accessors and adds setters for
 * content with its content type and for content language, plus adding or removing one tag.
 */
package com.ibm.lconn.events.internal.spi.object.mutable;

import com.ibm.connections.spi.events.object.ContentData;
import com.ibm.connections.spi.events.object.mutable.MutableItem;
import com.ibm.lconn.events.internal.spi.object.InternalItem;

public interface InternalMutableItem extends MutableItem, InternalItem {

	public abstract void setContent(String contentValue, ContentData.ContentType contentType);

	public abstract void setContentLanguage(String contentLanguage);

	public abstract void addTag(String tagArg);

	public abstract void removeTag(String tagArg);

}
