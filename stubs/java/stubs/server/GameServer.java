// Stand-in for the Rogue's Tale game server, NOT the real one (which is not part of this project).
// It answers the client's online messages the way Client's offline branches do the same work and
// keeps accounts, settings, heroes, highscores, maps and the last crowning as files in a data folder of its own.
// No licence server: registration is always refused and logins never carry licence data.
// Start: java -cp target/rogues-tale.jar:target/test-classes stubs.server.GameServer [port=45678] [data-dir=server-data]
package stubs.server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import libs.epixx.net.ServerSocket;
import libs.epixx.net.Socket;
import libs.epixx.net.SocketEvent;
import libs.epixx.net.SocketListener;
import libs.epixx.util.EventDispatcher;
import libs.epixx.util.Identifier;
import libs.epixx.util.SecureHash;
import libs.epixx.xml.XMLAttribute;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

public class GameServer implements SocketListener {

	// Same limit as KeyConfig's personal list
	private static final int HIGHSCORES = 99;

	private final Path data;

	private final ServerSocket server;

	private final Map<Socket, Session> sessions = new HashMap<Socket, Session>();

	private final SecureRandom random = new SecureRandom();

	private static class Session {
		String sesid;
		String user;
		String hero; // name shown as the source of chat messages
		boolean closing; // disconnect once the last answer is sent
	}

	public static void main(String[] args) throws IOException {
		new GameServer(Paths.get(args.length > 1 ? args[1] : "server-data"), args.length > 0 ? Integer.parseInt(args[0]) : 45678);
	}

	public GameServer(Path data, int port) throws IOException {
		this.data = data;
		Files.createDirectories(data.resolve("users"));
		Files.createDirectories(data.resolve("maps"));
		server = new ServerSocket(new EventDispatcher(), this);
		server.listen(port);
	}

	public void handleSocketEvent(SocketEvent e) {
		Socket s = (Socket)e.getSource();
		Session ses = sessions.get(s);
		switch(e.getID()) {
			case SocketEvent.LISTEN_FAILED:
			case SocketEvent.INVALID_PORT:
				System.err.println("Cannot listen on port " + e.getPort() + ".");
				System.exit(1);
				break;
			case SocketEvent.CONNECTED:
				if(s == server)
					System.out.println("Rogue's Tale stand-in server on port " + e.getPort() + ", data in " + data.toAbsolutePath());
				else
					sessions.put(s, new Session());
				server.accept();
				break;
			case SocketEvent.ACCEPT_FAILED:
				server.accept();
				break;
			case SocketEvent.DISCONNECTED:
				sessions.remove(s);
				break;
			case SocketEvent.DATA_SENT:
				if(ses != null && ses.closing) s.disconnect();
				break;
			case SocketEvent.DATA_RECEIVED:
				if(ses != null && !ses.closing) {
					XMLNode msg = new XMLTree(e.getData()).getRoot();
					if(msg != null && msg.getAttribute("id") != null) {
						String id = msg.getAttribute("id");
						try {
							handle(s, ses, id, msg, msg.getChild() != null ? content(e.getData()) : null);
						} catch(IOException ex) {
							s.send(msg(id, null, "error", "Request failed due to a file system error."));
						}
					}
				}
				break;
		}
	}

