package com.rendara.util.request.retrofit2;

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
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Retrofit：请求根地址、fastjson 转换、RxJava2 适配
 */
public class RetrofitRequestUtils {
    private static String baseUrl;
    private static RetrofitRequestUtils instance;
    private Retrofit.Builder builder;

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static synchronized RetrofitRequestUtils getInstance() {
        if (instance == null) {
            instance = new RetrofitRequestUtils();
        }
        return instance;
    }

    private RetrofitRequestUtils() {
        if (baseUrl != null) {
            rebuildBuilder(baseUrl);
        }
    }

    /**
     * 更换请求根地址
     */
    public void rebuildBuilder(String url) {
        baseUrl = url;
        builder = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(new Retrofit2ConverterFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
    }

    /**
     * 信任所有证书的请求
     */
    public Retrofit createRetrofitTrustAll(boolean retryOnConnectionFailure) {
        X509TrustManager trustAll = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        OkHttpClient.Builder client = client().retryOnConnectionFailure(retryOnConnectionFailure)
                .hostnameVerifier((hostname, session) -> true);
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustAll}, new SecureRandom());
            client.sslSocketFactory(sslContext.getSocketFactory(), trustAll);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return builder.client(client.build()).build();
    }

    /**
     * 下载时报告进度的请求
     */
    public Retrofit createRetrofitWithProgress(IRetrofitRequestCallBack.ProgressCallBack callBack) {
        OkHttpClient client = client().addNetworkInterceptor(chain -> {
            okhttp3.Response response = chain.proceed(chain.request());
            return response.newBuilder().body(new ProgressResponseBody(response.body(), callBack)).build();
        }).build();
        return builder.client(client).build();
    }

    private OkHttpClient.Builder client() {
        return new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);
    }

    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody body;
        private final IRetrofitRequestCallBack.ProgressCallBack callBack;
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
                source = Okio.buffer(progress(body.source()));
            }
            return source;
        }

        private Source progress(Source source) {
            return new ForwardingSource(source) {
                long read = 0;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long n = super.read(sink, byteCount);
                    read += n != -1 ? n : 0;
                    callBack.onProgress(read, contentLength(), n == -1);
                    return n;
                }
            };
        }
    }
}
