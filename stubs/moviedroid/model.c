/* Stand-in for the app's native video engine (libmoviedroid): arrangements and their playlist
 * entries on tracks 0 (video and images), 2 (music) and 3 (titles), probing of loaded files
 * through Android's MediaMetadataRetriever and BitmapFactory, and the edits (load, remove, move,
 * trim, split) with their gap rules: on tracks 0 and 2 closing gaps shifts the later entries,
 * titles on track 3 stay where they are put. Times are nanoseconds. */
#include "moviedroid.h"
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define PA(name) Java_com_dravalor_moviedroid_vimapp_ProjectAdapter_##name
#define PLE(name) Java_com_dravalor_moviedroid_vimapp_PlaylistEntryAdapter_##name
#define IMAGE_LENGTH (5 * SEC)
#define MIN_LENGTH (SEC / 25)
/* ProjectAction ordinals, the action ids of onError */
enum { A_CREATE, A_DROPFILE, A_DROPTITLE, A_MOVE, A_REMOVEARR, A_SAVE, A_LOAD, A_REMOVEPLE, A_TRIM,
       A_ADDTRANS, A_REMOVETRANS, A_MODIFYTRANS, A_SPLIT };
#define E_INVALIDARG 0x80070057

Arr *arr_get(int id) { return md_get(id, K_ARR); }

Entry *ple_get(int arr, int id) {
    Entry *e = md_get(id, K_PLE);
    return e && e->arr == arr ? e : NULL;
}

Entry *ple_new(Arr *a, int track, int kind, const char *file) {
    Entry *e = calloc(1, sizeof *e);
    e->arr = a->id;
    e->track = track;
    e->kind = kind;
    e->file = md_strdup(file);
    e->fr_num = 30; e->fr_den = 1;
    e->rate = 48000; e->ch = 2; e->bits = 16;
    LOCK();
    e->id = md_new_id(K_PLE, e);
    if (a->n == a->cap) {
        a->cap = a->cap ? a->cap * 2 : 16;
        a->ples = realloc(a->ples, a->cap * sizeof(int));
    }
    a->ples[a->n++] = e->id;
    UNLOCK();
    return e;
}

void arr_remove_ple(Arr *a, int id) {
    Entry *e = ple_get(a->id, id);
    JNIEnv *env = md_env();
    int i;
    if (!e) return;
    trans_detach(a, e);
    for (i = 0; i < e->nfx; i++) effect_release(e->fx[i]);
    LOCK();
    if (e->reader) (*env)->DeleteGlobalRef(env, e->reader);
    if (e->areader) (*env)->DeleteGlobalRef(env, e->areader);
    e->reader = e->areader = NULL;
    for (i = 0; i < a->n; i++)
        if (a->ples[i] == id) { memmove(a->ples + i, a->ples + i + 1, (a->n - i - 1) * sizeof(int)); a->n--; break; }
    md_free_id(id);
    UNLOCK();
}

static int by_start(const void *x, const void *y) {
    const Entry *a = *(Entry *const *)x, *b = *(Entry *const *)y;
    if (a->start != b->start) return a->start < b->start ? -1 : 1;
    return a->id - b->id;
}

int track_sorted(Arr *a, int track, Entry **out, int max) {
    int i, n = 0;
    LOCK();
    for (i = 0; i < a->n && n < max; i++) {
        Entry *e = md_get(a->ples[i], K_PLE);
        if (e && (track < 0 || e->track == track)) out[n++] = e;
    }
    qsort(out, n, sizeof *out, by_start);
    UNLOCK();
    return n;
}

jlong track_end(Arr *a, int track) {
    Entry *es[1024];
    jlong end = 0;
    int i, n = track_sorted(a, track, es, 1024);
    for (i = 0; i < n; i++)
        if (es[i]->end > end) end = es[i]->end;
    return end;
}

void shift_track(Arr *a, int track, jlong from, jlong delta, int except) {
    Entry *es[1024];
    int i, n = track_sorted(a, track, es, 1024);
    LOCK();
    for (i = 0; i < n; i++)
        if (es[i]->id != except && es[i]->start >= from) { es[i]->start += delta; es[i]->end += delta; }
    UNLOCK();
}

