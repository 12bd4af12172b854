/*
 * Chooses asset paths of prompt clips and keeps an index of saved PCM files. The getters read
 * speechRecognitionType from shared preferences: 1737 picks the English clip and any other value
 * the Chinese one, while the wakeup and error getters pick a random entry from their array.
 * getSDErrorVoice indexes the pcm folder into pathMap by file name. isCheckError searches the
 * asset error paths and isCheckErrorSD searches that index, both by substring of the given name.
 */
package com.aldedex.mode.play;

import android.content.Context;

import com.aldedex.global.MyApplication;
import com.rendara.util.QLog;
import com.rendara.util.SharedPreferencesUtils;
import com.rendara.util.sd_file.SDFile;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class VoiceMp3 {
    public static final String[] cn_wakeup = {
            "cn_wakeup/2AA873141EA4F5FDC23D95D35DC6DCCA.mp3",
            "cn_wakeup/6F01E2166977577025FFC4CC415FA505.mp3",
            "cn_wakeup/158FAE0DF12766A64263F563B840C92B.mp3",
            "cn_wakeup/332F1E929E51A3A55CFD823F73C8FF38.mp3",
            "cn_wakeup/628C971EA11CBDFC4AEBEA670B5873E6.mp3",
            "cn_wakeup/B7669C4218782C0035B6383623E19B29.mp3",
            "cn_wakeup/C0091D6399F9BE62E070F622DFE2E2FA.mp3",
            "cn_wakeup/D61E974BA8FE0C29404EC2EEBF9D68E7.mp3"
    };

    public static final String faileTTS_cn = "faileTTS_cn.mp3";

    public static String getSpeechRecognitionOneError() {
        // Any value other than 1737, including the 1537 passed as the default argument, returns
        // the Chinese clip.
        if (SharedPreferencesUtils.getInt2(MyApplication.getContext(),"speechRecognitionType",1537)==1737) {
            return faileTTS_en;
        }
        return faileTTS_cn;
    }

    public static final String[] en_wakeup = {
            "en_wakeup/7C391BF1027FB1A845064240BA4ED473.mp3",
            "en_wakeup/92EC8D356C25A4C01B1EBFF716E5FB4D.mp3",
            "en_wakeup/A033A58CD11C1C9DCBD35DE3D5B8339D.mp3",
            "en_wakeup/A49D84EFB501BC620C2D1D4476729FA4.mp3",
            "en_wakeup/B103765A95280C5B3314C4375A976152.mp3",
            "en_wakeup/EDB6D5171B2A626948928240B3562EA3.mp3"
    };

    public static final String faileTTS_en = "faileTTS_en.mp3";

    public static String getWakeup() {
        if (SharedPreferencesUtils.getInt2(MyApplication.getContext(),"speechRecognitionType",1537)==1737) {
            Random random = new Random();
            // nextInt(length) gives an index from 0 to length-1, for example 0 to 5 for the six
            // English clips.
            return en_wakeup[random.nextInt(en_wakeup.length)];
        }
        Random random = new Random();
        return cn_wakeup[random.nextInt(cn_wakeup.length)];
    }


    public static final String[] cn_error = {
            "cn_error/1CAC4A604B2AD2E79BD730A854986AB1.mp3",
            "cn_error/03F0191924D3CEEE346551495E62311C.mp3",
            "cn_error/4499E4B664AACB92E35CBD1871EF8C67.mp3",
            "cn_error/89998D10538856713E046220161A7692.mp3",
            "cn_error/C1041C1B3737762BDEE6E395D73F3138.mp3"
    };

    public static final String[] en_error = {
            "en_error/06F5ABBD6EF5FE243B186484869818C1.mp3",
            "en_error/051F21490FB0A8F62444ACE1F69CFEB8.mp3",
            "en_error/76E834782962B9E4DCA8A8209E9AC3E3.mp3",
            "en_error/90253991A5B18A6060ACB6F0E50F1A63.mp3",
            "en_error/E84BF3BBC3B8856D838E41A539C60AF3.mp3"
    };

    public static String getError() {
        if (SharedPreferencesUtils.getInt2(MyApplication.getContext(),"speechRecognitionType",1537)==1737) {
            Random random = new Random();
            return en_error[random.nextInt(en_error.length)];
        }
        Random random = new Random();
        return cn_error[random.nextInt(cn_error.length)];
    }

    public static final String ok_TTS_cn = "ok_TTS_cn.mp3";

    public static final String ok_TTS_en = "ok_TTS_en.mp3";

    public static String getOperationSuccessful() {
        if (SharedPreferencesUtils.getInt2(MyApplication.getContext(),"speechRecognitionType",1537) ==1737) {
            return ok_TTS_en;
        }
        return ok_TTS_cn;
    }

    private String[] voiceWakeupReplyList = {
            "在的，请说",
            "在呢，请说",
            "我在，请说",
            "在的",
            "在呢",
            "我在",
            "你说，我在听",
            "嗨，我在"
    };

    private String[] voiceWakeupReplyList_US = {
            "yes, say it please",
            "I am here",
            "say it please",
            "I am listening now",
            "hi, I am here",
            "please say it"
    };

    /**
     * Maps file name, extension included, to absolute path; each getSDErrorVoice call rebuilds it
     * in full, and it stays empty until the first call.
     */
    public static Map<String, String> pathMap = new HashMap<>();

    public static void getSDErrorVoice (Context context){
        pathMap.clear();//每次先清除上一次的数据
        String file = SDFile.getInstance().getStoragePath(context)+"/pcm";
        // A missing folder, an empty folder, or a null from listFiles (returned when the path is
        // not a readable directory) leaves the map empty.
        if (SDFile.getInstance().fileExists(file)) {
            File[] list =  new File(file).listFiles();
            if (list!=null && list.length!= 0) {
                for (File mFile : list) {
                    QLog.info("当前文件："+mFile.getName());
                    pathMap.put(mFile.getName(),mFile.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Returns the matching asset path itself, relative to assets, checking cn_error before
     * en_error and returning the first entry that contains name; returns null when none does.
     */
    public static String isCheckError(String name){
        for (String errorPath : cn_error) {
            if (errorPath.contains(name)) {
                return errorPath;
            }
        }

        for (String errorPath : en_error) {
            if (errorPath.contains(name)) {
                return errorPath;
            }
        }
        return null;
    }

    /**
     * Returns the absolute path, not the key. HashMap key order is unspecified, so when several
     * file names contain name, which one comes back is not fixed; a file saved as name plus ".pcm"
     * has a key that contains name.
     */
    public static String isCheckErrorSD(String name) {
        for (String errorPath : pathMap.keySet()) {
            if (errorPath.contains(name)) {
                return pathMap.get(errorPath);
            }
        }
        return null;
    }
}
