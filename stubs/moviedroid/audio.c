/* Stand-in for the app's native video engine (libmoviedroid): the audio arithmetic on 16-bit
 * PCM: mixing, volume, cross-fade and a linear resampler (8/16-bit, any channel count to the
 * output layout). The volume slider runs 0..200 with 100 = 0 dB. */
#include "moviedroid.h"
#include <math.h>
#include <stdlib.h>
#include <string.h>

static short clip(long v) { return (short)(v > 32767 ? 32767 : v < -32768 ? -32768 : v); }

JNIEXPORT void JNICALL Java_com_dravalor_android_audio_render_AudioRenderEngine_nativeMixSamples(JNIEnv *env, jobject self, jbyteArray dst,
                                                                                                 jbyteArray src, jint len) {
    jsize dl = (*env)->GetArrayLength(env, dst) / 2, sl = (*env)->GetArrayLength(env, src) / 2;
    short *d = (*env)->GetPrimitiveArrayCritical(env, dst, NULL), *s;
    int i, n = len < dl ? len : dl;
    if (n > sl) n = sl;
    s = (*env)->GetPrimitiveArrayCritical(env, src, NULL);
    for (i = 0; i < n; i++) d[i] = clip((long)d[i] + s[i]);
    (*env)->ReleasePrimitiveArrayCritical(env, src, s, JNI_ABORT);
    (*env)->ReleasePrimitiveArrayCritical(env, dst, d, 0);
}

JNIEXPORT void JNICALL Java_com_dravalor_android_moviedroid_vimapp_effects_audio_AudioEffectCalculator_nativeSetVolumeToBuffer(
    JNIEnv *env, jclass cls, jbyteArray buf, jint bytes, jdouble volume) {
    jsize n = (*env)->GetArrayLength(env, buf);
    short *s;
    int i;
    if (bytes < n) n = bytes;
    s = (*env)->GetPrimitiveArrayCritical(env, buf, NULL);
    for (i = 0; i < n / 2; i++) s[i] = clip(lround(s[i] * volume));
    (*env)->ReleasePrimitiveArrayCritical(env, buf, s, 0);
}

#define VOL(name) Java_com_dravalor_android_moviedroid_vimapp_effects_audio_VolumeEffect_##name
JNIEXPORT jdouble JNICALL VOL(nativeGetMaxVolumeValue)(JNIEnv *env, jclass cls) { return 200; }
JNIEXPORT jdouble JNICALL VOL(nativeGetVolumeFromdB)(JNIEnv *env, jclass cls, jdouble db) { return pow(10, db / 20); }
JNIEXPORT jdouble JNICALL VOL(nativedBToValue)(JNIEnv *env, jclass cls, jdouble db) { return 100 * pow(10, db / 20); }
JNIEXPORT jdouble JNICALL VOL(nativeValueTodB)(JNIEnv *env, jclass cls, jdouble v) { return v > 0 ? 20 * log10(v / 100) : -HUGE_VAL; }

/* the first source fades out, the second in, over the transition's position/length */
JNIEXPORT jint JNICALL Java_com_dravalor_android_audio_transition_AudioTransitionCalculator_nativeCalcCrossfade(
    JNIEnv *env, jclass cls, jbyteArray in1, jlong used1, jbyteArray in2, jlong used2, jbyteArray out, jlong outLen,
    jlong pos, jlong len, jint rate, jint bits, jint ch) {
    jsize ol = (*env)->GetArrayLength(env, out);
    long n = used1 > used2 ? used1 : used2, frames, i;
    short *a, *b, *o;
    if (n > ol) n = ol;
    if (outLen > 0 && n > outLen) n = outLen;
    if (bits != 16 || ch <= 0 || rate <= 0 || n <= 0) return 0;
    frames = n / (2 * ch);
    a = (*env)->GetPrimitiveArrayCritical(env, in1, NULL);
    b = (*env)->GetPrimitiveArrayCritical(env, in2, NULL);
    o = (*env)->GetPrimitiveArrayCritical(env, out, NULL);
    for (i = 0; i < frames; i++) {
        double t = len > 0 ? (pos + (double)i * SEC / rate) / len : 1;
        int c;
        if (t < 0) t = 0;
        if (t > 1) t = 1;
        for (c = 0; c < ch; c++) {
            long k = i * ch + c;
            double x = k * 2 < used1 ? a[k] : 0, y = k * 2 < used2 ? b[k] : 0;
            o[k] = clip(lround(x * (1 - t) + y * t));
        }
    }
    (*env)->ReleasePrimitiveArrayCritical(env, out, o, 0);
    (*env)->ReleasePrimitiveArrayCritical(env, in2, b, JNI_ABORT);
    (*env)->ReleasePrimitiveArrayCritical(env, in1, a, JNI_ABORT);
    return (jint)(frames * 2 * ch);
}

