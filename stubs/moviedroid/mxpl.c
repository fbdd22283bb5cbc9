/* Stand-in for the app's native video engine (libmoviedroid): saving an arrangement to its
 * .mxpl XML file and loading it back. Each entry is an element named after its kind (video,
 * photo, audio, title) with a file attribute, as ProjectFileParser reads it; effects with their
 * typed values and transitions follow. Loading calls onLoadArrangement, onCreatePlaylistEntry
 * (loaded) per entry, then onLoadedArrangement. */
#include "moviedroid.h"
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static const char *TAGS[] = {"unknown", "video", "audio", "photo", "title"};
static const char *TYPES[] = {"int", "long", "float", "double"};

static void put_esc(FILE *f, const char *s) {
    for (; s && *s; s++) {
        switch (*s) {
        case '<': fputs("&lt;", f); break;
        case '>': fputs("&gt;", f); break;
        case '&': fputs("&amp;", f); break;
        case '"': fputs("&quot;", f); break;
        case '\n': fputs("&#10;", f); break;
        default: fputc(*s, f);
        }
    }
}

int mxpl_save(Arr *a, const char *file) {
    Entry *es[1024];
    int i, k, n = track_sorted(a, -1, es, 1024);
    FILE *f = fopen(file, "w");
    if (!f) return 0;
    fprintf(f, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<arrangement version=\"1\">\n");
    LOCK();
    for (i = 0; i < n; i++) {
        Entry *e = es[i];
        fprintf(f, " <%s id=\"%d\" track=\"%d\" file=\"", TAGS[e->kind], e->id, e->track);
        put_esc(f, e->file);
        fprintf(f, "\" start=\"%lld\" end=\"%lld\" mediastart=\"%lld\" mediaend=\"%lld\" mediaduration=\"%lld\""
                   " width=\"%d\" height=\"%d\" audio=\"%d\" framerate=\"%d/%d\" samplerate=\"%d\" channels=\"%d\" bits=\"%d\"",
                (long long)e->start, (long long)e->end, (long long)e->mstart, (long long)e->mend, (long long)e->mdur,
                e->w, e->h, e->has_audio, e->fr_num, e->fr_den, e->rate, e->ch, e->bits);
        if (e->kind == ST_TITLE) {
            fputs(" text=\"", f); put_esc(f, e->text);
            fputs("\" font=\"", f); put_esc(f, e->font);
            fprintf(f, "\" size=\"%d\" color=\"%d\" viewwidth=\"%d\" viewheight=\"%d\"", e->fsize, e->color, e->vw, e->vh);
        }
        fputs(">\n", f);
        for (k = 0; k < e->nfx; k++) {
            Effect *x = md_get(e->fx[k], K_EFFECT);
            int p;
            if (!x) continue;
            fputs("  <effect name=\"", f); put_esc(f, x->name); fputs("\">\n", f);
            for (p = 0; p < x->nparams; p++) {
                Param *q = &x->p[p];
                fprintf(f, "   <param id=\"%d\" type=\"%s\" value=\"", q->id, TYPES[q->type]);
                if (q->type == PT_INT) fprintf(f, "%d", q->v.i);
                else if (q->type == PT_LONG) fprintf(f, "%lld", (long long)q->v.l);
                else if (q->type == PT_FLOAT) fprintf(f, "%.9g", q->v.f);
                else fprintf(f, "%.17g", q->v.d);
                fputs("\"/>\n", f);
            }
            fputs("  </effect>\n", f);
        }
        fprintf(f, " </%s>\n", TAGS[e->kind]);
    }
    for (i = 0; i < n; i++) {
        Trans *t = md_get(es[i]->trans_out, K_TRANS);
        if (!t) t = md_get(es[i]->trans_in, K_TRANS);
        if (!t || (t->out_ple && t->out_ple != es[i]->id)) continue; /* once per transition */
        fputs(" <transition name=\"", f); put_esc(f, t->name);
        fprintf(f, "\" out=\"%d\" in=\"%d\" length=\"%lld\"/>\n", t->out_ple, t->in_ple, (long long)t->len);
    }
    UNLOCK();
    fputs("</arrangement>\n", f);
    return fclose(f) == 0;
}

