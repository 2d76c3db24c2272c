package tv.fun.math.http.bean;

/**
 * One topic: objectId is the topic id sent as topicId.
 */
public class TopicBean {
    private int objectId;
    private String title;

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
