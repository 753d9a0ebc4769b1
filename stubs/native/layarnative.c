/*
 * Stand-in for libLayarNative, the renderer, scene graph and image tracker library that the Java
 * code loads and that is not rebuilt here. It draws nothing, decodes no QR code and tracks no
 * image: it exports every native that the Java code declares and keeps plain state per handle,
 * so the Java side runs. The Maven build compiles it into target/libLayarNative.so.
 *
 * Drawing (onDrawFrame) only tells each node's Java object, through visibilityChanged, when it
 * comes into view or leaves it: a node is in view while it and every node above it, up to the
 * renderer's camera, world, detach or UI node, are enabled.
 *
 * Handles: each alloc returns a new non-zero number (never reused) into one table; delete and
 * destroy free it and accept 0, unknown or freed handles, in any order and on any thread.
 *
 * Java types looked up (FindClass, from the class loader of the calling class):
 *   com/pelvalia/player/scenegraph/JNINode                           <init>(J)V; JNINode[]
 *   com/pelvalia/core/scenegraph/SceneGraph                          <init>(J)V
 *   com/pelvalia/core/rendering/opengl/shaders/GenericShaderManager  <init>(J)V
 *   com/pelvalia/core/scenegraph/DetachmentResult                    <init>(J)V
 *   com/pelvalia/core/scenegraph/drivers/AABBFitDriver               <init>(J)V
 *   com/pelvalia/core/rendering/AbstractRenderable                   <init>(J)V
 *   java/lang/String                                                 String[]
 * and the long field "ptr" of the Node and ARRenderer objects passed in. Picking finds nothing
 * (there is no geometry) and returns null, so Node and PickResult are never looked up.
 *
 * Tracking: timestamps are nanoseconds (currentTimestamp reads CLOCK_MONOTONIC), the camera delay
 * boundaries milliseconds. getDetectedKeys(ts) lists the active targets while tracking is enabled
 * and the last frame added has a timestamp t with ts - upper <= t <= ts + lower; otherwise none.
 * An active target has an identity model-view matrix; its size is the width and height of its
 * file when that is a PNG or JPEG image, else 1x1.
 *
 * QR codes: the host (a test) says which code the camera frames show with the static native
 * com.pelvalia.NativeLibraries.showQRCode(String text), null for none. A frame added while QR
 * tracking is active holds that code, and the tracker then reports it among the detected keys
 * like a target: its key is its text, isQRCode and getQRCodeData answer for it, with an identity
 * model-view matrix.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define JNINODE "com/pelvalia/player/scenegraph/JNINode"

/* What a handle stands for, where the stand-in needs to know it. */
enum { PLAIN, TARGET, GRAPH, SHADERS, CAMERA, WORLD, DETACH, UI, HELPER, IMAGE, BACKDROP, FIT };
static const char *const wrapper[] = {
	[GRAPH] = "com/pelvalia/core/scenegraph/SceneGraph",
	[SHADERS] = "com/pelvalia/core/rendering/opengl/shaders/GenericShaderManager",
	[CAMERA] = JNINODE, [WORLD] = JNINODE, [DETACH] = JNINODE, [UI] = JNINODE,
	[HELPER] = JNINODE, [IMAGE] = JNINODE, [BACKDROP] = JNINODE,
	[FIT] = "com/pelvalia/core/scenegraph/drivers/AABBFitDriver",
};
static const char *const label[FIT + 1] = {
	[CAMERA] = "camera", [WORLD] = "world", [DETACH] = "detach", [UI] = "ui",
	[HELPER] = "helper", [IMAGE] = "image", [BACKDROP] = "backdrop",
};
enum { ZOOM, PANX, PANY, YAW, PITCH }; /* AABBFitDriver values in f[] */

typedef struct {
	int kind;
	jlong owner;          /* the renderer, detachment result or tracker this belongs to */
	int owns;             /* something has belonged to this */
	jlong parent, graph;  /* nodes: parent node and scene graph */
	int on;               /* node enabled; tracking enabled (starts 1) */
	int flag;             /* target active; looping; playing; image data; allows yaw and pitch;
	                         tracker has a frame */
	jlong t, lower, upper; /* tracker: last frame time, camera delay boundaries */
	float f[16];          /* transform (starts identity); fit driver values; target size */
	char *text;           /* node label, target key; tracker: the QR code in its last frame */
	jobject self;         /* global ref to the Java wrapper handed back for this handle */
	jweak node;           /* a JNINode's Java object */
	int seen, qr;         /* node drawn visible; tracker: QR tracking active */
} H;

static H **tab;
static jlong count = 1, cap;
static pthread_mutex_t lock;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	pthread_mutexattr_t a;
	pthread_mutexattr_init(&a);
	pthread_mutexattr_settype(&a, PTHREAD_MUTEX_RECURSIVE);
	pthread_mutex_init(&lock, &a);
	return JNI_VERSION_1_6;
}

