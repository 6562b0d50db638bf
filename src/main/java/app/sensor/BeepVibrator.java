/*
 * Gives feedback by playing a bundled beep and/or vibrating, each gated by its own flag, with both
 * flags false until set. The constructor prepares a MediaPlayer and looks up the Vibrator, and
 * play uses whichever is enabled. On a player error the player is released and rebuilt. close
 * releases the player, and it stays gone until an error handler or initialize runs again.
 */
package app.sensor;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.king.zxing.R;

import java.io.Closeable;

import com.king.zxing.util.LogUtils;

/**
 * 音频或震动
 */
public final class BeepVibrator implements MediaPlayer.OnErrorListener, Closeable {
    private boolean vibrate;
    private boolean playBeep;
    private MediaPlayer player;
    private final Context context;
    private Vibrator vibrator;

    public BeepVibrator(Context context) {
        this.context = context;
        this.player = null;
        initialize();
    }

    /**
     * Loads the raw beep resource into a prepared, non-looping player on the music stream; any
     * failure releases the partial player and returns null, so later calls skip the beep.
     */
    private MediaPlayer createPlayer(final Context context) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            AssetFileDescriptor file = context.getResources().openRawResourceFd(R.raw.zxl_beep);
            mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(false);
            mediaPlayer.prepare();
            return mediaPlayer;
        } catch (Exception e) {
            LogUtils.e(e);
            mediaPlayer.release();
            return null;
        }
    }

    private synchronized void initialize() {
        if (player == null) {
            player = createPlayer(context);
        }
        if (vibrator == null) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
    }

    /**
     * 播放音频或者震动
     */
    public synchronized void play() {
        // A null player, from failed creation or after close, skips the beep without error;
        // vibration lasts 200 ms.
        if (playBeep && player != null) {
            player.start();
        }
        if (vibrate) {
            vibrator.vibrate(200L);
        }
    }

    public void setPlayBeep(boolean playBeep) {
        this.playBeep = playBeep;
    }

    /**
     * 关闭，并释放资源
     */
    @Override
    public synchronized void close() {
        try {
            if (player != null) {
                player.release();
                player = null;
            }
        } catch (Exception e) {
            LogUtils.w(e);
        }
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    @Override
    public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
        close();
        initialize();
        return true;
    }
}
