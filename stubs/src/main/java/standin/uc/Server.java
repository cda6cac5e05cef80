/*
 * Stand-in for the union catalogue server, a host of a library network that can't be had here. It
 * answers the SOAP calls of LM's com.lm.unioncatalogue.UCSOAPClient over HTTP: logOn (user and
 * password), logOff, saveMarc (a base64 ISO 2709 record, kept under its 001 or a number it gives)
 * and delMarc (by local bib id; "ไม่พบข้อมูล", not found, when it holds none). The records are kept
 * in memory and, when a folder is given, written there as <location>_<id>.mrc.
 *
 * Usage: java standin.uc.Server <port> [user, default lm] [password, default lm] [folder]
 * LM reaches it through LMCONFIG 26 (http://localhost:<port>/uc), 27 (service URI) and 28/29
 * (user, password).
 */
package standin.uc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.marc4j.MarcStreamReader;
import org.marc4j.marc.ControlField;
import org.marc4j.marc.Record;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class Server {

	static final String LOCATION_ID = "UC001";
	static final String NOT_FOUND = "ไม่พบข้อมูล";

	private final String user;
	private final String password;
	private final Path folder;
	/** session id -> location id */
	private final Map<String, String> sessions = new ConcurrentHashMap<>();
	/** location_id -> ISO 2709 record */
	public final Map<String, byte[]> records = new ConcurrentHashMap<>();
	private final AtomicInteger nextId = new AtomicInteger(1);
	private HttpServer http;

	public Server(String user, String password, Path folder) {
		this.user = user;
		this.password = password;
		this.folder = folder;
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: standin.uc.Server <port> [user] [password] [folder]");
			System.exit(2);
		}
		Server server = new Server(args.length > 1 ? args[1] : "lm", args.length > 2 ? args[2] : "lm",
				args.length > 3 ? Paths.get(args[3]) : null);
		int port = server.start(Integer.parseInt(args[0]));
		System.out.println("Union catalogue stand-in: http://localhost:" + port + "/uc");
	}

	/** Starts serving on 127.0.0.1:port (0 = a free port) and returns the port. */
	public int start(int port) throws IOException {
		if (folder != null) {
			Files.createDirectories(folder);
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String reply;
		int status = 200;
		try (InputStream in = ex.getRequestBody()) {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = f.newDocumentBuilder().parse(in);
			Element body = child(doc.getDocumentElement(), "Body");
			Element call = body == null ? null : firstElement(body);
			if (call == null) {
				throw new IllegalArgumentException("no SOAP body");
			}
			String op = call.getLocalName();
			String ns = call.getNamespaceURI() == null ? "" : call.getNamespaceURI();
			switch (op) {
			case "logOn": reply = logOn(text(call, "user"), text(call, "pwd")); break;
			case "logOff": reply = logOff(text(call, "sessionid")); break;
			case "saveMarc": reply = saveMarc(text(call, "sessionid"), text(call, "marcRecord")); break;
			case "delMarc": reply = delMarc(text(call, "sessionid"), text(call, "localbibid")); break;
			default: throw new IllegalArgumentException("unknown operation " + op);
			}
			reply = envelope("<" + op + "Response xmlns=\"" + escape(ns) + "\">" + reply + "</" + op + "Response>");
		} catch (Exception e) {
			status = 500;
			reply = envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
					+ "</faultstring></soap:Fault>");
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The answer's elements follow one another with no white space: UCSOAPClient walks first children. */
	private static String envelope(String content) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ content + "</soap:Body></soap:Envelope>";
	}

	String logOn(String u, String p) {
		if (!user.equals(u) || !password.equals(p)) {
			return "<logOnResult><ErrMessage>Wrong user name or password</ErrMessage></logOnResult>";
		}
		String session = UUID.randomUUID().toString();
		sessions.put(session, LOCATION_ID);
		return "<logOnResult>" + el("SessionID", session) + el("LogonTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()))
				+ el("LibrarianID", "1") + el("GroupID", "1") + el("LocationID", LOCATION_ID) + el("LocationPrefix", "UC")
				+ el("CtrlTag", "001") + el("UserName", escape(u)) + "</logOnResult>";
	}

	String logOff(String session) {
		return el("logOffResult", String.valueOf(session != null && sessions.remove(session) != null));
	}

	String saveMarc(String session, String base64) throws IOException {
		String location = sessions.get(session == null ? "" : session);
		if (location == null) {
			return el("saveMarcResult", "false") + el("err", "Not logged on");
		}
		byte[] marc;
		Record record;
		try {
			marc = Base64.getDecoder().decode(base64 == null ? "" : base64.trim());
			MarcStreamReader reader = new MarcStreamReader(new ByteArrayInputStream(marc), "UTF-8");
			record = reader.hasNext() ? reader.next() : null;
		} catch (RuntimeException e) {
			record = null;
			marc = null;
		}
		if (record == null) {
			return el("saveMarcResult", "false") + el("err", "Not a MARC record");
		}
		ControlField f001 = (ControlField) record.getVariableField("001");
		String id = f001 != null && !f001.getData().trim().isEmpty() ? f001.getData().trim() : String.valueOf(nextId.getAndIncrement());
		records.put(location + "_" + id, marc);
		if (folder != null) {
			Files.write(folder.resolve(location + "_" + id + ".mrc"), marc);
		}
		return el("saveMarcResult", "true") + el("recType", "b");
	}

	String delMarc(String session, String bibId) throws IOException {
		String location = sessions.get(session == null ? "" : session);
		if (location == null) {
			return el("delMarcResult", "false") + el("err", "Not logged on");
		}
		String key = location + "_" + (bibId == null ? "" : bibId.trim());
		if (records.remove(key) == null) {
			return el("delMarcResult", "false") + el("err", NOT_FOUND);
		}
		if (folder != null) {
			Files.deleteIfExists(folder.resolve(key + ".mrc"));
		}
		return el("delMarcResult", "true");
	}

	private static String el(String name, String value) {
		return "<" + name + ">" + value + "</" + name + ">";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && localName.equals(n.getLocalName())) {
				return (Element) n;
			}
		}
		return null;
	}

	private static Element firstElement(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String text(Element call, String localName) {
		Element e = child(call, localName);
		return e == null ? null : e.getTextContent();
	}
}
