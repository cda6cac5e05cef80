/*
 * Stands in for the OCLC Z39.50 client library (ORG.oclc.z39), which no registry serves. Written from
 * LM's callers (com.lm.common.z39.Z3950Client) and the public ANSI/NISO Z39.50-1995 standard: one
 * origin session with a target. init, search, present and close build the request PDUs (BER) and read
 * the target's replies into public fields; the caller sends them with BerConnect.doRequest.
 */
package ORG.oclc.z39;

import static ORG.oclc.ber.DataDir.CONTEXT;
import static ORG.oclc.ber.DataDir.UNIVERSAL;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import ORG.oclc.ber.BerConnect;
import ORG.oclc.ber.BerString;
import ORG.oclc.ber.DataDir;

public class Z39session
{
	private static final String BIB1 = "1.2.840.10003.3.1";
	private static final String ASCII = "US-ASCII";
	private static final int MESSAGE_SIZE = 1024 * 1024;

	public String host;
	public int port;
	/** Charset of the query terms when utf8Encode is false. */
	public String encoding;
	public boolean utf8Encode;
	/** The connection to the target; the caller opens it and sets it here. */
	public BerConnect connection;

	public final InitPdu init = new InitPdu();
	public final SearchPdu search = new SearchPdu();
	public final PresentPdu present = new PresentPdu();
	public final ClosePdu close = new ClosePdu();
	public final AccessControlPdu accessControl = new AccessControlPdu();

	private boolean initialised;

	/**
	 * Starts a new session with the target at host:port, dropping any earlier connection. It opens no
	 * connection itself: the caller sets one on connection and then calls init.reInit().
	 */
	public void initClient(String host, int port)
	{
		reset();
		this.host = host;
		this.port = port;
	}

	/** True when there is a connection whose Init the target accepted. */
	public boolean isConnected()
	{
		return connection != null && initialised;
	}

	/** Closes and drops the connection. */
	public void reset()
	{
		if (connection != null)
		{
			connection.close();
		}
		connection = null;
		initialised = false;
	}

	private static DataDir pdu(int tag, int referenceId)
	{
		DataDir pdu = new DataDir(CONTEXT, tag);
		if (referenceId != 0)
		{
			pdu.add(DataDir.text(CONTEXT, 2, Integer.toString(referenceId), ASCII));
		}
		return pdu;
	}

	/** The encoded PDU after gservOffset free octets, where the caller may copy a gateway header. */
	private static BerString request(DataDir pdu, int gservOffset)
	{
		byte[] body = pdu.encode();
		byte[] all = new byte[gservOffset + body.length];
		System.arraycopy(body, 0, all, gservOffset, body.length);
		return new BerString(all);
	}

	private DataDir expect(DataDir reply, int tag) throws IOException
	{
		if (reply.tagClass == CONTEXT && reply.tag == tag)
		{
			return reply;
		}
		if (reply.tagClass == CONTEXT && reply.tag == 48)
		{
			DataDir reason = reply.child(211);
			reset();
			throw new EOFException(host + ":" + port + " closed the session, reason " + (reason == null ? "none" : reason.intValue()));
		}
		throw new IOException("unexpected Z39.50 PDU [" + reply.tag + "] where [" + tag + "] was expected");
	}

	private static int intOf(DataDir pdu, int tag)
	{
		DataDir c = pdu.child(tag);
		return c == null ? 0 : c.intValue();
	}

	/** Init service. */
	public class InitPdu
	{
		/**
		 * Sends an InitializeRequest on the session's connection; does nothing without one.
		 *
		 * @throws Diagnostic1 when the target refuses the session
		 */
		public void reInit() throws IOException, Diagnostic1
		{
			initialised = false;
			if (connection == null)
			{
				return;
			}
			DataDir req = pdu(20, 0)
				.add(DataDir.bits(CONTEXT, 3, 0, 1, 2))        // protocolVersion 1, 2, 3
				.add(DataDir.bits(CONTEXT, 4, 0, 1, 14))       // options: search, present, namedResultSets
				.add(DataDir.integer(CONTEXT, 5, MESSAGE_SIZE))  // preferredMessageSize
				.add(DataDir.integer(CONTEXT, 6, MESSAGE_SIZE))  // exceptionalRecordSize
				.add(DataDir.text(CONTEXT, 110, "LM", ASCII))
				.add(DataDir.text(CONTEXT, 111, "LM Z39.50 origin", ASCII))
				.add(DataDir.text(CONTEXT, 112, "1.0", ASCII));
			DataDir reply = expect(connection.doRequest(request(req, 0), host, port), 21);
			DataDir result = reply.child(12);
			if (result == null || !result.boolValue())
			{
				throw new Diagnostic1(0, "Init refused by " + host + ":" + port);
			}
			initialised = true;
		}
	}

