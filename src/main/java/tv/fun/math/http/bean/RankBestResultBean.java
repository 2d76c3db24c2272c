/*
 * Wraps a list of ranking entries, each with a period type, week and month numbers, a rank name
 * and a position. Only getters and setters exist. infos starts null and the setter keeps the very
 * list it receives, so callers must check for null before iterating.
 */
package tv.fun.math.http.bean;

import java.util.List;

/**
 * Last period's best rankings from rank/bestResult, announced on Home.
 */
public class RankBestResultBean {
    private List<RankItem> infos;

    public List<RankItem> getInfos() {
        return infos;
    }

    public void setInfos(List<RankItem> infos) {
        this.infos = infos;
    }

    /**
     * type is "weekly" (week set) or "monthly" (month set).
     */
    public static class RankItem {
        /**
         * Any string is accepted. Setting type does not clear week or month, so both numbers can
         * hold values at once.
         */
        private String type;
        private int week;
        private int month;
        private String rankName;
        /**
         * An int with no range check that reads 0 when never set.
         */
        private int ranking;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getWeek() {
            return week;
        }

        public void setWeek(int week) {
            this.week = week;
        }

        public int getMonth() {
            return month;
        }

        public void setMonth(int month) {
            this.month = month;
        }

        public String getRankName() {
            return rankName;
        }

        public void setRankName(String rankName) {
            this.rankName = rankName;
        }

        public int getRanking() {
            return ranking;
        }

        public void setRanking(int ranking) {
            this.ranking = ranking;
        }
    }
}
