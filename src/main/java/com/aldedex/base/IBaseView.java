/*
 * Contract a presenter uses to drive its screen: toasts, loading dialog, errors, host activity and
 * context.
 */
package com.aldedex.base;

import android.app.Activity;
import android.content.Context;

public interface IBaseView {
    void showToast(String message);

    void showLoading();

    void hideLoading();

    void showErr();

    Activity getActivity();
    Context getContext();

}
