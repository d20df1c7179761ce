/* Stand-in for the ffmpeg-based decoder libraries behind ClassNat (libplay.so); it is not ffmpeg and
 * speaks no RTSP. It plays the stand-in IP camera's own TCP stream: "PLAY <path>\n", answer
 * "OK <w> <h> [<rate> <channels>]\n", then packets of a 4-byte big-endian length and its bytes:
 * w*h*3/2 bytes of I420, or, with the length's top bit set, sound as 16-bit interleaved PCM
 * ("s16"), handed on as audio stream 1 (readframe returns 1000, getaudiodata gives the bytes). */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <poll.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <sys/socket.h>

#define NH 16
#define READ_TIMEOUT_MS 3000
#define SOUND_MAX 8192

typedef struct {
	pthread_mutex_t mu;
	pthread_cond_t idle; /* signalled when no readframe is reading (busy 0) */
	int fd, w, h, have, busy;
	unsigned char *cur, *rx; /* cur: last full frame (under mu); rx: frame being read (camera thread) */
	int rate, channels, slen; /* sound: 0 rate when the stream has none; slen bytes of the last packet */
	unsigned char snd[SOUND_MAX];
} cam_t;

static cam_t cams[NH] = { [0 ... NH - 1] = { .mu = PTHREAD_MUTEX_INITIALIZER, .idle = PTHREAD_COND_INITIALIZER, .fd = -1 } };

static long long now_ms(void)
{
	struct timespec t;
	clock_gettime(CLOCK_MONOTONIC, &t);
	return t.tv_sec * 1000LL + t.tv_nsec / 1000000;
}

/* waits for ev on fd until deadline dl (ms), or for idle ms when dl == 0; 1 ready, 0 timeout/error */
static int wait_fd(int fd, short ev, long long dl, int idle)
{
	for (;;) {
		long long left = dl ? dl - now_ms() : idle;
		if (left <= 0) return 0;
		struct pollfd p = { fd, ev, 0 };
		int r = poll(&p, 1, (int)left);
		if (r > 0) return 1;
		if (r == 0 || errno != EINTR) return 0;
	}
}

/* reads exactly n bytes; 0 on success, -1 on EOF, error or timeout */
static int read_full(int fd, unsigned char *b, size_t n, long long dl, int idle)
{
	while (n > 0) {
		if (!wait_fd(fd, POLLIN, dl, idle)) return -1;
		ssize_t r = recv(fd, b, n, 0);
		if (r == 0) return -1;
		if (r < 0) {
			if (errno == EINTR || errno == EAGAIN || errno == EWOULDBLOCK) continue;
			return -1;
		}
		b += r;
		n -= r;
	}
	return 0;
}

static int write_full(int fd, const char *b, size_t n, long long dl)
{
	while (n > 0) {
		if (!wait_fd(fd, POLLOUT, dl, 0)) return -1;
		ssize_t r = send(fd, b, n, MSG_NOSIGNAL);
		if (r < 0) {
			if (errno == EINTR || errno == EAGAIN || errno == EWOULDBLOCK) continue;
			return -1;
		}
		b += r;
		n -= r;
	}
	return 0;
}

/* non-blocking connect to host:port before deadline dl; returns the socket or -1 */
static int connect_to(const char *host, const char *port, long long dl)
{
	struct addrinfo hints = { 0 }, *res, *a;
	hints.ai_socktype = SOCK_STREAM;
	hints.ai_flags = AI_NUMERICSERV;
	if (getaddrinfo(host, port, &hints, &res) != 0) return -1;
	int fd = -1;
	for (a = res; a; a = a->ai_next) {
		fd = socket(a->ai_family, a->ai_socktype | SOCK_NONBLOCK | SOCK_CLOEXEC, a->ai_protocol);
		if (fd < 0) continue;
		int err = 0;
		socklen_t len = sizeof err;
		if (connect(fd, a->ai_addr, a->ai_addrlen) == 0) break;
		if (errno == EINPROGRESS && wait_fd(fd, POLLOUT, dl, 0)
				&& getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &len) == 0 && err == 0) break;
		close(fd);
		fd = -1;
	}
	freeaddrinfo(res);
	return fd;
}

/* closes the connection and frees the frames; caller holds c->mu */
/* under c->mu; a readframe still reading this stream on another thread is woken and let go of
 * the stream and its buffers first */
