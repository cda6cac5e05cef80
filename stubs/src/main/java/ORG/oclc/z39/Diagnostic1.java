/*
 * Stands in for the OCLC Z39.50 client library (ORG.oclc.z39), which no registry serves. Written from
 * LM's callers (com.lm.common.z39.Z3950Client): a Bib-1 diagnostic (condition number and additional
 * information), thrown when a target refuses the session.
 */
package ORG.oclc.z39;

public class Diagnostic1 extends Exception
{
	public final int condition;
	public final String addinfo;

	public Diagnostic1(int condition, String addinfo)
	{
		super("Bib-1 diagnostic " + condition + (addinfo == null ? "" : ": " + addinfo));
		this.condition = condition;
		this.addinfo = addinfo;
	}
}