#define L pthread_mutex_lock(&lock)
#define U pthread_mutex_unlock(&lock)
#define EACH(i) for (jlong i = 1; i < count; i++) if (tab[i])

static H *get(jlong h)
{
	H *p;
	L;
	p = h > 0 && h < count ? tab[h] : NULL;
	U;
	return p;
}

static jlong add(int kind, jlong owner)
{
	H *p = calloc(1, sizeof *p);
	jlong h;
	p->kind = kind;
	p->owner = owner;
	p->on = 1;
	for (int i = 0; i < 16; i++)
		p->f[i] = i % 5 == 0; /* identity; for a fit driver: zoom 1, no pan, yaw or pitch */
	L;
	if (count >= cap)
		tab = realloc(tab, (cap = cap ? 2 * cap : 1024) * sizeof *tab);
	tab[h = count++] = p;
	if (get(owner))
		tab[owner]->owns = 1;
	U;
	return h;
}

/* Frees a handle. What it owns goes too, except what has a Java wrapper: that is let go, and
 * the wrapper's finalizer frees it later. */
static void del(JNIEnv *e, jlong h)
{
	H *p;
	L;
	if ((p = get(h))) {
		tab[h] = NULL;
		if (p->owns) EACH(i) if (tab[i]->owner == h) {
			if (!tab[i]->self)
				del(e, i);
			else {
				(*e)->DeleteGlobalRef(e, tab[i]->self);
				tab[i]->self = NULL;
				tab[i]->owner = 0;
			}
		}
		if (p->self)
			(*e)->DeleteGlobalRef(e, p->self);
		if (p->node)
			(*e)->DeleteWeakGlobalRef(e, p->node);
		free(p->text);
		free(p);
	}
	U;
}

static char *str(JNIEnv *e, jstring s)
{
	const char *c;
	char *copy;
	if (!s)
		return NULL;
	c = (*e)->GetStringUTFChars(e, s, NULL);
	copy = strdup(c);
	(*e)->ReleaseStringUTFChars(e, s, c);
	return copy;
}

static jfloatArray floats(JNIEnv *e, const float *v, int n)
{
	jfloatArray a = (*e)->NewFloatArray(e, n);
	(*e)->SetFloatArrayRegion(e, a, 0, n, v);
	return a;
}

static jlong ptr_of(JNIEnv *e, jobject o)
{
	return o ? (*e)->GetLongField(e, o, (*e)->GetFieldID(e, (*e)->GetObjectClass(e, o), "ptr", "J")) : 0;
}

static jobject wrap(JNIEnv *e, const char *name, jlong h)
{
	jclass c = (*e)->FindClass(e, name);
	return c ? (*e)->NewObject(e, c, (*e)->GetMethodID(e, c, "<init>", "(J)V"), h) : NULL;
}

static jlong find(JNIEnv *e, jlong owner, int kind);

/* A handle with a lasting Java wrapper, owned by owner; a node goes under parent, or at the
 * top of its renderer's scene graph. */
static jlong make(JNIEnv *e, jlong owner, int kind, jlong parent)
{
	jlong h = add(kind, owner);
	H *p = get(h), *q = get(parent);
	p->self = (*e)->NewGlobalRef(e, wrap(e, wrapper[kind], h));
	if (label[kind]) {
		p->text = strdup(label[kind]);
		p->parent = parent;
		p->graph = q ? q->graph : find(e, owner, GRAPH);
	}
	return h;
}

/* The owner's part of that kind, made on first use. */
static jlong find(JNIEnv *e, jlong owner, int kind)
{
	jlong h = 0;
	L;
	if (get(owner)) {
		EACH(i) if (tab[i]->owner == owner && tab[i]->kind == kind) {
			h = i;
			break;
		}
		if (!h)
			h = make(e, owner, kind, 0);
	}
	U;
	return h;
}

static jobject part(JNIEnv *e, jlong owner, int kind)
{
	H *p = get(find(e, owner, kind));
	return p ? p->self : NULL;
}

static jobjectArray nodes(JNIEnv *e, jlong owner, int kind)
{
	jsize n = 0;
	jobjectArray a;
	L;
	EACH(i) n += tab[i]->owner == owner && tab[i]->kind == kind;
	a = (*e)->NewObjectArray(e, n, (*e)->FindClass(e, JNINODE), NULL);
	n = 0;
	EACH(i) if (tab[i]->owner == owner && tab[i]->kind == kind)
		(*e)->SetObjectArrayElement(e, a, n++, tab[i]->self);
	U;
	return a;
}

static void dump(FILE *out, jlong graph, jlong parent, int depth)
{
	EACH(i) if (tab[i]->graph == graph && tab[i]->parent == parent) {
		fprintf(out, "%*s%s%s\n", 2 * depth, "", tab[i]->text ? tab[i]->text : "",
		        tab[i]->on ? "" : " (disabled)");
		dump(out, graph, i, depth + 1);
	}
}

