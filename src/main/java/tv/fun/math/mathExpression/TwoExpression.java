/*
 * Generates a two-operand exercise for one operator drawn from an operator set, and renders it as
 * a three-choice question or as the inner part of ThreeExpression. The constructor resolves the
 * set to one operator, and init then draws operands by rejection sampling within the operand and
 * result ranges. Subtraction and division reuse addition and multiplication, swapping the result
 * with the first operand. The print helpers rewrite the pair so it reads correctly after an outer
 * minus or division sign without parentheses.
 */
package tv.fun.math.mathExpression;

import java.util.Random;

import tv.fun.math.utils.TestData;

public class TwoExpression extends BaseExpression {
	/**
	 * Left and right operands as printed; for subtraction and division mOperand0 holds the former
	 * sum or product.
	 */
	protected int mOperand0;
	protected int mOperand1;
	protected boolean mIsRemainder = false;
	protected int remainder;

	public TwoExpression(int minValue, int maxValue, int minResult,
			int maxResult, int operatorFlag, Random rand) {
		mMaxOperand = maxValue;
		mMaxResult = maxResult;
		mMinOperand = minValue;
		mMinResult = minResult;
		// Combined sets pick one member at random, e.g. 7 shifts ADD by 0 to 2 into ADD, SUBTRACT
		// or MULTIPLY. A set outside 1 to 15 leaves mOperator 0, and init draws nothing.
		switch (operatorFlag) {
		case BaseExpression.ADD:
		case BaseExpression.MULTIPLY:
		case BaseExpression.SUBTRACT:
		case BaseExpression.DIVIDE:
			mOperator = operatorFlag;
			break;
		case BaseExpression.ADD + BaseExpression.SUBTRACT:
			mOperator = BaseExpression.ADD << rand.nextInt(2);
			break;
		case BaseExpression.ADD + BaseExpression.MULTIPLY:
			mOperator = rand.nextBoolean() ? BaseExpression.ADD
					: BaseExpression.MULTIPLY;
			break;
		case BaseExpression.ADD + BaseExpression.DIVIDE:
			mOperator = rand.nextBoolean() ? BaseExpression.ADD
					: BaseExpression.DIVIDE;
			break;
		case BaseExpression.SUBTRACT + BaseExpression.DIVIDE:
			mOperator = rand.nextBoolean() ? BaseExpression.SUBTRACT
					: BaseExpression.DIVIDE;
			break;
		case BaseExpression.MULTIPLY + BaseExpression.DIVIDE:
			mOperator = BaseExpression.MULTIPLY << rand.nextInt(2);
			break;
		case BaseExpression.ADD + BaseExpression.SUBTRACT
				+ BaseExpression.MULTIPLY:
			mOperator = BaseExpression.ADD << rand.nextInt(3);
			break;
		case BaseExpression.ADD + BaseExpression.SUBTRACT
				+ BaseExpression.DIVIDE: {
			int pos = rand.nextInt(3);
			mOperator = (pos == 1) ? BaseExpression.SUBTRACT
					: ((pos == 2) ? BaseExpression.DIVIDE
							: BaseExpression.ADD);
			break;
		}
		case BaseExpression.ADD + BaseExpression.MULTIPLY
				+ BaseExpression.DIVIDE: {
			int num = rand.nextInt(3);
			mOperator = (num == 1) ? BaseExpression.MULTIPLY
					: ((num == 2) ? BaseExpression.DIVIDE
							: BaseExpression.ADD);
			break;
		}
		case BaseExpression.SUBTRACT + BaseExpression.MULTIPLY
				+ BaseExpression.DIVIDE:
			mOperator = BaseExpression.SUBTRACT << rand.nextInt(3);
			break;
		case BaseExpression.SUBTRACT + BaseExpression.MULTIPLY:
			mOperator = BaseExpression.SUBTRACT << rand.nextInt(2);
			break;
		case BaseExpression.ADD + BaseExpression.SUBTRACT + BaseExpression.MULTIPLY
				+ BaseExpression.DIVIDE:
			mOperator = BaseExpression.ADD << rand.nextInt(4);
			break;
		}
		init(rand);
	}

