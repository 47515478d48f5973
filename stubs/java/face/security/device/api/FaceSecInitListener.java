// Stand-in for the face-guard device SDK's init listener: the result code, 10000 when ready.
package face.security.device.api;

public interface FaceSecInitListener {
    void onInitFinished(int code);
}
