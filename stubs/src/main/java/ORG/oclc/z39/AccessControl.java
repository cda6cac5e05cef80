/*
 * Stands in for the OCLC Z39.50 client library (ORG.oclc.z39), which no registry serves. Written from
 * LM's callers (com.lm.common.z39.Z3950Client): thrown when the target sends an Access Control
 * request instead of the expected reply. type() 1 would mean OCLC's form with an oclcAccessControl1
 * as additionalInfo(); this stand-in decodes no challenge, so it reports type 0 with the raw PDU.
 */
package ORG.oclc.z39;

public class AccessControl extends Exception
{
	private final int type;
	private final Object additionalInfo;

	public AccessControl(int type, Object additionalInfo)
	{
		super("access control requested by the target");
		this.type = type;
		this.additionalInfo = additionalInfo;
	}

	public int type()
	{
		return type;
	}

	public Object additionalInfo()
	{
		return additionalInfo;
	}
}
