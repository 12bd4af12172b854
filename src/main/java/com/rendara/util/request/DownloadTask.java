/*
 * Runs on a pool thread and streams the response body into the callback's path. It reports
 * onDownDataSuccess only when writeResponseToFile returns true; that method reports its own
 * failures, so nothing else is sent here.
 */
package com.rendara.util.request;

import okhttp3.ResponseBody;

import retrofit2.Response;

class DownloadTask implements Runnable {
    final DownloadCallback callback;
    final Response response;

    DownloadTask(DownloadCallback downloadCallback, Response response) {
        callback = downloadCallback;
        this.response = response;
    }

    @Override
    public void run() {
        RetrofitRequest request = callback.request;
        ResponseBody responseBody = (ResponseBody) response.body();
        if (request.writeResponseToFile(responseBody, callback.path, callback.back)) {
            callback.back.onDownDataSuccess();
        }
    }
}
