package com.lm.catalogue.import_export.pfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Holds the layout details of the pfile ie starting positions of the fields etc
 */
public class PFileFieldInfo {

	//positional info
	protected int idPos = 1;
	protected int idLen = 7;
	protected int lastUpdPos = 23;
	protected int createdPos = 46;
	protected int revisionPos = 64;

	// pfile file sections
	protected char idCode;
	/**
	 * parseData overwrites this default. ffStart stays null until parseData sizes it from
	 * numFFCols.
	 */
	protected int numFFCols = 4;
	protected int[] ffStart;
	protected int vMarcIndStart = 5;
	protected int vMarcStart = 8;
	protected int vfStart = 13;

	// field label to use
	protected ArrayList<String> iiiFFields = new ArrayList<String>();
	protected ArrayList<String> iiiVFields = new ArrayList<String>();

	/**
	 * Caches each abbreviation to its full label once it is found. Misses are not cached, so an
	 * unknown label rescans iiiFFields on every call.
	 */
	private HashMap<String, String> abbrvFFMap = new HashMap<String, String>();
	
	/**
	 * label lookup for fixed fields
	 * 
	 * @param abbrvLabel
	 * @return the full label, or null if none matches
	 */
	public String ffLabelLookup(String abbrvLabel){
		String label = abbrvFFMap.get(abbrvLabel);
		
		if (label == null){
			// find the position of the fixed field in the fixed fields list/array
			int fieldIdx = iiiFFields.indexOf(abbrvLabel);

			// The full label must be strictly longer than the abbreviation, and list order decides
			// ties. For example, "CO" against ["COPIES", "CODE"] gives "COPIES".
			if (fieldIdx == -1){ // find the first field that this label could be an abbrv of
				for (int i = 0; i < iiiFFields.size(); i++){					
					if (iiiFFields.get(i).length() > abbrvLabel.length() && iiiFFields.get(i).substring(0, abbrvLabel.length()).equals(abbrvLabel)){
						label = iiiFFields.get(i);
						abbrvFFMap.put(abbrvLabel, label);
						break;
					}
				}
					
			}else{
				label = iiiFFields.get(fieldIdx);
				abbrvFFMap.put(abbrvLabel, label);
			}
		}
		
		return label;
	}
	
	/**
	 * This returns the live list, so edits made through it change later lookups, but labels
	 * already cached in abbrvFFMap are not refreshed.
	 */
	public ArrayList<String> getiiiFFields(){
		return iiiFFields;
	}
	
	public ArrayList<String> getiiiVFields(){
		return iiiVFields;
	}
	
	@Override
	public String toString(){
		return "IdPos: " + this.idPos + 
			" IdLen: " + this.idLen +
			" LastUpdPos: " + this.lastUpdPos +
			" CreatedPos: " + this.createdPos +
			" RevisionPos: " + this.revisionPos +
			"IdCode: " + this.idCode +
			" NumFFCols: " + this.numFFCols +
			" FFStart: " + Arrays.toString(this.ffStart) + 
			" VMARCIndStart: " + this.vMarcIndStart +
			" VMARCStart: " + this.vMarcStart + 
			" VFStart: " + this.vfStart +
			"\nFFLabels: " + this.iiiFFields.toString() +
			"\nVFLabels: " + this.iiiVFields;
	}
}
