/*
 * libmxmath_java: the geometry behind the SWIG wrapper com.dravalor.mxmath.MxMathJNI.
 *
 * Only the natives that the app reaches through the proxies are here; the others stay unbound.
 * SWIG conventions: a native object crosses as its address in a jlong, "new_X" allocates and
 * "delete_X" frees it, a derived type shares its base struct, so an upcast returns the address
 * unchanged, and a null reference argument throws NullPointerException.
 *
 * Rotations are GraphicRotationFlags: quarter turns clockwise (y pointing down) in the bits of
 * GRAPHIC_ROTATION_MASK. Double results that become int coordinates are rounded to nearest.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>

typedef struct { int left, top, right, bottom; } RECT;   /* also CRect */
typedef struct { int x, y; } POINT;                      /* also CPoint */
typedef struct { int cx, cy; } SIZE;                     /* also CSize */
typedef struct { int numerator, denominator; } MxRatio;  /* also Ratio */
typedef struct { double left, top, right, bottom; } DBLRECT; /* also CDblRect */
typedef struct { double x, y; } DBLPOINT;                /* also CDblPoint */

enum {
    GRAPHIC_ROTATION_NONE = 0,
    GRAPHIC_ROTATION_90_DEGREES = 1,
    GRAPHIC_ROTATION_180_DEGREES = 2,
    GRAPHIC_ROTATION_270_DEGREES = 3,
    GRAPHIC_ROTATION_MASK = 3
};

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_dravalor_mxmath_MxMathJNI_##name
#define PTR(type, j) ((type *)(intptr_t)(j))
#define ADDR(p) ((jlong)(intptr_t)(p))
/* a reference argument given as a null wrapper: throw like SWIG and return */
#define REF(type, var, j) type *var = PTR(type, j); if (!var) { nullRef(env, #type); return 0; }

static void nullRef(JNIEnv *env, const char *type)
{
    char msg[64];
    jclass npe = (*env)->FindClass(env, "java/lang/NullPointerException");
    snprintf(msg, sizeof msg, "%s const & reference is null", type);
    if (npe) (*env)->ThrowNew(env, npe, msg);
}

static RECT *newRect(int l, int t, int r, int b)
{
    RECT *p = malloc(sizeof *p);
    p->left = l; p->top = t; p->right = r; p->bottom = b;
    return p;
}

static DBLRECT *newDblRect(double l, double t, double r, double b)
{
    DBLRECT *p = malloc(sizeof *p);
    p->left = l; p->top = t; p->right = r; p->bottom = b;
    return p;
}

static DBLPOINT *newDblPoint(double x, double y)
{
    DBLPOINT *p = malloc(sizeof *p);
    p->x = x; p->y = y;
    return p;
}

static int roundInt(double v) { return (int)lround(v); }

/* ---- Ratio / MxRatio ---- */

FN(jlong, new_1Ratio_1_1SWIG_10)(JNIEnv *env, jclass c)
{
    MxRatio *p = malloc(sizeof *p);
    p->numerator = 0; p->denominator = 1;
    return ADDR(p);
}

FN(jlong, new_1Ratio_1_1SWIG_11)(JNIEnv *env, jclass c, jint num, jint den)
{
    MxRatio *p = malloc(sizeof *p);
    p->numerator = num; p->denominator = den;
    return ADDR(p);
}

FN(void, delete_1Ratio)(JNIEnv *env, jclass c, jlong p) { free(PTR(MxRatio, p)); }
FN(jlong, Ratio_1SWIGUpcast)(JNIEnv *env, jclass c, jlong p) { return p; }

FN(jdouble, Ratio_1asDouble)(JNIEnv *env, jclass c, jlong p, jobject o)
{
    return (double)PTR(MxRatio, p)->numerator / PTR(MxRatio, p)->denominator;
}

