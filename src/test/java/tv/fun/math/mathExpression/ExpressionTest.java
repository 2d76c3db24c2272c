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

    @Test(timeout = 10000)
    public void rulesWithNoRoomForTheirOperandsReturnInsteadOfHangingOrThrowing() {
        Random rand = new Random(7);
        // factors from 5 with products up to 20: none fits, as 5 > sqrt(20)
        new TwoExpression(5, 9, 1, 20, BaseExpression.DIVIDE, rand);
        // addends from 5 with operands up to 10: the addend range [5, 10 - 5) is empty
        new TwoExpression(5, 10, 0, 10, BaseExpression.ADD, rand);
        new TwoExpression(5, 20, 0, 10, BaseExpression.SUBTRACT, rand);
    }
}
