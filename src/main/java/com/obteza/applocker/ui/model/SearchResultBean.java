/*
 * Pairs a search title with a list of AppInfo entries. Serializable, but serializing succeeds only
 * if the list and every AppInfo in it are serializable too.
 */
package com.obteza.applocker.ui.model;

import java.io.Serializable;
import java.util.List;

public class SearchResultBean implements Serializable {

    public String searchTitle;
    public List<AppInfo> searchData;

    public List<AppInfo> getSearchData() {
        return searchData;
    }

    public String getSearchTitle() {
        return searchTitle;
    }

    public void setSearchData(List<AppInfo> searchData) {
        this.searchData = searchData;
    }

    public void setSearchTitle(String searchTitle) {
        this.searchTitle = searchTitle;
    }
}
