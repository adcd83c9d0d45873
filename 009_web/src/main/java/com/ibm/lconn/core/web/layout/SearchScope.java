/*
 * A layout node that holds an onSearch string; setOnSearch returns the node through me(), so
 * setter calls can be chained.
 */
package com.ibm.lconn.core.web.layout;

public class SearchScope extends AbstractNode<SearchScope> {
    private String onSearch;

    @Override
    protected SearchScope me() {
        return this;
    }

    public String getOnSearch() {
        return onSearch;
    }

    public SearchScope setOnSearch(String onSearch) {
        this.onSearch = onSearch;
        return me();
    }

}
