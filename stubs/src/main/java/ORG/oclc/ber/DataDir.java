/*
 * Stands in for the OCLC Z39.50 client library (ORG.oclc.ber), which no registry serves. Written from
 * LM's callers (com.lm.common.z39.Z3950Client) and the public BER rules of X.690: one decoded or
 * to-be-encoded BER element, a tag with either contents octets (primitive) or child elements.
 */
package ORG.oclc.ber;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class DataDir
{
	public static final int UNIVERSAL = 0x00;
	public static final int CONTEXT = 0x80;

	public final int tagClass;
	public final int tag;
	private final byte[] data;
	private final List<DataDir> children;

	/** A constructed element; children are added with add. */
	public DataDir(int tagClass, int tag)
	{
		this(tagClass, tag, null, new ArrayList<DataDir>());
	}

	/** A primitive element holding the given contents octets. */
	public DataDir(int tagClass, int tag, byte[] data)
	{
		this(tagClass, tag, data, null);
	}

	private DataDir(int tagClass, int tag, byte[] data, List<DataDir> children)
	{
		this.tagClass = tagClass;
		this.tag = tag;
		this.data = data;
		this.children = children;
	}

	public static DataDir integer(int tagClass, int tag, long value)
	{
		return new DataDir(tagClass, tag, BigInteger.valueOf(value).toByteArray());
	}

	public static DataDir bool(int tagClass, int tag, boolean value)
	{
		return new DataDir(tagClass, tag, new byte[] {(byte) (value ? 0xFF : 0)});
	}

	public static DataDir text(int tagClass, int tag, String value, String charset)
	{
		return new DataDir(tagClass, tag, value.getBytes(Charset.forName(charset)));
	}

	/** OBJECT IDENTIFIER from its dotted form, e.g. 1.2.840.10003.5.10. */
	public static DataDir oid(int tagClass, int tag, String dotted)
	{
		String[] arcs = dotted.split("\\.");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		base128(out, Long.parseLong(arcs[0]) * 40 + Long.parseLong(arcs[1]));
		for (int i = 2; i < arcs.length; i++)
		{
			base128(out, Long.parseLong(arcs[i]));
		}
		return new DataDir(tagClass, tag, out.toByteArray());
	}

	/** BIT STRING with the named bits (0 = leftmost) set. */
	public static DataDir bits(int tagClass, int tag, int... set)
	{
		int highest = 0;
		for (int b : set)
		{
			highest = Math.max(highest, b);
		}
		byte[] octets = new byte[1 + highest / 8 + 1];
		octets[0] = (byte) (7 - highest % 8);
		for (int b : set)
		{
			octets[1 + b / 8] |= 0x80 >> (b % 8);
		}
		return new DataDir(tagClass, tag, octets);
	}

	public DataDir add(DataDir child)
	{
		children.add(child);
		return this;
	}

	public List<DataDir> children()
	{
		return children;
	}

	/** First child, or null. */
	public DataDir first()
	{
		return children == null || children.isEmpty() ? null : children.get(0);
	}

	/** First context-specific child with this tag, or null. */
	public DataDir child(int tag)
	{
		return child(CONTEXT, tag);
	}

	public DataDir child(int tagClass, int tag)
	{
		if (children != null)
		{
			for (DataDir c : children)
			{
				if (c.tagClass == tagClass && c.tag == tag)
				{
					return c;
				}
			}
		}
		return null;
	}

	public byte[] bytes()
	{
		return data;
	}

	public int intValue()
	{
		return data.length == 0 ? 0 : new BigInteger(data).intValue();
	}

	public boolean boolValue()
	{
		return data.length > 0 && data[0] != 0;
	}

	public String stringValue(String charset)
	{
		return new String(data, Charset.forName(charset));
	}

	/** The definite-length BER encoding of this element. */
	public byte[] encode()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] body = data;
		if (children != null)
		{
			ByteArrayOutputStream inner = new ByteArrayOutputStream();
			for (DataDir c : children)
			{
				inner.writeBytes(c.encode());
			}
			body = inner.toByteArray();
		}
		int first = tagClass | (children != null ? 0x20 : 0);
		if (tag < 31)
		{
			out.write(first | tag);
		}
		else
		{
			out.write(first | 0x1F);
			base128(out, tag);
		}
		if (body.length < 128)
		{
			out.write(body.length);
		}
		else
		{
			byte[] len = BigInteger.valueOf(body.length).toByteArray();
			int skip = len[0] == 0 ? 1 : 0;
			out.write(0x80 | (len.length - skip));
			out.write(len, skip, len.length - skip);
		}
		out.writeBytes(body);
		return out.toByteArray();
	}

	/**
	 * Reads one element (definite or indefinite length) from the stream.
	 *
	 * @throws EOFException when the stream ends before or inside the element
	 */
	public static DataDir read(InputStream in) throws IOException
	{
		return read(in, next(in));
	}

	private static DataDir read(InputStream in, int first) throws IOException
	{
		int tag = first & 0x1F;
		if (tag == 0x1F)
		{
			int b;
			tag = 0;
			do
			{
				b = next(in);
				tag = (tag << 7) | (b & 0x7F);
			}
			while ((b & 0x80) != 0);
		}
		boolean constructed = (first & 0x20) != 0;
		int length = next(in);
		if (length == 0x80 && constructed)
		{
			// Indefinite length: children up to the end-of-contents octets 00 00.
			DataDir d = new DataDir(first & 0xC0, tag);
			for (int b = next(in); b != 0; b = next(in))
			{
				d.add(read(in, b));
			}
			next(in);
			return d;
		}
		if (length > 0x7F)
		{
			int n = length & 0x7F;
			length = 0;
			for (int i = 0; i < n; i++)
			{
				length = (length << 8) | next(in);
			}
		}
		byte[] body = new byte[length];
		new DataInputStream(in).readFully(body);
		if (!constructed)
		{
			return new DataDir(first & 0xC0, tag, body);
		}
		DataDir d = new DataDir(first & 0xC0, tag);
		InputStream inner = new ByteArrayInputStream(body);
		for (int b = inner.read(); b >= 0; b = inner.read())
		{
			d.add(read(inner, b));
		}
		return d;
	}

	private static int next(InputStream in) throws IOException
	{
		int b = in.read();
		if (b < 0)
		{
			throw new EOFException("end of BER stream");
		}
		return b;
	}

	private static void base128(ByteArrayOutputStream out, long value)
	{
		int groups = 1;
		while ((value >>> (7 * groups)) != 0)
		{
			groups++;
		}
		for (int g = groups - 1; g >= 0; g--)
		{
			out.write((int) ((value >>> (7 * g)) & 0x7F) | (g > 0 ? 0x80 : 0));
		}
	}
}
