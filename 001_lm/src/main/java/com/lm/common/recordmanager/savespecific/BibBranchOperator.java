/*
 * Rebuilds the BIBBRANCH rows of one bibliographic record, for material type 'b' only. Old rows
 * are deleted first. A BRANCHID of "zzz" then inserts one row per branch named in BRANCH_LIST,
 * each with a count of matching items. Any other BRANCHID instead clears BRANCH_LIST in BIBBASE.
 */
package com.lm.common.recordmanager.savespecific;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.record.FixedField;
import com.lm.common.record.VarNonMARCField;

import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Spec: BIB分館(TABLE:BIBBRANCH)的更新與維護<br>
 */
public class BibBranchOperator {
	
	/**
	 * 以record的資料更新BIBBRANCH
	 * @param materialType	記錄類型，只處理'b'
	 * @param bibId	書目流水號
	 * @param fix	固定欄位
	 * @param vnm	非MARC變動欄位
	 * @return 更新成功傳回true，否則傳回false
	 */
	public static boolean updateBranch(char materialType, int bibId, FixedField fix, VarNonMARCField vnm){
		DbParam db = DbConfig.getInstance();
		String sql="";
		
		try{
			if(materialType == 'b'){

				// A null BRANCHID returns true before the delete, so the existing rows stay
				// untouched.
				String branchId = fix.getValue("BRANCHID");
				String branchList = vnm.getValue("BRANCH_LIST");
				// 若branchId為null直接略過，不作更新
				if(branchId == null)
					return true;
				
				//將原來的分館資料刪除
				sql = "DELETE FROM "+Config.getSchema()+".BIBBRANCH WHERE "
							+ "BIBID = " + bibId;					
				// The delete runs for every non-null BRANCHID, so a "zzz" record with an empty
				// BRANCH_LIST ends up with no BIBBRANCH rows.
				db.updateRecord(sql);
         	   	
				//判斷該筆資料若BRANCH為ZZZ，則會到BRANCH_LIST欄位尋找分館
				//如果找到分館資料則執行新增，沒有則不做事
				if(branchId.toLowerCase().matches("zzz")){			
					if(branchList != null && branchList.length() > 0){
						// Splits only on a comma followed by one space: "A, B" gives A and B,
						// while "A,B" stays as the single branch "A,B".
						String[] branchs = branchList.split(", ");
						for(int i=0; i<branchs.length; i++){
							if(branchs.length > 0){
								// Single quotes are doubled so the name stays inside the SQL
								// string literal.
								String branch = branchs[i].replace("'", "''");
								// ITEM_COUNT counts the items linked through BIBITEM whose LOCID
								// starts with the branch; branch "A" counts LOCID "A01".
								sql =	"INSERT INTO "+Config.getSchema()+".BIBBRANCH" 
											+ "(BIBID,BRANCHID,ITEM_COUNT)"
										+ " VALUES("+bibId+",'"+branch+"',("
											+ "SELECT COUNT(IT.ITEMID) FROM "+Config.getSchema()+".ITEM IT, "
											+Config.getSchema()+".BIBITEM BT"
											+ " WHERE BT.BIBID = "+bibId
											+ " AND IT.ITEMID = BT.ITEMID"
											+ " AND IT.LOCID LIKE '"+branch+"%'))";
								db.updateRecord(sql);
							}
						}
	 					return true;
					};
				}else{
						sql = "UPDATE "+Config.getSchema()+".BIBBASE "
									+ "SET BRANCH_LIST = '' WHERE BIBID = " + bibId;
						db.updateRecord(sql);					   		
				}
			}
		}catch(SQLException e){
			// Logs the statement that was running when the error occurred.
			Logger.getLogger(BibBranchOperator.class).error("UPDATE BIBBRANCH WITH EXCEPTION\n"+sql, e);
			return false;
		}
		// Other material types and the non-"zzz" path also end here with true.
		return true;
	}
	
}
