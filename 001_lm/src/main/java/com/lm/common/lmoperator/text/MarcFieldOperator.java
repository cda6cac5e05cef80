package com.lm.common.lmoperator.text;

import com.lm.common.recordmanager.LMComparator;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.marc4j.marc.DataField;
import org.marc4j.marc.Subfield;
import org.marc4j.marc.VariableField;

public class MarcFieldOperator {
	
	/**
	 * Inserts each field before the first element of sortedList it does not compare greater than.
	 * sortedList may already hold sorted fields and is added to, not replaced. Equal fields end up
	 * in reverse input order. Returns false only for a null list.
	 */
	public static boolean sortVariableFields(List variablefields, List sortedList) {
		if (variablefields == null || sortedList == null) return false;
		/*insertion sort*/
		for (int i=0; i<variablefields.size();i++) {
			int j = 0;
			VariableField v = (VariableField)variablefields.get(i);
			while (j< (sortedList).size() && 
					LMComparator.compare(v, (VariableField)(sortedList.get(j)), true, true) > 0) {
				j++;
			}
			sortedList.add(j,v);
			
		}
		return true;

	}

	/**
	 *  Get subfield list from position column setting pattern
	 *  eg. [a1,1][h47,50] --> [ah]
	 * @param 
	*   positionColumn position column setting pattern
	 * @return subfield list from position column setting pattern
	 */
	public static char[] decodeSubfieldFromPositionColumn(String positionColumn) {   
		// "[a1,1][h47,50]" splits into "", "a1,1]" and "h47,50]". The empty piece before the first
		// '[' is skipped, and the first character of each other piece is the code.
		String[] ram = positionColumn.split("\\[");
		ArrayList<String> list = new ArrayList<String>();
   		for (int i =0;i<ram.length;i++) {
 			if (ram[i].equals("") == false) {   			
   	   			list.add(ram[i].charAt(0)+""); //get first char
     		}
    	}
    	char[] output = new char[list.size()];
      	for (int i=0;i<list.size();i++) {
       		output[i] = list.get(i).charAt(0);
    	}
		return output;
		
	}
	
	/**
	 *  Get data from each subfield following-subfield setting pattern
	 *  eg. for pattern   [a1,2][b3,3] and data : SHL  . Then it will give result : {SH, L} 
	 * @param 
	*        positionColumn the pattern
	 * @param 
	*       dataColumn the data
	 * @return data from each subfield 
	 */
	public static String[] getDataInEachSubfield(String positionColumn, String dataColumn) {   
		// Each piece is "<code><from>,<to>]" with 1-based inclusive positions; length()-1 drops
		// the ']'.
		String[] ram = positionColumn.split("\\[");
		ArrayList<String> dataList = new ArrayList<String>();
   		for (int i =0;i<ram.length;i++) {
 			if (ram[i].equals("") == false) {   			
 				// "[a1,2][b3,3]" on "SHL" gives a = substring(0,2) = "SH" and b = substring(2,3) =
 				// "L". The end is clipped to the data length, but a start beyond it throws
 				// StringIndexOutOfBoundsException. Non-numeric positions throw
 				// NumberFormatException.
 				int limit = Integer.parseInt(ram[i].substring(ram[i].indexOf(",")+1,ram[i].length()-1) );
 				limit = Math.min(limit, dataColumn.length());
   	   			dataList.add(dataColumn.substring(
   	   					Integer.parseInt(ram[i].substring(1,ram[i].indexOf(","))) - 1, limit )
   	   			);
     		}
    	}
    	String[] output = new String[dataList.size()];
      	for (int i=0;i<dataList.size();i++) {
       		output[i] = dataList.get(i);
    	}
		return output;
		
	}	
	
	/**
	 *  get data from subfield
	 * eg. "|kCallNum|aEBOOK|bFuncD" --> get subfield b --> "FuncD"
	 * @param 
	 *        input the string include subfield and data
	 * @param 
	 *        subfieldCode the subfield need to get data from
	 * @return data from subfield
	 */
	public static String getSubfieldDataFromREDetailPattern(String input, char subfieldCode) {
		// Takes the first matching code. It returns "" when the code is absent, which cannot be
		// told apart from an empty subfield.
		ArrayList<String> arraySub = new ArrayList<String>();
		ArrayList<String> arrayData = new ArrayList<String>();
		seperateSubfieldAndDataFromREDetailPattern(input, arraySub, arrayData, true);
		for (int i = 0; i < arraySub.size(); i++) {
			if (arraySub.get(i).equals(subfieldCode + "")) {
				return arrayData.get(i);
			}
		}
		return "";
	}

