/*
 * Stand-in for the smart-config client's DeviceListener (package smartconfig), which no registry
 * serves here: told of each device as it answers, on the client's (background) thread.
 */
package smartconfig;

public interface DeviceListener {
    void onDeviceResult(DeviceInfo deviceInfo);
}
