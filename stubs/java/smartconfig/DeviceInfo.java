/*
 * Stand-in for the smart-config client's DeviceInfo (package smartconfig), which no registry serves
 * here: one device that answered (its MAC and IP), or, alone in the result list, the outcome of a
 * run that found none (isSuccess false) or was interrupted (isCancelled true).
 */
package smartconfig;

import java.net.InetAddress;

public class DeviceInfo {
    private final boolean success;
    private final boolean cancelled;
    private final String macAddress;
    private final InetAddress inetAddress;

    DeviceInfo(boolean success, boolean cancelled, String macAddress, InetAddress inetAddress) {
        this.success = success;
        this.cancelled = cancelled;
        this.macAddress = macAddress;
        this.inetAddress = inetAddress;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Lower-case, colon-separated, e.g. "02:fc:00:00:00:01". */
    public String getMacAddress() {
        return macAddress;
    }

    public InetAddress getInetAddress() {
        return inetAddress;
    }
}
