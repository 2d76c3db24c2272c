/*
 * Generates a three-number exercise, a number and an operator joined to a two-number subexpression
 * such as 12-3-4 or 4×2×3, and turns it into a question with three answer choices. The constructor
 * maps a 1 to 15 operator set to an outer operator and derives the inner operator set. An init
 * method then draws the outer number and a TwoExpression whose result fits the outer ranges.
 * Subtraction and division are built as addition and multiplication and then have the outer number
 * and the result swapped. getExpression prints the whole without parentheses, flipping inner signs
 * where needed, and toTestData asks for the result or blanks one of the three numbers.
 */
package tv.fun.math.mathExpression;

import java.util.Random;

import tv.fun.math.utils.TestData;

public class ThreeExpression extends BaseExpression {

	/**
	 * The operator set passed to the constructor, kept whole for initMultiply and getCarryValue.
	 */
	private int mOperatorFlag;
	protected TwoExpression mOperand1;
	protected int mOperand0;
	/**
	 * Operator set for the inner part, derived by initOperand1Operator.
	 */
	protected int mOperand1Operator;
	/**
	 * Set only for subtraction: the expression then prints as inner part minus mOperand0 rather
	 * than mOperand0 minus inner part.
	 */
	private boolean mIsSpecial;

	public ThreeExpression(int minValue, int maxValue, int minResult,
			int maxResult, int operator, Random rand) {
		mMaxOperand = maxValue;
		mMaxResult = maxResult;
		mMinOperand = minValue;
		mMinResult = minResult;
		mOperatorFlag = operator;
		// Any set containing ADD or SUBTRACT gets an additive outer operator, picked at random
		// when both are present; e.g. 13 gives ADD and 12 gives MULTIPLY or DIVIDE. A set outside
		// 1 to 15 leaves mOperator 0, and init then draws nothing.
		switch (operator) {
		case 1:
		case 5:
		case 9:
		case 13:
			mOperator = BaseExpression.ADD;
			break;
		case 2:
		case 6:
		case 10:
		case 14:
			mOperator = BaseExpression.SUBTRACT;
			break;
		case 3:
		case 7:
		case 11:
		case 15:
			mOperator = 1 << rand.nextInt(2);
			break;
		case 4:
			mOperator = MULTIPLY;
			break;
		case 8:
			mOperator = DIVIDE;
			break;
		case 12:
			mOperator = MULTIPLY << rand.nextInt(2);
		}
		// initOperand1Operator needs mOperator from the switch, and init needs mOperand1Operator,
		// so this order is required.
		initOperand1Operator();
		init(rand);
	}

	private void init(Random rand) {
		switch (mOperator) {
		case BaseExpression.ADD:
			initAdd(rand);
			break;
		case BaseExpression.SUBTRACT:
			initSubtract(rand);
			break;
		case BaseExpression.MULTIPLY:
			initMultiply(rand);
			break;
		case BaseExpression.DIVIDE:
			initDivide(rand);
			break;
		default:
			break;
		}
	}

	/**
	 * The inner set equals the full set when the two match or the set is ADD + SUBTRACT; otherwise
	 * it keeps only the MULTIPLY and DIVIDE bits, e.g. 7 gives 4 and 15 gives 12.
	 */
	private void initOperand1Operator() {
		mOperand1Operator = mOperatorFlag;
		if (mOperatorFlag != mOperator) {
			if (mOperatorFlag == BaseExpression.ADD + BaseExpression.SUBTRACT) {
				mOperand1Operator = BaseExpression.ADD + BaseExpression.SUBTRACT;
			} else {
				mOperand1Operator = 0;
				if ((mOperatorFlag & BaseExpression.MULTIPLY) > 1)
					mOperand1Operator |= BaseExpression.MULTIPLY;
				if ((mOperatorFlag & BaseExpression.DIVIDE) > 1)
					mOperand1Operator |= BaseExpression.DIVIDE;
			}
		}
	}

	private void initAdd(Random rand) {
		if (mMinOperand + mMinOperand > mMaxResult)
			return;
		if (mMaxOperand > mMaxResult)
			mMaxOperand = mMaxResult;
		int tempOperator = mOperand1Operator;
		// Also reached from initSubtract; an outer and inner subtraction both become addition
		// here, and the swap there turns the outer one back into minus.
		if (BaseExpression.SUBTRACT == mOperator && BaseExpression.SUBTRACT == mOperand1Operator) {
			tempOperator = BaseExpression.ADD;
		}
		// These bounds use mOperand0 as it stands before the loop draws a new one, shifted up by
		// it for an outer subtraction.
		int minRes = mMinResult - mOperand0;
		int maxRes = mMaxResult - mOperand0;
		if (BaseExpression.SUBTRACT == mOperator) {
			minRes = mMinResult + mOperand0;
			maxRes = mMaxResult + mOperand0;
		}
		do {
			// mOperand0 lies in [mMinOperand, mMaxOperand - mMinOperand - 1]; the loop redraws
			// both parts until their sum fits the result range.
			mOperand0 = rand.nextInt(mMaxOperand - mMinOperand * 2) + mMinOperand;
			mOperand1 = new TwoExpression(mMinOperand, mMaxOperand, minRes, maxRes, tempOperator, rand);
			mResult = mOperand1.mResult + mOperand0;
		} while (mResult < mMinResult || mResult > mMaxResult);
	}