	private void handle(Socket s, Session ses, String id, XMLNode msg, String content) throws IOException {
		switch(id) {
			case "ping":
				s.send(msg(id, null));
				return;
			case "seslogout":
				ses.user = null;
				s.send(msg(id, null));
				return;
			case "sesinit":
				ses.sesid = newSessionId();
				s.send(msg(id, null, "sesid", ses.sesid));
				return;
			case "usercreate": {
				Path f = userFile(msg.getAttribute("username"), ".userdata");
				if(f == null || msg.getAttribute("password") == null)
					fail(s, ses, id, "User creation failed due to an invalid user id.");
				else if(Files.exists(f))
					fail(s, ses, id, "User creation failed due to an existing user.");
				else {
					writeUser(f, msg.getAttribute("username"), msg.getAttribute("password"));
					ses.sesid = newSessionId(); // the client hashes its following seslogin with this
					s.send(msg(id, null, "sesid", ses.sesid));
				}
				return;
			}
			case "seslogin": {
				String name = msg.getAttribute("username");
				Path f = userFile(name, ".userdata");
				if(f == null || !Files.exists(f) || ses.sesid == null)
					fail(s, ses, id, "User verification failed due to an invalid user id.");
				else if(!SecureHash.createHash(new XMLTree(read(f)).getRoot().getAttribute("password"), ses.sesid).equals(msg.getAttribute("password")))
					fail(s, ses, id, "User verification failed due to a wrong password.");
				else {
					ses.user = name;
					Path hero = userFile(name, ".herodata");
					ses.hero = Files.exists(hero) ? heroName(read(hero)) : null;
					s.send(msg(id, null)); // never licence data
				}
				return;
			}
			case "userregister":
				s.send(msg(id, null, "error", "Registration is not available on this server."));
				return;
		}
		if(ses.user == null) {
			s.send(msg(id, null, "error", "User verification failed due to an invalid user id."));
			return;
		}
		Path hero = userFile(ses.user, ".herodata");
		Path temp = userFile(ses.user, ".tempdata");
		switch(id) {
			case "userchangepass":
				if(msg.getAttribute("password") == null) {
					s.send(msg(id, null, "error", "Password change failed due to a missing password."));
					break;
				}
				writeUser(userFile(ses.user, ".userdata"), ses.user, msg.getAttribute("password"));
				s.send(msg(id, null));
				break;
			case "userdelete":
				Files.deleteIfExists(userFile(ses.user, ".confdata"));
				Files.deleteIfExists(hero);
				Files.deleteIfExists(temp);
				Files.deleteIfExists(userFile(ses.user, ".crown"));
				Files.delete(userFile(ses.user, ".userdata"));
				ses.user = null;
				s.send(msg(id, null));
				break;
			case "confdatasave":
				if(content == null) {
					s.send(msg(id, null, "error", "User data save failed due to missing data."));
					break;
				}
				Files.writeString(userFile(ses.user, ".confdata"), content);
				if(msg.getAttribute("name") != null) addHighscore(msg);
				s.send(msg(id, null));
				break;
			case "confdataload":
				if(Files.exists(userFile(ses.user, ".confdata")))
					s.send(msg(id, read(userFile(ses.user, ".confdata"))));
				else
					s.send(msg(id, null, "error", "Requested data file was not found."));
				break;
			case "herocreate":
				if(Files.exists(hero))
					s.send(msg(id, null, "error", "Hero creation failed due to an existing hero."));
				else if(content == null)
					s.send(msg(id, null, "error", "Hero creation failed due to missing hero data."));
				else {
					Files.writeString(hero, content);
					Files.deleteIfExists(temp);
					ses.hero = heroName(content);
					s.send(msg(id, null));
				}
				break;
			case "herodelete":
				Files.deleteIfExists(temp);
				if(Files.deleteIfExists(hero)) {
					ses.hero = null;
					s.send(msg(id, null));
				} else
					s.send(msg(id, null, "error", "Hero deletion failed due to missing user data."));
				break;
			case "herosave":
				if(!Files.exists(hero) || content == null)
					s.send(msg(id, null, "error", "Hero saving failed due to missing hero data."));
				else {
					Files.writeString(hero, content);
					Files.deleteIfExists(temp);
					ses.hero = heroName(content);
					if(!"true".equals(msg.getAttribute("ignoreack"))) s.send(msg(id, null));
				}
				break;
			case "heroload":
				if(!Files.exists(hero))
					s.send(msg(id, "<hero/>"));
				else // tempdata when a temp save came after the last hero save: client restores temp/<id>.xml
					s.send(msg(id, read(hero).replaceFirst("<(\\w+)", "<$1" + (Files.exists(temp) ? " tempdata=\"true\"" : "") + crowning(ses.user))));
				break;
			case "herocrown": // the session's hero is the new king or queen: "<crowning id> king|queen=name"
				if(ses.hero != null)
					Files.writeString(data.resolve("crown.txt"), Identifier.createUniqueID() + XMLAttribute.toString("true".equals(msg.getAttribute("female")) ? "queen" : "king", ses.hero));
				s.send(msg(id, null));
				break;
			case "tempdatasave":
				if(!Files.exists(hero) || content == null)
					s.send(msg(id, null, "error", "Hero saving failed due to missing hero data."));
				else {
					Files.writeString(temp, content);
					s.send(msg(id, null));
				}
				break;
			case "mapdatasave": {
				XMLTree map = new XMLTree(content);
				if(map.getRoot() == null) {
					s.send(msg(id, null, "error", "Map upload failed due to invalid map data."));
					break;
				}
				Path f;
				do {
					f = data.resolve("maps").resolve(Identifier.createUniqueID() + ".rtm");
				} while(Files.exists(f));
				Files.writeString(f, content);
				System.out.println("Map " + f.getFileName().toString().replace(".rtm", "") + " uploaded by " + ses.user + " (/edit test <map> loads it)");
				s.send(msg(id, null));
				break;
			}
			case "mapdataload":
				mapDataLoad(s, msg.getAttribute("mapid"));
				break;
			case "highscorelist":
				s.send(msg(id, "<list>" + String.join("", highscores()) + "</list>"));
				break;
			case "broadcast": {
				String message = msg.getAttribute("message"); // still entity-encoded once, passed on so
				if(message == null) break;
				String text = msg(id, null, "message", message, "source", ses.hero != null ? ses.hero : ses.user,
					"title", msg.getAttribute("title"), "language", msg.getAttribute("language"));
				for(Map.Entry<Socket, Session> other : sessions.entrySet())
					if(other.getValue().user != null) other.getKey().send(text);
				break;
			}
		}
	}