/* ---- a small reader for the files written above ---- */
typedef struct { char name[32]; int end, nattr; char *key[24], *val[24]; } Tag;

static char *unesc(char *s, char *e) {
    char *r = malloc(e - s + 1), *o = r;
    while (s < e) {
        if (*s != '&') { *o++ = *s++; continue; }
        if (!strncmp(s, "&lt;", 4)) { *o++ = '<'; s += 4; }
        else if (!strncmp(s, "&gt;", 4)) { *o++ = '>'; s += 4; }
        else if (!strncmp(s, "&amp;", 5)) { *o++ = '&'; s += 5; }
        else if (!strncmp(s, "&quot;", 6)) { *o++ = '"'; s += 6; }
        else if (!strncmp(s, "&apos;", 6)) { *o++ = '\''; s += 6; }
        else if (!strncmp(s, "&#10;", 5)) { *o++ = '\n'; s += 5; }
        else *o++ = *s++;
    }
    *o = 0;
    return r;
}

static char *next_tag(char *p, Tag *t) {
    int i;
    for (i = 0; i < t->nattr; i++) { free(t->key[i]); free(t->val[i]); }
    memset(t, 0, sizeof *t);
    while ((p = strchr(p, '<')) && (p[1] == '?' || p[1] == '!')) p++;
    if (!p) return NULL;
    p++;
    if (*p == '/') { t->end = 1; p++; }
    for (i = 0; *p && !strchr(" \t\r\n/>", *p); p++)
        if (i < 31) t->name[i++] = *p;
    while (*p && *p != '>') {
        char *k, *v;
        while (*p && strchr(" \t\r\n/", *p)) p++;
        if (*p == '>' || !*p) break;
        k = p;
        while (*p && *p != '=' && *p != '>') p++;
        if (*p != '=' || p[1] != '"') break;
        v = p + 2;
        p = strchr(v, '"');
        if (!p) return NULL;
        if (t->nattr < 24) {
            t->key[t->nattr] = unesc(k, v - 2);
            t->val[t->nattr++] = unesc(v, p);
        }
        p++;
    }
    return *p ? p + 1 : NULL;
}

static const char *attr(Tag *t, const char *k) {
    int i;
    for (i = 0; i < t->nattr; i++)
        if (!strcmp(t->key[i], k)) return t->val[i];
    return "";
}
#define LL(t, k) atoll(attr(t, k))

