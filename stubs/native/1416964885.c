/*
 * Stand-in for the native liveness engine that app.sdk.FaceNativeBridge loads (its name is the
 * hidden string 1416964885). A plain stand-in, not an engine: it keeps what the Java side hands it
 * and answers from that and from the frames it is given.
 * - Decoding (OOOOoooOOOOOO00 and its other names, O0OO0oOo0o0o000): the input unchanged.
 * - Settings: each setter keeps its value under its own name (setTheme, setPlatform, the error code
 *   O0ooooo00o00ooOo and message O0ooooo00o00ooOO, the tokens, the video file O0oo0oO0o0o0o0,
 *   reportInit's arguments joined by '|', ...); the getters read them back, and getNativeInfo
 *   gives all of them as one JSON object.
 * - Config: applyConfig keeps a JSON object. A getter with no setter answers the value under its
 *   own name there, a feature switch the one under the feature's name ({"UPLOAD_VIDEO":true}),
 *   else the default written beside it below. OOooooO0's number is the threshold of all three axes.
 * - Licence: checkLicense refuses every licence and checkKeyState answers -1 (refused) for every
 *   key; no key is ever stored, valid or made.
 * - Images: recordFrames (oOOO00000000) keeps its first image under the stage's name, the second as
 *   the camera original, the third as the full face; saveImage (writeBytesNative) keeps one image
 *   under its name, pending for getPendingImageKey; reportData's audit images (O0ooo0o0o0o0o0) are
 *   listed by oooooooo00000ooo00OO. clearFrames drops the images; clearCache (O0oOOOOOo0o0o0o0)
 *   drops them, the audit images, the result and the bodies, and starts a new session.
 * - Result: recordResult(answer, time) takes the upload's answer: a success when it is not empty
 *   and no error code is set, and then the liveness id is the session id. The transaction id is
 *   "<session>-<time>", the upload cost the time since buildFacePostData.
 * - Bodies: buildAuthPayload, buildFacePostData and buildFailedFailedFacePostData join their
 *   arguments with '\n'; encodeBody puts its two texts, each ended by '\n', before the bytes;
 *   the last body each built, and the last pending-image list handed out, stay under its name;
 *   convertFrame hands the frame back as it is.
 * - convertYuvToArgb(nv21, format, width, height, out, size, square, rotation): RGBA bytes,
 *   size x size from the centred square when square is set, else the whole frame with its short
 *   side size, turned clockwise by rotation; -1 for a frame or buffer that is too small.
 * - nativeGetEdgeScore: the mean difference of neighbouring bytes. isInvalidFrame: a missing,
 *   empty or all-zero frame. Oo0O0ooooOOo0oo(dir): the number of entries in dir, -1 if unreadable.
 * - The per-frame answer oO0ooO(rgba, width, height), a JSON object under the keys the Java side
 *   reads (LivenessResult, FaceDetectResult). Luma is (77R + 150G + 29B) / 256. The face is the
 *   bounding box of the pixels brighter than the midpoint of the darkest and brightest luma, when
 *   those differ by 40 or more; else there is none (ERROR_FACEMISSING, face result the sentinel
 *   token 1241386080). The flow's steps: NEAR_FACE_CAPTURE, DISTANT_FACE_CAPTURE (liveness stage
 *   INIT), MOTION_DETECTION_EYE_BLINK (BLINK), then FINAL. Three frames with a face end a step
 *   (isReady, isDone on the third; on the last step's third the flow is done, key 768773898); in
 *   the blink step a frame with no face ends the flow (finished, a failure). bestFrame: a face
 *   while a step runs; score and quality: the face's share of the frame; brightness: the face's
 *   mean luma; blur: the face's mean horizontal luma difference; yaw and pitch: the face
 *   centre's offset from the frame centre, 45 degrees at the edge; eyes, mouth and the five
 *   landmarks at fixed places in the box. duration: seconds since the flow's first frame.
 *   Stopping the detector (Oo0O00O0OOo0oo) starts the flow again.
 */
#include <dirent.h>
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/time.h>

#define FN(name) JNICALL Java_app_sdk_FaceNativeBridge_##name
#define LOCKED(...) do { pthread_mutex_lock(&lock); __VA_ARGS__; pthread_mutex_unlock(&lock); } while (0)

struct item {
    char *key, *data;
    int len, flag;
    long long time;
    struct item *next;
};

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static struct item *settings, *images, *audits;
static char session[40];
static int sessions, step, faces, frames, ticks;
static long long first_ms, built_ms;

static long long now_ms(void) {
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return tv.tv_sec * 1000LL + tv.tv_usec / 1000;
}

static struct item *find(struct item *list, const char *key) {
    for (; list; list = list->next) if (list->key && strcmp(list->key, key) == 0) return list;
    return NULL;
}

