/*
 * Converts network addresses between int, byte and text forms for Wi-Fi code. getWifiInetAddress
 * turns the int IP from WifiInfo into dotted text through intToBytes and ipToString. macToBytes
 * parses colon-separated hex MACs, and bytesToInetAddress reads an address out of a byte buffer.
 * Failed lookups are printed and give null.
 */
package com.rendara.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class TouchNetUtil {

    private static String ipToString(int ip) {
        StringBuilder sb = new StringBuilder();
        byte[] bs = intToBytes(ip);
        for (int j = bs.length - 1; j >= 0; j--) {
            // The mask prints each byte as 0 to 255 instead of a negative number.
            sb.append(bs[j] & 0xFF);
            if (j > 0) {
                sb.append(".");
            }
        }
        return sb.toString();
    }



    public static InetAddress getWifiInetAddress(Context context){
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        InetAddress mInetAddress = null;
        try {
            // A dotted numeric literal is parsed directly, without a DNS lookup. When there is no
            // connection the int is 0 and the result is 0.0.0.0.
            mInetAddress = InetAddress.getByName(ipToString(wifiInfo.getIpAddress()));
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return mInetAddress;
    }
    /**
     * int到byte[] 由高位到低位
     * @param value 需要转换为byte数组的整行值。
     * @return byte数组
     */
    private static byte[] intToBytes( int value )
    {
        byte[] src = new byte[4];
        // The highest byte goes first, so 0x0501A8C0 becomes [0x05, 0x01, 0xA8, 0xC0].
        src[0] = (byte) ((value >>> 24) & 0xFF);
        src[1] = (byte) ((value >>> 16) & 0xFF);
        src[2] = (byte) ((value >>>8) & 0xFF);
        src[3] = (byte) (value & 0xFF);
        return src;
    }

    /**
     * String mac to byte[] mac
     * @param mMacString so like this：00:11:22:AA:BB:CC
     * @return byte[] mac
     */
    public static byte[] macToBytes(String mMacString) {
        String[] mac = mMacString.split(":");
        byte[] macAddress = new byte[mac.length];
        for (int i = 0; i < mac.length; i++) {
            // "00:11:22:AA:BB:CC" gives six bytes. Values above 0x7F wrap to negative bytes, for
            // example AA to -86. A part that is not hex throws NumberFormatException.
            macAddress[i] = (byte) Integer.parseInt(mac[i], 16);
        }
        return macAddress;
    }



    public static InetAddress bytesToInetAddress(byte[] bArray, int mGatewayOffset,int gatewaySize) {
        InetAddress mInetAddress = null;
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < gatewaySize; i++) {
            stringBuilder.append(bArray[i + mGatewayOffset] & 0xff);
            if (i != gatewaySize - 1) {
                stringBuilder.append('.');
            }
        }
        try {
            mInetAddress = InetAddress.getByName(stringBuilder.toString());
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return mInetAddress;
    }

}