	/**
	 * Shorthand for operands and result all in [0, max].
	 */
	public TwoExpression(int max, int operatorFlag, Random rand) {
		this(0, max, 0, max, operatorFlag, rand);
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

	private void initAdd(Random rand) {
		// Also returns when the addend range below is empty, as nextInt needs a positive bound.
		if (mMinOperand + mMinOperand >= Math.min(mMaxOperand, mMaxResult))
			return; // 防止陷入死循环
		if (mMaxOperand > mMaxResult)
			mMaxOperand = mMaxResult;
		// Addends come from [mMinOperand, mMaxOperand - mMinOperand - 1] and are redrawn until the
		// sum fits the result range, e.g. range 0 to 10 allows addends 0 to 9.
		do {
			mOperand0 = rand.nextInt(mMaxOperand - mMinOperand * 2)
					+ mMinOperand;
			mOperand1 = rand.nextInt(mMaxOperand -  mMinOperand * 2)
					+ mMinOperand;
			mResult = mOperand0 + mOperand1;
		} while (mResult < mMinResult || mResult > mMaxResult);
	}

	private void initSubtract(Random rand) {
		initAdd(rand); // 先用加法生成算式，然后被加数和和交换位置
		// E.g. 3 + 4 = 7 becomes 7 - 4 = 3.
		int temp = mOperand0;
		mOperand0 = mResult;
		mResult = temp;
	}

	private void initDivide(Random rand) {
		// This redraws only when both factors are zero and a factor fits (otherwise initMultiply
		// returns at once and leaves them zero); a single zero factor is moved into the dividend,
		// e.g. 5×0=0 becomes 0÷5=0.
		do {
			initMultiply(rand); // 先用乘法生成算式,然后被乘数和乘积交换位置
		} while (mOperand0==0 && mOperand1==0 && (int) Math.sqrt(mMaxResult) > mMinOperand);
		if(mOperand1 == 0){// 避免除数为0
			mOperand1 = mOperand0;
			mOperand0 = 0;
		}
		// E.g. 3 × 4 = 12 becomes 12 ÷ 4 = 3.
		int temp = mOperand0;
		mOperand0 = mResult;
		mResult = temp;
	}

	private void initMultiply(Random rand) {
		// Factors are bounded by the square root of the result limit, e.g. 50 gives 7. They are
		// drawn inclusively from [mMinOperand, max] until the product fits the result range.
		int max = (int) Math.sqrt(mMaxResult);
		if (max <= mMinOperand)
			return; // 防止陷入死循环
		if (max > mMaxOperand)
			max = mMaxOperand;
		do {
			mOperand0 = rand.nextInt(max - mMinOperand + 1) + mMinOperand ;
			mOperand1 = rand.nextInt(max - mMinOperand + 1) + mMinOperand ;
			mResult = mOperand0 * mOperand1;

		} while (mResult < mMinResult || mResult > mMaxResult);
	}

	@Override
	public String toString() {
		// log2 of the operator flag indexes SIGN.
		int index = (int) (Math.log(mOperator) / Math.log(2));

		return String.format("%d%s%d", mOperand0, SIGN[index], mOperand1);
	}

	@Override
	public boolean isEqual(BaseExpression expression) {
		// The argument must be a TwoExpression or the cast throws.
		TwoExpression twoExpression = (TwoExpression) expression;

		if (mResult == twoExpression.mResult && mOperand0 == twoExpression.mOperand0
				&& mOperand1 == twoExpression.mOperand1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * There is a carry when both operands exceed 10 and their ones digits sum to 10 or more, e.g.
	 * 27 and 13 give 10. Only the first matching place counts, and subtraction flips the sign.
	 */
	@Override
	protected int getCarryValue(boolean isSubtract) {
		int carryValue = 0;
		// A caller's true and this object's subtraction cancel out, giving a positive carry.
		if (BaseExpression.SUBTRACT == mOperator) {
			isSubtract = !isSubtract;
		}
		if (mOperand0 > 10 && mOperand1 > 10 && (mOperand0 % 10 + mOperand1 % 10) >= 10) {
			carryValue = isSubtract ? -10 : 10;
		} else if (mOperand0 > 100 && mOperand1 > 100 && (mOperand0 % 100 + mOperand1 % 100) >= 100) {
			carryValue = isSubtract ? -100 : +100;
		} else if (mOperand0 > 1000 && mOperand1 > 1000 && (mOperand0 % 1000 + mOperand1 % 1000) >= 1000) {
			carryValue = isSubtract ? -1000 : +1000;
		}
		return carryValue;
	}

	@Override
	public TestData toTestData(Random rand) {
		return toTestData(rand, 0);
	}

	@Override
	public TestData toTestData(Random rand, int exerciseType) {
		TestData testData = new TestData();
		String question;
		int index = (int) (Math.log(mOperator) / Math.log(2));
		// Slot (0 to 2) where the correct choice is placed among the options.
		int answer = rand.nextInt(3);
		testData.setAnswer(answer);

		int pos = rand.nextInt(2);
		int max = mMaxResult;
		int min = mMinResult;
		if (exerciseType == 0) {
			question = String.format("%d%s%d = _", mOperand0, SIGN[index],
					mOperand1);
			testData.setQuestion(question);

			// Subtraction and division results are the original first operand, so their choices
			// use the operand range.
			if (BaseExpression.DIVIDE == mOperator || BaseExpression.SUBTRACT == mOperator) {
				max = mMaxOperand;
				min = mMinOperand;
			}
			testData.setOptions(getDisturbance(rand, answer, mResult, min, max));
		} else {
			int operand;
			// The first operand of an addition or product is an operand; for subtraction and
			// division it is the former sum or product and keeps the result range.
			if (pos == 0) {
				question = String.format("_%s%d = %d", SIGN[index], mOperand1,
						mResult);

				operand = mOperand0;
				if (BaseExpression.ADD == mOperator || BaseExpression.MULTIPLY == mOperator) {
					max = mMaxOperand;
					min = mMinOperand;
				}
			} else {
				// The second operand is always an original operand, so it uses the operand range.
				max = mMaxOperand;
				min = mMinOperand;
				question = String.format("%d%s_ = %d", mOperand0, SIGN[index],
						mResult);
				operand = mOperand1;
			}
			testData.setQuestion(question);
			testData.setOptions(getDisturbance(rand, answer, operand, min, max));
		}
		return testData;

	}

	/**
	 * Flips + to -, - to + and × to ÷ so the pair reads right after an outer minus or division,
	 * e.g. 3+4 prints 3-4 for 12-3-4; a division gives an empty string.
	 */
	public String conversionPrint() {
		String sign = "";
		switch (mOperator) {
		case BaseExpression.ADD:
			sign = SIGN[1];
			break;
		case BaseExpression.MULTIPLY:
			sign = SIGN[3];
			break;
		case BaseExpression.SUBTRACT:
			sign = SIGN[0];
			break;
		default:
			return "";
		}
		return String.format("%d%s%d", mOperand0, sign, mOperand1);
	}

	/**
	 * Prints division and subtraction operands in reverse for use after a flipped outer sign, e.g.
	 * r÷(x÷y) becomes r×y÷x; other operators give an empty string.
	 */
	public String swapPrint() {
		String sign;
		if (mOperator == BaseExpression.DIVIDE) {
			sign = SIGN[3];
			return String.format("%d%s%d", mOperand1, sign, mOperand0);
		} else if (mOperator == BaseExpression.SUBTRACT) {
			sign = SIGN[1];
			return String.format("%d%s%d", mOperand1, sign, mOperand0);
		}
		return "";
	}
}
