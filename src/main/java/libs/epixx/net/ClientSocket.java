/*
 * Connects to a remote host over a non-blocking channel and runs the connection on its own thread,
 * reporting each outcome to the dispatcher as a SocketEvent. connect checks host and port, opens
 * the channel, records the address, sets CONNECTING and starts run. run polls until the connect
 * completes, then loops: it sends one queued string at a time, reads and decodes whatever has
 * arrived, and sleeps between passes. Once status leaves CONNECTED, run closes the channel, clears
 * the queue and address, and fires DISCONNECTED with the old host and port. The status field is
 * the state shared between the calling thread and the worker.
 */
package libs.epixx.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Vector;

import libs.epixx.util.Debugger;
import libs.epixx.util.EventDispatcher;

/**
 * Class ClientSocket
 * 
 */
public class ClientSocket extends Socket implements Runnable {

	// Global variables
	private SocketChannel channel;

	/**
	 * Worker started by connect; it is set back to null when run finishes its teardown.
	 */
	private Thread thread;

	/**
	 * Constructor
	 * 
	 * @param dispatcher The EventDispatcher in which the event is handled.
	 * @param listener An EventListener object that is registered to be notifed when the event happens.
	 * 
	 * @see EventDispatcher
	 */
	public ClientSocket(EventDispatcher dispatcher, SocketListener listener) {
		super(dispatcher, listener);
		// The Protocol supplies the receive buffer size, the sleep interval and the message
		// encoding and decoding that run uses.
		protocol = new Protocol();
		thread = null;
	}

	/**
	 * toString
	 * 
	 * @return The connection's information in a String.
	 */
	public String toString() {
		return "[host=" + host + ", port=" + port + ", status=" + status + "]";
	}

