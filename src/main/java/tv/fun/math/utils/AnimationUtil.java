/*
 * Runs view animations from a single shared enum instance: focus zoom, a repeating shake,
 * translation, and inflated animator sets. The resource-based focus zoom keeps one cached zoom-in
 * set and one zoom-out set for every view. Each call ends the previous run of the same set before
 * retargeting it, so a new focus change jumps the earlier view to its final scale. The shake
 * animator is stored in the target view's tag so a later call can cancel it.
 */
package tv.fun.math.utils;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.LinearInterpolator;

import tv.fun.math.FunApplication;
import tv.fun.math.R;

public enum  AnimationUtil {

    INSTANCE;

    AnimatorSet mZoomIn;
    AnimatorSet mZoomOut;

    /**
     * On focus the scale overshoots and settles, for example x = 1.1 goes 1.0 → 1.133 → 1.1. On
     * losing focus it returns from x to 1.0. Both axes run together for 180 ms.
     */
    public void runFocusScaleAnimation(@NonNull View view, float x, float y, boolean hasFocus){
        //创建focus放大的动画属性
        ObjectAnimator animX,animY;
        if (hasFocus){
            animX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 1.03f * x, x);
            animY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 1.03f * y, y);
        }else {
            animX = ObjectAnimator.ofFloat(view, "scaleX", x, 1.0f, 1.0f);
            animY = ObjectAnimator.ofFloat(view, "scaleY", y, 1.0f, 1.0f);
        }

        AnimatorSet animatorSet=new AnimatorSet();
        animatorSet.play(animX).with(animY);
        animatorSet.setDuration(180);
        animatorSet.start();
    }

    /**
     * 抖动动画
     * @param isOpen
     */
    public void runShakeAnimation(@NonNull View target , boolean isOpen){
        Keyframe s1,s2,s3,s4,s5,s6,s7,r1,r2,r3,r4,r5,r6,r7;

        // The keyframes occupy only fractions 0 to 0.05 of the 3000 ms cycle. So each repetition
        // shakes for about 150 ms, then holds still for about 2850 ms, and repeats forever. Scale
        // wobbles between 0.96 and 1.04, and rotation swings ±0.75 degrees (3 × 0.25).
        if(isOpen){
            final float end = 1.0f;
            float animationRate = 0.25f;
            s1 = Keyframe.ofFloat(0, 1 * end);
            s2 = Keyframe.ofFloat(0.01f, 0.96f * end);
            s3 = Keyframe.ofFloat(0.02f, 1.04f * end);
            s4 = Keyframe.ofFloat(0.03f, 0.98f * end);
            s5 = Keyframe.ofFloat(0.04f, 1.02f * end);
            s6 = Keyframe.ofFloat(0.05f, 1 * end);
            s7 = Keyframe.ofFloat(1.0f,1 * end);

            r1 = Keyframe.ofFloat(0f,0f);
            r2 = Keyframe.ofFloat(0.01f,-3f * animationRate);
            r3 = Keyframe.ofFloat(0.02f,-3f * animationRate);
            r4 = Keyframe.ofFloat(0.03f,3f * animationRate);
            r5 = Keyframe.ofFloat(0.04f,-3f * animationRate);
            r6 = Keyframe.ofFloat(0.05f,0f * animationRate);
            r7 = Keyframe.ofFloat(1.0f,0f);

            PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofKeyframe(View.SCALE_X, s1, s2, s3, s4, s5, s6, s7);
            PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y, s1, s2, s3, s4, s5, s6, s7);
            PropertyValuesHolder pvhRotate = PropertyValuesHolder.ofKeyframe(View.ROTATION, r1, r2, r3, r4, r5, r6, r7);
            ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(target, pvhScaleX, pvhScaleY, pvhRotate)
                    .setDuration(3000);
            objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
            // Replaces any tag already on the view. The stop branch casts the tag back, so while
            // shaking the tag must hold only this animator or null.
            target.setTag(objectAnimator);
            objectAnimator.start();
        }else{
            ObjectAnimator objectAnimator = (ObjectAnimator) target.getTag();
            if (null != objectAnimator){
                objectAnimator.cancel();
            }
        }
    }


    /**
     * Inflated only on first use, then reused. initAnimatorSet ends the previous run first, so a
     * set is never retargeted while it is still running.
     */
    public void runFocusScaleAnimation(@NonNull View view , boolean hasFocus){
        AnimatorSet animatorSet;
        if (hasFocus){
            animatorSet = initAnimatorSet(mZoomIn, R.animator.tv_fun_zoom_in_normal);
            mZoomIn = animatorSet;
        }else {
            animatorSet = initAnimatorSet(mZoomOut, R.animator.tv_fun_zoom_out_normal);
            mZoomOut = animatorSet;
        }
        animatorSet.setTarget(view);
        animatorSet.start();
    }

    /**
     * A null set is inflated from the resource using the application context. A non-null set is
     * ended, which jumps it to its end values, and returned for reuse.
     */
    public AnimatorSet initAnimatorSet(AnimatorSet animatorSet, int animatorResId){
        if (null == animatorSet) {
            animatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(FunApplication.getInstance(), animatorResId);
        }else {
            animatorSet.end();
        }
        return animatorSet;
    }

    /**
     * Moves the view to the absolute translation (x, y), not by an offset, over 200 ms at constant
     * speed.
     */
    public void runTranslateAnimation(@NonNull View view , int x , int y){
        TimeInterpolator linearInterpolator = new LinearInterpolator();
        view.animate().translationX(x).translationY(y).setDuration(200).setInterpolator(linearInterpolator).start();
    }
    /**
     * Each call inflates a fresh set that is not cached.
     */
    public void runAnimatorSet(View target , int animatorResId) {
        AnimatorSet animatorSet = initAnimatorSet(null, animatorResId);
        animatorSet.setTarget(target);
        animatorSet.start();
    }
}
