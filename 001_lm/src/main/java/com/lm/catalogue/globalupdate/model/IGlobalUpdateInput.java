/*
 * Declares an update item that can be selected, marked processed and matched. It carries a delta,
 * a list of changes, a save status, validation results and a display label.
 */
package com.lm.catalogue.globalupdate.model;

import com.lm.common.record.DeltaRecord;
import com.lm.common.validator.bean.ValidateResultRecord;

import java.util.List;

public interface IGlobalUpdateInput {

	public boolean isSelected();

	public void setSelected(boolean selected);
	
	public boolean hasChanged();

	public boolean isProcessed();

	public void setProcessed(boolean processed);

	public List getListOfChanges();

	public Integer getId();

	public void setId(int id);

	public int getSaveStatus();

	public void setSaveStatus(int saveStatus);

	public ValidateResultRecord[] getValidateResult();

	public void setValidateResult(ValidateResultRecord[] validateResult);

	public String getDisplay();

	public void setDisplay(String display);

	public DeltaRecord getDelta();

	public void setDelta(DeltaRecord delta);

	public boolean isMatched();

	public void setMatched(boolean matched);

}
