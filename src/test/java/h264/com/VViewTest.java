package h264.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;

/**
 * libH264Android through VView. quadrants.264 is 6 frames of 352x288, frame k showing four flat
 * quadrants coloured PALETTE[(q + k) % 4] (q: top-left, top-right, bottom-left, bottom-right), made by
 * ffmpeg (libx264 baseline, qp 20, SEI removed), rewritten with 4-byte start codes and 4 timestamp
 * bytes after each slice, as the device records them.
 */
public class VViewTest {
	public static final int[][] PALETTE = { { 200, 40, 40 }, { 40, 180, 60 }, { 50, 60, 200 }, { 230, 220, 60 } };
	final VView vv = new VView();
	/**
	 * Each NAL is copied into this buffer. A NAL longer than 40980 bytes would throw.
	 */
	final byte[] in = new byte[40980];

	/** The sample split as the players split it: on 4-byte start codes, each NAL with its start code. */
	static List<byte[]> nals() throws Exception {
		InputStream is = VViewTest.class.getResourceAsStream("/h264/com/quadrants.264");
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = is.read(buf)) > 0;) {
			b.write(buf, 0, n);
		}
		byte[] d = b.toByteArray();
		List<byte[]> out = new ArrayList<byte[]>();
		// Starts at 4 so the start code at offset 0 does not split off an empty piece. i ==
		// d.length closes the last NAL.
		for (int i = 4, start = 0; i <= d.length; i++) {
			if (i == d.length || d[i] == 0 && d[i + 1] == 0 && d[i + 2] == 0 && d[i + 3] == 1) {
				out.add(Arrays.copyOfRange(d, start, i));
				start = i;
			}
		}
		return out;
	}

	/** Asserts that an RGB565 frame shows frame k's quadrant colours. */
	public static void assertQuadrants(byte[] px, int w, int h, int k) {
		int[][] at = { { w / 4, h / 4 }, { 3 * w / 4, h / 4 }, { w / 4, 3 * h / 4 }, { 3 * w / 4, 3 * h / 4 } };
		for (int q = 0; q < 4; q++) {
			// RGB565 uses 2 bytes per pixel, little-endian, at (y·w + x)·2.
			int i = (at[q][1] * w + at[q][0]) * 2;
			int v = (px[i] & 0xFF) | (px[i + 1] & 0xFF) << 8;
			// Each field is shifted up to 8 bits; for example, red 0x1F becomes 248. The
			// truncation loses at most 7 per channel, inside the tolerance of 16.
			int[] rgb = { (v >> 11) << 3, ((v >> 5) & 0x3F) << 2, (v & 0x1F) << 3 };
			for (int c = 0; c < 3; c++) {
				assertEquals("frame " + k + " quadrant " + q, PALETTE[(q + k) % 4][c], rgb[c], 16);
			}
		}
	}

	/** Hands one NAL to the decoder in a player-sized input array. */
	int decode(byte[] nal, byte[] px) {
		System.arraycopy(nal, 0, in, 0, nal.length);
		// Only the NAL's length is passed, so the rest of the buffer is ignored.
		return vv.DecoderNal(in, nal.length, px);
	}

	@After
	public void uninit() {
		// Runs after every test, including failures. The third test shows a repeated uninit is
		// allowed.
		vv.UninitDecoder();
	}

	@Test
	public void decodesEachSliceToAnRgb565FrameOfTheSource() throws Exception {
		vv.InitDecoder(352, 288);
		byte[] px = new byte[352 * 288 * 2];
		int frames = 0;
		for (byte[] nal : nals()) {
			int r = decode(nal, px);
			// The NAL type is the low 5 bits of the byte after the start code. Types 1 and 5 are
			// slices and return a frame (> 0); all others return ≤ 0.
			int type = nal[4] & 0x1F;
			assertEquals("return for NAL type " + type, type == 1 || type == 5, r > 0);
			if (r > 0) {
				assertQuadrants(px, 352, 288, frames++);
			}
		}
		assertEquals(6, frames);
	}

	@Test
	public void scalesToTheInitSizeAndWritesNoFurther() throws Exception {
		vv.InitDecoder(176, 144);
		// The buffer fits 352×288 but the decoder is set to 176×144. Only the first 176·144·2 =
		// 50688 bytes may change; the rest must stay 0x55.
		byte[] px = new byte[352 * 288 * 2];
		Arrays.fill(px, (byte) 0x55);
		int frames = 0;
		for (byte[] nal : nals()) {
			if (decode(nal, px) > 0) {
				assertQuadrants(px, 176, 144, frames++);
			}
		}
		assertEquals(6, frames);
		for (int i = 176 * 144 * 2; i < px.length; i++) {
			assertEquals(0x55, px[i]);
		}
	}

	@Test
	public void uninitIsSafeBeforeInitTwiceAndMidStreamAndInitRestarts() throws Exception {
		List<byte[]> nals = nals();
		byte[] px = new byte[352 * 288 * 2];
		vv.UninitDecoder();
		vv.UninitDecoder();
		assertTrue(decode(nals.get(0), px) <= 0);
		vv.InitDecoder(352, 288);
		for (int i = 0; i < 4; i++) {
			decode(nals.get(i), px);
		}
		vv.UninitDecoder();
		// After an uninit mid-stream, decoding yields no frame.
		assertTrue(decode(nals.get(4), px) <= 0);
		// A new init restarts from the first NAL and again decodes all 6 frames.
		vv.InitDecoder(352, 288);
		int frames = 0;
		for (byte[] nal : nals) {
			if (decode(nal, px) > 0) {
				frames++;
			}
		}
		assertEquals(6, frames);
	}
}
