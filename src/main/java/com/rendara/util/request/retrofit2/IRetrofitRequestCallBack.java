/*
 * Groups the callback types of the Retrofit helpers; the progress client of RetrofitRequestUtils
 * reports download bytes to ProgressCallBack.
 */
package com.rendara.util.request.retrofit2;

public interface IRetrofitRequestCallBack {

    /**
     * 下载进度
     */
    interface ProgressCallBack {
        /**
         * @param bytesRead     已读取的字节数
         * @param contentLength 总字节数（未知时为 -1）
         * @param done          是否读取完成
         */
        void onProgress(long bytesRead, long contentLength, boolean done);
    }
}
