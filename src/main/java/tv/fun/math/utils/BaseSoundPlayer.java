/*
 * Plays one sound at a time, from a raw resource or a URL, on a single MediaPlayer, and reports
 * completion, error or stop to one listener. A play call first stops whatever is playing, then
 * posts a message, optionally delayed, to a Handler bound to the constructing thread's looper.
 * When the message runs, the data source is set and startPlayer prepares and starts playback.
 * Calling stopPlayer drops pending plays and resets the player so a new data source can be set.
 * After releasePlayer the player is gone and must not be used again.
 */
package tv.fun.math.utils;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import tv.fun.math.FunApplication;

public class BaseSoundPlayer {
    private static final int LOCAL_SOUND = 1;
    private static final int REMOTE_SOUND = 2;

    protected static final int PLAY_COMPLETE = 0;
    protected static final int PLAY_ERR = 1;
    protected static final int PLAY_STOP = 2;

    protected MediaPlayer mPlayer;
    private Handler mHandler;
    protected OnPlayerStateListener mListener;

    public BaseSoundPlayer(){
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (null != mListener){
                    mListener.onPlayerState(PLAY_COMPLETE);
                }
            }
        });
        // Returning false makes MediaPlayer also call the completion listener, so a listener can
        // receive PLAY_ERR followed by PLAY_COMPLETE.
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (null != mListener){
                    mListener.onPlayerState(PLAY_ERR);
                }
                return false;
            }
        });

        // Every dispatched message is also passed to handleMyMessage after normal dispatch.
        // Messages with an unknown what are ignored there.
        mHandler = new Handler(){
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                handleMyMessage(msg);
            }
        };
    }

    private void handleMyMessage(Message msg) {
        switch (msg.what){
            case LOCAL_SOUND:
                int soundRaw = msg.arg1;
                try {
                    // soundRaw is the raw resource id taken from arg1. Failing to open it or to set the
                    // data source reports PLAY_ERR.
                    AssetFileDescriptor afd = FunApplication.getInstance().getResources().openRawResourceFd(soundRaw);
                    mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();
                    startPlayer();
                } catch (Exception e) {
                    if (null != mListener){
                        mListener.onPlayerState(PLAY_ERR);
                    }
                }
                break;
            case REMOTE_SOUND:
                try {
                    // msg.obj is the URL. Failing to set it as the data source reports PLAY_ERR.
                    mPlayer.setDataSource((String) msg.obj);
                    startPlayer();
                } catch (Exception e) {
                    if (null != mListener){
                        mListener.onPlayerState(PLAY_ERR);
                    }
                }
                break;
        }
    }

    /**
     * prepare() blocks, so it runs on a new thread to keep the handler's thread free. As a result,
     * errors here reach the listener on that background thread.
     */
    protected void startPlayer(){
        Thread thread = new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    mPlayer.prepare();
                    mPlayer.start();
                } catch (Exception e) {
                    if (null != mListener){
                        mListener.onPlayerState(PLAY_ERR);
                    }
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * The current listener hears PLAY_STOP before playback stops. reset() returns the player to
     * the idle state that setDataSource requires.
     */
    private void stop(){
        if (null != mListener){
            mListener.onPlayerState(PLAY_STOP);
        }
        if(mPlayer != null){
            mPlayer.stop();
            mPlayer.reset();
        }
    }

    /**
     * Order matters: stopPlayer notifies and clears the previous listener before the new one is
     * stored, so the new listener never receives that PLAY_STOP. A delay of 0 or less posts the
     * message immediately.
     */
    public void playLocal(int soundRaw, int offsetTime, OnPlayerStateListener listener){

        stopPlayer();
        mListener = listener;
        Message msg = new Message();
        msg.what = LOCAL_SOUND;
        msg.arg1 = soundRaw;
        if (offsetTime > 0){
            mHandler.sendMessageDelayed(msg, offsetTime);
        }else {
            mHandler.sendMessage(msg);
        }
    }

    public void playUrl(String url, int offsetTime, OnPlayerStateListener listener){
        stopPlayer();
        mListener = listener;
        Message msg = new Message();
        msg.what = REMOTE_SOUND;
        msg.obj = url;
        if (offsetTime > 0){
            mHandler.sendMessageDelayed(msg, offsetTime);
        }else {
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Removing all pending messages cancels a delayed play that has not started yet.
     */
    public void stopPlayer(){
        if (mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
        }
        stop();
        mListener = null;
    }

    /**
     * Sets the player to null, and nothing in this class recreates it.
     */
    public void releasePlayer(){
        if(mPlayer != null){
            if (mHandler != null){
                mHandler.removeCallbacksAndMessages(null);
            }
            mPlayer.release();
            mPlayer = null;
        }
    }

    public interface OnPlayerStateListener{
        /**
         * @param playState Or{@link BaseSoundPlayer#PLAY_COMPLETE} {@link BaseSoundPlayer#PLAY_ERR} {@link BaseSoundPlayer#PLAY_STOP}
         */
        void onPlayerState(int playState);
    }
}
