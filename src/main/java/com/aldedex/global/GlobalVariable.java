/*
 * Static helpers that resolve theme attributes, plus a static flag that chooses the page
 * ShowFragmentActivity shows.
 */
package com.aldedex.global;

import android.content.Context;
import android.util.TypedValue;

public class GlobalVariable {

    //ShowFragmentActivity 显示的网页：1 修改手机号，2 修改密码
    public static int showViewCode = 0;

    /**
     * 当前主题中属性对应的图片资源
     */
    public static int getAttrImage(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attr, typedValue, true);
        // resourceId is the resource the attribute points at, or 0 when it resolves to none.
        return typedValue.resourceId;
    }

    /**
     * 当前主题中属性对应的颜色值
     */
    public static int getAttrColor(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attr, typedValue, true);
        // data is the packed color value when the attribute resolves to a color.
        return typedValue.data;
    }
}