static FILE *open_file(const char *path)
{
	return path ? fopen(strncmp(path, "file://", 7) ? path : path + 7, "rb") : NULL;
}

/* Width and height from a PNG or JPEG header; 1x1 for anything else. */
static void image_size(const char *path, float *wh)
{
	unsigned char b[24] = {0};
	FILE *f = open_file(path);
	wh[0] = wh[1] = 1;
	if (!f)
		return;
	if (fread(b, 1, 24, f) == 24 && !memcmp(b, "\x89PNG", 4)) {
		wh[0] = (unsigned long)b[16] << 24 | b[17] << 16 | b[18] << 8 | b[19];
		wh[1] = (unsigned long)b[20] << 24 | b[21] << 16 | b[22] << 8 | b[23];
	} else if (b[0] == 0xFF && b[1] == 0xD8 && !fseek(f, 2, SEEK_SET)) {
		/* segments up to the first frame header, SOF0-SOF15 without DHT, JPG and DAC */
		while (fread(b, 1, 4, f) == 4 && b[0] == 0xFF) {
			if (b[1] >= 0xC0 && b[1] <= 0xCF && b[1] != 0xC4 && b[1] != 0xC8 && b[1] != 0xCC) {
				if (fread(b, 1, 5, f) == 5) {
					wh[0] = b[3] << 8 | b[4];
					wh[1] = b[1] << 8 | b[2];
				}
				break;
			}
			fseek(f, (b[2] << 8 | b[3]) - 2, SEEK_CUR);
		}
	}
	fclose(f);
}

static H *target(jlong tracker, JNIEnv *e, jstring key)
{
	char *k = str(e, key);
	H *t = NULL;
	L;
	EACH(i) if (tab[i]->owner == tracker && tab[i]->kind == TARGET && k && !strcmp(tab[i]->text, k)) {
		t = tab[i];
		break;
	}
	U;
	free(k);
	return t;
}

static jobjectArray keys(JNIEnv *e, jlong tracker, int detected)
{
	jsize n = 0;
	jobjectArray a;
	const char *qr;
	L;
	qr = detected ? get(tracker)->text : NULL;
	EACH(i) n += detected && tab[i]->owner == tracker && tab[i]->kind == TARGET && tab[i]->flag;
	a = (*e)->NewObjectArray(e, n + (qr != NULL), (*e)->FindClass(e, "java/lang/String"), NULL);
	n = 0;
	EACH(i) if (detected && tab[i]->owner == tracker && tab[i]->kind == TARGET && tab[i]->flag)
		(*e)->SetObjectArrayElement(e, a, n++, (*e)->NewStringUTF(e, tab[i]->text));
	if (qr)
		(*e)->SetObjectArrayElement(e, a, n, (*e)->NewStringUTF(e, qr));
	U;
	return a;
}

/* The QR code that the camera frames show (the test's NativeLibraries.showQRCode), and whether
 * key is the code in the tracker's last frame. */
static char *qr_shown;
static int is_qr(JNIEnv *e, jlong tracker, jstring key)
{
	H *p;
	char *k = str(e, key);
	int is;
	L;
	p = get(tracker);
	is = p && p->text && k && !strcmp(p->text, k);
	U;
	free(k);
	return is;
}

/* Every native binds by its short name; static and instance natives both take (env, jobject). */
#define FN(ret, name, ...) JNIEXPORT ret JNICALL Java_com_pelvalia_##name(JNIEnv *e, jobject c, ##__VA_ARGS__)
#define NOP(name, ...) FN(void, name, ##__VA_ARGS__) {}
#define NEW(name, ...) FN(jlong, name, ##__VA_ARGS__) { return add(PLAIN, 0); }
#define DEL(name) FN(void, name, jlong h) { del(e, h); }
#define SET(name, field, value, ...) FN(void, name, jlong h, ##__VA_ARGS__) { H *p = get(h); if (p) p->field = value; }
#define GET(ret, name, field) FN(ret, name, jlong h) { H *p = get(h); return p ? p->field : 0; }
#define PART(name, kind) FN(jobject, name, jlong h) { return part(e, h, kind); }
#define NODES(name, kind) FN(jobjectArray, name, jlong h) { return nodes(e, h, kind); }

/* camera */
NEW(camera_CameraRenderManager_alloc)
NOP(camera_CameraRenderManager_initialize, jlong h, jboolean flipped, jint width, jint height)
NOP(camera_CameraRenderManager_cleanup, jlong h)
NOP(camera_CameraRenderManager_processFrame, jlong h, jlong ts, jfloatArray matrix)
FN(jlong, camera_CameraRenderManager_currentTimestamp, jlong h)
{
	struct timespec now;
	clock_gettime(CLOCK_MONOTONIC, &now);
	return (jlong)now.tv_sec * 1000000000 + now.tv_nsec;
}
NEW(camera_YUVTextureHolder_alloc, jint width, jint height)
NOP(camera_YUVTextureHolder_setupYUVFrame, jlong h, jbyteArray frame)

