/* Stand-in for the face engine's native library, which FacePreviewView loads by its hidden name
 * (token 728566564). The engine's calls go to the Java stand-in pingan.ai.paverify.vertify.PFaceDetector,
 * so this library only has to load. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
