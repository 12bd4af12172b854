/*
 * Typed reply for the version history: a list of DataDTO rows, each holding one version's date and
 * notes plus a flag for the list screen.
 */
package com.aldedex.entity;

import java.util.List;

/**
 * 历史版本列表的应答：{"status":0,"message":"...","data":[{"version":"v1.1.30","releaseDate":"2026-11-20","content":"..."}]}
 */
public class AppVersionListEntity extends StatusEntity<List<AppVersionListEntity.DataDTO>> {
    public static class DataDTO {
        private String version;
        // 发布日期
        private String releaseDate;
        // 更新内容，换行为字面的 \n
        private String content;
        // 列表中是否展开更新内容（仅界面使用）
        private boolean show;

        public String getVersion() {
            return version;
        }

        public String getReleaseDate() {
            return releaseDate;
        }

        public String getContent() {
            return content;
        }

        /**
         * The reply never carries show, so every parsed row starts as false (collapsed); setShow
         * is how the screen changes it.
         */
        public boolean isShow() {
            return show;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public void setReleaseDate(String releaseDate) {
            this.releaseDate = releaseDate;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setShow(boolean show) {
            this.show = show;
        }
    }
}