	/**
	 * seperate subfield and data from RE Detail pattern
	 * eg. "|kCallNum|aEBOOK|bFuncD" --> subfield: {"k","a","b"} ; data:{"CallNum", "EBOOK", "FuncD"}
	 * @param 
	*        input the string include subfield and data
	 * @param 
	*       arrayOfSubfield contain the subfield which are got from the string(#input)
	 *        Hint: arrayOfSubfield[index] --> subfield name
	* @param 
	*        arrayOfData contain the data which are got from the string(#input)
	 *        Hint: arrayOfData[index] --> data
	 *         arrayOfSubfield[index] + arrayOfData[index] --> subfield+data
	 * @param 
	*        alsoEmptySubfield true if also get empty subfield after get subfield + data
	 * 
	 */
	public static void seperateSubfieldAndDataFromREDetailPattern(String input,
			ArrayList<String> arrayOfSubfield, ArrayList<String> arrayOfData,
			boolean alsoEmptySubfield) {
		// Adds to the caller's lists without clearing them, and both lists stay index-aligned.
		if (input.length() == 0)
			return;
		// Text before any marker belongs to subfield a: "SAMPLEwa|wg" gives a:"SAMPLEwa" and
		// w:"g".
		if (!Pattern.compile("\\|[a-z0-9]").matcher(input).lookingAt()) {
			input = "|a" + input; // Add subfield a at the begining
		}

		// a subfield marker is a single '|' followed by the code; "||" is not a marker
		Pattern p = Pattern.compile("(?<!\\|)\\|[a-z0-9]");
		Matcher m = p.matcher(input); // get a matcher object
		int numberOfSubfield = 0;
		// Codes are only lowercase letters or digits, so "|A" stays inside the data. This first
		// pass only counts the markers.
		while (m.find()) {
			numberOfSubfield++;
		}
		m = p.matcher(input); // Reset this matcher.
		int indexStartCut = -1;
		// Each marker closes the previous subfield's data. The last subfield's data is added after
		// the loop, so both lists end up the same length.
		for (int i = 0; i < numberOfSubfield; i++) {
			m.find();
			arrayOfSubfield.add(m.group().charAt(1) + "");
			if (i > 0) {
				arrayOfData.add(input.substring(indexStartCut, m.start()) + "");
			}
			// Skips the '|' and the code character.
			indexStartCut = m.start() + 2; // start of next string
		}

		arrayOfData.add(input.substring(indexStartCut, input.length()) + "");

		// Walks both lists together and steps back after each removal so the shifted next item is
		// also checked.
		if (alsoEmptySubfield == false) {
			// remove all empty subfield
			for (int i = 0; i < arrayOfData.size(); i++) {
				if (arrayOfData.get(i).equals("")) {
					arrayOfData.remove(i);
					arrayOfSubfield.remove(i);
					i--;
				}
			}
		}
	}

	/**
	 *  concat data(String) from the subfield object (List) using a select subfield_list to display in Count Table
		Seperate by a single space character.
	 * sample: 
	 * 1. Have datafield : 100 |aA|bB|cC|cc2|dD|dd2|d3|zZZ.
	 * And, input subfield_List = "ad" , output: A B D d2 d3
	 * 2. MARC field strings : 852 ∟∟|aHUL|bCenterA-Z. $aHUL $bCenterA-Z $aIISH$bStore 
	 * and input subfield_List = "ab" output: HUL CenterA-Z
	 * @param 
	*        dataField marc datafield
	 * @param 
	*       subfield_List list of subfield need to be included in output. eg. "ad" will get only content of subfield a and d
	 * @return data(String) from the subfield object (List) using a select subfield_List to display in Count Table
	 */
	public static String subfieldListObjectConcatForCountTable(
			DataField dataField, String subfield_List) {
		// Output follows the order of subfield_List, not the order in the field: for "ad", all a
		// values come first, then all d values. Values are joined by single spaces with no leading
		// space, and a repeated code repeats its values.
		if (subfield_List == null || subfield_List.equals("")) {
			return "";
		}
		StringBuffer buffer = new StringBuffer();
		boolean passFirstAppend = false;
		for (int i = 0; i < subfield_List.length(); i++) {
			List sfList = dataField
					.getSubfields(subfield_List.charAt(i));
			for (int j = 0; j < sfList.size(); j++) {
				Subfield sf = (Subfield) sfList.get(j);
				if (passFirstAppend) {
					buffer.append(" ");
				} else {
					passFirstAppend = true;
				}
				buffer.append(sf.getData());
			}	
		}
		return buffer.toString();
	}
	public static void main(String[] args) {
		String input = "|kCallNum|aEBOOK|bFuncD";
		String input2 = "SAMPLEwa|wg";
		String input3 = "|aSample|wg";
		 System.out.println(MarcFieldOperator.getSubfieldDataFromREDetailPattern(input,'a'));
		 System.out.println(MarcFieldOperator.getSubfieldDataFromREDetailPattern(input,'b'));		 
		 System.out.println(MarcFieldOperator.getSubfieldDataFromREDetailPattern(input2,'a'));
		 System.out.println(MarcFieldOperator.getSubfieldDataFromREDetailPattern(input2,'w'));
		 System.out.println(MarcFieldOperator.getSubfieldDataFromREDetailPattern(input3,'a'));
		 System.out.println(MarcFieldOperator.getSubfieldDataFromREDetailPattern(input3,'b'));
		 
		 
		 // Test case: seperate subfield and data 
		 {
			 // "||b" is not a marker, so a holds "EBOOK||bFuncD", and the empty c, d and x are
			 // dropped.
			 String input4 = "|kCallNum|aEBOOK||bFuncD|bthisissubB|c|d|gxxxx|x";
			 ArrayList<String> arrayOfSubfield = new ArrayList<String>();
			 ArrayList<String> arrayOfData = new ArrayList<String>();
			 seperateSubfieldAndDataFromREDetailPattern(input4,arrayOfSubfield,arrayOfData,false);
			 for (int i = 0; i < arrayOfSubfield.size(); i++) {
					System.out.println("|" + arrayOfSubfield.get(i) + ":" + arrayOfData.get(i));
				}
		 }
		 
		 

	}

}
