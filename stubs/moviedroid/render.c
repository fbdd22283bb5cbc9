/* Stand-in for the app's native video engine (libmoviedroid): the glue to the app's own render
 * and audio code. Each entry gets the app's Java readers (VideoStream, BitmapStream, AudioStream,
 * NativeTitleStream); mix lists for a time are trees of the pooled MixListEntryAdapter nodes;
 * titles are drawn with android.graphics into a GL texture; framebuffers are a handle table over
 * android.opengl.GLES20 (GL itself is the host's). */
#include "moviedroid.h"
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define STREAMS "com/dravalor/android/moviedroid/vimapp/streams/"
#define GL "android/opengl/GLES20"
#define GL_TEXTURE_2D 0x0DE1
#define GL_TEXTURE0 0x84C0
#define GL_FRAMEBUFFER 0x8D40
#define GL_COLOR_ATTACHMENT0 0x8CE0
#define GL_RGBA 0x1908
#define GL_UNSIGNED_BYTE 0x1401
#define GL_TEXTURE_MIN_FILTER 0x2801
#define GL_TEXTURE_MAG_FILTER 0x2800
#define GL_TEXTURE_WRAP_S 0x2802
#define GL_TEXTURE_WRAP_T 0x2803
#define GL_LINEAR 0x2601
#define GL_CLAMP_TO_EDGE 0x812F

static int gcd(int a, int b) { return b ? gcd(b, a % b) : (a ? a : 1); }

static jobject new_object(JNIEnv *env, const char *cls) {
    jclass c = md_class(env, cls);
    jobject o;
    if (!c) return NULL;
    o = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
    return md_clear(env) ? NULL : o;
}

/* The entry's reader, made once: the picture reader, or with audio set the sound reader. */
jobject reader_for(JNIEnv *env, Entry *e, int audio) {
    jobject r = NULL, *slot;
    jclass c;
    Entry x;
    LOCK();
    slot = audio && e->kind != ST_AUDIO ? &e->areader : &e->reader;
    if (*slot) r = (*env)->NewLocalRef(env, *slot);
    x = *e;
    UNLOCK();
    if (r) return r;
    if (audio && !x.has_audio && x.kind != ST_AUDIO) return NULL;
    if (audio || x.kind == ST_AUDIO) {
        jstring f;
        if (!(r = new_object(env, STREAMS "AudioStream"))) return NULL;
        c = (*env)->GetObjectClass(env, r);
        f = (*env)->NewStringUTF(env, x.file);
        (*env)->CallBooleanMethod(env, r, (*env)->GetMethodID(env, c, "init", "(Ljava/lang/String;IIIJJ)Z"),
                                  f, x.rate, x.bits, x.ch, x.mdur, (jlong)0);
        (*env)->DeleteLocalRef(env, f);
    } else if (x.kind == ST_VIDEO) {
        int g = gcd(x.w, x.h);
        jstring f;
        if (!(r = new_object(env, STREAMS "VideoStream"))) return NULL;
        c = (*env)->GetObjectClass(env, r);
        f = (*env)->NewStringUTF(env, x.file);
        (*env)->CallBooleanMethod(env, r, (*env)->GetMethodID(env, c, "init", "(Ljava/lang/String;IIIIIIJJ)Z"),
                                  f, x.w, x.h, x.fr_num, x.fr_den, x.w / g, x.h / g, x.mdur, (jlong)0);
        (*env)->DeleteLocalRef(env, f);
    } else if (x.kind == ST_BITMAP) {
        jstring f;
        if (!(r = new_object(env, STREAMS "BitmapStream"))) return NULL;
        c = (*env)->GetObjectClass(env, r);
        f = (*env)->NewStringUTF(env, x.file);
        (*env)->CallBooleanMethod(env, r, (*env)->GetMethodID(env, c, "init", "(Ljava/lang/String;IIJ)Z"), f, x.w, x.h, (jlong)0);
        (*env)->DeleteLocalRef(env, f);
    } else if (x.kind == ST_TITLE) {
        jstring t, f;
        if (!(r = new_object(env, STREAMS "NativeTitleStream"))) return NULL;
        c = (*env)->GetObjectClass(env, r);
        (*env)->CallBooleanMethod(env, r, (*env)->GetMethodID(env, c, "init", "()Z"));
        LOCK();
        t = (*env)->NewStringUTF(env, e->text ? e->text : "");
        f = (*env)->NewStringUTF(env, e->font ? e->font : "");
        x = *e;
        UNLOCK();
        (*env)->CallBooleanMethod(env, r, (*env)->GetMethodID(env, c, "setConfiguration", "(Ljava/lang/String;Ljava/lang/String;IIII)Z"),
                                  t, f, x.fsize, x.color, x.vw, x.vh);
        (*env)->DeleteLocalRef(env, t);
        (*env)->DeleteLocalRef(env, f);
    } else return NULL;
    (*env)->DeleteLocalRef(env, c);
    if (md_clear(env)) { (*env)->DeleteLocalRef(env, r); return NULL; }
    LOCK();
    if (md_get(e->id, K_PLE) == e && !*slot) *slot = (*env)->NewGlobalRef(env, r);
    UNLOCK();
    return r;
}

