/*
 * Runs a ping and pong exchange over loopback between the library's ServerSocket and ClientSocket,
 * which share one EventDispatcher, and also checks that Protocol recovers after a malformed frame.
 * The socket test picks a free port, listens, waits until the server reports connected, then
 * accepts and connects the client. The server's listener answers through the ListenSocket that
 * raised the event. Two queues pass the received texts from the listener callbacks to the test
 * thread, which waits at most five seconds for each.
 */
package libs.epixx.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import libs.epixx.util.EventDispatcher;

public class ClientServerSocketTest {
	@Test(timeout = 20000)
	public void messageReachesServerAndAnswerComesBack() throws Exception {
		int port;
		// Binding port 0 lets the OS pick a free port. The probe is closed at once so the server
		// can bind that number.
		try (java.net.ServerSocket probe = new java.net.ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		LinkedBlockingQueue<String> serverGot = new LinkedBlockingQueue<String>();
		LinkedBlockingQueue<String> clientGot = new LinkedBlockingQueue<String>();
		EventDispatcher dispatcher = new EventDispatcher();
		ServerSocket server = new ServerSocket(dispatcher, e -> {
			if (e.getID() == SocketEvent.DATA_RECEIVED) {
				serverGot.add(e.getData());
				((ListenSocket) e.getSource()).sendMessage("pong", null, "got it");
			}
		});
		ClientSocket client = new ClientSocket(dispatcher, e -> {
			if (e.getID() == SocketEvent.DATA_RECEIVED) {
				clientGot.add(e.getData());
			}
		});
		try {
			server.listen(port);
			waitFor(server, 5000);
			server.accept();
			client.connect("127.0.0.1", port);
			waitFor(client, 5000);
			client.sendMessage("ping", new String[][] {{"text", "a & b"}});

			String request = serverGot.poll(5, TimeUnit.SECONDS);
			assertNotNull("server received nothing", request);
			// The expected text holds the ampersand unescaped, so the test requires DATA_RECEIVED
			// to carry the attribute value decoded.
			assertEquals("<msg id=\"ping\" text=\"a & b\"/>", request);
			String answer = clientGot.poll(5, TimeUnit.SECONDS);
			assertEquals("<msg id=\"pong\">got it</msg>", answer);
		} finally {
			client.disconnect();
			server.disconnect();
			dispatcher.interrupt();
		}
	}

	@Test
	public void aMessageAfterABadOneArrivesWhole() {
		Protocol protocol = new Protocol();
		// A frame whose root is not msg decodes to an invalid message with error 2. Reusing the
		// same Protocol for the next frame shows that the bad frame leaves no state behind to
		// corrupt it.
		assertEquals("<msg id=\"invalid\" error=\"2\"/>", protocol.decode(protocol.encode("<x/>").getBytes()).get(0));
		assertEquals("<msg id=\"a\"/>", protocol.decode(protocol.encode("<msg id=\"a\"/>").getBytes()).get(0));
	}

	/**
	 * Polls isConnected every 10 ms until it is true or millis pass. If the socket is still
	 * unconnected, the test fails with a message naming the socket.
	 */
	private static void waitFor(Socket socket, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!socket.isConnected() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertTrue("not connected: " + socket, socket.isConnected());
	}
}
