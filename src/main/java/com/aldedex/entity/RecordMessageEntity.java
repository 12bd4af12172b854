/*
 * Holds one voice question and answer. The first constructor stamps a new record with the current
 * time; the second rebuilds one read back from the database, with its id.
 */
package com.aldedex.entity;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 一条语音问答记录：用户说的话（msg）和服务器的回答（answerMsg）。
 */
public class RecordMessageEntity {
    /**
     * Left at 0 by the first constructor; only records read from the database carry a real id.
     */
    private int id;
    private String uid;
    // 问
    private String msg;
    // 答
    private String answerMsg;
    // 时间 yyyy-MM-dd HH:mm:ss，与数据库 time 列格式相同
    private String time;

    /**
     * 新的问答记录，时间为当前时间（入库时由数据库自行填写 id 和 time）。
     */
    public RecordMessageEntity(String uid, String msg, String answerMsg) {
        this.uid = uid;
        this.msg = msg;
        this.answerMsg = answerMsg;
        // A new formatter is made on each call, so no formatter state is shared. The zero-padded
        // pattern matches the database's time column, so stored and new times compare alike as
        // text.
        this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(System.currentTimeMillis());
    }

    /**
     * 从数据库读出的记录。
     */
    public RecordMessageEntity(int id, String uid, String msg, String answerMsg, String time) {
        this.id = id;
        this.uid = uid;
        this.msg = msg;
        this.answerMsg = answerMsg;
        this.time = time;
    }

    public String getUid() {
        return uid;
    }

    public String getMsg() {
        return msg;
    }

    public String getAnswerMsg() {
        return answerMsg;
    }

    public String getTime() {
        return time;
    }
}
