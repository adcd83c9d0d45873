package com.ibm.connections.spi.events.object.mutable;

import com.ibm.connections.spi.events.object.ContentData;

/**
 * Content data whose content, language and tags can be changed.
 */
public interface MutableContentData extends ContentData {

    void setContent(String content, ContentData.ContentType type);

    void setContentLanguage(String language);

    void addTag(String tag);

    void removeTag(String tag);
}
