package tv.fun.math.utils;

/**
 * One player for the whole process. Any play call cancels the previous sound, including one still
 * waiting on its delay.
 */
public class SoundPlay {

    private BaseSoundPlayer mPlayer;

    private static SoundPlay sInstance = null;

    /**
     * Lazy creation under the class lock. The first caller's thread becomes the Handler's thread,
     * so it must have a Looper.
     */
    public static SoundPlay getInstance(){
        synchronized (SoundPlay.class){
            if (sInstance == null){
                sInstance = new SoundPlay();
            }
        }
        return sInstance;
    }

    private SoundPlay(){
        mPlayer = new BaseSoundPlayer();
    }

    /**
     * @param soundRaw
     * @param offsetTime >0 means delay offsetTime to play. if offsetTime <= 0, play sound directly.
     */
    public void playLocal(int soundRaw, int offsetTime){
        mPlayer.playLocal(soundRaw, offsetTime, null);
    }

    public void playLocal(int soundRaw, int offsetTime, BaseSoundPlayer.OnPlayerStateListener listener) {
        mPlayer.playLocal(soundRaw, offsetTime, listener);
    }

    /**
     * @param url
     * @param offsetTime >0 means delay offsetTime to play. if offsetTime <= 0, play sound directly.
     */
    public void playUrl(String url, int offsetTime){
        mPlayer.playUrl(url, offsetTime, null);
    }

    public void playUrl(String url, int offsetTime, BaseSoundPlayer.OnPlayerStateListener listener){
        mPlayer.playUrl(url, offsetTime, listener);
    }

    public void stopPlayer(){
        mPlayer.stopPlayer();
    }

    public void releasePlayer(){
        mPlayer.releasePlayer();
        // Clears the singleton so the next getInstance builds a new MediaPlayer.
        sInstance = null;
    }
}