JNIEXPORT jobject JNICALL Java_com_dravalor_moviedroid_vimapp_ProjectAdapter_nativeGetReaderForPle(JNIEnv *env, jobject self, jint arr, jint ple) {
    Entry *e = ple_get(arr, ple);
    return e ? reader_for(env, e, 0) : NULL;
}

/* ---- mix lists ---- */
typedef struct { jobject pool; jmethodID borrow, add, reader, pos, trans, dir, effect, res; jclass dirc; jlong t; } Mix;

static jobject node(JNIEnv *env, Mix *m) {
    jobject n = (*env)->CallObjectMethod(env, m->pool, m->borrow);
    return md_clear(env) ? NULL : n;
}

static jobject leaf(JNIEnv *env, Mix *m, Entry *e, int audio) {
    jobject r = reader_for(env, e, audio), n;
    int i, fx[MAX_FX], nfx;
    jlong pos;
    if (!r || !(n = node(env, m))) return NULL;
    (*env)->CallVoidMethod(env, n, m->reader, r);
    LOCK();
    pos = m->t - e->start + e->mstart;
    nfx = e->nfx;
    memcpy(fx, e->fx, sizeof fx);
    UNLOCK();
    (*env)->CallVoidMethod(env, n, m->pos, pos);
    for (i = 0; i < nfx; i++) {
        jobject a = effect_adapter(env, fx[i]);
        if (a) (*env)->CallVoidMethod(env, n, m->effect, a);
        (*env)->DeleteLocalRef(env, a);
    }
    (*env)->DeleteLocalRef(env, r);
    md_clear(env);
    return n;
}

static void set_transition(JNIEnv *env, Mix *m, jobject n, jobject t, jlong pos, jlong len, int dir) {
    jclass tc = md_class(env, "com/dravalor/android/videoengine/data/Time");
    jclass ic = (*env)->GetObjectClass(env, t);
    jmethodID ctor = (*env)->GetMethodID(env, tc, "<init>", "(J)V");
    jobject p = (*env)->NewObject(env, tc, ctor, pos), l = (*env)->NewObject(env, tc, ctor, len);
    (*env)->CallVoidMethod(env, t, (*env)->GetMethodID(env, ic, "setPosition", "(Lcom/dravalor/android/videoengine/data/Time;)V"), p);
    (*env)->CallVoidMethod(env, t, (*env)->GetMethodID(env, ic, "setLength", "(Lcom/dravalor/android/videoengine/data/Time;)V"), l);
    (*env)->CallVoidMethod(env, n, m->trans, t);
    if (dir >= 0) {
        jmethodID from = (*env)->GetStaticMethodID(env, m->dirc, "fromInt",
            "(I)Lcom/dravalor/android/videoengine/mixlist/interfaces/IMixListEntry$TransitionDirection;");
        jobject d = (*env)->CallStaticObjectMethod(env, m->dirc, from, dir);
        if (d) (*env)->CallVoidMethod(env, n, m->dir, d);
        (*env)->DeleteLocalRef(env, d);
    }
    md_clear(env);
    (*env)->DeleteLocalRef(env, p);
    (*env)->DeleteLocalRef(env, l);
    (*env)->DeleteLocalRef(env, ic);
}

