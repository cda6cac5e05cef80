/*
 * Keeps two swappable lists for a two-pane picker. The constructor copies the inputs into private
 * snapshots, resetList rebuilds the left and right outputs from them, and toLeft and toRight move
 * one element across. Subclasses read the protected outputs to build display text.
 */
package com.lm.common.misc.model;

import java.util.ArrayList;
import java.util.List;

public abstract class ASwapListInput implements ISwapListInput {

	private List leftInput;
	private List rightInput;
	
	protected List leftOutput;
	protected List rightOutput;
	
	protected ASwapListInput(List leftInput, List rightInput){
		this.leftInput = new ArrayList();
		this.rightInput = new ArrayList();
		this.leftOutput = new ArrayList();
		this.rightOutput = new ArrayList();
		
		if(leftInput != null) this.leftInput.addAll(leftInput);
		if(rightInput != null) this.rightInput.addAll(rightInput);
	}
	
	/**
	 * Outputs are empty after construction until this runs; clearing first stops repeated resets
	 * from duplicating entries.
	 */
	public void resetList(){
		clearAll();
		
		this.leftOutput.addAll(this.leftInput);
		this.rightOutput.addAll(this.rightInput);
	}
	
	public int getLeftSize() {
		return this.leftOutput.size();
	}

	public int getRightSize() {
		return this.rightOutput.size();
	}

	public void clearAll() {
		this.clearLeft();
		this.clearRight();
	}

	public void clearLeft() {
		this.leftOutput.clear();
	}

	public void clearRight() {
		this.rightOutput.clear();
	}

	/**
	 * The element is appended to the end of the left list, so a round trip does not restore its
	 * old position.
	 */
	public void toLeft(int rightIndex) {
		this.leftOutput.add(this.rightOutput.get(rightIndex));
		this.rightOutput.remove(rightIndex);
	}

	public void toRight(int leftIndex) {
		this.rightOutput.add(this.leftOutput.get(leftIndex));
		this.leftOutput.remove(leftIndex);
	}


	public List getLeftList() {
		return this.leftOutput;
	}


	public List getRightList() {
		return this.rightOutput;
	}

}
