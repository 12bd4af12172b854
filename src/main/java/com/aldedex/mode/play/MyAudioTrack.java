package com.aldedex.mode.play;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.google.common.primitives.Bytes;
import com.rendara.util.CachedThreadPoolUtils;
import com.rendara.util.QLog;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MyAudioTrack {
    private AudioTrack audioTrack = null;
    private volatile boolean isRead = true;
    // Counts the loops started by startPlay; only the latest one may use the track.
    private volatile int playCount = 0;
    private static MyAudioTrack myAudioTrack;
    /**
     * Reads the whole file into memory in chunks the size of the track's minimum buffer (16 kHz,
     * mono, 16-bit). If reading fails, it returns the bytes read so far, which may be an empty
     * array.
     */
    static byte[] getPCMStream(String pcm) {
        byte[] data = null;
        List<Byte> listData = new ArrayList<Byte>();
        FileInputStream fis = null;
        int mMinBufferSize = AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        try {
            fis = new FileInputStream(pcm);
            int len = 0;
            byte[] buffer = new byte[mMinBufferSize];
            while ((len = fis.read(buffer))!=-1)
            {
                for(int i=0;i<len;i++) {
                    listData.add(buffer[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(fis!=null){
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        data = Bytes.toArray(listData);
        return data;
    }

    /**
     * Lazily created shared instance; every caller gets the same track and flags.
     */
    public static MyAudioTrack getInstance() {
        if (myAudioTrack == null) {
            myAudioTrack = new MyAudioTrack();
        }
        return myAudioTrack;
    }

    private IPlayerListener listener;

    /**
     * Streams the file on a pool thread in chunks of mMinBufferSize. The loop ends when read
     * returns -1, when isRead is cleared from outside, for example by destroy(), or when a newer
     * loop has started.
     */
    private void startPlay(int mMinBufferSize , String file , String key) {
        final int count = ++playCount;
        CachedThreadPoolUtils.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try (FileInputStream fis = new FileInputStream(file)) {
                    int len = 0;
                    byte[] buffer = new byte[mMinBufferSize];
                    while (isRead && count == playCount) {
                        len = fis.read(buffer);
                        if (len > 0) {
                            // isRead is checked again before each call because destroy() on
                            // another thread may clear it and release the track between the read
                            // and the write.
                            if (isRead && count == playCount) {
                                audioTrack.play();
                            }
                            if (isRead && count == playCount) {
                                audioTrack.write(buffer, 0, len);
                            }
                        } else {
                            break;
                        }
                    }
                    // Completion is reported only when end of file was reached. A stop through
                    // isRead leaves len positive, and a loop that a newer one replaced reports
                    // nothing, so no callback fires.
                    if (len == -1 && count == playCount) {
                        QLog.info("播放成功。。。。" + len);
                        if (listener != null) {
                            listener.onCompletion(key);
                        }
                        destroy();
                    }
                } catch (Exception e) {
                    QLog.info("播放失败：" + e.toString());
                    destroy();
                    if (listener != null) {
                        listener.onError(8999, "播放失败：" + e.toString());
                    }
                }
            }
        });
    }

    /**
     * Clearing isRead first makes a running loop stop writing. A second call only logs, because
     * audioTrack is already null.
     */
    public void destroy() {
        QLog.info("audioTrack  destroy");
        isRead = false;
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
    }

    public void setListener(IPlayerListener listener) {
        this.listener = listener;
    }


    /**
     * A null file is ignored. An existing track is stopped, flushed and reused. Otherwise a new
     * one is created.
     */
    public void startAudioTrackPlay(Context context, String file , String key) {
        if (file != null) {
            int mMinBufferSize = AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            if (audioTrack != null) {
                QLog.info("audioTrack != null");
                // isRead false stops the old loop; one still in a write when the new loop starts
                // after the 80 ms delay ends on playCount and leaves the track to the new loop.
                isRead = false;
                audioTrack.stop();
                audioTrack.flush();
                CachedThreadPoolUtils.getInstance().getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(80);
                            isRead = true;
                            startPlay(mMinBufferSize,file,key);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            } else {
                // Math.max keeps the buffer at least 1024 bytes even if getMinBufferSize returns a
                // negative error code.
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(mMinBufferSize, 1024), AudioTrack.MODE_STREAM);
                isRead = true;
                startPlay(mMinBufferSize,file,key);
            }
        }
    }
}
