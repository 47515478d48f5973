/*
 * Stand-in for the native telemetry library that aai.telemetry.AAITelemetryJNI loads (its name is
 * the hidden string 1124003543). It does the plain work its callers hand it:
 * - ooooooooo reports a session: its fields are kept as one line, '|' between them;
 * - O0OO0oOo0o00000(json, time) serializes an event: "<time>\n<session line>\n<json>";
 * - O0OO0oOo0o0o(chunks) packs events into one upload body: a 4-byte big-endian count, then each
 *   chunk as a 4-byte big-endian length and its bytes.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *session;

/* Appends text to the growing buffer *buf of length *len. */
static void append(char **buf, size_t *len, const char *text) {
    size_t n = strlen(text);
    *buf = realloc(*buf, *len + n + 1);
    memcpy(*buf + *len, text, n + 1);
    *len += n;
}

static void append_string(JNIEnv *env, char **buf, size_t *len, jstring value) {
    if (*len > 0) append(buf, len, "|");
    if (value == NULL) return;
    const char *text = (*env)->GetStringUTFChars(env, value, NULL);
    append(buf, len, text);
    (*env)->ReleaseStringUTFChars(env, value, text);
}

JNIEXPORT void JNICALL Java_aai_telemetry_AAITelemetryJNI_ooooooooo(JNIEnv *env, jclass cls,
        jstring s1, jstring s2, jstring s3, jstring s4, jstring s5, jstring s6, jstring s7,
        jint level, jdouble score, jint sdk, jboolean debug,
        jstring s12, jstring s13, jstring s14, jstring s15, jstring s16, jstring s17, jstring s18,
        jstring s19, jstring s20, jstring s21, jstring s22) {
    jstring head[] = {s1, s2, s3, s4, s5, s6, s7};
    jstring tail[] = {s12, s13, s14, s15, s16, s17, s18, s19, s20, s21, s22};
    char *line = NULL, numbers[96];
    size_t len = 0;
    append(&line, &len, "");
    for (int i = 0; i < 7; i++) append_string(env, &line, &len, head[i]);
    snprintf(numbers, sizeof numbers, "|%d|%g|%d|%s", (int) level, (double) score, (int) sdk, debug ? "true" : "false");
    append(&line, &len, numbers);
    for (int i = 0; i < 11; i++) append_string(env, &line, &len, tail[i]);
    pthread_mutex_lock(&lock);
    free(session);
    session = line;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jbyteArray JNICALL Java_aai_telemetry_AAITelemetryJNI_O0OO0oOo0o00000(JNIEnv *env, jclass cls,
        jstring json, jlong time) {
    if (json == NULL) return NULL;
    char *record = NULL, stamp[32];
    size_t len = 0;
    snprintf(stamp, sizeof stamp, "%lld\n", (long long) time);
    append(&record, &len, stamp);
    pthread_mutex_lock(&lock);
    append(&record, &len, session ? session : "");
    pthread_mutex_unlock(&lock);
    append(&record, &len, "\n");
    const char *text = (*env)->GetStringUTFChars(env, json, NULL);
    append(&record, &len, text);
    (*env)->ReleaseStringUTFChars(env, json, text);
    jbyteArray out = (*env)->NewByteArray(env, (jsize) len);
    (*env)->SetByteArrayRegion(env, out, 0, (jsize) len, (const jbyte *) record);
    free(record);
    return out;
}

static void put_int(unsigned char *at, jsize value) {
    at[0] = (unsigned char) (value >> 24);
    at[1] = (unsigned char) (value >> 16);
    at[2] = (unsigned char) (value >> 8);
    at[3] = (unsigned char) value;
}

JNIEXPORT jbyteArray JNICALL Java_aai_telemetry_AAITelemetryJNI_O0OO0oOo0o0o(JNIEnv *env, jclass cls,
        jobjectArray chunks) {
    jsize count = chunks == NULL ? 0 : (*env)->GetArrayLength(env, chunks);
    if (count == 0) return NULL;
    jsize total = 4;
    for (jsize i = 0; i < count; i++) {
        jbyteArray chunk = (*env)->GetObjectArrayElement(env, chunks, i);
        total += 4 + (chunk == NULL ? 0 : (*env)->GetArrayLength(env, chunk));
        (*env)->DeleteLocalRef(env, chunk);
    }
    unsigned char *body = malloc(total);
    put_int(body, count);
    jsize at = 4;
    for (jsize i = 0; i < count; i++) {
        jbyteArray chunk = (*env)->GetObjectArrayElement(env, chunks, i);
        jsize n = chunk == NULL ? 0 : (*env)->GetArrayLength(env, chunk);
        put_int(body + at, n);
        if (n > 0) (*env)->GetByteArrayRegion(env, chunk, 0, n, (jbyte *) body + at + 4);
        at += 4 + n;
        (*env)->DeleteLocalRef(env, chunk);
    }
    jbyteArray out = (*env)->NewByteArray(env, total);
    (*env)->SetByteArrayRegion(env, out, 0, total, (const jbyte *) body);
    free(body);
    return out;
}
