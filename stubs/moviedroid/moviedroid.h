/* Stand-in for the app's native video engine (libmoviedroid): shared declarations of the
 * project model (arrangements, playlist entries, effects, transitions), the JNI helpers and the
 * callback worker. The engine's bookkeeping is done here for real; decoding and rendering stay
 * with the app's own Java readers and render code. */
#ifndef MOVIEDROID_H
#define MOVIEDROID_H

#include <jni.h>
#include <pthread.h>
#include <stdint.h>

#define PKG "com/dravalor/moviedroid/vimapp/"
#define MAX_FX 32
#define MAX_PARAMS 32
#define SEC 1000000000LL

enum { K_ARR = 1, K_PLE, K_EFFECT, K_DESC, K_TRANS, K_MIX, K_RESAMPLER, K_FB };
/* IPlaylistEntry.SpecialType: Unknown 0, Video 1, Audio 2, Bitmap 3, Title 4 */
enum { ST_UNKNOWN, ST_VIDEO, ST_AUDIO, ST_BITMAP, ST_TITLE };
/* ProjectAdapter.MajorType: Audio 0, Video 1, Unknown 2; TransitionDirection: IN 0, OUT 1 */
enum { MT_AUDIO, MT_VIDEO, MT_UNKNOWN };
enum { DIR_IN, DIR_OUT };
enum { PT_INT, PT_LONG, PT_FLOAT, PT_DOUBLE };

typedef struct {
    int id, type, set;
    union { jint i; jlong l; jfloat f; jdouble d; } v;
    char name[48];
} Param;

typedef struct {
    int id;
    char *name;
    int complete, nparams;
    Param p[MAX_PARAMS]; /* default values */
} Desc;

typedef struct {
    int id, desc, uses;
    char *name;
    int nparams;
    Param p[MAX_PARAMS]; /* current values */
    jobject adapter;     /* the EffectAdapter handed to Java, one per effect */
} Effect;

typedef struct {
    int id, arr, out_ple, in_ple;
    char *name;
    jlong pos, len;
    jobject video, audio; /* VideoTransitionAdapter and, between two clips, an audio cross-fade */
} Trans;

typedef struct {
    int id, arr, track, kind;
    char *file;
    jlong start, end, mstart, mend, mdur;
    int w, h, has_audio, fr_num, fr_den, rate, ch, bits;
    int fx[MAX_FX], nfx;
    int trans_in, trans_out;
    char *text, *font;
    int fsize, color, vw, vh;
    jobject reader, areader; /* the entry's Java readers: picture (or sound only), sound of a video */
} Entry;

typedef struct {
    int id;
    int *ples, n, cap;
} Arr;

/* core.c */
extern JavaVM *g_vm;
extern jobject g_adapter, g_context;
extern pthread_mutex_t g_lock; /* recursive; never held while calling Java */
#define LOCK() pthread_mutex_lock(&g_lock)
#define UNLOCK() pthread_mutex_unlock(&g_lock)
JNIEnv *md_env(void);
jclass md_class(JNIEnv *env, const char *name);
int md_clear(JNIEnv *env);
char *md_strdup_j(JNIEnv *env, jstring s);
char *md_strdup(const char *s);
int md_new_id(int kind, void *p);
void *md_get(int id, int kind);
void md_free_id(int id);
void md_log(int level, const char *fmt, ...);

/* callbacks: queued and delivered by the library's own thread */
typedef struct Job Job;
Job *job_new(const char *method, const char *sig);
void job_int(Job *j, jint v);
void job_long(Job *j, jlong v);
void job_bool(Job *j, int v);
void job_str(Job *j, const char *s);
void job_ints(Job *j, const int *v, int n);
void job_post(Job *j);

/* model.c */
Arr *arr_get(int id);
Entry *ple_get(int arr, int id);
Entry *ple_new(Arr *a, int track, int kind, const char *file);
void arr_remove_ple(Arr *a, int id);
int track_sorted(Arr *a, int track, Entry **out, int max);
jlong track_end(Arr *a, int track);
void shift_track(Arr *a, int track, jlong from, jlong delta, int except);
int probe_file(JNIEnv *env, Entry *e);
int arr_create(void);

/* effects.c */
int effect_create(JNIEnv *env, Entry *e, const char *name, const Effect *copy);
void effect_release(int id);
Desc *desc_for(JNIEnv *env, const char *name);
int trans_create(JNIEnv *env, Arr *a, int out_ple, int in_ple, const char *name, jlong len, int placed);
void trans_drop(Arr *a, int id, int notify);
void trans_detach(Arr *a, Entry *e);
jobject effect_adapter(JNIEnv *env, int id);

/* render.c */
jobject reader_for(JNIEnv *env, Entry *e, int audio);

/* mxpl.c */
int mxpl_save(Arr *a, const char *file);
int mxpl_load(JNIEnv *env, const char *file);

#endif
