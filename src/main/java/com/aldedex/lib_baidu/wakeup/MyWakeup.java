/*
 * Wraps the speech SDK's wake-up EventManager behind one shared instance. init creates the manager
 * and registers a single event listener, start and stop send the matching commands, and release
 * stops and detaches it. The listener sorts each SDK event by name and forwards it to the
 * IWakeupListener given to init, so init must run before start and before any event arrives. The
 * isWakeupWork flag keeps a second start from sending again while wake-up is already running.
 */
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

    /**
     * Creates the shared instance lazily and without synchronization, so the first calls are
     * expected on a single thread.
     */
    public static MyWakeup getInstance(){
        if (myWakeup == null) {
            myWakeup = new MyWakeup();
        }
        return myWakeup;
    }

    public MyWakeup init(Context context, IWakeupListener listener) {
        this.listener = listener;
        // Releasing first detaches the previous manager, so a repeated init never leaves two
        // managers delivering events to the listener.
        if (eventManager != null)  release();
        eventManager = EventManagerFactory.create(context, "wp");
        eventManager.registerListener(eventListener);
        // Returns the static field, which is this object only when it was obtained through
        // getInstance.
        return myWakeup;
    }

    /**
     * 监听语音唤醒相关回调数据
     */
    private EventListener eventListener = (name, params, data, offset, length) -> {
        if ("wp.data".equals(name)) {
            WakeUpResult result = WakeUpResult.parseJson(name, params);
            int errorCode = result.getErrorCode();
            if (result.hasError()) {
                // 唤醒出错
                listener.onError(errorCode,"",result);
            } else {
                String word = result.getWord();
                listener.onSuccess(word, result);
            }
        } else if ("wp.error".equals(name)) {
            QLog.i("wakeupError  name:" + name + "; params:" + params);
            WakeUpResult result = WakeUpResult.parseJson(name, params);
            int errorCode = result.getErrorCode();
            if (result.hasError()) {
                // 唤醒出错
                listener.onError(errorCode,"",result);
            }
            // 语音唤醒停止
        } else if ("wp.exit".equals(name)) {
            listener.onStop();
        } else if ("wp.audio".equals(name)) {
            listener.onASrAudio(data,offset,length);
        } else {
            QLog.i("未知信息：" + "wakeup name:" + name + "; params:" + params);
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
        // Skipped when init has not run or wake-up is already on; stop clears the flag so that the
        // next start sends again.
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