/* core.model.Player */
NEW(core_model_Player_alloc)
DEL(core_model_Player_delete)
DEL(core_model_Player_destroy)
NOP(core_model_Player_playerOpeningFailed, jlong h)
NOP(core_model_Player_playerOpeningSucceeded, jlong h)
NOP(core_model_Player_playerStalled, jlong h)
NOP(core_model_Player_playerResumed, jlong h)
NOP(core_model_Player_playerEnded, jlong h)
NOP(core_model_Player_playerFailed, jlong h)
SET(core_model_Player_setLooping, flag, v, jboolean v)
GET(jboolean, core_model_Player_isLooping, flag)

/* core.rendering */
DEL(core_rendering_AbstractRenderable_delete)
NOP(core_rendering_AbstractRenderable_reset, jlong h)
NEW(core_rendering_opengl_VideoTexture_alloc, jobject player, jboolean nativeTexture)
DEL(core_rendering_opengl_VideoTexture_delete)
NOP(core_rendering_opengl_VideoTexture_reset, jlong h)
DEL(core_rendering_opengl_VideoTexture_destroy)
NOP(core_rendering_opengl_VideoTexture_setTextureMatrix, jlong h, jfloatArray matrix)
NOP(core_rendering_opengl_VideoTexture_setSize, jlong h, jint width, jint height)
NOP(core_rendering_opengl_VideoTexture_play, jlong h)
NOP(core_rendering_opengl_VideoTexture_setSplitAlpha, jlong h, jboolean splitAlpha)
NEW(core_rendering_opengl_renderables_AudioRenderable_alloc, jobject player, jobject shaders,
    jobject play, jobject pause, jobject throbber, jboolean hasPreview, jboolean playWhenVisible)
GET(jboolean, core_rendering_opengl_renderables_AudioRenderable_isPlaying, flag)
SET(core_rendering_opengl_renderables_AudioRenderable_play, flag, 1)
SET(core_rendering_opengl_renderables_AudioRenderable_pause, flag, 0)
NEW(core_rendering_opengl_renderables_VideoRenderable_alloc, jobject player, jobject texture,
    jobject shaders, jobject play, jobject pause, jobject playThrobber, jobject pauseThrobber,
    jboolean playWhenVisible)
DEL(core_rendering_opengl_renderables_VideoRenderable_delete)
NOP(core_rendering_opengl_renderables_VideoRenderable_setPreviewRenderable, jlong h, jobject r)
DEL(core_rendering_opengl_shaders_GenericShaderManager_delete)

/* core.scenegraph: a dump of the node labels, indented under their parents */
NEW(core_scenegraph_SceneGraph_alloc)
DEL(core_scenegraph_SceneGraph_delete)
FN(void, core_scenegraph_SceneGraph_addNode, jlong g, jobject parent, jobject child)
{
	jlong ph = ptr_of(e, parent);
	H *p = get(ph), *n = get(ptr_of(e, child));
	if (p && !p->graph)
		p->graph = g;
	if (n) {
		n->parent = ph;
		n->graph = g;
	}
}
FN(void, core_scenegraph_SceneGraph_removeNode, jlong g, jobject node)
{
	H *n = get(ptr_of(e, node));
	if (n)
		n->parent = n->graph = 0;
}
FN(jstring, core_scenegraph_SceneGraph_toString, jlong g)
{
	char *text = NULL;
	size_t size;
	jstring s;
	FILE *out = open_memstream(&text, &size);
	L;
	if (get(g))
		dump(out, g, 0, 0);
	U;
	fclose(out);
	s = (*e)->NewStringUTF(e, text);
	free(text);
	return s;
}
FN(void, core_scenegraph_SceneGraphUtils_clearDetachNode, jobject renderer)
{
	jlong d = find(e, ptr_of(e, renderer), DETACH);
	L;
	EACH(i) if (d && tab[i]->parent == d)
		tab[i]->parent = tab[i]->graph = 0;
	U;
}
/* A helper node under the detach node for each reference image, with an image and a backdrop node;
 * the reference image's children move under its helper. */
FN(jobject, core_scenegraph_SceneGraphUtils_detachWithBestFacingCameraHelper, jobject renderer,
   jobject detachNode, jobjectArray images, jobjectArray transforms, jobject cameraNode, jlong ts,
   jfloat facingThreshold)
{
	jlong r = add(PLAIN, 0), d = ptr_of(e, detachNode);
	for (jsize i = 0, n = images ? (*e)->GetArrayLength(e, images) : 0; i < n; i++) {
		jlong helper = make(e, r, HELPER, d), image = ptr_of(e, (*e)->GetObjectArrayElement(e, images, i));
		make(e, r, IMAGE, helper);
		make(e, r, BACKDROP, helper);
		L;
		EACH(j) if (image && tab[j]->parent == image)
			tab[j]->parent = helper;
		U;
	}
	return wrap(e, "com/pelvalia/core/scenegraph/DetachmentResult", r);
}
DEL(core_scenegraph_DetachmentResult_delete)
PART(core_scenegraph_DetachmentResult_getAABBFitDriver, FIT)
NODES(core_scenegraph_DetachmentResult_getHelperNodes, HELPER)
NODES(core_scenegraph_DetachmentResult_getImageNodes, IMAGE)
NODES(core_scenegraph_DetachmentResult_getBackdropNodes, BACKDROP)

