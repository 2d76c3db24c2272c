/*
 * Data holder for one ranking list: a single list of Item rows, each with account, city, item bank
 * name, averages, flower count, test count and ranking. No logic beyond getters and setters.
 */
package tv.fun.math.http.bean;

import java.util.List;

public class RankingListBean {
    /**
     * Null until setInfos is called; an empty list and a missing list are different cases for
     * callers.
     */
    private List<Item> infos;

    public List<Item> getInfos() {
        return infos;
    }

    public void setInfos(List<Item> infos) {
        this.infos = infos;
    }

    /**
     * One ranking row.
     */
    public static class Item{
        private String accountId;

        /**
         * Stored as a String while avgCostTime is an int, so the two averages need different
         * handling when displayed or compared.
         */
        private String avgCorrectRate;

        private int avgCostTime;

        private String city;

        private int flowerCount;

        private String itemBankName;

        /**
         * An int here, unlike the String ranking in LastWeekRankBean.LastWeekItem.
         */
        private int ranking;

        /**
         * Number of tests counted for this row; the class does not tie it to flowerCount or the
         * averages.
         */
        private int testTimes;

        public String getAccountId() {
            return accountId;
        }

        public void setAccountId(String accountId) {
            this.accountId = accountId;
        }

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

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public int getFlowerCount() {
            return flowerCount;
        }

        public void setFlowerCount(int flowerCount) {
            this.flowerCount = flowerCount;
        }

        public String getItemBankName() {
            return itemBankName;
        }

        public void setItemBankName(String itemBankName) {
            this.itemBankName = itemBankName;
        }

        public int getRanking() {
            return ranking;
        }

        public void setRanking(int ranking) {
            this.ranking = ranking;
        }

        public int getTestTimes() {
            return testTimes;
        }

        public void setTestTimes(int testTimes) {
            this.testTimes = testTimes;
        }
    }
}
