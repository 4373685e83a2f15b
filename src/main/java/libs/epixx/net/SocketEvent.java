package libs.epixx.net;

import libs.epixx.util.Event;

/**
 * Class SocketEvent
 * 
 */
public class SocketEvent extends Event {

	// Constants
	public static final int UNKNOWN_EVENT = 0;

	public static final int INVALID_PORT = 1;

	public static final int UNKNOWN_HOST = 2;

	public static final int CONNECT_FAILED = 3;

	public static final int LISTEN_FAILED = 4;

	public static final int ACCEPT_FAILED = 5;

	public static final int SEND_FAILED = 6;

	public static final int RECEIVE_FAILED = 7;

	public static final int CONNECTED = 8;

	public static final int DISCONNECTED = 9;

	public static final int DATA_SENT = 10;

	public static final int DATA_RECEIVED = 11;

	public static final int INVALID_PACKET = 12;

	// Global variables
	private String data;

	private String host;

	private int port;

	/**
	 * Constructor
	 * 
	 * @param id The id of the event being fired.
	 * @param source Reference to the object to which the event may be forwarded.
	 * @param listener An EventListener object that is registered to be notifed when the event happens.
	 * @param data The data associated with this event.
	 * @param host The host that provoked this event.
	 * @param port The port that provoked this event.
	 */
	public SocketEvent(int id, Object source, SocketListener listener, String data, String host, int port) {
		super(id, source, listener, 0);
		this.data = data;
		this.host = host;
		this.port = port;
	}

	/**
	 * toString
	 * 
	 * @return String representation of the SocketEvent object
	 */
	public String toString() {
		String eventType[] = {"UNKNOWN_EVENT", "INVALID_PORT", "UNKNOWN_HOST", "CONNECT_FAILED", "LISTEN_FAILED", "ACCEPT_FAILED", "SEND_FAILED", "RECEIVE_FAILED", "CONNECTED", "DISCONNECTED", "DATA_SENT", "DATA_RECEIVED", "INVALID_PACKET"};
		if(source == null)
			return "SocketEvent (id=" + eventType[id] + ", data=[" + data + "], source=[localhost:null])";
		Socket connection = (Socket)source;
		if(host == null)
			return "SocketEvent (id=" + eventType[id] + ", data=[" + data + "], source=[localhost:" + port + "])";
		else
			return "SocketEvent (id=" + eventType[id] + ", data=[" + data + "], source=[" + host + ":" + port + "])";
	}

	/**
	 * getData
	 * 
	 * @return The data associated with this event.
	 */
	public String getData() {
		return data;
	}

	/**
	 * getHost
	 * 
	 * @return The host that provoked this event.
	 */
	public String getHost() {
		return host;
	}

	/**
	 * getPort
	 * 
	 * @return The port that provoked this event.
	 */
	public int getPort() {
		return port;
	}
}
