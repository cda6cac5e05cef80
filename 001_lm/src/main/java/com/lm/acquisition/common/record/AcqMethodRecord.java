/*
 * Describes one acquisition method as a four-column table row: id, English description, Thai
 * description and state char. Check state and row colours are fixed no-ops.
 */
package com.lm.acquisition.common.record;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.ITableFiller;

import java.util.Locale;

import org.eclipse.swt.graphics.Color;

public class AcqMethodRecord implements ITableFiller {

	private int acqmthId;
	private String en_desc;
	private String th_desc;
	private char state;
	
	/**
	 * The defaults (-1, empty texts and '-') mark a record that is not filled yet.
	 */
	public AcqMethodRecord() {
		acqmthId = -1;
		en_desc = "";
		th_desc = "";
		state = '-';
	}
	
	public AcqMethodRecord(int acqmthId,String en_desc,String th_desc,char state) {
		this.acqmthId = acqmthId;
		this.en_desc = en_desc;
		this.th_desc = th_desc;
		this.state = state;
	}
	
	/**
	 * Uses English only when Config.getLocale() equals Locale.US exactly. Every other locale,
	 * including plain English with no country, gets the Thai text.
	 */
	public String getDefaultDesc(){
		if(Config.getLocale().equals(Locale.US)){
			return getEn_desc();
		}
		return getTh_desc();
	}
	
	public int getAcqmthId() {
		return acqmthId;
	}
	public void setAcqmthId(int acqmthId) {
		this.acqmthId = acqmthId;
	}
	public String getEn_desc() {
		return en_desc;
	}
	public void setEn_desc(String en_desc) {
		this.en_desc = en_desc;
	}
	public String getTh_desc() {
		return th_desc;
	}
	public void setTh_desc(String th_desc) {
		this.th_desc = th_desc;
	}
	public char getState() {
		return state;
	}
	public void setState(char state) {
		this.state = state;
	}

	/**
	 * Columns follow the order of the constructor arguments. An index outside 0-3 gives "", not an
	 * exception.
	 */
	@Override
	public String getValue(int column) {
		switch(column) {
			case 0:
				return String.valueOf( getAcqmthId() );
			case 1:
				return getEn_desc();
			case 2:
				return getTh_desc();
			case 3:
				return String.valueOf( getState() );
			default:
				return "";
		}
	}

	@Override
	public int getMaxColumn() {
		return 4;
	}

	@Override
	public boolean isChecked() {
		return false;
	}

	@Override
	public void setChecked(boolean isChecked) {
	}

	@Override
	public Color getBackground(int row) {
		return null;
	}

	@Override
	public Color[] getBackgrounds() {
		return null;
	}

}
