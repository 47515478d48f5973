package com.selnera;

import android.content.Context;

import com.galbenia.vangogh.bridge.crypto;
import com.galbenia.vangogh.bridge.storage;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.parcel.StringTable;

/**
 * Process-wide singleton that hands out endpoints one at a time. It persists its position and
 * queues device-info uploads on a background executor.
 */
public class UploadScheduler {
	private static volatile UploadScheduler instance = null;
	private Context context = null;
	/**
	 * 0 when loading restored nothing, 1 when the full cached session came back, and 2 when only a
	 * token was recovered. It is written without holding the lock.
	 */
	public int state = 0;

	private JSONArray endpoints;
	private int index;
	private String currentUrl;

	private UploadScheduler(Context context) {
		if(context == null) {
			throw new IllegalArgumentException(StringTable.decode(1064227835));
		}
		this.context = context;
		this.state = 0;
		this.index = 0;
		endpoints = new JSONArray();
		currentUrl = StringTable.decode(2131986791);
		// Runs before getInstance publishes the instance, so no thread sees a half-loaded endpoint
		// list.
		loadConfig();
	}

	/**
	 * Any failure leaves state at 0 with the empty endpoint list, so fetchNext later reports
	 * exhaustion instead of throwing.
	 */
	private void loadConfig() {
		try {
			state = 0;
			ProbeReport sharedPreferencesIO = new ProbeReport(context, StringTable.decode(1277291413));
            // The cached config and endpoint list are restored only when both token and session id
            // pass. Otherwise only the fallback report's token is kept.
            if (!Codec.isValid(sharedPreferencesIO.token) || !Codec.isValid(sharedPreferencesIO.sessionId)) {
				ProbeReport probeReport = ProbeReport.loadFromFile(context, StringTable.decode(2143588932));
				if(Codec.isValid(probeReport.token)) {
					storage.globalSet(crypto.convert(StringTable.decode(1926852920)), probeReport.token, 0);
					state = 2;
				}
			} else {
				storage.globalSet(crypto.convert(StringTable.decode(1926852920)), sharedPreferencesIO.token, 0);
				storage.globalSet(crypto.convert(StringTable.decode(1576451095)), sharedPreferencesIO.sessionId, 0);
				storage.globalSet(crypto.convert(StringTable.decode(1930056020)), sharedPreferencesIO.config, 0);
				endpoints = sharedPreferencesIO.rulesCopy;
				index = PreferenceStore.getInt(context, StringTable.decode(601020058));
				state = 1;
			}
		} catch (Throwable ignored) {
		}
	}

