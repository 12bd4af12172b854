package com.rendara.util.request.retrofit2;

public interface IRetrofitRequestCallBack {

    /**
     * 下载进度：已读取的字节数、总字节数、是否读完
     */
    interface ProgressCallBack {
        void onProgress(long bytesRead, long contentLength, boolean done);
    }
}
