/* Stand-in for the app's native video engine (libmoviedroid): effect descriptions (filled by
 * EffectDescriptionStorage.transferTranscriptionParamsToNative), effect instances with typed
 * current values and use counts, each with one EffectAdapter that Java gets back every time, and
 * transitions between two entries (or one, as a fade) with one Java object for both partners. */
#include "moviedroid.h"
#include <stdlib.h>
#include <string.h>

#define PA(name) Java_com_dravalor_moviedroid_vimapp_ProjectAdapter_##name
#define EDS(name) Java_com_dravalor_moviedroid_vimapp_EffectDescriptionStorage_##name
#define EPD(name) Java_com_dravalor_moviedroid_vimapp_EffectParameterDescAdapter_##name
#define TIME "com/dravalor/android/videoengine/data/Time"
#define DEFAULT_TRANSITION (1 * SEC)

static int g_descs[256], g_ndescs;

static Param *param_of(Param *p, int *n, int id, int type, int create) {
    int i;
    for (i = 0; i < *n; i++)
        if (p[i].id == id) return &p[i];
    if (!create || *n == MAX_PARAMS) return NULL;
    memset(&p[*n], 0, sizeof *p);
    p[*n].id = id;
    p[*n].type = type;
    return &p[(*n)++];
}

Desc *desc_for(JNIEnv *env, const char *name) {
    Desc *d = NULL;
    int i;
    jclass c;
    LOCK();
    for (i = 0; i < g_ndescs && !d; i++) {
        Desc *x = md_get(g_descs[i], K_DESC);
        if (x && !strcmp(x->name, name)) d = x;
    }
    if (!d && g_ndescs < 256) {
        d = calloc(1, sizeof *d);
        d->name = md_strdup(name);
        d->id = md_new_id(K_DESC, d);
        g_descs[g_ndescs++] = d->id;
    } else {
        UNLOCK();
        return d;
    }
    UNLOCK();
    c = md_class(env, PKG "EffectDescriptionStorage");
    if (c) {
        jstring s = (*env)->NewStringUTF(env, name);
        (*env)->CallStaticVoidMethod(env, c, (*env)->GetStaticMethodID(env, c, "transferTranscriptionParamsToNative", "(ILjava/lang/String;)V"), d->id, s);
        md_clear(env);
        (*env)->DeleteLocalRef(env, s);
    }
    return d;
}

#define ADD_PARAM(fn, jt, pt, field) \
    JNIEXPORT jboolean JNICALL EDS(fn)(JNIEnv *env, jclass cls, jint desc, jint id, jt min, jt max, jt def, jt neutral, jt cur, jstring name) { \
        Desc *d = md_get(desc, K_DESC); \
        Param *p; \
        char *n = md_strdup_j(env, name); \
        LOCK(); \
        p = d ? param_of(d->p, &d->nparams, id, pt, 1) : NULL; \
        if (p) { p->v.field = def; p->set = 1; snprintf(p->name, sizeof p->name, "%s", n ? n : ""); } \
        UNLOCK(); \
        free(n); \
        return p ? JNI_TRUE : JNI_FALSE; \
    }
ADD_PARAM(nativeAddParameterInt, jint, PT_INT, i)
ADD_PARAM(nativeAddParameterLong, jlong, PT_LONG, l)
ADD_PARAM(nativeAddParameterFloat, jfloat, PT_FLOAT, f)
ADD_PARAM(nativeAddParameterDouble, jdouble, PT_DOUBLE, d)

JNIEXPORT void JNICALL EDS(nativeEffectDescriptionComplete)(JNIEnv *env, jclass cls, jint desc) {
    Desc *d = md_get(desc, K_DESC);
    if (d) d->complete = 1;
}

/* Creates the effect with its description's defaults (or a copy's values) and its EffectAdapter,
 * and appends it to the entry. */
