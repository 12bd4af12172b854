/*
 * Builds the settings screen: a user header plus a list of rows, each a map holding a title, a
 * detail text and an arrow visibility. initDisplay fills the name labels and mData and wires the
 * list, and MyAdapter draws each row from mData. A tap on the list is throttled by onClickTiming
 * and then, by list position, confirms logout, opens a screen through jumpIntent or another
 * activity, toggles push, or shows the kernel dialog. The push toggle changes isPush, the stored
 * flags and mData together, so the list must be built before it runs.
 */
package com.aldedex.set;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import com.aldedex.cloud.R;
import com.aldedex.entity.ShowFragmentEntity;
import com.aldedex.global.CookieCacheClearManager;
import com.aldedex.global.MyGlobal;
import com.aldedex.login.ClassReceiveUserinfoLogin;
import com.aldedex.login.LoginServerActivity;
import com.aldedex.main.DistributionNetworkActivity;
import com.aldedex.main.ShowFragmentActivity;
import com.aldedex.mode.NotificationPermissionUtils;
import com.rendara.util.MyToast;
import com.rendara.util.QLog;
import com.rendara.util.SharedPreferencesUtils;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.ErrorReporter;

import app.dialog.TipsDialog;
import app.dialog.X5InstallDialog;

/**
 * 设置页面：1、用户信息；2、APP版本信息；3、账号退出和业务切换；4、服务器切换；
 */
public class SetFragment  extends Fragment {
    /**
     * Row models in display order; index i here is list position i + 1 because of the header view.
     */
    private List<Map<String, Object>> mData = null;
    private MyAdapter myAdapter;
    private TextView tv_nick_name = null,tv_user_name = null;
    private ListView lv_set = null;
    /**
     * Current push setting, loaded in onCreateView and flipped by setMobilePush.
     */
    private boolean isPush=true;
    /**
     * Time of the last accepted list tap in milliseconds; starting at 0 lets the first tap
     * through.
     */
    private long clickTime=0;     //用来控制短时间内多次点击
    public interface OnSetFragmentBackCall {
        void onAwaken(boolean isAwaken);
    }


