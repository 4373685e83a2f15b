/*
 * Serves one connection accepted by a ServerSocket. It has no thread of its own and is driven by
 * repeated calls to proceed. The constructor takes the channel, starts in CONNECTED and stores the
 * peer's address as host and port. Each proceed call either completes a pending disconnect and
 * returns true so the caller can drop it, or performs one send step and one read step. Send
 * progress is kept in fields from one call to the next.
 */
package libs.epixx.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Vector;

/**
 * Class ListenSocket
 * 
 */
public class ListenSocket extends Socket {

	// Global variables
	private SocketChannel channel;

	/**
	 * Also the source of the dispatcher and listener passed to the superclass.
	 */
	private ServerSocket socket;

	private ByteBuffer sendBuffer;

	private ByteBuffer recvBuffer;

	/**
	 * Together with sendBuffer, this keeps a partly written message across proceed calls. When
	 * both are null, nothing is in flight.
	 */
	private String sendString;

	/**
	 * Constructor
	 * 
	 * @param channel SocketChannel.
	 * @param socket The ServerSocket that accepted the connection.
	 */
	public ListenSocket(SocketChannel channel, ServerSocket socket) {
		super(socket.dispatcher, socket.listener);
		protocol = new Protocol();

		this.channel = channel;
		this.socket = socket;

		status = Socket.CONNECTED;
		// The channel must already be connected, because the remote address is dereferenced here.
		InetSocketAddress address = (InetSocketAddress)channel.socket().getRemoteSocketAddress();
		host = address.getAddress().getHostAddress();
		port = address.getPort();

		sendString = null;
		sendBuffer = null;
		recvBuffer = ByteBuffer.allocateDirect(protocol.getBufferSize());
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
	 * proceed
	 * 
	 * Handles the connection's data.
	 * 
	 * @return true if the socket disconnected, false otherwise.
	 */
	public boolean proceed() {

		// This is the only path that returns true. It closes the channel, clears the queue, resets
		// host and port, and reports DISCONNECTED with the old values.
		if(status == Socket.DISCONNECTING) {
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

			channel = null;

			host = null;
			port = -1;

			dispatcher.addEvent(new SocketEvent(SocketEvent.DISCONNECTED, this, listener, null, oldHost, oldPort));
			return true;
		}

		if(status == Socket.CONNECTED) {

			// Send data (if any)
			if(sendString == null && data.size() > 0) {
				sendString = (String)data.peek();
				if(sendString != null) {
					if(data.remove(sendString)) {
						// The encoded string is turned into bytes with the platform default
						// charset.
						sendBuffer = ByteBuffer.wrap(protocol.encode(sendString).getBytes());
					}
				}
			}

			if(sendBuffer != null) {
				try {
					sendBuffer.remaining();
					// The write may be partial, and whatever remains is written on later proceed
					// calls. DATA_SENT fires only when the buffer is empty.
					channel.write(sendBuffer);
					if(sendBuffer.remaining() == 0) {
						dispatcher.addEvent(new SocketEvent(SocketEvent.DATA_SENT, this, listener, sendString, host, port));
						sendString = null;
						sendBuffer = null;
					}
				} catch(IOException e) {
					dispatcher.addEvent(new SocketEvent(SocketEvent.SEND_FAILED, this, listener, null, host, port));
					disconnect();
				}
			}

			try {

				// Check for incoming data
				recvBuffer.clear();
				// -1 means the peer closed the stream, and 0 means no data is waiting.
				int bytesRead = channel.read(recvBuffer);
				if(bytesRead == -1) {
					disconnect();
				} else if(bytesRead > 0) {
					recvBuffer.flip();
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
				}

			} catch(IOException e) {
				dispatcher.addEvent(new SocketEvent(SocketEvent.RECEIVE_FAILED, this, listener, null, host, port));
				disconnect();
			}

		}
		// The socket is still open, or disconnect was requested during this call and will be
		// handled on the next one.
		return false;
	}

	/**
	 * getChannel
	 * 
	 * @return the SocketChannel object of the connection.
	 */
	public SocketChannel getChannel() {
		return channel;
	}

	/**
	 * getSocket
	 * 
	 * @return the ServerSocket that accepted the connection.
	 */
	public ServerSocket getSocket() {
		return socket;
	}
}
