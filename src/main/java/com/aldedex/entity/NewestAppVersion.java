package com.aldedex.entity;

import java.util.List;

/**
 * 最新 APP 版本的应答：{"status":0,"message":"...","data":[{"version":"v1.1.30","url":"http://.../x.apk"}]}
 */
public class NewestAppVersion {
    // 状态
    private int status;
    // 信息描述
    private String message;
    private List<DataDTO> data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<DataDTO> getData() {
        return data;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(List<DataDTO> data) {
        this.data = data;
    }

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
