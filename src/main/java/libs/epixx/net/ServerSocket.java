/*
 * Listens on a port with a non-blocking server channel and uses one thread both to accept
 * connections and to service every accepted ListenSocket. listen binds the channel and starts run,
 * which waits until the socket is bound. Each pass then accepts at most one client if accept()
 * armed the flag, takes one queued string to broadcast, and calls proceed on each child, dropping
 * those that report they are closed. When the loop ends in DISCONNECTING, run disconnects the
 * children, closes the channel and fires DISCONNECTED.
 */
package libs.epixx.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.LinkedList;

import libs.epixx.util.Debugger;
import libs.epixx.util.EventDispatcher;

/**
 * Class ServerSocket
 * 
 */
public class ServerSocket extends Socket implements Runnable {

	// Global variables
	private ServerSocketChannel channel;

	/**
	 * Holds the ListenSockets that run adds on accept and removes once their proceed returns true.
	 */
	private LinkedList sockets;

	/**
	 * Set by accept() and cleared after one connection succeeds or fails, so each arming admits at
	 * most one client.
	 */
	private boolean accepting;

	private Thread thread;

	/**
	 * Constructor
	 * 
	 * @param dispatcher The EventDispatcher in which the event is handled.
	 * @param listener An EventListener object that is registered to be notifed when the event happens.
	 * 
	 * @see EventDispatcher
	 */
	public ServerSocket(EventDispatcher dispatcher, SocketListener listener) {
		super(dispatcher, listener);
		sockets = new LinkedList();
		protocol = new Protocol();

		accepting = false;
		thread = null;
	}

	/**
	 * toString
	 * 
	 * @return The connection's information in a String.
	 */
	public String toString() {
		return "[sockets=" + sockets.size() + ", accepting=" + accepting + "]";
	}

	/**
	 * run
	 * 
	 * Server thread.
	 */
	public void run() {

		Debugger.println("ServerSocket thread started.", 2);

		while(status == Socket.CONNECTING) {

			try {
				// listen binds before it starts the thread, so this check normally passes on the
				// first pass.
				if(channel.socket().isBound()) {
					status = Socket.CONNECTED;
					dispatcher.addEvent(new SocketEvent(SocketEvent.CONNECTED, this, listener, null, host, port));
				}

				Thread.sleep(protocol.getSleepTime());
			} catch(InterruptedException e) {
				disconnect();
			}
		}

		String newData;
		while(status == Socket.CONNECTED) {
			try {

				newData = null;
				boolean goSleep = true;

				if(accepting) {
					try {

						// A non-blocking accept returns null when no client is pending. The flag
						// stays set, and the accept is retried on the next pass.
						SocketChannel newSocket = channel.accept();

						if(newSocket != null) {
							// The child is made non-blocking so that its reads and writes inside
							// proceed do not stall the loop for the other children.
							newSocket.configureBlocking(false);

							ListenSocket ls = new ListenSocket(newSocket, this);

							accepting = false;

							sockets.add(ls);

							dispatcher.addEvent(new SocketEvent(SocketEvent.CONNECTED, ls, listener, null, ls.getHost(), ls.getPort()));
							// After an accept, the sleep is skipped.
							goSleep = false;
						}

					} catch(IOException e) {
						accepting = false;

						dispatcher.addEvent(new SocketEvent(SocketEvent.ACCEPT_FAILED, this, listener, null, host, port));
					}
				}

				// Only one message is taken per pass. It goes to every child that is connected at
				// that moment; a child that is not connected misses it.
				newData = (String)data.peek();
				if(newData != null) data.remove(newData);

				// With no children a pass sleeps five intervals, and with any children it sleeps
				// one.
				int sleepFactor = 5;
				if (sockets.size() > 0) {
					Iterator it;
					ListenSocket currentSocket;

					it = sockets.listIterator();

					while(it.hasNext()) {

						currentSocket = (ListenSocket)it.next();

						if(newData != null && currentSocket.isConnected()) currentSocket.send(newData);

						// Removing through the iterator allows a child to be dropped during the
						// walk.
						if(currentSocket.proceed()) it.remove();

					}
					sleepFactor = 1;
				}

				if(goSleep) Thread.sleep(protocol.getSleepTime() * sleepFactor);

			} catch(InterruptedException e) {
				disconnect();
			}
		}

		if(status == Socket.DISCONNECTING) {

			if(sockets.size() > 0) {

				Iterator it;
				ListenSocket currentSocket;

				it = sockets.listIterator();

				while(it.hasNext()) {

					currentSocket = (ListenSocket)it.next();

					currentSocket.disconnect();
					// A child is removed only when this proceed call reports that it has
					// disconnected.
					if(currentSocket.proceed()) it.remove();
				}
			}

			try {
				if(channel != null) channel.close();
				channel = null;
			} catch(IOException e) {
				channel = null;
			}

			// Disconnect
			int oldPort = port;

			status = Socket.DISCONNECTED;

			thread = null;
			// Only the port is reset. The event still reports the port that was in use.
			port = -1;

			dispatcher.addEvent(new SocketEvent(SocketEvent.DISCONNECTED, this, listener, null, host, oldPort));
		}

		Debugger.println("ServerSocket thread stopped.", 2);
	}

	/**
	 * listen
	 * 
	 * Listens to the specified port.
	 * 
	 * @param port Port to listen to.
	 */
	public void listen(int port) {

		if(status == Socket.DISCONNECTED) {
			if(port < 0 || port > 65535) {
				dispatcher.addEvent(new SocketEvent(SocketEvent.INVALID_PORT, this, listener, null, host, port));
				return;
			}

			try {
				channel = ServerSocketChannel.open();
				channel.configureBlocking(false);
				channel.socket().bind(new InetSocketAddress(port));

				this.port = port;

				status = Socket.CONNECTING;

				thread = new Thread(this);
				thread.start();
			} catch(Exception e) {
				dispatcher.addEvent(new SocketEvent(SocketEvent.LISTEN_FAILED, this, listener, null, host, port));
			}
		}
	}

	/**
	 * accept
	 * 
	 * Gives the order to accept a socket.
	 */
	public void accept() {
		// Repeated calls before a client arrives do not queue extra accepts.
		if(status == Socket.CONNECTED && !accepting) accepting = true;
	}

	/**
	 * isListening
	 * 
	 * @return true if already listen to a port.
	 */
	public boolean isListening() {
		return status == Socket.CONNECTED;
	}

	/**
	 * isAccepting
	 * 
	 * @return true if is accepting a socket.
	 */
	public boolean isAccepting() {
		return accepting;
	}

	/**
	 * disconnect
	 * 
	 * Disconnects the Socket.
	 */
	public void disconnect() {
		// Clearing the flag first stops any further accepts while shutdown proceeds.
		accepting = false;
		super.disconnect();
	}
}
