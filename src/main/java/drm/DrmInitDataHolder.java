package drm;

/**
 * The init data of the key request that checks whether the device is provisioned: a Widevine 'pssh'
 * box with one key id.
 */
public abstract class DrmInitDataHolder {
    public static final byte[] initData = {
        0, 0, 0, 52, 'p', 's', 's', 'h', 0, 0, 0, 0,
        (byte) 0xed, (byte) 0xef, (byte) 0x8b, (byte) 0xa9, 0x79, (byte) 0xd6, 0x4a, (byte) 0xce,
        (byte) 0xa3, (byte) 0xc8, 0x27, (byte) 0xdc, (byte) 0xd5, 0x1d, 0x21, (byte) 0xed,
        0, 0, 0, 20, 0x12, 0x10, 'p', 'r', 'o', 'v', 'i', 's', 'i', 'o', 'n', '-', 'c', 'h', 'e', 'c', 'k', '0'
    };
}
