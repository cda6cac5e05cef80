package com.lm.catalogue.import_export.common;

import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;

import java.util.List;
import java.util.Vector;

/***  
 * Export component, class Export is used to seek data in DB for the given records (BIB, AUTH, ITM) for exporting
 **/
public abstract class Export {

	protected String s;
	protected Vector listID;
	protected List fillName;
	protected String fileName;
	protected DbParam db2Ins;
	
	/**@param:Vector id : Vector of ID which will be exported,String fileName: export file name*/
	public Export(Vector id,String fileName){
		db2Ins=DbConfig.getInstance();
		this.listID=id;
		this.fileName=fileName;
		
	}
	public Export(Vector id,List listFill,String fileName){
		db2Ins=DbConfig.getInstance();
		this.listID=id;
		this.fileName=fileName;
		this.fillName=listFill;
	}
	
	protected abstract void setFill();
	protected abstract void clearFill();
	protected abstract void setDataToDB();
	protected abstract void getDataFromDB();
}