int effect_create(JNIEnv *env, Entry *e, const char *name, const Effect *copy) {
    Desc *d = desc_for(env, name);
    Effect *f = calloc(1, sizeof *f);
    jclass c = md_class(env, PKG "EffectDescriptionStorage");
    jobject ad = NULL;
    f->name = md_strdup(name);
    if (d) { f->desc = d->id; f->nparams = d->nparams; memcpy(f->p, d->p, sizeof f->p); }
    f->id = md_new_id(K_EFFECT, f);
    if (c) {
        jstring s = (*env)->NewStringUTF(env, name);
        ad = (*env)->CallStaticObjectMethod(env, c, (*env)->GetStaticMethodID(env, c, "getEffectFromNativeString",
                 "(Ljava/lang/String;II)Lcom/dravalor/android/videoengine/mixlist/entries/effects/interfaces/IEffect;"), s, f->id, f->desc);
        if (md_clear(env)) ad = NULL;
        (*env)->DeleteLocalRef(env, s);
    }
    if (!ad) { md_log(4, "no effect %s", name); md_free_id(f->id); free(f->name); free(f); return 0; }
    LOCK();
    f->adapter = (*env)->NewGlobalRef(env, ad);
    if (copy) { f->nparams = copy->nparams; memcpy(f->p, copy->p, sizeof f->p); } /* over the pushed defaults */
    if (e->nfx < MAX_FX) e->fx[e->nfx++] = f->id;
    UNLOCK();
    (*env)->DeleteLocalRef(env, ad);
    return f->id;
}

void effect_release(int id) {
    Effect *f = md_get(id, K_EFFECT);
    JNIEnv *env = md_env();
    if (!f) return;
    LOCK();
    if (f->adapter) { (*env)->DeleteGlobalRef(env, f->adapter); f->adapter = NULL; }
    UNLOCK();
}

jobject effect_adapter(JNIEnv *env, int id) {
    Effect *f = md_get(id, K_EFFECT);
    jobject r = NULL;
    LOCK();
    if (f && f->adapter) r = (*env)->NewLocalRef(env, f->adapter);
    UNLOCK();
    return r;
}

