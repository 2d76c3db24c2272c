/*
 * Shows the splash layout with its tip text hidden. A Handler message, repeated once per second,
 * counts down and then opens HomeActivity and finishes. onPause removes pending messages only when
 * the activity is finishing, and onDestroy always removes them.
 */
package tv.fun.math.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tv.fun.math.R;

/**
 * Splash
 */

public class SplashActivity extends BaseActivity {
    private final static int MSG_COUNTDOWN = 0x101;
    private ImageView mIvAd;
    private TextView mTvTime;

    private Handler handler;
    /**
     * Ticks left before leaving: starting at 3 with one-second delays, HomeActivity opens about
     * three seconds after onCreate.
     */
    private int mCountDown = 3;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mIvAd = findViewById(R.id.iv_ad);
        mTvTime = findViewById(R.id.tv_tip);
        mTvTime.setVisibility(View.GONE);
        initHandler();
        handler.sendEmptyMessageDelayed(MSG_COUNTDOWN,1000);
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_COUNTDOWN:
                        // Each tick decrements the count and schedules the next one until it
                        // reaches zero.
                        mCountDown--;
                        if(mCountDown == 0){
                            jumpToActivity(HomeActivity.class);
                            finish();
                        }else{
                            handler.sendEmptyMessageDelayed(MSG_COUNTDOWN,1000);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    protected void onPause() {
        super.onPause();
        // Here pending ticks are removed only when finishing, so leaving the splash screen does not
        // later open HomeActivity. A pause without finishing lets the countdown continue.
        if (isFinishing()){
            if (handler != null){
                handler.removeCallbacksAndMessages(null);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending ticks here keeps a queued message from opening HomeActivity after
        // destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

    }
}
