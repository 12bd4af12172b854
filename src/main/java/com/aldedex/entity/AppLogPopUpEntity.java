/*
 * Typed reply for the log pop-up. Unlike the list reply, data is a single DataDTO holding a date
 * and the list of notices to show.
 */
package com.aldedex.entity;

import java.util.List;

/**
 * APP 日志弹窗的应答：pop_dtime_later 之后的通知，以及下次请求要带的最新日期。
 * {"status":0,"message":"...","data":{"popDtimeLater":"2026-11-20 10:00:00","dataList":[{"log_subject":"...","content":"..."}]}}
 */
public class AppLogPopUpEntity extends StatusEntity<AppLogPopUpEntity.DataDTO> {
    /**
     * popDtimeLater is camel-case in the JSON while the notice rows use underscores, and each
     * field name follows its key exactly.
     */
    public static class DataDTO {
        // 最新通知的日期
        private String popDtimeLater;
        /**
         * Stays null when the reply has no dataList key, so check it before iterating.
         */
        private List<DataListDTO> dataList;

        public String getPopDtimeLater() {
            return popDtimeLater;
        }

        public List<DataListDTO> getDataList() {
            return dataList;
        }

        public void setPopDtimeLater(String popDtimeLater) {
            this.popDtimeLater = popDtimeLater;
        }

        public void setDataList(List<DataListDTO> dataList) {
            this.dataList = dataList;
        }

        /**
         * A notice row carries only subject and content, without the type and date of AppLogEntity
         * rows.
         */
        public static class DataListDTO {
            // 标题
            private String log_subject;
            // 内容，换行为字面的 \n
            private String content;

            public String getLog_subject() {
                return log_subject;
            }

            public String getContent() {
                return content;
            }

            public void setLog_subject(String log_subject) {
                this.log_subject = log_subject;
            }

            public void setContent(String content) {
                this.content = content;
            }
        }
    }
}
