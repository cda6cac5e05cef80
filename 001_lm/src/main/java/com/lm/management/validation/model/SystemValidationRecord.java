package com.lm.management.validation.model;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.validator.bean.ValidateResultRecord;

import org.eclipse.swt.graphics.Color;

/**
 * Data object for system validation.
 * <P>
 * - To keep one validation for holding id and validation result.
 * 
 *
 */
public class SystemValidationRecord implements ITableFiller{
	private int id;
	private ValidateResultRecord[] validateResult;
	
	/**
	 * A null array is replaced by an empty one, so getValue shows "No error" rather than
	 * "Incomplete loading".
	 */
	public SystemValidationRecord(int id, ValidateResultRecord[] record) {
		this.id = id;
		if(record!=null){
			validateResult = record;
		}else{
			validateResult = new ValidateResultRecord[0];
		}
	}
	/**
	 * validateResult stays null here, which getValue shows as "Incomplete loading".
	 */
	public SystemValidationRecord(int id) {
		this.id = id;
	}
	
	/**
	 * To handle getting error message.
	 * 
	 * @return error message from list of validation.
	 */
	public String getResult(){
		return ValidateResultRecord.getValidationMessage(validateResult);
	}
	
	/**
	 * To handle getting data when re-set record.
	 * 
	 * @return list of validation results.
	 */
	public ValidateResultRecord[] getResultRecord(){
		return validateResult;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Color getBackground(int columnIndex) {
		return Config.getTheme().getBgRowPlain();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Color[] getBackgrounds() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getMaxColumn() {
		// Column 0 holds the id and column 1 the result status or count.
		return 2;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getValue(int index) {
		switch(index){
			case 0: return String.valueOf(id);
			case 1:
				if(validateResult == null){
					return "Incomplete loading";
				}
				if(validateResult.length==0){
					return "No error";
				}
				// For example, three results show "3".
				return String.valueOf(validateResult.length);
			default: return "";
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isChecked() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setChecked(boolean checked) {
		//Do nothing
	}

}
