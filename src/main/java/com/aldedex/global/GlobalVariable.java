package com.aldedex.global;

import android.content.Context;
import android.util.TypedValue;

/**
 * 主题属性
 */
public class GlobalVariable {
    // 修改界面：1 修改手机号，其他为修改密码
    public static int showViewCode = 0;

    /**
     * 当前主题中属性指向的图片资源
     */
    public static int getAttrImage(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.resourceId;
    }

    /**
     * 当前主题中属性的颜色值
     */
    public static int getAttrColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }
}