/* Keeps a copy of len bytes of data under key, last in the list (a new item when key is NULL); NULL data drops it. */
static struct item *put(struct item **list, const char *key, const char *data, int len) {
    struct item **at = list;
    while (*at && !(key && strcmp((*at)->key, key) == 0)) at = &(*at)->next;
    if (*at) {
        struct item *old = *at;
        *at = old->next;
        free(old->key), free(old->data), free(old);
    }
    if (!data) return NULL;
    while (*at) at = &(*at)->next;
    struct item *it = calloc(1, sizeof *it);
    it->key = key ? strdup(key) : NULL;
    it->data = malloc(len + 1);
    memcpy(it->data, data, len);
    it->data[len] = 0;
    it->len = len;
    return *at = it;
}

static void drop(struct item **list) {
    while (*list) {
        struct item *it = *list;
        *list = it->next;
        free(it->key), free(it->data), free(it);
    }
}

static const char *get(const char *key) {
    struct item *it = find(settings, key);
    return it ? it->data : NULL;
}

static void set(const char *key, const char *value) {
    put(&settings, key, value, value ? (int) strlen(value) : 0);
}

static char *jstr(JNIEnv *env, jstring s) {
    if (!s) return NULL;
    const char *utf = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(utf);
    (*env)->ReleaseStringUTFChars(env, s, utf);
    return copy;
}

static jstring newstr(JNIEnv *env, const char *s) {
    return s ? (*env)->NewStringUTF(env, s) : NULL;
}

static jbyteArray newbytes(JNIEnv *env, const char *data, int len) {
    if (!data) return NULL;
    jbyteArray out = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, out, 0, len, (const jbyte *) data);
    return out;
}

static char *jbytes(JNIEnv *env, jbyteArray a, int *len) {
    *len = a ? (*env)->GetArrayLength(env, a) : 0;
    if (!a) return NULL;
    char *copy = malloc(*len + 1);
    (*env)->GetByteArrayRegion(env, a, 0, *len, (jbyte *) copy);
    return copy;
}

/* A growing text. */
struct buf { char *p; int n; };

static void add(struct buf *b, const char *fmt, ...) {
    va_list ap, ap2;
    va_start(ap, fmt);
    va_copy(ap2, ap);
    int n = vsnprintf(NULL, 0, fmt, ap);
    b->p = realloc(b->p, b->n + n + 1);
    vsnprintf(b->p + b->n, n + 1, fmt, ap2);
    b->n += n;
    va_end(ap2);
    va_end(ap);
}

static void add_quoted(struct buf *b, const char *s) {
    add(b, "\"");
    for (; s && *s; s++) {
        if (*s == '"' || *s == '\\') add(b, "\\%c", *s);
        else if ((unsigned char) *s < 0x20) add(b, "\\u%04x", *s);
        else add(b, "%c", *s);
    }
    add(b, "\"");
}

