package device;

/** What the SDK runs on, as the host app declares it. */
public enum DeviceType {
    Phone,
    Emulator
}
