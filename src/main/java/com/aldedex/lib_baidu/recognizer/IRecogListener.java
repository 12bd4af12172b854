package com.aldedex.lib_baidu.recognizer;

/**
 * What MyRecognizer hands on from the "asr" engine, one method per event it handles.
 */
public interface IRecogListener {

    // 引擎准备就绪，可以开始说话
    void onAsrReady();

    // 检测到用户的已经开始说话
    void onAsrBegin();

    // 检测到用户的已经停止说话
    void onAsrEnd();

    // 中间结果，results[0] 为最优结果
    void onAsrPartialResult(String[] results, RecogResult recogResult);

    // 语义理解结果
    void onAsrOnlineNluResult(String nluResult);

    // 最终识别结果
    void onAsrFinalResult(String[] results, RecogResult recogResult);

    // 识别结束，没有错误
    void onAsrFinish(RecogResult recogResult);

    // 识别结束，有错误
    void onAsrFinishError(int errorCode, int subErrorCode, String descMessage, RecogResult recogResult);

    // 长语音识别结束
    void onAsrLongFinish();

    // 音量回调
    void onAsrVolume(int volumePercent, int volume);

    // 音频数据回调
    void onAsrAudio(byte[] data, int offset, int length);

    // 引擎退出
    void onAsrExit();

    // 离线命令词资源加载完成
    void onOfflineLoaded();

    // 离线命令词资源释放
    void onOfflineUnLoaded();
}
