package com.renmelin.app.devicecom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renmelin.app.utility.ProtocolUtil;
import com.renmelin.app.utility.SocketClient;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Commands P2pCom sends the device: head, the 32-byte DeviceCmd, the device id at 30..37, data. */
@RunWith(RobolectricTestRunner.class)
public class P2pComCommandTest {
	/**
	 * The same bytes as the hex id "0102030405060708" given to P2pCom below.
	 */
	static final byte[] DEVID = { 1, 2, 3, 4, 5, 6, 7, 8 };
	ServerSocket server;
	Socket device;
	DataInputStream in;
	P2pCom com;

	@Before
	public void connect() throws Exception {
		// Port 0 picks any free port. The backlog of 1 holds the client's connection until accept
		// runs.
		server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		SocketClient client = new SocketClient("127.0.0.1", server.getLocalPort());
		assertTrue(client.connect());
		device = server.accept();
		in = new DataInputStream(device.getInputStream());
		com = new P2pCom(client, "0102030405060708");
	}

	@After
	public void close() throws Exception {
		device.close();
		server.close();
	}

	byte[] read(int n) throws Exception {
		byte[] b = new byte[n];
		in.readFully(b);
		return b;
	}

	/** A volume setting: every DeviceCmd field at its offset, checksum at 20; the body unpacks back. */
	@Test
	public void volumeSetLayoutAndUnpack() throws Exception {
		com.sendVolumeSet(5, 1, 3);
		byte[] pkt = read(40);
		// pkt[20] is copied from the packet itself because the checksum is checked separately
		// below. The 40 bytes are the 6-byte head, the 32-byte DeviceCmd and 2 data bytes.
		byte[] want = { (byte) 0xFF, 0x0A, (byte) 0xF7, 0x00, 0x00, 0x22,
				(byte) 0xEF, 0x02, 0x00, (byte) 0xCA, 0x01, 0x73, 0, 0, 0, 0, 0x00, 0x02, 0, 0x10, pkt[20],
				0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 5, (byte) 0x83 };
		assertArrayEquals(want, pkt);
		// The checksum is computed over the packet with its own byte zeroed.
		byte[] zeroed = pkt.clone();
		zeroed[20] = 0;
		assertEquals(ProtocolUtil.checkSum(zeroed), pkt[20]);

		// The DeviceCmd starts after the 6-byte head.
		DeviceCmd cmd = com.convertByteToCmd(Arrays.copyOfRange(pkt, 6, 40));
		assertArrayEquals(new byte[] { (byte) 0xEF, 0x02, 0x00, (byte) 0xCA }, cmd.iID);
		assertArrayEquals(new byte[] { 0x01, 0x73 }, cmd.sDevID);
		assertArrayEquals(new byte[] { 0x00, 0x02 }, cmd.sSize);
		assertEquals(0x10, cmd.bCmd);
		assertArrayEquals(DEVID, cmd.i1);
	}

	/** An alarm's picture is acked (0x82) with the device's time echoed at 26..29, when done with its id. */
	@Test
	public void alarmPictureAckEchoesTime() throws Exception {
		byte[] head = { (byte) 0xFF, 0x0B, (byte) 0xF7, 0x00, 0x00, 0x20 };
		byte[] alarm = new byte[32];
		alarm[13] = 0x01;
		alarm[15] = 1; // one picture
		// The alarm announces one picture, which the data packet below completes.
		com.analyseRecvData(head, alarm, 32);
		// The echo must be consumed so the next reads see the acks.
		read(38); // the alarm's echo

		byte[] data = new byte[36];
		data[9] = 1; // one packet
		data[11] = 4; // of 4 bytes
		data[12] = 0x01;
		data[13] = (byte) 0x81;
		data[15] = 3; // picture 3
		data[20] = 0x11; data[21] = 0x22; data[22] = 0x33; data[23] = 0x44;
		// -1 is returned once the picture is complete.
		assertEquals(-1, com.analyseRecvData(head, data, 36));
		byte[] first = read(38), done = read(38); // first packet's ack, the whole picture's ack
		for (byte[] ack : new byte[][] { first, done }) {
			assertEquals((byte) 0x82, ack[19]);
			assertArrayEquals(new byte[] { 0x11, 0x22, 0x33, 0x44 }, Arrays.copyOfRange(ack, 26, 30));
		}
		// Only the completing ack carries the picture's id.
		assertEquals(3, done[21]);
	}
}