FN(jint, MxRatio_1numerator_1get)(JNIEnv *env, jclass c, jlong p, jobject o) { return PTR(MxRatio, p)->numerator; }
FN(jint, MxRatio_1denominator_1get)(JNIEnv *env, jclass c, jlong p, jobject o) { return PTR(MxRatio, p)->denominator; }

/* ---- CSize / SIZE ---- */

FN(jlong, new_1CSize_1_1SWIG_11)(JNIEnv *env, jclass c, jint cx, jint cy)
{
    SIZE *p = malloc(sizeof *p);
    p->cx = cx; p->cy = cy;
    return ADDR(p);
}

FN(void, delete_1CSize)(JNIEnv *env, jclass c, jlong p) { free(PTR(SIZE, p)); }
FN(jlong, CSize_1SWIGUpcast)(JNIEnv *env, jclass c, jlong p) { return p; }
FN(jint, SIZE_1cx_1get)(JNIEnv *env, jclass c, jlong p, jobject o) { return PTR(SIZE, p)->cx; }
FN(jint, SIZE_1cy_1get)(JNIEnv *env, jclass c, jlong p, jobject o) { return PTR(SIZE, p)->cy; }

/* ---- CRect / RECT, CPoint ---- */

FN(jlong, new_1CRect_1_1SWIG_11)(JNIEnv *env, jclass c, jint l, jint t, jint r, jint b)
{
    return ADDR(newRect(l, t, r, b));
}

FN(void, delete_1CRect)(JNIEnv *env, jclass c, jlong p) { free(PTR(RECT, p)); }
FN(jlong, CRect_1SWIGUpcast)(JNIEnv *env, jclass c, jlong p) { return p; }
FN(jlong, CPoint_1SWIGUpcast)(JNIEnv *env, jclass c, jlong p) { return p; }
FN(jint, RECT_1left_1get)(JNIEnv *env, jclass c, jlong p, jobject o) { return PTR(RECT, p)->left; }
FN(jint, RECT_1top_1get)(JNIEnv *env, jclass c, jlong p, jobject o) { return PTR(RECT, p)->top; }
FN(jint, CRect_1Width)(JNIEnv *env, jclass c, jlong p, jobject o) { return PTR(RECT, p)->right - PTR(RECT, p)->left; }
FN(jint, CRect_1Height)(JNIEnv *env, jclass c, jlong p, jobject o) { return PTR(RECT, p)->bottom - PTR(RECT, p)->top; }

FN(jstring, RECT_1toString)(JNIEnv *env, jclass c, jlong p, jobject o)
{
    char s[96];
    RECT *r = PTR(RECT, p);
    snprintf(s, sizeof s, "RECT(%d, %d, %d, %d)", r->left, r->top, r->right, r->bottom);
    return (*env)->NewStringUTF(env, s);
}

/* a reference to the rect's own left/top, which the Java side wraps without ownership */
FN(jlong, CRect_1TopLeft)(JNIEnv *env, jclass c, jlong p, jobject o)
{
    return ADDR((POINT *)&PTR(RECT, p)->left);
}

FN(jlong, CRect_1substract_1_1SWIG_10)(JNIEnv *env, jclass c, jlong p, jobject o, jlong pt, jobject pto)
{
    RECT *r = PTR(RECT, p);
    REF(POINT, d, pt);
    return ADDR(newRect(r->left - d->x, r->top - d->y, r->right - d->x, r->bottom - d->y));
}

/* ---- CDblRect / DBLRECT ---- */

FN(jlong, new_1CDblRect_1_1SWIG_10)(JNIEnv *env, jclass c) { return ADDR(newDblRect(0, 0, 0, 0)); }

FN(jlong, new_1CDblRect_1_1SWIG_11)(JNIEnv *env, jclass c, jdouble l, jdouble t, jdouble r, jdouble b)
{
    return ADDR(newDblRect(l, t, r, b));
}