	private void initSubtract(Random rand) {
		if (mOperand1Operator != mOperator && BaseExpression.ADD + BaseExpression.SUBTRACT != mOperand1Operator) {
			mIsSpecial = rand.nextBoolean();
		}
		// In this form the inner part is the minuend, e.g. inner 3×5 = 15 with mOperand0 drawn
		// from [mMinResult, 14] as 6 prints 3×5-6 with result 9.
		if (mIsSpecial) {
			int min = mMinResult; // 保证被减数不等于0
			while (true) {
				mOperand1 = new TwoExpression(mMinOperand, mMaxOperand, min,
						mMaxResult, mOperand1Operator, rand);
				// Redraw when the inner result equals mMinResult, since nextInt(0) would throw.
				if (mOperand1.mResult - mMinResult == 0)
					continue;
				mOperand0 = rand.nextInt(mOperand1.mResult - mMinResult)
						+ mMinResult;
				mResult = mOperand1.mResult - mOperand0;
				if (mOperand0 <= mMaxOperand && mOperand0 >= mMinResult)
					break;
			}
		} else {
			// Otherwise an addition a + inner = r is built and swapped into r - inner = a, e.g. 5
			// + (3+4) = 12 becomes 12 - (3+4) = 5.
			initAdd(rand);
			int temp = mOperand0;
			mOperand0 = mResult;
			mResult = temp;
		}
	}

	private void initDivide(Random rand) {
		// Built as a product and swapped, e.g. 4 × (2×3) = 24 becomes 24 ÷ (2×3) = 4.
		initMultiply(rand);
		int temp = mOperand0;
		mOperand0 = mResult;
		mResult = temp;
	}

	private void initMultiply(Random rand) {
		// mOperand0 is bounded by the square root of the result limit, capped at mMaxOperand.
		int max = (int) Math.sqrt(mMaxResult);
		if (max < mMinOperand)
			return;
		if (max > mMaxOperand)
			max = mMaxOperand;
		mOperand0 = rand.nextInt(max - mMinOperand) + mMinOperand + 1; // 保證乘數大於最小操作數
		int min = mMinResult/mOperand0;
		if(min == 0 && BaseExpression.DIVIDE == mOperator){
			min++;// 避免被除数出现0
		}

		do {

			// Inner results are limited to mMaxResult / mOperand0, e.g. 100 and 4 allow up to 25,
			// and the inner part is redrawn until its result also fits the operand range.
			mOperand1 = new TwoExpression(mMinOperand, (mMaxResult - mMinResult)
					/ mOperand0 + mMinResult / mOperand0,
					 min, mMaxResult / mOperand0, mOperatorFlag, rand);
		} while (mOperand1.mResult < mMinOperand
				|| mOperand1.mResult > mMaxOperand);
		mResult = mOperand0 * mOperand1.mResult;
	}