static jobject wrap(JNIEnv *env, Mix *m, jobject *kids, int n) {
    jobject root;
    int i;
    if (n == 1) return kids[0];
    if (!n || !(root = node(env, m))) return NULL;
    for (i = 0; i < n; i++) {
        (*env)->CallVoidMethod(env, root, m->add, kids[i]);
        (*env)->DeleteLocalRef(env, kids[i]);
    }
    return root;
}

/* The clips of track 0 at the time, with their transition; sound also from track 2, titles on
 * top of the picture. */
static jobject build(JNIEnv *env, Mix *m, Arr *a, int audio) {
    Entry *es[1024], *on[8];
    jobject kids[16];
    int i, n = track_sorted(a, -1, es, 1024), non = 0, nk = 0;
    for (i = 0; i < n && non < 8; i++) {
        Entry *e = es[i];
        if (e->track != 0 || e->start > m->t || e->end <= m->t) continue;
        if (audio && !e->has_audio && e->kind != ST_AUDIO) continue;
        on[non++] = e;
    }
    if (non >= 2 && on[0]->trans_out && on[0]->trans_out == on[1]->trans_in) {
        jobject o = NULL, x = leaf(env, m, on[0], audio), y = leaf(env, m, on[1], audio), p;
        jlong len = 0;
        Trans *t;
        LOCK();
        if ((t = md_get(on[0]->trans_out, K_TRANS)) && (audio ? t->audio : t->video)) {
            o = (*env)->NewLocalRef(env, audio ? t->audio : t->video);
            len = t->len;
        }
        UNLOCK();
        if (x && y && o && (p = node(env, m))) {
            (*env)->CallVoidMethod(env, p, m->add, x);
            (*env)->CallVoidMethod(env, p, m->add, y);
            set_transition(env, m, p, o, m->t - on[1]->start, len, -1);
            kids[nk++] = p;
        } else {
            if (x) kids[nk++] = x;
            if (y) kids[nk++] = y;
        }
    } else {
        for (i = 0; i < non && nk < 8; i++) {
            Entry *e = on[i];
            Trans *ti, *to;
            jobject x = leaf(env, m, e, audio), p, fade = NULL;
            jlong len = 0;
            int dir = -1;
            if (!x) continue;
            LOCK();
            ti = md_get(e->trans_in, K_TRANS);
            to = md_get(e->trans_out, K_TRANS);
            if (ti && !ti->out_ple && m->t < e->start + ti->len) { fade = ti->video; len = ti->len; dir = DIR_IN; }
            if (to && !to->in_ple && m->t >= e->end - to->len) { fade = to->video; len = to->len; dir = DIR_OUT; }
            if (fade && !audio) fade = (*env)->NewLocalRef(env, fade);
            else fade = NULL;
            UNLOCK();
            if (fade && (p = node(env, m))) { /* a fade of one clip */
                (*env)->CallVoidMethod(env, p, m->add, x);
                (*env)->DeleteLocalRef(env, x);
                set_transition(env, m, p, fade, dir == DIR_IN ? m->t - e->start : m->t - (e->end - len), len, dir);
                x = p;
            }
            kids[nk++] = x;
        }
    }
    for (i = 0; i < n && nk < 16; i++) {
        Entry *e = es[i];
        if (e->start > m->t || e->end <= m->t) continue;
        if ((audio && e->track == 2) || (!audio && e->track == 3)) {
            jobject x = leaf(env, m, e, audio);
            if (x) kids[nk++] = x;
        }
    }
    if (!audio && nk > 2) { /* several clips under a title: the clips first */
        jobject clips = wrap(env, m, kids, nk - 1);
        kids[0] = clips;
        kids[1] = kids[nk - 1];
        nk = 2;
    }
    return wrap(env, m, kids, nk);
}

