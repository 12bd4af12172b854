/*
 * Base presenter that holds a view of type V and a MessageHandler built from the view's activity,
 * with the presenter itself as listener. Handler messages therefore arrive at onWhat, where
 * subclasses handle them. showLoading is skipped while isShowDialog is false, and getString and
 * getColor fall back to "" and 0 when no view is attached.
 */
package com.aldedex.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.rendara.util.QLog;

import app.util.MessageHandler;

public class BasePresenter<V extends IBaseView> implements MessageHandler.MessageListener {

    private V mvpView;

    private boolean isHttpError = false;
    public MessageHandler myHandler;

    /**
     * BaseFragment.onPause clears this and onResume sets it again; while it is false, showLoading does nothing.
     */
    public boolean isShowDialog = true;

    public BasePresenter(V mvpView) {
        this.mvpView = mvpView;
        // The view passed in must be non-null, because its activity is read here.
        myHandler = new MessageHandler(mvpView.getActivity(), this);
    }

    public void attachView(V mvpView) {
        this.mvpView = mvpView;
    }

    public void detachView() {
        this.mvpView = null;
    }

    public boolean isViewAttached() {
        if (mvpView != null) {
            return true;
        } else {
            QLog.debug("绑定View 已经断开");
            return false;
        }
    }

    public V getView() {
        return mvpView;
    }

    public Context getViewContext() {
        // There is no attachment check here or in showLoading and hideLoading, so call these only
        // before detachView.
        return mvpView.getContext();
    }

    public void showLoading() {
        if (isShowDialog)
            getView().showLoading();
    }

    public void hideLoading() {
        getView().hideLoading();
    }

    public boolean isNetWork() {
        if (!isViewAttached()) {
            return false;
        }
        return false;
    }
    public String getString(int msg_err) {
        // Any exception from the lookup, such as an unknown resource id, is caught and yields "".
        try {
            if (!isViewAttached()) {
                return "";
            }
            return mvpView.getActivity().getResources().getString(msg_err);
        }catch (Exception e){
            QLog.debug("mvpView.getActivity().getResources() = null");
            return "";
        }
    }
    public int getColor(int id) {

        if (!isViewAttached()) {
            return 0;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return mvpView.getActivity().getColor(id);
        } else {
            return mvpView.getActivity().getResources().getColor(id);
        }
    }

    public boolean getHttpError() {
        return isHttpError;
    }

    @Override
    public void onWhat(int what, Bundle bundle, String errMes) {
    }

    /**
     * BaseFragment.onDestroy calls this hook before dismissing its loading dialog.
     */
    public void destroyUi(){

    }
}
