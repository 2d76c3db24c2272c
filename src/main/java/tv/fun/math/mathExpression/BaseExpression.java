/*
 * Builds shared state and answer-choice helpers for generated arithmetic exercises. Operators are
 * single-bit flags that callers add together into operator sets, and each flag's bit position
 * indexes its printed sign. Subclasses fill the operand, result and range fields and supply a
 * carry value. Both helpers read that carry to place wrong numbers where a carry or borrow slip
 * would land. getDisturbance builds a three-entry choice list with the correct value at a chosen
 * slot, and getTestNumber picks a nearby smaller or larger number for comparison questions.
 */
package tv.fun.math.mathExpression;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import tv.fun.math.utils.TestData;

public abstract class BaseExpression {
	/**
	 * Each operator is one bit, so a set of allowed operators is their sum, e.g. ADD + MULTIPLY =
	 * 5, and log2 of a single flag indexes SIGN.
	 */
	public static final int ADD = 1;
	public static final int SUBTRACT = 1 << 1;
	public static final int MULTIPLY = 1 << 2;
	public static final int DIVIDE = 1 << 3;
	public static final String[] SIGN = { "+", "-", "×", "÷" };
	/**
	 * Comparison choices; a comparison answer is an index into this array, so 0 means the
	 * expression is greater than the shown number.
	 */
	protected final static String[] OPTION = { ">", "=", "<" };
	protected int mMaxOperand;
	protected int mMinOperand;
	protected int mMinResult;
	protected int mMaxResult;
	protected int mOperator;
	protected int mResult;

	public int getOperator() {
		return mOperator;
	}

	public abstract boolean isEqual(final BaseExpression expression);

	protected abstract int getCarryValue(boolean opposite);

	public abstract TestData toTestData(Random rand);

	public abstract TestData toTestData(Random rand, int exerciseType);

	/**
	 * Returns a number below answer (isReverse false) or above it (true) inside [minValue,
	 * maxValue], or answer itself when it already sits on that bound. With no carry it moves by 1
	 * to 3, e.g. answer 7 and minValue 0 give 7 - nextInt(3) - 1, one of 4, 5 or 6. With a carry
	 * it moves by the carry's size when that stays in range, otherwise by a random step inside the
	 * range. The random steps need answer inside the range, as nextInt requires a positive bound.
	 */
	public int getTestNumber(Random rand, int answer, int minValue, int maxValue, boolean isReverse) {
		int tempResult = answer;
		if ((tempResult == minValue && !isReverse) || (tempResult == maxValue)
				&& isReverse) {
			return tempResult;
		}

		int carryValue = getCarryValue(false);
		if (0 == carryValue) {
			if (isReverse) {
				carryValue = maxValue - answer;
				if (carryValue > 3)
					carryValue = 3;
				tempResult = answer + rand.nextInt(carryValue) + 1;
			} else {
				carryValue = answer - minValue;
				if (carryValue > 3)
					carryValue = 3;
				tempResult = answer - rand.nextInt(carryValue) - 1;
			}

		} else if (carryValue > 0) {
			if (isReverse) {
				if (answer + carryValue <= maxValue)
					tempResult = answer + carryValue;
				else
					tempResult = rand.nextInt(maxValue - answer) + answer + 1;
			} else {
				if (answer - carryValue >= minValue)
					tempResult = answer - carryValue;
				else
					tempResult = answer - rand.nextInt(answer - minValue) - 1;
			}

		} else {
			// A negative carry (a borrow) is subtracted here, so it still moves the number up for
			// isReverse and down otherwise.
			if (isReverse) {
				if (answer - carryValue <= maxValue)
					tempResult = answer - carryValue;
				else
					tempResult = rand.nextInt(maxValue - answer) + answer + 1;
			} else {
				if (answer + carryValue >= minValue)
					tempResult = answer + carryValue;
				else
					tempResult = answer - rand.nextInt(answer - minValue) - 1;
			}
		}
		return tempResult;
	}

