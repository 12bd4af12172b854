/*
 * Plays one audio clip from the app's assets through a single shared MediaPlayer held by a lazily
 * created singleton. startMediaPlayer opens the asset descriptor, then reuses or creates the
 * player and prepares it asynchronously, and the player starts itself once prepared. On completion
 * or a player error, destroy releases the player and the result goes to the listener from
 * setListener, so set that listener before playback.
 */
package com.aldedex.mode.play;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.rendara.util.QLog;

public class MyMediaPlayer {
    private MediaPlayer player;
    /**
     * Descriptor of the asset being played; closeMP closes it and sets it back to null, but if
     * closing throws, the field keeps its old value.
     */
    private AssetFileDescriptor mp = null;
    private void closeMP() {
        if (mp != null) {
            try {
                mp.close();
                mp = null;
            } catch (Exception e) {
                QLog.debug("mp.close() 出错：" + e.getMessage());
            }
        }
    }

    private static MyMediaPlayer myMediaPlayer;

    public static MyMediaPlayer getInstance() {
        if (myMediaPlayer == null) {
            myMediaPlayer = new MyMediaPlayer();
        }
        return myMediaPlayer;
    }

    private IPlayerListener listener;

    /**
     * A second call finds player null and skips the release but still runs closeMP.
     */
    public void destroy() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        closeMP();
    }

    public void setListener(IPlayerListener listener) {
        this.listener = listener;
    }

    /**
     * assetPath is relative to assets. An existing player is stopped and reset, so any clip in progress is
     * cut off. The clip starts once the asynchronous prepare completes.
     */
    public void startMediaPlayer(Context context, String assetPath ,String key) {
        QLog.info("本地语音播放");
        try {
             mp = context.getAssets().openFd(assetPath);
            if (player == null) {
                player = new MediaPlayer();
            } else {
                player.stop();
                player.reset();
            }
            player.setDataSource(mp.getFileDescriptor(), mp.getStartOffset(), mp.getLength());
            player.prepareAsync();
            player.setOnPreparedListener(MediaPlayer::start);
            player.setOnCompletionListener(mp -> {
                QLog.info("当流媒体播放完毕的时候回调");
                destroy();
                if (listener != null) {
                    listener.onCompletion(key);
                }
            });
            player.setOnErrorListener((mp, what, extra) -> {
                QLog.info("当流媒体播放完Error状态的:" + what + "___" + extra);
                destroy();
                if (listener != null) {
                    listener.onError(what, "Error状态的:" + extra);
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener after it.
                return true;
            });
        } catch (Exception e) {
            // Setup failures, for example openFd on an asset path that does not exist, reach the
            // listener with code 1001.
            if (listener != null) {
                listener.onError(1001, "播放报错：");
            }
            closeMP();
        }finally {
            closeMP();
        }
    }
}
