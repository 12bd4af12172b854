/*
 * Typed reply for the app-log list. StatusEntity supplies status, message and data, and binding
 * data to a list of DataDTO lets a JSON mapper build the rows directly.
 */
package com.aldedex.entity;

import java.util.List;

/**
 * APP 日志列表的应答：{"status":0,"message":"...","data":[{"log_type":"1","log_subject":"...","content":"...","dtime":"2026-11-20 10:00:00"}]}
 * log_type：1 系统，2 定时。
 */
public class AppLogEntity extends StatusEntity<List<AppLogEntity.DataDTO>> {
    /**
     * One log row. The field names keep the JSON's underscores so keys map by name, and log_type
     * and dtime stay strings that callers compare or parse themselves.
     */
    public static class DataDTO {
        // 日志类型
        private String log_type;
        // 标题
        private String log_subject;
        // 内容，换行为字面的 \n
        private String content;
        // 日期
        private String dtime;

        public String getLog_type() {
            return log_type;
        }

        public String getLog_subject() {
            return log_subject;
        }

        public String getContent() {
            return content;
        }

        public String getDtime() {
            return dtime;
        }

        public void setLog_type(String log_type) {
            this.log_type = log_type;
        }

        public void setLog_subject(String log_subject) {
            this.log_subject = log_subject;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setDtime(String dtime) {
            this.dtime = dtime;
        }
    }
}
