/*
 * Stand-in for the smart-config client interface (package smartconfig), which no registry serves
 * here. See SmartLinkClientImpl.
 */
package smartconfig;

import java.util.List;

public interface SmartLinkClient {
    void setDeviceListener(DeviceListener listener);

    /**
     * Sends the Wi-Fi settings and blocks until resultCount devices answered, the time ran out or
     * interrupt was called. Never empty: without devices it holds one entry telling failure or
     * cancellation.
     */
    List<DeviceInfo> executeForResults(int resultCount);

    void interrupt();
}
