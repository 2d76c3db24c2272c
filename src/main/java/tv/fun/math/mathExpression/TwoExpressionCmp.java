/*
 * Builds a comparison question from a two-operand expression: the expression is shown next to a
 * number, and the answer is the index of the option that relates the two. The answer index is
 * picked at random first. The number is then either the true result or one drawn by getTestNumber,
 * within a range that depends on the operator.
 */
package tv.fun.math.mathExpression;

import java.util.Arrays;
import java.util.Random;

import tv.fun.math.utils.TestData;

public  class TwoExpressionCmp extends TwoExpression {


    public TwoExpressionCmp(int max, int operatorFlag, Random random) {
        super(max,operatorFlag,random);
    }

    public TwoExpressionCmp(int minOperand, int maxOperand, int minResult, int maxResult, int operatorFlag, Random random) {
        super(minOperand, maxOperand, minResult, maxResult, operatorFlag, random);
    }

    @Override
    public TestData toTestData(Random random) {
         return toTestData(random,0);
    }

    @Override
    public TestData toTestData(Random random, int type) {
         TestData testData = new TestData();
         // The operator flag is a single power of two, so its base-2 logarithm is the index into
         // SIGN; a flag of 4 gives index 2.
         int index = (int) (Math.log(mOperator) / Math.log(2));
         int answerIndex = random.nextInt(3);
         int coverAnswer = mResult;
         int maxNumber = mMaxResult ;
         int minNumber = mMinResult ;
         // for these operators the compared number is bounded by the operand range
         if (BaseExpression.DIVIDE == mOperator || BaseExpression.SUBTRACT == mOperator) {
             maxNumber = mMaxOperand;
             minNumber = mMinOperand ;

         }
         // When the drawn number lands on the range bound, the answer falls back to index 1 and
         // the true result is kept. Index 1 is therefore the answer whenever both sides are equal.
         if ( answerIndex == 0){
             int num = getTestNumber(random,mResult,minNumber,maxNumber,false);
             if (num == minNumber){
                answerIndex = 1;
             }else{
                 coverAnswer = num;
             }
         }else if (2 == answerIndex){
             int num = getTestNumber(random,mResult,minNumber,maxNumber,true);
             if (num == maxNumber){
                 answerIndex = 1;
             }else{
                 coverAnswer = num;
             }

         }
         // The question reads operand, sign, operand, a blank for the chosen option, then the
         // compared number.
         String question = String.format("%d%s%d _ %d",mOperand0,SIGN[index], mOperand1,coverAnswer);
         testData.setQuestion(question);
         testData.setAnswer(answerIndex);
         testData.setOptions(Arrays.asList(OPTION));
         return testData;
     }
}
