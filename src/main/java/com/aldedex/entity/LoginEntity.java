/*
 * Typed reply for both login kinds. success is a string, so test it with "true".equals rather than
 * as a boolean; the user data sits two levels down in data.userinfo.
 */
package com.aldedex.entity;

import com.aldedex.login.ClassReceiveUserinfoLogin;

/**
 * 登录（账号或手机验证码）的应答：{"success":"true","msg":"...","data":{"userinfo":{...}}}
 */
public class LoginEntity {
    private String success;
    private String msg;
    private DataDTO data;

    public String getSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public DataDTO getData() {
        return data;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(DataDTO data) {
        this.data = data;
    }

    /**
     * A wrapper that lets the nested userinfo object map straight onto ClassReceiveUserinfoLogin.
     */
    public static class DataDTO {
        // 用户信息
        private ClassReceiveUserinfoLogin userinfo;

        public ClassReceiveUserinfoLogin getUserinfo() {
            return userinfo;
        }

        public void setUserinfo(ClassReceiveUserinfoLogin userinfo) {
            this.userinfo = userinfo;
        }
    }
}
