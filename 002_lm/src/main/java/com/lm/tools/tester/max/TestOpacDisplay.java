/*
 * Prints the public holdings display of one bibliographic record, one line for each of its
 * holdings and unit types. main reads the holding ids and branch ids for that record from HOLDBASE
 * into two lists kept in step by index. For each holding it then collects the CHECKIN link numbers
 * of public basic units and loads the holding record. For each loaded holding it calls
 * retrieveInfo for unit types 'b', 's' and 'i' and prints the results. retrieveInfo turns the
 * record's 85x pattern fields and 86x holdings fields into display text, grouping the 86x fields
 * by the whole-number part of subfield 8 and pairing each group with the pattern of the same link.
 */
package com.lm.tools.tester.max;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.recordmanager.MarcTagDb;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.serials.common.SerialUtility;
import com.lm.serials.holdings.common.HoldingsIssue;
import com.lm.serials.holdings.common.IssuePattern;
import com.lm.serials.holdings.display.HoldingsDisplay;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;
import org.marc4j.marc.VariableField;

public class TestOpacDisplay
{
    /**
     * Orders MARC fields by the numeric value of subfield 8.
     */
	static Comparator<MarcTagDb> sf8Comparator = new Comparator<MarcTagDb>()
	{
		// Each dot-separated part of subfield 8 must parse as a number in both fields, or parseInt
		// throws NumberFormatException and the sort stops.
		public int compare(MarcTagDb m1 , MarcTagDb m2)
		{
			// Splits on literal dots, so "2.10" gives the parts "2" and "10".
			String[] m1sf8 = m1.getData("8").trim().split("\\.");
			String[] m2sf8 = m2.getData("8").trim().split("\\.");
			// Compares each part as a whole number, so 1.2 sorts before 1.10.
			for(int k = 0; k < Math.min(m1sf8.length, m2sf8.length); k++)
			{
				int c = Integer.compare(Integer.parseInt(m1sf8[k].trim()), Integer.parseInt(m2sf8[k].trim()));
				if(c != 0)
					return c;
			}
			// When all shared parts are equal the shorter value comes first, so "2" sorts before
			// "2.1".
			return Integer.compare(m1sf8.length, m2sf8.length);
		}
	};
		
