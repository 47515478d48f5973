/*
 * Process-wide holders: two config objects built with fixed ids 12 and 13, and a mutable
 * IntegrityClient that is null until something assigns it.
 */
package integrity;

import client.IntegrityClient;
import config.ConfigEntry;
import camera.features.CameraFeatureResolver;

public abstract class IntegrityGlobals {

    public static final ConfigEntry primaryConfig = new ConfigEntry(12);
    public static final CameraFeatureResolver secondaryConfig = new CameraFeatureResolver(13);

    public static IntegrityClient integrityClient = null;
}
