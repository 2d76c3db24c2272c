package tv.fun.math.mathExpression;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Collections;
import java.util.Random;

import tv.fun.math.utils.TestData;

/** The question generators, on their own. */
public class ExpressionTest {

    @Test
    public void theRightAnswerIsOfferedOnlyOnce() {
        // sums 30..40 of addends 10..29, e.g. 17+18=35: a carry whose distractor would fall below 30
        Random rand = new Random(7);
        for (int i = 0; i < 2000; i++) {
            TestData data = new TwoExpression(10, 40, 30, 40, BaseExpression.ADD, rand).toTestData(rand, 0);
            assertEquals(data.getQuestion() + " " + data.getOptions(), 1,
                    Collections.frequency(data.getOptions(), data.getCorrectOption()));
        }
    }
}
