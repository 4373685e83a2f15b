package libs.epixx.net;

import java.util.Vector;

import libs.epixx.xml.XMLTree;

/**
 * Class Protocol
 * 
 * Encodes and decodes data to use between the Client and Server.
 */
public class Protocol {

	// Constants
	private static final int MIN_MSG_BUF_SIZE = 1024;
	private static final int MAX_MSG_BUF_SIZE = 4194304;

	private static final int MIN_SLEEP_TIME = 1;
	private static final int MAX_SLEEP_TIME = 50;

	// Global variables
	private int msgBufSize;

	private int bufferSize;

	private int sleepTime;

	private StringBuffer message;

	private boolean lastPacket;

	private int expected;

	/**
	 * Constructor
	 */
	public Protocol() {
		msgBufSize = 1048576;
		bufferSize = 8096;

		sleepTime = Protocol.MAX_SLEEP_TIME;
	}

	/**
	 * encode
	 * 
	 * Encodes the data to send through the socket.
	 * 
	 * @param data Data (String) to encode.
	 * 
	 * @return Encoded data (String) to send through the network.
	 */
	public String encode(String data) {

		StringBuffer newData;

		if(data != null) {

			newData = new StringBuffer();

			// Encodes the string
			String finalString = XMLTree.addEntities(data);

			// According with the size of the string, divides it into several packages.  
			// A package should not be bigger than 126 bytes.
			int stringSize = finalString.length();

			// Each packet holds at most 126 characters after a one-char header. For 300
			// characters, numMsg is 3 and lastSize is 48, giving headers 127, 127, 48.
			int numMsg = stringSize / 126 + 1;

			int lastSize = stringSize % 126;
			// An exact multiple needs no extra packet: 252 characters gives headers 127 then 126.
			if(lastSize == 0) {
				lastSize = 126;
				numMsg--;
			}

			// An empty input yields an empty string with no header at all.
			for(int i = 0; i < stringSize; i++) {
				if(i % 126 == 0) {
					numMsg--;
					if(numMsg > 0) {
						// Header 127 marks a full 126-char packet with more to follow; any other
						// header is the length of the final packet.
						newData.append((char)127);
					} else {
						newData.append((char)lastSize);
					}
				}
				newData.append(finalString.charAt(i));
			}

			return newData.toString();
		}
		return null;
	}

