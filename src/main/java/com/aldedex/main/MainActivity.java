/*
 * Hosts the app's main screen: a pager holding a cloud page and a settings page, with bottom tab
 * buttons, a hold-to-talk microphone and an optional wake-word mode. onCreate applies the stored
 * theme and requests permissions. It then builds a MessageHandler whose integer codes drive
 * recognition, the mic overlay, the update check and the message prompt, wires the views, and
 * starts a countdown that posts two of those codes. Recognized speech arrives in
 * requestVoiceCommand and is sent with the user's id to a remote processing call; the reply is
 * spoken, added to the record list and stored in SQL. The handler and the flags isErrorOne and
 * isOpen are inherited, and the persisted keys "sty" and "isAwakenUp" carry the theme and
 * wake-word choices across recreation.
 */
package com.aldedex.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.util.CountdownThread;
import app.util.MessageHandler;

import com.aldedex.cloud.R;
import com.aldedex.cloud.SavekeyCloudFragment;
import com.aldedex.entity.RecordMessageEntity;
import com.aldedex.global.GlobalVariable;
import com.aldedex.global.MyGlobal;
import com.aldedex.mode.ApkUpdateUtils;
import com.aldedex.mode.MessagePromptUtils;
import com.aldedex.mode.MultiLanguageUtils;
import com.aldedex.mode.play.MyPlay;
import com.aldedex.set.SetFragment;
import com.aldedex.sql.SqlHelper;
import com.rendara.fragment.record.RecordFragment;
import com.rendara.fragment.record.WechatVoiceProcessingEntity;
import com.rendara.fragment.voice.VoiceFragment;
import com.rendara.util.MyToast;
import com.rendara.util.QLog;
import com.rendara.util.SharedPreferencesUtils;
import com.rendara.util.request.IabsRequestBack;
import com.rendara.util.request.RetrofitRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面
 */
public class MainActivity extends MainActivityBase implements View.OnClickListener {

    /**
     * Null until initDisplay, which creates it or restores it from the saved bundle;
     * setSelectedFragment can replace it, and onBackPressed, onStart and onSaveInstanceState read
     * it.
     */
    private SavekeyCloudFragment savekeyCloudFragment=null;

    private SetFragment setFragment;
    private ImageView iv_01, iv_05,iv_voice,iv_update_apk;
    private TextView tv_01, tv_02, tv_04, tv_05,tv_09;
    private CustomViewPager viewPager;

    private RelativeLayout rl_mic;


    /**
     * 判断是否需要跳转指定页面
     */
    private void checkJumpURL() {
        // Any non-empty MyGlobal.jumpURL selects page 0, the cloud page; an empty value leaves the
        // pager where it is.
        if( !MyGlobal.jumpURL.equals("") ){
            viewPager.setCurrentItem(0);
            QLog.debug("默认显示 0 ");
        }

    }

