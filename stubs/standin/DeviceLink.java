/*
 * Stand-in (part of DeviceStandIn): one app connection to the monitoring device's own TCP port.
 * Packets are FF dir F7 type LEN(2, big-endian) + body, dir 0A from the app and 0B from the device;
 * type 00 commands (a 32-byte command head + data), C0 live monitor, 80 files, D0 control keys.
 * - commands: 88 -> a heartbeat; picture request FF/10 -> replies FF/10 then FF/0B (apart, as the app
 *   reads each alone); FF/0C -> a JPEG taken now in 400-byte data packets (0x81); 99 66 <mode> live
 *   requests, F3 report text and EF volume setting are noted and acknowledged (0x82);
 * - monitor: 'B' starts the live stream ('B' back, then 'D' packets: seq = byte offset, 400 bytes
 *   each), 'P' resends from seq, 'A' acks, 'S' stops;
 * - files: "$list <dir>|0|" and "$getb <path>|<seek>|" answered in 400-byte chunks, "$halt need|recv|"
 *   resends from need, "$putbA"/"$afrm" acks;
 * - keys: devid(8) cmd cmd, noted;
 * - a heartbeat (0x0F) whenever the link has been quiet for HEARTBEAT_MS.
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

final class DeviceLink {
	static final int HEARTBEAT_MS = 5000, CHUNK = 400, HISTORY = 512;
	private final DeviceStandIn device;
	private final Socket socket;
	private final DataInputStream in;
	private final OutputStream out;
	private final byte[] devid = new byte[8];
	private volatile long lastSent = System.currentTimeMillis();
	private volatile boolean open = true;
	private Thread live;
	private volatile int liveResend = -1;
	private Transfer transfer;

	DeviceLink(DeviceStandIn device, Socket socket) throws IOException {
		this.device = device;
		this.socket = socket;
		in = new DataInputStream(socket.getInputStream());
		out = socket.getOutputStream();
	}

	void run() throws IOException, InterruptedException {
		Thread beat = new Thread("standin-heartbeat") {
			public void run() {
				heartbeats();
			}
		};
		beat.setDaemon(true);
		beat.start();
		try {
			while (true) {
				int w = 0;
				while ((w & 0xFFFFFF) != 0xFF0AF7) {
					w = w << 8 | in.readUnsignedByte();
				}
				int type = in.readUnsignedByte();
				byte[] body = new byte[in.readUnsignedShort()];
				in.readFully(body);
				if (type == 0x00 && body.length >= 32) {
					command(body);
				} else if (type == 0xC0 && body.length >= 14) {
					monitor(body);
				} else if (type == 0x80 && body.length > 8) {
					file(body);
				} else if (type == 0xD0 && body.length >= 10) {
					System.arraycopy(body, 0, devid, 0, 8);
					device.log("p2p key " + id() + " " + body[8]);
				}
			}
		} finally {
			open = false;
			stopTransfer();
		}
	}

	private String id() {
		StringBuilder b = new StringBuilder();
		for (byte x : devid) {
			b.append(String.format("%02x", x & 0xFF));
		}
		return b.toString();
	}

	synchronized void send(byte[] packet) throws IOException {
		out.write(packet);
		out.flush();
		lastSent = System.currentTimeMillis();
	}

	/** FF 0B F7 type LEN + body; a command gets its checksum (byte sum with it 0) at packet byte 20. */
	private static byte[] packet(int type, byte[] body) {
		byte[] p = new byte[6 + body.length];
		p[0] = (byte) 0xFF;
		p[1] = 0x0B;
		p[2] = (byte) 0xF7;
		p[3] = (byte) type;
		p[4] = (byte) (body.length >> 8);
		p[5] = (byte) body.length;
		System.arraycopy(body, 0, p, 6, body.length);
		if (type == 0x00) {
			int sum = 0;
			for (byte b : p) {
				sum += b & 0xFF;
			}
			p[20] = (byte) sum;
		}
		return p;
	}

	/** A command head (+ room for data): iID[0], bCmd, the time and the device id filled in. */
	private byte[] command(int id0, int cmd, int dataLength) {
		byte[] b = new byte[32 + dataLength];
		b[0] = (byte) id0;
		b[13] = (byte) cmd;
		Calendar c = Calendar.getInstance();
		int t = c.get(Calendar.DAY_OF_MONTH) << 27 | c.get(Calendar.HOUR_OF_DAY) << 22 | c.get(Calendar.MINUTE) << 16
				| c.get(Calendar.SECOND) << 10 | c.get(Calendar.MILLISECOND);
		put(b, 20, t, 4);
		System.arraycopy(devid, 0, b, 24, 8);
		return b;
	}

	private static void put(byte[] b, int at, int v, int n) {
		for (int i = 0; i < n; i++) {
			b[at + i] = (byte) (v >> (8 * (n - 1 - i)));
		}
	}

	private void heartbeats() {
		while (open && !socket.isClosed()) {
			try {
				Thread.sleep(500);
				if (System.currentTimeMillis() - lastSent >= HEARTBEAT_MS) {
					send(packet(0x00, command(0x00, 0x0F, 0)));
				}
			} catch (Exception e) {
				return;
			}
		}
	}

	private void command(byte[] b) throws IOException, InterruptedException {
		System.arraycopy(b, 24, devid, 0, 8);
		int id = b[0] & 0xFF, cmd = b[13] & 0xFF;
		if (id == 0x88) {
			send(packet(0x00, command(0x00, 0x0F, 0)));
		} else if (id == 0xFF && cmd == 0x10) {
			send(packet(0x00, command(0xFF, 0x10, 0)));
			Thread.sleep(300);
			send(packet(0x00, command(0xFF, 0x0B, 0)));
		} else if (id == 0xFF && cmd == 0x0C) {
			picture();
		} else if (id == 0x99 && (b[1] & 0xFF) == 0x66) {
			device.log("live " + id() + " " + (char) b[2]);
		} else if (id == 0xF3 && b.length >= 36) {
			int n = ((b[33] & 0xFF) << 8 | (b[34] & 0xFF)) - 1;
			device.log("report " + id() + " " + new String(b, 36, Math.max(0, Math.min(n, b.length - 36)), "GB2312"));
			acknowledge(b);
		} else if (id == 0xEF && b.length >= 34) {
			device.log("volume " + id() + " " + (b[32] & 0xFF) + " " + ((b[33] >> 7) & 1) + " " + (b[33] & 0x7F));
			acknowledge(b);
		}
	}

	/** 0x82 with the command's own head, as the device confirms a command. */
	private void acknowledge(byte[] b) throws IOException {
		byte[] ack = command(b[0] & 0xFF, 0x82, 0);
		System.arraycopy(b, 0, ack, 0, 4);
		send(packet(0x00, ack));
	}

	private void picture() throws IOException {
		byte[] jpeg = device.snapshot();
		int def = (jpeg.length + CHUNK - 1) / CHUNK;
		for (int seq = 0; seq < def; seq++) {
			int size = Math.min(CHUNK, jpeg.length - seq * CHUNK);
			byte[] b = command(0xFF, 0x81, size);
			put(b, 6, seq, 2);
			put(b, 8, def, 2);
			put(b, 10, size, 2);
			b[12] = 0x01;
			System.arraycopy(jpeg, seq * CHUNK, b, 32, size);
			send(packet(0x00, b));
		}
		device.log("picture " + id() + " " + jpeg.length);
	}

	private void monitor(byte[] b) throws IOException {
		System.arraycopy(b, 0, devid, 0, 8);
		int seq = (b[9] & 0xFF) << 24 | (b[10] & 0xFF) << 16 | (b[11] & 0xFF) << 8 | (b[12] & 0xFF);
		switch (b[8]) {
		case 'B':
			synchronized (this) {
				if (live != null) {
					return;
				}
				send(packet(0xC0, monitorBody('B', 0, null)));
				live = new Thread("standin-live") {
					public void run() {
						stream();
					}
				};
				live.setDaemon(true);
				live.start();
			}
			break;
		case 'P':
			liveResend = seq;
			break;
		case 'S':
			open = false;
			socket.close();
			break;
		default:
			break;
		}
	}

	private byte[] monitorBody(char flag, int seq, byte[] payload) {
		byte[] b = new byte[14 + (payload == null ? 0 : payload.length)];
		System.arraycopy(devid, 0, b, 0, 8);
		b[8] = (byte) flag;
		put(b, 9, seq, 4);
		b[13] = 0x45;
		if (payload != null) {
			System.arraycopy(payload, 0, b, 14, payload.length);
		}
		return b;
	}

	/** The live stream in 400-byte 'D' packets; the last HISTORY are kept for 'P'. */
	private void stream() {
		LiveStream s = new LiveStream();
		TreeMap<Integer, byte[]> history = new TreeMap<Integer, byte[]>();
		byte[] pending = new byte[0];
		int seq = 0;
		try {
			while (open) {
				int resend = liveResend;
				if (resend >= 0) {
					liveResend = -1;
					for (Map.Entry<Integer, byte[]> e : history.tailMap(resend).entrySet()) {
						send(packet(0xC0, monitorBody('D', e.getKey(), e.getValue())));
					}
				}
				byte[] nal = s.next();
				byte[] all = new byte[pending.length + nal.length];
				System.arraycopy(pending, 0, all, 0, pending.length);
				System.arraycopy(nal, 0, all, pending.length, nal.length);
				int at = 0;
				for (; all.length - at >= CHUNK; at += CHUNK, seq += CHUNK) {
					byte[] payload = new byte[CHUNK];
					System.arraycopy(all, at, payload, 0, CHUNK);
					send(packet(0xC0, monitorBody('D', seq, payload)));
					history.put(seq, payload);
					if (history.size() > HISTORY) {
						history.remove(history.firstKey());
					}
				}
				pending = new byte[all.length - at];
				System.arraycopy(all, at, pending, 0, pending.length);
			}
		} catch (Exception e) {
			// the app went away
		}
	}

	private void file(byte[] b) throws IOException {
		System.arraycopy(b, 0, devid, 0, 8);
		int end = 8;
		while (end < b.length && b[end] != '\r') {
			end++;
		}
		String line = new String(b, 8, end - 8, "UTF-8");
		String[] f = line.substring(line.indexOf(' ') + 1).split("\\|", -1);
		if (line.startsWith("$list ")) {
			byte[] list = device.listing(f[0]);
			if (list == null) {
				send(packet(0x80, fileBody("$list[0]1|" + f[0] + "|0|0|0\r\n", null, 0, 0)));
			} else {
				startTransfer(new Transfer("$list", f[0], list, 0));
			}
		} else if (line.startsWith("$getb ") && f.length >= 2) {
			byte[] data = device.read(f[0]);
			int seek = DeviceStandIn.parse(f[1]);
			if (data == null || seek < 0 || seek > data.length) {
				send(packet(0x80, fileBody("$getb[0]1|" + f[0] + "|\r\n", null, 0, 0)));
			} else {
				startTransfer(new Transfer("$putb", f[0], data, seek));
			}
		} else if (line.startsWith("$halt ")) {
			synchronized (this) {
				Transfer t = transfer;
				int need = DeviceStandIn.parse(f[0]);
				if (t != null && need >= 0 && need < t.data.length) {
					if (t.isAlive()) {
						t.halt = need;
					} else {
						startTransfer(new Transfer(t.kind, t.path, t.data, need));
					}
				}
			}
		}
	}

	private byte[] fileBody(String head, byte[] data, int at, int n) throws IOException {
		byte[] h = head.getBytes("UTF-8");
		byte[] b = new byte[8 + h.length + n];
		System.arraycopy(devid, 0, b, 0, 8);
		System.arraycopy(h, 0, b, 8, h.length);
		if (n > 0) {
			System.arraycopy(data, at, b, 8 + h.length, n);
		}
		return b;
	}

	private synchronized void startTransfer(Transfer t) {
		stopTransfer();
		transfer = t;
		t.setDaemon(true);
		t.start();
	}

	private synchronized void stopTransfer() {
		if (transfer != null) {
			transfer.interrupt();
			transfer = null;
		}
	}

	/** A listing or a file sent in 400-byte chunks from a seek; a $halt moves the seek back. */
	final class Transfer extends Thread {
		final String kind, path;
		final byte[] data;
		final int from;
		volatile int halt = -1;

		Transfer(String kind, String path, byte[] data, int from) {
			super("standin-transfer");
			this.kind = kind;
			this.path = path;
			this.data = data;
			this.from = from;
		}

		public void run() {
			boolean file = kind.equals("$putb");
			int cut = file ? device.takeCut() : -1;
			int sent = 0;
			try {
				for (int seek = from; (seek < data.length || halt >= 0) && !isInterrupted(); seek += CHUNK) {
					if (halt >= 0) {
						seek = halt;
						halt = -1;
					}
					if (cut >= 0 && sent >= cut) {
						socket.close();
						return;
					}
					int n = Math.min(CHUNK, data.length - seek);
					String head = file ? "$putb[" + n + "]" + path + "|" + data.length + "|" + seek + "|\r\n"
							: "$list[" + n + "]0|" + path + "|0|" + data.length + "|" + seek + "\r\n";
					send(packet(0x80, fileBody(head, data, seek, n)));
					sent += n;
				}
			} catch (IOException e) {
				// the app went away
			}
		}
	}
}
