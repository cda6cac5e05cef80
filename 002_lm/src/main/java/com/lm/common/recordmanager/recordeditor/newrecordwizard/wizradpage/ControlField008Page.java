/*
 * Builds the fixed-length 008 control-field string for a template and hands it to a
 * ControlField008Composite for editing. createControl starts from a fixed base string. For each
 * template default of FIELD_TYPE 'p', taken in POSITION order, it splices that default over the
 * base at its position and length. The page's result is then read from a static field on the
 * composite class, which every instance shares.
 */
package com.lm.common.recordmanager.recordeditor.newrecordwizard.wizradpage;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.recordmanager.recordeditor.newrecordwizard.ControlField008Composite;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

public class ControlField008Page extends WizardPage {

	private int tempId;
	private Character recType;
	private Character typeMat;
	private int lenght;
	
	private String data;
	
	public ControlField008Page(String pageName, int tempId, char recType, char typeMat) {
		super(pageName);
		setTitle(pageName);
		
		this.tempId = tempId;
		this.recType = recType;
		this.typeMat = typeMat;
	}

	@Override
	public void createControl(Composite parent) {
		this.data = "000000|          |                 |||  ";
		int index = 0;
		lenght = 0;

		DbParam db = DbConfig.getInstance();
		ResultSet cc = null;

		try {
			cc = db.retrieveResultSet("SELECT TD.DEFAULT, RS.POSITION, RS.LENGTH FROM " + Config.getSchema() +
					".TEMPLATEDETAIL TD JOIN " + Config.getSchema() + ".RECMARCSUBFIELD RS ON TD.RECMARCID = RS.RECMARCID " +
					"WHERE TMPLID="+tempId+" and FIELD_TYPE = 'p' ORDER BY POSITION");

			// overlay each template default onto the fixed-length 008 string at its position
			while (cc.next()) {
				index = cc.getInt("POSITION");
				lenght = cc.getInt("LENGTH");
				
				// At position 39 the default replaces everything from there to the end. At 0 it is
				// prepended to what follows its length. Elsewhere it replaces LENGTH characters
				// starting at POSITION: position 7 with length 10 keeps characters 0–6, inserts
				// the default and resumes at 17.
				if(index == 39){
					this.data = this.data.substring(0, index)+cc.getString("DEFAULT");
				}else if(index == 0){
					this.data = cc.getString("DEFAULT") + this.data.substring(index + lenght);
				}else{
					this.data = this.data.substring(0, index) + cc.getString("DEFAULT") + this.data.substring(index + lenght); 
				}
			}

		} catch (SQLException e) {
			// A query failure is only logged at debug level, and the composite is still built with
			// whatever string was spliced so far.
			Logger.getLogger(this.getClass()).debug(e.getMessage(), e);
		}finally{
			db.releaseStatement(cc);
		}
		
		ControlField008Composite composite = new ControlField008Composite(parent, data, recType, typeMat);		
		composite.setBackground(Config.getTheme().getBgBase());
		composite.setBounds(10, 10, 10, 10);

		setControl(composite);
	}
	
	public String getControlField008Data(){
		return ControlField008Composite.result;
	}

}
