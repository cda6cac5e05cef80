/*
 * Stand-in Z39.50 target (server) for LM's Z39.50 search and import: no registry serves one for
 * Java. Written from the public ANSI/NISO Z39.50-1995 standard. It answers Init, Search (type-1 or
 * type-101 RPN queries with Bib-1 Use attributes 4 title, 1003 author, 21 subject, 7 ISBN, 1016 any,
 * and/or/and-not), Present (USMARC, each record's own octets from the file) and Close, over the
 * records of one ISO 2709 MARC file. Any database name is accepted; result sets are per connection.
 *
 * Usage: java standin.z3950.Server <port> <marcfile> [charset of the file and of query terms, default UTF-8]
 */
package standin.z3950;

import static ORG.oclc.ber.DataDir.CONTEXT;
import static ORG.oclc.ber.DataDir.UNIVERSAL;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.marc4j.MarcStreamReader;
import org.marc4j.marc.DataField;
import org.marc4j.marc.Record;
import org.marc4j.marc.Subfield;

import ORG.oclc.ber.DataDir;
import ORG.oclc.z39.Diagnostic1;

public class Server
{
	private static final String USMARC = "1.2.840.10003.5.10";
	private static final String BIB1_DIAG = "1.2.840.10003.4.1";
	/** Bib-1 Use value -> tag prefixes searched ("" = every field). */
	private static final Map<Integer, String[]> USE_TAGS = Map.of(
		4, new String[] {"245", "246", "240", "130", "740"},
		1003, new String[] {"100", "110", "111", "700", "710", "711"},
		21, new String[] {"6"},
		7, new String[] {"020"},
		1016, new String[] {""});

	private final List<byte[]> raw = new ArrayList<byte[]>();
	private final List<Record> records = new ArrayList<Record>();
	private final Charset charset;

	public static void main(String[] args) throws IOException
	{
		if (args.length < 2)
		{
			System.err.println("usage: java standin.z3950.Server <port> <marcfile> [charset, default UTF-8]");
			System.exit(2);
		}
		Server server = new Server(args[1], args.length > 2 ? args[2] : "UTF-8");
		try (ServerSocket listener = new ServerSocket(Integer.parseInt(args[0])))
		{
			System.out.println("Z39.50 target on port " + listener.getLocalPort() + ", " + server.raw.size()
				+ " records from " + args[1]);
			while (true)
			{
				Socket socket = listener.accept();
				new Thread(() -> server.serve(socket)).start();
			}
		}
	}

	Server(String file, String charset) throws IOException
	{
		this.charset = Charset.forName(charset);
		byte[] data = Files.readAllBytes(Paths.get(file));
		for (int pos = 0; pos + 5 <= data.length; )
		{
			int length = Integer.parseInt(new String(data, pos, 5, StandardCharsets.US_ASCII));
			byte[] record = Arrays.copyOfRange(data, pos, pos + length);
			raw.add(record);
			// marc4j reads only UTF-8, MARC-8 and ISO-8859-1: read the octets as ISO-8859-1, one char
			// each, and decode the field text with the file's charset when matching
			records.add(new MarcStreamReader(new ByteArrayInputStream(record), "ISO-8859-1").next());
			pos += length;
		}
	}

	private void serve(Socket socket)
	{
		Map<String, int[]> resultSets = new HashMap<String, int[]>();
		try (Socket s = socket)
		{
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (true)
			{
				DataDir request = DataDir.read(in);
				DataDir reply;
				switch (request.tagClass == CONTEXT ? request.tag : -1)
				{
					case 20:
						reply = init(request);
						break;
					case 22:
						reply = search(request, resultSets);
						break;
					case 24:
						reply = present(request, resultSets);
						break;
					default:   // Close (48) is answered with Close "finished"; anything else ends with protocolError
						out.write(reply(48, request).add(DataDir.integer(CONTEXT, 211, request.tag == 48 ? 0 : 6)).encode());
						return;
				}
				out.write(reply.encode());
				out.flush();
			}
		}
		catch (EOFException e)
		{
			// the origin hung up
		}
		catch (IOException e)
		{
			System.err.println("connection ended: " + e);
		}
	}

	/** A reply PDU carrying the request's referenceId. */
	private static DataDir reply(int tag, DataDir request)
	{
		DataDir reply = new DataDir(CONTEXT, tag);
		if (request.child(2) != null)
		{
			reply.add(request.child(2));
		}
		return reply;
	}

	private DataDir init(DataDir request)
	{
		return reply(21, request)
			.add(DataDir.bits(CONTEXT, 3, 0, 1, 2))
			.add(DataDir.bits(CONTEXT, 4, 0, 1, 14))
			.add(request.child(5))
			.add(request.child(6))
			.add(DataDir.bool(CONTEXT, 12, true))
			.add(DataDir.text(CONTEXT, 111, "LM stand-in Z39.50 target", "US-ASCII"));
	}

