/*
 * Stand-in for the monitoring device and its servers, which are a device and can't be had here.
 * It speaks, over TCP on the given host, exactly what the app's device code writes and reads:
 * - the device's own port (PrefSaver <id>_port_addr, 20220): the P2P framing FF 0A/0B F7, heartbeats,
 *   the live stream, the picture handshake with a JPEG made at request time, control keys, volume
 *   and report commands, file list and download with resume (DeviceLink);
 * - the file relay (deviceServer:22000): $list / $getb answered with $list / $putb replies;
 * - the media server (mediaServer:mediaPort, 8886): GET /K<7 digits>/<mode><id>.264, an endless
 *   H.264 stream (LiveStream);
 * - the notice server (noticeServer:noticePort, 34000): the "$ftcp devConn|<id>|153|<cmd>|" key lines.
 * The device's storage is a folder of dated directories (yyMMdd) holding recordings RV<yyMMddHHmmss>.264
 * and pictures SNAP<yyMMddHHmmss>.jpg. What the device is told (keys, live requests, reports, volume,
 * pictures taken) goes into the heard queue, one line each.
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class DeviceStandIn {
	public static final int DEVICE_PORT = 20220, RELAY_PORT = 22000, MEDIA_PORT = 8886, NOTICE_PORT = 34000;
	private static final Pattern MEDIA = Pattern.compile("GET /K\\d{7}/([HMLhml])(\\w+)\\.264 HTTP/1\\.[01]");
	private static final Pattern KEY = Pattern.compile("\\$ftcp devConn\\|(\\w*)\\|153\\|(-?\\d+)\\|");
	private static final int RELAY_CHUNK = 4000;

	/** What the device was told, one line each: "p2p key <id> <cmd>", "notice key <id> <cmd>", "live <id> <mode>", ... */
	public final BlockingQueue<String> heard = new LinkedBlockingQueue<String>();
	final File folder;
	private final List<ServerSocket> servers = new ArrayList<ServerSocket>();
	private final List<Socket> sockets = new ArrayList<Socket>();
	private int cutAfter = -1;
	private int pictures;

	private DeviceStandIn(File folder) {
		this.folder = folder;
	}

	/** Starts the four servers on host; a port of 0 takes a free one (see port()). */
	public static DeviceStandIn start(String host, File folder, int devicePort, int relayPort, int mediaPort, int noticePort)
			throws IOException {
		final DeviceStandIn d = new DeviceStandIn(folder);
		int[] ports = { devicePort, relayPort, mediaPort, noticePort };
		try {
			for (int i = 0; i < 4; i++) {
				final ServerSocket server = new ServerSocket(ports[i], 50, InetAddress.getByName(host));
				d.servers.add(server);
				final int kind = i;
				Thread t = new Thread("standin-" + kind) {
					public void run() {
						d.accept(server, kind);
					}
				};
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException e) {
			d.stop();
			throw e;
		}
		return d;
	}

	/** Port of server 0 device, 1 relay, 2 media, 3 notice. */
	public int port(int server) {
		return servers.get(server).getLocalPort();
	}

	/** The next file download (P2P or relay) is cut off after this many bytes, once. */
	public synchronized void cutDownloadAfter(int bytes) {
		cutAfter = bytes;
	}

	synchronized int takeCut() {
		int c = cutAfter;
		cutAfter = -1;
		return c;
	}

	public void stop() {
		synchronized (sockets) {
			for (ServerSocket s : servers) {
				close(s);
			}
			for (Socket s : sockets) {
				close(s);
			}
		}
	}

	static void close(java.io.Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
			// already closed
		}
	}

	void log(String line) {
		heard.add(line);
		System.out.println("[device] " + line);
	}

	private void accept(ServerSocket server, final int kind) {
		while (!server.isClosed()) {
			final Socket s;
			try {
				s = server.accept();
			} catch (IOException e) {
				return;
			}
			synchronized (sockets) {
				sockets.add(s);
			}
			Thread t = new Thread("standin-conn-" + kind) {
				public void run() {
					try {
						if (kind == 0) {
							new DeviceLink(DeviceStandIn.this, s).run();
						} else if (kind == 1) {
							relay(s);
						} else if (kind == 2) {
							media(s);
						} else {
							notice(s);
						}
					} catch (Exception e) {
						// the app went away
					} finally {
						close(s);
						synchronized (sockets) {
							sockets.remove(s);
						}
					}
				}
			};
			t.setDaemon(true);
			t.start();
		}
	}

	/** One line up to CR LF (or LF), without it; null at the end of the stream. */
	static String readLine(InputStream in) throws IOException {
		StringBuilder b = new StringBuilder();
		for (int c; (c = in.read()) != -1;) {
			if (c == '\n') {
				int n = b.length();
				return n > 0 && b.charAt(n - 1) == '\r' ? b.substring(0, n - 1) : b.toString();
			}
			b.append((char) c);
		}
		return b.length() > 0 ? b.toString() : null;
	}

	/** The relay: "$list <id>|<dir>|1|" and "$getb <id>|<path>|<seek>|<size>|", each line ending CR LF. */
	private void relay(Socket s) throws IOException {
		InputStream in = s.getInputStream();
		OutputStream out = s.getOutputStream();
		for (String line; (line = readLine(in)) != null;) {
			int at = line.indexOf('$');
			if (at < 0) {
				continue;
			}
			line = line.substring(at);
			String[] f = line.substring(line.indexOf(' ') + 1).split("\\|", -1);
			if (line.startsWith("$list ") && f.length >= 2) {
				byte[] list = listing(f[1]);
				if (list == null) {
					out.write(("$list[0] 1|" + f[0] + "|" + f[1] + "|0|\r\n").getBytes("UTF-8"));
				} else {
					out.write(("$list[" + list.length + "] 0|" + f[0] + "|" + f[1] + "|0|\r\n").getBytes("UTF-8"));
					out.write(list);
				}
				out.flush();
			} else if (line.startsWith("$getb ") && f.length >= 3) {
				byte[] data = read(f[1]);
				int seek = parse(f[2]);
				if (data == null || seek < 0 || seek > data.length) {
					out.write(("$getb[0] 1|" + f[0] + "|" + f[1] + "|\r\n").getBytes("UTF-8"));
					out.flush();
					continue;
				}
				int cut = takeCut();
				for (int sent = 0; seek < data.length; seek += RELAY_CHUNK) {
					if (cut >= 0 && sent >= cut) {
						return;
					}
					int n = Math.min(RELAY_CHUNK, data.length - seek);
					out.write(("$putb[" + n + "] 0|" + f[1] + "|" + data.length + "|" + seek + "|\r\n").getBytes("UTF-8"));
					out.write(data, seek, n);
					out.flush();
					sent += n;
				}
			}
		}
	}

	/** The media server: the endless live stream for /K<7 digits>/<mode><id>.264. */
	private void media(Socket s) throws IOException, InterruptedException {
		InputStream in = s.getInputStream();
		OutputStream out = s.getOutputStream();
		String request = readLine(in);
		for (String h = request; h != null && h.length() > 0;) {
			h = readLine(in);
		}
		Matcher m = MEDIA.matcher(request == null ? "" : request);
		if (!m.matches()) {
			out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("UTF-8"));
			out.flush();
			return;
		}
		log("media " + m.group(2) + " " + m.group(1));
		out.write("HTTP/1.1 200 OK\r\nContent-Type: video/h264\r\nConnection: close\r\n\r\n".getBytes("UTF-8"));
		LiveStream live = new LiveStream();
		while (true) {
			out.write(live.next());
			out.flush();
		}
	}

	/** The notice server: key lines for a device, passed on to it. */
	private void notice(Socket s) throws IOException {
		InputStream in = s.getInputStream();
		for (String line; (line = readLine(in)) != null;) {
			Matcher m = KEY.matcher(line);
			if (m.find()) {
				log("notice key " + m.group(1) + " " + m.group(2));
			}
		}
	}

	static int parse(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** A path inside the device folder, or null when it leaves it. */
	File resolve(String path) {
		try {
			File base = folder.getCanonicalFile();
			File f = new File(base, path).getCanonicalFile();
			return f.equals(base) || f.getPath().startsWith(base.getPath() + File.separator) ? f : null;
		} catch (IOException e) {
			return null;
		}
	}

	/** A directory's listing as the app parses it: "name:type:size;" entries joined by ':'; null if none. */
	byte[] listing(String dir) throws IOException {
		File d = resolve(dir);
		File[] files = d == null ? null : d.listFiles();
		if (files == null) {
			return null;
		}
		Arrays.sort(files);
		StringBuilder b = new StringBuilder();
		for (File f : files) {
			if (b.length() > 0) {
				b.append(':');
			}
			b.append(f.getName()).append(f.isDirectory() ? ":d:0;" : ":f:" + f.length() + ";");
		}
		return b.toString().getBytes("UTF-8");
	}

	/** A stored file's bytes, or null. */
	byte[] read(String path) throws IOException {
		File f = resolve(path);
		if (f == null || !f.isFile()) {
			return null;
		}
		byte[] data = new byte[(int) f.length()];
		RandomAccessFile r = new RandomAccessFile(f, "r");
		try {
			r.readFully(data);
		} finally {
			r.close();
		}
		return data;
	}

	/** A picture taken now: coloured by the second, with bars as high as the digits of the time. */
	byte[] snapshot() throws IOException {
		Calendar c = Calendar.getInstance();
		int n;
		synchronized (this) {
			n = ++pictures;
		}
		BufferedImage im = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = im.createGraphics();
		g.setColor(Color.getHSBColor(c.get(Calendar.SECOND) / 60f, 0.5f, 0.8f));
		g.fillRect(0, 0, 320, 240);
		String digits = new SimpleDateFormat("HHmmss", Locale.CHINA).format(c.getTime()) + n % 10;
		g.setColor(Color.WHITE);
		for (int i = 0; i < digits.length(); i++) {
			int h = (digits.charAt(i) - '0' + 1) * 20;
			g.fillRect(20 + i * 42, 230 - h, 30, h);
		}
		g.dispose();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(im, "jpg", b);
		return b.toByteArray();
	}

	/** Fills a folder as a device's storage: today's directory with a recording and a picture. */
	public static void seed(File folder) throws IOException {
		Date now = new Date();
		File day = new File(folder, new SimpleDateFormat("yyMMdd", Locale.CHINA).format(now));
		day.mkdirs();
		String t = new SimpleDateFormat("yyMMddHHmmss", Locale.CHINA).format(now);
		write(new File(day, "RV" + t + ".264"), LiveStream.recording(40, now.getTime()));
		write(new File(day, "SNAP" + t + ".jpg"), new DeviceStandIn(folder).snapshot());
	}

	private static void write(File f, byte[] data) throws IOException {
		FileOutputStream o = new FileOutputStream(f);
		try {
			o.write(data);
		} finally {
			o.close();
		}
	}

	/** Runs the stand-in on 127.0.0.1 at the default ports: [device folder], seeded when empty. */
	public static void main(String[] args) throws Exception {
		File folder = new File(args.length > 0 ? args[0] : System.getProperty("java.io.tmpdir") + "/device-standin");
		folder.mkdirs();
		String[] present = folder.list();
		if (present == null || present.length == 0) {
			seed(folder);
		}
		DeviceStandIn d = start("127.0.0.1", folder, DEVICE_PORT, RELAY_PORT, MEDIA_PORT, NOTICE_PORT);
		System.out.println("device stand-in on 127.0.0.1: device " + d.port(0) + ", relay " + d.port(1) + ", media "
				+ d.port(2) + ", notice " + d.port(3) + ", storage " + folder);
		Thread.sleep(Long.MAX_VALUE);
	}
}