static void add_base64(struct buf *b, const unsigned char *d, int len) {
    static const char abc[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    for (int i = 0; i < len; i += 3) {
        int v = d[i] << 16 | (i + 1 < len ? d[i + 1] << 8 : 0) | (i + 2 < len ? d[i + 2] : 0);
        add(b, "%c%c%c%c", abc[v >> 18], abc[v >> 12 & 63], i + 1 < len ? abc[v >> 6 & 63] : '=', i + 2 < len ? abc[v & 63] : '=');
    }
}

static jstring take(JNIEnv *env, struct buf *b) {
    jstring s = newstr(env, b->p);
    free(b->p);
    return s;
}

/* The value under "name" in the applied config, or NULL. */
static const char *cfg(const char *name) {
    const char *c = get("applyConfig"), *p;
    char pat[128];
    snprintf(pat, sizeof pat, "\"%s\"", name);
    if (!c || !(p = strstr(c, pat))) return NULL;
    for (p += strlen(pat); *p == ' ' || *p == ':'; p++) {}
    return p;
}

static int cfg_int(const char *name, int def) {
    const char *p;
    LOCKED(p = cfg(name); if (p) def = atoi(p));
    return def;
}

static jboolean cfg_bool(const char *name, jboolean def) {
    const char *p;
    LOCKED(p = cfg(name); if (p) def = *p == 't');
    return def;
}

/* A string value without its quotes, or an object value as it is written. */
static jstring cfg_str(JNIEnv *env, const char *name) {
    const char *p, *end = NULL;
    char *copy = NULL;
    pthread_mutex_lock(&lock);
    if ((p = cfg(name)) && *p == '"') end = strchr(++p, '"');
    else if (p && *p == '{') for (int depth = 0, i = 0; p[i] && !end; i++) {
        depth += p[i] == '{' ? 1 : p[i] == '}' ? -1 : 0;
        if (depth == 0) end = p + i + 1;
    }
    if (end) copy = strndup(p, end - p);
    pthread_mutex_unlock(&lock);
    jstring s = newstr(env, copy);
    free(copy);
    return s;
}

static jstring setting(JNIEnv *env, const char *key) {
    jstring s;
    LOCKED(s = newstr(env, get(key)));
    return s;
}

static void keep(JNIEnv *env, const char *key, jstring value) {
    char *v = jstr(env, value);
    LOCKED(set(key, v));
    free(v);
}

static const char *session_id(void) {
    if (!session[0]) snprintf(session, sizeof session, "%llx-%d", now_ms(), ++sessions);
    return session;
}

/* The flow as JSON; next starts a new session after it. */
static jstring summary(JNIEnv *env, int next) {
    struct buf b = {0};
    LOCKED(add(&b, "{\"session\":\"%s\",\"frames\":%d,\"previewFrames\":%d,\"step\":%d}", session_id(), frames, ticks, step);
           if (next) session[0] = 0, frames = ticks = step = faces = 0);
    return take(env, &b);
}

/* ---- decoding ---- */
#define DECODE(name) JNIEXPORT jstring FN(name)(JNIEnv *env, jclass c, jstring value) { return value; }
DECODE(OOOOoooOOOOOO00) DECODE(resolve) DECODE(decode) DECODE(lookup) DECODE(resolveName)
DECODE(lookupKey) DECODE(decryptString) DECODE(toKey) DECODE(O0OO0oOo0o0o000)

/* ---- settings ---- */
#define SETTER(name) JNIEXPORT void FN(name)(JNIEnv *env, jclass c, jstring value) { keep(env, #name, value); }
SETTER(applyConfig) SETTER(logStep) SETTER(setPlatform) SETTER(setSessionTag) SETTER(setChannel)
SETTER(setTheme) SETTER(setRegion) SETTER(setExtra) SETTER(O0oo00o0o0oo) SETTER(O0oo0oO0o0o0o0)
SETTER(O0ooooo00o00ooOo) SETTER(O0ooooo00o00ooOO)

#define TOKEN(name) JNIEXPORT void FN(name)(JNIEnv *env, jclass c, jstring token, jint code, jlong time) { keep(env, #name, token); }
TOKEN(saveAliDPToken) TOKEN(OoOoOoo)

#define GETTER(name, key) JNIEXPORT jstring FN(name)(JNIEnv *env, jclass c) { return setting(env, #key); }
GETTER(getPluginPlatform, setPlatform) GETTER(O0ooooo00o00ooO, O0ooooo00o00ooOo)
GETTER(O0ooooo00o00ooOO0, O0ooooo00o00ooOO) GETTER(O0ooooo0oo, O0oo0oO0o0o0o0)
GETTER(getCacheFileName, O0oo0oO0o0o0o0) GETTER(getNativeConfig, applyConfig)
GETTER(getDeviceToken, OoOoOoo) GETTER(getDeviceKey, saveAliDPToken)
GETTER(getAuthInfo, checkKeyState)

JNIEXPORT void FN(setDebugMode)(JNIEnv *env, jclass c, jboolean on) {
    LOCKED(set("setDebugMode", on ? "true" : "false"));
}

JNIEXPORT jboolean FN(isDebugEnabled)(JNIEnv *env, jclass c) {
    jboolean on;
    LOCKED(on = get("setDebugMode") && strcmp(get("setDebugMode"), "true") == 0);
    return on;
}

JNIEXPORT void FN(reportInit)(JNIEnv *env, jclass c, jstring s1, jstring s2, jstring s3, jstring s4,
        jboolean flag, jstring s6, jstring s7, jint cpus, jlong memory, jint sdk, jstring s11, jobject context, jstring s13) {
    jstring parts[] = {s1, s2, s3, s4, s6, s7, s11, s13};
    char *t[8];
    for (int i = 0; i < 8; i++) if (!(t[i] = jstr(env, parts[i]))) t[i] = strdup("");
    struct buf b = {0};
    add(&b, "%s|%s|%s|%s|%s|%s|%s|%d|%lld|%d|%s|%s", t[0], t[1], t[2], t[3], flag ? "true" : "false", t[4], t[5],
        (int) cpus, (long long) memory, (int) sdk, t[6], t[7]);
    LOCKED(set("reportInit", b.p));
    free(b.p);
    for (int i = 0; i < 8; i++) free(t[i]);
}

JNIEXPORT jstring FN(getNativeInfo)(JNIEnv *env, jclass c) {
    struct buf b = {0};
    add(&b, "{");
    LOCKED(for (struct item *it = settings; it; it = it->next) {
        add_quoted(&b, it->key);
        add(&b, ":");
        add_quoted(&b, it->data);
        if (it->next) add(&b, ",");
    });
    add(&b, "}");
    return take(env, &b);
}

/* ---- config ---- */
#define CFG_INT(name, def) JNIEXPORT jint FN(name)(JNIEnv *env, jclass c) { return cfg_int(#name, def); }
CFG_INT(getResultQueueCapacity, 2) CFG_INT(getInputQueueCapacity, 2) CFG_INT(getWorkerCount, 1)
CFG_INT(getBackImageTimeout, 1000) CFG_INT(sessionName, 24) CFG_INT(getMaxSize, 600) CFG_INT(OOoooOO000000, 3000)
CFG_INT(OOoooOO0000000, 600) CFG_INT(oOOO, 0) CFG_INT(getMinResolutionWidth, 0) CFG_INT(getMinResolutionHeight, 0)

/* JPEG qualities, kept within 0..100 */
#define QUALITY(name) JNIEXPORT jint FN(name)(JNIEnv *env, jclass c) { int q = cfg_int(#name, 90); return q < 0 ? 0 : q > 100 ? 100 : q; }
QUALITY(getJpegQuality) QUALITY(OOoooOO0000) QUALITY(OOoooOO00000)

#define CFG_BOOL(name, def) JNIEXPORT jboolean FN(name)(JNIEnv *env, jclass c) { return cfg_bool(#name, def); }
CFG_BOOL(isOnPremiseMode, 0) CFG_BOOL(O0OOOoOooo, 0) CFG_BOOL(isImageUploadEnabled, 0) CFG_BOOL(OoOOOoo, 1)
CFG_BOOL(oOoOoOo0000, 0)

#define FEATURE(name) JNIEXPORT jboolean FN(name)(JNIEnv *env, jclass c, jstring feature) { \
    char *f = jstr(env, feature); jboolean on = f && cfg_bool(f, 0); free(f); return on; }
