/*
 * Stands in for the OCLC Z39.50 client library (ORG.oclc.ber), which no registry serves. Written from
 * LM's callers (com.lm.common.z39.Z3950Client): a string of octets, either an encoded request PDU
 * (which the caller may patch in place through record()) or the octets of one retrieved record.
 */
package ORG.oclc.ber;

public class BerString
{
	private final byte[] octets;

	public BerString(byte[] octets)
	{
		this.octets = octets;
	}

	/** The octets themselves, not a copy. */
	public byte[] record()
	{
		return octets;
	}
}