FN(jlong, new_1CDblRect_1_1SWIG_12)(JNIEnv *env, jclass c, jlong src, jobject o)
{
    REF(DBLRECT, d, src);
    return ADDR(newDblRect(d->left, d->top, d->right, d->bottom));
}

FN(jlong, new_1CDblRect_1_1SWIG_15)(JNIEnv *env, jclass c, jlong src, jobject o)
{
    REF(RECT, r, src);
    return ADDR(newDblRect(r->left, r->top, r->right, r->bottom));
}

FN(void, delete_1CDblRect)(JNIEnv *env, jclass c, jlong p) { free(PTR(DBLRECT, p)); }
FN(jlong, CDblRect_1SWIGUpcast)(JNIEnv *env, jclass c, jlong p) { return p; }
FN(jdouble, DBLRECT_1left_1get)(JNIEnv *env, jclass c, jlong p, jobject o) { return PTR(DBLRECT, p)->left; }
FN(jdouble, DBLRECT_1top_1get)(JNIEnv *env, jclass c, jlong p, jobject o) { return PTR(DBLRECT, p)->top; }
FN(jdouble, CDblRect_1Width)(JNIEnv *env, jclass c, jlong p, jobject o) { return PTR(DBLRECT, p)->right - PTR(DBLRECT, p)->left; }
FN(jdouble, CDblRect_1Height)(JNIEnv *env, jclass c, jlong p, jobject o) { return PTR(DBLRECT, p)->bottom - PTR(DBLRECT, p)->top; }

FN(jstring, DBLRECT_1toString)(JNIEnv *env, jclass c, jlong p, jobject o)
{
    char s[160];
    DBLRECT *r = PTR(DBLRECT, p);
    snprintf(s, sizeof s, "DBLRECT(%g, %g, %g, %g)", r->left, r->top, r->right, r->bottom);
    return (*env)->NewStringUTF(env, s);
}

FN(jlong, CDblRect_1TopLeft)(JNIEnv *env, jclass c, jlong p, jobject o)
{
    return ADDR(newDblPoint(PTR(DBLRECT, p)->left, PTR(DBLRECT, p)->top));
}

FN(void, CDblRect_1OffsetRect_1_1SWIG_10)(JNIEnv *env, jclass c, jlong p, jobject o, jdouble x, jdouble y)
{
    DBLRECT *r = PTR(DBLRECT, p);
    r->left += x; r->right += x;
    r->top += y; r->bottom += y;
}

FN(jlong, CDblRect_1add_1_1SWIG_10)(JNIEnv *env, jclass c, jlong p, jobject o, jlong pt, jobject pto)
{
    DBLRECT *r = PTR(DBLRECT, p);
    REF(DBLPOINT, d, pt);
    return ADDR(newDblRect(r->left + d->x, r->top + d->y, r->right + d->x, r->bottom + d->y));
}

FN(jlong, CDblRect_1substract_1_1SWIG_10)(JNIEnv *env, jclass c, jlong p, jobject o, jlong pt, jobject pto)
{
    DBLRECT *r = PTR(DBLRECT, p);
    REF(DBLPOINT, d, pt);
    return ADDR(newDblRect(r->left - d->x, r->top - d->y, r->right - d->x, r->bottom - d->y));
}

/* ---- CDblPoint / DBLPOINT ---- */

FN(jlong, new_1CDblPoint_1_1SWIG_12)(JNIEnv *env, jclass c, jdouble x, jdouble y) { return ADDR(newDblPoint(x, y)); }
FN(void, delete_1CDblPoint)(JNIEnv *env, jclass c, jlong p) { free(PTR(DBLPOINT, p)); }
FN(void, delete_1DBLPOINT)(JNIEnv *env, jclass c, jlong p) { free(PTR(DBLPOINT, p)); }
FN(jlong, CDblPoint_1SWIGUpcast)(JNIEnv *env, jclass c, jlong p) { return p; }
FN(jdouble, DBLPOINT_1x_1get)(JNIEnv *env, jclass c, jlong p, jobject o) { return PTR(DBLPOINT, p)->x; }
FN(jdouble, DBLPOINT_1y_1get)(JNIEnv *env, jclass c, jlong p, jobject o) { return PTR(DBLPOINT, p)->y; }
FN(void, DBLPOINT_1y_1set)(JNIEnv *env, jclass c, jlong p, jobject o, jdouble y) { PTR(DBLPOINT, p)->y = y; }

