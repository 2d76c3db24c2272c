/*
 * Plain data holder for one test bank card. Five private fields each have a getter and setter with
 * no checks, so any value, null included, is stored as given and read back unchanged.
 */
package tv.fun.math.http.bean;

/**
 * One test bank card; objectId is the item bank id.
 */
public class CardInfoBean {
    private int objectId;
    private String name;
    private String image;
    private String cornerTag;
    /**
     * Defaults to false, so a card counts as unlocked unless true is set.
     */
    private boolean lock;

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCornerTag() {
        return cornerTag;
    }

    public void setCornerTag(String cornerTag) {
        this.cornerTag = cornerTag;
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }
}
