package tv.fun.math.http.bean;

import java.util.List;

/**
 * Topic list from launcher/v1, kept app-wide by FunApplication.
 */
public class TopicListBean {
    private List<TopicBean> topics;

    public List<TopicBean> getTopics() {
        return topics;
    }

    public void setTopics(List<TopicBean> topics) {
        this.topics = topics;
    }
}
