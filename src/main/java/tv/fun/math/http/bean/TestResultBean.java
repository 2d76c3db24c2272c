/*
 * Result of one test: correct rate as a string, flower count, a limit flag and a score, held as a
 * Serializable bean.
 */
package tv.fun.math.http.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape and changing fields
 * changes it.
 */
public class TestResultBean implements Serializable{
    private String correctRate;

    private int flowerCount;
    
    /**
     * Because the getter is isLimit() and the setter setLimit(), bean tools see this as a property
     * named limit, not isLimit.
     */
    private boolean isLimit;
    
    private int score;

    public String getCorrectRate() {
        return correctRate;
    }

    public void setCorrectRate(String correctRate) {
        this.correctRate = correctRate;
    }

    public int getFlowerCount() {
        return flowerCount;
    }

    public void setFlowerCount(int flowerCount) {
        this.flowerCount = flowerCount;
    }

    public boolean isLimit() {
        return isLimit;
    }

    public void setLimit(boolean limit) {
        isLimit = limit;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
