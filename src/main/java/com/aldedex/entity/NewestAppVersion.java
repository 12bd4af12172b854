/*
 * Typed reply for the newest app version: a list of DataDTO rows, each pairing a version name with
 * its apk address.
 */
package com.aldedex.entity;

import java.util.List;

/**
 * 最新 APP 版本的应答：{"status":0,"message":"...","data":[{"version":"v1.1.30","url":"http://.../x.apk"}]}
 */
public class NewestAppVersion extends StatusEntity<List<NewestAppVersion.DataDTO>> {
    /**
     * The field names match the reply's keys, so the mapper fills them by name.
     */
    public static class DataDTO {
        // 版本号，带前缀 v
        private String version;
        // apk 下载地址
        private String url;

        public String getVersion() {
            return version;
        }

        public String getUrl() {
            return url;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
