/*
 * Declares opening a given record by id, type and flag, and immediate closing.
 */
package com.lm.common.recordmanager.recordeditor;

public interface IREViewCreator {
	
	public void openSpecificRecord(int recordId, char recordType, int openFlag); 
	
	public int closeREImmediately();
}
