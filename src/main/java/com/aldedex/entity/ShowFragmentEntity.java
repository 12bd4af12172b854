/*
 * Serializable so that it can travel in an Intent extra; it carries only the page type, which is
 * fixed at construction.
 */
package com.aldedex.entity;

import java.io.Serializable;

/**
 * 传给 ShowFragmentActivity 的页面类型（Intent 中的 "type"），决定显示哪个 Fragment。
 */
public class ShowFragmentEntity implements Serializable {
    // 页面类型
    private int type;

    public ShowFragmentEntity(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
