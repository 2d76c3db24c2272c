/*
 * Works like the base player, except that preparation is asynchronous on the player's own
 * callbacks instead of a separate thread.
 */
package tv.fun.math.utils;

import android.media.MediaPlayer;

public class SoundPlayAsync extends BaseSoundPlayer {

    SoundPlayAsync(){
        super();

        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPlayer.start();
            }
        });
    }

    /**
     * Only exceptions thrown synchronously by prepareAsync reach PLAY_ERR here. Later preparation
     * errors arrive through the base class's error listener.
     */
    @Override
    protected void startPlayer() {
        try {
            mPlayer.prepareAsync();
        } catch (Exception e) {
            if (null != mListener){
                mListener.onPlayerState(PLAY_ERR);
            }
            e.printStackTrace();
        }
    }

}
