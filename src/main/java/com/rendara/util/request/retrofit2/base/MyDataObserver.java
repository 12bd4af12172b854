/*
 * Adapts an RxJava Observer so that subclasses implement only onSuccess and onFailure;
 * subscription and completion events are ignored.
 */
package com.rendara.util.request.retrofit2.base;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import retrofit2.HttpException;

/**
 * 请求结果：收到数据交给 onSuccess，出错交给 onFailure(错误码, 错误信息)
 */
public abstract class MyDataObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof HttpException) {
            // Example: an HTTP 404 gives retcode "404"; any other error gives retcode "" with its
            // localized message.
            onFailure(String.valueOf(((HttpException) e).code()), e.getMessage());
        } else {
            onFailure("", e.getLocalizedMessage());
        }
    }

    @Override
    public void onComplete() {
    }

    protected abstract void onSuccess(T t);

    protected abstract void onFailure(String retcode, String retdesc);
}
