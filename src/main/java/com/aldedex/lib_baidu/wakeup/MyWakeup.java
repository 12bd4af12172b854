package com.aldedex.lib_baidu.wakeup;

import android.content.Context;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.aldedex.lib_baidu.QLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyWakeup {
    private EventManager eventManager = null;
    private boolean isWakeupWork = false;

    private static MyWakeup myWakeup;
    private IWakeupListener listener;

    public static MyWakeup getInstance(){
        if (myWakeup == null) {
            myWakeup = new MyWakeup();
        }
        return myWakeup;
    }

    public MyWakeup init(Context context, IWakeupListener listener) {
        this.listener = listener;
        if (eventManager != null)  release();
        eventManager = EventManagerFactory.create(context, "wp");
        eventManager.registerListener(eventListener);
        return myWakeup;
    }

    /**
     * 监听语音唤醒相关回调数据
     */
    private EventListener eventListener = (s, s1, bytes, i, i1) -> {
        if ("wp.data".equals(s)) {
            WakeUpResult result = WakeUpResult.parseJson(s, s1);
            int errorCode = result.getErrorCode();
            if (result.hasError()) {
                // 唤醒出错
                listener.onError(errorCode,"",result);
            } else {
                String word = result.getWord();
                listener.onSuccess(word, result);
            }
        } else if ("wp.error".equals(s)) {
            QLog.i("wakeupError  name:" + s + "; params:" + s1);
            WakeUpResult result = WakeUpResult.parseJson(s, s1);
            int errorCode = result.getErrorCode();
            if (result.hasError()) {
                // 唤醒出错
                listener.onError(errorCode,"",result);
            }
            // 语音唤醒停止
        } else if ("wp.exit".equals(s)) {
            listener.onStop();
        } else if ("wp.audio".equals(s)) {
            listener.onASrAudio(bytes,i,i1);
        } else {
            QLog.i("未知信息：" + "wakeup name:" + s + "; params:" + s1);
        }
    };

    public void release() {
        if (eventManager != null) {
            stop();
            eventManager.unregisterListener(eventListener);
            eventManager = null;
        }
    }

    public void start() {
        if (eventManager != null && !isWakeupWork) {
            isWakeupWork = true;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("kws-file", "assets:///WakeUp.bin");

            String jsonString = new JSONObject(params).toString();
            QLog.i("wakeup params(反馈请带上此行日志):" + jsonString);

            eventManager.send("wp.start", jsonString, null, 0, 0);
        }
    }

    public void stop() {
        isWakeupWork = false;
        QLog.e("唤醒结束");
        eventManager.send("wp.stop", null, null, 0, 0);
    }
}
