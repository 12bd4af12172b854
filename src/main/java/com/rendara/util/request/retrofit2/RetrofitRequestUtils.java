/*
 * Builds Retrofit clients against one shared base URL. getBuilder lazily creates a single
 * Retrofit.Builder with the fastjson converter and the RxJava2 call adapter. Each create call
 * gives that builder a fresh OkHttpClient and builds a new Retrofit from it. setBaseUrl only drops
 * the builder, so the next create call rebuilds it with the new URL. The progress variant wraps
 * every network response body in ProgressResponseBody, which reports the bytes read to the
 * caller's callback as the body is consumed.
 */
package com.rendara.util.request.retrofit2;

import android.annotation.SuppressLint;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;

import java.io.IOException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RetrofitRequestUtils {

    /**
     * Static, so it is shared by the singleton and read by getBuilder whenever the builder has to
     * be rebuilt.
     */
    private static String baseUrl;
    private static RetrofitRequestUtils instance;

    /**
     * Null until first use or after setBaseUrl. Factories are added only on a rebuild, so reusing
     * the builder never adds them twice.
     */
    private Retrofit.Builder builder;

    public static void setBaseUrl(String url) {
        baseUrl = url;
        if (instance != null) {
            // 下次创建 Retrofit 时用新地址重建 Builder
            instance.builder = null;
        }
    }

    public static RetrofitRequestUtils getInstance() {
        if (instance == null) {
            synchronized (RetrofitRequestUtils.class) {
                if (instance == null) {
                    instance = new RetrofitRequestUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 以新的根地址重建 Builder（fastjson 转换、RxJava2 适配）
     */
    public void rebuildBuilder(String url) {
        baseUrl = url;
        builder = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(Retrofit2ConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
    }

    /**
     * baseUrl must be set before the first create call: Retrofit rejects a null base URL, and a
     * URL with a path must end in "/".
     */
    private Retrofit.Builder getBuilder() {
        if (builder == null) {
            rebuildBuilder(baseUrl);
        }
        return builder;
    }

    /**
     * 信任所有证书的 Retrofit
     *
     * @param longTimeout 读写超时用 60 秒，否则为 OkHttp 默认的 10 秒
     */
    public Retrofit createRetrofitTrustAll(boolean longTimeout) {
        // Example: longTimeout true gives 60 s for both read and write; the connect timeout is not
        // set here, so OkHttp's default applies.
        OkHttpClient client = trustAllClient()
                .readTimeout(longTimeout ? 60 : 10, TimeUnit.SECONDS)
                .writeTimeout(longTimeout ? 60 : 10, TimeUnit.SECONDS)
                .build();
        // client() replaces the builder's previous client, so each returned Retrofit keeps the
        // client it was built with.
        return getBuilder().client(client).build();
    }

    /**
     * 信任所有证书、下载时通过 callBack 报告进度的 Retrofit
     */
    public Retrofit createRetrofitWithProgress(IRetrofitRequestCallBack.ProgressCallBack callBack) {
        OkHttpClient client = trustAllClient()
                .addNetworkInterceptor(chain -> {
                    Response response = chain.proceed(chain.request());
                    return response.newBuilder()
                            .body(new ProgressResponseBody(response.body(), callBack))
                            .build();
                })
                .build();
        return getBuilder().client(client).build();
    }

    private OkHttpClient.Builder trustAllClient() {
        X509TrustManager trustManager = new X509TrustManager() {
            @SuppressLint("TrustAllX509TrustManager")
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @SuppressLint("TrustAllX509TrustManager")
            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            return new OkHttpClient.Builder()
                    .sslSocketFactory(sslContext.getSocketFactory(), trustManager)
                    .hostnameVerifier((hostname, session) -> true);
        } catch (Exception e) {
            // A failure while setting up the TLS context is rethrown unchecked, so the create
            // methods declare no checked exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 读取响应体时报告已读取的字节数
     */
    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody body;
        private final IRetrofitRequestCallBack.ProgressCallBack callBack;
        /**
         * Created on the first source() call and reused, so repeated calls share one stream and
         * one running byte count.
         */
        private BufferedSource source;

        ProgressResponseBody(ResponseBody body, IRetrofitRequestCallBack.ProgressCallBack callBack) {
            this.body = body;
            this.callBack = callBack;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    long bytesRead = 0;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long read = super.read(sink, byteCount);
                        // At the end of the stream read is -1, so the count does not change.
                        // Example: reads of 4096, 4096 and 1808 bytes, then -1, report 4096, 8192
                        // and 10000 with done false, then 10000 with done true.
                        bytesRead += read != -1 ? read : 0;
                        // The length is asked of the wrapped body on every read, and is passed on
                        // as -1 when it is unknown.
                        callBack.onProgress(bytesRead, body.contentLength(), read == -1);
                        return read;
                    }
                });
            }
            return source;
        }
    }
}