/* ---- resampler ---- */
typedef struct { int in_rate, out_rate, ch_in, ch_out, bits_in, bits_out; double phase; int have_last; int last[8]; } Rs;
#define RS(name) Java_com_dravalor_moviedroid_vimapp_Resampler_##name

JNIEXPORT jint JNICALL RS(nativeCreateResampler)(JNIEnv *env, jobject self, jint ir, jint or, jint ci, jint co, jint bi, jint bo) {
    Rs *r;
    if (ir <= 0 || or <= 0 || ci <= 0 || ci > 8 || co <= 0 || co > 8 || (bi != 8 && bi != 16) || (bo != 8 && bo != 16)) return 0;
    r = calloc(1, sizeof *r);
    r->in_rate = ir; r->out_rate = or; r->ch_in = ci; r->ch_out = co; r->bits_in = bi; r->bits_out = bo;
    return md_new_id(K_RESAMPLER, r);
}

JNIEXPORT void JNICALL RS(nativeDeleteResampler)(JNIEnv *env, jobject self, jint id) {
    Rs *r = md_get(id, K_RESAMPLER);
    md_free_id(id);
    free(r);
}

/* bytes needed for the output of inFrames input frames */
JNIEXPORT jint JNICALL RS(nativeGetOutBufferSize)(JNIEnv *env, jobject self, jint id, jint frames) {
    Rs *r = md_get(id, K_RESAMPLER);
    if (!r) return 0;
    return (jint)(((long long)frames * r->out_rate / r->in_rate + 2) * r->ch_out * (r->bits_out / 8));
}

static int sample_in(Rs *r, const unsigned char *in, long frame, int c) {
    int ch = c < r->ch_in ? c : r->ch_in - 1;
    if (r->ch_in == 1) ch = 0;
    if (r->bits_in == 8) return ((int)in[frame * r->ch_in + ch] - 128) << 8;
    return ((const short *)in)[frame * r->ch_in + ch];
}

/* returns output frames */
JNIEXPORT jint JNICALL RS(nativeResample)(JNIEnv *env, jobject self, jint id, jbyteArray input, jbyteArray output, jint frames) {
    Rs *r = md_get(id, K_RESAMPLER);
    jsize il, ol;
    unsigned char *in, *out;
    long n = 0, cap;
    double step;
    if (!r || frames <= 0) return 0;
    il = (*env)->GetArrayLength(env, input) / (r->ch_in * r->bits_in / 8);
    ol = (*env)->GetArrayLength(env, output);
    if (frames > il) frames = il;
    cap = ol / (r->ch_out * r->bits_out / 8);
    step = (double)r->in_rate / r->out_rate;
    in = (*env)->GetPrimitiveArrayCritical(env, input, NULL);
    out = (*env)->GetPrimitiveArrayCritical(env, output, NULL);
    /* the input continues the previous call's last frame: v(0) is that frame, if any */
    {
        long len = frames + (r->have_last ? 1 : 0);
        int c;
#define V(k, c) (r->have_last ? ((k) == 0 ? r->last[c] : sample_in(r, in, (k) - 1, c)) : sample_in(r, in, (k), c))
        while (n < cap && r->phase < len - 1) {
            long k = (long)r->phase;
            double f = r->phase - k;
            for (c = 0; c < r->ch_out; c++) {
                int x0 = V(k, c), x1 = V(k + 1, c);
                int v = (int)lround(x0 + (x1 - x0) * f);
                if (r->bits_out == 8) out[n * r->ch_out + c] = (unsigned char)((v >> 8) + 128);
                else ((short *)out)[n * r->ch_out + c] = clip(v);
            }
            n++;
            r->phase += step;
        }
        for (c = 0; c < r->ch_out; c++) r->last[c] = sample_in(r, in, frames - 1, c);
        r->phase -= len - 1;
        if (r->phase < 0) r->phase = 0;
        r->have_last = 1;
    }
    (*env)->ReleasePrimitiveArrayCritical(env, output, out, 0);
    (*env)->ReleasePrimitiveArrayCritical(env, input, in, JNI_ABORT);
    return (jint)n;
}
