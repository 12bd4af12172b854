/*
 * Drives the Baidu SpeechSynthesizer in online mode. initTTs sets the credentials, voice, volume,
 * speed and pitch, then initialises the engine; speak and stop forward to it, and onDestroy
 * releases it. Engine callbacks pass through an inner SpeechSynthesizerListener to the
 * OnTtsApiListener given at construction. onSpeechStart and onSpeechFinish become onStart and
 * onDone, and progress changes are dropped. A null mSpeechSynthesizer means the engine was never
 * initialised or has been released, and both speak methods and stop check for it.
 */
package com.aldedex.lib_baidu.tts;

import android.content.Context;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizeBag;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.aldedex.lib_baidu.QLog;

public class BaiDuTtsApi {

    /**
     * initTTs sends these three credentials to the engine; because they are protected, a subclass
     * can assign them before initTTs is called.
     */
    protected String appId = "YOUR_APP_ID";
    protected String appKey = "YOUR_API_KEY";
    protected String secretKey = "YOUR_SECRET_KEY";
    private SpeechSynthesizer mSpeechSynthesizer;
    private OnTtsApiListener onTtsApiListener;

    public BaiDuTtsApi(OnTtsApiListener onTtsApiListener) {
        this.onTtsApiListener = onTtsApiListener;
    }

    public void initTTs(Context context) {
        // 获取实例
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        mSpeechSynthesizer.setContext(context);
        // 设置回调监听
        mSpeechSynthesizer.setSpeechSynthesizerListener(listener);
        // 设置appId和apiKey
        int result = mSpeechSynthesizer.setAppId(appId);
        int authCheck = mSpeechSynthesizer.setApiKey(appKey, secretKey);
        QLog.i("初始化appId：" + result + "__apiKeyCode: " + authCheck);
        // 发音人
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "5118");
        // 音量
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "9");
        // 语速
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "7");
        // 语调
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, "5");
        // On failure the engine is released, so speak reports onError instead of calling into it.
        int initResult = mSpeechSynthesizer.initTts(TtsMode.ONLINE);
        QLog.i("初始化结果：" + initResult);
        // Any non-zero result counts as failure.
        if (initResult != 0) {
            onDestroy();
        }
    }

    public void onDestroy() {
        // Stops playback before releasing. After this, stop logs an error and returns, and speak
        // also reports onError.
        if (mSpeechSynthesizer != null) {
            mSpeechSynthesizer.stop();
            mSpeechSynthesizer.release();
            mSpeechSynthesizer = null;
            QLog.i("释放资源成功");
        }
    }

    /**
     * Each callback is forwarded only when a listener was supplied, so a null listener is allowed.
     */
    private SpeechSynthesizerListener listener = new SpeechSynthesizerListener() {

        @Override
        public void onSynthesizeStart(String utteranceId) {
            if (onTtsApiListener != null) {
                onTtsApiListener.onSynthesizeStart(utteranceId);
            }
        }

        @Override
        public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress, int engineType) {
            if (onTtsApiListener != null) {
                onTtsApiListener.onSynthesizeDataArrived(utteranceId, audioData, progress, engineType);
            }
        }

        @Override
        public void onSynthesizeFinish(String utteranceId) {
            if (onTtsApiListener != null) {
                onTtsApiListener.onSynthesizeFinish(utteranceId);
            }
        }

        @Override
        public void onSpeechStart(String utteranceId) {
            if (onTtsApiListener != null) {
                onTtsApiListener.onStart(utteranceId);
            }
        }

        // Progress updates are dropped here; OnTtsApiListener has no method to receive them.
        @Override
        public void onSpeechProgressChanged(String utteranceId, int progress) {
        }

        @Override
        public void onSpeechFinish(String utteranceId) {
            if (onTtsApiListener != null) {
                onTtsApiListener.onDone(utteranceId);
            }
        }

        @Override
        public void onError(String utteranceId, SpeechError error) {
            // 合成和播放过程中出错时的回调
            QLog.e("合成和播放过程中出错时的回调code：" + error.code + "____" + error.description);
            if (onTtsApiListener != null) {
                onTtsApiListener.onError(error.code, error.description);
            }
        }
    };

    public void speak(String text) {
        // A missing engine is reported through onError with code -1 instead of an exception.
        if (mSpeechSynthesizer == null) {
            QLog.e("[ERROR], 初始化失败");
            if (onTtsApiListener != null) {
                onTtsApiListener.onError(-1, "初始化失败");
            }
            return;
        }
        mSpeechSynthesizer.speak(text);
    }

    public void stop() {
        // Unlike speak, a missing engine is only logged here and no listener callback is made.
        if (mSpeechSynthesizer == null) {
            QLog.e("[ERROR], 初始化失败");
            return;
        }
        mSpeechSynthesizer.stop();
    }

    public void speak(String text, String utteranceId) {
        if (mSpeechSynthesizer == null) {
            QLog.e("[ERROR], 初始化失败");
            if (onTtsApiListener != null) {
                onTtsApiListener.onError(-1, "初始化失败");
            }
            return;
        }
        // The bag ties the text to utteranceId, so callbacks for this utterance carry that id.
        SpeechSynthesizeBag speechSynthesizeBag = new SpeechSynthesizeBag();
        speechSynthesizeBag.setText(text);
        speechSynthesizeBag.setUtteranceId(utteranceId);
        mSpeechSynthesizer.speak(speechSynthesizeBag);
    }

}