FEATURE(OoOOOoO0O) FEATURE(isFeatureEnabled) FEATURE(isEnabled) FEATURE(isFeatureOn)

#define CFG_STR(name) JNIEXPORT jstring FN(name)(JNIEnv *env, jclass c) { return cfg_str(env, #name); }
CFG_STR(readRawId) CFG_STR(getModelVersion) CFG_STR(getParamVersion) CFG_STR(getLivenessFlowName)
CFG_STR(getProductLevel) CFG_STR(getDetectionLevel) CFG_STR(getAntiInjectionLevel) CFG_STR(O0o00OOooo00oOOo0)
CFG_STR(OoOOOoO00o00000o0o0o0o) CFG_STR(OoOoO000) CFG_STR(OoOOOoO00) CFG_STR(oOoOoOo00o0)
CFG_STR(OoOoOooo) CFG_STR(oo00oo0o0oO0OO00000o00)

JNIEXPORT jboolean FN(isMinResolutionConfigured)(JNIEnv *env, jclass c) {
    return cfg_int("getMinResolutionWidth", 0) > 0 && cfg_int("getMinResolutionHeight", 0) > 0;
}

JNIEXPORT jfloatArray FN(OOooooO0)(JNIEnv *env, jclass c) {
    const char *p;
    float t[3] = {0};
    LOCKED(p = cfg("OOooooO0"); if (p) t[0] = t[1] = t[2] = (float) atof(p));
    if (!p) return NULL;
    jfloatArray out = (*env)->NewFloatArray(env, 3);
    (*env)->SetFloatArrayRegion(env, out, 0, 3, t);
    return out;
}

/* ---- licence: always refused ---- */
JNIEXPORT jstring FN(checkLicense)(JNIEnv *env, jclass c, jstring license) {
    return newstr(env, "refused");
}

JNIEXPORT jint FN(checkKeyState)(JNIEnv *env, jclass c, jstring key) {
    LOCKED(set("checkKeyState", "-1"));
    return -1;
}

JNIEXPORT jboolean FN(isKeyValid)(JNIEnv *env, jclass c) { return 0; }
JNIEXPORT jstring FN(getStoredKey)(JNIEnv *env, jclass c) { return NULL; }
JNIEXPORT jstring FN(generateKey)(JNIEnv *env, jclass c) { return NULL; }

/* ---- session ---- */
JNIEXPORT jstring FN(getSessionId)(JNIEnv *env, jclass c) {
    jstring s;
    LOCKED(s = newstr(env, session_id()));
    return s;
}

JNIEXPORT jstring FN(getAuthSessionInfo)(JNIEnv *env, jclass c) { return Java_app_sdk_FaceNativeBridge_getSessionId(env, c); }
JNIEXPORT jstring FN(O0oo00o0o0oooo0o0)(JNIEnv *env, jclass c) { return Java_app_sdk_FaceNativeBridge_getSessionId(env, c); }
JNIEXPORT jstring FN(getTrackingInfo)(JNIEnv *env, jclass c) { return summary(env, 0); }
JNIEXPORT jstring FN(nextSessionId)(JNIEnv *env, jclass c) { return summary(env, 1); }

