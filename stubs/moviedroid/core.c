/* Stand-in for the app's native video engine (libmoviedroid): JNI plumbing, the id table, the
 * log level, the project manager's start (nativeInit, setContext) and the callback worker.
 * Callbacks to ProjectAdapter run on threads of this library, never on the caller's: one queue
 * per callback depth, so a callback that makes a waiting call gets its answer from the next
 * queue's thread. */
#include "moviedroid.h"
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

JavaVM *g_vm;
jobject g_adapter, g_context;
pthread_mutex_t g_lock;
static jobject g_loader;
static int g_level = 3;

JNIEnv *md_env(void) {
    JNIEnv *env = NULL;
    if ((*g_vm)->GetEnv(g_vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK)
        (*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **)&env, NULL);
    return env;
}

int md_clear(JNIEnv *env) {
    if (!(*env)->ExceptionCheck(env)) return 0;
    if (g_level <= 1) (*env)->ExceptionDescribe(env); /* debug: the Java exception that an engine call met */
    (*env)->ExceptionClear(env);
    return 1;
}

/* Classes come from the app's class loader, so that threads of this library find them too. */
jclass md_class(JNIEnv *env, const char *name) {
    static struct { char name[96]; jclass cls; } cache[64];
    static int n;
    jclass cls = NULL;
    int i;
    LOCK();
    for (i = 0; i < n && !cls; i++)
        if (!strcmp(cache[i].name, name)) cls = cache[i].cls;
    UNLOCK();
    if (cls || !g_loader) return cls;
    {
        char dotted[96];
        jclass lc = (*env)->GetObjectClass(env, g_loader);
        jmethodID load = (*env)->GetMethodID(env, lc, "loadClass", "(Ljava/lang/String;)Ljava/lang/Class;");
        jstring s;
        jobject c;
        snprintf(dotted, sizeof dotted, "%s", name);
        for (i = 0; dotted[i]; i++)
            if (dotted[i] == '/') dotted[i] = '.';
        s = (*env)->NewStringUTF(env, dotted);
        c = (*env)->CallObjectMethod(env, g_loader, load, s);
        (*env)->DeleteLocalRef(env, s);
        (*env)->DeleteLocalRef(env, lc);
        if (md_clear(env) || !c) return NULL;
        cls = (*env)->NewGlobalRef(env, c);
        (*env)->DeleteLocalRef(env, c);
    }
    LOCK();
    if (n < 64) { snprintf(cache[n].name, sizeof cache[n].name, "%s", name); cache[n++].cls = cls; }
    UNLOCK();
    return cls;
}

char *md_strdup(const char *s) { return s ? strdup(s) : NULL; }