JNIEXPORT jobject JNICALL Java_com_dravalor_moviedroid_vimapp_AbstractMixCalculator_nativeCreateMixListEntry(JNIEnv *env, jobject self, jint arr,
                                                                                                             jobject pool, jlong t, jint type) {
    Arr *a = arr_get(arr);
    jclass nc = md_class(env, PKG "MixListEntryAdapter");
    jclass pc;
    Mix m;
    jobject root;
    if (!a || !pool || !nc || type == MT_UNKNOWN) return NULL;
    pc = (*env)->GetObjectClass(env, pool);
    m.pool = pool;
    m.t = t;
    m.borrow = (*env)->GetMethodID(env, pc, "borrowObject", "()Ljava/lang/Object;");
    m.add = (*env)->GetMethodID(env, nc, "addSubNode", "(L" PKG "MixListEntryAdapter;)V");
    m.reader = (*env)->GetMethodID(env, nc, "setReader", "(Lcom/dravalor/android/moviedroid/vimapp/interfaces/IStream;)V");
    m.pos = (*env)->GetMethodID(env, nc, "setPosition", "(J)V");
    m.trans = (*env)->GetMethodID(env, nc, "setTransition", "(Lcom/dravalor/android/videoengine/mixlist/interfaces/ITransition;)V");
    m.dir = (*env)->GetMethodID(env, nc, "setTransitionDirection", "(Lcom/dravalor/android/videoengine/mixlist/interfaces/IMixListEntry$TransitionDirection;)V");
    m.effect = (*env)->GetMethodID(env, nc, "addEffect", "(Lcom/dravalor/android/videoengine/mixlist/entries/effects/interfaces/IEffect;)V");
    m.res = (*env)->GetMethodID(env, nc, "setNativeRessource", "(I)V");
    m.dirc = md_class(env, "com/dravalor/android/videoengine/mixlist/interfaces/IMixListEntry$TransitionDirection");
    (*env)->DeleteLocalRef(env, pc);
    if (md_clear(env) || !m.dirc) return NULL;
    root = build(env, &m, a, type == MT_AUDIO);
    if (!root && type == MT_AUDIO) root = node(env, &m); /* nothing sounds here: an empty entry is silence */
    if (root) { /* the root carries the mix list's id until MixListEntryAdapter.close() */
        int *rec = malloc(2 * sizeof(int));
        rec[0] = arr; rec[1] = 0;
        (*env)->CallVoidMethod(env, root, m.res, md_new_id(K_MIX, rec));
    }
    md_clear(env);
    return root;
}

static void mix_use(jint id, int d) {
    int *rec = md_get(id, K_MIX);
    LOCK();
    if (rec) rec[1] += d;
    UNLOCK();
}

JNIEXPORT void JNICALL Java_com_dravalor_moviedroid_vimapp_MixCalculator_nativeBeginGetSample(JNIEnv *env, jobject self, jint id, jint type) { mix_use(id, 1); }
JNIEXPORT void JNICALL Java_com_dravalor_moviedroid_vimapp_MixCalculator_nativeEndGetSample(JNIEnv *env, jobject self, jint id, jint type) { mix_use(id, -1); }

JNIEXPORT void JNICALL Java_com_dravalor_moviedroid_vimapp_MixListEntryAdapter_nativeDeleteMixList(JNIEnv *env, jobject self, jint id) {
    int *rec = md_get(id, K_MIX);
    md_free_id(id);
    free(rec);
}

/* ---- GL through android.opengl.GLES20 ---- */
static jint gl_gen(JNIEnv *env, const char *fn) {
    jclass c = md_class(env, GL);
    jintArray a = (*env)->NewIntArray(env, 1);
    jint id = 0;
    (*env)->CallStaticVoidMethod(env, c, (*env)->GetStaticMethodID(env, c, fn, "(I[II)V"), 1, a, 0);
    if (!md_clear(env)) (*env)->GetIntArrayRegion(env, a, 0, 1, &id);
    (*env)->DeleteLocalRef(env, a);
    return id;
}

static void gl_delete(JNIEnv *env, const char *fn, jint id) {
    jclass c = md_class(env, GL);
    jintArray a = (*env)->NewIntArray(env, 1);
    (*env)->SetIntArrayRegion(env, a, 0, 1, &id);
    (*env)->CallStaticVoidMethod(env, c, (*env)->GetStaticMethodID(env, c, fn, "(I[II)V"), 1, a, 0);
    md_clear(env);
    (*env)->DeleteLocalRef(env, a);
}

static void gl_ii(JNIEnv *env, const char *fn, jint a, jint b) {
    jclass c = md_class(env, GL);
    (*env)->CallStaticVoidMethod(env, c, (*env)->GetStaticMethodID(env, c, fn, "(II)V"), a, b);
    md_clear(env);
}

static void gl_iii(JNIEnv *env, const char *fn, jint a, jint b, jint d) {
    jclass c = md_class(env, GL);
    (*env)->CallStaticVoidMethod(env, c, (*env)->GetStaticMethodID(env, c, fn, "(III)V"), a, b, d);
    md_clear(env);
}