/* The oval the face is to fill in the current step, as the JSON its view reads (right edge, left edge and
 * bottom edge as shares of the view, under LivenessEventBridge's keys): near the camera first, then farther. */
JNIEXPORT jstring FN(getToken)(JNIEnv *env, jclass c) {
    struct buf b = {0};
    LOCKED(add(&b, "{\"1520984093\":%.2f,\"1430506014\":%.2f,\"431271910\":%.2f}", step ? .75 : .85, step ? .25 : .15, step ? .7 : .8));
    return take(env, &b);
}

JNIEXPORT void FN(nativeTick)(JNIEnv *env, jclass c) { LOCKED(ticks++); }
JNIEXPORT void FN(oo0o0o0)(JNIEnv *env, jclass c) { LOCKED(ticks++); }
JNIEXPORT void FN(releaseNativeFrame)(JNIEnv *env, jclass c) {}
JNIEXPORT void FN(Oo0O00O0OOo0oo)(JNIEnv *env, jclass c, jlong time) { LOCKED(step = faces = 0; first_ms = 0); }

JNIEXPORT void FN(O0oOOOOOo0o0o0o0)(JNIEnv *env, jclass c) {
    const char *result[] = {"O0ooooo00o00ooOo", "O0ooooo00o00ooOO", "O0oo0oO0o0o0o0", "recordResult", "success", "cost", "transaction",
                            "buildFacePostData", "buildFailedFailedFacePostData", "encodeBody", "getPendingImageKey"};
    LOCKED(drop(&images); drop(&audits);
           for (int i = 0; i < 11; i++) set(result[i], NULL);
           session[0] = 0; step = faces = frames = ticks = 0; first_ms = 0);
}

/* ---- images ---- */
static void keep_image(JNIEnv *env, const char *key, jbyteArray data, int pending) {
    int len;
    char *d = jbytes(env, data, &len);
    struct item *it;
    LOCKED(it = put(&images, key, d, len); if (it) it->flag = pending);
    free(d);
}

static void record_frames(JNIEnv *env, jbyteArray large, jbyteArray original, jbyteArray full, jstring stage) {
    char *key = jstr(env, stage);
    if (key) keep_image(env, key, large, 0);
    if (original) keep_image(env, "#original", original, 0);
    if (full) keep_image(env, "#fullface", full, 0);
    free(key);
}

JNIEXPORT void FN(oOOO00000000)(JNIEnv *env, jclass c, jbyteArray a, jbyteArray b, jbyteArray d, jlong t, jstring k) { record_frames(env, a, b, d, k); }
JNIEXPORT void FN(recordFrames)(JNIEnv *env, jclass c, jbyteArray a, jbyteArray b, jbyteArray d, jlong t, jstring k) { record_frames(env, a, b, d, k); }

static void save_image(JNIEnv *env, jbyteArray data, jstring name) {
    char *key = jstr(env, name);
    if (key) keep_image(env, key, data, 1);
    free(key);
}

JNIEXPORT void FN(saveImage)(JNIEnv *env, jclass c, jbyteArray data, jstring name) { save_image(env, data, name); }
JNIEXPORT void FN(writeBytesNative)(JNIEnv *env, jclass c, jbyteArray data, jstring name) { save_image(env, data, name); }
JNIEXPORT void FN(clearFrames)(JNIEnv *env, jclass c) { LOCKED(drop(&images)); }

static jbyteArray image(JNIEnv *env, const char *key) {
    jbyteArray out = NULL;
    struct item *it;
    LOCKED(it = key ? find(images, key) : NULL; if (it) out = newbytes(env, it->data, it->len));
    return out;
}

static jboolean has_image(const char *key) {
    jboolean has;
    LOCKED(has = find(images, key) != NULL);
    return has;
}

JNIEXPORT jbyteArray FN(O0oooo0o0o0o0o00)(JNIEnv *env, jclass c, jstring stage) {
    char *key = jstr(env, stage);
    jbyteArray out = image(env, key);
    free(key);
    return out;
}

JNIEXPORT jbyteArray FN(O0ooOoO0)(JNIEnv *env, jclass c) { return image(env, "#original"); }
JNIEXPORT jbyteArray FN(oo00oo00o0oo0o0o0o0)(JNIEnv *env, jclass c) { return image(env, "#fullface"); }
JNIEXPORT jboolean FN(isBeforeDetectionBackCameraImageExists)(JNIEnv *env, jclass c) { return has_image("before_detection_bk_image"); }
JNIEXPORT jboolean FN(isAfterDetectionBackCameraImageExists)(JNIEnv *env, jclass c) { return has_image("after_detection_bk_image"); }

