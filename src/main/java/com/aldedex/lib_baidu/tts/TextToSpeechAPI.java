/*
 * Drives Android's built-in TextToSpeech engine. initTTS creates the engine, and once it
 * initialises successfully, sets the Chinese language, speech rate and pitch. It also installs a
 * progress listener that passes start, done and error on to OnTtsApiListener, and logs the
 * installed engines. startTTS speaks with QUEUE_FLUSH, stopTTS stops playback, and destroyTTS
 * stops and shuts the engine down. Initialisation finishes asynchronously in the status callback,
 * so the steps after the constructor can run before the language is set.
 */
package com.aldedex.lib_baidu.tts;

import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.aldedex.lib_baidu.QLog;

import java.util.Locale;

public class TextToSpeechAPI {

    private TextToSpeech mTextToSpeech;

    private OnTtsApiListener onTtsApiListener;

    public TextToSpeechAPI(OnTtsApiListener onTtsApiListener) {
        this.onTtsApiListener = onTtsApiListener;
    }

    public void destroyTTS(){
        // Stops playback before shutting down. Afterwards every method does nothing, because
        // mTextToSpeech is null, until initTTS runs again.
        if(mTextToSpeech!=null){
            mTextToSpeech.stop();
            mTextToSpeech.shutdown();
            mTextToSpeech=null;
        }
    }

    public void initTTS(Context context){
        QLog.i("实例并初始化TTS对象： ");
        // The status callback runs later. On failure it reports code -1 and leaves mTextToSpeech
        // assigned.
        mTextToSpeech = new TextToSpeech(context, status -> {
            if (status == TextToSpeech.SUCCESS) {
                int result = mTextToSpeech.setLanguage(Locale.CHINESE);//设置中文朗读
                // LANG_AVAILABLE and LANG_COUNTRY_AVAILABLE count as supported. Any other result
                // is only logged, and the rate and pitch are still set.
                if (result != TextToSpeech.LANG_COUNTRY_AVAILABLE//如果返回值不等于0或者1则表示不支持
                        && result != TextToSpeech.LANG_AVAILABLE) {
                    QLog.e("不支持当前语言");
                }
                // With 1.0 as the normal value, a rate of 1.2 speaks 20% faster while the pitch
                // stays normal.
                mTextToSpeech.setSpeechRate(1.2f); //设置语速
                mTextToSpeech.setPitch(1.0f); //设置音调
            } else {
                QLog.i("初始化状态失败： " + status);
                if (onTtsApiListener != null) {
                    onTtsApiListener.onError(-1, "初始化失败");
                }
            }
        });
                // The listener is installed right after construction rather than in the status
                // callback, so it is in place before any speech is queued.
                mTextToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {

                    @Override
                    public void onStart(String s) {
                        QLog.i("开始播放：" + s);
                        if (onTtsApiListener != null) {
                            onTtsApiListener.onStart(s);
                        }
                    }

                    @Override
                    public void onDone(String s) {
                        QLog.i("结束播放：" + s);
                        if (onTtsApiListener != null) {
                            onTtsApiListener.onDone(s);
                        }
                    }

                    @Override
                    public void onError(String s) {
                        // Playback errors are logged and forwarded as onError with code -1.
                        QLog.i("播放出错：" + s);
                        if (onTtsApiListener != null) {
                            onTtsApiListener.onError(-1, "播放出错：" + s);
                        }
                    }
                });
        // 输出可用的TTS引擎信息
        for (TextToSpeech.EngineInfo engine : mTextToSpeech.getEngines()) {
            QLog.i(engine.label);
            QLog.i(engine.name);
            QLog.i(engine.toString());
        }
    }

    /**
     * Replaces the listener installed by initTTS, so after this call onTtsApiListener no longer
     * receives start, done or error.
     */
    public void setListener(UtteranceProgressListener listener) {
        if (mTextToSpeech != null)
            mTextToSpeech.setOnUtteranceProgressListener(listener);
    }

    public void startTTS(String speaching,
                         String id){
        if (mTextToSpeech != null) {
            QLog.i("语音tts：" + speaching);
            // Below Lollipop the text is not spoken and no callback is made.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // QUEUE_FLUSH drops anything still queued or playing, so each call interrupts the
                // previous utterance. The id is passed back in onStart and onDone.
                mTextToSpeech.speak(speaching, TextToSpeech.QUEUE_FLUSH, null, id);
            }
        }
    }

    public void stopTTS(){
        if(mTextToSpeech!=null){
            mTextToSpeech.stop();
        }
    }
}
