/*
 * The generic outer reply shared by list and object replies. Subclasses fix T, for example
 * StatusEntity<List<DataDTO>>, which keeps the type argument readable at runtime for the JSON
 * mapper.
 */
package com.aldedex.entity;

/**
 * 服务器应答的外层：{"status":0,"message":"...","data":...}，status 为 0 表示成功
 */
public class StatusEntity<T> {
    // 状态
    private int status;
    // 信息描述
    private String message;
    private T data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(T data) {
        this.data = data;
    }
}
