/*
 * A flat cell model for a grid: type tells a title cell from a card cell, and the other fields
 * match CardInfoBean's name, corner tag, image, lock and object id.
 */
package tv.fun.math.utils;

/**
 * One cell of the category grid: type 0 is a group title, type 1 a test bank card.
 */
public class CategoryItem {
    /**
     * No check is made, so values other than 0 and 1 are stored as given.
     */
    private int type;
    private String name;
    private String cornerTag;
    private String image;
    private boolean lock;
    private int objectId;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCornerTag(String cornerTag) {
        this.cornerTag = cornerTag;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }
}
