/*
 * Shows a pull-to-refresh list of app logs, filtered by three tabs: all, system and timer. A tab
 * click stores the filter in filterType, repaints the tab colors and calls requestLogs. The
 * request callback fills the shared logList only if that filter is still selected when the reply
 * arrives. A refresh starts both from the refresh header and directly from initView, and each
 * successful reply clears logList and refills it before the adapter is told to redraw. Pulling up
 * to load more only closes the footer after a delay.
 */
package com.rendara.fragment.logging;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldedex.base.BaseFragment;
import com.aldedex.cloud.R;
import com.aldedex.entity.AppLogEntity;
import com.aldedex.global.GlobalVariable;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.rendara.util.QLog;
import com.rendara.util.request.IabsRequestBack;
import com.rendara.util.request.RetrofitRequest;

import logging.LoggingView;
import logging.LoggingAdapter;
import logging.LoggingPresenter;

import java.util.ArrayList;
import java.util.List;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class LoggingFragment extends BaseFragment<LoggingPresenter> implements LoggingView {
    private TextView wholeTab,sysTab,timingTab;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LoggingAdapter logAdapter;
    /**
     * The same list object is passed to LoggingAdapter in initAdapter, so requestLogs refills it
     * in place and then notifies the adapter instead of assigning a new list.
     */
    private List<AppLogEntity.DataDTO> logList = new ArrayList<>();
    private int lastVisiblePosition;
    // 选中的状态：""空全部，1系统， 2定时器
    private String filterType="";

    private void initRecyclerView(){
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Keeps the index of the last visible row after each scroll, and falls back to 0
                // when no layout manager is attached.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null){
                    lastVisiblePosition = 0;
                } else {
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                }
            }
        });
    }
    /**
     * Must run after refreshLayout has been found in initView, because it configures and then
     * starts that view.
     */
    private void initRefreshLayout(){
        // 设置刷新头部和底部
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        // 下拉刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                QLog.info(" 下拉刷新 ----");
                requestLogs(filterType);
            }
        });
        // 上拉加载
        refreshLayout.setOnLoadMoreListener(loader ->{
            loadMore(loader);
        });
        // 开启自动加载功能
        refreshLayout.setEnableAutoLoadMore(true);
        // autoRefresh fires onRefresh, which calls requestLogs. Together with the direct call in
        // initView, opening the page can send two requests for the same filter; since each success
        // clears the list first, the later reply simply replaces the earlier one.
        refreshLayout.autoRefresh(); // 进入页面自动触发下拉刷新
        // Closes the refresh header after 2000 ms, even if no reply has arrived yet.
        refreshLayout.finishRefresh(2000); //  下拉刷新延迟2秒后才结束
    }
    /***
     * 底部上拉加载
     * @param refreshLayout
     */
    private void loadMore(RefreshLayout refreshLayout) {
        // No request is made here, so the footer closes after 2000 ms and the list stays
        // unchanged.
        refreshLayout.finishLoadMore(2000); //  上拉加载延迟2秒后才结束
    }

    /**
     * Returns all three tabs to a white background and the theme's default text color. onClick
     * calls this before highlighting the chosen tab, so the previously selected tab loses its
     * highlight.
     */
    private void resetTabColors(){
        presenter.setBackgroundColorRes(wholeTab, R.color.white);
        wholeTab.setTextColor(GlobalVariable.getAttrColor(getContext(), R.attr.StringDefaultColor));
        presenter.setBackgroundColorRes(sysTab, R.color.white);
        sysTab.setTextColor(GlobalVariable.getAttrColor(getContext(), R.attr.StringDefaultColor));
        presenter.setBackgroundColorRes(timingTab, R.color.white);
        timingTab.setTextColor(GlobalVariable.getAttrColor(getContext(), R.attr.StringDefaultColor));
    }
    private void requestLogs(String type){
        // type is captured per call, so each callback can compare the filter it asked for with the
        // one selected when its reply arrives.
        RetrofitRequest.getInstance().getAppLog( type,new IabsRequestBack<AppLogEntity>() {
            @Override
            public void onRequestSuccess(AppLogEntity entity) {
                // For example, tapping system and then timer sets filterType to "2". When the
                // reply for "1" arrives, "1".equals("2") is false, so that reply is ignored and
                // the list is left alone.
                super.onRequestSuccess(entity);
                // A response for a tab that is no longer selected is dropped.
                if(!type.equals(filterType)){
                    return;
                }
                // Only status 0 with non-null data replaces the list. Any other response logs its
                // message and ends the refresh as failed.
                if(entity.getStatus()==0&&entity.getData()!=null){
                    logList.clear();
                    logList.addAll(entity.getData());
                    QLog.info("显示的数据："+logList.size());
                    // 结束刷新状态
                    refreshLayout.finishRefresh();
                    logAdapter.notifyChanged();
                }else {
                    QLog.debug("app日志请求失败："+entity.getMessage());
                    refreshLayout.finishRefresh(false);
                }
            }

            // A failed request leaves logList and the adapter untouched; only the header ends in
            // the failed state.
            @Override
            public void onRequestFail(String code, String msg) {
                super.onRequestFail(code, msg);
                QLog.debug("app日志请求出错："+msg);
                refreshLayout.finishRefresh(false);
            }
        });
    }
    private void bindAdapter(){
        recyclerView.setAdapter(logAdapter);
    }
    private void initAdapter(){
        logAdapter=new LoggingAdapter(getContext(), logList);
        bindAdapter();
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        wholeTab=(TextView) setByIdAndClick(R.id.tv_whole);
        wholeTab.setOnClickListener(this);
        sysTab=(TextView) setByIdAndClick(R.id.tv_sys);
        sysTab.setOnClickListener(this);
        timingTab=(TextView) setByIdAndClick(R.id.tv_timing);
        timingTab.setOnClickListener(this);
        recyclerView=(RecyclerView) setById(R.id.rv_listView);
        refreshLayout=(SmartRefreshLayout) setById(R.id.srl_refresh_layout);
        initRecyclerView();
        initRefreshLayout();
        initAdapter();

        // The first screen loads the all-logs filter and highlights the all tab, while the other
        // two tabs get the pale background.
        requestLogs(filterType);
        presenter.setBackgroundColorRes(wholeTab, R.color.sky_blue);
        wholeTab.setTextColor(getColorXml(R.color.sky_blue));
        presenter.setBackgroundColorRes(sysTab, R.color.pale_2);
        presenter.setBackgroundColorRes(timingTab, R.color.pale_2);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each branch sets filterType before calling requestLogs, so the reply check inside
        // requestLogs matches the newly selected tab.
        if(v.getId()==R.id.tv_whole){
            filterType="";
            resetTabColors();
            requestLogs(filterType);
            presenter.setBackgroundColorRes(wholeTab, R.color.sky_blue);
            wholeTab.setTextColor(getColorXml(R.color.sky_blue));
        }else if(v.getId()==R.id.tv_sys){
            filterType="1";
            resetTabColors();
            requestLogs(filterType);
            presenter.setBackgroundColorRes(sysTab, R.color.sky_blue);
            sysTab.setTextColor(getColorXml(R.color.sky_blue));
        }else if(v.getId()==R.id.tv_timing){
            filterType="2";
            resetTabColors();
            requestLogs(filterType);
            presenter.setBackgroundColorRes(timingTab, R.color.sky_blue);
            timingTab.setTextColor(getColorXml(R.color.sky_blue));
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.logging_f;
    }

    @Override
    protected LoggingPresenter createPresenter() {
        return new LoggingPresenter(this);
    }
}