	private DataDir search(DataDir request, Map<String, int[]> resultSets)
	{
		DataDir reply = reply(23, request);
		String name = request.child(17).stringValue("UTF-8");
		DataDir query = request.child(21).first();
		try
		{
			if (query.tag != 1 && query.tag != 101)
			{
				throw new Diagnostic1(107, Integer.toString(query.tag));
			}
			int[] hits = evaluate(query.children().get(1)).stream().toArray();
			resultSets.put(name, hits);
			return reply.add(DataDir.integer(CONTEXT, 23, hits.length))
				.add(DataDir.integer(CONTEXT, 24, 0))
				.add(DataDir.integer(CONTEXT, 25, 1))
				.add(DataDir.bool(CONTEXT, 22, true));
		}
		catch (Diagnostic1 d)
		{
			resultSets.remove(name);
			return reply.add(DataDir.integer(CONTEXT, 23, 0))
				.add(DataDir.integer(CONTEXT, 24, 0))
				.add(DataDir.integer(CONTEXT, 25, 0))
				.add(DataDir.bool(CONTEXT, 22, false))
				.add(DataDir.integer(CONTEXT, 26, 3))   // resultSetStatus none
				.add(diagnostic(d));
		}
	}

	private DataDir present(DataDir request, Map<String, int[]> resultSets)
	{
		DataDir reply = reply(25, request);
		String name = request.child(31).stringValue("UTF-8");
		int[] set = resultSets.get(name);
		int start = request.child(30).intValue();
		Diagnostic1 problem = set == null ? new Diagnostic1(30, name)
			: start < 1 || start > set.length ? new Diagnostic1(13, Integer.toString(start)) : null;
		if (problem != null)
		{
			return reply.add(DataDir.integer(CONTEXT, 24, 0))
				.add(DataDir.integer(CONTEXT, 25, 0))
				.add(DataDir.integer(CONTEXT, 27, 5))   // presentStatus failure
				.add(diagnostic(problem));
		}
		int count = Math.min(request.child(29).intValue(), set.length - start + 1);
		DataDir list = new DataDir(CONTEXT, 28);
		for (int i = 0; i < count; i++)
		{
			DataDir external = new DataDir(UNIVERSAL, 8)
				.add(DataDir.oid(UNIVERSAL, 6, USMARC))
				.add(new DataDir(CONTEXT, 1, raw.get(set[start - 1 + i])));
			list.add(new DataDir(UNIVERSAL, 16).add(new DataDir(CONTEXT, 1).add(new DataDir(CONTEXT, 1).add(external))));
		}
		return reply.add(DataDir.integer(CONTEXT, 24, count))
			.add(DataDir.integer(CONTEXT, 25, start + count > set.length ? 0 : start + count))
			.add(DataDir.integer(CONTEXT, 27, 0))
			.add(list);
	}

	private static DataDir diagnostic(Diagnostic1 d)
	{
		return new DataDir(CONTEXT, 130)
			.add(DataDir.oid(UNIVERSAL, 6, BIB1_DIAG))
			.add(DataDir.integer(UNIVERSAL, 2, d.condition))
			.add(DataDir.text(UNIVERSAL, 27, d.addinfo, "UTF-8"));
	}

	/** The records (indexes into the file) an RPNStructure matches. */
	private BitSet evaluate(DataDir rpn) throws Diagnostic1
	{
		if (rpn.tag == 0)
		{
			DataDir operand = rpn.first();
			if (operand.tag != 102)
			{
				throw new Diagnostic1(3, "operand [" + operand.tag + "]");
			}
			return match(operand);
		}
		BitSet hits = evaluate(rpn.children().get(0));
		BitSet other = evaluate(rpn.children().get(1));
		switch (rpn.children().get(2).first().tag)
		{
			case 0:
				hits.and(other);
				break;
			case 1:
				hits.or(other);
				break;
			case 2:
				hits.andNot(other);
				break;
			default:
				throw new Diagnostic1(3, "proximity");
		}
		return hits;
	}

	private BitSet match(DataDir attributesPlusTerm) throws Diagnostic1
	{
		int use = 1016;
		for (DataDir element : attributesPlusTerm.child(44).children())
		{
			if (element.child(120).intValue() == 1 && element.child(121) != null)
			{
				use = element.child(121).intValue();
			}
		}
		String[] tags = USE_TAGS.get(use);
		if (tags == null)
		{
			throw new Diagnostic1(114, Integer.toString(use));
		}
		String term = new String(attributesPlusTerm.children().get(1).bytes(), charset).toLowerCase(Locale.ROOT);
		BitSet hits = new BitSet();
		for (int i = 0; i < records.size(); i++)
		{
			StringBuilder text = new StringBuilder();
			for (DataField field : records.get(i).getDataFields())
			{
				for (String tag : tags)
				{
					if (field.getTag().startsWith(tag))
					{
						for (Subfield sub : field.getSubfields())
						{
							String data = new String(sub.getData().getBytes(StandardCharsets.ISO_8859_1), charset);
							// ISBN: only the number at the start of $a, digits and X alone
							text.append(use != 7 ? data + " "
								: sub.getCode() == 'a' ? isbn(data.trim().split("\\s")[0]) + " " : "");
						}
					}
				}
			}
			if (contains(text.toString().toLowerCase(Locale.ROOT), use == 7 ? isbn(term) : term, use == 7))
			{
				hits.set(i);
			}
		}
		return hits;
	}

	/** Every word of the term occurs in the text (ISBN: the whole number is one of its words). */
	private static boolean contains(String text, String term, boolean whole)
	{
		if (whole)
		{
			return !term.isEmpty() && Arrays.asList(text.split(" ")).contains(term);
		}
		boolean any = false;
		for (String word : term.split("[\\s\\p{Punct}]+"))
		{
			if (!word.isEmpty())
			{
				if (!text.contains(word))
				{
					return false;
				}
				any = true;
			}
		}
		return any;
	}

	private static String isbn(String s)
	{
		return s.replaceAll("[^0-9Xx]", "").toLowerCase(Locale.ROOT);
	}
}
