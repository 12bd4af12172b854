/*
 * Callback base whose methods are all empty, so a caller overrides only the events it needs.
 * RetrofitRequest reports request outcomes through the request methods and download progress and
 * results through the download ones.
 */
package com.rendara.util.request;

import java.util.List;

public abstract class IabsRequestBack<T> {
    public void onRequestSuccess(T t) {
    }

    public void onRequestSuccess(List<T> t) {
    }

    public void onRequestFail(String code, String msg) {
    }

    public void onRequestError() {
    }

    public void onUpDataProgress(long totalBytes, long remainingBytes, boolean done) {
    }

    public void onUpDataSuccess() {
    }

    public void onUpDataFail(String fail) {
    }

    public void onDownloadDataProgress(long bytesRead, long contentLength, boolean done) {
    }

    public void onDownDataSuccess() {
    }

    public void onDownDataFail(String fail) {
    }
}
