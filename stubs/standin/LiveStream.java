/*
 * Stand-in (part of DeviceStandIn): the monitoring device's camera. The device itself can't be had,
 * so its live H.264 stream is a small recorded sample (live320x240.264: 4 frames of four coloured
 * quadrants, the colours turning one place a frame, SPS/PPS/IDR first) played in a loop at FPS
 * frames a second. As the device does, every slice NAL leaves with 4 bytes of the time it was sent
 * (day:5 hour:5 min:6 sec:6 ms:10), which the app's players read to pace a recording's playback.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

final class LiveStream {
	static final int FPS = 10;
	private static List<byte[]> sample;
	private final List<byte[]> nals = sample();
	private int next;
	private int frames;
	private long begin = -1;

	/** The sample's NAL units, each with its 4-byte start code. */
	static synchronized List<byte[]> sample() {
		if (sample == null) {
			byte[] d;
			try {
				InputStream in = LiveStream.class.getResourceAsStream("/standin/live320x240.264");
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					b.write(buf, 0, n);
				}
				in.close();
				d = b.toByteArray();
			} catch (IOException e) {
				throw new IllegalStateException("live320x240.264 missing", e);
			}
			List<byte[]> l = new ArrayList<byte[]>();
			int start = 0;
			for (int i = 4; i <= d.length; i++) {
				if (i == d.length || d[i] == 0 && d[i + 1] == 0 && d[i + 2] == 0 && d[i + 3] == 1) {
					byte[] nal = new byte[i - start];
					System.arraycopy(d, start, nal, 0, nal.length);
					l.add(nal);
					start = i;
				}
			}
			sample = l;
		}
		return sample;
	}

	/** The next NAL of the endless stream; a slice waits for its frame's time and gets its time stamp. */
	byte[] next() throws InterruptedException {
		byte[] nal = nals.get(next);
		next = (next + 1) % nals.size();
		int type = nal[4] & 0x1F;
		if (type != 1 && type != 5) {
			return nal;
		}
		long now = System.currentTimeMillis();
		if (begin < 0) {
			begin = now;
		}
		long due = begin + frames * 1000L / FPS;
		if (due > now) {
			Thread.sleep(due - now);
		}
		frames++;
		return stamp(nal, System.currentTimeMillis());
	}

	/** A slice NAL with the 4 time bytes the device puts after it. */
	static byte[] stamp(byte[] nal, long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		int v = c.get(Calendar.DAY_OF_MONTH) << 27 | c.get(Calendar.HOUR_OF_DAY) << 22 | c.get(Calendar.MINUTE) << 16
				| c.get(Calendar.SECOND) << 10 | c.get(Calendar.MILLISECOND);
		byte[] out = new byte[nal.length + 4];
		System.arraycopy(nal, 0, out, 0, nal.length);
		for (int i = 0; i < 4; i++) {
			out[nal.length + i] = (byte) (v >> (24 - 8 * i));
		}
		return out;
	}

	/** A recording as the device stores it: frames of the loop from the given time, 1000/FPS ms apart. */
	static byte[] recording(int frameCount, long from) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		List<byte[]> l = sample();
		int f = 0;
		for (int i = 0; f < frameCount; i = (i + 1) % l.size()) {
			byte[] nal = l.get(i);
			int type = nal[4] & 0x1F;
			if (type == 1 || type == 5) {
				nal = stamp(nal, from + f++ * 1000L / FPS);
			}
			b.write(nal, 0, nal.length);
		}
		return b.toByteArray();
	}
}