static void close_cam(cam_t *c)
{
	if (c->fd >= 0) shutdown(c->fd, SHUT_RDWR);
	while (c->busy) pthread_cond_wait(&c->idle, &c->mu);
	if (c->fd >= 0) close(c->fd);
	free(c->cur);
	free(c->rx);
	c->fd = -1;
	c->cur = c->rx = NULL;
	c->w = c->h = c->have = 0;
	c->rate = c->channels = c->slen = 0;
}

static cam_t *cam(jint h)
{
	return (h >= 0 && h < NH) ? &cams[h] : NULL;
}

JNIEXPORT void JNICALL Java_com_talmefen_libffmpeg_ClassNat_init(JNIEnv *env, jclass cls)
{
}

/* opens rtsp://[user:pass@]host[:port]/path within timeout_us; 0 when the camera serves the path */
static int open_stream(const char *uri, long long timeout_us, int *pw, int *ph, int *prate, int *pch)
{
	char host[256], port[16] = "554", line[128];
	const char *p = strstr(uri, "://");
	p = p ? p + 3 : uri;
	size_t alen = strcspn(p, "/?");
	const char *at = memchr(p, '@', alen), *path = p + alen;
	if (at) {
		alen -= at + 1 - p;
		p = at + 1;
	}
	const char *aend = p + alen, *hs = p, *he, *colon;
	if (*p == '[') { /* [ipv6]:port */
		he = memchr(p, ']', alen);
		if (!he) return -1;
		hs = p + 1;
		colon = (he + 1 < aend && he[1] == ':') ? he + 1 : NULL;
	} else {
		colon = memchr(p, ':', alen);
		he = colon ? colon : aend;
	}
	if (he - hs <= 0 || he - hs >= (long)sizeof host) return -1;
	memcpy(host, hs, he - hs);
	host[he - hs] = 0;
	if (colon) {
		size_t plen = aend - colon - 1;
		if (plen == 0 || plen >= sizeof port) return -1;
		memcpy(port, colon + 1, plen);
		port[plen] = 0;
	}
	if (*path == '/') path++;

	long long dl = now_ms() + (timeout_us > 0 ? timeout_us / 1000 : 5000);
	int fd = connect_to(host, port, dl);
	if (fd < 0) return -1;
	char req[2048];
	int r = snprintf(req, sizeof req, "PLAY %s\n", path) < (int)sizeof req ? write_full(fd, req, strlen(req), dl) : -1;
	size_t n = 0;
	while (r == 0 && n < sizeof line - 1) {
		if (read_full(fd, (unsigned char *)line + n, 1, dl, 0) < 0) r = -1;
		else if (line[n++] == '\n') break;
	}
	line[n] = 0;
	if (r < 0 || sscanf(line, "OK %d %d %d %d", pw, ph, prate, pch) < 2
			|| *pw <= 0 || *ph <= 0 || *pw > 8192 || *ph > 8192) {
		close(fd);
		return -2;
	}
	return fd;
}