/* synchronous: callers look the effect up right after */
JNIEXPORT jboolean JNICALL PA(nativeAddEffect)(JNIEnv *env, jobject self, jint arr, jint ple, jstring name) {
    Entry *e = ple_get(arr, ple);
    char *n;
    int id;
    Job *j;
    if (!e || !name) return JNI_FALSE;
    n = md_strdup_j(env, name);
    id = effect_create(env, e, n, NULL);
    if (id) {
        j = job_new("onAddEffect", "(IIILjava/lang/String;)V");
        job_int(j, arr); job_int(j, ple); job_int(j, id); job_str(j, n);
        job_post(j);
    }
    free(n);
    return id ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL PA(nativeRemoveEffect)(JNIEnv *env, jobject self, jint arr, jint ple, jint effect) {
    Entry *e = ple_get(arr, ple);
    int i, found = 0;
    Job *j;
    if (!e) return JNI_FALSE;
    LOCK();
    for (i = 0; i < e->nfx && !found; i++)
        if (e->fx[i] == effect) {
            memmove(e->fx + i, e->fx + i + 1, (e->nfx - i - 1) * sizeof(int));
            e->nfx--;
            found = 1;
        }
    UNLOCK();
    if (!found) return JNI_FALSE;
    j = job_new("onRemoveEffect", "(III)V");
    job_int(j, arr); job_int(j, ple); job_int(j, effect);
    job_post(j);
    effect_release(effect);
    return JNI_TRUE;
}

JNIEXPORT jobject JNICALL Java_com_dravalor_moviedroid_vimapp_PlaylistEntryAdapter_nativeGetEffect(JNIEnv *env, jobject self, jint id, jint arr, jint idx) {
    Entry *e;
    int fx = 0;
    LOCK();
    e = ple_get(arr, id);
    if (e && idx >= 0 && idx < e->nfx) fx = e->fx[idx];
    UNLOCK();
    return fx ? effect_adapter(env, fx) : NULL;
}

/* ---- parameter values: the effect id is the parameter "address" ---- */
JNIEXPORT void JNICALL EPD(nativeUsingEffect)(JNIEnv *env, jobject self, jlong addr) {
    Effect *f = md_get((int)addr, K_EFFECT);
    LOCK();
    if (f) f->uses++;
    UNLOCK();
}

JNIEXPORT void JNICALL EPD(nativeEndUsingEffect)(JNIEnv *env, jobject self, jlong addr) {
    Effect *f = md_get((int)addr, K_EFFECT);
    LOCK();
    if (f && f->uses > 0) f->uses--;
    UNLOCK();
}

#define PARAM_GET(suffix, jt, field, pt) \
    JNIEXPORT jt JNICALL EPD(nativeGetCurrentValue##suffix)(JNIEnv *env, jobject self, jlong addr, jint id) { \
        Effect *f = md_get((int)addr, K_EFFECT); \
        Param *p; jt r = 0; \
        LOCK(); \
        p = f ? param_of(f->p, &f->nparams, id, pt, 0) : NULL; \
        if (p) r = p->type == PT_INT ? (jt)p->v.i : p->type == PT_LONG ? (jt)p->v.l : p->type == PT_FLOAT ? (jt)p->v.f : (jt)p->v.d; \
        UNLOCK(); \
        return r; \
    }
#define PARAM_SET(suffix, jt, field, pt) \
    JNIEXPORT void JNICALL EPD(nativeSetCurrentValue##suffix)(JNIEnv *env, jobject self, jlong addr, jint id, jt v) { \
        Effect *f = md_get((int)addr, K_EFFECT); \
        Param *p; \
        LOCK(); \
        p = f ? param_of(f->p, &f->nparams, id, pt, 1) : NULL; \
        if (p) { p->type = pt; p->v.field = v; p->set = 1; } \
        UNLOCK(); \
    }
PARAM_GET(Int, jint, i, PT_INT)
PARAM_GET(Long, jlong, l, PT_LONG)
PARAM_GET(Float, jfloat, f, PT_FLOAT)
PARAM_GET(Double, jdouble, d, PT_DOUBLE)
PARAM_SET(Int, jint, i, PT_INT)
PARAM_SET(Long, jlong, l, PT_LONG)
PARAM_SET(Float, jfloat, f, PT_FLOAT)
PARAM_SET(Double, jdouble, d, PT_DOUBLE)

/* ---- transitions ---- */
static jobject make_transition(JNIEnv *env, const char *name, int id, jlong len) {
    jclass c = md_class(env, PKG "MixEffectStorage"), tc = md_class(env, TIME);
    jstring s;
    jobject t, g = NULL;
    if (!c || !tc) return NULL;
    s = (*env)->NewStringUTF(env, name);
    t = (*env)->CallStaticObjectMethod(env, c, (*env)->GetStaticMethodID(env, c, "getEffectFromNativeString",
            "(Ljava/lang/String;Landroid/content/Context;I)Lcom/dravalor/android/videoengine/mixlist/interfaces/ITransition;"), s, g_context, id);
    if (!md_clear(env) && t) {
        jclass ic = (*env)->GetObjectClass(env, t);
        jmethodID ctor = (*env)->GetMethodID(env, tc, "<init>", "(J)V");
        jobject p = (*env)->NewObject(env, tc, ctor, (jlong)0), l = (*env)->NewObject(env, tc, ctor, len);
        (*env)->CallVoidMethod(env, t, (*env)->GetMethodID(env, ic, "setPosition", "(L" TIME ";)V"), p);
        (*env)->CallVoidMethod(env, t, (*env)->GetMethodID(env, ic, "setLength", "(L" TIME ";)V"), l);
        if (!md_clear(env)) g = (*env)->NewGlobalRef(env, t);
        (*env)->DeleteLocalRef(env, p);
        (*env)->DeleteLocalRef(env, l);
        (*env)->DeleteLocalRef(env, ic);
    }
    md_clear(env);
    (*env)->DeleteLocalRef(env, t);
    (*env)->DeleteLocalRef(env, s);
    return g;
}

/* Unlinks a transition; one between two clips gives its overlap back to the later clips. */
void trans_drop(Arr *a, int id, int notify) {
    Trans *t = md_get(id, K_TRANS);
    Entry *o, *i;
    JNIEnv *env = md_env();
    if (!t) return;
    LOCK();
    o = ple_get(a->id, t->out_ple);
    i = ple_get(a->id, t->in_ple);
    if (o && o->trans_out == id) o->trans_out = 0;
    if (i && i->trans_in == id) i->trans_in = 0;
    if (o && i) shift_track(a, i->track, i->start, t->len, 0);
    md_free_id(id);
    if (t->video) (*env)->DeleteGlobalRef(env, t->video);
    if (t->audio) (*env)->DeleteGlobalRef(env, t->audio);
    UNLOCK();
    if (notify) {
        Job *j = job_new("onRemoveTransition", "(IIIIII)V");
        job_int(j, a->id); job_int(j, t->out_ple); job_int(j, DIR_OUT);
        job_int(j, t->in_ple); job_int(j, DIR_IN); job_int(j, id);
        job_post(j);
    }
    free(t->name);
    free(t);
}

/* before an entry leaves its place: its transitions go, with notice to Java */
void trans_detach(Arr *a, Entry *e) {
    if (e->trans_in) trans_drop(a, e->trans_in, 1);
    if (e->trans_out) trans_drop(a, e->trans_out, 1);
}

/* placed: the entries already overlap as loaded from a file */
int trans_create(JNIEnv *env, Arr *a, int out_ple, int in_ple, const char *name, jlong len, int placed) {
    Entry *o = ple_get(a->id, out_ple), *i = ple_get(a->id, in_ple);
    Trans *t;
    if ((!o && !i) || (out_ple && !o) || (in_ple && !i) || (o && i && o->track != i->track)) return 0;
    if (o && o->trans_out) trans_drop(a, o->trans_out, 0);
    if (i && i->trans_in) trans_drop(a, i->trans_in, 0);
    if (!placed && o && i && i->start != o->end) return 0; /* only neighbours blend */
    if (!placed && o && len > (o->end - o->start) / 2) len = (o->end - o->start) / 2;
    if (!placed && i && len > (i->end - i->start) / 2) len = (i->end - i->start) / 2;
    t = calloc(1, sizeof *t);
    t->arr = a->id; t->out_ple = out_ple; t->in_ple = in_ple;
    t->name = md_strdup(name);
    t->len = len;
    t->id = md_new_id(K_TRANS, t);
    t->video = make_transition(env, name, t->id, len);
    if (o && i) t->audio = make_transition(env, "android/transitions/audio/crossfade", t->id, len);
    if (!t->video) { md_free_id(t->id); free(t->name); free(t); return 0; }
    LOCK();
    if (!placed && o && i) shift_track(a, i->track, i->start, -len, 0);
    t->pos = o ? o->end - len : i->start;
    if (o) o->trans_out = t->id;
    if (i) i->trans_in = t->id;
    UNLOCK();
    return t->id;
}

/* outgoing entry first, incoming second; either may be 0 for a fade */
JNIEXPORT jboolean JNICALL PA(nativeAddTransition)(JNIEnv *env, jobject self, jint arr, jint ple1, jint ple2, jstring name) {
    Arr *a = arr_get(arr);
    char *n = md_strdup_j(env, name);
    int id = a && n ? trans_create(env, a, ple1, ple2, n, DEFAULT_TRANSITION, 0) : 0;
    Trans *t = md_get(id, K_TRANS);
    Job *j;
    if (!t) {
        free(n);
        j = job_new("onError", "(II)V");
        job_int(j, (jint)0x80070057); job_int(j, 9 /* ADDTRANSITION */);
        job_post(j);
        return JNI_FALSE;
    }
    j = job_new("onAddTransition", "(IIIIIILjava/lang/String;J)V");
    job_int(j, arr); job_int(j, ple1); job_int(j, DIR_OUT); job_int(j, ple2); job_int(j, DIR_IN);
    job_int(j, id); job_str(j, n); job_long(j, t->len);
    job_post(j);
    free(n);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL PA(nativeRemoveTransition)(JNIEnv *env, jobject self, jint arr, jint ple1, jint ple2) {
    Arr *a = arr_get(arr);
    Entry *o = a ? ple_get(arr, ple1) : NULL, *i = a ? ple_get(arr, ple2) : NULL;
    int id = o ? o->trans_out : i ? i->trans_in : 0;
    Trans *t = md_get(id, K_TRANS);
    if (!t || (ple2 && t->in_ple != ple2) || (ple1 && t->out_ple != ple1)) return JNI_FALSE;
    trans_drop(a, id, 1);
    return JNI_TRUE;
}

/* majorType Audio 0 / Video 1, dir IN 0 / OUT 1: the same object for both partners */
JNIEXPORT jobject JNICALL Java_com_dravalor_moviedroid_vimapp_PlaylistEntryAdapter_nativeGetMixEffect(JNIEnv *env, jobject self, jint id, jint arr,
                                                                                                      jint major, jint dir) {
    Entry *e;
    Trans *t = NULL;
    jobject r = NULL;
    LOCK();
    e = ple_get(arr, id);
    if (e) t = md_get(dir == DIR_IN ? e->trans_in : dir == DIR_OUT ? e->trans_out : 0, K_TRANS);
    if (t) {
        jobject o = major == MT_VIDEO ? t->video : major == MT_AUDIO ? t->audio : NULL;
        if (o) r = (*env)->NewLocalRef(env, o);
    }
    UNLOCK();
    return r;
}