JNIEXPORT jstring FN(getPendingImageKey)(JNIEnv *env, jclass c) {
    struct buf b = {0};
    LOCKED(for (struct item *it = images; it; it = it->next) if (it->flag) {
        add(&b, b.n ? "," : "[");
        add_quoted(&b, it->key);
        it->flag = 0;
    });
    if (b.n) add(&b, "]");
    LOCKED(set("getPendingImageKey", b.p));
    return take(env, &b);
}

/* audit images: data, time and delay */
JNIEXPORT void FN(O0ooo0o0o0o0o0)(JNIEnv *env, jclass c, jbyteArray data, jlong time, jint delay) {
    int len;
    char *d = jbytes(env, data, &len);
    if (!d) return;
    LOCKED(struct item *it = put(&audits, NULL, d, len); it->time = time; it->flag = delay);
    free(d);
}

JNIEXPORT jint FN(O0oo00O0o0o0o0)(JNIEnv *env, jclass c) {
    int n = 0;
    LOCKED(for (struct item *it = audits; it; it = it->next) n++);
    return n;
}

JNIEXPORT jstring FN(oooooooo00000ooo00OO)(JNIEnv *env, jclass c) {
    struct buf b = {0};
    add(&b, "[");
    LOCKED(for (struct item *it = audits; it; it = it->next) {
        add(&b, "{\"1401036486\":\"");
        add_base64(&b, (unsigned char *) it->data, it->len);
        add(&b, "\",\"709018189\":\"%lld\",\"1890123620\":%s}%s", it->time, it->flag > 0 ? "true" : "false", it->next ? "," : "");
    });
    add(&b, "]");
    return take(env, &b);
}

/* ---- result ---- */
JNIEXPORT void FN(recordResult)(JNIEnv *env, jclass c, jstring answer, jlong time) {
    char *a = jstr(env, answer), text[64];
    pthread_mutex_lock(&lock);
    set("recordResult", a);
    set("success", a && *a && !get("O0ooooo00o00ooOo") ? "true" : NULL);
    snprintf(text, sizeof text, "%lld", built_ms ? (long long) time - built_ms : 0);
    set("cost", text);
    snprintf(text, sizeof text, "%s-%lld", session_id(), (long long) time);
    set("transaction", text);
    pthread_mutex_unlock(&lock);
    free(a);
}

JNIEXPORT jboolean FN(O0ooooo00o00ooo)(JNIEnv *env, jclass c) {
    jboolean ok;
    LOCKED(ok = get("success") != NULL);
    return ok;
}

JNIEXPORT jstring FN(O00000)(JNIEnv *env, jclass c) {
    jstring s;
    LOCKED(s = get("success") ? newstr(env, session_id()) : NULL);
    return s;
}

GETTER(O0ooooo00o0000O0oo, transaction)

JNIEXPORT jint FN(O0ooooo00o00ooOO0o)(JNIEnv *env, jclass c) {
    int cost;
    LOCKED(cost = get("cost") ? atoi(get("cost")) : 0);
    return cost;
}

JNIEXPORT jboolean FN(O0ooooo00o00o)(JNIEnv *env, jclass c) { return 0; }

/* ---- bodies ---- */
static char *joined(JNIEnv *env, jstring a, jstring b, const char *middle, jstring d) {
    char *t[3] = {jstr(env, a), jstr(env, b), jstr(env, d)};
    struct buf out = {0};
    add(&out, "%s\n%s\n%s%s", t[0] ? t[0] : "", t[1] ? t[1] : "", middle, t[2] ? t[2] : "");
    for (int i = 0; i < 3; i++) free(t[i]);
    return out.p;
}

JNIEXPORT jstring FN(buildAuthPayload)(JNIEnv *env, jclass c, jstring a, jstring b, jstring d) {
    char *text = joined(env, a, b, "", d);
    jstring s = newstr(env, text);
    free(text);
    return s;
}

JNIEXPORT jbyteArray FN(buildFacePostData)(JNIEnv *env, jclass c, jstring a, jstring b, jstring d) {
    char *text = joined(env, a, b, "", d);
    jbyteArray out = newbytes(env, text, (int) strlen(text));
    LOCKED(built_ms = now_ms(); set("buildFacePostData", text));
    free(text);
    return out;
}

JNIEXPORT jbyteArray FN(buildFailedFailedFacePostData)(JNIEnv *env, jclass c, jstring a, jstring b, jlong time, jstring d) {
    char middle[32];
    snprintf(middle, sizeof middle, "%lld\n", (long long) time);
    char *text = joined(env, a, b, middle, d);
    jbyteArray out = newbytes(env, text, (int) strlen(text));
    LOCKED(set("buildFailedFailedFacePostData", text));
    free(text);
    return out;
}