JNIEXPORT jint JNICALL Java_com_talmefen_libffmpeg_ClassNat_setup(JNIEnv *env, jclass cls, jstring proto,
		jstring juri, jint pic_format, jint h, jint x, jstring y, jstring jtimeout)
{
	cam_t *c = cam(h);
	if (!c || !juri) return -1;
	pthread_mutex_lock(&c->mu);
	close_cam(c);
	pthread_mutex_unlock(&c->mu);

	long long timeout_us = 0;
	if (jtimeout) {
		const char *t = (*env)->GetStringUTFChars(env, jtimeout, NULL);
		timeout_us = atoll(t);
		(*env)->ReleaseStringUTFChars(env, jtimeout, t);
	}
	const char *uri = (*env)->GetStringUTFChars(env, juri, NULL);
	int w = 0, ht = 0, rate = 0, ch = 0;
	int fd = open_stream(uri, timeout_us, &w, &ht, &rate, &ch);
	(*env)->ReleaseStringUTFChars(env, juri, uri);
	if (fd < 0) return fd;

	size_t size = (size_t)w * ht * 3 / 2;
	pthread_mutex_lock(&c->mu);
	c->fd = fd;
	c->w = w;
	c->h = ht;
	c->rate = rate > 0 && ch > 0 ? rate : 0;
	c->channels = c->rate ? ch : 0;
	c->cur = malloc(size);
	c->rx = malloc(size);
	pthread_mutex_unlock(&c->mu);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_talmefen_libffmpeg_ClassNat_setup2(JNIEnv *env, jclass cls, jint h, jint a, jint b)
{
	return 0; /* the scale comes with every getnativeimage call */
}

/* what: 0 width, 1 height, 2 picture bytes, 3 sound rate, 4 channels, 5 audio stream index
 * (video is 0, sound 1, none -1) */
static jint get_int(jint h, int what)
{
	cam_t *c = cam(h);
	if (!c) return what == 5 ? -1 : 0;
	pthread_mutex_lock(&c->mu);
	jint r = what == 0 ? c->w : what == 1 ? c->h : what == 2 ? c->w * c->h * 3 / 2
		: what == 3 ? c->rate : what == 4 ? c->channels : c->rate ? 1 : -1;
	pthread_mutex_unlock(&c->mu);
	return r;
}

JNIEXPORT jint JNICALL Java_com_talmefen_libffmpeg_ClassNat_getwidth(JNIEnv *env, jclass cls, jint h)
{
	return get_int(h, 0);
}

JNIEXPORT jint JNICALL Java_com_talmefen_libffmpeg_ClassNat_getheight(JNIEnv *env, jclass cls, jint h)
{
	return get_int(h, 1);
}

JNIEXPORT jint JNICALL Java_com_talmefen_libffmpeg_ClassNat_getpicnumBytes(JNIEnv *env, jclass cls, jint h)
{
	return get_int(h, 2);
}

/* reads the next full packet of the stream fd into rx or the sound; 1 = video frame, 1000 = sound,
 * -1 = link lost or timeout. The stream stays open meanwhile: the caller holds c->busy. */
static jint read_packet(cam_t *c, int fd, unsigned char *rx, size_t size)
{
	unsigned char len[4], snd[SOUND_MAX];
	if (read_full(fd, len, 4, 0, READ_TIMEOUT_MS) < 0) return -1;
	if (len[0] & 0x80) { /* sound */
		size_t n = (size_t)(len[0] & 0x7f) << 24 | len[1] << 16 | len[2] << 8 | len[3];
		if (n > SOUND_MAX || read_full(fd, snd, n, 0, READ_TIMEOUT_MS) < 0) return -1;
		pthread_mutex_lock(&c->mu);
		memcpy(c->snd, snd, n);
		c->slen = n;
		pthread_mutex_unlock(&c->mu);
		return 1000;
	}
	if (((size_t)len[0] << 24 | len[1] << 16 | len[2] << 8 | len[3]) != size) return -1;
	if (read_full(fd, rx, size, 0, READ_TIMEOUT_MS) < 0) return -1;
	pthread_mutex_lock(&c->mu);
	if (c->rx == rx) { /* a second reader of the stream may have swapped this buffer in already */
		c->rx = c->cur;
		c->cur = rx;
		c->have = 1;
	}
	pthread_mutex_unlock(&c->mu);
	return 1;
}

/* blocks until the next full packet; 1 = video frame, 1000 = sound, -1 = link lost, timeout or not open */
JNIEXPORT jint JNICALL Java_com_talmefen_libffmpeg_ClassNat_readframe(JNIEnv *env, jclass cls, jint h, jint v)
{
	cam_t *c = cam(h);
	if (!c) return -1;
	pthread_mutex_lock(&c->mu);
	int fd = c->fd;
	size_t size = (size_t)c->w * c->h * 3 / 2;
	unsigned char *rx = c->rx;
	if (fd >= 0) c->busy++;
	pthread_mutex_unlock(&c->mu);
	if (fd < 0) return -1;
	jint r = read_packet(c, fd, rx, size);
	pthread_mutex_lock(&c->mu);
	c->busy--;
	pthread_cond_broadcast(&c->idle);
	pthread_mutex_unlock(&c->mu);
	return r;
}

/* subsamples the current I420 frame by 2^shr into out: Y, then NV21 (V,U interleaved) or I420 */
static void put_image(const cam_t *c, unsigned char *out, int shr, int i420)
{
	int sw = c->w >> shr, sh = c->h >> shr, cw = sw / 2, ch = sh / 2, x, y;
	const unsigned char *Y = c->cur, *U = Y + c->w * c->h, *V = U + (c->w / 2) * (c->h / 2);
	for (y = 0; y < sh; y++)
		for (x = 0; x < sw; x++)
			*out++ = Y[(y << shr) * c->w + (x << shr)];
	for (y = 0; y < ch; y++)
		for (x = 0; x < cw; x++) {
			int s = (y << shr) * (c->w / 2) + (x << shr);
			if (i420) {
				out[y * cw + x] = U[s];
				out[cw * ch + y * cw + x] = V[s];
			} else {
				out[2 * (y * cw + x)] = V[s];
				out[2 * (y * cw + x) + 1] = U[s];
			}
		}
}

static int fill(JNIEnv *env, const cam_t *c, jbyteArray arr, int shr, int i420)
{
	int sw = c->w >> shr, sh = c->h >> shr, need = sw * sh + 2 * (sw / 2) * (sh / 2);
	if (!arr || (*env)->GetArrayLength(env, arr) < need) return 0;
	jbyte *b = (*env)->GetByteArrayElements(env, arr, NULL);
	if (!b) return 0;
	put_image(c, (unsigned char *)b, shr, i420);
	(*env)->ReleaseByteArrayElements(env, arr, b, 0);
	return need;
}

JNIEXPORT jint JNICALL Java_com_talmefen_libffmpeg_ClassNat_getnativeimage(JNIEnv *env, jclass cls,
		jbyteArray display, jbyteArray yuv, jint shr, jint layout, jint h, jint v)
{
	cam_t *c = cam(h);
	if (!c || shr < 0 || shr > 8) return 0;
	pthread_mutex_lock(&c->mu);
	int r = 0;
	if (c->have) {
		int a = fill(env, c, display, shr, 0);
		int b = fill(env, c, yuv, shr, layout == 1);
		r = a > b ? a : b;
	}
	pthread_mutex_unlock(&c->mu);
	return r;
}

JNIEXPORT jint JNICALL Java_com_talmefen_libffmpeg_ClassNat_getaudiostreamindex(JNIEnv *env, jclass cls, jint h)
{
	return get_int(h, 5);
}

JNIEXPORT jint JNICALL Java_com_talmefen_libffmpeg_ClassNat_samplerate(JNIEnv *env, jclass cls, jint h)
{
	return get_int(h, 3);
}

JNIEXPORT jstring JNICALL Java_com_talmefen_libffmpeg_ClassNat_sampleformat(JNIEnv *env, jclass cls, jint h)
{
	return (*env)->NewStringUTF(env, get_int(h, 3) ? "s16" : "none");
}

JNIEXPORT jint JNICALL Java_com_talmefen_libffmpeg_ClassNat_audiochannels(JNIEnv *env, jclass cls, jint h)
{
	return get_int(h, 4);
}

JNIEXPORT jint JNICALL Java_com_talmefen_libffmpeg_ClassNat_audioformatisplanar(JNIEnv *env, jclass cls, jint h)
{
	return 0;
}

/* copies the last sound packet into buf and returns the bytes copied; with no buf, the packet's size */
JNIEXPORT jint JNICALL Java_com_talmefen_libffmpeg_ClassNat_getaudiodata(JNIEnv *env, jclass cls, jbyteArray buf, jint h)
{
	cam_t *c = cam(h);
	if (!c) return 0;
	pthread_mutex_lock(&c->mu);
	jint n = c->slen;
	if (buf) {
		jint room = (*env)->GetArrayLength(env, buf);
		if (n > room) n = room;
		(*env)->SetByteArrayRegion(env, buf, 0, n, (const jbyte *)c->snd);
	}
	pthread_mutex_unlock(&c->mu);
	return n;
}

JNIEXPORT jint JNICALL Java_com_talmefen_libffmpeg_ClassNat_setaudiobuffer(JNIEnv *env, jclass cls, jint h, jint n)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_talmefen_libffmpeg_ClassNat_freecodec(JNIEnv *env, jclass cls, jint h)
{
	cam_t *c = cam(h);
	if (!c) return;
	pthread_mutex_lock(&c->mu);
	close_cam(c);
	pthread_mutex_unlock(&c->mu);
}
