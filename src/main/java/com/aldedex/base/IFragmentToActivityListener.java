/*
 * Callbacks a fragment uses to reach its host activity; BaseFragment.setBack calls
 * onCloseFragment.
 */
package com.aldedex.base;

public interface IFragmentToActivityListener {
    /**
     * 关闭fragment
     */
    void onCloseFragment();

    /**
     * fragment 给activity  发送信息
     */
    void onOperateCode(int what);

    void onSetVisibility(int visibility);
}
