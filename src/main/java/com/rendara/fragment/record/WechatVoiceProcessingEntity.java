/*
 * Holds a reply with status, date, message, message_voice and an untyped data payload, all read
 * and written through plain accessors. Instances are Serializable.
 */
package com.rendara.fragment.record;

import java.io.Serializable;

public class WechatVoiceProcessingEntity implements Serializable {
    /**
     * Typed as Object, so any payload fits and readers must cast it to the type they expect.
     */
    private Object data;
    // 日期
    private String date;
    // 信息描述
    private String message;
    private String message_voice;
    // 状态
    private int status;

    public Object getData() {
        return data;
    }

    public String getDate() {
        return date;
    }

    public String getMessage() {
        return message;
    }

    public String getMessage_voice() {
        return message_voice;
    }

    public int getStatus() {
        return status;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessage_voice(String message_voice) {
        this.message_voice = message_voice;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // data is left out of the printed text; only date, status, message and message_voice
        // appear.
        return "WechatVoiceProcessingEntity{" +
                "date='" + date + '\'' +
                ", status=" + status +
                ", message='" + message + '\'' +
                ", message_voice='" + message_voice + '\'' +
                '}';
    }
}
