/*
 * Generic fragment base for screens built around a presenter of type P. onCreate applies the
 * activity theme saved under "sty". onCreateView inflates getLayoutId, stores the activity as
 * mContext, creates the presenter and then calls initView, so initView can rely on both. onPause
 * and onResume switch the presenter's isShowDialog off and on, and onDestroy calls destroyUi and
 * dismisses any loading dialog. Host activities receive close requests through listener.
 */
package com.aldedex.base;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.aldedex.cloud.R;
import com.rendara.util.MyToast;
import com.rendara.util.QLog;
import com.rendara.util.SharedPreferencesUtils;
import com.rendara.util.dialog.LoadingDialog;

public abstract class BaseFragment<P extends BasePresenter> extends Fragment
        implements IBaseView, View.OnClickListener {

    protected View mRootView;
    protected P presenter;
    private LoadingDialog loadingDialog;
    protected BaseFragment fragment = null;
    protected Context mContext;
    public IFragmentToActivityListener listener;
    @Nullable
    @Override
    public Context getContext() {
        return mContext;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置颜色
        String style = SharedPreferencesUtils.getString2(getActivity(),"sty");
        // "0" picks MyTheme_grey, "1" MyTheme_red, "2" MyTheme_cyan, and every other value
        // MyTheme_green.
        if(style.equals("0")){
            QLog.info("  使用黑色");
            getActivity().setTheme(R.style.MyTheme_grey);
        }else if(style.equals("1")){
            QLog.info("  使用红色");
            getActivity().setTheme(R.style.MyTheme_red);
        }else if(style.equals("2")){
            QLog.info("  使用绿色");
            getActivity().setTheme(R.style.MyTheme_cyan);
        }else {
            QLog.info("  使用青色");
            getActivity().setTheme(R.style.MyTheme_green);
        }

    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutId(), container,false);
        // Set before createPresenter, since presenters built here may read the view's context.
        mContext = getActivity();
        // createPresenter may return null; pause, resume and destroy all check for that.
        presenter = createPresenter();
        initView(mRootView, savedInstanceState);
        return mRootView;
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View mRootView, Bundle savedInstanceState);

    protected abstract P createPresenter();

    protected boolean isAttachedContext(){
        return this.getActivity() != null;
    }
    public BaseFragment() {
    }

    /**
     * Throws ActivityNotAttachedException when the fragment has no activity; showErr lets it
     * propagate.
     */
    public void checkActivityAttached() {
        if (getActivity() == null) {
            throw new ActivityNotAttachedException();
        }
    }

    public boolean onBackPressed(){
        return true;
    }
    @Override
    public void onClick(View view) {

    }

    /**
     * Unchecked cast: asking for the wrong view type fails with ClassCastException where the
     * result is assigned. It also reads mRootView, so call it only after onCreateView.
     */
    protected <T extends View> T setById(int resId) {
        return (T) mRootView.findViewById(resId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter!=null)
            presenter.destroyUi();
        hideLoading();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Suppresses presenter loading dialogs while paused; onResume sets the flag back to true.
        if (presenter!=null)
            presenter.isShowDialog = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter!=null)
            presenter.isShowDialog = true;
    }

    /**
     * Clicks on the view go to onClick, which subclasses override; an id missing from the layout
     * gives a null view and an exception.
     */
    public <T extends View> T setByIdAndClick(int resId) {
        View view = mRootView.findViewById(resId);
        view.setOnClickListener(this);
        return (T) view;
    }

    public void setClick(int resId){
        View view = mRootView.findViewById(resId);
        view.setOnClickListener(this);
    }

    @Override
    public void showToast(String message) {
        // When the fragment is detached, the exception from checkActivityAttached is caught and
        // only logged, so the toast is dropped.
        try {

        checkActivityAttached();
        MyToast.show(message);
        }catch (Exception e){
            QLog.debug("hideLoading: "+ e.getMessage());
        }
    }

    @Override
    public void showErr() {
        checkActivityAttached();
    }

    @Override
    public void showLoading() {
        showLoading(null);
    }

    public void showLoading(String message) {

        // Uses mContext, so calls before onCreateView pass a null context to the dialog.
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog().show(mContext,message);
        else
            loadingDialog.setTipsText(message);
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Stores the host's callback that setBack uses.
     */
    public void setPresenter(IFragmentToActivityListener listener){
        this.listener = listener;
    }

    public void setBack(){
        // Without a listener, setBack does nothing.
        if(listener!=null){
            listener.onCloseFragment();
        }
    }

    public static class ActivityNotAttachedException extends RuntimeException {

        public ActivityNotAttachedException() {
            super("fragment 已经脱离了activity !");
        }
    }

    public int getColorXml(int id){
        // Returns 0 before onCreateView sets mContext; otherwise it uses Context.getColor on API
        // 23 and up, and Resources.getColor below that.
        if(mContext==null)
            return 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
           //适配6.0以上
            return mContext.getColor(id);
        } else {
            return getResources().getColor(id);
        }
    }
    /**
     * Empty hooks for subclasses to override; the base class never calls them.
     */
    public void notifyFragmentUpdate(){}

    public void setOnActivityResult(int requestCode, int resultCode, Intent data){

    }
    public void setGridViewClick(int pos){
    }
    public void setRightClick(int pos){
    }
}