	/** Search service, type-1 (or type-101) RPN queries with Bib-1 attributes. */
	public class SearchPdu
	{
		public int resultCount;
		public int numberOfRecordsReturned;
		public int nextResultSetPosition;
		/** 1 when the search succeeded, 0 when not. */
		public int searchStatus;
		public int resultSetStatus;
		public int errorCode;
		public String errorMsg;
		/** Present part of the last search response (status, diagnostics, piggybacked records). */
		public PresentPdu Present = new PresentPdu();
		/** OCLC extensions of the search response; not decoded here, so they stay null. */
		public Object[] componentResults;
		public DataDir oclc7;
		public RankingInfo oclc8;
		public Object[] dbResults;

		/**
		 * Builds a SearchRequest, or returns null when the query can't be parsed or its type isn't
		 * RPN (1 or 101). The query is postfix: terms, each written term/x=n or "some words"/x=n,
		 * followed by their operators and, or, and not. x=n is a Bib-1 attribute: x a digit gives
		 * the attribute type; anything else (LM writes the server's encoding code there) stands
		 * for Use (type 1). The OCLC extras (additional search info, oclc7, ranking) are not sent.
		 */
		public BerString Request(int referenceId, int smallSetUpperBound, int largeSetLowerBound,
				int mediumSetPresentNumber, int replaceIndicator, String resultSetName, String databaseName,
				String smallSetElementSetName, String mediumSetElementSetName, String preferredRecordSyntax,
				String query, int queryType, String additionalSearchOID, Object additionalSearchInfo,
				DataDir oclc7, String userInfoOID, String rankQuery, String rankOID, int gservOffset,
				int gservLength)
		{
			DataDir rpn = query == null ? null : parse(query);
			if (rpn == null || (queryType != 1 && queryType != 101))
			{
				return null;
			}
			DataDir req = pdu(22, referenceId)
				.add(DataDir.integer(CONTEXT, 13, smallSetUpperBound))
				.add(DataDir.integer(CONTEXT, 14, largeSetLowerBound))
				.add(DataDir.integer(CONTEXT, 15, mediumSetPresentNumber))
				.add(DataDir.bool(CONTEXT, 16, replaceIndicator != 0))
				.add(DataDir.text(CONTEXT, 17, resultSetName, ASCII))
				.add(new DataDir(CONTEXT, 18).add(DataDir.text(CONTEXT, 105, databaseName, ASCII)));
			if (smallSetElementSetName != null)
			{
				req.add(new DataDir(CONTEXT, 100).add(DataDir.text(CONTEXT, 0, smallSetElementSetName, ASCII)));
			}
			if (mediumSetElementSetName != null)
			{
				req.add(new DataDir(CONTEXT, 101).add(DataDir.text(CONTEXT, 0, mediumSetElementSetName, ASCII)));
			}
			if (preferredRecordSyntax != null)
			{
				req.add(DataDir.oid(CONTEXT, 104, preferredRecordSyntax));
			}
			req.add(new DataDir(CONTEXT, 21).add(new DataDir(CONTEXT, queryType)
				.add(DataDir.oid(UNIVERSAL, 6, BIB1)).add(rpn)));
			return request(req, gservOffset);
		}

