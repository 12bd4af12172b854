/*
 * Shows a full-screen listening indicator while speech recognition runs, tinted to match the theme
 * saved under the "sty" preference. MyGlobal.isGlobalDialogActivity is true while an instance is
 * alive: onCreate sets it and onDestroy clears it. A static weak reference to the latest instance
 * lets other code close it through finishActivity without keeping a finished activity in memory.
 * Tapping the layout cancels recognition, restarts wake-word listening and closes the screen.
 */
package com.aldedex.main;

import android.app.Activity;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;
import com.cunoraz.gifview.library.GifView;
import com.aldedex.cloud.R;
import com.aldedex.global.MyGlobal;
import com.aldedex.lib_baidu.recognizer.MyRecognizer;
import com.aldedex.lib_baidu.wakeup.MyWakeup;
import com.rendara.util.SharedPreferencesUtils;

import java.lang.ref.WeakReference;

public class GlobalDialogActivity extends Activity {
    private LottieAnimationView animationView;
    private LinearLayout ll_view;
    private static WeakReference<GlobalDialogActivity> sActivityRef;
    private String sysID;
    private int code=0;

    /**
     * Does nothing when no instance was created or the last one has been garbage-collected.
     */
    public static void finishActivity() {
        if (sActivityRef != null && sActivityRef.get() != null) {
            (sActivityRef.get()).finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyGlobal.isGlobalDialogActivity=true;
        setContentView(R.layout.global_dialog_activity);
        this.sActivityRef = new WeakReference<GlobalDialogActivity>(this);
        // sysID must not be null when initLottieView runs, because a switch on a null String
        // throws NullPointerException.
        sysID= SharedPreferencesUtils.getString2(GlobalDialogActivity.this, "sty");
        ll_view=(LinearLayout)findViewById(R.id.ll_view);
        findViewById(R.id.rl_layout).setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onClick(View view) {
                code=1;
                MyRecognizer.getInstance().cancel();
                MyWakeup.getInstance().start();
                finish();
            }
        });
        // Lottie animations are used above API 15; older devices get the GIF instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
            initLottieView();
        }else{
            GifView gifView = new GifView(this);
            gifView.setGifResource(R.drawable.mic_audio_1);
            ll_view.addView(gifView);
        }
    }

    private void initLottieView(){
        final int colorCode;
        // Theme codes map to mic colours: "0" is gray, "1" red, "2" cyan, and any other value
        // green.
        switch(sysID){
            case "0":
                colorCode = getResources().getColor(R.color.theme_gray_mic_code);
                break;
            case "1":
                colorCode = getResources().getColor(R.color.theme_red_mic_code);
                break;
            case "2":
                colorCode = getResources().getColor(R.color.theme_cyan_mic_code);
                break;
            default:
                colorCode = getResources().getColor(R.color.theme_green_mic_code);
        }
        animationView = new LottieAnimationView(this);
        animationView .setAnimation("waveAnmim_gray.json");
        // With INFINITE and REVERSE the wave plays forward, then backward, and keeps repeating at
        // 1.5 times normal speed.
        animationView.setRepeatCount(LottieDrawable.INFINITE);
        animationView .setSpeed(1.5f);
        animationView.setRepeatMode(LottieDrawable.REVERSE);
        // The key path matches the named fill layer at any depth. SRC_ATOP paints the theme colour
        // over it while keeping its transparency, so one gray animation file serves every theme.
        animationView .addValueCallback(new KeyPath("**", "矩形 1", "填充 1"), LottieProperty.COLOR_FILTER, new SimpleLottieValueCallback<ColorFilter>() {
            @Override
            public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                return new PorterDuffColorFilter(colorCode, PorterDuff.Mode.SRC_ATOP);
            }
        });
        animationView .playAnimation();
        ll_view.addView(animationView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared here so the flag goes false whether the screen was closed by a tap, by
        // finishActivity or by the system.
        MyGlobal.isGlobalDialogActivity=false;
        if(animationView!=null){
            animationView.clearAnimation();
            animationView=null;
        }


    }
}
