/*
 * Turns one face-detection JSON object into public geometry and score fields plus private pose
 * angles. Every key comes from StringTable through FaceNativeBridge. Parsing runs in one try
 * block, so the first exception stops it and keeps the fields set up to that point.
 */
package app.liveness;

import app.sdk.FaceNativeBridge;

import android.graphics.PointF;
import android.graphics.RectF;

import org.json.JSONArray;
import org.json.JSONObject;

import app.parcel.StringTable;

public class FaceDetectResult {
    public float brightness;
    public float blurScore;
    public RectF faceRect;
    public RectF leftEyeRect;
    public PointF[] landmarks;
    public RectF mouthRect;
    public float qualityScore;
    public RectF rightEyeRect;
    public boolean valid;
    private float yaw;
    private float pitch;
    private float roll;

    /**
     * Blur and quality start at -1 and the rest at 0, but org.json optDouble returns NaN for a
     * missing or non-numeric key, so a read field becomes NaN, not its default.
     */
    public FaceDetectResult(JSONObject jSONObject) {
        yaw = 0.0f;
        pitch = 0.0f;
        roll = 0.0f;
        brightness = 0.0f;
        blurScore = -1.0f;
        qualityScore = -1.0f;
        valid = false;
        faceRect = new RectF();
        // If the face array is absent, optJSONArray returns null and the next line throws. The
        // catch then leaves the eye and mouth rects and the landmarks null, while the scores and
        // angles are already read.
        try {
            qualityScore = (float) jSONObject.optDouble(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(872577891)));
            blurScore = (float) jSONObject.optDouble(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1251642704)));
            brightness = (float) jSONObject.optDouble(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1176528743)));
            yaw = (float) jSONObject.optDouble(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(94679438)));
            pitch = (float) jSONObject.optDouble(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1758165931)));
            roll = (float) jSONObject.optDouble(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(616732977)));
            JSONArray optJSONArray = jSONObject.optJSONArray(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1113594486)));
            // Indexes 0 to 3 map to left, top, right and bottom; the length is not checked here,
            // so a short array gives NaN edges.
            faceRect.left = (float) optJSONArray.optDouble(0);
            faceRect.top = (float) optJSONArray.optDouble(1);
            faceRect.right = (float) optJSONArray.optDouble(2);
            faceRect.bottom = (float) optJSONArray.optDouble(3);
            leftEyeRect = parseRect(jSONObject, FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1279314757)));
            rightEyeRect = parseRect(jSONObject, FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(883706258)));
            mouthRect = parseRect(jSONObject, FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(2137642781)));
            JSONArray landmarkValues = jSONObject.optJSONArray(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(745384941)));
            // The landmarks are a flat x,y list; an absent or odd-length list leaves landmarks
            // null. Example: 6 values give 3 points, (v0,v1), (v2,v3) and (v4,v5).
            if (landmarkValues != null && landmarkValues.length() % 2 == 0) {
                int i = 0;
                landmarks = new PointF[(landmarkValues.length() / 2)];
                int valueIndex = 0;
                // i counts points while valueIndex steps two values per point.
                while (i < landmarkValues.length() / 2) {
                    landmarks[i] = new PointF();
                    landmarks[i].x = (float) landmarkValues.optDouble(valueIndex);
                    landmarks[i].y = (float) landmarkValues.optDouble(valueIndex + 1);
                    valueIndex += 2;
                    i++;
                }
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Returns null unless the array has exactly 4 entries, so a 5-entry array yields null rather
     * than a truncated rect.
     */
    private static RectF parseRect(JSONObject jSONObject, String str) {
        JSONArray optJSONArray = jSONObject.optJSONArray(str);
        if (optJSONArray != null && optJSONArray.length() == 4) {
            RectF rectF = new RectF();
            rectF.left = (float) optJSONArray.optDouble(0);
            rectF.top = (float) optJSONArray.optDouble(1);
            rectF.right = (float) optJSONArray.optDouble(2);
            rectF.bottom = (float) optJSONArray.optDouble(3);
            return rectF;
        }
        return null;
    }
}
