/*
 * Receives the download response and, when it is successful, hands the body to a DownloadTask on
 * the shared cached thread pool, which writes it to path. Transport failures and unsuccessful HTTP
 * statuses go straight to back.onDownDataFail.
 */
package com.rendara.util.request;

import android.annotation.SuppressLint;

import com.rendara.util.CachedThreadPoolUtils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DownloadCallback implements Callback<ResponseBody> {
    final RetrofitRequest request;
    final String path;
    final IabsRequestBack back;

    DownloadCallback(RetrofitRequest request, String path, IabsRequestBack back) {
        this.request = request;
        this.path = path;
        this.back = back;
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        back.onDownDataFail("下载error = " + t.toString());
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (response.isSuccessful()) {
            // Retrofit runs enqueue callbacks on the Android main thread, so the blocking file
            // write moves to the pool.
            CachedThreadPoolUtils.getInstance().getExecutor().execute(new DownloadTask(this, response));
        } else {
            back.onDownDataFail("服务器联系失败");
        }
    }
}