	// The king or queen attribute of the last crowning, for the first hero load of each account after it
	private String crowning(String user) throws IOException {
		Path crown = data.resolve("crown.txt"), told = userFile(user, ".crown");
		String last = Files.exists(crown) ? read(crown) : null;
		if(last == null || Files.exists(told) && read(told).equals(last))
			return "";
		Files.writeString(told, last);
		return last.substring(last.indexOf(' '));
	}

	// With mapid that map; without, a random map as often as the offline branch (Area) picks a local one
	private void mapDataLoad(Socket s, String mapid) throws IOException {
		Path f = null;
		if(mapid != null) {
			if(mapid.matches("\\d{8}T\\d{6}M\\d{3}") && Files.exists(data.resolve("maps").resolve(mapid + ".rtm")))
				f = data.resolve("maps").resolve(mapid + ".rtm");
		} else {
			List<Path> maps;
			try(Stream<Path> list = Files.list(data.resolve("maps"))) {
				maps = list.filter(p -> p.toString().endsWith(".rtm")).collect(Collectors.toList());
			}
			int base = maps.size() > 24 ? 9 : maps.size() > 12 ? 10 : maps.size() > 6 ? 11 : 12;
			if(maps.size() > 0 && 2 + random.nextInt(6) + random.nextInt(6) >= base)
				f = maps.get(random.nextInt(maps.size()));
		}
		XMLTree map = f != null ? new XMLTree(read(f)) : null;
		if(map == null || map.getRoot() == null) {
			s.send(msg("mapdataload", null, "error", "Requested map was not found."));
			return;
		}
		map.getRoot().setOrAddAttribute("file", f.getFileName().toString());
		s.send(msg("mapdataload", map.toString()));
	}

	// Enters name/value/female/level20 of a confdatasave into the list, best first, later entries below equal ones
	private void addHighscore(XMLNode msg) throws IOException {
		int value;
		try {
			value = Integer.parseInt(msg.getAttribute("value"));
		} catch(NumberFormatException ex) {
			return;
		}
		XMLNode score = new XMLNode("score");
		score.addAttribute("name", msg.getAttribute("name"));
		score.addAttribute("value", value + "");
		score.addAttribute("female", "true".equals(msg.getAttribute("female")) + "");
		score.addAttribute("level20", "true".equals(msg.getAttribute("level20")) + "");
		List<String> list = highscores();
		int place = 0;
		while(place < list.size() && new XMLTree(list.get(place)).getRoot().getIntAttribute("value") >= value)
			place++;
		list.add(place, score.toString());
		Files.write(data.resolve("highscores.txt"), list.subList(0, Math.min(list.size(), HIGHSCORES)));
	}

	// One <score .../> per line
	private List<String> highscores() throws IOException {
		Path f = data.resolve("highscores.txt");
		return Files.exists(f) ? new ArrayList<String>(Files.readAllLines(f)) : new ArrayList<String>();
	}

	private void fail(Socket s, Session ses, String id, String error) {
		ses.closing = true; // as the offline branch, end the session after a failed login
		s.send(msg(id, null, "error", error));
	}

	// users/<name><ext>, null for names the client would not allow (letters and digits only)
	private Path userFile(String name, String ext) {
		return name != null && name.matches("[A-Za-z0-9]+") ? data.resolve("users").resolve(name + ext) : null;
	}

	private static void writeUser(Path f, String name, String passwordHash) throws IOException {
		Files.writeString(f, "<user" + XMLAttribute.toString("username", name) + XMLAttribute.toString("password", passwordHash) + "/>\n");
	}

	private static String heroName(String hero) {
		XMLNode root = new XMLTree(hero).getRoot();
		return root != null ? root.getAttribute("name") : null;
	}

	private static String read(Path f) throws IOException {
		return Files.readString(f);
	}

	private String newSessionId() {
		return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
	}

	// Socket.sendMessage does not escape attribute values, so the answer is built here
	private static String msg(String id, String content, String... attributes) {
		StringBuilder text = new StringBuilder("<msg id=\"" + id + "\"");
		for(int i = 0; i + 1 < attributes.length; i += 2)
			if(attributes[i + 1] != null) text.append(XMLAttribute.toString(attributes[i], attributes[i + 1]));
		return text.append(content != null ? ">" + content + "</msg>" : "/>").toString();
	}

	// The message's child nodes exactly as the client sent them (checksums stay valid)
	private static String content(String text) {
		boolean quoted = false;
		for(int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if(c == '"')
				quoted = !quoted;
			else if(c == '>' && !quoted)
				return text.substring(i + 1, Math.max(i + 1, text.lastIndexOf("</msg>")));
		}
		return null;
	}
}