		/** Reads a SearchResponse; the diagnostic of a failed search goes to errorCode/errorMsg. */
		public void Response(DataDir reply) throws AccessControl, IOException
		{
			resultCount = numberOfRecordsReturned = nextResultSetPosition = 0;
			searchStatus = resultSetStatus = errorCode = 0;
			errorMsg = null;
			Present = new PresentPdu();
			if (reply.tag == 28)
			{
				throw new AccessControl(0, reply);
			}
			expect(reply, 23);
			resultCount = intOf(reply, 23);
			numberOfRecordsReturned = intOf(reply, 24);
			nextResultSetPosition = intOf(reply, 25);
			searchStatus = reply.child(22) != null && reply.child(22).boolValue() ? 1 : 0;
			resultSetStatus = intOf(reply, 26);
			Present.read(reply);
			if (searchStatus == 0)
			{
				errorCode = Present.errorCode;
				errorMsg = Present.errorMsg;
			}
		}

		private DataDir parse(String query)
		{
			List<String[]> tokens = new ArrayList<String[]>();   // {term, attributes, quoted}
			int i = 0;
			int n = query.length();
			while (true)
			{
				while (i < n && Character.isWhitespace(query.charAt(i)))
				{
					i++;
				}
				if (i >= n)
				{
					break;
				}
				int start = i;
				String term;
				if (query.charAt(i) == '"')
				{
					int end = query.indexOf('"', i + 1);
					if (end < 0)
					{
						return null;
					}
					term = query.substring(i + 1, end);
					i = end + 1;
				}
				else
				{
					while (i < n && !Character.isWhitespace(query.charAt(i)) && query.charAt(i) != '/')
					{
						i++;
					}
					term = query.substring(start, i);
				}
				int attrStart = i;
				while (i < n && !Character.isWhitespace(query.charAt(i)))
				{
					i++;
				}
				tokens.add(new String[] {term, query.substring(attrStart, i), query.charAt(start) == '"' ? "q" : ""});
			}

			Deque<DataDir> stack = new ArrayDeque<DataDir>();
			for (int t = 0; t < tokens.size(); t++)
			{
				int op = operator(tokens.get(t));
				if (op < 0)
				{
					DataDir operand = operand(tokens.get(t)[0], tokens.get(t)[1]);
					if (operand == null)
					{
						return null;
					}
					stack.push(operand);
					continue;
				}
				if (op == 0 && t + 1 < tokens.size() && operator(tokens.get(t + 1)) == 2)
				{
					op = 2;   // "and not"
					t++;
				}
				if (stack.size() < 2)
				{
					return null;
				}
				DataDir rpn2 = stack.pop();
				DataDir rpn1 = stack.pop();
				stack.push(new DataDir(CONTEXT, 1).add(rpn1).add(rpn2)
					.add(new DataDir(CONTEXT, 46).add(new DataDir(CONTEXT, op, new byte[0]))));
			}
			return stack.size() == 1 ? stack.pop() : null;
		}

		/** 0 and, 1 or, 2 not (and-not); -1 for a term. */
		private int operator(String[] token)
		{
			if (!token[1].isEmpty() || !token[2].isEmpty())
			{
				return -1;
			}
			return token[0].equalsIgnoreCase("and") ? 0 : token[0].equalsIgnoreCase("or") ? 1
				: token[0].equalsIgnoreCase("not") ? 2 : -1;
		}

		private DataDir operand(String term, String attributes)
		{
			DataDir list = new DataDir(CONTEXT, 44);
			for (String a : attributes.split("/"))
			{
				if (a.isEmpty())
				{
					continue;
				}
				int eq = a.indexOf('=');
				if (eq < 0 || !a.substring(eq + 1).matches("\\d+"))
				{
					return null;
				}
				String type = a.substring(0, eq);
				list.add(new DataDir(UNIVERSAL, 16)
					.add(DataDir.integer(CONTEXT, 120, type.matches("\\d+") ? Integer.parseInt(type) : 1))
					.add(DataDir.integer(CONTEXT, 121, Integer.parseInt(a.substring(eq + 1)))));
			}
			String charset = utf8Encode || encoding == null ? "UTF-8" : encoding;
			return new DataDir(CONTEXT, 0).add(new DataDir(CONTEXT, 102).add(list)
				.add(new DataDir(CONTEXT, 45, term.getBytes(Charset.forName(charset)))));
		}
	}

