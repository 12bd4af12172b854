/*
 * Wraps a request body together with the caller's uid and secret, and serializes the three as one
 * object for the server.
 */
package com.aldedex.entity;

import com.alibaba.fastjson.JSON;

/**
 * 接口加固请求的信封：用户 uid、密钥（登录时保存的密码 MD5）和业务数据 data（JSON 字符串）。
 * 服务器用 uid 和 secret 校验身份后再处理 data。
 */
public class EncryptionRequestEntity {
    private String uid;
    private String secret;
    private String data;

    public EncryptionRequestEntity(String uid, String secret, String data) {
        this.uid = uid;
        this.secret = secret;
        this.data = data;
    }

    public String getUid() {
        return uid;
    }

    public String getSecret() {
        return secret;
    }

    public String getData() {
        return data;
    }

    /**
     * 信封的 JSON 文本，例如 {"data":"{\"uid\":\"1001\"}","secret":"...","uid":"1001"}
     */
    public static String getJson(EncryptionRequestEntity entity) {
        // fastjson writes the three getter values. data is already a JSON string, so it arrives
        // escaped inside the envelope, as the example shows.
        return JSON.toJSONString(entity);
    }
}
