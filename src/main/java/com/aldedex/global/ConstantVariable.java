/*
 * A single shared instance, created on the first getInstance call, holding the mutable wifiName
 * field.
 */
package com.aldedex.global;

public class ConstantVariable {

    private static ConstantVariable instance;

    //配网前手机连接的wifi名称，配网结束后重新连接
    public String wifiName = "";

    /**
     * The second check inside the class lock stops two first callers from both creating an
     * instance.
     */
    public static ConstantVariable getInstance() {
        if (instance == null) {
            synchronized (ConstantVariable.class) {
                if (instance == null) {
                    instance = new ConstantVariable();
                }
            }
        }
        return instance;
    }
}
