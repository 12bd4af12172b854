/*
 * Carries the sixteen string fields of one device network exchange: command acknowledgment and
 * body, WiFi SSID, key, status and signal, relay server type, address and port, language, serial
 * number, version, and the fields id_js_next, ha_hn_exit_web, id_wifi_code and id_server_code.
 * Each field is written and read through its own plain setter and getter, with no validation,
 * defaults or parsing. A field therefore stays null until it is set, and numeric-looking values
 * such as the port stay text. Instances are Serializable, and toString prints every field on one
 * line.
 */
package com.rendara.fragment.distributionNetwork;

import java.io.Serializable;

import app.util.ErrorReporter;

/**
 * No constructor is declared, so the default one leaves all fields null and callers fill an
 * instance field by field.
 */
public class DeviceHttpRequestEntity implements Serializable {
    // 应答信息
    private String cmd_ack;
    // 登录WiFi SSID
    private String id_wifi_ssid;
    private String id_js_next;
    // 语言
    private String id_language;
    // 设备序列号
    private String hs_id_dev_sn;
    private String ha_hn_exit_web;
    // 中转服务器地址
    private String id_server_addr;
    // 中转服务器端口
    private String id_server_port;
    // WiFi密钥
    private String id_wifi_psw;
    // wifi连接状态
    private String hs_id_wifi_status;
    // wifi信号强弱
    private String hs_id_wifi_rssi;
    // 设备版本号
    private String hs_id_net_ver;
    private String id_wifi_code;
    private String id_server_code;

    /**
     * cmd_body is held as raw text, and no structure or format is imposed on it in this class.
     */
    private String cmd_body;
    // 服务器类型
    private String id_server_type;

    /**
     * Every getter returns the stored reference unchanged, or null when its setter was never
     * called.
     */
    public String getCmd_ack() {
        return cmd_ack;
    }

    public String getCmd_body() {
        return cmd_body;
    }

    public String getHa_hn_exit_web() {
        return ha_hn_exit_web;
    }

    public String getHs_id_dev_sn() {
        return hs_id_dev_sn;
    }

    public String getHs_id_net_ver() {
        return hs_id_net_ver;
    }

    public String getHs_id_wifi_rssi() {
        return hs_id_wifi_rssi;
    }

    public String getHs_id_wifi_status() {
        return hs_id_wifi_status;
    }

    public String getId_js_next() {
        return id_js_next;
    }

    public String getId_language() {
        return id_language;
    }

    public String getId_server_addr() {
        return id_server_addr;
    }

    public String getId_server_code() {
        return id_server_code;
    }

    public String getId_server_port() {
        return id_server_port;
    }

    public String getId_server_type() {
        return id_server_type;
    }

    public String getId_wifi_code() {
        return id_wifi_code;
    }

    public String getId_wifi_psw() {
        return id_wifi_psw;
    }

    public String getId_wifi_ssid() {
        return id_wifi_ssid;
    }

    /**
     * Every setter stores its argument as is and accepts null and empty strings. For example,
     * id_server_port set to "" prints as id_server_port='' in toString, while a never-set field
     * prints as id_server_port='null'.
     */
    public void setCmd_ack(String cmd_ack) {
        this.cmd_ack = cmd_ack;
    }

    public void setCmd_body(String cmd_body) {
        this.cmd_body = cmd_body;
    }

    public void setHa_hn_exit_web(String ha_hn_exit_web) {
        this.ha_hn_exit_web = ha_hn_exit_web;
    }

    public void setHs_id_dev_sn(String hs_id_dev_sn) {
        this.hs_id_dev_sn = hs_id_dev_sn;
    }

    public void setHs_id_net_ver(String hs_id_net_ver) {
        this.hs_id_net_ver = hs_id_net_ver;
    }

    public void setHs_id_wifi_rssi(String hs_id_wifi_rssi) {
        this.hs_id_wifi_rssi = hs_id_wifi_rssi;
    }

    public void setHs_id_wifi_status(String hs_id_wifi_status) {
        this.hs_id_wifi_status = hs_id_wifi_status;
    }

    public void setId_js_next(String id_js_next) {
        this.id_js_next = id_js_next;
    }

    public void setId_language(String id_language) {
        this.id_language = id_language;
    }

    public void setId_server_addr(String id_server_addr) {
        this.id_server_addr = id_server_addr;
    }

    public void setId_server_code(String id_server_code) {
        this.id_server_code = id_server_code;
    }

    public void setId_server_port(String id_server_port) {
        this.id_server_port = id_server_port;
    }

    public void setId_server_type(String id_server_type) {
        this.id_server_type = id_server_type;
    }

    public void setId_wifi_code(String id_wifi_code) {
        this.id_wifi_code = id_wifi_code;
    }

    public void setId_wifi_psw(String id_wifi_psw) {
        this.id_wifi_psw = id_wifi_psw;
    }

    public void setId_wifi_ssid(String id_wifi_ssid) {
        this.id_wifi_ssid = id_wifi_ssid;
    }

    @Override
    public String toString() {
        // Fields are joined in a fixed order that differs from declaration order. A null field
        // becomes the text null, so the concatenation does not throw on null fields.
        try {
            return "DeviceHttpRequestEntity{" +
                    "cmd_ack='" + cmd_ack + '\'' +
                    ", id_language='" + id_language + '\'' +
                    ", hs_id_dev_sn='" + hs_id_dev_sn + '\'' +
                    ", hs_id_net_ver='" + hs_id_net_ver + '\'' +
                    ", id_js_next='" + id_js_next + '\'' +
                    ", id_wifi_ssid='" + id_wifi_ssid + '\'' +
                    ", id_wifi_psw='" + id_wifi_psw + '\'' +
                    ", hs_id_wifi_status='" + hs_id_wifi_status + '\'' +
                    ", hs_id_wifi_rssi='" + hs_id_wifi_rssi + '\'' +
                    ", id_server_type='" + id_server_type + '\'' +
                    ", id_server_addr='" + id_server_addr + '\'' +
                    ", id_server_port='" + id_server_port + '\'' +
                    ", cmd_body='" + cmd_body + '\'' +
                    ", id_wifi_code='" + id_wifi_code + '\'' +
                    ", id_server_code='" + id_server_code + '\'' +
                    ", ha_hn_exit_web='" + ha_hn_exit_web + '\'' +
                    '}';
        } catch (Exception e) {
            // On any exception, an ErrorReporter is built around it and an empty string is
            // returned instead of rethrowing.
            ErrorReporter errorReporter=new ErrorReporter<>(e);
            return "";
        }
    }
}