/* core.scenegraph.drivers */
DEL(core_scenegraph_drivers_AABBFitDriver_delete)
GET(jfloat, core_scenegraph_drivers_AABBFitDriver_getZoom, f[ZOOM])
SET(core_scenegraph_drivers_AABBFitDriver_setZoom, f[ZOOM], v, jfloat v, jfloat about, jboolean animate)
FN(jfloatArray, core_scenegraph_drivers_AABBFitDriver_getPanning, jlong h)
{
	H *p = get(h);
	float none[2] = {0, 0};
	return floats(e, p ? p->f + PANX : none, 2);
}
FN(void, core_scenegraph_drivers_AABBFitDriver_setPanning, jlong h, jfloat x, jfloat y, jfloat dx,
   jfloat dy, jboolean animate)
{
	H *p = get(h);
	if (p) {
		p->f[PANX] = x;
		p->f[PANY] = y;
	}
}
GET(jfloat, core_scenegraph_drivers_AABBFitDriver_getPitch, f[PITCH])
SET(core_scenegraph_drivers_AABBFitDriver_setPitch, f[PITCH], v, jfloat v, jfloat offsetZ, jboolean animate)
GET(jfloat, core_scenegraph_drivers_AABBFitDriver_getYaw, f[YAW])
SET(core_scenegraph_drivers_AABBFitDriver_setYaw, f[YAW], v, jfloat v, jfloat about, jboolean animate)
GET(jboolean, core_scenegraph_drivers_AABBFitDriver_allowsYawAndPitch, flag)
SET(core_scenegraph_drivers_AABBFitDriver_setAllowsYawAndPitch, flag, v, jboolean v)
NEW(core_scenegraph_drivers_ConstantDriver_alloc)
DEL(core_scenegraph_drivers_ConstantDriver_delete)
FN(void, core_scenegraph_drivers_ConstantDriver_setTransform, jlong h, jfloatArray values)
{
	H *p = get(h);
	if (p && values)
		(*e)->GetFloatArrayRegion(e, values, 0, 16, p->f);
}
FN(jfloatArray, core_scenegraph_drivers_ConstantDriver_getTransform, jlong h)
{
	H *p = get(h);
	return p ? floats(e, p->f, 16) : NULL;
}
NEW(core_scenegraph_drivers_GeoDriver_alloc)
DEL(core_scenegraph_drivers_GeoDriver_delete)
NOP(core_scenegraph_drivers_GeoDriver_setLocation, jlong h, jdouble lat, jdouble lon, jfloat elevation)
NOP(core_scenegraph_drivers_GeoDriver_setDeviceLocation, jlong h, jdouble lat, jdouble lon, jfloat elevation)
NEW(core_scenegraph_drivers_TargetSizeDriver_alloc)
DEL(core_scenegraph_drivers_TargetSizeDriver_delete)

