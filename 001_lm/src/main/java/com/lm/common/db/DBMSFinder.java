/*
 * Builds a connected DbParam for the named product. Only "db2", in any letter case, is recognised;
 * other products, or a failed initiateConnnection, give null.
 */
package com.lm.common.db;

public class  DBMSFinder {

	public static DbParam getDBMSManager(String product, String driver, String url, String user, String password) {
		DbParam dbParam=null;
		if(product.equalsIgnoreCase("db2"))    {			
			dbParam=new Db2DbParam(driver, url, user, password);
			if (!dbParam.initiateConnnection())
				dbParam=null;
		}
    	
    	return dbParam;
	}

}