static void gl_tex_params(JNIEnv *env) {
    gl_iii(env, "glTexParameteri", GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
    gl_iii(env, "glTexParameteri", GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
    gl_iii(env, "glTexParameteri", GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
    gl_iii(env, "glTexParameteri", GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
}

/* ---- NativeFrameBuffer: offscreen colour texture and FBO, by handle ---- */
typedef struct { int w, h, tex, fbo; } Fb;
#define FB(name) Java_com_dravalor_moviedroid_framebuffer_NativeFrameBuffer_##name

JNIEXPORT jlong JNICALL FB(nativeCreateInstance)(JNIEnv *env, jobject self, jint w, jint h) {
    Fb *f;
    if (w <= 0 || h <= 0) return 0;
    f = calloc(1, sizeof *f);
    f->w = w; f->h = h;
    return md_new_id(K_FB, f);
}

JNIEXPORT void JNICALL FB(nativeCreate)(JNIEnv *env, jobject self, jlong p) {
    Fb *f = md_get((int)p, K_FB);
    jclass c = md_class(env, GL);
    if (!f || f->tex) return;
    f->tex = gl_gen(env, "glGenTextures");
    gl_ii(env, "glBindTexture", GL_TEXTURE_2D, f->tex);
    (*env)->CallStaticVoidMethod(env, c, (*env)->GetStaticMethodID(env, c, "glTexImage2D", "(IIIIIIIILjava/nio/Buffer;)V"),
                                 GL_TEXTURE_2D, 0, GL_RGBA, f->w, f->h, 0, GL_RGBA, GL_UNSIGNED_BYTE, NULL);
    md_clear(env);
    gl_tex_params(env);
    f->fbo = gl_gen(env, "glGenFramebuffers");
    gl_ii(env, "glBindFramebuffer", GL_FRAMEBUFFER, f->fbo);
    (*env)->CallStaticVoidMethod(env, c, (*env)->GetStaticMethodID(env, c, "glFramebufferTexture2D", "(IIIII)V"),
                                 GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, f->tex, 0);
    md_clear(env);
    gl_ii(env, "glBindFramebuffer", GL_FRAMEBUFFER, 0);
}

JNIEXPORT void JNICALL FB(nativeDispose)(JNIEnv *env, jobject self, jlong p) {
    Fb *f = md_get((int)p, K_FB);
    if (!f) return;
    if (f->fbo) gl_delete(env, "glDeleteFramebuffers", f->fbo);
    if (f->tex) gl_delete(env, "glDeleteTextures", f->tex);
    md_free_id((int)p);
    free(f);
}

JNIEXPORT void JNICALL FB(nativeBind)(JNIEnv *env, jobject self, jlong p, jint unit) {
    Fb *f = md_get((int)p, K_FB);
    jclass c = md_class(env, GL);
    if (!f) return;
    (*env)->CallStaticVoidMethod(env, c, (*env)->GetStaticMethodID(env, c, "glActiveTexture", "(I)V"), GL_TEXTURE0 + unit);
    md_clear(env);
    gl_ii(env, "glBindTexture", GL_TEXTURE_2D, f->tex);
}

JNIEXPORT void JNICALL FB(nativeBindAsTarget)(JNIEnv *env, jobject self, jlong p) {
    Fb *f = md_get((int)p, K_FB);
    jclass c = md_class(env, GL);
    if (!f) return;
    gl_ii(env, "glBindFramebuffer", GL_FRAMEBUFFER, f->fbo);
    (*env)->CallStaticVoidMethod(env, c, (*env)->GetStaticMethodID(env, c, "glViewport", "(IIII)V"), 0, 0, f->w, f->h);
    md_clear(env);
}

JNIEXPORT jint JNICALL FB(nativeGetTextureID)(JNIEnv *env, jobject self, jlong p) {
    Fb *f = md_get((int)p, K_FB);
    return f ? f->tex : 0;
}

JNIEXPORT jint JNICALL FB(nativeGetMemSize)(JNIEnv *env, jobject self, jlong p) {
    Fb *f = md_get((int)p, K_FB);
    return f ? f->w * f->h * 4 : 0;
}

/* ---- NativeTitleStream: the text drawn with android.graphics at render size ---- */
typedef struct { char *fonts, *title, *font; int size, color, vw, vh, bw, bh, tex; float scale; } Title;
#define TS(name) Java_com_dravalor_android_moviedroid_vimapp_streams_NativeTitleStream_##name

JNIEXPORT jlong JNICALL TS(nativeCreateStream)(JNIEnv *env, jobject self, jstring fonts) {
    Title *t = calloc(1, sizeof *t);
    t->fonts = md_strdup_j(env, fonts);
    t->scale = 1;
    return (jlong)(intptr_t)t;
}

JNIEXPORT jboolean JNICALL TS(nativeSetConfiguration)(JNIEnv *env, jobject self, jlong p, jstring title, jstring font, jint size,
                                                      jint color, jint vw, jint vh) {
    Title *t = (Title *)(intptr_t)p;
    if (!t) return JNI_FALSE;
    free(t->title); t->title = md_strdup_j(env, title);
    free(t->font); t->font = md_strdup_j(env, font);
    t->size = size; t->color = color; t->vw = vw; t->vh = vh;
    t->bw = t->bh = 0;
    return JNI_TRUE;
}

/* A Paint with the title's font, colour and size scaled from the view to the render height. */
static jobject title_paint(JNIEnv *env, Title *t) {
    jclass pc = md_class(env, "android/graphics/Paint"), tf = md_class(env, "android/graphics/Typeface");
    jobject paint = (*env)->NewObject(env, pc, (*env)->GetMethodID(env, pc, "<init>", "(I)V"), 1 /* ANTI_ALIAS */);
    char path[512];
    jstring s;
    jobject face;
    snprintf(path, sizeof path, "%s/%s%s", t->fonts ? t->fonts : "", t->font ? t->font : "",
             t->font && strchr(t->font, '.') ? "" : ".ttf");
    s = (*env)->NewStringUTF(env, path);
    face = (*env)->CallStaticObjectMethod(env, tf, (*env)->GetStaticMethodID(env, tf, "createFromFile", "(Ljava/lang/String;)Landroid/graphics/Typeface;"), s);
    if (md_clear(env)) face = NULL;
    if (face) (*env)->CallObjectMethod(env, paint, (*env)->GetMethodID(env, pc, "setTypeface", "(Landroid/graphics/Typeface;)Landroid/graphics/Typeface;"), face);
    (*env)->CallVoidMethod(env, paint, (*env)->GetMethodID(env, pc, "setColor", "(I)V"), t->color);
    (*env)->CallVoidMethod(env, paint, (*env)->GetMethodID(env, pc, "setTextSize", "(F)V"), t->size * t->scale);
    md_clear(env);
    (*env)->DeleteLocalRef(env, s);
    (*env)->DeleteLocalRef(env, face);
    return paint;
}

/* lines of the title, measured (draw = 0) or drawn on the canvas */
static void title_lines(JNIEnv *env, Title *t, jobject paint, jobject canvas) {
    jclass pc = (*env)->GetObjectClass(env, paint);
    jmethodID measure = (*env)->GetMethodID(env, pc, "measureText", "(Ljava/lang/String;)F");
    float asc = (*env)->CallFloatMethod(env, paint, (*env)->GetMethodID(env, pc, "ascent", "()F"));
    float desc = (*env)->CallFloatMethod(env, paint, (*env)->GetMethodID(env, pc, "descent", "()F"));
    float lh = desc - asc > 0 ? desc - asc : t->size * t->scale, w = 0;
    char *text = md_strdup(t->title ? t->title : ""), *line, *save = NULL;
    int n = 0;
    for (line = strtok_r(text, "\n", &save); line; line = strtok_r(NULL, "\n", &save), n++) {
        jstring s = (*env)->NewStringUTF(env, line);
        float lw = (*env)->CallFloatMethod(env, paint, measure, s);
        if (lw > w) w = lw;
        if (canvas) {
            jclass cc = (*env)->GetObjectClass(env, canvas);
            (*env)->CallVoidMethod(env, canvas, (*env)->GetMethodID(env, cc, "drawText", "(Ljava/lang/String;FFLandroid/graphics/Paint;)V"),
                                   s, (t->bw - lw) / 2, n * lh - asc, paint);
            (*env)->DeleteLocalRef(env, cc);
        }
        (*env)->DeleteLocalRef(env, s);
    }
    md_clear(env);
    free(text);
    if (!canvas) { t->bw = (int)(w + 1.5f); t->bh = (int)(lh * (n ? n : 1) + 0.5f); }
    (*env)->DeleteLocalRef(env, pc);
}

JNIEXPORT jboolean JNICALL TS(nativeCalcTextSize)(JNIEnv *env, jobject self, jlong p, jint w, jint h) {
    Title *t = (Title *)(intptr_t)p;
    jobject paint;
    if (!t) return JNI_FALSE;
    t->scale = t->vh > 0 && h > 0 ? (float)h / t->vh : 1;
    paint = title_paint(env, t);
    title_lines(env, t, paint, NULL);
    (*env)->DeleteLocalRef(env, paint);
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL TS(nativeGetBitmapWidth)(JNIEnv *env, jobject self, jlong p) { return p ? ((Title *)(intptr_t)p)->bw : 0; }
JNIEXPORT jint JNICALL TS(nativeGetBitmapHeight)(JNIEnv *env, jobject self, jlong p) { return p ? ((Title *)(intptr_t)p)->bh : 0; }

JNIEXPORT jint JNICALL TS(nativeGetSample)(JNIEnv *env, jobject self, jlong p, jint w, jint h, jobject lock) {
    Title *t = (Title *)(intptr_t)p;
    jclass bc = md_class(env, "android/graphics/Bitmap"), cc = md_class(env, "android/graphics/Canvas"), gu = md_class(env, "android/opengl/GLUtils");
    jclass lc = lock ? (*env)->GetObjectClass(env, lock) : NULL, conf;
    jobject paint, bmp, canvas, argb;
    if (!t || !bc || !cc || !gu) return 0;
    if (t->tex) return t->tex;
    Java_com_dravalor_android_moviedroid_vimapp_streams_NativeTitleStream_nativeCalcTextSize(env, self, p, w, h);
    paint = title_paint(env, t);
    conf = md_class(env, "android/graphics/Bitmap$Config");
    argb = (*env)->GetStaticObjectField(env, conf, (*env)->GetStaticFieldID(env, conf, "ARGB_8888", "Landroid/graphics/Bitmap$Config;"));
    bmp = (*env)->CallStaticObjectMethod(env, bc, (*env)->GetStaticMethodID(env, bc, "createBitmap", "(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;"),
                                         t->bw > 0 ? t->bw : 1, t->bh > 0 ? t->bh : 1, argb);
    canvas = (*env)->NewObject(env, cc, (*env)->GetMethodID(env, cc, "<init>", "(Landroid/graphics/Bitmap;)V"), bmp);
    if (md_clear(env)) return 0;
    title_lines(env, t, paint, canvas);
    if (lc) (*env)->CallVoidMethod(env, lock, (*env)->GetMethodID(env, lc, "lock", "()V"));
    md_clear(env);
    t->tex = gl_gen(env, "glGenTextures");
    gl_ii(env, "glBindTexture", GL_TEXTURE_2D, t->tex);
    gl_tex_params(env);
    (*env)->CallStaticVoidMethod(env, gu, (*env)->GetStaticMethodID(env, gu, "texImage2D", "(IILandroid/graphics/Bitmap;I)V"), GL_TEXTURE_2D, 0, bmp, 0);
    md_clear(env);
    if (lc) (*env)->CallVoidMethod(env, lock, (*env)->GetMethodID(env, lc, "unlock", "()V"));
    (*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, bc, "recycle", "()V"));
    md_clear(env);
    (*env)->DeleteLocalRef(env, paint);
    (*env)->DeleteLocalRef(env, canvas);
    (*env)->DeleteLocalRef(env, bmp);
    (*env)->DeleteLocalRef(env, argb);
    return t->tex;
}

JNIEXPORT void JNICALL TS(nativeFlush)(JNIEnv *env, jobject self, jlong p) {
    Title *t = (Title *)(intptr_t)p;
    if (t && t->tex) { gl_delete(env, "glDeleteTextures", t->tex); t->tex = 0; }
}

JNIEXPORT void JNICALL TS(nativeDeleteStream)(JNIEnv *env, jobject self, jlong p) {
    Title *t = (Title *)(intptr_t)p;
    if (!t) return;
    free(t->fonts); free(t->title); free(t->font);
    free(t);
}
