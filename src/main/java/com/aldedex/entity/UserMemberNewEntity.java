/*
 * Typed reply for the user profile: a list of DataDTO rows with the name, contact details, WeChat
 * openid and avatar address.
 */
package com.aldedex.entity;

import java.util.List;

/**
 * 用户资料的应答：{"status":0,"message":"...","data":[{"username":"...","openid":"...","phone":"...","email":"...","headimgurl":"..."}]}
 * 未绑定的 openid / email / 头像不出现在 JSON 中（为 null）。
 */
public class UserMemberNewEntity extends StatusEntity<List<UserMemberNewEntity.DataDTO>> {
    /**
     * Fields are plain strings with no defaults, so a key missing from the reply leaves null.
     */
    public static class DataDTO {
        private String username;
        // 微信 openid
        private String openid;
        private String phone;
        private String email;
        // 头像地址
        private String headimgurl;

        public String getUsername() {
            return username;
        }

        /**
         * Null when no WeChat account is bound; a non-null value means one is.
         */
        public String getOpenid() {
            return openid;
        }

        public String getPhone() {
            return phone;
        }

        public String getEmail() {
            return email;
        }

        /**
         * Null when no avatar is set, so callers need their own placeholder.
         */
        public String getHeadimgurl() {
            return headimgurl;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setOpenid(String openid) {
            this.openid = openid;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setHeadimgurl(String headimgurl) {
            this.headimgurl = headimgurl;
        }
    }
}
