/* Stands in for the vendor's native meeting core libmxisdkcore.so behind MxBinderSdkCoreWrapper:
 * a small in-memory meeting (login, join, board/list subscriptions, properties). The desktop share
 * it reports is served at the host/port given by the Java system properties mcstub.ds.host/.port. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>

#define FN(n) Java_com_belrazo_isdk_core_MxBinderSdkCoreWrapper_##n
#define OK "{\"code\":\"RESPONSE_SUCCESS\""

typedef struct {
    char user[128], meet[128], board[160], roster[160], userReq[64];
    int loggedIn, joined;
} Core;

static void get(const char *json, const char *key, char *out, size_t n) {
    char pat[64];
    const char *p;
    size_t i = 0;
    snprintf(pat, sizeof pat, "\"%s\":\"", key);
    out[0] = 0;
    if (!(p = strstr(json, pat))) return;
    for (p += strlen(pat); *p && *p != '"' && i + 1 < n; p++) out[i++] = *p;
    out[i] = 0;
}

static void respond(JNIEnv *env, jobject self, const char *resp, const char *reqId) {
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "onResponse",
                                      "(Ljava/lang/String;Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, self, m, (*env)->NewStringUTF(env, resp), (*env)->NewStringUTF(env, reqId));
}

static void userState(JNIEnv *env, jobject self, Core *c) {
    char r[256];
    if (!c->userReq[0]) return;
    snprintf(r, sizeof r, OK ",\"data\":{\"state\":\"USER_STATE_%s\",\"user_id\":\"%s\"}}",
             c->loggedIn ? "ONLINE" : "OFFLINE", c->user);
    respond(env, self, r, c->userReq);
}

/* A Java system property, or "" */
static void sysprop(JNIEnv *env, const char *name, char *out, size_t n) {
    jclass s = (*env)->FindClass(env, "java/lang/System");
    jmethodID m = (*env)->GetStaticMethodID(env, s, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring v = (jstring) (*env)->CallStaticObjectMethod(env, s, m, (*env)->NewStringUTF(env, name));
    out[0] = 0;
    if (v) {
        const char *u = (*env)->GetStringUTFChars(env, v, NULL);
        snprintf(out, n, "%s", u);
        (*env)->ReleaseStringUTFChars(env, v, u);
    }
}

static int sharing(JNIEnv *env, Core *c) {
    char port[16];
    sysprop(env, "mcstub.ds.port", port, sizeof port);
    return c->joined && port[0];
}

/* Property value as text, or NULL when the object has none. */
static const char *prop(JNIEnv *env, Core *c, const char *cat, const char *name, char *buf, size_t n) {
    int ds;
    if (!c) return NULL;
    ds = sharing(env, c);
    if (!strcmp(name, "myself_roster")) return c->joined ? c->roster : NULL;
    if (!strcmp(name, "id") && *cat) return snprintf(buf, n, "%s", cat), buf;
    if (!strcmp(name, "is_myself")) return strcmp(cat, c->roster) ? "0" : "1";
    if (!strcmp(name, "unique_id") && !strcmp(cat, c->roster)) return c->user;
    if (!strcmp(name, "is_presenter")) return "0";
    if (!strcmp(name, "page_share_is_started") || !strcmp(name, "desktop_share_is_in_progress")) return ds ? "1" : "0";
    if (!ds) return NULL;
    if (!strcmp(name, "page_share_sharing_page")) return snprintf(buf, n, "page_ds_%s", c->meet), buf;
    if (!strcmp(name, "page_type") && !strncmp(cat, "page_ds_", 8)) return "80";
    if (!strcmp(name, "desktop_share_conf_ip")) {
        sysprop(env, "mcstub.ds.host", buf, n);
        return *buf ? buf : "localhost";
    }
    if (!strcmp(name, "desktop_share_conf_port")) return sysprop(env, "mcstub.ds.port", buf, n), buf;
    if (!strcmp(name, "desktop_share_conf_id")) return c->meet;
    if (!strcmp(name, "desktop_share_conf_token")) return snprintf(buf, n, "tk_%s", c->user), buf;
    if (!strcmp(name, "desktop_share_id")) return snprintf(buf, n, "ds_%s", c->meet), buf;
    return NULL;
}

#define PROP(env, h, e, p, buf) \
    const char *cs = (*env)->GetStringUTFChars(env, e, NULL), *ps = (*env)->GetStringUTFChars(env, p, NULL); \
    char buf[256]; \
    const char *v = prop(env, (Core *) (intptr_t) h, cs, ps, buf, sizeof buf); \
    (*env)->ReleaseStringUTFChars(env, e, cs); \
    (*env)->ReleaseStringUTFChars(env, p, ps);

JNIEXPORT jlong JNICALL FN(nativeInit)(JNIEnv *env, jobject self, jstring pkg, jstring app, jstring url, jstring wss,
        jstring cache, jboolean crossDC, jstring cn, jstring us, jboolean pushOff, jboolean subOff, jstring email) {
    return (jlong) (intptr_t) calloc(1, sizeof(Core));
}

JNIEXPORT void JNICALL FN(nativeUninit)(JNIEnv *env, jobject self, jlong h) {
    free((void *) (intptr_t) h);
}

JNIEXPORT jstring JNICALL FN(nativeSendRequest)(JNIEnv *env, jobject self, jlong h, jstring jreq, jstring jid) {
    Core *c = (Core *) (intptr_t) h;
    const char *req = (*env)->GetStringUTFChars(env, jreq, NULL), *id = (*env)->GetStringUTFChars(env, jid, NULL);
    char type[64], v[128], r[1024];
    get(req, "type", type, sizeof type);
    snprintf(r, sizeof r, "[10000]" OK "}");
    if (!strcmp(type, "SUBSCIBE_NETWORK_STATE")) {
        respond(env, self, OK ",\"data\":{\"state\":\"NETWORK_STATE_CONNECTED\"}}", id);
        strcpy(r, "[10001]");
    } else if (!strcmp(type, "SUBSCRIBE_USER_STATE")) {
        snprintf(c->userReq, sizeof c->userReq, "%s", id);
        strcpy(r, "[10001]");
    } else if (!strcmp(type, "LOGIN")) {
        get(req, "unique_id", v, sizeof v);
        if (*v || strstr(req, "\"token\":\"")) {
            if (!*v) get(req, "token", v, sizeof v);
            snprintf(c->user, sizeof c->user, "%s", v);
            c->loggedIn = 1;
            userState(env, self, c);
        } else snprintf(r, sizeof r, "[10002]{\"code\":\"RESPONSE_FAILED\",\"error\":{\"detail_code\":401}}");
    } else if (!strcmp(type, "LOGOUT")) {
        c->loggedIn = c->joined = 0;
        userState(env, self, c);
    } else if (!strcmp(type, "JOIN_MEET")) {
        get(req, "meet_key", v, sizeof v);
        if (*v) { /* logged in, or an anonymous viewer after LOGOUT */
            c->joined = 1;
            snprintf(c->meet, sizeof c->meet, "%s", v);
            snprintf(c->board, sizeof c->board, "board_%s", v);
            snprintf(c->roster, sizeof c->roster, "roster_%s", c->user);
            snprintf(r, sizeof r, "[10000]" OK ",\"data\":{\"board_id\":\"%s\",\"meet_key\":\"%s\"}}", c->board, c->meet);
        } else snprintf(r, sizeof r, "[10002]{\"code\":\"RESPONSE_FAILED\",\"error\":{\"detail_code\":404}}");
    } else if (!strcmp(type, "LEAVE_MEET") || !strcmp(type, "END_MEET")) {
        c->joined = 0;
    } else if (!strcmp(type, "SUBSCRIBE_BOARD")) {
        get(req, "object_id", v, sizeof v);
        if (c->joined && !strcmp(v, c->board))
            snprintf(r, sizeof r, "[10000]" OK ",\"data\":{\"state\":\"MEET_STATE_UPTODATE\"}}");
        else snprintf(r, sizeof r, "[10002]{\"code\":\"RESPONSE_FAILED\"}");
    } else if (!strcmp(type, "RETRIEVE_LIST")) {
        get(req, "property", v, sizeof v);
        if (!strcmp(v, "rosters"))
            snprintf(r, sizeof r, "[10000]" OK ",\"data\":{\"rosters\":[{\"id\":\"%s\"}]}}", c->roster);
        else if (!strcmp(v, "files") && sharing(env, c))
            snprintf(r, sizeof r, "[10000]" OK ",\"data\":{\"files\":[{\"id\":\"file_ds_%s\",\"pages\":[{\"id\":\"page_ds_%s\"}]}]}}", c->meet, c->meet);
        else snprintf(r, sizeof r, "[10000]" OK ",\"data\":{\"%s\":[]}}", v);
    }
    (*env)->ReleaseStringUTFChars(env, jreq, req);
    (*env)->ReleaseStringUTFChars(env, jid, id);
    return (*env)->NewStringUTF(env, r);
}

JNIEXPORT jboolean JNICALL FN(nativeGetPropertyBoolValue)(JNIEnv *env, jobject self, jlong h, jstring o, jstring e, jstring p) {
    PROP(env, h, e, p, buf)
    return v && !strcmp(v, "1");
}

JNIEXPORT jstring JNICALL FN(nativeGetPropertyStringValue)(JNIEnv *env, jobject self, jlong h, jstring o, jstring e, jstring p) {
    PROP(env, h, e, p, buf)
    return v ? (*env)->NewStringUTF(env, v) : NULL;
}

JNIEXPORT jlong JNICALL FN(nativeGetPropertyUInt64Value)(JNIEnv *env, jobject self, jlong h, jstring o, jstring e, jstring p) {
    PROP(env, h, e, p, buf)
    return v ? atoll(v) : 0;
}

JNIEXPORT jint JNICALL FN(nativeGetPropertyIntValue)(JNIEnv *env, jobject self, jlong h, jstring o, jstring e, jstring p) {
    PROP(env, h, e, p, buf)
    return v ? atoi(v) : 0;
}

JNIEXPORT jlong JNICALL FN(nativeSetReachabilityNetworkStatus)(JNIEnv *env, jobject self, jlong h, jint status) {
    return 0;
}

JNIEXPORT void JNICALL FN(nativeSetLogLevel)(JNIEnv *env, jobject self, jlong h, jint level) {
}
