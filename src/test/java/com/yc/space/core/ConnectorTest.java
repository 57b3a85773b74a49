/*
 * Exercises the MIDP Connector layer against real loopback servers, temporary files and
 * Robolectric's SmsManager shadow; each test opens a URL and casts the result to the connection
 * type that its scheme returns. Host.start runs before every test because connections and
 * broadcasts go through Host.activity. The SMS tests go through send, which runs the blocking
 * MessageConnection.send on a worker thread while the test thread idles Host, then delivers the
 * SMS_SENT broadcast that lets it return. DividingSmsManager is installed for the whole class, so
 * any text is sent as one part.
 */
package com.yc.space.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.SmsManager;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;
import javax.microedition.io.file.FileConnection;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(MidpRunner.class)
@Config(shadows = ConnectorTest.DividingSmsManager.class)
public class ConnectorTest {
	/**
	 * TemporaryFolder gives each test a fresh directory, so the file tests start with a.txt
	 * absent.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Before
	public void start() {
		Host.start();
	}

	@Test
	public void httpAndSocketToLocalServers() throws Exception {
		// Port 0 lets the system choose a free port, and the URL is built from the bound address
		// so that it matches.
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", exchange -> {
			byte[] body = "pong".getBytes(StandardCharsets.UTF_8);
			// Passing the body length sets a fixed Content-Length before the four bytes are
			// written, and close ends the exchange.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		http.start();
		try {
			HttpConnection c = (HttpConnection) Connector.open("http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort() + "/ping");
			assertEquals(HttpConnection.HTTP_OK, c.getResponseCode());
			DataInputStream in = c.openDataInputStream();
			assertEquals("pong", new String(in.readAllBytes(), StandardCharsets.UTF_8));
			c.close();
		} finally {
			// Stopping in finally, with no delay, frees the port even when an assertion fails.
			http.stop(0);
		}

		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// The echo thread accepts one client, reads one line and writes it back with println,
			// which adds the line end that the test's readLine waits for.
			Thread echo = new Thread(() -> {
				try (Socket s = server.accept()) {
					new PrintStream(s.getOutputStream(), true).println(new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			echo.start();
			SocketConnection c = (SocketConnection) Connector.open("socket://" + server.getInetAddress().getHostName() + ":" + server.getLocalPort());
			DataOutputStream out = c.openDataOutputStream();
			// The newline is required because the echo side's readLine returns only at a line end;
			// flush sends the bytes before the test blocks reading.
			out.write("hello\n".getBytes(StandardCharsets.UTF_8));
			out.flush();
			assertEquals("hello", new BufferedReader(new InputStreamReader(c.openInputStream())).readLine());
			c.close();
			// The join is bounded to 5 seconds so a stuck echo thread cannot hang the test.
			echo.join(5000);
		}
	}

	@Test
	public void fileConnections() throws Exception {
		File dir = temp.getRoot();
		FileConnection file = (FileConnection) Connector.open("file://" + dir + "/a.txt");
		assertFalse(file.exists());
		file.create();
		OutputStream out = file.openOutputStream();
		out.write("abc".getBytes(StandardCharsets.UTF_8));
		// The same connection is read from after close, so close must end the write and leave the
		// connection usable.
		file.close();
		assertEquals("abc", new String(file.openInputStream().readAllBytes(), StandardCharsets.UTF_8));
		file.close();
		FileConnection folder = (FileConnection) Connector.open("file://" + dir);
		// list yields bare names, here only a.txt.
		assertEquals(Collections.singletonList("a.txt"), Collections.list(folder.list()));
		file.delete();
		assertFalse(file.exists());
	}

	/** Robolectric's SmsManager has no SMS service to divide a text: one part per text here. */
	@Implements(SmsManager.class)
	public static class DividingSmsManager extends ShadowSmsManager {
		@Implementation
		protected ArrayList<String> divideMessage(String text) {
			// A one-element list makes every text, whatever its length, a single message part.
			return new ArrayList<>(Collections.singletonList(text));
		}
	}

