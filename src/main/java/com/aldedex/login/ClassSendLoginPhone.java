/*
 * Login request body for phone sign-in: nation code, phone number, device token and mobcode, plus
 * a fixed platform value.
 */
package com.aldedex.login;

public class ClassSendLoginPhone {
    private String nationcode = "";
    private String phone = "";
    private String device_token = "";
    private String mobcode = "";
    /**
     * Always Android: no constructor argument, setter or getter touches it.
     */
    private String platform = "Android";

    /**
     * Package-private, so only classes in this package can create the request; every field is
     * taken from the arguments as given.
     */
    ClassSendLoginPhone(String nationcode, String phone, String device_token, String mobcode) {
        this.nationcode = nationcode;
        this.phone = phone;
        this.device_token = device_token;
        this.mobcode = mobcode;
    }

    public String getDevice_token() {
        return device_token;
    }

    public String getMobcode() {
        return mobcode;
    }

    public String getNationcode() {
        return nationcode;
    }

    public String getPhone() {
        return phone;
    }

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }

    public void setMobcode(String mobcode) {
        this.mobcode = mobcode;
    }

    public void setNationcode(String nationcode) {
        this.nationcode = nationcode;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
