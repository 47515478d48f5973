/*
 * Receives the recording metadata, either alone or together with a success flag.
 */
package app.liveness;

import org.json.JSONObject;

public interface ResultCallback {
   void onResult(JSONObject metadata);

   void onResultWithStatus(boolean success, JSONObject metadata);
}