/* core.scenegraph.modifiers: nothing is drawn, so their values are not kept */
NEW(core_scenegraph_modifiers_AABBFitModifier_alloc, jboolean fit)
DEL(core_scenegraph_modifiers_AABBFitModifier_delete)
NOP(core_scenegraph_modifiers_AABBFitModifier_setFit, jlong h, jboolean fit)
NEW(core_scenegraph_modifiers_AnchorModifier_alloc)
DEL(core_scenegraph_modifiers_AnchorModifier_delete)
NOP(core_scenegraph_modifiers_AnchorModifier_setTargetSize, jlong h, jfloat width, jfloat height)
NOP(core_scenegraph_modifiers_AnchorModifier_setStickUpFlatThings, jlong h, jboolean v)
NOP(core_scenegraph_modifiers_AnchorModifier_setClampSizeOnScreen, jlong h, jboolean v)
NEW(core_scenegraph_modifiers_BrightnessModifier_alloc)
DEL(core_scenegraph_modifiers_BrightnessModifier_delete)
NOP(core_scenegraph_modifiers_BrightnessModifier_setBrightness, jlong h, jfloat v)
NEW(core_scenegraph_modifiers_DepthGroupModifier_alloc, jint group)
DEL(core_scenegraph_modifiers_DepthGroupModifier_delete)
NEW(core_scenegraph_modifiers_FocusableModifier_alloc)
DEL(core_scenegraph_modifiers_FocusableModifier_delete)
NEW(core_scenegraph_modifiers_MaterialModifier_alloc, jstring model)
DEL(core_scenegraph_modifiers_MaterialModifier_delete)
NOP(core_scenegraph_modifiers_MaterialModifier_setTexture, jlong h, jobject texture)
NOP(core_scenegraph_modifiers_MaterialModifier_setDiffuseColor, jlong h, jfloat r, jfloat g, jfloat b, jfloat a)
NOP(core_scenegraph_modifiers_MaterialModifier_setAmbientColor, jlong h, jfloat r, jfloat g, jfloat b, jfloat a)
NOP(core_scenegraph_modifiers_MaterialModifier_setSpecularColor, jlong h, jfloat r, jfloat g, jfloat b, jfloat a)
NOP(core_scenegraph_modifiers_MaterialModifier_setShininess, jlong h, jfloat v)
NOP(core_scenegraph_modifiers_MaterialModifier_setUseBlending, jlong h, jboolean v)
NOP(core_scenegraph_modifiers_MaterialModifier_setUseLighting, jlong h, jboolean v)
NOP(core_scenegraph_modifiers_MaterialModifier_setOpacity, jlong h, jfloat v)
NEW(core_scenegraph_modifiers_OpacityModifier_alloc)
DEL(core_scenegraph_modifiers_OpacityModifier_delete)
NOP(core_scenegraph_modifiers_OpacityModifier_setOpacity, jlong h, jfloat v)
NEW(core_scenegraph_modifiers_PickableModifier_alloc)
DEL(core_scenegraph_modifiers_PickableModifier_delete)
NOP(core_scenegraph_modifiers_PickableModifier_setPickable, jlong h, jboolean v)
NEW(core_scenegraph_modifiers_RelativeRotationModifier_alloc)
DEL(core_scenegraph_modifiers_RelativeRotationModifier_delete)
NOP(core_scenegraph_modifiers_RelativeRotationModifier_setRelativeRotation, jlong h, jboolean v)
NEW(core_scenegraph_modifiers_SizeModifier_alloc)
DEL(core_scenegraph_modifiers_SizeModifier_delete)
NOP(core_scenegraph_modifiers_SizeModifier_setSize, jlong h, jfloat v)
NOP(core_scenegraph_modifiers_SizeModifier_setEnabled, jlong h, jboolean v)

/* player.rendering: the renderer owns a scene graph, a shader manager and four nodes */
NEW(player_rendering_ARRenderer_alloc, jobject cameraRenderManager)
DEL(player_rendering_ARRenderer_delete)
NOP(player_rendering_ARRenderer_onSurfaceCreated, jlong h)
NOP(player_rendering_ARRenderer_onSurfaceChanged, jlong h, jint width, jint height)
NOP(player_rendering_ARRenderer_onSurfaceDestroyed, jlong h)
/* A frame draws the nodes that are enabled, up to the camera, world, detach or UI node with all
 * the nodes above them; a node's Java object hears visibilityChanged when that changes. */
