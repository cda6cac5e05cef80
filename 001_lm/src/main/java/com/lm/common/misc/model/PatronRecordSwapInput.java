/*
 * Shows RecFieldAndValue entries in the swap lists as the field name, a spaced colon, and the
 * value.
 */
package com.lm.common.misc.model;

import java.util.List;

public class PatronRecordSwapInput extends ASwapListInput {

	public PatronRecordSwapInput(List leftInput, List rightInput){
		super(leftInput, rightInput);
	}

	@Override
	public String getLeftDisplay(int index) {
		// The cast throws ClassCastException for any other element type; a null element yields the
		// text null on index followed by the index.
		RecFieldAndValue rfAndValue = (RecFieldAndValue)leftOutput.get(index);
		if(rfAndValue != null){
			return rfAndValue.getRfName() + " : " + rfAndValue.getValue();
		}else{
			return "null on index " + index;
		}
	}

	@Override
	public String getRightDisplay(int index) {
		RecFieldAndValue rfAndValue = (RecFieldAndValue)rightOutput.get(index);
		if(rfAndValue != null){
			return rfAndValue.getRfName() + " : " + rfAndValue.getValue();
		}else{
			return "null on index " + index;
		}
	}
	
	
}
