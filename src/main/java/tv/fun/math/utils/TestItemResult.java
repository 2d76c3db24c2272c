package tv.fun.math.utils;

import java.io.Serializable;

/**
 * Outcome of one answered question, passed to the result screen. type is CORRECT, 1 (wrong) or
 * 2 (timeout); answer holds the right option for wrong and timed-out questions.
 */
public class TestItemResult implements Serializable {
    public static final int CORRECT = 0;

    private String expression;
    private int type;
    private String selectAnswer;
    private String answer;

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSelectAnswer() {
        return selectAnswer;
    }

    public void setSelectAnswer(String selectAnswer) {
        this.selectAnswer = selectAnswer;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
