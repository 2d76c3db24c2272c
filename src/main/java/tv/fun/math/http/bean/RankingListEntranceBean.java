/*
 * Data holder for the ranking entrance: current month and week with their remaining days, week
 * start and end strings, weekly and monthly flower counts, topic group ids and grades, plus a list
 * of grades. No logic beyond getters and setters, so all values are used exactly as set.
 */
package tv.fun.math.http.bean;

import java.util.List;

public class RankingListEntranceBean {
    /**
     * Month and week are stored as separate ints, each with its own remaining-days field, so
     * monthly and weekly views read different fields.
     */
    private int month;
    private int monthRemainDays;
    private int week;
    private int weekRemainDays;
    /**
     * Both week times are strings, with no parsing here.
     */
    private String weekEndTime;
    private String weekStartTime;
    /**
     * An int, not a boolean; this class defines no meaning for its values, so callers must know
     * the encoding.
     */
    private int inWeeklyList;
    /**
     * Monthly and weekly flower counts are kept apart; nothing here keeps them consistent with
     * each other.
     */
    private int monthlyFlowerCount;
    private int weeklyFlowerCount;
    //  题库group
    private int monthlyTopicId;
    /**
     * Weekly counterpart of monthlyTopicId; the two ids are independent fields, so the weekly and
     * monthly lists can point at different topic groups.
     */
    private int weeklyTopicId;
    /**
     * Monthly and weekly grades are single values, separate from the grades list below.
     */
    private int monthlyGrade;
    private int weeklyGrade;
    /**
     * Null until setGrades is called.
     */
    private List<Integer> grades;

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getMonthRemainDays() {
        return monthRemainDays;
    }

    public void setMonthRemainDays(int monthRemainDays) {
        this.monthRemainDays = monthRemainDays;
    }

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

    public int getWeekRemainDays() {
        return weekRemainDays;
    }

    public void setWeekRemainDays(int weekRemainDays) {
        this.weekRemainDays = weekRemainDays;
    }

    public String getWeekStartTime() {
        return weekStartTime;
    }

    public void setWeekStartTime(String weekStartTime) {
        this.weekStartTime = weekStartTime;
    }

    public int getInWeeklyList() {
        return inWeeklyList;
    }

    public void setInWeeklyList(int inWeeklyList) {
        this.inWeeklyList = inWeeklyList;
    }

    public int getMonthlyFlowerCount() {
        return monthlyFlowerCount;
    }

    public void setMonthlyFlowerCount(int monthlyFlowerCount) {
        this.monthlyFlowerCount = monthlyFlowerCount;
    }

    public int getWeeklyFlowerCount() {
        return weeklyFlowerCount;
    }

    public void setWeeklyFlowerCount(int weeklyFlowerCount) {
        this.weeklyFlowerCount = weeklyFlowerCount;
    }

    public int getMonthlyTopicId() {
        return monthlyTopicId;
    }

    public void setMonthlyTopicId(int monthlyTopicId) {
        this.monthlyTopicId = monthlyTopicId;
    }

    public int getWeeklyTopicId() {
        return weeklyTopicId;
    }

    public void setWeeklyTopicId(int weeklyTopicId) {
        this.weeklyTopicId = weeklyTopicId;
    }

    public int getMonthlyGrade() {
        return monthlyGrade;
    }

    public void setMonthlyGrade(int monthlyGrade) {
        this.monthlyGrade = monthlyGrade;
    }

    public int getWeeklyGrade() {
        return weeklyGrade;
    }

    public void setWeeklyGrade(int weeklyGrade) {
        this.weeklyGrade = weeklyGrade;
    }

    public List<Integer> getGrades() {
        return grades;
    }

    public void setGrades(List<Integer> grades) {
        this.grades = grades;
    }
}
