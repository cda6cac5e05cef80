/*
 * Shows MARC data fields in the swap lists, rendering each as its tag and indicators in brackets
 * followed by the text from MarcTagDb.
 */
package com.lm.common.misc.model;

import com.lm.common.recordmanager.MarcTagDb;

import java.util.List;

import org.marc4j.marc.DataField;
import org.marc4j.marc.impl.DataFieldImpl;

public class DataFieldSwapInput extends ASwapListInput {

	public DataFieldSwapInput(List leftInput, List rightInput){
		super(leftInput, rightInput);
	}

	@Override
	public String getLeftDisplay(int index) {
		Object obj = this.leftOutput.get(index);
		// The check is exact class equality, so only DataFieldImpl instances are rendered, not
		// subclasses; for tag 245 with indicators 1 and 0 the result starts with 245[1,0].
		if(obj != null && obj.getClass().equals(DataFieldImpl.class)){
			DataField d = (DataField) obj;
			MarcTagDb m = new MarcTagDb(d);
			return d.getTag() + "[" + d.getIndicator1() + "," + d.getIndicator2() + "]" + m.getData();
		}else{
			return "Class cast exception:" + (obj == null ? null : obj.getClass());
		}
	}

	@Override
	public String getRightDisplay(int index) {
		Object obj = this.rightOutput.get(index);
		if(obj != null && obj.getClass().equals(DataFieldImpl.class)){
			DataField d = (DataField) obj;
			MarcTagDb m = new MarcTagDb(d);
			return d.getTag() + "[" + d.getIndicator1() + "," + d.getIndicator2() + "]" + m.getData();
		}else{
			return "Class cast exception:" + (obj == null ? null : obj.getClass());
		}
	}
	
	
}
