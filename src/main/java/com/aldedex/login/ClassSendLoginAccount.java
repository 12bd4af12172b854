/*
 * Login request body for username-and-password sign-in, also carrying a device token.
 */
package com.aldedex.login;

public class ClassSendLoginAccount {
    private String username = "";
    private String password = "";
    private String device_token = "";
    /**
     * Always Android: no constructor argument or setter changes it, and it has no getter.
     */
    private String platform = "Android";

    /**
     * Stores the password exactly as passed; LoginAccountActivity sends an MD5 hash for typed
     * passwords and the stored value for auto login.
     */
    public ClassSendLoginAccount(String username, String password, String device_token) {
        this.username = username;
        this.password = password;
        this.device_token = device_token;
    }

    public String getDevice_token() {
        return device_token;
    }

    public String getPassword() {
        return password;
    }

    public String getUsername() {
        return username;
    }

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
