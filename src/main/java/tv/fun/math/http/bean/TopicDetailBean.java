/*
 * Holds a header image and a two-level list of named groups, each with its own list of
 * CardInfoBean cards. Both lists may be null until set and are kept by reference.
 */
package tv.fun.math.http.bean;

import java.util.List;

/**
 * Topic detail from topic/getDetail: a title image and groups of test bank cards.
 */
public class TopicDetailBean {
    private String titleIcon;
    private List<TopicList> infos;

    public String getTitleIcon() {
        return titleIcon;
    }

    public void setTitleIcon(String titleIcon) {
        this.titleIcon = titleIcon;
    }

    public List<TopicList> getInfos() {
        return infos;
    }

    public void setInfos(List<TopicList> infos) {
        this.infos = infos;
    }

    /**
     * One named group of cards.
     */
    public static class TopicList {
        private String name;
        /**
         * Cards stay in the order given; nothing here sorts them or removes duplicates.
         */
        private List<CardInfoBean> details;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<CardInfoBean> getDetails() {
            return details;
        }

        public void setDetails(List<CardInfoBean> details) {
            this.details = details;
        }
    }
}