JNIEXPORT jbyteArray FN(encodeBody)(JNIEnv *env, jclass c, jbyteArray data, jstring first, jstring second) {
    int len;
    char *d = jbytes(env, data, &len), *a = jstr(env, first), *b = jstr(env, second);
    struct buf out = {0};
    add(&out, "%s\n%s\n", a ? a : "", b ? b : "");
    out.p = realloc(out.p, out.n + len);
    if (len) memcpy(out.p + out.n, d, len);
    jbyteArray result = newbytes(env, out.p, out.n + len);
    LOCKED(put(&settings, "encodeBody", out.p, out.n + len));
    free(d), free(a), free(b), free(out.p);
    return result;
}

JNIEXPORT jbyteArray FN(convertFrame)(JNIEnv *env, jclass c, jbyteArray frame, jlong time) {
    int len;
    char *d = jbytes(env, frame, &len);
    jbyteArray out = newbytes(env, d, len);
    free(d);
    return out;
}

/* ---- frames ---- */
JNIEXPORT jboolean FN(isInvalidFrame)(JNIEnv *env, jclass c, jbyteArray frame) {
    int len;
    char *d = jbytes(env, frame, &len);
    int i = 0;
    while (i < len && d[i] == 0) i++;
    free(d);
    return i == len;
}

JNIEXPORT jint FN(convertYuvToArgb)(JNIEnv *env, jclass c, jbyteArray yuv, jint format, jint w, jint h,
        jbyteArray out, jint size, jboolean square, jint rotation) {
    int len, olen = out ? (*env)->GetArrayLength(env, out) : 0, r = ((rotation % 360) + 360) % 360 / 90;
    int side = w < h ? w : h, sx = square ? (w - side) / 2 : 0, sy = square ? (h - side) / 2 : 0;
    int sw = square ? side : w, sh = square ? side : h;
    int uw = square ? size : size * w / (h > 0 ? h : 1), uh = size;  /* before turning */
    int rw = r % 2 ? uh : uw, rh = r % 2 ? uw : uh;
    if (!yuv || w <= 0 || h <= 0 || size <= 0 || olen < rw * rh * 4) return -1;
    unsigned char *d = (unsigned char *) jbytes(env, yuv, &len), *o = malloc(rw * rh * 4);
    if (len < w * h * 3 / 2) {
        free(d), free(o);
        return -1;
    }
    for (int Y = 0; Y < rh; Y++) for (int X = 0; X < rw; X++) {
        int x = r == 0 ? X : r == 1 ? Y : r == 2 ? uw - 1 - X : uw - 1 - Y;
        int y = r == 0 ? Y : r == 1 ? uh - 1 - X : r == 2 ? uh - 1 - Y : X;
        int px = sx + x * sw / uw, py = sy + y * sh / uh, uv = w * h + py / 2 * w + (px & ~1);
        int cy = d[py * w + px] - 16, cu = d[uv + 1] - 128, cv = d[uv] - 128;
        int rgb[3] = {(298 * cy + 409 * cv + 128) >> 8, (298 * cy - 100 * cu - 208 * cv + 128) >> 8, (298 * cy + 516 * cu + 128) >> 8};
        unsigned char *p = o + (Y * rw + X) * 4;
        for (int k = 0; k < 3; k++) p[k] = rgb[k] < 0 ? 0 : rgb[k] > 255 ? 255 : rgb[k];
        p[3] = 255;
    }
    (*env)->SetByteArrayRegion(env, out, 0, rw * rh * 4, (jbyte *) o);
    free(d), free(o);
    return 0;
}

static float mean_difference(const unsigned char *d, int from, int to, int stride) {
    long sum = 0, n = 0;
    for (int i = from; i + stride < to; i += stride, n++) sum += abs(d[i + stride] - d[i]);
    return n ? (float) sum / n : 0;
}

JNIEXPORT jfloat FN(nativeGetEdgeScore)(JNIEnv *env, jclass c, jbyteArray data, jint a, jint b, jint d) {
    int len;
    unsigned char *p = (unsigned char *) jbytes(env, data, &len);
    float score = p ? mean_difference(p, 0, len, 1) : 0;
    free(p);
    return score;
}

JNIEXPORT jlong FN(Oo0O0ooooOOo0oo)(JNIEnv *env, jclass c, jstring path) {
    char *dir = jstr(env, path);
    DIR *dp = dir ? opendir(dir) : NULL;
    long n = -1;
    if (dp) {
        n = 0;
        for (struct dirent *e; (e = readdir(dp));) n += strcmp(e->d_name, ".") && strcmp(e->d_name, "..");
        closedir(dp);
    }
    free(dir);
    return n;
}

/* the per-frame answer: see the top of this file */
static const char *STATES[] = {"NEAR_FACE_CAPTURE", "DISTANT_FACE_CAPTURE", "MOTION_DETECTION_EYE_BLINK", "MOTION_DETECTION_EYE_BLINK"};
static const char *STAGES[] = {"INIT", "INIT", "BLINK", "FINAL"};
#define STEPS 3
#define FACE_FRAMES 3

