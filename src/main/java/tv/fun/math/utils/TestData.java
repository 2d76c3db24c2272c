package tv.fun.math.utils;

import java.io.Serializable;
import java.util.List;

/**
 * One question on the test card: "_" in question marks the blank, answer is the index of the
 * right entry in options.
 */
public class TestData implements Serializable {
    private String question;
    private List<String> options;
    private int answer;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public List<String> getOptions() {
        return options;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

    public int getAnswer() {
        return answer;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }

    // Read from options on each call: generators set the answer before the options.
    public String getCorrectOption() {
        return options.get(answer);
    }
}