	/** OCLC ranking information of a search response (never decoded by this stand-in). */
	public static class RankingInfo
	{
		private TermComponentPostings[] components;

		public TermComponentPostings[] components()
		{
			return components;
		}
	}

	/** Present service. */
	public class PresentPdu
	{
		public int numberOfRecordsReturned;
		public int nextResultSetPosition;
		public int presentStatus;
		public int errorCode;
		public String errorMsg;
		/**
		 * The returned records' octets (USMARC: one ISO 2709 record each). A surrogate diagnostic
		 * or a record fragment in place of a record gives an empty BerString.
		 */
		public BerString[] records = new BerString[0];

		public BerString Request(int referenceId, String resultSetName, int start, int count,
				String elementSetName, String preferredRecordSyntax, int gservOffset, int gservLength)
		{
			DataDir req = pdu(24, referenceId)
				.add(DataDir.text(CONTEXT, 31, resultSetName, ASCII))
				.add(DataDir.integer(CONTEXT, 30, start))
				.add(DataDir.integer(CONTEXT, 29, count));
			if (elementSetName != null)
			{
				req.add(new DataDir(CONTEXT, 19).add(DataDir.text(CONTEXT, 0, elementSetName, ASCII)));
			}
			if (preferredRecordSyntax != null)
			{
				req.add(DataDir.oid(CONTEXT, 104, preferredRecordSyntax));
			}
			return request(req, gservOffset);
		}

		public void Response(DataDir reply) throws AccessControl, IOException
		{
			if (reply.tag == 28)
			{
				throw new AccessControl(0, reply);
			}
			read(expect(reply, 25));
		}

		/** Reads the present part shared by search and present responses. */
		void read(DataDir reply)
		{
			numberOfRecordsReturned = intOf(reply, 24);
			nextResultSetPosition = intOf(reply, 25);
			presentStatus = intOf(reply, 27);
			errorCode = 0;
			errorMsg = null;
			records = new BerString[0];
			DataDir list = reply.child(28);
			if (list != null)
			{
				records = new BerString[list.children().size()];
				for (int i = 0; i < records.length; i++)
				{
					records[i] = new BerString(octets(list.children().get(i)));
				}
			}
			DataDir diag = reply.child(130);
			if (diag == null && reply.child(205) != null)
			{
				diag = reply.child(205).first();
			}
			if (diag != null && diag.child(UNIVERSAL, 2) != null)
			{
				errorCode = diag.child(UNIVERSAL, 2).intValue();
				List<DataDir> parts = diag.children();
				DataDir addinfo = parts.get(parts.size() - 1);
				errorMsg = addinfo.tagClass == UNIVERSAL && (addinfo.tag == 26 || addinfo.tag == 27) ? addinfo.stringValue("UTF-8") : null;
			}
		}

		/** The record octets of a NamePlusRecord: record [1] -> retrievalRecord [1] -> EXTERNAL. */
		private byte[] octets(DataDir namePlusRecord)
		{
			DataDir choice = namePlusRecord.child(1).first();
			if (choice.tag != 1)
			{
				return new byte[0];
			}
			for (DataDir part : choice.first().children())
			{
				if (part.tagClass == CONTEXT)   // encoding: single-ASN1-type [0], octet-aligned [1], arbitrary [2]
				{
					return part.children() == null ? part.bytes() : part.first().bytes();
				}
			}
			return new byte[0];
		}
	}

	/** Close service. */
	public class ClosePdu
	{
		public BerString Request(int referenceId, int closeReason, int gservOffset, int gservLength)
		{
			return request(pdu(48, referenceId).add(DataDir.integer(CONTEXT, 211, closeReason)), gservOffset);
		}
	}

	/** Access control: passes through; no challenge is answered. */
	public class AccessControlPdu
	{
		/** Would answer an OCLC (type 1) challenge; this stand-in decodes none, so builds no answer. */
		public BerString Response(int referenceId, AccessControl challenge, int gservOffset, int gservLength)
		{
			return null;
		}

		public void Response(DataDir reply) throws AccessControl
		{
			if (reply.tag == 28)
			{
				throw new AccessControl(0, reply);
			}
		}
	}
}
