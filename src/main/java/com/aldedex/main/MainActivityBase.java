/*
 * Base activity for a voice loop built from wake-word detection, speech recognition and local
 * playback, all of which report to subclasses through integer codes sent to myHandler. When the
 * wake word is heard, any pending timer and recognition are cancelled, playback stops, local clip
 * "1" plays and 2001 is sent. When that clip finishes while isOpen is true, 1001 is sent.
 * startRecognizer clears the partial text and starts recognition; the first final candidate goes
 * to requestVoiceCommand, while errors and the optional 3000 ms silence check send 2002. onCreate
 * sets up storage and the player, and onDestroy releases the recognizer, wakeup, TTS and timer.
 */
package com.aldedex.main;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.util.MessageHandler;

import com.aldedex.global.MyGlobal;
import com.aldedex.lib_baidu.recognizer.IRecogListener;
import com.aldedex.lib_baidu.recognizer.MyRecognizer;
import com.aldedex.lib_baidu.recognizer.RecogResult;
import com.aldedex.lib_baidu.tts.TtsApi;
import com.aldedex.lib_baidu.wakeup.IWakeupListener;
import com.aldedex.lib_baidu.wakeup.MyWakeup;
import com.aldedex.lib_baidu.wakeup.WakeUpResult;
import com.aldedex.mode.play.MyPlay;
import com.aldedex.sql.SqlHelper;
import com.rendara.util.MyToast;
import com.rendara.util.QLog;
import com.rendara.util.TimingHandler;

public class MainActivityBase extends AppCompatActivity {
    /**
     * Empty hook that receives the first final recognition candidate; any exception it throws is
     * caught, logged at debug level and dropped by onAsrFinalResult.
     */
    protected void requestVoiceCommand(String str) throws Exception {
    }

    public LinearLayout audio_dialog;
    /**
     * Receives code 2001 on wakeup success, 2002 when no speech arrived in time or recognition
     * failed, and 1001 when clip "1" finishes; it must be assigned before a wake word is heard or
     * the silence timer fires, because those paths call it without a null check.
     */
    public MessageHandler myHandler;
    //  语音识别 是否错误一次
    public boolean isErrorOne = true;
    //    是否已被唤醒
    public boolean isWakeup = false;
    /**
     * Holds the single pending silence check, or null when none is scheduled.
     */
    private TimingHandler timingHandler;
    /**
     * While false, partial results never stop recognition early and playback completions send
     * nothing.
     */
    public boolean isOpen;

//    关闭定时
    private void closeTimer() {
        // The null check lets closeTimer run repeatedly, including from inside the timer's own
        // callback and from onDestroy.
        if (timingHandler != null) {
            timingHandler.cancel();
            timingHandler = null;
        }
    }

//    取消识别语音
    public void cancelRecognizer() {
        MyRecognizer.getInstance().cancel();
    }

//    取消语音对话框
    public void cleanMicDialog() {
        GlobalDialogActivity.finishActivity();
    }

//    初始化语音识别
    public void initRecognizer() {
        // Recognition callbacks are routed to myIRecogListener, which fills asrPartialResult and
        // forwards final text.
        MyRecognizer.getInstance().init(this, myIRecogListener);
    }

    public MyWakeup myWakeup;

    public void initWakeup() {
        // A second call does nothing while an instance exists; after releaseWakeup sets the field
        // to null, the next call sets up and starts wakeup again.
        if (myWakeup == null) {
            myWakeup = MyWakeup.getInstance().init(this, iWakeupListener);
            startWakeup();
        } else {
            QLog.info("myWakeup 存在");
        }
    }

    private IWakeupListener iWakeupListener = new IWakeupListener() {
        @Override
        public void onASrAudio(byte[] data, int offset, int length) {

        }

        @Override
        public void onError(int errorCode, String errorMessge, WakeUpResult result) {
            QLog.info(" 唤醒出错： " + errorCode + "_____" + errorMessge);
            MyToast.show("唤醒出错，请重新启动唤醒");
            // Releasing also sets myWakeup to null, so startWakeup and stopWakeup do nothing until
            // initWakeup runs again.
            releaseWakeup();
        }

        @Override
        public void onStop() {
            QLog.info("停止唤醒 ");
        }

        @Override
        public void onSuccess(String word, WakeUpResult result) {
            QLog.info("唤醒成功：" + word);
            // The pending silence check is closed first so that a stale 2002 cannot follow the
            // wake event.
            closeTimer();
            myHandler.sendEmpty(2001);
            isWakeup = true;
            cancelRecognizer();
            MyPlay.getInstance().stopPlay();
            // The completion of clip "1" is what later makes playListener send 1001.
            MyPlay.getInstance().startPlayLocal(1, "1");
        }
    };

    //  开始唤醒词服务
    public void startWakeup() {
        if (myWakeup != null) {
            myWakeup.start();
        }
    }

    //    释放唤醒
    public void releaseWakeup() {
        if (myWakeup != null) {
            myWakeup.release();
            myWakeup = null;
        } else {
            QLog.info("myWakeup 不存在");
        }
    }

    //    停止唤醒
    public void stopWakeup() {
        if (myWakeup != null) {
            myWakeup.stop();
        }
    }

