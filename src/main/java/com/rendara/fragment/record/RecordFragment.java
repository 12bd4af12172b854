/*
 * Shows the signed-in user's question-and-answer records in a ListView. The records live in the
 * global MyGlobal.list, which the constructor loads from SqlHelper for the login uid when it is
 * still null. A single fragment is shared through getInstance and passes itself to ShareAdapter as
 * its ShareViewHolderListener. getViewHolder returns holders that bind one record's message,
 * answer and time per row, and addRecord appends to the same list and notifies the adapter.
 */
package com.rendara.fragment.record;

import android.annotation.SuppressLint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.aldedex.base.BaseFragment;
import com.aldedex.cloud.R;
import com.aldedex.entity.RecordMessageEntity;
import com.aldedex.global.GlobalVariable;
import com.aldedex.global.MyGlobal;
import com.aldedex.mode.share.ItemViewHolder;
import com.aldedex.mode.share.ShareAdapter;
import com.aldedex.mode.share.ShareViewHolderListener;
import com.aldedex.sql.SqlHelper;
import com.rendara.util.QLog;

import mvp.UserView;
import mvp.UserPresenter;

public class RecordFragment extends BaseFragment<UserPresenter> implements UserView, ShareViewHolderListener {

    /**
     * A static reference, so the fragment and its adapter field are kept between uses of
     * getInstance.
     */
    private  static RecordFragment instance;
    private ListView listView;
    private ShareAdapter adapter;

    /**
     * Loads records for the signed-in uid only when no list exists yet. A list that is already loaded
     * is kept as is.
     */
    public RecordFragment(){
        if (MyGlobal.list == null) {
            MyGlobal.list = SqlHelper.getSqlHelper().getRecordMessage(MyGlobal.loginInfo.getUid());
        }
    }
    /**
     * Created lazily on the first call, which also runs the constructor's load. Later calls return
     * the same object.
     */
    public static RecordFragment getInstance(){
        if (null == instance){
            instance = new RecordFragment();
        }
        return instance;
    }

    @Override
    public ItemViewHolder getViewHolder() {
        return new ItemViewHolder() {
            private ImageView ivItem01;
            private ImageView ivItem02;
            private TextView tvItem01;
            private TextView tvItem02;
            private TextView timerItem01;
            private TextView timerItem02;
            private RelativeLayout llItem01;
            private RelativeLayout llItem02;

            @Override
            public void initView(View v) {
                ivItem01 = (ImageView) v.findViewById(R.id.iv_01);
                ivItem02 = (ImageView) v.findViewById(R.id.iv_02);
                tvItem01 = (TextView) v.findViewById(R.id.tv_01);
                tvItem02 = (TextView) v.findViewById(R.id.tv_02);
                timerItem01 = (TextView) v.findViewById(R.id.tv_time_1);
                timerItem02 = (TextView) v.findViewById(R.id.tv_time_2);
                llItem01 = (RelativeLayout) v.findViewById(R.id.ll_01);
                llItem02 = (RelativeLayout) v.findViewById(R.id.ll_02);
            }

            @SuppressLint("UseCompatLoadingForDrawables")
            @Override
            public void setData(int position) {
                // Theme colors are applied only while a context is available, but the text is
                // bound either way. Both row backgrounds must be GradientDrawable, or the cast
                // throws ClassCastException.
                if(getContext()!=null){
                    GradientDrawable drawable1=(GradientDrawable) llItem01.getBackground();
                    drawable1.setColor(GlobalVariable.getAttrColor(getContext(), R.attr.theme_form));
                    GradientDrawable drawable2=(GradientDrawable) llItem02.getBackground();
                    drawable2.setColor(GlobalVariable.getAttrColor(getContext(), R.attr.theme_form));
                }
                // position indexes MyGlobal.list, the list given to the adapter, so it must be
                // below that list's size.
                tvItem01.setText(MyGlobal.list.get(position).getMsg());
                tvItem02.setText(MyGlobal.list.get(position).getAnswerMsg());

                // Both bubbles show the same record time.
                timerItem01.setText(MyGlobal.list.get(position).getTime());
                timerItem02.setText(MyGlobal.list.get(position).getTime());

            }
        };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.record_activity;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {

        listView = (ListView)setById(R.id.lv_list_view);
        QLog.info("***********   "+ MyGlobal.list.size());
        // The adapter is built once and reused when the view is created again, and it stays backed
        // by MyGlobal.list.
        if (adapter == null){
            adapter = new ShareAdapter(getContext(), this, R.layout.record_activity_item, MyGlobal.list);
        }
        QLog.info("***********   "+ JSON.toJSONString(MyGlobal.list));
        listView.setAdapter(adapter);
    }

    @Override
    protected UserPresenter createPresenter() {
        return new UserPresenter(this);
    }

    /**
     * 添加问答信息
     *
     * @param message
     */
    public void addRecord(RecordMessageEntity message) {
        // With no loaded list, the record is dropped. With no adapter yet, before initView, the
        // record only joins the list and appears once the adapter is built from it.
        if (MyGlobal.list != null) {
            MyGlobal.list.add(message);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