FN(jlong, CDblPoint_1add)(JNIEnv *env, jclass c, jlong p, jobject o, jlong pt, jobject pto)
{
    DBLPOINT *a = PTR(DBLPOINT, p);
    REF(DBLPOINT, d, pt);
    return ADDR(newDblPoint(a->x + d->x, a->y + d->y));
}

/* ---- MxMath free functions ---- */

FN(jdouble, RectWidth_1_1SWIG_11)(JNIEnv *env, jclass c, jlong p, jobject o)
{
    REF(DBLRECT, r, p);
    return r->right - r->left;
}

FN(jdouble, RectHeight_1_1SWIG_11)(JNIEnv *env, jclass c, jlong p, jobject o)
{
    REF(DBLRECT, r, p);
    return r->bottom - r->top;
}

FN(jlong, Center)(JNIEnv *env, jclass c, jlong p, jobject o)
{
    REF(DBLRECT, r, p);
    return ADDR(newDblPoint((r->left + r->right) / 2, (r->top + r->bottom) / 2));
}

/* the largest rect of aspect ratio ar (width / height) inside r, centred in it */
static DBLRECT fixedAspectRatio(DBLRECT r, double ar)
{
    double w = r.right - r.left, h = r.bottom - r.top;
    double fw = w, fh = h;
    if (w > h * ar)
        fw = h * ar;
    else
        fh = w / ar;
    r.left += (w - fw) / 2;
    r.top += (h - fh) / 2;
    r.right = r.left + fw;
    r.bottom = r.top + fh;
    return r;
}

FN(jlong, GetFixedAspectRatioRect_1_1SWIG_11)(JNIEnv *env, jclass c, jlong p, jobject o, jdouble ar)
{
    REF(RECT, r, p);
    DBLRECT d = { r->left, r->top, r->right, r->bottom };
    d = fixedAspectRatio(d, ar);
    int left = roundInt(d.left), top = roundInt(d.top);
    return ADDR(newRect(left, top, left + roundInt(d.right - d.left), top + roundInt(d.bottom - d.top)));
}

FN(jlong, GetFixedAspectRatioRect_1_1SWIG_13)(JNIEnv *env, jclass c, jlong p, jobject o, jdouble ar)
{
    REF(DBLRECT, r, p);
    DBLRECT d = fixedAspectRatio(*r, ar);
    return ADDR(newDblRect(d.left, d.top, d.right, d.bottom));
}

/* coordinates from a resolution resCurrent to resNew: x * new.cx / cur.cx, y * new.cy / cur.cy */
FN(jlong, RescaleDblRect)(JNIEnv *env, jclass c, jlong p, jobject o, jlong pn, jobject on, jlong pc, jobject oc)
{
    REF(DBLRECT, r, p);
    REF(SIZE, sn, pn);
    REF(SIZE, sc, pc);
    double sx = (double)sn->cx / sc->cx, sy = (double)sn->cy / sc->cy;
    return ADDR(newDblRect(r->left * sx, r->top * sy, r->right * sx, r->bottom * sy));
}

FN(jdouble, RotateAspectRatio)(JNIEnv *env, jclass c, jdouble ar, jint rotation)
{
    int q = rotation & GRAPHIC_ROTATION_MASK;
    return (q == GRAPHIC_ROTATION_90_DEGREES || q == GRAPHIC_ROTATION_270_DEGREES) ? 1 / ar : ar;
}