    /**
     * Time of the last back press that showed the exit hint; starting at 0 means the first press
     * always shows it.
     */
    private long exitTime = 0;
    /**
     * 点击后退键，实现程序后台运行
     */
    @SuppressLint("ServiceCast")
    private void exit(){

        // Two presses within 2000 ms exit. A press at 10000 ms shows the toast and stores 10000. A
        // second press at 11500 ms gives 1500, which is not above 2000, so the else branch runs; a
        // press at 12500 ms would instead restart the window.
        if (System.currentTimeMillis() - exitTime > 2000) {
            MyToast.show(getResources().getString(R.string.app_back_exit));
            exitTime = System.currentTimeMillis();
        } else {
            // On every API level above 7, the home screen is brought to the front before the
            // process ends, so the user lands on the launcher.
            if (Build.VERSION.SDK_INT > 7) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                System.exit(0);
            }else {
                finish();
                System.exit(0);
            }

        }
    }

    private void initCheckState(){
        // The callback posts 3001 (update check) only when isFlag is true and what is 2, and posts
        // 3002 (message prompt) whenever isFlag is false; other what values with isFlag true do
        // nothing.
        new CountdownThread(3, (what, isFlag)->{
            if( isFlag ){
                if( what == 2 ){
                    myHandler.sendEmpty( 3001 );
                }
            }else{
                QLog.info("请求通知日志");
                myHandler.sendEmpty( 3002 );
            }
        });
    }


    private void initClass(){

        // Central dispatcher. 1001 starts recognition with true and 2001 shows the mic overlay.
        // 2002 cancels recognition and 2003 stops it, and each of those two also clears the
        // overlay. 3001 runs the update check against iv_update_apk, and 3002 requests the message
        // prompt. Unknown codes are ignored.
        myHandler = new MessageHandler((what, data, strData) -> {
            switch (what){
                case 1001:

                    startRecognizer(true);

                    break;
                case 2001:
                    startMicDialog();

                    break;
                case 2002:

                    cancelRecognizer();

                    cleanMicDialog();

                    break;
                case 2003:

                    stopRecognizer();

                    cleanMicDialog();

                    break;
                case 3001:
                    new ApkUpdateUtils(MainActivity.this).requestUpdate(true, iv_update_apk);
                    break;
                case 3002:{
                    new MessagePromptUtils( MainActivity.this ).request();
                }break;


            }

        });

    }

    @SuppressLint("ClickableViewAccessibility")
    private void initDisplay(Bundle savedInstanceState){

        iv_01 = (ImageView) findViewById(R.id.iv_01);
        iv_05 = (ImageView) findViewById(R.id.iv_05);


        tv_01 = (TextView) findViewById(R.id.tv_01);
        tv_05 = (TextView) findViewById(R.id.tv_05);

        iv_update_apk = findViewById( R.id.iv_update_apk );

        iv_voice = findViewById(R.id.iv_voice);


        rl_mic = findViewById( R.id.rl_mic );


        QLog.info( "当前系统语音："+ MultiLanguageUtils.getSystemLocale().getCountry() );

        // For this one server address the mic control is hidden and the recognizer is never
        // initialized; otherwise the control shows only while wake-word mode is off.
        if( MyGlobal.serverurl.equals(  "http://203.0.113.10/ctrl/" ) ){
            rl_mic.setVisibility( View.GONE );
        }else {
            initRecognizer();

            if( SharedPreferencesUtils.getBoolean2( MainActivity.this, "isAwakenUp" ) ){
                rl_mic.setVisibility( View.GONE );
            }else{
                rl_mic.setVisibility( View.VISIBLE );
            }
        }

        audio_dialog = findViewById( R.id.audio_dialog );


        // Returning true on ACTION_DOWN, even when permission is missing, keeps this view as the
        // target of the gesture, so the later ACTION_UP arrives here to restore the icon and clear
        // the overlay.
        iv_voice.setOnTouchListener((view, motionEvent)->{
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        if (ContextCompat.checkSelfPermission( MainActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

                            MyToast.show(getString(R.string.mic_permissions));

                            return true;
                        }

                        iv_voice.setImageResource(GlobalVariable.getAttrImage(MainActivity.this, R.attr.voice_select));

                        // Recognition starts only if the overlay opened, and any playing audio is
                        // stopped first so the microphone does not pick it up.
                        if (startMicDialog()) {
                            QLog.info(" 麦克风按下");

                            MyPlay.getInstance().stopPlay();

                            startRecognizer( false );
                        }

                        return true;
                    }
                    case MotionEvent.ACTION_UP:
                        QLog.info(" 麦克风松开");
                        iv_voice.setImageResource(GlobalVariable.getAttrImage(MainActivity.this, R.attr.voice));
                        cleanMicDialog();
                        break;
                }
                return false;
            });

        findViewById(R.id.ll_01).setOnClickListener(this);
        findViewById(R.id.ll_05).setOnClickListener(this);

        String[] tabTitles = new String[]{
                getResources().getString(R.string.bottom_text_savekeycloud_main),
                getResources().getString(R.string.bottom_text_touchlink_main),
                getResources().getString(R.string.bottom_text_set_main),

        };

        viewPager = (CustomViewPager) findViewById(R.id.viewpager);

        // Three titles give a limit of 2, so every page stays alive instead of being rebuilt when
        // the user switches tabs.
        viewPager.setOffscreenPageLimit(tabTitles.length-1);

        // After recreation, such as a theme change, the fragment manager already holds the
        // instances stored in onSaveInstanceState; fetching them avoids attaching a second copy.
        if (savedInstanceState != null) {

            savekeyCloudFragment = (SavekeyCloudFragment) this.getSupportFragmentManager().getFragment(savedInstanceState, "savekeyCloudFragment");
            setFragment = (SetFragment) this.getSupportFragmentManager().getFragment(savedInstanceState, "setFragment");

        }else{

            savekeyCloudFragment = new SavekeyCloudFragment();
            setFragment = new SetFragment();

        }

        List<Fragment> fragmentList = new ArrayList<>();

        // Set after either branch, so both a new and a restored cloud fragment report theme
        // changes and page selection to this activity.
        savekeyCloudFragment.setBackHandlerInterface(new MySavekeyCloudFragmentBack());
        fragmentList.add(savekeyCloudFragment);


        // The VoiceFragment singleton reports wake-word toggles to onAwaken.
        VoiceFragment.getInstance().setAwakenListener(this::onAwaken );

        fragmentList.add(setFragment);


        List<String> titleList = new ArrayList<>();
        for (int i = 0; i < tabTitles.length; i++) {
            titleList.add(tabTitles[i]);
        }

        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(),
                fragmentList, titleList);

        viewPager.setAdapter(adapter);

        viewPager.setScanScroll(false);

        // Page 0 is shown first, so its tab starts highlighted.
        iv_01.setImageResource(GlobalVariable.getAttrImage(MainActivity.this, R.attr.tabViewImageSelect_1));
        tv_01.setTextColor(GlobalVariable.getAttrColor(MainActivity.this, R.attr.tabViewTextSelectColor_1));

    }

    private void initText(){

        // Resets both tabs to the unselected look; onClick calls this first and then highlights
        // only the chosen tab.
        int unselected_text = GlobalVariable.getAttrColor(this, R.attr.tabViewTextColor_1);

        iv_01.setImageResource(GlobalVariable.getAttrImage(this, R.attr.tabViewImage_1));
        tv_01.setTextColor(unselected_text);
        iv_05.setImageResource(GlobalVariable.getAttrImage(this, R.attr.tabViewImage_2));
        tv_05.setTextColor(unselected_text);


    }



    private void requestErrorVoice( String msg ){

        // A successful reply sets isErrorOne. The first error after that plays local clip 2 and
        // returns, leaving the recognizer and overlay untouched, and clears the flag so the next
        // error takes the full path.
        if( isErrorOne ){
            isErrorOne = false;

            MyPlay.getInstance().startPlayLocal( 2, "1" );

            return;
        }


        // Code 2002 cancels recognition and clears the overlay. With no server text, local clip 3
        // is played; otherwise msg is spoken.
        myHandler.sendEmpty( 2002 );
        if( msg == null ){
            MyPlay.getInstance().startPlayLocal( 3, "3" );

        }else{
            MyPlay.getInstance().startPlayBaiduTTS( msg, "3" );
        }


    }


    public void onAwaken(boolean isAwaken ){
        QLog.info( "是否开启唤醒功能：" + isAwaken );
        // Kept in isOpen and persisted so onResume restores the mode; the hold-to-talk control is
        // hidden whenever wake-word mode is on.
        isOpen = isAwaken;

        SharedPreferencesUtils.putBoolean( MainActivity.this, "isAwakenUp", isAwaken );

        if( isAwaken ){
            rl_mic.setVisibility( View.GONE );
            // 开启唤醒
            initWakeup();
        }else{
            releaseWakeup();
            rl_mic.setVisibility( View.VISIBLE );
        }


    }



    class MySavekeyCloudFragmentBack implements  SavekeyCloudFragment.BackHandlerInterface {


        @Override
        public void onToggleTheme(int themeType) {

            QLog.info( "切换主题："+themeType );

            // Only 0 to 3 are stored; any other value keeps the previous "sty" but still recreates
            // the activity.
            switch (themeType){
                case 0:
                    SharedPreferencesUtils.putStringValue( MainActivity.this, "sty", "0" );
                    break;
                case 1:
                    SharedPreferencesUtils.putStringValue( MainActivity.this, "sty", "1" );
                    break;
                case 2:
                    SharedPreferencesUtils.putStringValue( MainActivity.this, "sty", "2" );
                    break;
                case 3:
                    SharedPreferencesUtils.putStringValue( MainActivity.this, "sty", "3" );
                    break;
            }



            // Recreation reruns onCreate, which reads "sty" and applies the matching theme.
            recreate();

        }

        @Override
        public void setSelectedFragment(SavekeyCloudFragment savekeyCloudFragment) {
            // Points the activity at the instance the cloud page reports, which onBackPressed and
            // onSaveInstanceState then use.
            MainActivity.this.savekeyCloudFragment=savekeyCloudFragment;
        }

        @Override
        public void onShowTabButtonView(boolean isShow) {

        }
    }


    // 云盘页面先处理返回，未处理时退出
    @Override
    public void onBackPressed() {

        // isShow decides whether the cloud page gets the back press first; if its onBackPressed
        // returns false, the double-press exit logic runs.
        if( savekeyCloudFragment.isShow ){
            if( !savekeyCloudFragment.onBackPressed() ){
                exit();
            }
        }else{
            exit();
        }

    }


    @SuppressLint("ResourceType")
    @Override
    public void onClick(View v) {

        initText();

        if (v.getId() == R.id.ll_01) {

            viewPager.setCurrentItem(0);

            iv_01.setImageResource(GlobalVariable.getAttrImage(MainActivity.this, R.attr.tabViewImageSelect_1));
            tv_01.setTextColor(GlobalVariable.getAttrColor(MainActivity.this, R.attr.tabViewTextSelectColor_1));
        } else if (v.getId() == R.id.ll_05) {

            viewPager.setCurrentItem(1);

            // The settings list is refreshed each time its tab is chosen.
            if( setFragment!=null ){
                setFragment.refreshListView();
            }

            tv_05.setTextColor(GlobalVariable.getAttrColor(MainActivity.this, R.attr.tabViewTextSelectColor_1));
            iv_05.setImageResource(GlobalVariable.getAttrImage(MainActivity.this, R.attr.tabViewImageSelect_2));
        }

    }



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        QLog.info( " onCreate" );

        String sty = SharedPreferencesUtils.getString2(this,"sty");

        // "0" gives grey, "1" red and "2" cyan; anything else, including "3" and a missing value,
        // gives green. setTheme must come before setContentView or the layout inflates with the
        // previous theme.
        if( sty.equals( "0" ) ){
            QLog.info( "  使用黑色" );
            setTheme( R.style.MyTheme_grey );
        }else if( sty.equals( "1" ) ){
            QLog.info( "  使用红色" );
            setTheme( R.style.MyTheme_red );
        }else if( sty.equals( "2" ) ){
            QLog.info( "  使用绿色" );
            setTheme( R.style.MyTheme_cyan );
        }else {
            QLog.info( "  使用青色" );
            setTheme( R.style.MyTheme_green );
        }


        setContentView(R.layout.main_new_activity_2);

        // The test server shows the debug label with its test text, debuggable builds show it with
        // the layout's text, and other builds hide it.
        if( MyGlobal.serverurl!=null && !MyGlobal.serverurl.isEmpty() && MyGlobal.serverurl.equals("http://test.vendor.example/") ) {
            TextView tv_debug = findViewById(R.id.tv_debug);
            tv_debug.setVisibility(View.VISIBLE);
            tv_debug.setText(getString(R.string.detail_server_test_set));
        } else if( QLog.isDebuggable() ){
            findViewById(R.id.tv_debug).setVisibility( View.VISIBLE );
        }else{
            findViewById(R.id.tv_debug).setVisibility( View.GONE );
        }

        // If any one of the five permissions is missing, all five are requested together with
        // request code 0.
        if (ContextCompat.checkSelfPermission( MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
               || ContextCompat.checkSelfPermission( MainActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
               || ContextCompat.checkSelfPermission( MainActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
               || ContextCompat.checkSelfPermission( MainActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
               || ContextCompat.checkSelfPermission( MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
        ) {
            //进行权限请求
            ActivityCompat.requestPermissions(MainActivity.this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE},0);
        }

        // The handler must exist before initDisplay and initCheckState, whose listeners and
        // countdown post to it.
        initClass();

        initDisplay(savedInstanceState);

        checkJumpURL();

        initCheckState();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        QLog.info( " onDestroy" );

        // 释放语音
        MyPlay.getInstance().destroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
        QLog.info( " onPause" );
    }

    @Override
    protected void onResume() {
        super.onResume();
        QLog.info( " onResume" );

        // Wake-word state is reread on every resume, so a setting saved while away takes effect;
        // initWakeup runs each time the mode is on.
        isOpen = SharedPreferencesUtils.getBoolean2( MainActivity.this, "isAwakenUp");
        if( isOpen ){
            initWakeup();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores both fragment instances so initDisplay can fetch them after recreation instead of
        // creating new ones.
        this.getSupportFragmentManager().putFragment(outState, "savekeyCloudFragment", savekeyCloudFragment);
        this.getSupportFragmentManager().putFragment(outState, "setFragment", setFragment);


    }

    @Override
    protected void onStart() {
        super.onStart();

        QLog.info( " onStart" );

        // Lets the cloud page update each time the activity becomes visible.
        if( savekeyCloudFragment!=null ){
            savekeyCloudFragment.onStartView();
        }


    }

    @Override
    protected void onStop() {
        super.onStop();

        QLog.info( " onStop" );


    }

    @Override
    public void requestVoiceCommand(String mes) throws Exception {
        super.requestVoiceCommand(mes);

        // Null or empty recognition results are dropped without a network call.
        if( mes==null || mes.isEmpty() ){
            return;
        }


        String language;
        // A stored value of 1737 selects language "1"; any other value, including the 1537 default
        // when unset, sends "0".
        if( SharedPreferencesUtils.getInt2(MainActivity.this,"speechRecognitionType", 1537)== 1737 ){

            language="1";

        } else {

            language="0";

        }


        // Both callbacks add the exchange to RecordFragment and store it through SqlHelper,
        // pairing the recognized text mes with the reply or error text.
        RetrofitRequest.getInstance().requestWechatVoiceProcessing(MyGlobal.loginInfo.getUid(),mes,language,new IabsRequestBack<WechatVoiceProcessingEntity>(){
            @Override
            public void onRequestFail(String code,String message) {
                super.onRequestFail(code,message);
                QLog.debug("请求出错："+message);

                // Passing null makes requestErrorVoice play a local clip instead of speaking
                // server text; the record stores the failure message as the reply.
                requestErrorVoice(null);

                RecordFragment.getInstance().addRecord( new RecordMessageEntity(MyGlobal.loginInfo.getUid(), mes, message) );

                SqlHelper.getSqlHelper().addRecordMessage(new RecordMessageEntity(MyGlobal.loginInfo.getUid(), mes, message));
            }

            @Override
            public void onRequestSuccess(WechatVoiceProcessingEntity entity) {
                super.onRequestSuccess( entity );

                // Status 0 means success. isErrorOne arms the one-time local-clip error path, and
                // message_voice is both toasted and spoken, while getMessage goes into the record.
                if( entity.getStatus() == 0 ){
                    isErrorOne = true;
                    MyToast.show( entity.getMessage_voice() );

                    MyPlay.getInstance().startPlayBaiduTTS( entity.getMessage_voice(), "1" );

                    RecordFragment.getInstance().addRecord( new RecordMessageEntity(MyGlobal.loginInfo.getUid(), mes, entity.getMessage()) );

                }else{

                    // Any nonzero status speaks message_voice through the error path.
                    requestErrorVoice( entity.getMessage_voice() );

                    RecordFragment.getInstance().addRecord( new RecordMessageEntity(MyGlobal.loginInfo.getUid(), mes, entity.getMessage()) );
                }


                // Stored for both status outcomes, after the record list is updated.
                SqlHelper.getSqlHelper().addRecordMessage(new RecordMessageEntity(MyGlobal.loginInfo.getUid(), mes, entity.getMessage()));
            }



        });

    }

}
