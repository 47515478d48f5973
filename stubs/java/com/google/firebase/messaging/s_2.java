// Stand-in for a renamed class used as a holder of four values (CameraSessionConfigurer's camera
// component: camera repository, executor provider, camera context, time source; EncryptedPrefs'
// algorithms).
package com.google.firebase.messaging;

public final class s_2 {
    public Object a;
    public Object b;
    public Object c_3;
    public Object d_3;
}
