/*
 * Outgoing data for a verification request: a nation code, phone number, language and business
 * type, plus the integers interval and validtime.
 */
package com.aldedex.login;

public class ClassSendGetVerification {
    private String nationcode = "";
    private String phone = "";
    private String lang = "";
    private String businesstype = "";
    /**
     * The zero defaults never show, because the only constructor sets every field.
     */
    private int interval = 0;
    private int validtime = 0;

    /**
     * Public, unlike the reply classes, so code outside this package can build the request. No
     * argument is checked, so null or empty strings pass through unchanged.
     */
    public ClassSendGetVerification(String nationcode, String phone, String lang, String businesstype, int interval, int validtime) {
        this.nationcode = nationcode;
        this.phone = phone;
        this.lang = lang;
        this.businesstype = businesstype;
        this.interval = interval;
        this.validtime = validtime;
    }

    public String getBusinesstype() {
        return businesstype;
    }

    public int getInterval() {
        return interval;
    }

    public String getLang() {
        return lang;
    }

    public String getNationcode() {
        return nationcode;
    }

    public String getPhone() {
        return phone;
    }

    public int getValidtime() {
        return validtime;
    }

    public void setBusinesstype(String businesstype) {
        this.businesstype = businesstype;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setNationcode(String nationcode) {
        this.nationcode = nationcode;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setValidtime(int validtime) {
        this.validtime = validtime;
    }
}
