/*
 * Describes one test bank: display texts, a difficulty, a type, an item count, and either
 * ready-made questions or a rule for generating them, plus per-speed time limits. Nested classes
 * model the rule, the time limits and the questions. TestItem extends TestData, so a server
 * question can go straight to code that takes TestData. Every field has a plain getter and setter,
 * so whether items or itemRule is filled, and whether itemCount matches the list size, is left to
 * the caller.
 */
package tv.fun.math.http.bean;

import java.io.Serializable;
import java.util.List;

import tv.fun.math.utils.TestData;

/**
 * One test bank from itemBank/info: either explicit items or a rule to generate them from.
 * TimeRule, Rule and TestItem travel in intents, so they are Serializable.
 */
public class TestBankBean {
    private int id;
    private String titleIcon;
    private String description;
    private String instruction;
    private int difficulty;
    private String type;
    /**
     * A separate int that is not taken from items.size(), so the two can disagree.
     */
    private int itemCount;
    /**
     * items and itemRule are both nullable references. Nothing here requires exactly one of them
     * to be set.
     */
    private List<TestItem> items;
    private Rule itemRule;
    private TimeRule timeRule;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitleIcon() {
        return titleIcon;
    }

    public void setTitleIcon(String titleIcon) {
        this.titleIcon = titleIcon;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public List<TestItem> getItems() {
        return items;
    }

    public void setItems(List<TestItem> items) {
        this.items = items;
    }

    public Rule getItemRule() {
        return itemRule;
    }

    public void setItemRule(Rule itemRule) {
        this.itemRule = itemRule;
    }

    public TimeRule getTimeRule() {
        return timeRule;
    }

    public void setTimeRule(TimeRule timeRule) {
        this.timeRule = timeRule;
    }

    /**
     * Seconds per question for the low (r1), mid (r2) and high (r3) speed.
     */
    public static class TimeRule implements Serializable {
        /**
         * Whole seconds per question. Nothing enforces any order among r1, r2 and r3, and no value
         * has to be positive.
         */
        private int r1;
        private int r2;
        private int r3;

        public int getR1() {
            return r1;
        }

        public void setR1(int r1) {
            this.r1 = r1;
        }

        public int getR2() {
            return r2;
        }

        public void setR2(int r2) {
            this.r2 = r2;
        }

        public int getR3() {
            return r3;
        }

        public void setR3(int r3) {
            this.r3 = r3;
        }
    }

    /**
     * Generator rule: x operands, operators y (any of + - * and /), operands in [a,b], results in
     * [c,d].
     */
    public static class Rule implements Serializable {
        /**
         * Counts operands, so x = 3 gives a question with two operators, such as 4 + 5 - 2.
         */
        private int x;
        /**
         * Stored as one unparsed string, so any code reading y must split it into single operator
         * symbols, for example "+-" for addition and subtraction.
         */
        private String y;
        /**
         * There is no check that a ≤ b or c ≤ d. With a = 1, b = 9, c = 0 and d = 10, operands run
         * from 1 to 9 and each result must land between 0 and 10.
         */
        private int a;
        private int b;
        private int c;
        private int d;

        public int getX() {
            return x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public String getY() {
            return y;
        }

        public void setY(String y) {
            this.y = y;
        }

        public int getA() {
            return a;
        }

        public void setA(int a) {
            this.a = a;
        }

        public int getB() {
            return b;
        }

        public void setB(int b) {
            this.b = b;
        }

        public int getC() {
            return c;
        }

        public void setC(int c) {
            this.c = c;
        }

        public int getD() {
            return d;
        }

        public void setD(int d) {
            this.d = d;
        }
    }

    /**
     * One explicit question as the server sends it; it is already what the test card shows.
     */
    public static class TestItem extends TestData {
        /**
         * Returns this same object, not a copy, so changes made through the TestData view appear
         * in the item.
         */
        public TestData toTestData() {
            return this;
        }
    }
}