    public static SetFragment newInstance() {
        return new SetFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 with RESULT_OK rebuilds the rows and user info; any other result leaves
        // the screen as it is.
        if (requestCode == 0) {
            if (resultCode == getActivity().RESULT_OK) {
                //刷新页面
                try {
                    initDisplay();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reads the stored push flag and the speech recognition type before initDisplay, because
        // getOnAndOff(isPush) fills the push row's detail text.
        View view = inflater.inflate(R.layout.fragment_set, null);
        isPush = SharedPreferencesUtils.getBoolean2(getActivity(),"isPush");
        MyGlobal.speechRecognitionType = SharedPreferencesUtils.getInt2(getActivity(),"speechRecognitionType",1537);
        view.findViewById(R.id.ll_user_info).setOnClickListener(v -> {
            jumpIntent(new ShowFragmentEntity(6));
        });
        tv_nick_name = (TextView) view.findViewById(R.id.tv_nick_name);
        tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
        lv_set = (ListView) view.findViewById(R.id.lv_set);
        try {
            // A failure while building the list is only logged, so the inflated view is still
            // returned even if the list is empty.
            initDisplay();
        } catch (Exception e) {
            QLog.debug("初始化界面出错："+e.getMessage());
        }
        return view;
    }


    /**
     * 开启和关闭设置信息。
     */
    private String getOnAndOff(boolean isAwaken){
        // Maps the flag to the on or off label from resources.
        return isAwaken ? getResources().getString(R.string.awaken_on):getResources().getString(R.string.awaken_off);
    }

    @SuppressLint("RtlHardcoded")
    private void initDisplay() throws Exception {
        ClassReceiveUserinfoLogin userInfo = MyGlobal.loginInfo;
        tv_nick_name.setText(userInfo.getNickname());
        tv_user_name.setText("ID:"+userInfo.getUsername());
        // Chooses the server label by exact string match against four fixed addresses; any other
        // address leaves serverName empty, so the first row shows no detail.
        String  serverurl=MyGlobal.serverurl,serverName="";
        if(serverurl.equals("http://gb.vendor.example/")){
            serverName= getResources().getString(R.string.detail_server_america_siliconvalley_set);
        }else if(serverurl.equals("http://wecontrol.vendor.example/")) {
            serverName= getResources().getString(R.string.detail_server_china_shenzhen_set);
        }else if(serverurl.equals("http://203.0.113.10/ctrl/")) {
            serverName= getResources().getString(R.string.detail_server_iran_set);
        }else if(serverurl.equals("http://test.vendor.example/")) {
            serverName= getResources().getString(R.string.detail_server_test_set);
        }
        // Replaces the whole row list on each call, so a refresh from onActivityResult starts from
        // fresh values.
        mData = new ArrayList<>();
         Map<String, Object> map1;
        map1 = new HashMap<String, Object>();
        map1.put("head",getResources().getString(R.string.head_server_set));
        map1.put("detail",serverName);
        map1.put("next",View.VISIBLE);
        mData.add(map1);

        map1 = new HashMap<String, Object>();
        map1.put("head",getResources().getString(R.string.head_version_set));
        map1.put("detail",MyGlobal.getAppVersionName(getContext()));
        map1.put("next",View.VISIBLE);
        mData.add(map1);

        map1 = new HashMap<String, Object>();
        map1.put("head",getResources().getString(R.string.bottom_text_touchlink_main));
        map1.put("detail","");
        map1.put("next",View.VISIBLE);
        mData.add(map1);

        map1 = new HashMap<String, Object>();
        map1.put("head",getResources().getString(R.string.bottom_text_push));
        map1.put("detail",getOnAndOff(isPush));
        map1.put("next",View.VISIBLE);
        mData.add(map1);

        map1 = new HashMap<String, Object>();
        map1.put("head",getResources().getString(R.string.bottom_text_record_setting));
        map1.put("detail","");
        map1.put("next",View.VISIBLE);
        mData.add(map1);

        map1 = new HashMap<String, Object>();
        map1.put("head",getResources().getString(R.string.bottom_text_log));
        map1.put("detail","");
        map1.put("next",View.VISIBLE);
        mData.add(map1);

        // 安卓5.0以下才显示，x5内核切换/系统内核切换
        if (Build.VERSION.SDK_INT < 21) {
            boolean isX5Open = SharedPreferencesUtils.getBoolean2(getContext(),"isX5Open");
            map1 = new HashMap<String, Object>();
            map1.put("head", getResources().getString(R.string.set_list_x5));
            map1.put("detail", isX5Open ? getString(R.string.set_list_x5) : getString(R.string.set_list_kernel));
            map1.put("next", View.VISIBLE);
            mData.add(map1);
        }

        // head view
        if (lv_set.getHeaderViewsCount() == 0) {
            // 从xml文件中获取一个/多个资源文件
            View listview_header_set_View = LayoutInflater.from(getActivity()).inflate(R.layout.listview_header_set, null);
            lv_set.addHeaderView(listview_header_set_View, null, false);
        }
        // footer view
        if (lv_set.getFooterViewsCount() == 0) {
            // 从xml文件中获取一个/多个资源文件
            View listview_footer_set_View = LayoutInflater.from(getActivity()).inflate(R.layout.listview_footer_set, null);
            lv_set.addFooterView(listview_footer_set_View, null, false);
        }

        //加载监听器
        lv_set.setOnItemClickListener((parent, view, position, id) -> {
            QLog.info("点击事件： " + position);
            if (!onClickTiming()) return;
            // Positions count the non-selectable header as 0, so position 1 is mData[0] (the
            // server row), 2 the version row, 3 the network row, 4 the push row, 5 the record row,
            // 6 the log row and 7 the kernel row.
            switch (position) {
                // The server row asks for confirmation and only logs out on the confirm button.
                case 1:{
                    // 点击退出
                    new TipsDialog(getContext())
                            .setTitle(getString(R.string.set_server_switch_title))
                            .setTip(getString(R.string.set_server_switch_title_tips))
                            .setButtons(getString(R.string.user_info_logout), getString(R.string.cancel))
                            .show(new TipsDialog.ActionListener() {
                                @Override
                                public void onCancel(TipsDialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onConfirm(TipsDialog dialog) {
                                    dialog.dismiss();
                                    logout();
                                }
                            });
                }
                break;
                case 2:
                    jumpIntent(new ShowFragmentEntity(4));

                    break;
                case 3: {
                    // On that one server address the device setup screen is refused with a toast;
                    // the return leaves the listener, though the tap still counted for throttling.
                    if (MyGlobal.serverurl.equals("http://203.0.113.10/ctrl/")) {
                        MyToast.show(getString(R.string.add_device_no_));
                        return;
                    }
                    startActivity(new Intent(getActivity(), DistributionNetworkActivity.class));
                }
                break;

                case 4: {    //切换移动推送
                    // Passes the mData index: position 4 minus 1 gives index 3, the push row,
                    // whose detail is then rewritten.
                    setMobilePush(position - 1);
                    //当前有没有通知栏权限
                    boolean flag = NotificationManagerCompat.from(getActivity()).areNotificationsEnabled();
                    QLog.debug("当前有没有通知栏权限:" + flag);
                    // After the toggle, if the system has notifications turned off for the app,
                    // the permission helper is created.
                    if (!flag){
                        new NotificationPermissionUtils(getContext());       //没有开启对应的通知栏权限
                    }
                }
                break;

                case 5: {
                    if (MyGlobal.serverurl.equals("http://203.0.113.10/ctrl/")) {
                        MyToast.show(getString(R.string.add_device_no_));
                        return;
                    }
                    jumpIntent(new ShowFragmentEntity(0));
                }
                break;
                case 6:     // 日志上传
                    jumpIntent(new ShowFragmentEntity(3));
                    break;
                case 7: {
                    // Reads the stored kernel choice on each tap and opens the dialog in mode 2
                    // when the flag is set, otherwise in mode 1.
                    boolean isX5Open = SharedPreferencesUtils.getBoolean2(getContext(),"isX5Open");

                    if (isX5Open) {
                        new X5InstallDialog(getContext(), 2, null).show();
                    } else {
                        new X5InstallDialog(getContext(), 1, null).show();
                    }
                }
            }
        });
        myAdapter = new MyAdapter(getActivity());
        lv_set.setAdapter(myAdapter);
    }

    /**
     * Clears the jump URL, cookies and the stored login flag before opening the login screen, so
     * the app does not treat the user as signed in afterwards.
     */
    private void logout() {
        try {
            MyGlobal.jumpURL = "";
            new CookieCacheClearManager().clearCookieCache(getContext());
            SharedPreferencesUtils.putBoolean(getContext(), "login",false);
            Intent it = new Intent(getActivity(), LoginServerActivity.class);
            // NEW_TASK with CLEAR_TASK removes the current task's activities, so Back cannot
            // return to this screen.
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(it);
        } catch (Exception e) {
            // Any failure is shown as a toast with the exception message instead of being thrown.
            new ErrorReporter<>(e).toast(getString(R.string.set_server_switch_title_err) + ":" + e.getMessage());
        }
    }

    /*
    点击时间过滤
     */
    private boolean onClickTiming(){
        // Rejects a tap within 2000 ms of the last accepted one and does not move clickTime.
        // Example: accepted at 10000, a tap at 11500 gives 1500 and is refused, and a tap at 12100
        // gives 2100 and is accepted.
        if(System.currentTimeMillis()-clickTime<2000){
            MyToast.show(getString(R.string.click_too_often));
            return false;
        }
        clickTime=System.currentTimeMillis();
        return true;
    }

    private void restartApp() {
        Intent i = getActivity().getPackageManager()
                .getLaunchIntentForPackage(getActivity().getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().startActivity(i);
    }

    private void setMobilePush(int position) {
        try {
            // Flips the flag, stores it and updates the row text first, so the list shows the new
            // state whatever the push service later reports.
            isPush = !isPush;
            SharedPreferencesUtils.putBoolean(getActivity(), "isPush",isPush);
            mData.get(position).put("detail", getOnAndOff(isPush));
            myAdapter.notifyDataSetChanged();
            if(isPush){
                // Stores isUnPush as the inverse of isPush each time; the register and unregister
                // callbacks only log, so a failed call leaves the stored flags already changed.
                SharedPreferencesUtils.putBoolean(getActivity(), "isUnPush",false);
                XGPushManager.registerPush(getActivity(), new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object data, int flag) {
                        QLog.info("移动推送成功：" + flag);
                    }
                    @Override
                    public void onFail(Object data, int errCode, String msg) {
                        QLog.info("移动推送失败："+msg+"_"+errCode);
                    }
                });
            }else{
                SharedPreferencesUtils.putBoolean(getActivity(), "isUnPush",true);
                XGPushManager.unregisterPush(getActivity(), new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object data, int flag) {
                        QLog.info("注销移动推送成功：" + flag);
                    }
                    @Override
                    public void onFail(Object data, int errCode, String msg) {
                        QLog.info("注销移动推送失败："+msg+"_"+errCode);
                    }
                });
            }

        } catch (Exception e) {
            // Errors here are handed to ErrorReporter and the toggle is not rolled back.
            new ErrorReporter<>("移动推送 注册和退出操作出错", e);
        }
    }

    /**
     * 跳转界面
     * @param showFragmentEntity 跳转界面。
     */
    public void jumpIntent(ShowFragmentEntity showFragmentEntity) {
        try {
            // The entity is sent as a Serializable extra under the key "type" to
            // ShowFragmentActivity, which gets the number chosen by the caller.
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("type", showFragmentEntity);
            Intent intent_add = new Intent(getActivity(), ShowFragmentActivity.class);
            intent_add.putExtras(mBundle);
            getActivity().startActivity(intent_add);
        } catch (Exception e) {
            new ErrorReporter<>("jumpIntent跳转出错", e);
        }
    }

    /**
     * Holds one row's views, stored in the row's tag so recycled rows skip findViewById.
     */
    private final class ViewHolder {
        private TextView tv_head_set = null;
        private TextView tv_detail_set = null;
        private ImageView img_next_set = null;
        private ImageView iv_update_apk=null;           //apk更新是否有信息。
    }

    /**
     * Draws rows straight from mData; the ListView wraps it for the header and footer, so
     * positions here are mData indexes.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Row count follows mData, so the kernel row appears only when initDisplay added it.
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        private LayoutInflater mInflater = null;
        private MyAdapter(Context context){
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if(convertView == null){
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listview_item_set_2, null);
                holder.tv_head_set=(TextView) convertView.findViewById(R.id.tv_head_set);
                holder.tv_detail_set=(TextView) convertView.findViewById(R.id.tv_detail_set);
                holder.img_next_set=(ImageView) convertView.findViewById(R.id.img_next_set);
                holder.iv_update_apk=(ImageView) convertView.findViewById(R.id.iv_update_apk);
                convertView.setTag(holder);

            }else{
                holder =(ViewHolder) convertView.getTag();
            }
            // Each map must hold String values for "head" and "detail" and an Integer visibility
            // for "next", or these casts fail.
            holder.tv_head_set.setText((String)mData.get(position).get("head"));
            holder.tv_detail_set.setText((String)mData.get(position).get("detail"));
            holder.img_next_set.setVisibility((int)mData.get(position).get("next"));
            // The update badge only shows on mData[1], the version row, and only while
            // MyGlobal.updateApk is set; other rows hide it so recycled views lose it.
            if(position == 1 && MyGlobal.updateApk){
                holder.iv_update_apk.setVisibility(View.VISIBLE);
            }else{
                holder.iv_update_apk.setVisibility(View.GONE);
            }
            return convertView;
        }

    }

    /**
     * Redraws from the current mData without rebuilding it, and does nothing before onCreateView
     * has created the adapter.
     */
    public void refreshListView() {
        if(myAdapter!=null){
            myAdapter.notifyDataSetChanged();       //更新当前的数据信息
        }
    }
}
