/*
 * Holds one shared Intent aimed at the Play Store package, used to bind Play's express integrity
 * service.
 */
package integrity;

import android.content.Intent;

public abstract class ExpressIntegrityIntents {

    public static final Intent EXPRESS_INTEGRITY_INTENT = new Intent("com.google.android.play.core.expressintegrityservice.BIND_EXPRESS_INTEGRITY_SERVICE").setPackage("com.android.vending");
}
