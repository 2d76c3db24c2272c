/*
 * A process-wide singleton that shows a frame-animated loading dialog over an Activity. show
 * stores the context in a weak reference and posts showDialog to the UI thread. showDialog builds
 * the dialog, records the observer and, for a positive timeout, starts a one-shot Timer that posts
 * hide. While mIsShow is true, new show calls are rejected. Only the inner dialog's dismiss clears
 * that flag, and it also stops the timer. Contexts that are not Activities never get a dialog.
 */
package tv.fun.math.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import tv.fun.math.R;

public class LoadingBar {
    public enum LoadingState {
        INIT,
        TIME_OUT,
        CANCELED,
        INTERCEPT,
        ERROR,
        SOLD_OUT,
        QRCODE_OUT,
        SUCCESS
    }

    private LoadingDataObserver mObserver;
    private Dialog mDialog;
    /**
     * Created lazily by the first call to getInstance.
     */
    private static LoadingBar sInstance = null;
    /**
     * Default auto-hide delay of 30 seconds, in milliseconds.
     */
    private static int DEFAULT_TIME_OUT = 30 * 1000;
    private boolean mIsShow = false;
    private static String TAG = "LoadingBar";
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Overwritten by every show with a positive timeout, so it holds the last timeout used.
     */
    private int mTimeOut = DEFAULT_TIME_OUT;
    /**
     * Held weakly so the singleton does not keep a finished Activity alive. It is cleared in
     * hide's finally block.
     */
    private WeakReference<Context> mContext = null;


    public interface LoadingDataObserver {
        void onCancelListener();
    }

    private LoadingBar() {

    }

    public static LoadingBar getInstance() {
        if (sInstance == null) {
            sInstance = new LoadingBar();
        }
        return sInstance;
    }

    /**
     * The task runs on the Timer's own thread and posts the hide to the UI thread. On timeout the
     * observer is dropped without being called.
     */
    private void startTimer() {
        Log.d(TAG, "dialog startTimer");
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG, "dialog timeout");
                try {
                    if (mObserver != null) {
                        mObserver = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 自动关闭
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        hide();
                    }
                });
            }
        };
        mTimer = new Timer();
        // One-shot: the task runs once, mTimeOut ms after scheduling.
        mTimer.schedule(mTimerTask, mTimeOut);
    }

    /**
     * Also drops mObserver, so after a dismiss or timeout the singleton holds no observer.
     */
    private void stopTimer() {
        Log.d(TAG, "dialog stopTimer");
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }

        mObserver = null;
    }

    /**
     * Not cancelable, with the 30 s auto-hide.
     */
    public void show(Context context) {
        show(context, false, null, DEFAULT_TIME_OUT);
    }

    public void show(Context context, int timeout) {
        show(context, false, null, timeout);
    }

    /**
     * Cancelable with a timeout of 0, so no timer starts. The dialog stays until it is canceled or
     * hide is called.
     */
    public void show(Context context, LoadingDataObserver observer) {
        show(context, true, observer, 0);
    }

    public void show(final Context context, final boolean cancelable, final LoadingDataObserver observer,
                     final int timeout) {
        // A repeat show while a dialog is up is logged and ignored.
        if (mIsShow || context == null) {
            Log.e(TAG, "mIsShow:" + mIsShow + ",context:" + context);
            return;
        }

        mContext = new WeakReference<>(context);

        // Only an Activity that is not finishing gets a dialog. Any other context is stored and
        // then nothing is shown.
        if (context instanceof Activity) {
            Log.i(TAG, "dialog show by activity");
            Activity activity = ((Activity) context);
            if (activity.isFinishing()) {
                Log.e(TAG, "dialog show by activity, activity is finished");
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // mContext is read when the Runnable runs. If hide cleared it in between,
                    // showDialog gets null and shows nothing.
                    showDialog(mContext != null ? mContext.get() : null, cancelable, observer, timeout);
                }
            });
        }
    }

    private void showDialog(Context context, boolean cancelable, final LoadingDataObserver observer, int timeout) {
        if (context == null) {
            return;
        }

        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }

        // Set before the dialog is shown, so a show call arriving during setup is rejected.
        mIsShow = true;

        mDialog = new LoadingAnimatorDialog(context);
        if (!(context instanceof Activity)) {
            // alertdialog type
            mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        mObserver = observer;
        // A timeout of 0 or less starts no timer.
        if (timeout > 0) {
            mTimeOut = timeout;
            startTimer();
        }

        mDialog.setCancelable(cancelable);
        if (cancelable) {
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Calls the observer captured by this closure, not mObserver. The callback
                    // therefore still fires after a timer or stopTimer has nulled the field.
                    if (observer != null) {
                        observer.onCancelListener();
                        mObserver = null;
                    }
                }
            });
        } else {
            mDialog.setOnCancelListener(null);
        }

        mDialog.show();
    }

    /**
     * Can be called from any code, and the timer reaches it through the main Looper. The dialog's
     * own dismiss does the real cleanup.
     */
    public void hide() {
        Log.d(TAG, "dialog hide");
        try {
            Context context = mContext != null ? mContext.get() : null;
            if (context == null || !(context instanceof Activity)) {
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            } else {
                Log.i(TAG, "dialog hide by activity");
                // A finishing activity's dialog is dismissed too, which also resets the shown
                // state and the timer.
                if (((Activity) context).isFinishing()) {
                    Log.e(TAG, "dialog hide by activity, activity is finished");
                    mContext = null;
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                    if (!mIsShow) {
                        return;
                    }
                    mIsShow = false;

                    stopTimer();
                    return;
                }

                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mDialog = null;
        } finally {
            mContext = null;
        }
    }

    /**
     * An inner class, so its dismiss can read and reset the outer mIsShow and call stopTimer.
     */
    class LoadingAnimatorDialog extends Dialog {
        private FrameAnimator mAnimator;

        public LoadingAnimatorDialog(Context context) {
            super(context, R.style.loadingDialogStyle);
        }

        public LoadingAnimatorDialog(Context context, int theme) {
            super(context, theme);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.loading_animator_dialog);
            SurfaceView surface = findViewById(R.id.surface);
            // Switches the SurfaceView to a software layer.
            surface.setLayerType(SurfaceView.LAYER_TYPE_SOFTWARE, null);
            mAnimator = new FrameAnimator(getContext());
            // Plays the frames listed in the loading_animator_res array.
            mAnimator.init(surface, getAnimatorRes());
            mAnimator.start();
        }

        private int[] getAnimatorRes() {
            TypedArray a = getContext().getResources().obtainTypedArray(R.array.loading_animator_res);
            int len = a.length();
            int[] resId = new int[len];
            for (int i = 0; i < len; i++) {
                // An entry that is not a resource becomes -1.
                resId[i] = a.getResourceId(i, -1);
            }
            a.recycle();
            return resId;
        }

        @Override
        public void dismiss() {
            Log.d(TAG, "dialog dismiss");
            try {
                if (mAnimator != null) {
                    mAnimator.stop();
                }
                if (mIsShow) {
                    mIsShow = false;

                    stopTimer();
                    super.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
