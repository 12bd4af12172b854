package com.aldedex.mode.share;

import android.view.View;

/**
 * Item ViewHolder 的复用
 */

public abstract class ItemViewHolder<T>  {

    /**
     * 初始化 view
     *
     * @param view
     */
    public abstract void initView(View view);

    /**
     * 设置数据
     *
     * @param position
     */
    public abstract void setData(int position);

    /**
     * 设置数据
     *
     * @param position
     * @param t
     */
    public void setData(int position,T t){

    }

}
