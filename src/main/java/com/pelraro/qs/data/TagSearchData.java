package com.pelraro.qs.data;

import java.util.List;

/**
 * Tags to pick for a post (tags list or tag search); recommended tags are marked.
 */
public class TagSearchData {
    public List<DocsBean> docs;

    /**
     * Static, so a DocsBean can be created without an outer TagSearchData.
     */
    public static class DocsBean {
        public String tag;
        public boolean recommend;
    }
}
