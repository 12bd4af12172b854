/*
 * Typed reply listing download addresses; each DataDTO row pairs a numeric soft_type with a url.
 */
package com.aldedex.entity;

import java.util.List;

/**
 * 软件下载地址的应答：{"status":0,"message":"...","data":[{"soft_type":2,"url":"http://.../x5.tbs.apk"}]}，soft_type 2 为 X5 内核。
 */
public class SoftVersionUrlEntity extends StatusEntity<List<SoftVersionUrlEntity.DataDTO>> {
    /**
     * soft_type is an int here, matching the number in the reply.
     */
    public static class DataDTO {
        // 软件类型
        private int soft_type;
        // 下载地址
        private String url;

        public int getSoft_type() {
            return soft_type;
        }

        public String getUrl() {
            return url;
        }

        public void setSoft_type(int soft_type) {
            this.soft_type = soft_type;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