	@Override
	public boolean isEqual(BaseExpression expression) {
		// Compares mOperand0, the inner part and the result; the argument must be a
		// ThreeExpression or the cast throws.
		ThreeExpression tmpExpression = (ThreeExpression) expression;
		if (mOperand0 == tmpExpression.mOperand0
				&& mOperand1.isEqual(tmpExpression.mOperand1)
				&& mResult == tmpExpression.mResult) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected int getCarryValue(boolean opposite) {
		// Only sets without MULTIPLY or DIVIDE report a carry, taken from the inner part; any set
		// containing either reports 0.
		if (BaseExpression.DIVIDE != (mOperatorFlag & BaseExpression.DIVIDE)
				&& BaseExpression.MULTIPLY != (mOperatorFlag & BaseExpression.MULTIPLY)) {
			return mOperand1.getCarryValue(opposite);
		}
		return 0;
	}

	protected String getExpression(Random rand) {
		String question;
		// log2 of the single-bit operator gives its SIGN index, e.g. SUBTRACT (2) gives 1.
		int index = (int) (Math.log(mOperator) / Math.log(2));
		question = String.format("%d%s%s", mOperand0, SIGN[index], mOperand1.toString());

		if (BaseExpression.ADD == mOperator) {// 加法时将变量移到算式的前边
			if (rand.nextBoolean()) {
				question = String.format("%s%s%d", mOperand1.toString(), SIGN[index], mOperand0);
			}
		} else if (BaseExpression.SUBTRACT == mOperator) {// 减法时如果有变量，则将变量移到算式的后边
			if (mIsSpecial) {
				question = String.format("%s%s%d", mOperand1.toString(), SIGN[index], mOperand0);
			} else {
				if ((mOperand1.getOperator() & BaseExpression.ADD) > 0) {// 一个加法，两个变量，换成被加数-减数=0
					// Without parentheses the inner sign is flipped, so 12-(3+4) prints as 12-3-4.
					question = String.format("%d%s%s", mOperand0, SIGN[index], mOperand1.conversionPrint());
				} else if ((mOperand1.getOperator() & BaseExpression.SUBTRACT) > 0) {
					// If mOperand0 is below the inner minuend, subtracting it first would go
					// negative, so r-(x-y) prints as r+y-x instead of r-x+y.
					if (mOperand0 < mOperand1.mOperand0) {// 一个减法，两个变量，变量首位交换,
															// 0-（）
						question = String.format("%d%s%s", mOperand0, SIGN[0], mOperand1.swapPrint());
					} else {// 换成被加数-减数=0
						question = String.format("%d%s%s", mOperand0, SIGN[index], mOperand1.conversionPrint());
					}
				}
			}
		} else if (BaseExpression.DIVIDE == mOperator) {
			// r÷(a×b) prints as r÷a÷b, and r÷(x÷y) as r×y÷x.
			if ((mOperand1.getOperator() & BaseExpression.MULTIPLY) > 0) {// 一个乘法，两个变量，换成被乘数
																			// ÷被除数=1
				question = String.format("%d%s%s", mOperand0, SIGN[index], mOperand1.conversionPrint());
			} else if ((mOperand1.getOperator() & BaseExpression.DIVIDE) > 0) {// 一个除法，两个变量,变量首位交换
				question = String.format("%d%s%s", mOperand0, SIGN[2], mOperand1.swapPrint());
			}
		}
		return question;
	}

	@Override
	public TestData toTestData(Random rand) {
		return toTestData(rand, 0);
	}

	@Override
	public TestData toTestData(Random rand, int exerciseType) {
		TestData testData = new TestData();
		String question = getExpression(rand);
		// Slot (0 to 2) where the correct choice is placed among the options.
		int answer = rand.nextInt(3);
		testData.setAnswer(answer);
		if (exerciseType != 0) {
			int tempResult = mResult;
			int index = rand.nextInt(3);
			// Splitting on the four signs yields the three numbers in printed order; the number at
			// index is blanked.
			String[] result = question.split("\\+|-|×|÷");
			int blankLength = result[index].length();

			int i;
			// Each sign is one character, so the blanked number starts after the earlier lengths
			// plus one per sign, e.g. 12-3-4 with index 1 starts at 3 and gives 12-_-4.
			int insertIndex = 0;
			for (i = 0; i < index; i++) {
				insertIndex += result[i].length() + 1;
			}
			// A leading number in an addition or product is an operand, a leading minuend or
			// dividend is a result, and any later number is an operand; the option range follows
			// this.
			int max = mMaxResult;
			int min = mMinResult;
			if (index == 0) {// 空在首位
				if (BaseExpression.ADD == mOperator || BaseExpression.MULTIPLY == mOperator) {
					max = mMaxOperand;
					min = mMinOperand;
				}
				question = "_" + question.substring(blankLength);
			} else {
				max = mMaxOperand;
				min = mMinOperand;
				if (1 == index) {// 空在中间
					question = question.substring(0, insertIndex)
							+ "_"
							+ question.substring(insertIndex
									+ result[index].length());
				} else {// 空在末尾
					question = question.substring(0, insertIndex) + "_";
				}
			}
			question = String.format("%s = %d", question, tempResult);

			testData.setQuestion(question);
			// The blanked number is the correct choice.
			tempResult = Integer.parseInt(result[index]);
			testData.setOptions(getDisturbance(rand, answer, tempResult, min, max));
		} else {
			testData.setQuestion(String.format("%s = _", question));

			int max = mMaxResult;
			int min = mMinResult;
			// Subtraction and division results were the original first operand, so their choices
			// use the operand range.
			if (BaseExpression.DIVIDE == mOperator || BaseExpression.SUBTRACT == mOperator) {
				max = mMaxOperand;
				min = mMinOperand;
			}
			testData.setOptions(getDisturbance(rand, answer, mResult, min, max));
		}
		return testData;
	}

}
