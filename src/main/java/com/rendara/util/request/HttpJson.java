/*
 * Builds a JSON request string: put calls chain on one wrapped JSONObject, a repeated key replaces
 * the earlier value, and toJsonString serialises whatever has been put so far.
 */
package com.rendara.util.request;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class HttpJson {
    private JSONObject jsonObject;

    public HttpJson() {
        this.jsonObject = new JSONObject();
        SimpleDateFormat DateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }


    public String toJsonString() {
        return jsonObject.toJSONString();
    }

    public HttpJson put(String key, Object value) {
        jsonObject.put(key, value);
        return this;
    }
}
