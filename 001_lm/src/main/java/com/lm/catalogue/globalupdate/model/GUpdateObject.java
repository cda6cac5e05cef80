/*
 * Shared model for a global-update session: input ids, commands, record type, the chosen input
 * range, preview and input limits, and the processed, saved and update-new flags.
 */
package com.lm.catalogue.globalupdate.model;

import com.lm.catalogue.globalupdate.IGlobalUpdate;

import java.util.ArrayList;
import java.util.List;

public class GUpdateObject {

	private ArrayList<IGlobalUpdateInput> listOfId;
	private List listOfCommand;
	private char recordType;
	/**
	 * Starts at INPUT_ALL, so every id counts until another range is chosen.
	 */
	private int inputRange 	= IGlobalUpdate.INPUT_ALL;
	private int previewMax 	= 0;
	private int inputMax	= 0;
	private boolean processed = false;
	/**
	 * Starts true, since a new session has nothing unsaved.
	 */
	private boolean saved = true;
	private boolean updateNew = false;
	
	public GUpdateObject() {
		listOfId = new ArrayList<IGlobalUpdateInput>();
		listOfCommand = new ArrayList();
	}
	
	public ArrayList<IGlobalUpdateInput> getListOfId() {
		return listOfId;
	}
	
	public char getRecordType() {
		return recordType;
	}
	
	public void setRecordType(char recordType) {
		this.recordType = recordType;
	}
	
	public List getListOfCommand() {
		return listOfCommand;
	}

	public boolean isUpdateNew() {
		return updateNew;
	}

	public void setUpdateNew(boolean updateNew) {
		this.updateNew = updateNew;
	}
	
	public boolean isInputRange(int rangeType) {
		// Exact match against a single range code.
		if (inputRange == rangeType)
			return true;
		
		return false;
	}
	
	public void setInputRange(int inputRange) {
		this.inputRange = inputRange;
	}
	
	public int getPreviewMax() {
		return previewMax;
	}

	public void setPreviewMax(int previewMax) {
		this.previewMax = previewMax;
	}

	public boolean isProcessed() {
		return processed;
	}

	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

	public boolean isSaved() {
		return saved;
	}

	public void setSaved(boolean saved) {
		this.saved = saved;
	}

	public int getInputMax() {
		return inputMax;
	}

	public void setInputMax(int inputMax) {
		this.inputMax = inputMax;
	}
	
	public int getSelectedIdSize() {
		// INPUT_ALL counts every id whatever its selection, and any other range counts only
		// selected ones: 5 ids with 2 selected give 5 under INPUT_ALL and 2 under INPUT_SOME.
		if (inputRange == IGlobalUpdate.INPUT_ALL)
			return listOfId.size();
		else {
			int size = 0;
			for(int i=0;i<listOfId.size();i++) {
				if (listOfId.get(i).isSelected())
					size++;
			}
			return size;
		}
	}
}
