/*
 * A bean with string fields only, read from the login reply's userinfo and written back out as
 * JSON, so the field names double as the stored keys.
 */
package com.aldedex.login;

/**
 * 登录成功时服务器返回的用户信息；登录后加上 token 和 url，以 JSON 保存在 "userInfo" 中。
 */
public class ClassReceiveUserinfoLogin {
    /**
     * Each field starts non-null, so the getters give a string even for keys the reply leaves out.
     */
    private String uid = "";
    private String username = "";
    // 密码 MD5
    private String password = "";
    private String nickname = "";
    // 区号
    private String area = "";
    private String phone = "";
    private String email = "";
    // 推送 token
    private String token = "";
    // 服务器地址
    private String url = "";

    /**
     * Getters and setters are the only access, and the JSON mapper reads and writes through them.
     */
    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getNickname() {
        return nickname;
    }

    public String getArea() {
        return area;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getToken() {
        return token;
    }

    public String getUrl() {
        return url;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