static void add_rect(struct buf *b, const char *key, float l, float t, float r, float bo) {
    add(b, ",\"%s\":[%.1f,%.1f,%.1f,%.1f]", key, l, t, r, bo);
}

JNIEXPORT jstring FN(oO0ooO)(JNIEnv *env, jclass c, jbyteArray rgba, jint w, jint h) {
    int len;
    unsigned char *d = (unsigned char *) jbytes(env, rgba, &len);
    if (!d || w <= 0 || h <= 0 || len < w * h * 4) {
        free(d);
        return NULL;
    }
    unsigned char *luma = malloc(w * h);
    int lo = 255, hi = 0;
    for (int i = 0; i < w * h; i++) {
        luma[i] = (77 * d[i * 4] + 150 * d[i * 4 + 1] + 29 * d[i * 4 + 2]) >> 8;
        if (luma[i] < lo) lo = luma[i];
        if (luma[i] > hi) hi = luma[i];
    }
    int face = hi - lo >= 40, l = w, t = h, r = -1, bo = -1;
    long sum = 0, count = 0;
    for (int y = 0; face && y < h; y++) for (int x = 0; x < w; x++) if (luma[y * w + x] > (lo + hi) / 2) {
        if (x < l) l = x;
        if (x > r) r = x;
        if (y < t) t = y;
        if (y > bo) bo = y;
        sum += luma[y * w + x], count++;
    }
    float bw = r - l + 1, bh = bo - t + 1, share = face ? bw * bh / (w * h) : 0, blur = 0;
    for (int y = t; face && y <= bo; y++) blur += mean_difference(luma, y * w + l, y * w + r + 1, 1) / bh;

    pthread_mutex_lock(&lock);
    int cur = step, ready = 0, finished = 0;
    if (!first_ms) first_ms = now_ms();
    frames++;
    if (face && step < STEPS && ++faces == FACE_FRAMES) ready = 1, step++, faces = 0;
    if (!face && cur == 2) finished = 1;
    int next = step;
    double duration = (now_ms() - first_ms) / 1000.0;
    pthread_mutex_unlock(&lock);

    struct buf b = {0};
    add(&b, "{\"763384181\":\"%s\",\"1988161278\":\"%s\",\"345904478\":\"%s\",\"626080231\":\"%s\",\"2069634091\":\"%s\"",
        face ? "OK" : "ERROR_FACEMISSING", STATES[cur], STATES[next], STAGES[cur], STAGES[next]);
    add(&b, ",\"377567383\":%s,\"1532258957\":%s,\"1752871480\":%s,\"1332419737\":%s,\"1531545643\":%s,\"1115785120\":%s,\"768773898\":%s",
        finished ? "true" : "false", finished ? "false" : "true", face && cur < STEPS ? "true" : "false",
        ready ? "true" : "false", ready ? "true" : "false", next == STEPS ? "true" : "false", ready && next == STEPS ? "true" : "false");
    add(&b, ",\"739288208\":%.4f,\"2133872894\":%s,\"1472497014\":%.3f,\"1100950751\":", share, face ? "true" : "false", duration);
    if (face) {
        struct buf f = {0};
        add(&f, "{\"872577891\":%.4f,\"1251642704\":%.2f,\"1176528743\":%.1f", share, blur, (float) sum / count);
        add(&f, ",\"94679438\":%.1f,\"1758165931\":%.1f,\"616732977\":0", ((l + r) / 2.0 - w / 2.0) / (w / 2.0) * 45, ((t + bo) / 2.0 - h / 2.0) / (h / 2.0) * 45);
        add_rect(&f, "1113594486", l, t, r, bo);
        add_rect(&f, "1279314757", l + bw * .2f, t + bh * .3f, l + bw * .4f, t + bh * .4f);
        add_rect(&f, "883706258", l + bw * .6f, t + bh * .3f, l + bw * .8f, t + bh * .4f);
        add_rect(&f, "2137642781", l + bw * .3f, t + bh * .7f, l + bw * .7f, t + bh * .8f);
        add(&f, ",\"745384941\":[%.1f,%.1f,%.1f,%.1f,%.1f,%.1f,%.1f,%.1f,%.1f,%.1f]}", l + bw * .3f, t + bh * .35f, l + bw * .7f,
            t + bh * .35f, l + bw * .5f, t + bh * .55f, l + bw * .3f, t + bh * .75f, l + bw * .7f, t + bh * .75f);
        add_quoted(&b, f.p);
        free(f.p);
    } else {
        add(&b, "\"1241386080\"");
    }
    add(&b, "}");
    free(d), free(luma);
    return take(env, &b);
}
