// Stand-in for a Play Integrity internal made by kind; nothing reads it.
package config;

public final class ConfigEntry {
    public ConfigEntry(int kind) {
    }
}
