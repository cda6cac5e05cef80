/*
 * Maintains count and index tables for record access points. Each value/display pair of a record
 * type and search type maps to one count row with a VALUEID, and index rows link that VALUEID to
 * record IDs and tags. saveIndex chooses insert, delete or delete-then-insert, and the int it
 * returns is 1 on success, -1 on failure, and -4131 or -4132 when insertion or deletion hits SQL
 * error -413. With a global-update object the work covers the selected record IDs instead of one
 * record. Static helpers also normalize values, remove a record's index rows and test for
 * authority links.
 */
package com.lm.common.recordmanager;

import com.lm.catalogue.globalupdate.model.GCommand;
import com.lm.catalogue.globalupdate.model.GUpdateObject;
import com.lm.catalogue.globalupdate.model.IGlobalUpdateInput;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.AccesspointOperator;
import com.lm.common.dboperator.HeadingChangeOperator;
import com.lm.common.generalsearch.impl.common.FormatSaveValue;
import com.lm.common.record.IndexUpdateRecord;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class IndexOperator {

	/**
	 * When old and new are both given, the old entry is deleted and then the new one is inserted.
	 * When only old is given, it is removed. Otherwise newRecord is inserted.
	 */
	public static int saveIndex(IndexUpdateRecord oldRecord,
							    IndexUpdateRecord newRecord,
								GUpdateObject gObject,
								GCommand command,
								char calledBy){
		if (oldRecord != null && newRecord != null)
			return updateIndex(oldRecord,newRecord,gObject, command,calledBy);
		else if (oldRecord != null)
			return deleteIndex(oldRecord,gObject);
		else
			return insertIndex(newRecord,gObject,command,calledBy);
	}

  /**
  * @param calledBy identifies the caller
  */

  private static int insertIndex(IndexUpdateRecord newRecord,
      						   GUpdateObject gObject,
		  					   GCommand command,
		  					   char calledBy){

		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		int result = 0;
		try{
			// Looks up an existing count row by record type, search type, value and display, so
			// equal values reuse one VALUEID.
			rs = StatementCache.selectCountSet(newRecord.getRectype(),
											 newRecord.getSearchType(),
											 newRecord.getValue(),
											 newRecord.getDisplay())
						   .executeQuery();
			 boolean foundValueId = rs.next();

			 if(foundValueId){
				newRecord.setValueId(rs.getInt("VALUEID"));
				StatementCache.updateCount(newRecord.getRectype(),
										 newRecord.getSearchType(),
										 newRecord.getValueId());
			 } else {
		       // With no count row yet, insertCount creates one and also logs a heading change.
		       // The new VALUEID is stored on newRecord for the index rows below.
		       newRecord.setValueId(insertCount(db,
		    		   						    newRecord.getRecordId(),
		    		   						    newRecord.getSearchType(),
		    		   						    newRecord.getRectype(),
		                                        newRecord.getValue(),
		                                        newRecord.getDisplay(),
		                                        0,calledBy));
			 }
			 if(gObject!=null){

	        	// In a global update, one index row is added for each selected ID that the
	        	// command's update list also contains. Other IDs are skipped.
	        	for (int i=0;i<gObject.getListOfId().size();i++){
	        		IGlobalUpdateInput input = gObject.getListOfId().get(i);
	        		if (command.getUpdateList().contains(input.getId())) {
		        		insertIDX(newRecord.getSearchType(),
		        				  newRecord.getRectype(),
		        				  newRecord.getValueId(),
		        				  input.getId(),
		        				  newRecord.getTag(),
		        				  newRecord.getIdxRecordType());
	        		}
	        	}
			 } else
				 insertIDX(newRecord.getSearchType(),
       				       newRecord.getRectype(),
       				       newRecord.getValueId(),
       				       newRecord.getRecordId(),
       				       newRecord.getTag(),
       				       newRecord.getIdxRecordType());

				// Runs after either branch of the gObject test and refreshes the count for the
				// VALUEID once the index rows exist.
				StatementCache.updateCount(newRecord.getRectype(),
     				  		               newRecord.getSearchType(),
     				  		               newRecord.getValueId());
				result = 1;
		}catch(Exception e){
			Logger.getLogger(IndexOperator.class).error("Exception while update IDX",e);
			result = -1 ;
			// SQL error code -413 maps to -4131; any other exception leaves -1.
			if(e instanceof SQLException){
				SQLException exception = (SQLException)e;
				if(exception.getErrorCode() == -413)
					result =  -4131;
			}
		} finally{
			db.releaseStatement(rs);
		}

	    return result ;
  }

  private static int updateIndex(IndexUpdateRecord oldRecord,
	   		                   IndexUpdateRecord newRecord,
			                   GUpdateObject gObject,
							   GCommand command,
		    				   char calledBy){

       // Deletion must return exactly 1 before insertion runs. Any other code, such as -1 or
       // -4132, is returned as is, and the new entry is not written.
       int updatestatus = deleteIndex(oldRecord,gObject);

       if(updatestatus != 1)
          return updatestatus;
       else{
          updatestatus = insertIndex(newRecord,gObject,command,calledBy);
          return updatestatus;
       }
  }

  private static int deleteIndex(IndexUpdateRecord oldRecord,
		                     GUpdateObject gObject){
	int aResult = 0;
	ResultSet rs = null;
	DbParam db = DbConfig.getInstance();

	try{
	   // Finds the count row for the old value; without it there is no VALUEID to delete index
	   // rows by.
	   rs = StatementCache.selectCountSet(oldRecord.getRectype(),
			   						      oldRecord.getSearchType(),
			   						      oldRecord.getValue(),
			   						      oldRecord.getDisplay())
					      .executeQuery();
	   boolean foundValueId = rs.next();

	   // no global update object: single record update
	   if(gObject ==null){
          // Single-record path: removes the index entry for this record, tag and index record
          // type, then refreshes the count.
          if(foundValueId){
             oldRecord.setValueId(rs.getInt("VALUEID"));
             StatementCache.deleteIdxSet(oldRecord.getRectype(),
            		                     oldRecord.getSearchType(),
			                             oldRecord.getValueId(),
			                             oldRecord.getRecordId(),
			                             oldRecord.getTag(),
			                             oldRecord.getIdxRecordType())
                           .executeUpdate();

             StatementCache.updateCount(oldRecord.getRectype(),
            		                    oldRecord.getSearchType(),
			    		                oldRecord.getValueId());
          } else
		       aResult = -1;
          aResult = 1;
          return aResult;
	   } else {
		   if(!foundValueId) {
			   aResult = -1;
			   return aResult;
		   }
		   // On the global path, the caller's valueId field holds the number of records to
		   // subtract. It is read before being replaced by the real VALUEID.
		   int countDecrement = oldRecord.getValueId();
		   oldRecord.setValueId(rs.getInt("VALUEID"));

		   // Only record type 'b' with a search type other than 'w' has its COUNT lowered, floored
		   // at zero: COUNT 10 minus 3 gives 7, and minus 12 gives 0.
		   if(oldRecord.getRectype() == 'b' && oldRecord.getSearchType() !='w'){
			   //Correct number of records
			   int countNum = Math.max(rs.getInt("COUNT") - countDecrement,0);
			   String sql = "UPDATE "+Config.getSchema()+"."+getCountTable(oldRecord.getRectype(),oldRecord.getSearchType())+" SET COUNT="+countNum+" WHERE VALUEID="+oldRecord.getValueId();
			   int result = db.updateRecord(sql);
			   // If the UPDATE touches no row, -1 is returned before any index rows are deleted.
			   if(result < 1){
				 System.out.println("update countX table fail");
				 return -1;
			   }
	       }

		   String idIn ="";
		   String sql;
		   // General index tables key rows by ID and REC_TYPE, the others by BIBID, so the two
		   // DELETE forms differ in their columns.
		   if(AccesspointOperator.isGeneralIndexType(oldRecord.getSearchType())){
			   // Unless isInputRange(3) holds, deletion is limited to IDs in SESSION.GUPDATE.
			   // Otherwise every row with this VALUEID and tag is removed.
			   if(!gObject.isInputRange(3))
				   idIn ="AND ID IN (SELECT ID FROM SESSION.GUPDATE)";
			   sql = "DELETE FROM " + Config.getSchema()+"."+AccesspointOperator.getIdxTable(oldRecord.getRectype(),oldRecord.getSearchType()) + " WHERE VALUEID = "+oldRecord.getValueId()+" AND REC_TYPE="+sqlString(String.valueOf(oldRecord.getIdxRecordType()))+" AND TAG="+sqlString(oldRecord.getTag())+" "+idIn;
		   } else 	{

			   if(!gObject.isInputRange(3))
				   idIn ="AND BIBID IN (SELECT ID FROM SESSION.GUPDATE)";

			   sql = "DELETE FROM " + Config.getSchema()+"."+AccesspointOperator.getIdxTable(oldRecord.getRectype(),oldRecord.getSearchType()) +" WHERE VALUEID = "+oldRecord.getValueId()+" AND TAG="+sqlString(oldRecord.getTag())+" "+idIn;
			}
		   // A negative result falls through to the final return -1; zero or more rows deleted
		   // returns 1.
		   int result = db.updateRecord(sql);
		   if(result<0) {
			  System.out.println("delete idxX table fail");
		   } else {
			  aResult = 1;
			  return aResult;
		   }
	     }
	}catch(Exception e){
     Logger.getLogger(IndexOperator.class).error("Exception while update IDX",e);
	       aResult = -1;
		  if(e instanceof SQLException){
	          SQLException exception =(SQLException)e;
			       // SQL error -413 maps to -4132 here, distinct from the -4131 of insertIndex.
			       if(exception.getErrorCode()==-413 ) {
				        aResult = -4132;
				   }
		   }
	       return aResult;
		} finally{
			 db.releaseStatement(rs);
		}
	    return -1;
  }

  /*Basic method to insert record in CountX table*/
  private static int insertCount(DbParam db,
		                         int recID,
		                         char searchType,
				                 char recordType,
				                 String txtValue,
				                 String txtDisplay,
				                 int count,
				                 char calledBy) throws Exception{

            // The insert runs as a query whose result row supplies the new VALUEID. An empty
            // result makes getInt throw, and every exception propagates to insertIndex.
            ResultSet rs = StatementCache.insertCountSet(recordType,
                                                       searchType,
                                                       txtValue,
                                                       txtDisplay)
                                       .executeQuery();
            try {
      		rs.next();
            int valueId = rs.getInt("VALUEID");
            // Each new count row is recorded as a heading change with flag 'n' and the caller code
            // calledBy.
            HeadingChangeOperator.insertHeadingChange(recID,
                                                      recordType,
                                                      searchType,
                                                      valueId,
                                                      'n',
                                                      calledBy);
            return valueId;
            } finally {
            db.releaseStatement(rs);
            }
  }

  /*Basic method to insert record in IdxX Table*/
  public static void insertIDX(char searchType,
		                       char recordType,
                               int valueID,
                               int recordId,
                               String tag,
                               char idxRecordType) throws SQLException{

                     // An SQLException propagates, and insertIndex's catch turns it into -1 or
                     // -4131.
                     StatementCache.insertIdxSet(recordType,
                                                 searchType,
    			                                 valueID,
    			                                 recordId,
    			                                 tag,
    			                                 idxRecordType)
                                    .executeUpdate();

  }

  /**
   * Returns the matching VALUEID, or -1 when no row matches or the query fails. searchType comes
   * before recordType here, the reverse of the StatementCache call.
   */
  public static int selectValueId(char searchType,
		                          char recordType,
								  String txtValue,
								  String txtDisplay){
		int valueID = -1;
		ResultSet rs = null;
		try{
			 rs = StatementCache.selectCountSet(recordType,
					                            searchType,
					                            txtValue,
					                            txtDisplay)
					            .executeQuery();
			if(rs.next())
				valueID = rs.getInt("VALUEID");
			} catch(SQLException e){
				Logger.getLogger(IndexOperator.class).error("IndexOperator.selectValueId",e);
		} finally {
			try{
			  if(rs != null)
			    rs.close();
			} catch(SQLException e){
				Logger.getLogger(IndexOperator.class).error("IndexOperator.selectValueId",e);
			 }
		}
	return valueID;
  }

  public static void deleteIndexForRecord(char recordType,int recordId) throws SQLException{
		// Authority records ('a') use their own list of search types; all others use the general
		// list.
		char[] searchType = AccesspointOperator.getAccessPointSearchType();
		if (recordType=='a' )
			searchType = AccesspointOperator.getAuthAccessPointSearchType();
		DbParam db = DbConfig.getInstance();
		for (int i=0;i<searchType.length;i++) {
			String sql = "DELETE FROM " + Config.getSchema() + "." +
					AccesspointOperator.getIdxTable(recordType,searchType[i]);
			// Types a, l, o and s delete by ID and REC_TYPE. Types i, t and w delete by BIBID and
			// are skipped for authorities. Any other type issues no statement. Example: record
			// type 'b', ID 42 and type 't' give WHERE BIBID=42.
			switch (searchType[i]) {
			  case 'a':
			  case 'l':
		      case 'o':
		      case 's':
		    	  sql += " WHERE ID="+recordId+" AND REC_TYPE='"+recordType+"'";
		    	  break;
			  case 'i':
			  case 't':
			  case 'w':
			  		if (recordType=='a')
			  			continue;
			  		sql += " WHERE BIBID="+recordId;
			  		break;
			 default:
			   	    continue;
			}
			db.updateRecord(sql);
		}
  }

  /*Basic method to select record in IdxX Table*/
  public static boolean existAuthority(IndexUpdateRecord idxRecord){
		String sql = "";
		String idxTable = AccesspointOperator.getIdxTable(idxRecord.getRectype(),idxRecord.getSearchType());

		// For general index types, the result is true when any 'a' row whose tag starts with '1'
		// uses this VALUEID; a query error logs and gives false. Other search types return true
		// without a query.
		if(AccesspointOperator.isGeneralIndexType(idxRecord.getSearchType())){
			sql = "SELECT COUNT(VALUEID) FROM "+Config.getSchema()+"."+idxTable+" WHERE VALUEID = "+idxRecord.getValueId()+" AND SUBSTR(TAG,1,1) = \'1\' AND REC_TYPE = \'a\'";
			boolean exist = false;
			DbParam db = DbConfig.getInstance();
			ResultSet rs = null;
			try{
		  	rs = db.retrieveResultSet(sql);
				if(rs.next())
					exist = rs.getInt(1)>0;
			}catch(SQLException e){
				Logger.getLogger(IndexOperator.class).error("An error occured while count index\nCannot create authority",e);
			} finally{
				db.releaseStatement(rs);
			}

			return exist;
		}
	return true;
	}

  private static String getCountTable(char recordType,char searchType){
		return AccesspointOperator.getCountTable(recordType,searchType);
  }

  /**
   * Quotes a value for inline SQL by doubling embedded quotes, so it's becomes 'it''s'. A null
   * String becomes 'null'.
   */
  private static String sqlString(String value){
		return "'" + String.valueOf(value).replace("'", "''") + "'";
  }

  /**
   * Chooses a normalizer by search type: 't' uses the title one, 'l' the call-number one, and 'i'
   * the ISN one after lowercasing. 'o' and every other type use the general one.
   */
  public static String normalize(String value, char searchType){
       switch (searchType){
    	    case 't':
              return normalizeTitle(value);
            case 'o':
              return normalize(value);
            case 'l':
              return FormatSaveValue.normalizeCallNumber(value);
            case 'i':
              return normalizeISN(value);
  	}
  return normalize(value);
}

  private static String normalize(String value){
	  return FormatSaveValue.normalize(value);
   }

   private static String normalizeTitle(String value){
    return FormatSaveValue.normalizeTitle(value);
  }


   private static String normalizeISN(String value){
    value = value.toLowerCase();
    return FormatSaveValue.normalizeISN(value);
  }

  /**
   * Unlike the 'l' case of normalize(value, searchType), this lowercases the input first.
   */
  public static String normalizeCallNumber(String incoming_input) {
	 return FormatSaveValue.normalizeCallNumber(incoming_input.toLowerCase());
  }

  /**
   * Any search type not listed, such as 'o' or 'i', falls to the 64 default.
   */
  public static int correctLength(char searchType){
		int length = 0;
		switch (searchType){
			case 'a':
			case 's':
			case 't' :
				length = 256;
				break;
			case 'w':
				length = 3584;
				break;
			case 'l':
			case 'd':
			case 'n':
				length = 128;
				break;
			default:
				length = 64;
		}
		return length;
	}
}