	/**
	 * Double-checked locking relies on instance being volatile. The context passed on later calls
	 * is ignored.
	 */
	public static UploadScheduler getInstance(Context context) {
		if(instance == null) {
			synchronized (UploadScheduler.class) {
				if(instance == null) {
					instance = new UploadScheduler(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Returns false only when a rule is active and the stored timestamp is non-negative and at
	 * most 30 days old (30 × 86,400 × 1,000 = 2,592,000,000 ms). A missing or negative timestamp
	 * counts as valid.
	 */
	private boolean isWindowValid() {
        if (ConfigRules.isInDateWindow(context) || ConfigRules.matchesRuleList(context)) {
			if (PreferenceStore.contains(context, StringTable.decode(1830055567))) {
				long l = PreferenceStore.getLong(context, StringTable.decode(1830055567));
				if (l >= 0 && System.currentTimeMillis() <= l + 30L * 86400L * 1000L) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * A cached non-empty URL is returned without advancing. Only an empty one consumes the next
	 * endpoint.
	 */
	public synchronized String getCurrentUrl() {
		if(StringUtils.isNotEmpty(currentUrl))
			return currentUrl;
		JSONObject jObj = fetchNext(StringTable.decode(2118019767));
		if(jObj != null) {
			return jObj.optString(StringTable.decode(419102099), StringTable.decode(540503244));
		}
		Logger.log(StringTable.decode(1670547505));
		return StringTable.decode(1686186577);

	}

	public synchronized JSONObject fetchNext(String s) {
		try {
            JSONObject jSONObject = new JSONObject();
            long expiresAt = PreferenceStore.getLong(this.context, StringTable.decode(851460869));
            // The stored value is compared in seconds against currentTimeMillis()/1000. A value of
            // -1 is treated as no expiry.
            if (expiresAt == -1 || System.currentTimeMillis() / 1000 <= expiresAt) {
				if (endpoints.length() > 0 && index >= 0 && index < endpoints.length()) {
					// Queued before index advances, so the upload captures the endpoint being
					// handed out now.
					uploadData(s);
                    this.currentUrl = endpoints.optString(this.index, StringTable.decode(1407075274));
					// Each call consumes one entry. Once index reaches the length, every later
					// call takes the exhausted branch until applyConfig resets it.
					index = index + 1;
                    PreferenceStore.putInt(context, StringTable.decode(1382411300), index);
                    jSONObject.put(StringTable.decode(655756197), false);
                    jSONObject.put(StringTable.decode(1227362341), this.currentUrl);
                } else {
                    this.currentUrl = StringTable.decode(1599138849);
                    jSONObject.put(StringTable.decode(1847117051), false);
                    jSONObject.put(StringTable.decode(226502419), StringTable.decode(873635608));
                }
            } else {
                this.currentUrl = StringTable.decode(533365568);
                jSONObject.put(StringTable.decode(679693579), true);
                jSONObject.put(StringTable.decode(1054340025), StringTable.decode(1997903169));
            }
            return jSONObject;
		} catch (Throwable e) {
			com.selnera.Logger.logError(e);
			return null;
		}
	}

    public synchronized boolean isNearlyExhausted() {
		// True when five or fewer entries remain. This also holds for an empty list or an index
		// past the end, because the difference is then zero or negative.
		return (endpoints.length() - index) <= 5;
	}

	/**
	 * Returns without queuing anything if the token, the id or the endpoint list is missing. All
	 * work runs on the shared executor, and every failure is swallowed.
	 */
	public void uploadData(String consumedToken) {
		try {
			String authToken = StartAction.getInstance().getToken();
			String dvID = UploadScheduler.getInstance(this.context).readGlobal(crypto.convert(StringTable.decode(617474184)));
			if(!StringUtils.isNotEmpty(authToken) || !StringUtils.isNotEmpty(dvID) || endpoints.length() <= 0) {
				return;
			}
			if(index < 0 || index >= endpoints.length()) {
				return;
			}
			// Captured here so the task uses this moment's values even if fetchNext advances index
			// before it runs.
			final int currentIndex = index;
			final String currentDomain = endpoints.optString(index, StringTable.decode(964732883));

			ExecutorHolder.getInstance().executor.execute(new Runnable() {
				@Override
				public void run() {

					try {
						JSONObject jSONObject = DeviceInfoCollector.buildInfoJson(context);
						// Hashes a deep copy so the original can still be sent as device info. The
						// id is replaced by its encoded form and three fields are dropped so they
						// don't affect the hash.
						JSONObject hashInput = new JSONObject(jSONObject.toString());
						String dvid = hashInput.optString(StringTable.decode(308611539), StringTable.decode(1077080377));
						hashInput.remove(StringTable.decode(308611539));
						if (StringUtils.isNotEmpty(dvid)) {
							hashInput.put(StringTable.decode(308611539), Codec.encode(dvid));
						}
						hashInput.remove(StringTable.decode(1962857088));
						hashInput.remove(StringTable.decode(542180443));
						hashInput.remove(StringTable.decode(631530569));
						String stringHex = DigestUtil.hashStringHex(hashInput.toString());
                        String eInfo = PreferenceStore.getString(UploadScheduler.getContext(UploadScheduler.this), StringTable.decode(1134267988));
						// the device info counts as changed unless its hash equals the stored one
						boolean changed = true;
                        if (StringUtils.isNotEmpty(eInfo) && StringUtils.isNotEmpty(stringHex) && StringUtils.isEqual(stringHex, eInfo)) {
                            changed = false;
                        }

                        JSONObject jObj = new JSONObject();
                        jObj.put(StringTable.decode(2143894625), authToken);
                        jObj.put(StringTable.decode(840618509), dvID);
						jObj.put(StringTable.decode(1708202908), currentDomain);

                        JSONObject payload = null;
                        // Full info goes out only for a non-first endpoint whose info changed
                        // while the window is valid. Otherwise a payload is built only for a
                        // non-empty token that differs from the persisted one, and never for index
                        // 0.
                        if (currentIndex == 0 || (!changed) || !isWindowValidFor(UploadScheduler.this)) {
                            String existingToken = StartAction.getInstance().getPersistedToken(UploadScheduler.getContext(UploadScheduler.this));
                            if (StringUtils.isNotEmpty(consumedToken) && !existingToken.equals(consumedToken) && currentIndex != 0) {
                                jObj.put(StringTable.decode(737360105), consumedToken);
                                if (currentIndex != 0 && changed) {
                                    jObj.put(StringTable.decode(935044871), jSONObject);
                                }
                                payload = jObj;
                            }
                        } else {
                            jObj.put(StringTable.decode(935044871), jSONObject);
                            if (StringUtils.isNotEmpty(consumedToken)) {
                                jObj.put(StringTable.decode(737360105), consumedToken);
                            }
                            payload = jObj;
                        }
						Logger.log(StringTable.decode(161407073) + currentIndex + StringTable.decode(1507814062) + changed + StringTable.decode(552780617) + jSONObject);
						boolean sent = true;
						if(payload != null) {
							ByteCodec.Result encoded = ByteCodec.encode(payload.toString(), 0);
							if(encoded != null && encoded.data != null && encoded.code == 0) {
								HashMap<String, String> hashMap = new HashMap<String, String>();
								hashMap.put(StringTable.decode(1884326495), StringTable.decode(1725999742));
								if (RequestSender.sendDefault(hashMap, encoded.data, UploadScheduler.getContext(UploadScheduler.this)).status != 0) {
									sent = false;
								}
							} else {
								sent = false;
							}
							Logger.log(StringTable.decode(1242793713) + sent);
							if((currentIndex == 0 || sent) && StringUtils.isNotEmpty(stringHex) && changed) {
                                PreferenceStore.putString(UploadScheduler.getContext(UploadScheduler.this), StringTable.decode(1134267988), stringHex);
							}
							// A failed send keeps the old token, so the next upload compares
							// against the same value again.
							if(!sent) {
								return;
							}
                            StartAction.getInstance().saveToken(UploadScheduler.getContext(UploadScheduler.this), consumedToken);
						} else {
							if(StringUtils.isNotEmpty(stringHex) && changed) {
                                PreferenceStore.putString(UploadScheduler.getContext(UploadScheduler.this), StringTable.decode(1134267988), stringHex);
							}
							StartAction.getInstance().saveToken(UploadScheduler.getContext(UploadScheduler.this), consumedToken);
						}
					} catch (Throwable ignored) {
					}
				}
			});
		} catch (Throwable ignored) {
		}
	}

	public static Context getContext(UploadScheduler OB) {
		return OB.context;
	}

	/**
	 * Only a non-empty session id replaces the endpoint list and restarts the cursor at 0. Token
	 * and config are stored independently, and the report is saved even when parts are empty.
	 */
	public synchronized void applyConfig(ProbeReport probeReport) {
		try {
			if(!StringUtils.isEmpty(probeReport.token)) {
				storage.globalSet(crypto.convert(StringTable.decode(1282253675)), probeReport.token, 0);
			}
			if(!StringUtils.isEmpty(probeReport.sessionId)) {
				storage.globalSet(crypto.convert(StringTable.decode(36920820)), probeReport.sessionId, 0);
				endpoints = probeReport.rulesCopy;
				index = 0;
				PreferenceStore.putInt(this.context, StringTable.decode(1777210827), index);
			}
			if(!StringUtils.isEmpty(probeReport.config)) {
				storage.globalSet(crypto.convert(StringTable.decode(986185240)), probeReport.config, 0);
			}
			probeReport.saveToPreferences(this.context, StringTable.decode(47253167));
			probeReport.saveToFile(this.context, StringTable.decode(1358436648));
		} catch (Throwable ignored) {
		}
	}

	public String readGlobal(String key) {
		return storage.globalGet(key, 0);
	}

	public static boolean isWindowValidFor(UploadScheduler OB) {
		return OB.isWindowValid();
	}
}