	/**
	 * run
	 * 
	 * Connection thread.
	 */
	public void run() {

		// Local variables
		String sendString = null;
		ByteBuffer sendBuffer = null;
		// Allocated once per run and reused on every pass through clear and flip.
		ByteBuffer recvBuffer = ByteBuffer.allocateDirect(protocol.getBufferSize());

		Debugger.println("ClientSocket thread started.", 2);

		// In non-blocking mode finishConnect returns false while the connect is still pending, so
		// each pending poll costs one sleep interval. On an IOException this fires CONNECT_FAILED
		// and calls disconnect, and the loop depends on that call to leave CONNECTING.
		while(status == Socket.CONNECTING) {

			try {
				if(channel.finishConnect()) {
					status = Socket.CONNECTED;
					dispatcher.addEvent(new SocketEvent(SocketEvent.CONNECTED, this, listener, null, host, port));
				}
			} catch(IOException e) {
				dispatcher.addEvent(new SocketEvent(SocketEvent.CONNECT_FAILED, this, listener, null, host, port));
				disconnect();
			}

			try {
				Thread.sleep(protocol.getSleepTime());
			} catch(InterruptedException e) {
				disconnect();
			}
		}

		while(status == Socket.CONNECTED) {

			// Send data to server
			try {

				// Send data (if any)
				int sleepFactor = 5;
				// A pass that does no work sleeps five intervals, and a pass that dequeues,
				// finishes a send or reads bytes sleeps one. With a 20 ms interval, an idle pass
				// waits 100 ms and a busy one 20 ms. Only one message is in flight: the next
				// string is taken from the queue only after the previous buffer has fully drained.
				if(sendString == null && data.size() > 0) {
					sendString = (String)data.peek();
					if(sendString != null) {
						if(data.remove(sendString)) {
							sendBuffer = ByteBuffer.wrap(protocol.encode(sendString).getBytes());
						}
					}
					sleepFactor = 1;
				}

				if(sendBuffer != null) {
					try {
						sendBuffer.remaining();
						// A non-blocking write may send only part of the buffer. Its position
						// keeps the progress, so the rest is written on later passes, and
						// DATA_SENT fires only when nothing remains.
						channel.write(sendBuffer);
						if(sendBuffer.remaining() == 0) {
							dispatcher.addEvent(new SocketEvent(SocketEvent.DATA_SENT, this, listener, sendString, host, port));
							sendString = null;
							sendBuffer = null;
							sleepFactor = 1;
						}
					} catch(IOException e) {
						dispatcher.addEvent(new SocketEvent(SocketEvent.SEND_FAILED, this, listener, null, host, port));
						disconnect();
					}
				}

				try {

					// Check for incoming data
					recvBuffer.clear();
					// read returns 0 when no bytes are waiting and -1 when the peer has closed the
					// stream.
					int bytesRead = channel.read(recvBuffer);
					if(bytesRead == -1) {
						disconnect();
					} else if(bytesRead > 0) {
						recvBuffer.flip();
						// Only the bytes just read are copied. Each string in the Vector that
						// decode returns is dispatched as its own DATA_RECEIVED event, in order.
						byte data[] = new byte[bytesRead];
						recvBuffer.get(data, 0, bytesRead);

						Vector newMsg = protocol.decode(data);
						if(newMsg != null) {
							String msg;
							for(int i = 0; i < newMsg.size(); i++)
							{
								msg = (String)newMsg.elementAt(i);
								dispatcher.addEvent(new SocketEvent(SocketEvent.DATA_RECEIVED, this, listener, msg, host, port));
							}
						}
						sleepFactor = 1;
					}

				} catch(IOException e) {
					dispatcher.addEvent(new SocketEvent(SocketEvent.RECEIVE_FAILED, this, listener, null, host, port));
					disconnect();
				}

				Thread.sleep(protocol.getSleepTime() * sleepFactor);

			} catch(InterruptedException e) {
				disconnect();
			}
		}

		// Host and port are saved first because they are reset before the DISCONNECTED event is
		// built, and that event still reports the old address.
		if(status != Socket.DISCONNECTED) {
			try {
				if(channel != null) channel.close();
				channel = null;
			} catch(IOException e) {
				channel = null;
			}

			String oldHost = host;
			int oldPort = port;

			// Disconnect
			status = Socket.DISCONNECTED;
			data.clear();

			thread = null;
			channel = null;

			host = null;
			port = -1;

			dispatcher.addEvent(new SocketEvent(SocketEvent.DISCONNECTED, this, listener, null, oldHost, oldPort));
		}

		Debugger.println("ClientSocket thread stopped.", 2);
	}

	/**
	 * connect
	 * 
	 * Attempts to connect to the specified host.
	 * 
	 * @param host Host to connect to.
	 * @param port Port to connect on.
	 */
	public void connect(String host, int port) {
		// Calls made while connecting or connected are ignored.
		if(status == Socket.DISCONNECTED) {

			if(host == null) {
				// A null host is reported as UNKNOWN_HOST without opening a channel.
				dispatcher.addEvent(new SocketEvent(SocketEvent.UNKNOWN_HOST, this, listener, null, host, port));
				return;
			}

			if(port < 0 || port > 65535) {
				dispatcher.addEvent(new SocketEvent(SocketEvent.INVALID_PORT, this, listener, null, host, port));
				return;
			}

			try {
				channel = SocketChannel.open();
				channel.configureBlocking(false);
				// A non-blocking connect usually returns before the handshake ends; run completes
				// it with finishConnect.
				channel.connect(new InetSocketAddress(host, port));

				this.host = host;
				this.port = port;

				// Set before the thread starts so that run enters its connect-polling loop.
				status = Socket.CONNECTING;

				thread = new Thread(this);
				thread.start();
			} catch(Exception e) {
				// Because this catches Exception, runtime exceptions from connect, such as an
				// unresolved address, also end as CONNECT_FAILED.
				dispatcher.addEvent(new SocketEvent(SocketEvent.CONNECT_FAILED, this, listener, null, host, port));
			}
		}
	}
}
