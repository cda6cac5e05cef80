/*
 * Normalises 020 ISBN fields. In each 020, every $a whose data matches a run of digits, hyphens or
 * X is cut to that run with the hyphens removed. The text after the run becomes a note subfield
 * under the code given to the constructor. Subfields other than $a are detached and appended again
 * after the note, so a field ends up as its $a subfields, then the note, then the rest in their
 * old order.
 */
package com.lm.tools.datacorrection.impl;

import com.lm.common.lmoperator.text.RegexMatcherResult;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.record.LMRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.marc4j.marc.DataField;
import org.marc4j.marc.Record;
import org.marc4j.marc.Subfield;
import org.marc4j.marc.VariableField;

public class Tag020Correction extends DataCorrection{
    /**
     * Subfield code used for the text found after the ISBN number.
     */
    private char subfieldNote;

	public Tag020Correction(String label, char subfieldNote){
        super("Tag020:" + label);
        this.subfieldNote = subfieldNote;
    }    
    
    private final String REGEX_NUMGROUPING = "([\\d\\-xX]+)(.*)";
	private final Pattern pattern = Pattern.compile(REGEX_NUMGROUPING);
    
    @Override
    public boolean correct(LMRecord lmRecord) {
    	
    	Record marc4j = lmRecord.getMarcField().getRecord();
    	List<VariableField> tag020Fields = marc4j.getVariableFields("020");
    	DataField df;
    	boolean hasChanged = false;
    	String matchedText;
    	List<Subfield> sfs;
    	Subfield sf;
    	
		for (VariableField variableField : tag020Fields) {
			
			df = (DataField) variableField;

			// Iterating over a copy lets non-$a subfields be removed from the field inside the
			// loop.
			sfs = new ArrayList<Subfield>(df.getSubfields());
			
		    String isbnNote = "";
		    List<Subfield> sfOthers = new ArrayList<Subfield>();
		    
		    for (int i = 0; i < sfs.size(); i++) {
		    	sf = sfs.get(i);
		    	if (sf.getCode() == 'a') {
			    	// Example: if the matched text is "978-0-12-345678-9 (pbk.)", group 1 becomes
			    	// "9780123456789" and group 2 trims to "(pbk.)".
			    	List<RegexMatcherResult> matchers = StringOperator.getMatcher(REGEX_NUMGROUPING, sf.getData());
			    	
			    	if (matchers.size() > 0) {
			    		
			    		// The record counts as changed as soon as any $a matches, even if its data
			    		// ends up the same.
			    		hasChanged |= true;
			    		matchedText = matchers.get(0).getMatchedText();
			    		Matcher m = pattern.matcher(matchedText);
			    		
			    		if (m.find()) {
			    			
			    			String isbnNumber = m.group(1).replaceAll("-", "");
			    			String dataSub = sf.getData();
			    			
			    			//thay doi noi dung
			    			if (isbnNumber.length() != dataSub.length()) {
			    				// Only a change in length counts as an edit, so a $a already
			    				// holding the bare number is left as it is.
			    				foundCorrection++;
				    			sf.setData(isbnNumber);
				    		}
			    			
			    			//Note
			    			if (m.groupCount() > 1) {
				    			// Each matching $a overwrites isbnNote, so only the last one's
				    			// note is added to the field.
				    			isbnNote = m.group(2).trim();
			    			}
			    			
				    	}
			    	}
			    	
			    } else {
			    	sfOthers.add(sf);
			     	df.removeSubfield(sf); //xoa cac ma truong con lai ngoai ma 'a'    	
			    }
		    }

		    if (isbnNote.length() > 0) {
		    	// The note goes after the remaining $a subfields and before the detached ones.
		    	df.addSubfield(marcFactory.newSubfield(subfieldNote, isbnNote));
		    }
		    
	    	
		    for (int i = 0; i < sfOthers.size(); i++) {
		    	df.addSubfield(sfOthers.get(i));
		    }
		}
    
        if (hasChanged) {
	    	recordCorrection++;
	    }
	    
        return hasChanged;
    }
}
