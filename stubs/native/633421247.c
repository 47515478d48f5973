/*
 * Stand-in for the device-fingerprint SDK's native library, which DVTokenManager.init and
 * bindWebView load. The bridge it carries (com.galbenia.vangogh.bridge crypto, storage, config) is
 * stood in for in Java (stubs/java), so the library only has to load into the JVM that asks for it:
 * it answers the JNI version that the JVM supports, or an error.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    return (*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) == JNI_OK ? JNI_VERSION_1_6 : JNI_ERR;
}
