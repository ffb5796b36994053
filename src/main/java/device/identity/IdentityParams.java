package device.identity;

/**
 * The parts of a model-group id: the CDM's system id and the device's hashed id.
 */
final class IdentityParams {
    final String systemId;
    final String deviceId;

    IdentityParams(String systemId, String deviceId) {
        this.systemId = systemId;
        this.deviceId = deviceId;
    }
}