/* Keeps transition positions in step with their entries. */
static void trans_sync(Arr *a) {
    Entry *es[1024];
    int i, n = track_sorted(a, -1, es, 1024);
    LOCK();
    for (i = 0; i < n; i++) {
        Trans *t = md_get(es[i]->trans_out, K_TRANS);
        if (t) t->pos = es[i]->end - t->len;
        t = md_get(es[i]->trans_in, K_TRANS);
        if (t && !t->out_ple) t->pos = es[i]->start;
    }
    UNLOCK();
}

static void post_error(int action) {
    Job *j = job_new("onError", "(II)V");
    job_int(j, (jint)E_INVALIDARG);
    job_int(j, action);
    job_post(j);
}

static void post_create(Entry *e, int loaded) {
    Job *j = job_new("onCreatePlaylistEntry", "(IILjava/lang/String;IZ)V");
    job_int(j, e->arr);
    job_int(j, e->id);
    job_str(j, e->file);
    job_int(j, e->track);
    job_bool(j, loaded);
    job_post(j);
}

static void post_ple(const char *method, int arr, int ple) {
    Job *j = job_new(method, "(II)V");
    job_int(j, arr);
    job_int(j, ple);
    job_post(j);
}

/* ---- probing through Android's own classes ---- */
static char *mmr_get(JNIEnv *env, jobject r, jmethodID m, int key) {
    jstring s = (*env)->CallObjectMethod(env, r, m, key);
    char *v;
    if (md_clear(env) || !s) return NULL;
    v = md_strdup_j(env, s);
    (*env)->DeleteLocalRef(env, s);
    return v;
}

static long mmr_long(JNIEnv *env, jobject r, jmethodID m, int key, long def) {
    char *s = mmr_get(env, r, m, key);
    long v = s ? atol(s) : def;
    free(s);
    return v;
}

int probe_file(JNIEnv *env, Entry *e) {
    jclass mc = md_class(env, "android/media/MediaMetadataRetriever");
    jclass bf = md_class(env, "android/graphics/BitmapFactory");
    jclass oc = md_class(env, "android/graphics/BitmapFactory$Options");
    jstring path = (*env)->NewStringUTF(env, e->file);
    int ok = 0;
    if (mc) {
        jobject r = (*env)->NewObject(env, mc, (*env)->GetMethodID(env, mc, "<init>", "()V"));
        jmethodID get = (*env)->GetMethodID(env, mc, "extractMetadata", "(I)Ljava/lang/String;");
        (*env)->CallVoidMethod(env, r, (*env)->GetMethodID(env, mc, "setDataSource", "(Ljava/lang/String;)V"), path);
        if (!md_clear(env)) {
            /* keys: DURATION 9, HAS_AUDIO 16, HAS_VIDEO 17, VIDEO_WIDTH 18, VIDEO_HEIGHT 19,
             * VIDEO_ROTATION 24, CAPTURE_FRAMERATE 25, SAMPLERATE 38, BITS_PER_SAMPLE 39 */
            char *hv = mmr_get(env, r, get, 17), *ha = mmr_get(env, r, get, 16), *fr = mmr_get(env, r, get, 25);
            long dur = mmr_long(env, r, get, 9, -1);
            if (dur > 0 || hv || ha) {
                int rot = (int)mmr_long(env, r, get, 24, 0);
                e->has_audio = ha && !strcmp(ha, "yes");
                e->kind = hv && !strcmp(hv, "yes") ? ST_VIDEO : ST_AUDIO;
                e->mdur = (dur > 0 ? dur : 0) * 1000000LL;
                e->w = (int)mmr_long(env, r, get, rot % 180 ? 19 : 18, 0);
                e->h = (int)mmr_long(env, r, get, rot % 180 ? 18 : 19, 0);
                if (fr && atof(fr) > 0) { e->fr_num = (int)(atof(fr) * 1000 + .5); e->fr_den = 1000; }
                e->rate = (int)mmr_long(env, r, get, 38, 48000);
                e->bits = (int)mmr_long(env, r, get, 39, 16);
                ok = e->mdur > 0 || e->kind == ST_VIDEO;
            }
            free(hv); free(ha); free(fr);
        }
        (*env)->CallVoidMethod(env, r, (*env)->GetMethodID(env, mc, "release", "()V"));
        md_clear(env);
        (*env)->DeleteLocalRef(env, r);
    }
    if (!ok && bf && oc) {
        jobject o = (*env)->NewObject(env, oc, (*env)->GetMethodID(env, oc, "<init>", "()V"));
        jobject bmp;
        (*env)->SetBooleanField(env, o, (*env)->GetFieldID(env, oc, "inJustDecodeBounds", "Z"), JNI_TRUE);
        bmp = (*env)->CallStaticObjectMethod(env, bf, (*env)->GetStaticMethodID(env, bf, "decodeFile",
                  "(Ljava/lang/String;Landroid/graphics/BitmapFactory$Options;)Landroid/graphics/Bitmap;"), path, o);
        if (!md_clear(env)) {
            e->w = (*env)->GetIntField(env, o, (*env)->GetFieldID(env, oc, "outWidth", "I"));
            e->h = (*env)->GetIntField(env, o, (*env)->GetFieldID(env, oc, "outHeight", "I"));
            if (e->w > 0 && e->h > 0) { e->kind = ST_BITMAP; e->mdur = IMAGE_LENGTH; ok = 1; }
        }
        (*env)->DeleteLocalRef(env, bmp);
        (*env)->DeleteLocalRef(env, o);
    }
    (*env)->DeleteLocalRef(env, path);
    e->mstart = 0;
    e->mend = e->mdur;
    return ok;
}