int mxpl_load(JNIEnv *env, const char *file) {
    FILE *f = fopen(file, "rb");
    char *buf, *p;
    long size;
    Tag t = {{0}};
    Arr *a;
    Entry *e = NULL;
    Effect fx;
    char fxname[256] = "";
    int map[2][1024], nmap = 0, i, arr;
    Job *j;
    if (!f) return 0;
    fseek(f, 0, SEEK_END);
    size = ftell(f);
    fseek(f, 0, SEEK_SET);
    buf = calloc(1, size + 1);
    if (fread(buf, 1, size, f) != (size_t)size || !strstr(buf, "<arrangement")) { fclose(f); free(buf); return 0; }
    fclose(f);
    arr = arr_create();
    a = arr_get(arr);
    j = job_new("onLoadArrangement", "(ILjava/lang/String;)V");
    job_int(j, arr); job_str(j, file);
    job_post(j);
    for (p = buf; (p = next_tag(p, &t));) {
        int kind;
        for (kind = ST_VIDEO; kind <= ST_TITLE && strcmp(t.name, TAGS[kind]); kind++)
            ;
        if (kind <= ST_TITLE && !t.end) {
            e = ple_new(a, (int)LL(&t, "track"), kind, attr(&t, "file"));
            LOCK();
            e->start = LL(&t, "start"); e->end = LL(&t, "end");
            e->mstart = LL(&t, "mediastart"); e->mend = LL(&t, "mediaend"); e->mdur = LL(&t, "mediaduration");
            e->w = (int)LL(&t, "width"); e->h = (int)LL(&t, "height"); e->has_audio = (int)LL(&t, "audio");
            sscanf(attr(&t, "framerate"), "%d/%d", &e->fr_num, &e->fr_den);
            e->rate = (int)LL(&t, "samplerate"); e->ch = (int)LL(&t, "channels"); e->bits = (int)LL(&t, "bits");
            if (kind == ST_TITLE) {
                e->text = md_strdup(attr(&t, "text")); e->font = md_strdup(attr(&t, "font"));
                e->fsize = (int)LL(&t, "size"); e->color = (int)LL(&t, "color");
                e->vw = (int)LL(&t, "viewwidth"); e->vh = (int)LL(&t, "viewheight");
            }
            UNLOCK();
            if (nmap < 1024) { map[0][nmap] = (int)LL(&t, "id"); map[1][nmap++] = e->id; }
        } else if (kind <= ST_TITLE) {
            e = NULL;
        } else if (!strcmp(t.name, "effect") && !t.end) {
            memset(&fx, 0, sizeof fx);
            snprintf(fxname, sizeof fxname, "%s", attr(&t, "name"));
        } else if (!strcmp(t.name, "param") && fx.nparams < MAX_PARAMS) {
            Param *q = &fx.p[fx.nparams++];
            const char *type = attr(&t, "type"), *v = attr(&t, "value");
            q->id = (int)LL(&t, "id");
            q->set = 1;
            for (q->type = 0; q->type < PT_DOUBLE && strcmp(type, TYPES[q->type]); q->type++)
                ;
            if (q->type == PT_INT) q->v.i = atoi(v);
            else if (q->type == PT_LONG) q->v.l = atoll(v);
            else if (q->type == PT_FLOAT) q->v.f = (float)atof(v);
            else q->v.d = atof(v);
        } else if (!strcmp(t.name, "effect") && t.end && e) {
            fx.name = fxname;
            effect_create(env, e, fxname, &fx);
        } else if (!strcmp(t.name, "transition")) {
            int o = 0, in = 0, oo = (int)LL(&t, "out"), io = (int)LL(&t, "in");
            for (i = 0; i < nmap; i++) {
                if (oo && map[0][i] == oo) o = map[1][i];
                if (io && map[0][i] == io) in = map[1][i];
            }
            trans_create(env, a, o, in, attr(&t, "name"), LL(&t, "length"), 1);
        }
    }
    next_tag(buf, &t); /* frees the last attributes */
    free(buf);
    {
        Entry *es[1024];
        int n = track_sorted(a, -1, es, 1024);
        for (i = 0; i < n; i++) {
            j = job_new("onCreatePlaylistEntry", "(IILjava/lang/String;IZ)V");
            job_int(j, arr); job_int(j, es[i]->id); job_str(j, es[i]->file); job_int(j, es[i]->track); job_bool(j, 1);
            job_post(j);
        }
    }
    j = job_new("onLoadedArrangement", "(ILjava/lang/String;)V");
    job_int(j, arr); job_str(j, file);
    job_post(j);
    return 1;
}

#define PA(name) Java_com_dravalor_moviedroid_vimapp_ProjectAdapter_##name
JNIEXPORT jboolean JNICALL PA(nativeSaveArrangement)(JNIEnv *env, jobject self, jint arr, jstring file) {
    Arr *a = arr_get(arr);
    char *f = md_strdup_j(env, file);
    int ok = a && f && mxpl_save(a, f);
    Job *j;
    if (ok) { j = job_new("onSaveArrangement", "(I)V"); job_int(j, arr); }
    else { j = job_new("onError", "(II)V"); job_int(j, (jint)0x80004005); job_int(j, 5 /* SAVEARRANGEMENT */); }
    job_post(j);
    free(f);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL PA(nativeLoadArrangement)(JNIEnv *env, jobject self, jstring file) {
    char *f = md_strdup_j(env, file);
    int ok = f && mxpl_load(env, f);
    if (!ok) {
        Job *j = job_new("onError", "(II)V");
        job_int(j, (jint)0x80004005); job_int(j, 6 /* LOADARRANGEMENT */);
        job_post(j);
    }
    free(f);
    return ok ? JNI_TRUE : JNI_FALSE;
}
