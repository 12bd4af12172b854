/*
 * Holds one log record: id, date, type and sub-type, text in two fields, device name, mac, rid and
 * data. The class has no accessors and no constructor parameters, so toString is its only member
 * that exposes the values.
 */
package com.rendara.fragment.logging;

public class LoggingEntity {
    private long logId;
    private String date;
    private int type;
    private int sonType;
    private String content;
    private String contentEn;
    private String devName;
    private String mac;
    private String rid;
    private String data;

    @Override
    public String toString() {
        // Printed keys differ from field names, for example logId prints as id and contentEn as
        // Content_en.
        return "LitePalDevicesMessageEntity{" +
                "id=" + logId +
                ", date='" + date + '\'' +
                ", type=" + type +
                ", sonType=" + sonType +
                ", Content='" + content + '\'' +
                ", Content_en='" + contentEn + '\'' +
                ", DevName='" + devName + '\'' +
                ", Mac='" + mac + '\'' +
                ", Rid='" + rid + '\'' +
                ", data='" + data + '\'' +
                '}';
    }
}
