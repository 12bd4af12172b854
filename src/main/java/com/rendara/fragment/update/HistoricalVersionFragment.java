/*
 * Shows a list of past app releases. When the view is built it requests the version list through
 * the shared RetrofitRequest instance. On a reply with status 0 and non-null data it replaces
 * dataList and binds a new ShareAdapter to the ListView. The adapter gets each row's
 * ItemViewHolder from this fragment, and each holder reads its row from dataList. A row's expanded
 * or collapsed state is kept in the entity's show flag, not in the views, and setData redraws it
 * from there.
 */
package com.rendara.fragment.update;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldedex.base.BaseFragment;
import com.aldedex.cloud.R;
import com.aldedex.entity.AppVersionListEntity;
import com.aldedex.mode.share.ItemViewHolder;
import com.aldedex.mode.share.ShareAdapter;
import com.aldedex.mode.share.ShareViewHolderListener;
import com.rendara.util.QLog;
import com.rendara.util.request.IabsRequestBack;
import com.rendara.util.request.RetrofitRequest;

import mvp.UserPresenter;
import mvp.UserView;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史版本记录页面
 */
public class HistoricalVersionFragment extends BaseFragment<UserPresenter> implements UserView, ShareViewHolderListener {

    private ListView listView;

    private ShareAdapter shareAdapter;
    /**
     * Starts as an empty list so the holder never reads a null list. On success the whole
     * reference is swapped, so bindAdapter must run after the swap, because the adapter is built
     * with whatever list this field holds at that moment.
     */
    private List<AppVersionListEntity.DataDTO> dataList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.historical_version_f;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        listView = view.findViewById(R.id.lv_01);
        //请求历史版本记录
        getAppVersionHistory();
    }

    @Override
    protected UserPresenter createPresenter() {
        return new UserPresenter(this);
    }

    /**
     * Returns an empty string when the fragment has no context, so String.format in setData gets a
     * blank template rather than a call on a null context.
     */
    private String getResString(int ID) {
        String str = "";
        if (getContext() != null) {
            str = getContext().getResources().getString(ID);
        }
        return str;
    }

    /**
     * 获取历史版本记录
     */
    private void getAppVersionHistory() {
        RetrofitRequest.getInstance().getAppVersionList(new IabsRequestBack<AppVersionListEntity>() {
            @Override
            public void onRequestSuccess(AppVersionListEntity entity) {
                super.onRequestSuccess(entity);
                // Status 0 counts as success. Any other status, or null data, keeps the previous
                // list and only logs the server message.
                if (entity.getStatus() == 0 && entity.getData() != null) {
                    dataList = entity.getData();
                    //绑定适配器
                    bindAdapter();
                } else {
                    QLog.debug("历史版本记录请求失败：" + entity.getMessage());
                }
            }

            @Override
            public void onRequestFail(String code, String msg) {
                super.onRequestFail(code, msg);
                // Transport failures are only logged, so the list stays as it was and the user
                // sees no message.
                QLog.debug("历史版本记录请求出错：" + msg);
            }
        });
    }

    /**
     * 绑定适配器
     */
    private void bindAdapter() {
        // A new adapter is built on every successful reply instead of refreshing an old one, which
        // is how the new dataList reference reaches the rows.
        shareAdapter = new ShareAdapter(getContext(), this, R.layout.historical_version_item, dataList);
        listView.setAdapter(shareAdapter);
    }


    @Override
    public ItemViewHolder getViewHolder() {
        return new ItemViewHolder() {
            private TextView tv_01;
            private TextView tv_02;
            private TextView tv_03;
            private ImageView iv_01;

            // Writes the new state into the entity first, so a later setData for the same position
            // draws it the same way. The top arrow means the notes are shown and the bottom arrow
            // means they are hidden.
            private void toggleExpanded(int position, View v) {
                if (dataList.get(position).isShow()) {
                    dataList.get(position).setShow(false);
                    iv_01.setImageResource(R.drawable.ic_arrow_bottom);
                    tv_03.setVisibility(View.GONE);
                } else {
                    dataList.get(position).setShow(true);
                    iv_01.setImageResource(R.drawable.ic_arrow_top);
                    tv_03.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void initView(View view) {
                tv_01 = view.findViewById(R.id.tv_01);
                tv_02 = view.findViewById(R.id.tv_02);
                tv_03 = view.findViewById(R.id.tv_03);
                iv_01 = view.findViewById(R.id.iv_01);
            }

            @Override
            public void setData(int position) {
                tv_01.setText(String.format(getResString(R.string.update_dialog_version), dataList.get(position).getVersion()));
                tv_02.setText(String.format(getResString(R.string.update_dialog_update_date), dataList.get(position).getReleaseDate()));
                // The content may hold a literal backslash followed by n, two characters. Turning
                // that into a real newline makes text such as Fix A\nFix B show as two lines.
                String content = dataList.get(position).getContent().replace("\\n", "\n");
                tv_03.setText(String.format(getResString(R.string.update_dialog_update_context), content));
                // Both branches set the arrow and the visibility explicitly, so the row always
                // matches the stored flag, whatever the views showed before.
                if (dataList.get(position).isShow()) {
                    iv_01.setImageResource(R.drawable.ic_arrow_top);
                    tv_03.setVisibility(View.VISIBLE);
                } else {
                    iv_01.setImageResource(R.drawable.ic_arrow_bottom);
                    tv_03.setVisibility(View.GONE);
                }

                // The listener is set again on each bind so it captures the current position, and
                // a tap toggles only that row.
                iv_01.setOnClickListener(v -> toggleExpanded(position, v));
            }
        };
    }

}
