/*
 * Renders a three-number expression as a comparison question "expression _ N" whose answer indexes
 * >, = or <. For > the shown number is moved below the result and for < above it, using
 * getTestNumber. If the moved number lands on the range bound, the question falls back to = with
 * the true result. exerciseType has no effect here.
 */
package tv.fun.math.mathExpression;

import java.util.Arrays;
import java.util.Random;

import tv.fun.math.utils.TestData;

public class ThreeExpressionCmp extends ThreeExpression {

	public ThreeExpressionCmp(int minValue, int maxValue, int minResult,
			int maxResult, int operatorFlag, Random rand) {
		super(minValue, maxValue, minResult, maxResult, operatorFlag, rand);
	}

	@Override
	public TestData toTestData(Random rand) {
		return toTestData(rand, 0);
	}

	@Override
	public TestData toTestData(Random rand, int exerciseType) {
		TestData testData = new TestData();
		int option = rand.nextInt(3);
		int coverAnswer = mResult;
		int max = mMaxResult;
		int min = mMinResult;
		if (BaseExpression.DIVIDE == mOperator || BaseExpression.SUBTRACT == mOperator) {
			max = mMaxOperand;
			min = mMinOperand;
		}
		if (option == 0) {
			int res = getTestNumber(rand, coverAnswer, min, max, false);
			// Landing on min leaves no smaller number to compare against, so the answer becomes =
			// and N stays the result.
			if (res == min) {
				option = 1;
			} else {
				coverAnswer = res;
			}

		} else if (2 == option) {
			int res = getTestNumber(rand, coverAnswer, min, max, true);
			if (res == max) {
				option = 1;
			} else {
				coverAnswer = res;
			}
		}

		testData.setQuestion(String
				.format("%s _ %d", getExpression(rand), coverAnswer));
		testData.setAnswer(option);
		testData.setOptions(Arrays.asList(OPTION));

		return testData;
	}
}
