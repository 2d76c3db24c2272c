/*
 * Owns one MediaPlayer that is created on the first play and released in onDestroy. Binding
 * clients reach this instance through getService on the returned binder.
 */
package tv.fun.math.utils;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import tv.fun.math.R;

/**
 * Loops the home screen's background music; HomeActivity binds to it and calls play and pause.
 */
public class MusicService extends Service {
    private final IBinder mBinder = new BackSoundBinder();
    private MediaPlayer mPlayer;

    public class BackSoundBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void play() {
        if (mPlayer == null) {
            mPlayer = MediaPlayer.create(this, R.raw.back_sound);
            // create returns null when no player can be made. play then returns quietly, and the
            // next call tries again.
            if (mPlayer == null) {
                return;
            }
            mPlayer.setLooping(true);
        }
        // This check makes repeated play calls harmless, and after a pause it resumes from the
        // same position.
        if (!mPlayer.isPlaying()) {
            mPlayer.start();
        }
    }

    public void pause() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    @Override
    public void onDestroy() {
        if (mPlayer != null) {
            mPlayer.release();
            // Cleared so that a later play would build a fresh player instead of touching the
            // released one.
            mPlayer = null;
        }
        super.onDestroy();
    }
}