	@SuppressWarnings("restriction")
	public static void main(String[] args)
	{
		try 
		{
			// A failure here is only printed, and the run goes on regardless.
			Config.initial('d');
		} 
		catch (Exception e1) 
		{
			e1.printStackTrace();
		}
		
		ArrayList<HoldingRecordInfo> holdinginfos = new ArrayList<HoldingRecordInfo>();
		ArrayList<String> branchids = new ArrayList<String>();
		DbParam db = DbConfig.getInstance();
		ArrayList<Integer> holdids = new ArrayList<Integer>();
		// The bib id is fixed in the query, so every run reports the same record.
		String sql = new StringBuilder("select HOLDID, BRANCHID from ").append(Config.getSchema()).append(".HOLDBASE where bibid = 1194260").toString();
		ResultSet rs = null;
		try 
		{
			rs = db.retrieveResultSet(sql);
			while(rs.next())
			{
				// holdids and branchids are filled together, so index i in one matches index i in
				// the other in the loop below.
				holdids.add(rs.getInt("HOLDID"));
				branchids.add(rs.getString("BRANCHID"));
			}
		} 
		catch (SQLException e) 
		{
			Logger.getLogger(TestOpacDisplay.class).error("Error occur.", e);
		} 
		finally
		{
			// Runs after both success and SQLException, so the statement is released before the
			// next query reuses rs.
			db.releaseStatement(rs);
		}
			
		for(int i = 0; i < holdids.size();i++)
		{
			ArrayList<Integer> validLinks = new ArrayList<Integer>();
			// Only public checkins of unit type 'b' give links, and retrieveInfo uses this list
			// only when filtering basic-unit fields.
			sql = new StringBuilder("select LINK_SF8 from ").append(Config.getSchema()).append(".CHECKIN where HOLDID = ").append(holdids.get(i)).append(" AND UNIT_TYPE = 'b' AND PUBLIC = 'y'").toString();
			try 
			{
				rs = db.retrieveResultSet(sql);
				while(rs.next())
					validLinks.add(rs.getInt("LINK_SF8"));
			} 
			catch (SQLException e) 
			{
				Logger.getLogger(TestOpacDisplay.class).error(
					new StringBuilder("Error in retrieve LINK_SF8 of holding:")
						.append(holdids.get(i)).toString(), e);
			}
			finally 
			{
				db.releaseStatement(rs);
			}
			
			LMRecord holdLm = LMRecordFactory.createLMRecord('h');
			holdLm.setRecordId(holdids.get(i));
			// A holding adds entries only when loadRecord returns 1; otherwise it contributes no
			// output.
			if(RecordOperator.loadRecord(holdLm) == 1)
			{
				// Each loaded holding yields three entries with the same branch id, one per unit
				// type, all built from the same record and link list.
				HoldingRecordInfo holdInfoBasic = new HoldingRecordInfo(branchids.get(i));
				holdInfoBasic.setUnittype('b');
				holdInfoBasic.setHoldings(retrieveInfo(holdLm,'b',validLinks));
				holdinginfos.add(holdInfoBasic);
				HoldingRecordInfo holdInfoSupplement = new HoldingRecordInfo(branchids.get(i));
				holdInfoSupplement.setUnittype('s');
				holdInfoSupplement.setHoldings(retrieveInfo(holdLm,'s',validLinks));
				holdinginfos.add(holdInfoSupplement);
				HoldingRecordInfo holdInfoIndex = new HoldingRecordInfo(branchids.get(i));
				holdInfoIndex.setUnittype('i');
				holdInfoIndex.setHoldings(retrieveInfo(holdLm,'i',validLinks));
				holdinginfos.add(holdInfoIndex);
			}
		}
		
		HoldingRecordInfo[] infos;
		if(holdinginfos.size() > 0)
			infos = holdinginfos.toArray(new HoldingRecordInfo[holdinginfos.size()]);
		else
		{
			infos = new HoldingRecordInfo[1];
    		infos[0] = new HoldingRecordInfo("-");
    		infos[0].setUnittype('-');
		}
		
		// Each printed line has the form branch id, ", ", unit type, ": ", then the joined group
		// displays.
		for(int i = 0;i <holdinginfos.size();i++)
		{
			HoldingRecordInfo holding = holdinginfos.get(i);
			System.out.println(new StringBuilder(String.valueOf(holding.getBranchid())).append(", ")
				.append(holding.getUnittype()).append(": ")
				.append(holding.getHoldings()).toString());
		}
	}

