package com.aldedex.global;

/**
 * 配网前手机连接的 wifi
 */
public class ConstantVariable {
    private static final ConstantVariable instance = new ConstantVariable();
    public String wifiName = "";

    public static ConstantVariable getInstance() {
        return instance;
    }
}