FN(void, player_rendering_ARRenderer_onDrawFrame, jlong h, jlong ts)
{
	jlong g = find(e, h, GRAPH);
	for (jlong i = 1; i < count; i++) {
		jobject o = NULL;
		int vis = 0;
		L;
		H *p = tab[i], *q = p;
		if (p && p->node && p->graph == g) {
			for (vis = p->on; q && q->parent; vis &= q && q->on)
				q = get(q->parent);
			vis &= q && q->kind >= CAMERA && q->kind <= UI;
			if (vis != p->seen && (o = (*e)->NewLocalRef(e, p->node)))
				p->seen = vis;
		}
		U;
		if (o) {
			(*e)->CallVoidMethod(e, o, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, o), "visibilityChanged", "(Z)V"), vis);
			if ((*e)->ExceptionCheck(e))
				return;
			(*e)->DeleteLocalRef(e, o);
		}
	}
}
NOP(player_rendering_ARRenderer_setProcessingCamera, jlong h, jboolean enabled, jboolean galaxyNexus)
PART(player_rendering_ARRenderer_getGenericShaderManager, SHADERS)
PART(player_rendering_ARRenderer_getSceneGraph, GRAPH)
PART(player_rendering_ARRenderer_getCameraNode, CAMERA)
PART(player_rendering_ARRenderer_getWorldNode, WORLD)
PART(player_rendering_ARRenderer_getDetachNode, DETACH)
PART(player_rendering_ARRenderer_getUINode, UI)
FN(jlong, player_rendering_ARRenderer_selectCameraFrame, jlong h, jlong ts) { return ts; }
FN(jobject, player_rendering_ARRenderer_pick, jlong h, jfloat x, jfloat y, jfloat radius) { return NULL; }
FN(jobject, player_rendering_ARRenderer_pickFocused, jlong h) { return NULL; }
NOP(player_rendering_ARRenderer_setNearAndFarPlaneRange, jlong h, jfloat nearPlane, jfloat farPlane)
NOP(player_rendering_ARRenderer_setCameraBrightness, jlong h, jfloat v, jint x, jint y)
FN(jlong, player_rendering_ImageTexture_allocWithBitmap, jobject bitmap, jboolean mipmap, jboolean pad)
{
	jlong h = add(PLAIN, 0);
	get(h)->flag = bitmap != NULL;
	return h;
}
FN(jlong, player_rendering_ImageTexture_allocWithPath, jstring path, jboolean mipmap, jboolean pad)
{
	jlong h = add(PLAIN, 0);
	char *p = str(e, path);
	FILE *f = open_file(p);
	if ((get(h)->flag = f != NULL))
		fclose(f);
	free(p);
	return h;
}
DEL(player_rendering_ImageTexture_delete)
GET(jboolean, player_rendering_ImageTexture_hasImageData, flag)
#define RENDERABLE "com/pelvalia/core/rendering/AbstractRenderable"
FN(jobject, player_rendering_RenderableManager_createModelRenderable, jstring url, jobject shaders)
{
	return wrap(e, RENDERABLE, add(PLAIN, 0));
}
FN(jobject, player_rendering_RenderableManager_createTextureRenderable, jobject texture, jobject shaders,
   jboolean invisible, jfloat width, jfloat height)
{
	return wrap(e, RENDERABLE, add(PLAIN, 0));
}
FN(jobject, player_rendering_RenderableManager_createEmptyRenderable, jobject shaders, jfloat width, jfloat height)
{
	return wrap(e, RENDERABLE, add(PLAIN, 0));
}
NEW(player_rendering_renderable_RadarRenderable_alloc, jobject radar, jobject spot, jobject focusSpot, jobject shaders)
DEL(player_rendering_renderable_RadarRenderable_delete)
NOP(player_rendering_renderable_RadarRenderable_reset, jlong h)
NOP(player_rendering_renderable_RadarRenderable_setSize, jlong h, jfloat cx, jfloat cy)
NOP(player_rendering_renderable_RadarRenderable_setPointSize, jlong h, jfloat size)
NOP(player_rendering_renderable_RadarRenderable_setDeviceLocation, jlong h, jdouble lat, jdouble lon)
NOP(player_rendering_renderable_RadarRenderable_setDeviceRotationMatrix, jlong h, jfloatArray matrix)
NOP(player_rendering_renderable_RadarRenderable_setPointLocation, jlong h, jstring id, jdouble lat, jdouble lon)
NOP(player_rendering_renderable_RadarRenderable_removeRadarPoint, jlong h, jstring id)
NOP(player_rendering_renderable_RadarRenderable_setShowFocusedPoint, jlong h, jboolean show)
NOP(player_rendering_renderable_RadarRenderable_setFocusedPoint, jlong h, jstring id)
NEW(player_rendering_renderable_ThrobberRenderable_alloc, jobject texture, jfloat scale)
DEL(player_rendering_renderable_ThrobberRenderable_delete)
NOP(player_rendering_renderable_ThrobberRenderable_reset, jlong h)
NEW(player_rendering_renderable_ViewRenderable_alloc, jobject shaders, jobject face)
DEL(player_rendering_renderable_ViewRenderable_delete)
DEL(player_rendering_renderable_ViewRenderable_destroy)
NOP(player_rendering_renderable_ViewRenderable_setAspectRatio, jlong h, jfloat ratio)
NOP(player_rendering_renderable_ViewRenderable_reset, jlong h)
NOP(player_rendering_renderable_ViewRenderable_updateTexture, jlong h, jobject bitmap)

/* player.scenegraph: nodes start enabled; drivers, modifiers and renderables are held in Java */
FN(jlong, player_scenegraph_JNINode_alloc)
{
	jlong h = add(PLAIN, 0);
	get(h)->node = (*e)->NewWeakGlobalRef(e, c);
	return h;
}
DEL(player_scenegraph_JNINode_destroy)
DEL(player_scenegraph_JNINode_delete)
GET(jboolean, player_scenegraph_JNINode_isEnabled, on)
SET(player_scenegraph_JNINode_setEnabled, on, v, jboolean v)
NOP(player_scenegraph_JNINode_setRenderable, jlong h, jobject renderable)
NOP(player_scenegraph_JNINode_setDrivers, jlong h, jobjectArray drivers)
NOP(player_scenegraph_JNINode_setModifiers, jlong h, jobjectArray modifiers)
FN(void, player_scenegraph_JNINode_setLabel, jlong h, jstring s)
{
	H *p = get(h);
	if (p) {
		free(p->text);
		p->text = str(e, s);
	}
}
FN(jstring, player_scenegraph_JNINode_getLabel, jlong h)
{
	H *p = get(h);
	return p && p->text ? (*e)->NewStringUTF(e, p->text) : NULL;
}
FN(void, player_scenegraph_JNINode_removeFromParent, jlong h)
{
	H *p = get(h);
	if (p)
		p->parent = p->graph = 0;
}
NEW(player_scenegraph_drivers_JNIDriver_alloc)
DEL(player_scenegraph_drivers_JNIDriver_delete)
DEL(player_scenegraph_drivers_JNIDriver_destroy)
NEW(player_scenegraph_drivers_LegacyPOIDriver_alloc)
DEL(player_scenegraph_drivers_LegacyPOIDriver_delete)
DEL(player_scenegraph_drivers_LegacyPOIDriver_destroy)
NOP(player_scenegraph_drivers_LegacyPOIDriver_setPOITransformation, jlong h, jfloatArray translation,
    jfloatArray rotation, jfloatArray scale, jint animeNumber)

