package libs.epixx.net;

import java.util.concurrent.LinkedBlockingQueue;

import libs.epixx.util.EventDispatcher;

/**
 * Socket class
 * 
 */
public abstract class Socket {

	// Constants
	public static final int DISCONNECTED = 0;

	public static final int CONNECTING = 1;

	public static final int CONNECTED = 2;

	public static final int DISCONNECTING = 3;

	// Global variables
	protected LinkedBlockingQueue data;

	protected EventDispatcher dispatcher;

	protected SocketListener listener;

	protected Object socketHandler;

	protected Protocol protocol;

	protected int status;

	protected String host;

	protected int port;

	/**
	 * Constructor
	 * 
	 * @param dispatcher The EventDispatcher in which the event is handled.
	 * @param listener An EventListener object that is registered to be notifed when the event happens.
	 *
	 * @see EventDispatcher
	 */
	public Socket(EventDispatcher dispatcher, SocketListener listener) {
		data = new LinkedBlockingQueue();

		this.dispatcher = dispatcher;
		this.listener = listener;

		status = Socket.DISCONNECTED;
		host = null;
		port = -1;
	}

	/**
	 * isConnected
	 * 
	 * @return true if connected to a server or to a listen socket.
	 */
	public boolean isConnected() {
		return status == Socket.CONNECTED;
	}

	/**
	 * getPort
	 * 
	 * @return The port to which the ClientSocket connected, or the port where the ServerSocket is listening.
	 */
	public int getPort() {
		return port;
	}

	/**
	 * getHost
	 * 
	 * @return The host to which the ClientSocket connected.
	 * 
	 * @see ServerSocket
	 */
	public String getHost() {
		return host;
	}

	/**
	 * send
	 * 
	 * Sends data to the Server or the connection.
	 * 
	 * @param data Data to send.
	 */
	public void send(String data) {
		if(status == Socket.CONNECTED) {
			this.data.add(data);
		} else {
			dispatcher.addEvent(new SocketEvent(SocketEvent.SEND_FAILED, this, listener, new String(data), host, port));
		}
	}

	/**
	 * sendMessage
	 * 
	 * Sends a message to the Server or the connection.
	 * 
	 * @param action Name of the message.
	 */
	public void sendMessage(String action) {
		sendMessage(action, (String[][])null, (String)null);
	}

	/**
	 * sendMessage
	 * 
	 * Sends a message to the Server or the connection.
	 * 
	 * @param action Name of the message.
	 * @param attributes Attributes to be added in the message.
	 */
	public void sendMessage(String action, String[][] attributes) {
		sendMessage(action, attributes, (String)null);
	}

	/**
	 * sendMessage
	 * 
	 * Sends a message to the Server or the connection.
	 * 
	 * @param action Name of the message.
	 * @param attributes Attributes to be added in the message.
	 * @param content Content of the message.
	 */
	public void sendMessage(String action, String[][] attributes, String content) {
		StringBuffer msg = new StringBuffer("<msg id=\"" + action + "\"");
		if(attributes != null) {
			for(int i = 0; i < attributes.length; i++) {
				msg.append(" " + attributes[i][0] + "=\"" + attributes[i][1] + "\"");
			}
		}
		if(content != null) {
			msg.append(">" + content + "</msg>");
		} else {
			msg.append("/>");
		}
		send(msg.toString());
	}

	/**
	 * disconnect
	 * 
	 * Disconnects the Socket.
	 */
	public void disconnect() {
		if(status == Socket.CONNECTING || status == Socket.CONNECTED)
			status = Socket.DISCONNECTING;
	}

	/**
	 * setSocketHandler
	 * 
	 * Sets the socket handler.
	 * 
	 * @param handler The object handling the socket.
	 */
	public void setSocketHandler(Object handler) {
		socketHandler = handler;
	}

	/**
	 * getSocketHandler
	 * 
	 * Gets the socket handler.
	 * 
	 * @return The object handling the socket.
	 */
	public Object getSocketHandler() {
		return socketHandler;
	}
}
