package device.identity;

/**
 * A device id of the SDK (ESN).
 */
public interface DeviceIdentity {
    String getDeviceId();
}