	/**
	 * Returns the display text of one unit type. The matching 85x and 86x fields are filtered and
	 * sorted by subfield 8, and the 86x fields are grouped by link. Each group that has a pattern
	 * becomes one HoldingsDisplay string followed by a space. The result is empty when no group
	 * has a pattern.
	 */
	@SuppressWarnings("restriction")
	private static String retrieveInfo(LMRecord holdLm,char unitType,ArrayList<Integer> validLinks)
	{
		StringBuffer sb = new StringBuffer();
		String tag85x = SerialUtility.getTag85xByUnitType(unitType);
		String tag86x = SerialUtility.getTag86xByUnitType(unitType);
		List<VariableField> vf85xs = holdLm.getMarcField().getRecord().getVariableFields(tag85x);
		ArrayList<MarcTagDb> marcTag85xs = new ArrayList<MarcTagDb>();
    	for(int j = 0;j < vf85xs.size();j++)
    	{
    		MarcTagDb marc85x = new MarcTagDb(vf85xs.get(j));
    		if(unitType == 'b')
    		{
    			// For basic units a pattern is kept only if its subfield 8, parsed as a whole
    			// number, is one of the public links; a value such as "1.5" here makes parseInt
    			// throw.
    			if(validLinks.contains(Integer.parseInt(marc85x.getData("8"))))
    				marcTag85xs.add(marc85x);
    		}
    		else
    			marcTag85xs.add(marc85x);
    	}
		// The sort sets pattern order; each 86x group below is matched to its pattern by link.
		Collections.sort(marcTag85xs, sf8Comparator);
    	
    	ArrayList<IssuePattern> issuePatterns = new ArrayList<IssuePattern>();
    	for(int j = 0;j < marcTag85xs.size();j++)
    	{
    		// Every '|' becomes '$' before parsing; the replacement is escaped because '$' is
    		// special in replaceAll replacement strings.
    		String marc85xString = marcTag85xs.get(j).getDataWithSubfield().replaceAll("[|]", "\\$");
    		IssuePattern issuePattern = IssuePattern.parseIssuePatternFromString(marc85xString);
    		issuePatterns.add(issuePattern);
    	}
    	List<VariableField> vf86xs = holdLm.getMarcField().getRecord().getVariableFields(tag86x);
    	ArrayList<MarcTagDb> marc86xs = new ArrayList<MarcTagDb>();
    	for(int j = 0;j < vf86xs.size();j++)
    	{
    		MarcTagDb marc86x = new MarcTagDb(vf86xs.get(j));
    		if(unitType == 'b')
    		{
    			// An 86x subfield 8 may carry a sequence after the dot, so it is floored: "2.3"
    			// becomes link 2 and is kept when 2 is a public link.
    			if(validLinks.contains((int)Math.floor(Double.parseDouble(marc86x.getData("8")))))
    				marc86xs.add(marc86x);
    		}
    		else
    			marc86xs.add(marc86x);
    		
    	}
    	// Sorting puts fields with the same link next to each other, which the grouping loop below
    	// relies on.
    	Collections.sort(marc86xs, sf8Comparator);
    	
    	ArrayList<ArrayList<String>> tag_86xs_by_link = new ArrayList<ArrayList<String>>();
    	ArrayList<IssuePattern> patternsByGroup = new ArrayList<IssuePattern>();
    	
    	double cur_link = 0;
    	int link_index = -1;
    	// A new group starts each time the floored link changes. For example, links 1.1, 1.2 and
    	// 2.1 give the groups [1.1, 1.2] and [2.1], and link_index points at the current group.
    	for(int j = 0; j < marc86xs.size(); j++)
    	{
    		double link = Math.floor(Double.parseDouble(marc86xs.get(j).getData("8")));
    		if(cur_link != link)
    		{
    			cur_link = link;
    			ArrayList<String> tag_86xs = new ArrayList<String>();
    			tag_86xs_by_link.add(tag_86xs);
    			IssuePattern groupPattern = null;
    			// If several patterns share the link, the last one in sorted order wins; if none
    			// does, the group's pattern stays null.
    			for(int p = 0; p < marcTag85xs.size(); p++)
    				if(Math.floor(Double.parseDouble(marcTag85xs.get(p).getData("8"))) == link)
    					groupPattern = issuePatterns.get(p);
    			patternsByGroup.add(groupPattern);
    			link_index++;
    		}
    		// The raw field text is stored here, and its '|' delimiters are converted only when
    		// the issues are built.
    		tag_86xs_by_link.get(link_index).add(marc86xs.get(j).getDataWithSubfield());
    	}
    	for(int j = 0;j < tag_86xs_by_link.size();j++)
    	{
    		// The j-th group is paired with the pattern of the same link; a group without one is
    		// skipped.
    		IssuePattern issuePattern = patternsByGroup.get(j);
    		if(issuePattern == null)
    			continue;
    		ArrayList<String> tag_86xs = tag_86xs_by_link.get(j);
    		HoldingsIssue[] holdingGrp = new HoldingsIssue[tag_86xs.size()];
        	for(int k = 0;k < tag_86xs.size();k++)
        	{
        		String data86x = tag_86xs.get(k).replaceAll("[|]", "\\$");
				// The clones give each HoldingsIssue its own arrays rather than the arrays
				// SerialUtility returned.
				String[] enumeration = SerialUtility.getEnumeration("863", data86x).clone();
				String[] altEnumeration = SerialUtility.getAltEnumeration("863", data86x).clone();
				String[] chronology = SerialUtility.getChronology("863", data86x).clone();
				// Every issue in the group is created from the group's pattern before its values
				// are set.
				holdingGrp[k] = HoldingsIssue.createHoldingsIssue(issuePattern);
    			holdingGrp[k].setEnumeration(enumeration);
    			holdingGrp[k].setAltEnumeration(altEnumeration);
    			holdingGrp[k].setChronology(chronology);
    		}	
        	// Each group's text is followed by a space, so a non-empty result ends with one.
        	String display = HoldingsDisplay.display(holdingGrp, 3);
        	sb.append(display);
        	sb.append(" ");
    	}
		return sb.toString();
	}
}
