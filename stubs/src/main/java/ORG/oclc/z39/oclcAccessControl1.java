/*
 * Stands in for the OCLC Z39.50 client library (ORG.oclc.z39), which no registry serves. Written from
 * LM's callers (com.lm.common.z39.Z3950Client): the resources an OCLC access-control challenge names,
 * with the user id and password given for each.
 */
package ORG.oclc.z39;

import java.util.ArrayList;
import java.util.List;

public class oclcAccessControl1
{
	public String[] resourceName = new String[0];
	private final List<String[]> answers = new ArrayList<String[]>();

	public void addResource(String resource, String autho, String password)
	{
		answers.add(new String[] {resource, autho, password});
	}
}