/* ---- project manager natives ---- */
int arr_create(void) {
    Arr *a = calloc(1, sizeof *a);
    a->id = md_new_id(K_ARR, a);
    return a->id;
}

JNIEXPORT jboolean JNICALL PA(nativeCreateArrangement)(JNIEnv *env, jobject self) {
    Job *j = job_new("onCreateArrangement", "(I)V");
    job_int(j, arr_create());
    job_post(j);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL PA(nativeRemoveArrangement)(JNIEnv *env, jobject self, jint arr) {
    Arr *a = arr_get(arr);
    Job *j;
    if (!a) return JNI_FALSE;
    while (a->n) { /* the transitions go without notice, with the whole arrangement */
        int id = a->ples[a->n - 1];
        Entry *e = ple_get(arr, id);
        if (!e) { a->n--; continue; }
        if (e->trans_in) trans_drop(a, e->trans_in, 0);
        if (e->trans_out) trans_drop(a, e->trans_out, 0);
        arr_remove_ple(a, id);
    }
    md_free_id(arr);
    j = job_new("onRemoveArrangement", "(I)V");
    job_int(j, arr);
    job_post(j);
    return JNI_TRUE;
}

/* streamType: Audio 0, Video 1, Unknown 2 */
JNIEXPORT jlong JNICALL PA(nativeGetEndOfLastObject)(JNIEnv *env, jobject self, jint arr, jint type) {
    Arr *a = arr_get(arr);
    Entry *es[1024];
    jlong end = 0;
    int i, n;
    if (!a) return 0;
    n = track_sorted(a, -1, es, 1024);
    for (i = 0; i < n; i++) {
        Entry *e = es[i];
        int video = e->kind == ST_VIDEO || e->kind == ST_BITMAP || e->kind == ST_TITLE;
        int audio = e->kind == ST_AUDIO || e->has_audio;
        if ((type == MT_VIDEO && !video) || (type == MT_AUDIO && !audio)) continue;
        if (e->end > end) end = e->end;
    }
    return end;
}

JNIEXPORT jboolean JNICALL PA(nativeLoadFile)(JNIEnv *env, jobject self, jint arr, jstring file, jint track, jlong pos) {
    Arr *a = arr_get(arr);
    Entry *e;
    jlong len;
    char *f;
    if (!a || !file || (track != 0 && track != 2)) { post_error(A_DROPFILE); return JNI_FALSE; }
    f = md_strdup_j(env, file);
    e = ple_new(a, track, ST_UNKNOWN, f);
    free(f);
    if (!probe_file(env, e) || (track == 2 && !e->has_audio && e->kind != ST_AUDIO)) {
        md_log(4, "cannot load %s", e->file);
        arr_remove_ple(a, e->id);
        post_error(A_DROPFILE);
        return JNI_FALSE;
    }
    LOCK();
    len = e->mend - e->mstart;
    e->start = -1;
    if (pos < 0) pos = track_end(a, track); /* appended */
    else shift_track(a, track, pos, len, e->id); /* inserted: the later entries move */
    e->start = pos;
    e->end = pos + len;
    UNLOCK();
    trans_sync(a);
    md_log(1, "loaded %s kind %d [%lld,%lld)", e->file, e->kind, (long long)e->start, (long long)e->end);
    post_create(e, 0);
    return JNI_TRUE;
}

static void title_set(JNIEnv *env, Entry *e, jstring text, jstring font, jint size, jint color, jint vw, jint vh) {
    char *t = md_strdup_j(env, text), *f = md_strdup_j(env, font);
    LOCK();
    free(e->text); e->text = t;
    free(e->font); e->font = f;
    e->fsize = size; e->color = color; e->vw = vw; e->vh = vh;
    UNLOCK();
}

JNIEXPORT jboolean JNICALL PA(nativeLoadTitle)(JNIEnv *env, jobject self, jint arr, jstring location, jstring text, jint track,
                                              jlong pos, jlong duration, jstring font, jint vw, jint vh, jint size, jint color) {
    Arr *a = arr_get(arr);
    Entry *e;
    char *t;
    if (!a || !text || duration <= 0) { post_error(A_DROPTITLE); return JNI_FALSE; }
    t = md_strdup_j(env, text);
    e = ple_new(a, track, ST_TITLE, t);
    free(t);
    title_set(env, e, text, font, size, color, vw, vh);
    LOCK();
    e->start = pos < 0 ? 0 : pos;
    e->end = e->start + duration;
    e->mdur = e->mend = duration;
    UNLOCK();
    post_create(e, 0);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL PA(nativeModifyTitle)(JNIEnv *env, jobject self, jint arr, jint ple, jstring text, jstring font,
                                                jint size, jint color, jint vw, jint vh) {
    Entry *e = ple_get(arr, ple);
    jobject reader;
    if (!e || e->kind != ST_TITLE || !text) return JNI_FALSE;
    title_set(env, e, text, font, size, color, vw, vh);
    LOCK();
    reader = e->reader ? (*env)->NewLocalRef(env, e->reader) : NULL;
    UNLOCK();
    if (reader) { /* the title's stream takes the new configuration and renders it anew */
        jclass c = (*env)->GetObjectClass(env, reader);
        (*env)->CallBooleanMethod(env, reader, (*env)->GetMethodID(env, c, "setConfiguration",
            "(Ljava/lang/String;Ljava/lang/String;IIII)Z"), text, font, size, color, vw, vh);
        (*env)->CallVoidMethod(env, reader, (*env)->GetMethodID(env, c, "flush", "()V"));
        md_clear(env);
    }
    return JNI_TRUE;
}

#define TITLE_GETTER(name, type, expr) \
    JNIEXPORT type JNICALL PA(name)(JNIEnv *env, jobject self, jint arr, jint ple) { \
        Entry *e; type r = 0; \
        LOCK(); \
        if ((e = ple_get(arr, ple))) r = (expr); \
        UNLOCK(); \
        return r; \
    }
TITLE_GETTER(nativeGetPlaylistEntryTitleText, jstring, (*env)->NewStringUTF(env, e->text ? e->text : ""))
TITLE_GETTER(nativeGetTitleFontName, jstring, (*env)->NewStringUTF(env, e->font ? e->font : ""))
TITLE_GETTER(nativeGetTitleFontSize, jint, e->fsize)
TITLE_GETTER(nativeGetTitleFontColor, jint, e->color)

JNIEXPORT jboolean JNICALL PA(nativeRemovePlaylistEntry)(JNIEnv *env, jobject self, jint arr, jint ple, jboolean closeGap) {
    Arr *a = arr_get(arr);
    Entry *e = a ? ple_get(arr, ple) : NULL;
    jlong start, end;
    int track;
    if (!e) { post_error(A_REMOVEPLE); return JNI_FALSE; }
    trans_detach(a, e);
    start = e->start; end = e->end; track = e->track;
    arr_remove_ple(a, ple);
    if (closeGap && track != 3) shift_track(a, track, end, start - end, 0);
    trans_sync(a);
    post_ple("onRemovePlaylistEntry", arr, ple);
    return JNI_TRUE;
}

static void post_move(Arr *a, Entry *e) {
    Entry *es[1024];
    int ids[1024], i, n = track_sorted(a, e->track, es, 1024);
    Job *j = job_new("onMovePlaylistEntry", "(II[II)V");
    for (i = 0; i < n; i++) ids[i] = es[i]->id;
    job_int(j, a->id);
    job_int(j, e->id);
    job_ints(j, ids, n);
    job_int(j, e->track);
    job_post(j);
}

/* startTime is a time of the timeline before the move: with closed gaps the entry goes before
 * the entry that starts there (A[0,5) B[5,8) C[8,12), A to 8 gives B A C). */
JNIEXPORT jboolean JNICALL PA(nativeMovePlaylistEntry)(JNIEnv *env, jobject self, jint arr, jint ple, jboolean closeGaps, jlong startTime) {
    Arr *a = arr_get(arr);
    Entry *e = a ? ple_get(arr, ple) : NULL;
    jlong len;
    if (!e || startTime < 0) { post_error(A_MOVE); return JNI_FALSE; }
    if (closeGaps && e->track != 3) trans_detach(a, e);
    LOCK();
    len = e->end - e->start;
    if (closeGaps && e->track != 3) {
        jlong oldEnd = e->end;
        e->start = e->end = -1;
        shift_track(a, e->track, oldEnd, -len, e->id);
        if (startTime >= oldEnd) startTime -= len;
        shift_track(a, e->track, startTime, len, e->id);
    }
    e->start = startTime;
    e->end = startTime + len;
    UNLOCK();
    trans_sync(a);
    post_move(a, e);
    return JNI_TRUE;
}

/* trimTime is a timeline time; the end trim sets the end there, the start trim cuts (or
 * restores) media at the start. Images and titles have no media limit and may grow. */
JNIEXPORT jboolean JNICALL PA(nativeTrimPlaylistEntry)(JNIEnv *env, jobject self, jint arr, jint ple, jint track,
                                                      jboolean closeGaps, jlong trimTime, jboolean trimEnd) {
    Arr *a = arr_get(arr);
    Entry *e = a ? ple_get(arr, ple) : NULL;
    int free_len;
    jlong oldEnd;
    if (!e) { post_error(A_TRIM); return JNI_FALSE; }
    LOCK();
    free_len = e->kind == ST_BITMAP || e->kind == ST_TITLE;
    oldEnd = e->end;
    if (trimEnd) {
        jlong len = trimTime - e->start;
        if (len < MIN_LENGTH) len = MIN_LENGTH;
        if (free_len) e->mdur = e->mstart + len;
        else if (e->mstart + len > e->mdur) len = e->mdur - e->mstart;
        e->mend = e->mstart + len;
        e->end = e->start + len;
    } else {
        jlong ms = e->mstart + (trimTime - e->start);
        if (free_len) { /* the start moves, the end stays */
            jlong st = trimTime < 0 ? 0 : trimTime;
            if (st > e->end - MIN_LENGTH) st = e->end - MIN_LENGTH;
            if (closeGaps && e->track != 3) e->end = e->start + (e->end - st);
            else e->start = st;
            e->mdur = e->mend = e->end - e->start;
        } else {
            if (ms < 0) ms = 0;
            if (ms > e->mend - MIN_LENGTH) ms = e->mend - MIN_LENGTH;
            if (closeGaps && e->track != 3) e->end = e->start + (e->mend - ms);
            else e->start = e->end - (e->mend - ms);
            e->mstart = ms;
        }
    }
    /* the later entries follow, also one that overlaps this one by a transition */
    if (closeGaps && e->track != 3 && e->end != oldEnd) shift_track(a, e->track, e->start + 1, e->end - oldEnd, e->id);
    UNLOCK();
    trans_sync(a);
    post_ple("onTrimPlaylistEntry", arr, ple);
    return JNI_TRUE;
}

/* The old entry keeps its id and the part before splitTime; the new one gets the rest, its
 * effects copied and the outgoing transition. */
JNIEXPORT jboolean JNICALL PA(nativeSplitPlaylistEntry)(JNIEnv *env, jobject self, jint arr, jint ple, jint track,
                                                       jboolean closeGaps, jlong splitTime) {
    Arr *a = arr_get(arr);
    Entry *e = a ? ple_get(arr, ple) : NULL, *n;
    Effect *copies[MAX_FX];
    int i, nfx;
    Job *j;
    if (!e || splitTime <= e->start + MIN_LENGTH / 2 || splitTime >= e->end - MIN_LENGTH / 2) {
        post_error(A_SPLIT);
        return JNI_FALSE;
    }
    n = ple_new(a, e->track, e->kind, e->file);
    LOCK();
    { int id = n->id; char *f = n->file; *n = *e; n->id = id; n->file = f; }
    n->text = md_strdup(e->text); n->font = md_strdup(e->font);
    n->reader = n->areader = NULL;
    n->nfx = 0;
    n->trans_in = 0;
    e->trans_out = 0;
    n->start = splitTime;
    n->mstart = e->mstart + (splitTime - e->start);
    e->end = splitTime;
    e->mend = n->mstart;
    if (e->kind == ST_BITMAP || e->kind == ST_TITLE) {
        e->mstart = n->mstart = 0;
        e->mend = e->mdur = e->end - e->start;
        n->mend = n->mdur = n->end - n->start;
    }
    { Trans *t = md_get(n->trans_out, K_TRANS); if (t) t->out_ple = n->id; }
    nfx = e->nfx;
    for (i = 0; i < nfx; i++) copies[i] = md_get(e->fx[i], K_EFFECT);
    UNLOCK();
    for (i = 0; i < nfx; i++)
        if (copies[i]) effect_create(env, n, copies[i]->name, copies[i]);
    j = job_new("onSplitPlaylistEntry", "(III)V");
    job_int(j, arr);
    job_int(j, ple);
    job_int(j, n->id);
    job_post(j);
    return JNI_TRUE;
}

/* global position -> position inside the entry's media */
JNIEXPORT jlong JNICALL PA(nativeGetPlaylistEntryPosition)(JNIEnv *env, jobject self, jint arr, jint ple, jlong pos) {
    Entry *e = ple_get(arr, ple);
    jlong p;
    if (!e) return 0;
    p = pos < e->start ? e->start : pos >= e->end ? e->end : pos;
    return p - e->start + e->mstart;
}

/* ---- PlaylistEntryAdapter: every getter asks anew ---- */
#define PLE_GETTER(name, type, expr) \
    JNIEXPORT type JNICALL PLE(name)(JNIEnv *env, jobject self, jint id, jint arr) { \
        Entry *e; type r = 0; \
        LOCK(); \
        e = ple_get(arr, id); \
        if (e) r = (expr); \
        UNLOCK(); \
        return r; \
    }
PLE_GETTER(nativeGetStartTime, jlong, e->start)
PLE_GETTER(nativeGetEndTime, jlong, e->end)
PLE_GETTER(nativeGetMediaStartTime, jlong, e->mstart)
PLE_GETTER(nativeGetMediaEndTime, jlong, e->mend)
PLE_GETTER(nativeGetMediaDuration, jlong, e->mdur)
PLE_GETTER(nativeGetVideoWidth, jint, e->w)
PLE_GETTER(nativeGetVideoHeight, jint, e->h)
PLE_GETTER(nativeHasAudio, jboolean, e->has_audio ? JNI_TRUE : JNI_FALSE)
PLE_GETTER(nativeGetSpecialType, jint, e->kind)
PLE_GETTER(nativeGetEffectListSize, jint, e->nfx)

/* first visible frame without the incoming transition, relative to the entry's start */
PLE_GETTER(nativeGetStartOffset, jlong, md_get(e->trans_in, K_TRANS) && ((Trans *)md_get(e->trans_in, K_TRANS))->out_ple
           ? ((Trans *)md_get(e->trans_in, K_TRANS))->len : 0)
