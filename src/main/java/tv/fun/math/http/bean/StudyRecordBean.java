/*
 * Groups a user's study data into four parts: per-period flower totals broken down by difficulty,
 * all-time totals, a ranking flag, and a list of finished tests. Each part has its own nested
 * static type that holds only fields with getters and setters. Every list and object may be null
 * until set and is kept as the same reference the setter was given. Consumers go from flowers to
 * details for the difficulty split, and read records for the test history.
 */
package tv.fun.math.http.bean;

import java.util.List;

/**
 * Study report from user/getStudyResult. inWeeklyList is 1 when ranked last week.
 */
public class StudyRecordBean {
    /**
     * Nothing here stops two entries from sharing the same period type.
     */
    private List<Flowers> flowers;
    private Summary summary;
    /**
     * An int flag rather than a boolean, so values other than 0 and 1 are kept as given.
     */
    private int inWeeklyList;
    private List<Record> records;

    public List<Flowers> getFlowers() {
        return flowers;
    }

    public void setFlowers(List<Flowers> flowers) {
        this.flowers = flowers;
    }

    public Summary getSummary() {
        return summary;
    }

    public void setSummary(Summary summary) {
        this.summary = summary;
    }

    public int getInWeeklyList() {
        return inWeeklyList;
    }

    public void setInWeeklyList(int inWeeklyList) {
        this.inWeeklyList = inWeeklyList;
    }

    public List<Record> getRecords() {
        return records;
    }

    public void setRecords(List<Record> records) {
        this.records = records;
    }

    /**
     * Flowers of one period ("weekly" or "monthly"), split by difficulty in details.
     */
    public static class Flowers {
        /**
         * Not checked against the two period names, so any string is stored.
         */
        private String type;
        /**
         * Stored on its own and not summed from details, so it can differ from the per-difficulty
         * counts if the data differs.
         */
        private int totalCount;
        private List<DetailItem> details;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        public List<DetailItem> getDetails() {
            return details;
        }

        public void setDetails(List<DetailItem> details) {
            this.details = details;
        }
    }

    public static class DetailItem {
        /**
         * A plain int here, while Record carries its difficulty as a preformatted string.
         */
        private int difficulty;
        private int flowerCount;

        public int getDifficulty() {
            return difficulty;
        }

        public void setDifficulty(int difficulty) {
            this.difficulty = difficulty;
        }

        public int getFlowerCount() {
            return flowerCount;
        }

        public void setFlowerCount(int flowerCount) {
            this.flowerCount = flowerCount;
        }
    }

    /**
     * All-time totals; costTime is in seconds.
     */
    public static class Summary {
        private int testTimes;
        private int completeItemCount;
        /**
         * An int of seconds here but a String in Record, so the two cannot be compared directly.
         * For example, 3725 means 1 hour, 2 minutes and 5 seconds.
         */
        private int costTime;

        public int getTestTimes() {
            return testTimes;
        }

        public void setTestTimes(int testTimes) {
            this.testTimes = testTimes;
        }

        public int getCompleteItemCount() {
            return completeItemCount;
        }

        public void setCompleteItemCount(int completeItemCount) {
            this.completeItemCount = completeItemCount;
        }

        public int getCostTime() {
            return costTime;
        }

        public void setCostTime(int costTime) {
            this.costTime = costTime;
        }
    }

    /**
     * One finished test; all texts except score and flowerCount come preformatted.
     */
    public static class Record {
        private String updateTime;
        private String itemBankName;
        /**
         * Score keeps its fraction, for example 87.5, while flowerCount is a whole number.
         */
        private float score;
        private int flowerCount;
        /**
         * correctRate and costTime are display strings, so they must be parsed before they can be
         * sorted or summed.
         */
        private String correctRate;
        private String costTime;
        private String difficulty;
        private String grade;

        public String getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public String getItemBankName() {
            return itemBankName;
        }

        public void setItemBankName(String itemBankName) {
            this.itemBankName = itemBankName;
        }

        public float getScore() {
            return score;
        }

        public void setScore(float score) {
            this.score = score;
        }

        public int getFlowerCount() {
            return flowerCount;
        }

        public void setFlowerCount(int flowerCount) {
            this.flowerCount = flowerCount;
        }

        public String getCorrectRate() {
            return correctRate;
        }

        public void setCorrectRate(String correctRate) {
            this.correctRate = correctRate;
        }

        public String getCostTime() {
            return costTime;
        }

        public void setCostTime(String costTime) {
            this.costTime = costTime;
        }

        public String getDifficulty() {
            return difficulty;
        }

        public void setDifficulty(String difficulty) {
            this.difficulty = difficulty;
        }

        public String getGrade() {
            return grade;
        }

        public void setGrade(String grade) {
            this.grade = grade;
        }
    }
}