    //    弹窗提示
    public boolean startMicDialog() {
        // A dialog is launched only when the global flag says none is showing; the return value
        // tells the caller whether one was started.
        if (!MyGlobal.isGlobalDialogActivity) {
            isErrorOne = true;
            Intent intent = new Intent(this, GlobalDialogActivity.class);
            // NEW_TASK lets the dialog activity start as its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intent);
            return true;
        }
        return false;
    }

    //    开启语音识别
    public void startRecognizer(boolean flag) {
        QLog.info("开始识别：");
        if (flag) {
            // With flag set, one check runs after 3000 ms: if no partial text has arrived yet,
            // 2002 is sent. The timer closes itself after firing; an earlier one is closed first.
            closeTimer();
            timingHandler = new TimingHandler().schedule(3000L, (message, tickCount) -> {
                if (asrPartialResult.length() == 0) {
                    myHandler.sendEmpty(2002);// 没有数据
                } else {
                    QLog.info("有数据：" + asrPartialResult);
                }
                closeTimer();
            });
        }

        // The text is cleared before recognition starts, so when the timer fires 3000 ms later it
        // sees only text from this session.
        asrPartialResult = "";
        MyRecognizer.getInstance().start(MyGlobal.speechRecognitionType);
    }

    //    停止语音识别
    public void stopRecognizer() {
        MyRecognizer.getInstance().stop();
    }

    private String asrPartialResult = "";
    private IRecogListener myIRecogListener = new IRecogListener() {
        @Override
        public void onAsrBegin() {
            QLog.info("检测到用户的已经开始说话");
        }

        @Override
        public void onAsrEnd() {
            QLog.info("检测到用户的已经停止说话");

        }

        @Override
        public void onAsrPartialResult(String[] results, RecogResult recogResult) {
            // Only the first candidate is kept, so results must hold at least one element.
            asrPartialResult = results[0];
            if (isOpen) {
                if (MyGlobal.speechRecognitionType == 1737) {
                    // Type 1737 counts space-separated tokens and other types count characters;
                    // for example, 15 tokens stops recognition under 1737, while under another
                    // type any 15 characters do.
                    if (asrPartialResult.split(" ").length >= 15) {
                        stopRecognizer();
                    }
                } else {
                    if (asrPartialResult.length() >= 15) {
                        stopRecognizer();
                    }
                }
            }
        }

        @Override
        public void onAsrFinalResult(String[] results, RecogResult recogResult) {
            // Long speech calls this once per sentence, so requestVoiceCommand can run several
            // times in one session.
            QLog.info(results.length + "最终识别结果，长语音每一句话会回调一次:" + results[0]);
            try {
                requestVoiceCommand(results[0]);
            } catch (Exception e) {
                QLog.debug("最终识别结果出错:" + e.getMessage());
            }
        }

        @Override
        public void onAsrFinish(RecogResult results) {
        }

        @Override
        public void onAsrFinishError(int errorCode, int subErrorCode, String errorMessage, RecogResult recogResult) {
            QLog.info("识别错误： errorCode=" + errorCode + "__subErrorCode=" + subErrorCode + "__descMessage" + errorMessage);
            // Unlike the wakeup path, this path checks the handler for null, so errors that arrive
            // before it is set are only logged.
            if (myHandler != null) {
                myHandler.sendEmpty(2002);
            }
        }

        @Override
        public void onAsrLongFinish() {
            QLog.info("长语音");
        }

        @Override
        public void onAsrVolume(int volumePercent, int volume) {
            QLog.info("");
        }

        @Override
        public void onAsrAudio(byte[] data, int offset, int length) {
            QLog.info("");
        }

        @Override
        public void onAsrExit() {
            QLog.info("");
        }

        @Override
        public void onAsrOnlineNluResult(String nluResult) {
            QLog.info("语义理解结果:" + nluResult);
        }

        @Override
        public void onOfflineLoaded() {
            QLog.info("");
        }

        @Override
        public void onOfflineUnLoaded() {
            QLog.info("");
        }

        @Override
        public void onAsrReady() {
            QLog.info("引擎准备就绪，可以开始说话");
        }
    };

    private MyPlay.IMyPlayListener playListener = new MyPlay.IMyPlayListener() {
        @Override
        public void onCompletion(String directoryName) {
            QLog.info("结束播放：" + directoryName);
            if (!isOpen) {
                return;
            }
            // Only the wake clip "1" is acted on; other directories are only logged.
            switch (directoryName) {
                case "1":
                    if (myHandler != null) {
                        myHandler.sendEmpty(1001);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onError(int code, String error) {
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInstance(this) must run before getSqlHelper() is used; after that, stored records are
        // deleted each time the activity is created.
        SqlHelper.getInstance(this);
        SqlHelper.getSqlHelper().deleteRecordMes();
        // The player reports completions to playListener from this point on.
        MyPlay.getInstance().initMyPlay(this, playListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyRecognizer.getInstance().release();
        releaseWakeup();
        TtsApi.getInstance().destroy();
        // Closing the timer here keeps a pending check from sending 2002 after the activity is
        // gone.
        closeTimer();
    }
}