	/**
	 * decode
	 * 
	 * Decodes the data received from the socket.
	 * 
	 * @param data Data (byte[]) to decode.
	 * 
	 * @return The list of received messages.
	 */
	public Vector decode(byte[] data) {
		Vector result = new Vector();
		int bytes = data.length;
		int curPos = 0;

		// Checks if it's in the middle of a package
		if(message != null) {
			// Finishes the packet left incomplete by the previous call; expected is the count of
			// characters still owed to it.
			for(int i = 0; i < expected && i < bytes; i++) {

				message.append((char)data[curPos++]);

				// The limit applies to the whole message across all its packets, not to one
				// packet.
				if(message.length() > msgBufSize)
				{

					String errMsg = "<msg id=\"invalid\" error=\"1\"/>";

					result.add(XMLTree.parseEntities(errMsg));

					lastPacket = false;
					message = null;

					return result;
				}
			}

			if(bytes < expected) {
				expected -= bytes;
			} else {
				expected = 0;
			}

			if(lastPacket && expected == 0) {
				String finalString = XMLTree.parseEntities(message.toString());
				if(finalString != null && finalString.startsWith("<msg ")) {
					result.add(finalString);
				} else {
					String errMsg = "<msg id=\"invalid\" error=\"2\"/>";
					result.add(XMLTree.parseEntities(errMsg));

					lastPacket = false;
					message = null;

					return result;
				}

				lastPacket = false;
				message = null;
			}
		}

		// adds the rest of the string if needed
		for(int i = curPos; i < bytes; i++) {

			if(message == null) message = new StringBuffer();

			if(expected == 0) {
				// The header is a signed byte, so values above 127 read as negative and, like 0,
				// are rejected below.
				expected = data[i];
				if(expected == 127) {
					lastPacket = false;
					expected = 126;
				} else if(expected > 0) {
					lastPacket = true;
				} else {
					String errMsg = "<msg id=\"invalid\" error=\"3\"/>";
					result.add(XMLTree.parseEntities(errMsg));

					lastPacket = false;
					expected = 0;
					message = null;

					return result;
				}
			} else if(expected == 1 && lastPacket) {
				message.append((char)data[i]);
				String finalString = XMLTree.parseEntities(message.toString());
				if(finalString != null && finalString.startsWith("<msg ")) {
					result.add(finalString);
				} else {
					String errMsg = "<msg id=\"invalid\" error=\"2\"/>";
					result.add(XMLTree.parseEntities(errMsg));

					lastPacket = false;
					expected = 0;
					message = null;

					return result;
				}

				lastPacket = false;
				message = null;
				expected--;
			} else {
				message.append((char)data[i]);
				expected--;
			}

			// On any error the partial message is dropped and the rest of data is ignored;
			// messages already completed stay in the result.
			if(message != null && message.length() > msgBufSize) {
				String errMsg = "<msg id=\"invalid\" error=\"1\"/>";
				result.add(XMLTree.parseEntities(errMsg));

				lastPacket = false;
				message = null;

				return result;
			}
		}

		if(result.size() > 0) {
			return result;
		}

		// Null rather than an empty list when nothing completed; a partial message stays buffered
		// for the next call.
		return null;
	}

	/**
	 * getMinMsgBufSize
	 * 
	 * @return The minimum size of a message's buffer.
	 */
	public int getMinMsgBufSize() {
		return Protocol.MIN_MSG_BUF_SIZE;
	}

	/**
	 * getMaxMsgBufSize
	 * 
	 * @return The maximum size of a message's buffer.
	 */
	public int getMaxMsgBufSize() {
		return Protocol.MAX_MSG_BUF_SIZE;
	}

	/**
	 * getMsgBufSize
	 * 
	 * @return The size of a message's buffer.
	 */
	public int getMsgBufSize() {
		return msgBufSize;
	}

	/**
	 * getBufferSize
	 * 
	 * @return The size of the incoming buffer.
	 */
	public int getBufferSize() {
		return bufferSize;
	}

	/**
	 * getMinSleepTime
	 * 
	 * @return The minimum sleep time of the thread handler.
	 */
	public int getMinSleepTime() {
		return Protocol.MIN_SLEEP_TIME;
	}

	/**
	 * getMaxSleepTime
	 * 
	 * @return The maximum sleep time of the thread handler.
	 */
	public int getMaxSleepTime() {
		return Protocol.MAX_SLEEP_TIME;
	}

	/**
	 * getSleepTime
	 * 
	 * @return The sleep time of the thread handler.
	 */
	public int getSleepTime() {
		return sleepTime;
	}

	/**
	 * setMsgBufSize
	 * 
	 * Sets the size of a message's buffer.
	 * 
	 * @param size The wanted buffer size between MIN and MAX MSG BUFFER SIZE.
	 */
	public void setMsgBufSize(int size) {
		// Out-of-range values are ignored and the current size is kept.
		if(size >= Protocol.MIN_MSG_BUF_SIZE && size <= Protocol.MAX_MSG_BUF_SIZE)
			msgBufSize = size;
	}

	/**
	 * setSleepTime
	 * 
	 * Sets the thread handler's sleep time.
	 * 
	 * @param time The wanted sleep time between 1 and 50 milliseconds.
	 */
	public void setSleepTime(int time) {
		if(time >= Protocol.MIN_SLEEP_TIME && time <= Protocol.MAX_SLEEP_TIME)
			sleepTime = time;
	}
}
