/*
 * Holds a reason code with English and Thai descriptions and shows them as a three-column table
 * row of id, English and Thai. It has no check state and no colors.
 */
package com.lm.acquisition.common.record;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.ITableFiller;

import java.util.Locale;

import org.eclipse.swt.graphics.Color;

public class ReasonRecord implements ITableFiller {
	private int reasonId;
	private String en_desc;
	private String th_desc;
	
	
	//Constructor
	public ReasonRecord(int reasonId,
			String en_desc,
			String th_desc) {
		super();
		this.reasonId = reasonId;
		this.en_desc = en_desc;
		this.th_desc = th_desc;
	}

	
	//Public Method
	public int getReasonId() {
		return reasonId;
	}
	/**
	 * English is chosen only when the configured locale equals Locale.US exactly. Any other
	 * locale, including another English one such as Locale.UK, gets the Thai text.
	 */
	public String getDefaultDesc(){
		if(Config.getLocale().equals(Locale.US))
			return getEn_desc();
		return getTh_desc();
	}
	public String getEn_desc() {
		return en_desc;
	}
	public String getTh_desc() {
		return th_desc;
	}
	public void setReasonId(int reasonId) {
		this.reasonId = reasonId;
	}
	public void setEn_desc(String enDesc) {
		en_desc = enDesc;
	}


	public void setTh_desc(String thDesc) {
		th_desc = thDesc;
	}


	@Override
	public String getValue(int column) {
		switch (column) {
		case 0:
			return String.valueOf(getReasonId());
		case 1:
			return getEn_desc();
		case 2:
			return getTh_desc();
		// Columns past 2 give an empty string rather than null.
		default:
			return "";
		}
	}

	@Override
	public int getMaxColumn() {
		return 3;
	}

	@Override
	public boolean isChecked() {
		return false;
	}
	@Override
	public void setChecked(boolean isChecked) {
	}
	@Override
	public Color getBackground(int column) {
		return null;
	}
	@Override
	public Color[] getBackgrounds() {
		return null;
	}

	
}