/* quarter turns clockwise about (cx, cy); the result is normalized (left <= right, top <= bottom) */
static DBLRECT *rotateRect(const DBLRECT *r, int rotation, double cx, double cy)
{
    double x1 = r->left - cx, y1 = r->top - cy, x2 = r->right - cx, y2 = r->bottom - cy, t;
    int q;
    for (q = rotation & GRAPHIC_ROTATION_MASK; q > 0; q--) { /* (x, y) -> (-y, x) */
        t = x1; x1 = -y1; y1 = t;
        t = x2; x2 = -y2; y2 = t;
    }
    return newDblRect(cx + fmin(x1, x2), cy + fmin(y1, y2), cx + fmax(x1, x2), cy + fmax(y1, y2));
}

FN(jlong, RotateRect_1_1SWIG_10)(JNIEnv *env, jclass c, jlong p, jobject o, jint rotation, jdouble cx, jdouble cy)
{
    REF(DBLRECT, r, p);
    return ADDR(rotateRect(r, rotation, cx, cy));
}

/* without a centre the rect turns about its own centre */
FN(jlong, RotateRect_1_1SWIG_12)(JNIEnv *env, jclass c, jlong p, jobject o, jint rotation)
{
    REF(DBLRECT, r, p);
    return ADDR(rotateRect(r, rotation, (r->left + r->right) / 2, (r->top + r->bottom) / 2));
}

/*
 * Monitor (view) and destination (render) coordinates. rcDisplay is the area of the monitor that
 * shows the render output of size szeRender. MonitorRectToDstRect takes a rect relative to that
 * area's top-left (the caller subtracts it first) and scales it to render pixels;
 * DstRectToMonitorRect scales back and places the result in monitor coordinates.
 */
FN(jlong, MonitorRectToDstRect)(JNIEnv *env, jclass c, jlong pm, jobject om, jlong pd, jobject od, jlong ps, jobject os)
{
    REF(RECT, m, pm);
    REF(RECT, d, pd);
    REF(SIZE, s, ps);
    double sx = (double)s->cx / (d->right - d->left), sy = (double)s->cy / (d->bottom - d->top);
    return ADDR(newRect(roundInt(m->left * sx), roundInt(m->top * sy), roundInt(m->right * sx), roundInt(m->bottom * sy)));
}

FN(jlong, DstRectToMonitorRect)(JNIEnv *env, jclass c, jlong pr, jobject or, jlong pd, jobject od, jlong ps, jobject os)
{
    REF(RECT, r, pr);
    REF(RECT, d, pd);
    REF(SIZE, s, ps);
    double sx = (double)(d->right - d->left) / s->cx, sy = (double)(d->bottom - d->top) / s->cy;
    return ADDR(newRect(d->left + roundInt(r->left * sx), d->top + roundInt(r->top * sy),
                        d->left + roundInt(r->right * sx), d->top + roundInt(r->bottom * sy)));
}

/* ---- GraphicRotationFlags ---- */

FN(jint, GRAPHIC_1ROTATION_1NONE_1get)(JNIEnv *env, jclass c) { return GRAPHIC_ROTATION_NONE; }
FN(jint, GRAPHIC_1ROTATION_190_1DEGREES_1get)(JNIEnv *env, jclass c) { return GRAPHIC_ROTATION_90_DEGREES; }
FN(jint, GRAPHIC_1ROTATION_1180_1DEGREES_1get)(JNIEnv *env, jclass c) { return GRAPHIC_ROTATION_180_DEGREES; }
FN(jint, GRAPHIC_1ROTATION_1270_1DEGREES_1get)(JNIEnv *env, jclass c) { return GRAPHIC_ROTATION_270_DEGREES; }
FN(jint, GRAPHIC_1ROTATION_1MASK_1get)(JNIEnv *env, jclass c) { return GRAPHIC_ROTATION_MASK; }
