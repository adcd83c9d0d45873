/*
 * Combines the public MutableCorrelationData contract with the read accessors of
 * InternalCorrelationData, and adds writes for the correlated item: its content together with a
 * content type, its content language, and adding or removing one tag at a time.
 */
package com.ibm.lconn.events.internal.spi.object.mutable;

import com.ibm.connections.spi.events.object.ContentData;
import com.ibm.connections.spi.events.object.mutable.MutableCorrelationData;
import com.ibm.lconn.events.internal.spi.object.InternalCorrelationData;

public interface InternalMutableCorrelationData extends MutableCorrelationData, InternalCorrelationData {

	public abstract void setCorrelationItemContent(String contentValue, ContentData.ContentType contentType);

	public abstract void setCorrelationItemContentLanguage(String contentLanguage);

	public abstract void addCorrelationItemTag(String tagArg);

	public abstract void removeCorrelationItemTag(String tagArg);

}