char *md_strdup_j(JNIEnv *env, jstring s) {
    const char *c;
    char *r;
    if (!s) return NULL;
    c = (*env)->GetStringUTFChars(env, s, NULL);
    r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

/* to logcat through android.util.Log (priority = level + 2), else to stderr */
void md_log(int level, const char *fmt, ...) {
    char msg[512];
    va_list ap;
    JNIEnv *env;
    jclass c;
    if (level < g_level) return;
    va_start(ap, fmt);
    vsnprintf(msg, sizeof msg, fmt, ap);
    va_end(ap);
    env = md_env();
    if (env && (c = md_class(env, "android/util/Log"))) {
        jstring tag = (*env)->NewStringUTF(env, "moviedroid"), m = (*env)->NewStringUTF(env, msg);
        (*env)->CallStaticIntMethod(env, c, (*env)->GetStaticMethodID(env, c, "println", "(ILjava/lang/String;Ljava/lang/String;)I"), level + 2, tag, m);
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
        (*env)->DeleteLocalRef(env, tag);
        (*env)->DeleteLocalRef(env, m);
    } else fprintf(stderr, "moviedroid: %s\n", msg);
}

/* ids: one table for every kind, ids are never reused, 0 is none */
static struct { int kind; void *p; } *g_objs;
static int g_nobjs, g_capobjs;

int md_new_id(int kind, void *p) {
    int id;
    LOCK();
    if (g_nobjs == g_capobjs) {
        g_capobjs = g_capobjs ? g_capobjs * 2 : 256;
        g_objs = realloc(g_objs, g_capobjs * sizeof *g_objs);
    }
    g_objs[g_nobjs].kind = kind;
    g_objs[g_nobjs].p = p;
    id = ++g_nobjs;
    UNLOCK();
    return id;
}

void *md_get(int id, int kind) {
    void *p = NULL;
    LOCK();
    if (id > 0 && id <= g_nobjs && g_objs[id - 1].kind == kind) p = g_objs[id - 1].p;
    UNLOCK();
    return p;
}

void md_free_id(int id) {
    LOCK();
    if (id > 0 && id <= g_nobjs) { g_objs[id - 1].kind = 0; g_objs[id - 1].p = NULL; }
    UNLOCK();
}

/* ---- callbacks ---- */
#define MAX_ARGS 10
#define LEVELS 8
struct Job {
    char method[40], sig[48];
    int nargs;
    char type[MAX_ARGS];
    jvalue v[MAX_ARGS];
    char *str[MAX_ARGS];
    int *ints[MAX_ARGS];
    Job *next;
};

static struct {
    pthread_mutex_t m;
    pthread_cond_t c;
    Job *head, *tail;
    int started;
} g_q[LEVELS];
static __thread int tl_level; /* 0: a Java thread; k: the thread of queue k-1 */

Job *job_new(const char *method, const char *sig) {
    Job *j = calloc(1, sizeof *j);
    snprintf(j->method, sizeof j->method, "%s", method);
    snprintf(j->sig, sizeof j->sig, "%s", sig);
    return j;
}
void job_int(Job *j, jint v) { j->type[j->nargs] = 'I'; j->v[j->nargs++].i = v; }
void job_long(Job *j, jlong v) { j->type[j->nargs] = 'J'; j->v[j->nargs++].j = v; }
void job_bool(Job *j, int v) { j->type[j->nargs] = 'Z'; j->v[j->nargs++].z = v ? JNI_TRUE : JNI_FALSE; }
void job_str(Job *j, const char *s) { j->type[j->nargs] = 'S'; j->str[j->nargs++] = md_strdup(s); }
void job_ints(Job *j, const int *v, int n) {
    j->type[j->nargs] = 'A';
    j->ints[j->nargs] = malloc((n + 1) * sizeof(int));
    j->ints[j->nargs][0] = n;
    memcpy(j->ints[j->nargs] + 1, v, n * sizeof(int));
    j->nargs++;
}

static void job_run(JNIEnv *env, Job *j) {
    jvalue v[MAX_ARGS];
    int i;
    jclass c = (*env)->GetObjectClass(env, g_adapter);
    jmethodID m = (*env)->GetMethodID(env, c, j->method, j->sig);
    (*env)->PushLocalFrame(env, 32);
    for (i = 0; i < j->nargs; i++) {
        if (j->type[i] == 'S') v[i].l = j->str[i] ? (*env)->NewStringUTF(env, j->str[i]) : NULL;
        else if (j->type[i] == 'A') {
            jintArray a = (*env)->NewIntArray(env, j->ints[i][0]);
            (*env)->SetIntArrayRegion(env, a, 0, j->ints[i][0], j->ints[i] + 1);
            v[i].l = a;
        } else v[i] = j->v[i];
    }
    md_log(0, "callback %s", j->method);
    if (m) (*env)->CallVoidMethodA(env, g_adapter, m, v);
    md_clear(env);
    (*env)->PopLocalFrame(env, NULL);
    (*env)->DeleteLocalRef(env, c);
    for (i = 0; i < j->nargs; i++) { free(j->str[i]); free(j->ints[i]); }
    free(j);
}

static void *worker(void *arg) {
    int level = (int)(intptr_t)arg;
    JNIEnv *env = md_env();
    tl_level = level + 1;
    for (;;) {
        Job *j;
        pthread_mutex_lock(&g_q[level].m);
        while (!g_q[level].head) pthread_cond_wait(&g_q[level].c, &g_q[level].m);
        j = g_q[level].head;
        g_q[level].head = j->next;
        if (!j->next) g_q[level].tail = NULL;
        pthread_mutex_unlock(&g_q[level].m);
        job_run(env, j);
    }
    return NULL;
}

void job_post(Job *j) {
    int level = tl_level < LEVELS ? tl_level : LEVELS - 1;
    pthread_mutex_lock(&g_q[level].m);
    if (!g_q[level].started) {
        pthread_t t;
        pthread_attr_t a;
        pthread_attr_init(&a);
        pthread_attr_setdetachstate(&a, PTHREAD_CREATE_DETACHED);
        pthread_create(&t, &a, worker, (void *)(intptr_t)level);
        g_q[level].started = 1;
    }
    if (g_q[level].tail) g_q[level].tail->next = j;
    else g_q[level].head = j;
    g_q[level].tail = j;
    pthread_cond_signal(&g_q[level].c);
    pthread_mutex_unlock(&g_q[level].m);
}

/* ---- project manager ---- */
JNIEXPORT jboolean JNICALL Java_com_dravalor_moviedroid_vimapp_ProjectAdapter_nativeInit(JNIEnv *env, jobject self) {
    int i;
    jclass c = (*env)->GetObjectClass(env, self);
    jclass cc = (*env)->GetObjectClass(env, c);
    (void)i;
    jobject loader = (*env)->CallObjectMethod(env, c, (*env)->GetMethodID(env, cc, "getClassLoader", "()Ljava/lang/ClassLoader;"));
    if (g_adapter) (*env)->DeleteGlobalRef(env, g_adapter);
    g_adapter = (*env)->NewGlobalRef(env, self);
    if (!g_loader) g_loader = (*env)->NewGlobalRef(env, loader);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_dravalor_moviedroid_vimapp_ProjectAdapter_setContext(JNIEnv *env, jobject self, jobject context) {
    if (g_context) (*env)->DeleteGlobalRef(env, g_context);
    g_context = context ? (*env)->NewGlobalRef(env, context) : NULL;
}

/* VimappLogger.Level VERBOSE..OFF = 0..5 */
JNIEXPORT void JNICALL Java_com_dravalor_moviedroid_vimapp_VimappLogger_nativeSetLevel(JNIEnv *env, jclass cls, jint level) {
    g_level = level;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    pthread_mutexattr_t a;
    int i;
    g_vm = vm;
    pthread_mutexattr_init(&a);
    pthread_mutexattr_settype(&a, PTHREAD_MUTEX_RECURSIVE);
    pthread_mutex_init(&g_lock, &a);
    for (i = 0; i < LEVELS; i++) {
        pthread_mutex_init(&g_q[i].m, NULL);
        pthread_cond_init(&g_q[i].c, NULL);
    }
    return JNI_VERSION_1_6;
}
