/*
 * Routes speech output to one of three paths: TtsApi synthesis, asset clips through MyMediaPlayer,
 * and raw PCM files through MyAudioTrack. initMyPlay must run first because it stores the context
 * and listener, indexes the pcm folder and wires the player and TTS callbacks. For key "3",
 * startPlayBaiduTTS first looks for a stored clip of the same text. If none exists, the synthesis
 * is written to a new .pcm file so a later call with that text can replay it without synthesizing.
 * Completions from both players and from TTS playback reach the single IMyPlayListener.
 */
package com.aldedex.mode.play;

import android.annotation.SuppressLint;
import android.content.Context;

import com.aldedex.global.Md5Util;
import com.aldedex.lib_baidu.QLog;
import com.aldedex.lib_baidu.tts.OnTtsApiListener;
import com.aldedex.lib_baidu.tts.TtsApi;
import com.rendara.util.sd_file.SDFile;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MyPlay {
    private Context context;
    /**
     * Open only while a key "3" synthesis is being saved; onSynthesizeStart opens it and close()
     * flushes and closes it.
     */
    private BufferedOutputStream ttsFileBufferedOutputStream;
    /**
     * Target .pcm file for the pending key "3" synthesis; null when no synthesis is being saved.
     */
    private File voicePath = null;
    private static MyPlay myPlay;
    public static MyPlay getInstance(){
        if(myPlay==null){
            myPlay = new MyPlay();
        }
        return myPlay;
    }

    public interface IMyPlayListener {
        void onCompletion(String key);
        void onError(int what, String extra);
    }

    public void destroy(){
        TtsApi.getInstance().destroy();
        MyMediaPlayer.getInstance().destroy();
        MyAudioTrack.getInstance().destroy();
    }

    private IMyPlayListener listener;

    public void initMyPlay(Context context, IMyPlayListener listener) {
        this.context = context;
        this.listener = listener;
        // Fills VoiceMp3.pathMap from the pcm folder so that isCheckErrorSD can find syntheses
        // saved earlier.
        VoiceMp3.getSDErrorVoice(context);
        MyMediaPlayer.getInstance().setListener(myMediaPlayerListener);
        MyAudioTrack.getInstance().setListener(myAudioTrackListener);
        // If TTS is already open, neither setOnTtsApiListener nor init is called again here.
        if (TtsApi.getInstance().isTTSOpen()) {
            QLog.i("TTS 存在");
        }else {
            TtsApi.getInstance().setOnTtsApiListener(onTtsApiListener);
            TtsApi.getInstance().init(context);
        }
    }


    /**
     * key must not be null. With key "3", a text whose derived name appears in a cn_error or
     * en_error asset path plays that mp3. Failing that, a pathMap entry whose name contains it
     * plays that PCM file, and only when both lookups miss does TTS start. Other keys go straight
     * to TTS without saving.
     */
    public void startPlayBaiduTTS(String text ,String key){
        QLog.i("百度合成");
        if(key.equals("3")) {
            String name = Md5Util.encrypt2ToMD5(text);
            String path = VoiceMp3.isCheckError(name);
            if (path != null) {
                MyMediaPlayer.getInstance().startMediaPlayer(context, path, key);
                return;
            } else {
                path = VoiceMp3.isCheckErrorSD(name);
                if (path != null) {
                    MyAudioTrack.getInstance().startAudioTrackPlay(context,path,key);
                    return;
                }
            }
            // Closes any stream left from an earlier save before voicePath points at the new file;
            // nothing is written to that file until onSynthesizeStart reports utterance "3".
            close();
            String pcmDir = SDFile.getInstance().getStoragePath(context)+"/pcm";
            voicePath = SDFile.getInstance().createFile(pcmDir,name+".pcm");
        }
        TtsApi.getInstance().startTTS(text,key);
    }

    /**
     * Types 1 to 4 play a random wakeup clip, the recognition-failure clip, a random error clip
     * and the success clip; any other type plays nothing.
     */
    public void startPlayLocal(int type ,String key) {
        switch (type) {
            case 1:
                MyMediaPlayer.getInstance().startMediaPlayer(context, VoiceMp3.getWakeup(),key);
                break;

            case 2:
                MyMediaPlayer.getInstance().startMediaPlayer(context, VoiceMp3.getSpeechRecognitionOneError(),key);
                break;

            case 3:
                MyMediaPlayer.getInstance().startMediaPlayer(context, VoiceMp3.getError(),key);
                break;

            case 4:
                MyMediaPlayer.getInstance().startMediaPlayer(context, VoiceMp3.getOperationSuccessful(),key);
                break;
        }
    }

    private IPlayerListener myMediaPlayerListener = new IPlayerListener() {
        @Override
        public void onCompletion(String key) {
            if (listener != null) {
                listener.onCompletion(key);
            }
        }

        @Override
        public void onError(int what, String extra) {

        }
    };


    private IPlayerListener myAudioTrackListener = new IPlayerListener() {
        @Override
        public void onCompletion(String key) {
            if (listener != null) {
                listener.onCompletion(key);
            }
        }

        @Override
        public void onError(int what, String extra) {

        }
    };

    /**
     * Unlike destroy, this calls stopTTS instead of destroying TTS; both players are released
     * either way.
     */
    public void stopPlay(){
        TtsApi.getInstance().stopTTS();
        MyMediaPlayer.getInstance().destroy();
        MyAudioTrack.getInstance().destroy();
    }

    private void close(){
        if (ttsFileBufferedOutputStream != null){
            try {
                ttsFileBufferedOutputStream.flush();
                ttsFileBufferedOutputStream.close();
                ttsFileBufferedOutputStream = null;
            } catch (Exception e) {
                QLog.e("关闭流 出错："+e.getMessage());
                e.printStackTrace();
            }
        }
    }

    private OnTtsApiListener onTtsApiListener = new OnTtsApiListener(){

        @Override
        public void onSynthesizeStart(String utteranceId) {
            QLog.i("合成开始:" + utteranceId);
            if(utteranceId.equals("3")){
                if(voicePath!=null) {
                    QLog.i("合成开始:" + voicePath.getAbsolutePath());
                    try {
                        FileOutputStream ttsFileOutputStream = new FileOutputStream(voicePath);
                        ttsFileBufferedOutputStream = new BufferedOutputStream(ttsFileOutputStream);
                    } catch (FileNotFoundException e) {
                        QLog.e("创建FileOutputStream对象 出错："+e.getMessage());
                        close();
                    }
                }
            }
        }

        @Override
        public void onSynthesizeDataArrived(String utteranceId, byte[] data, int progress, int engineType) {
            try {
                if(ttsFileBufferedOutputStream!=null) {
                    ttsFileBufferedOutputStream.write(data);
                }
            } catch (IOException e) {
                QLog.e("写入文件 出错："+e.getMessage());
                close();
            }
        }

        @Override
        public void onSynthesizeFinish(String utteranceId) {
            QLog.i("合成结束:" + utteranceId);
            if(utteranceId.equals("3")){
                // Closing before the rescan lets getSDErrorVoice index the finished file, so the
                // next call with the same text finds it in pathMap.
                close();
                voicePath = null;
                VoiceMp3.getSDErrorVoice(context);
            }
        }

        @Override
        public void onStart(String utteranceId) {
            QLog.i("开始播放：" + utteranceId);

        }

        @Override
        public void onDone(String utteranceId) {
            // Forwards the end of TTS playback, using the utterance id as the key.
            QLog.i("结束播放：" + utteranceId);
            if (listener != null) {
                listener.onCompletion(utteranceId);
            }
        }

        @SuppressLint("DefaultLocale")
        @Override
        public void onError(int code, String message) {
            QLog.i(String.format("播放出错：code：%d, err：%s", code, message));
            // A key "3" synthesis that fails leaves no partial file for a later lookup to replay.
            if (voicePath != null) {
                close();
                voicePath.delete();
                voicePath = null;
            }
            // After any TTS error, a random local error clip plays under key "1", and its
            // completion reaches the listener through MyMediaPlayer.
            startPlayLocal(3,"1");
        }
    };
}