	/**
	 * Returns two wrong values plus the correct tempResult, with the correct one placed at index
	 * tempAnswer (0 to 2); each branch below adds exactly two distractors.
	 */
	public List<String> getDisturbance(Random rand, int tempAnswer,
			int tempResult, int minValue, int maxValue) {
		List<String> options = new ArrayList<String>();

		// Small ranges use neighbours: 0 gives 1 and a value from 2 to 9, 10 gives 9 and a value
		// from 1 to 8, anything else gives result + 1 and result - 1.
		if (maxValue <= 10) {
			if (tempResult == 0) {
				options.add(Integer.toString(tempResult + 1));
				options.add(Integer.toString(rand.nextInt(8) + tempResult + 2));
			} else if (tempResult == 10) {
				options.add(Integer.toString(tempResult - 1));
				options.add(Integer
						.toString(tempResult - rand.nextInt(8) - 2));
			} else {
				options.add(Integer.toString(tempResult + 1));
				options.add(Integer.toString(tempResult - 1));
			}

		} else {
			// Larger ranges key distractors to the carry: without one they lie up to 5 away; with
			// one the first choice is off by exactly the carry, as if it had been forgotten.
			int carryValue = getCarryValue(false);
			if (0 == carryValue) {
				// 繰り上がり、繰り下がりのないやつ
				if (tempResult == 0) {
					options.add(Integer.toString(rand.nextInt(5) + 1));
					options.add(Integer.toString(10));
				} else if (tempResult > 10) {
					options.add(Integer.toString(tempResult - rand.nextInt(5)
							- 1));
					options.add(Integer.toString(rand.nextInt(5) + tempResult
							+ 1));
				} else if (tempResult <= 10) {
					options.add(Integer.toString(rand.nextInt(5) + tempResult
							+ 1));
					// nextInt(tempResult) keeps this value between 0 and tempResult - 1.
					options.add(Integer.toString(tempResult
							- rand.nextInt(tempResult) - 1));
				}

			} else {
				if (carryValue > 0) {
					if ((tempResult - carryValue) >= minValue) {
						options.add(Integer.toString(tempResult
								- carryValue));

						if (rand.nextBoolean()
								&& ((tempResult + carryValue) <= maxValue))
							options.add(Integer.toString(tempResult
									+ carryValue));
						else
							options.add(Integer.toString(tempResult
									- rand.nextInt(9) - 1));

					} else {
						// 十の位の選択肢が無いので、1だけ追加一つ選択肢を増やす
						if ((tempResult + carryValue) <= maxValue)
							options.add(Integer.toString(tempResult
									+ carryValue));
						else
							options.add(Integer.toString(tempResult + 1));
						if ((tempResult - minValue) > 0)
							options.add(Integer
									.toString(tempResult
											- rand.nextInt((tempResult - minValue)) - 1));
						else
							options.add(Integer.toString(tempResult + 2
									+ rand.nextInt(2)));
					}
				} else {
					if ((tempResult - carryValue) <= maxValue) {
						options.add(Integer.toString(tempResult
								- carryValue));

						if (rand.nextBoolean()
								&& ((tempResult + carryValue) >= minValue))
							options.add(Integer.toString(tempResult
									+ carryValue));
						else
							options.add(Integer.toString(tempResult
									+ rand.nextInt(9) + 1));

					} else {
						// 十の位の選択肢が無いので、1だけ追加一つ選択肢を増やす
						if ((tempResult + carryValue) >= minValue)
							options.add(Integer.toString(tempResult
									+ carryValue));
						else
							options.add(Integer.toString(tempResult - 1));
						if ((maxValue - tempResult) > 0)
							options.add(Integer
									.toString(rand.nextInt((maxValue - tempResult))
											+ tempResult + 1));
						else
							options.add(Integer.toString(tempResult - 1
									- rand.nextInt(3)));
					}
				}
			}
		}

		// With two distractors in the list, tempAnswer 2 appends the correct value at the end,
		// while 0 or 1 inserts it before them.
		if (tempAnswer >= options.size())
			options.add(Integer.toString(tempResult));
		else
			options.add(tempAnswer, Integer.toString(tempResult));
		return options;
	}
}
