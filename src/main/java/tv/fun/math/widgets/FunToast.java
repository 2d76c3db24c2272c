package tv.fun.math.widgets;

import android.content.Context;
import android.widget.Toast;

/**
 * App toast helper: a plain Toast of a string resource.
 */
public class FunToast {

    public static Toast makeText(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }
}