/* A QR code id: the FNV-1a hash of its text, in hex. */
FN(jstring, player_vision_qrcode_QRCodeController_generateQRCodeId, jstring code)
{
	char *s = str(e, code), id[17];
	unsigned long long x = 14695981039346656037ULL;
	if (!s)
		return NULL;
	for (char *p = s; *p; p++)
		x = (x ^ (unsigned char)*p) * 1099511628211ULL;
	free(s);
	snprintf(id, sizeof id, "%016llx", x);
	return (*e)->NewStringUTF(e, id);
}

/* tracking: see the top of this file */
NEW(tracking_LayarTrackingController_alloc)
DEL(tracking_LayarTrackingController_delete)
FN(void, tracking_LayarTrackingController_addTargetFromFile, jlong h, jstring key, jstring file)
{
	H *t = target(h, e, key);
	char *path = str(e, file);
	if (!t && key && get(h)) {
		t = get(add(TARGET, h));
		t->text = str(e, key);
	}
	if (t)
		image_size(path, t->f);
	free(path);
}
FN(void, tracking_LayarTrackingController_removeAllTargets, jlong h)
{
	L;
	EACH(i) if (tab[i]->owner == h && tab[i]->kind == TARGET)
		del(e, i);
	U;
}
FN(jboolean, tracking_LayarTrackingController_hasTarget, jlong h, jstring key)
{
	return target(h, e, key) != NULL;
}
FN(void, tracking_LayarTrackingController_setTargetActive, jlong h, jstring key, jboolean active)
{
	H *t = target(h, e, key);
	if (t)
		t->flag = active;
}
FN(jfloatArray, tracking_LayarTrackingController_getTargetSize, jlong h, jstring key)
{
	H *t = target(h, e, key);
	float one[2] = {1, 1};
	return floats(e, t ? t->f : one, 2);
}
NOP(tracking_LayarTrackingController_addTargetLink, jlong h, jstring key, jstring link, jfloatArray transform)
NOP(tracking_LayarTrackingController_removeTargetLinks, jlong h, jstring key)
FN(void, tracking_LayarTrackingController_addFrame, jlong h, jlong ts, jbyteArray data, jint width, jint height)
{
	H *p;
	L;
	if ((p = get(h))) {
		p->t = ts;
		p->flag = 1;
		free(p->text);
		p->text = p->qr && qr_shown ? strdup(qr_shown) : NULL;
	}
	U;
}
NOP(tracking_LayarTrackingController_setCameraMatrix, jlong h, jint width, jint height, jfloat fov)
NOP(tracking_LayarTrackingController_setImageSmoothing, jlong h, jboolean v)
FN(jlong, tracking_LayarTrackingController_computeCameraDelayTimestamp, jlong h, jlong now) { return now; }
FN(jobjectArray, tracking_LayarTrackingController_getDetectedKeys, jlong h, jlong ts)
{
	H *p = get(h);
	return keys(e, h, p && p->on && p->flag && ts - p->upper * 1000000 <= p->t && p->t <= ts + p->lower * 1000000);
}
FN(jfloatArray, tracking_LayarTrackingController_getModelViewMatrix, jlong h, jstring key)
{
	H *t = target(h, e, key);
	float identity[16] = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
	return (t && t->flag) || is_qr(e, h, key) ? floats(e, identity, 16) : NULL;
}
NOP(tracking_LayarTrackingController_setPortraitOrientation, jlong h, jboolean portrait)
SET(tracking_LayarTrackingController_setQRTrackingActive, qr, v, jboolean v)
FN(jboolean, tracking_LayarTrackingController_isQRCode, jlong h, jstring key) { return is_qr(e, h, key); }
FN(jstring, tracking_LayarTrackingController_getQRCodeData, jlong h, jstring key)
{
	return is_qr(e, h, key) ? key : NULL;
}
/* The host's control: the frames added from now on show the QR code with this text (null: none). */
FN(void, NativeLibraries_showQRCode, jstring code)
{
	L;
	free(qr_shown);
	qr_shown = str(e, code);
	U;
}
FN(void, tracking_LayarTrackingController_setCameraDelayBoundaries, jlong h, jint lower, jint upper)
{
	H *p = get(h);
	if (p) {
		p->lower = lower;
		p->upper = upper;
	}
}
SET(tracking_LayarTrackingController_setTrackingEnabled, on, v, jboolean v)

NOP(util_ImageConversionUtil_convertNV21toRGB565, jbyteArray nv21, jint width, jint height, jobject bitmap)