	@Test
	public void smsIsSentThroughSmsManager() throws Exception {
		// A URL with only a number opens a MessageConnection addressed to that number.
		MessageConnection sms = (MessageConnection) Connector.open("sms://10658");
		TextMessage message = (TextMessage) sms.newMessage(MessageConnection.TEXT_MESSAGE);
		message.setPayloadText("BUY 1");
		ShadowSmsManager shadow = shadowOf(SmsManager.getDefault());
		send(sms, message, () -> shadow.getLastSentTextMessageParams() != null);
		assertEquals("10658", shadow.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("BUY 1", shadow.getLastSentTextMessageParams().getText());
	}

	@Test
	public void binarySmsToAPortGoesToTheNumber() throws Exception {
		// The number before the colon becomes the destination address and 5000 the destination
		// port.
		MessageConnection sms = (MessageConnection) Connector.open("sms://10658:5000");
		BinaryMessage message = (BinaryMessage) sms.newMessage(MessageConnection.BINARY_MESSAGE);
		message.setPayloadData(new byte[] {1, 2, 3});
		ShadowSmsManager shadow = shadowOf(SmsManager.getDefault());
		send(sms, message, () -> shadow.getLastSentDataMessageParams() != null);
		assertEquals("10658", shadow.getLastSentDataMessageParams().getDestinationAddress());
		assertEquals(5000, shadow.getLastSentDataMessageParams().getDestinationPort());
	}

	/** send waits for the radio's answer, so it runs on its own thread until the message is sent and answered. */
	private static void send(MessageConnection sms, Message message, BooleanSupplier sent) throws Exception {
		// An exception on the sender thread would not fail the test, so it is kept here and
		// asserted null at the end.
		AtomicReference<Throwable> failure = new AtomicReference<>();
		Thread sender = new Thread(() -> {
			try {
				sms.send(message);
			} catch (Throwable t) {
				failure.set(t);
			}
		});
		sender.start();
		// At most 500 rounds of 10 ms, about 5 seconds; Host.idle each round lets queued host work
		// run, and the loop stops early once sent is true.
		for (int i = 0; i < 500 && !sent.getAsBoolean(); i++) {
			Thread.sleep(10);
			Host.idle();
		}
		// the radio's answer: the sent broadcast with the result code RESULT_OK
		Host.activity.sendOrderedBroadcast(new Intent("SMS_SENT"), null, null, null, Activity.RESULT_OK, null, null);
		// Idling delivers the broadcast; send should then return, and the 5 second join followed
		// by isAlive checks that it did.
		Host.idle();
		sender.join(5000);
		assertFalse(sender.isAlive());
		assertNull(failure.get());
	}

	@Test
	public void httpOpenFailsWithIOException() {
		// A non-numeric port makes open throw IOException, and once the active network is cleared
		// a well-formed URL fails the same way.
		assertThrows(IOException.class, () -> Connector.open("http://localhost:port/ping"));
		shadowOf((ConnectivityManager) Host.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertThrows(IOException.class, () -> Connector.open("http://localhost/ping"));
	}

	@Test
	public void renamedFileStaysOnTheConnection() throws Exception {
		File dir = temp.getRoot();
		FileConnection file = (FileConnection) Connector.open("file://" + dir + "/a.txt");
		file.create();
		OutputStream out = file.openOutputStream();
		out.write("abc".getBytes(StandardCharsets.UTF_8));
		file.close();
		// rename takes a bare name and keeps the file in its directory; getName and getURL on the
		// same connection follow the new name, and size and content stay at three bytes.
		file.rename("b.txt");
		assertEquals("b.txt", file.getName());
		assertEquals("file://" + dir + "/b.txt", file.getURL());
		assertEquals(3, file.fileSize());
		assertEquals("abc", new String(file.openInputStream().readAllBytes(), StandardCharsets.UTF_8));
		file.close();
	}
}
