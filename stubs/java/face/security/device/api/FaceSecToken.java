// Stand-in for the face-guard device SDK's token: its text and result code.
package face.security.device.api;

public class FaceSecToken {
    public String token;
    public int code;
}
