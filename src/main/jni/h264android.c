/*
 * libH264Android: the H.264 decoder behind h264.com.VView, over libavcodec.
 *
 * The players hand in one Annex-B NAL unit per call (start code included, SPS and PPS first);
 * slice NALs of the device may carry 4 timestamp bytes after the slice data, which the decoder
 * reads past. Each decoded picture is written to `out` as one RGB565 frame (native-endian 16-bit
 * words, as Bitmap.Config.RGB_565 takes them) of exactly the width x height given to InitDecoder,
 * scaled when the stream's size differs. The state is global, guarded by one lock, since
 * UninitDecoder may come from another thread while a player is still decoding.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <libavcodec/avcodec.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static AVCodecContext *ctx;
static AVPacket *pkt;
static AVFrame *frame;
static int outWidth, outHeight;
static uint16_t *rgb;

static void release(void)
{
	avcodec_free_context(&ctx);
	av_packet_free(&pkt);
	av_frame_free(&frame);
	free(rgb);
	rgb = NULL;
}

static int clamp(int v)
{
	return v < 0 ? 0 : (v > 255 ? 255 : v);
}

/* YUV 4:2:0 (limited or full range) to RGB565 of outWidth x outHeight, nearest-pixel scaling. */
static void toRgb565(const AVFrame *f)
{
	int full = f->format == AV_PIX_FMT_YUVJ420P || f->color_range == AVCOL_RANGE_JPEG;
	int x, y;
	for (y = 0; y < outHeight; y++) {
		int sy = y * f->height / outHeight;
		const uint8_t *py = f->data[0] + sy * f->linesize[0];
		const uint8_t *pu = f->data[1] + (sy >> 1) * f->linesize[1];
		const uint8_t *pv = f->data[2] + (sy >> 1) * f->linesize[2];
		uint16_t *o = rgb + y * outWidth;
		for (x = 0; x < outWidth; x++) {
			int sx = x * f->width / outWidth;
			int c = full ? py[sx] * 256 : (py[sx] - 16) * 298;
			int d = pu[sx >> 1] - 128, e = pv[sx >> 1] - 128;
			int r, g, b;
			if (!full) {
				d = d * 255 / 224;
				e = e * 255 / 224;
			}
			r = clamp((c + 359 * e + 128) >> 8);
			g = clamp((c - 88 * d - 183 * e + 128) >> 8);
			b = clamp((c + 454 * d + 128) >> 8);
			o[x] = (uint16_t) (((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3));
		}
	}
}

JNIEXPORT jint JNICALL Java_h264_com_VView_InitDecoder(JNIEnv *env, jobject obj, jint width, jint height)
{
	const AVCodec *codec = avcodec_find_decoder(AV_CODEC_ID_H264);
	int ok = 0;
	(void) env;
	(void) obj;
	pthread_mutex_lock(&lock);
	release();
	if (codec != NULL && width > 0 && height > 0) {
		ctx = avcodec_alloc_context3(codec);
		pkt = av_packet_alloc();
		frame = av_frame_alloc();
		rgb = malloc((size_t) width * height * 2);
		if (ctx != NULL && pkt != NULL && frame != NULL && rgb != NULL) {
			/* a picture is wanted as soon as its slice arrives, not one frame later */
			ctx->flags |= AV_CODEC_FLAG_LOW_DELAY;
			ctx->thread_count = 1;
			ok = avcodec_open2(ctx, codec, NULL) == 0;
		}
		if (!ok) {
			release();
		}
	}
	outWidth = width;
	outHeight = height;
	pthread_mutex_unlock(&lock);
	return ok;
}

JNIEXPORT jint JNICALL Java_h264_com_VView_DecoderNal(JNIEnv *env, jobject obj, jbyteArray in, jint insize, jbyteArray out)
{
	int got = 0;
	(void) obj;
	if (in == NULL || out == NULL || insize <= 0 || insize > (*env)->GetArrayLength(env, in)) {
		return -1;
	}
	pthread_mutex_lock(&lock);
	if (ctx == NULL || av_new_packet(pkt, insize) < 0) {
		pthread_mutex_unlock(&lock);
		return -1;
	}
	(*env)->GetByteArrayRegion(env, in, 0, insize, (jbyte *) pkt->data);
	/* a parameter set, or a slice the decoder rejects, gives no picture */
	avcodec_send_packet(ctx, pkt);
	av_packet_unref(pkt);
	while (avcodec_receive_frame(ctx, frame) == 0) {
		if (frame->format == AV_PIX_FMT_YUV420P || frame->format == AV_PIX_FMT_YUVJ420P) {
			toRgb565(frame);
			got = 1;
		}
		av_frame_unref(frame);
	}
	if (got) {
		/* never past width*height*2, nor past the array the player hands in now */
		jsize n = (*env)->GetArrayLength(env, out);
		if (n > outWidth * outHeight * 2) {
			n = outWidth * outHeight * 2;
		}
		(*env)->SetByteArrayRegion(env, out, 0, n, (const jbyte *) rgb);
	}
	pthread_mutex_unlock(&lock);
	return got;
}

JNIEXPORT jint JNICALL Java_h264_com_VView_UninitDecoder(JNIEnv *env, jobject obj)
{
	(void) env;
	(void) obj;
	pthread_mutex_lock(&lock);
	release();
	pthread_mutex_unlock(&lock);
	return 1;
}
