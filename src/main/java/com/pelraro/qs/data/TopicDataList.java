/*
 * Holds the list of topic campaigns. Each campaign has its images, links and a highlight flag as
 * plain public fields filled from the answer.
 */
package com.pelraro.qs.data;

import java.util.List;

/**
 * The topic campaigns (ads/topic/main).
 */
public class TopicDataList {
    public List<TopicBean> ads;

    /**
     * Only the thumbnail and the highlight flag have getters; the other fields are read directly.
     */
    public static class TopicBean {
        public String img;
        public String thumb_img;
        public String link;
        public String banner_img;
        public String banner_link;
        public boolean highlight;

        public String getThumb_img() {
            return thumb_img;
        }

        public boolean isHighlight() {
            return highlight;
        }
    }
}
