/*
 * Wraps a Baidu speech-recognition EventManager as a process-wide instance. init creates the
 * manager and registers one listener, and start sends "asr.start" with JSON parameters. stop and
 * cancel send their own commands, and release tears the manager down. Engine events arrive as a
 * name plus a JSON params string, and myEventListener dispatches each one to the matching
 * IRecogListener callback. Recognition results are parsed through RecogResult and volume through
 * parseVolumeJson. Every event uses the listener passed to init.
 */
package com.aldedex.lib_baidu.recognizer;

import android.content.Context;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.aldedex.lib_baidu.QLog;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyRecognizer {

    private static MyRecognizer myRecognizer;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static MyRecognizer getInstance() {
        if (myRecognizer == null) {
            myRecognizer = new MyRecognizer();
        }
        return myRecognizer;
    }

    private IRecogListener listener;
    private EventManager asr = null;

    /**
     * Holds one parsed volume event; a field stays -1 when it could not be read from the JSON.
     */
    private class Volume {
        private String origalJson;
        private int volumePercent = -1;
        private int volume = -1;
    }

    /**
     * Parse errors are printed and swallowed, so even a bad payload yields a Volume. If
     * "volume-percent" is missing, "volume" is not read either, because the exception leaves the
     * try block before reaching it.
     */
    private Volume parseVolumeJson(String jsonStr) {
        Volume vol = new Volume();
        vol.origalJson = jsonStr;
        try {
            JSONObject json = new JSONObject(jsonStr);
            vol.volumePercent = json.getInt("volume-percent");
            vol.volume = json.getInt("volume");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return vol;
    }

    /**
     * Each known event name maps to one listener callback; unknown names are only logged at info
     * level.
     */
    EventListener myEventListener = new EventListener() {
        @Override
        public void onEvent(String name, String params, byte[] data, int offset, int length) {
            String logTxt = "name:" + name + "; params:" + params;

            switch (name) {
                case "asr.ready":
                    // 引擎准备就绪，可以开始说话
                    listener.onAsrReady();
                    break;
                case "asr.begin":
                    // 检测到用户的已经开始说话
                    listener.onAsrBegin();
                    break;
                case "asr.end":
                    // 检测到用户的已经停止说话
                    listener.onAsrEnd();
                    break;
                case "asr.partial":
                    // One "asr.partial" event can carry a final, partial or NLU result. The checks
                    // run in that order, so only the first matching kind is reported. The NLU text
                    // comes from the binary data slice, not from params.
                    RecogResult recogResult = RecogResult.parseJson(params);
                    String[] results = recogResult.getResultsRecognition();
                    if (recogResult.isFinalResult()) {
                        // 识别结果完成
                        listener.onAsrFinalResult(results, recogResult);
                    } else if (recogResult.isPartialResult()) {
                        // 中间结果
                        listener.onAsrPartialResult(results, recogResult);
                    } else if (recogResult.isNluResult()) {
                        // 语义理解结果
                        String nluResult = new String(data, offset, length);
                        listener.onAsrOnlineNluResult(nluResult);
                    }
                    break;
                case "asr.finish":
                    // 识别结束
                    RecogResult result = RecogResult.parseJson(params);
                    // A finish event with an error goes to onAsrFinishError with its main and sub
                    // error codes; otherwise onAsrFinish receives the parsed result.
                    if (result.hasError()) {
                        int errorCode = result.getError();
                        int subErrorCode = result.getSubError();
                        QLog.e("asr error:" + params);
                        listener.onAsrFinishError(errorCode, subErrorCode, result.getDesc(), result);
                    } else {
                        listener.onAsrFinish(result);
                    }
                    break;
                case "asr.long-speech.finish":
                    // 长语音识别结束
                    listener.onAsrLongFinish();
                    break;
                case "asr.volume":
                    // 音量回调
                    Volume vol = parseVolumeJson(params);
                    listener.onAsrVolume(vol.volumePercent, vol.volume);
                    break;
                case "asr.audio":
                    // A length mismatch is only logged. The callback still receives data together
                    // with offset and length, so the consumer should read that slice rather than
                    // the whole array.
                    if (data.length != length) {
                        QLog.e("internal error: asr.audio callback data length is not equal to length param");
                    }
                    listener.onAsrAudio(data, offset, length);
                    break;
                case "asr.loaded":
                    listener.onOfflineLoaded();
                    break;
                case "asr.unloaded":
                    listener.onOfflineUnLoaded();
                    break;
                case "asr.exit":
                    listener.onAsrExit();
                    break;
                default:
                    QLog.i("未知信息：" + "wakeup name:" + logTxt);
            }
        }
    };
    private int backTrackInMs = 1500;

    /**
     * 取消正在进行的语音识别
     */
    public void cancel() {
        QLog.i("取消识别");
        if (asr != null) {
            asr.send("asr.cancel", "{}", null, 0, 0);
        }
    }


    /**
     * 初始化识别
     */
    public MyRecognizer init(Context context, IRecogListener listener) {
        this.listener = listener;
        // Calling init again releases the previous manager first, which cancels its recognition
        // and unregisters the listener, so its events no longer arrive.
        if (asr != null) {
            release();
        }
        asr = EventManagerFactory.create(context, "asr");
        asr.registerListener(myEventListener);
        // Returns the instance held in the static field, so the call can be chained after
        // getInstance().
        return myRecognizer;
    }

    /**
     * 释放资源
     */
    public void release() {
        if (asr == null) {
            return;
        }
        // Sends a cancel before dropping the listener. Once asr is null, start, stop and cancel do
        // nothing until init runs again.
        cancel();
        asr.unregisterListener(myEventListener);
        asr = null;
    }

    /**
     * 开始 监听
     */
    public void start() {
        if (asr == null) {
            return;
        }
        // LinkedHashMap keeps insertion order, so the JSON that is sent and logged lists keys as
        // put here: {"accept-audio-volume":false,"vad":"dnn","pid":1737}.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("accept-audio-volume", false);

        params.put("vad", "dnn");
        params.put("pid", 1737);

        // 发送开始参数启动语音识别
        String json = null;
        json = new JSONObject(params).toString(); // 这里是params 转为jsonString.

        QLog.i("识别参数（反馈请带上此行日志）" + json);

        asr.send("asr.start", json, null, 0, 0);
    }

    /**
     * 开始 监听
     */
    public void start(int pid) {
        // Sends the same parameters as start(), but with the caller's pid in place of the fixed
        // 1737; the value is passed through unchecked.
        if (asr == null) {
            return;
        }
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("accept-audio-volume", false);

        params.put("vad", "dnn");
        params.put("pid", pid);

        // 发送开始参数启动语音识别
        String json = null;
        json = new JSONObject(params).toString(); // 这里是params 转为jsonString.
        QLog.i("识别参数（反馈请带上此行日志）" + json);
        asr.send("asr.start", json, null, 0, 0);
    }



    /**
     * 停止录音
     */
    public void stop() {
        QLog.i("停止录音");
        // Sends "asr.stop" to end recording, whereas cancel sends "asr.cancel"; both are skipped
        // silently when no manager exists.
        if (asr != null) {
            asr.send("asr.stop", "{}", null, 0, 0);
        }
    }
}
