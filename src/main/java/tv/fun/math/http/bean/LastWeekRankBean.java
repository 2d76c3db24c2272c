/*
 * Plain data holder for last week's ranking: week number and year, start and end times kept as
 * strings, and a list of per-entry details. Only getters and setters are here, with no parsing or
 * checks.
 */
package tv.fun.math.http.bean;

import java.util.List;

public class LastWeekRankBean {
    /**
     * Week number, read together with year to identify the week.
     */
    private int week;
    /**
     * Stored exactly as received; nothing here parses or checks its format, and the same holds for
     * weekStartTime.
     */
    private String  weekEndTime;
    private String  weekStartTime;
    private int year;
    /**
     * Stays null until setDetails is called, so callers must check before iterating.
     */
    private List<LastWeekItem> details;

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public String getWeekEndTime() {
        return weekEndTime;
    }

    public void setWeekEndTime(String weekEndTime) {
        this.weekEndTime = weekEndTime;
    }

    public String getWeekStartTime() {
        return weekStartTime;
    }

    public void setWeekStartTime(String weekStartTime) {
        this.weekStartTime = weekStartTime;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public List<LastWeekItem> getDetails() {
        return details;
    }

    public void setDetails(List<LastWeekItem> details) {
        this.details = details;
    }

    /**
     * One entry of the details list, holding average rate and time, flower count, test count and a
     * ranking label.
     */
    public static class LastWeekItem {
        /**
         * Kept as a String, so any numeric use needs parsing by the caller.
         */
        private String avgCorrectRate;

        /**
         * Plain int with no unit defined in this class.
         */
        private int avgCostTime;

        private int flowerCount;

        private String rankName;

        /**
         * A String here, while RankingListBean.Item stores ranking as an int, so the two cannot be
         * copied across without conversion.
         */
        private String ranking;

        private int testTimes;

        /**
         * Free-form string; no allowed values are checked in this class.
         */
        private String type;

        public String getAvgCorrectRate() {
            return avgCorrectRate;
        }

        public void setAvgCorrectRate(String avgCorrectRate) {
            this.avgCorrectRate = avgCorrectRate;
        }

        public int getAvgCostTime() {
            return avgCostTime;
        }

        public void setAvgCostTime(int avgCostTime) {
            this.avgCostTime = avgCostTime;
        }

        public int getFlowerCount() {
            return flowerCount;
        }

        public void setFlowerCount(int flowerCount) {
            this.flowerCount = flowerCount;
        }

        public String getRankName() {
            return rankName;
        }

        public void setRankName(String rankName) {
            this.rankName = rankName;
        }

        public String getRanking() {
            return ranking;
        }

        public void setRanking(String ranking) {
            this.ranking = ranking;
        }

        public int getTestTimes() {
            return testTimes;
        }

        public void setTestTimes(int testTimes) {
            this.testTimes = testTimes;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
