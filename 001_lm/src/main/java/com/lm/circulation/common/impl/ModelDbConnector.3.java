package com.lm.circulation.common.impl;

import com.lm.circulation.common.model.OldReserveQRecord;
import com.lm.common.config.Config;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.serials.common.CheckInOrderRecord;
import com.lm.serials.common.CheckInRecord;
import com.lm.serials.common.ClaimEventRecord;
import com.lm.serials.common.ClaimIssueRecord;
import com.lm.serials.common.ClaimRecord;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class ModelDbConnector {
	
	private static String sql = "";

    //----------------------------------------------------
    // Quote a value as an SQL character literal
    //----------------------------------------------------
    private static String literal(Object value) {
    	return "'" + String.valueOf(value).replace("'", "''") + "'";
    }
    
    //----------------------------------------------------
    // Add CLAIM record into db
    //----------------------------------------------------
    private static boolean insertCLAIM(String dbname, ClaimRecord clm, String columns, DbParam db) {
    	String values = "";
    	String[] colName = columns.split(",");
    	boolean getClaimId = true;
    	for (int i=0; i<colName.length; i++) {
    		if (i>0) {values += ",";}
    		if (colName[i].trim().equalsIgnoreCase("CLAIMID")) {
	    		values += clm.getClaimid();
	    		getClaimId = false;
    		} else 
    		if (colName[i].trim().equalsIgnoreCase("VENID")) {
	    		values += clm.getVenid();
    		} else if (colName[i].trim().equalsIgnoreCase("BRANCHID")) {
	    		values += literal(clm.getBranchid());
    		} else if (colName[i].trim().equalsIgnoreCase("LEVEL")) {
	    		values += literal(clm.getLevel());
    		} else if (colName[i].trim().equalsIgnoreCase("NUM_EMAIL")) {
	    		values += clm.getNum_email();
    		} else if (colName[i].trim().equalsIgnoreCase("NUM_PRINT")) {
	    		values += clm.getNum_print();
    		} else if (colName[i].trim().equalsIgnoreCase("LAST_SENT")) {
    			if (clm.getLast_sent() == null)
    				values += (String)null;
    			else
        			values += "'" + DateOperator.toDateTimeString(clm.getLast_sent()) + "'";
    		}
    	}
    	sql = "INSERT INTO " + dbname + "(" + columns + ") VALUES(" + values + ")";
    	if (getClaimId) {
    		sql = "SELECT \"CLAIMID\" FROM NEW TABLE (" + sql + ")";
    		ResultSet rs = null;
	        try {
	            rs = db.retrieveResultSet(sql);
	            if (rs.next()) {
	            	clm.setClaimid(rs.getInt("CLAIMID"));
	            } else {
	            	return false;
	            }
	        } catch (SQLException sqle) {
	        	Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : "+sql, sqle);
	            return false;
	        } finally {
	        	db.releaseStatement(rs);
	        }
	        return true;
    	} else {
	        int n = -1;
	        try {
                n = db.updateRecord(sql);
            } catch (SQLException sqle) {
            	Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : "+sql, sqle);
                n = -1;
            }
            if (n>0) {
                return true;
            } else {
                return false;
            }
    	}
    }

    //----------------------------------------------------
    // Add CLAIMEVENT record into db
    //----------------------------------------------------
    private static boolean insertCLAIMEVENT(String dbname, ClaimEventRecord ce, String columns, DbParam db) {
    	String values = "";
    	String[] colName = columns.split(",");
    	for (int i=0; i<colName.length; i++) {
    		if (i>0) {values += ",";}
    		if (colName[i].trim().equalsIgnoreCase("CLAIMID")) {
	    		values += ce.getClaimid();
    		} else if (colName[i].trim().equalsIgnoreCase("DATE")) {
	    		values += "'" + DateOperator.toDateTimeString(ce.getDate()) + "'";
    		} else if (colName[i].trim().equalsIgnoreCase("STAFFID")) {
	    		values += ce.getStaffid();
    		} else if (colName[i].trim().equalsIgnoreCase("TYPE")) {
	    		values += literal(ce.getType());
    		} else if (colName[i].trim().equalsIgnoreCase("INFO")) {
	    		values += literal(ce.getInfo());
    		}
    	}
    	sql = "INSERT INTO " + dbname + "(" + columns + ") VALUES(" + values + ")";
        int n = -1;
        try {
            n = db.updateRecord(sql);
        } catch (SQLException sqle) {
        	Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : "+sql, sqle);
            n = -1;
        }
        if (n>0) {
            return true;
        } else {
            return false;
        }
    }

    //----------------------------------------------------
    // Add CLAIMISSUE record into db
    //----------------------------------------------------
    private static boolean insertCLAIMISSUE(String dbname, ClaimIssueRecord ci, String columns, DbParam db) {
    	String values = "";
    	boolean getId = true;
    	String[] colName = columns.split(",");
    	for (int i=0; i<colName.length; i++) {
    		if (i>0) {values += ",";}
    		if (colName[i].trim().equalsIgnoreCase("CLMISSUEID")) {
	    		values += ci.getClmissueid();
    		} else 
    		if (colName[i].trim().equalsIgnoreCase("CLAIMID")) {
	    		values += ci.getClaimid();
    		} else if (colName[i].trim().equalsIgnoreCase("VENID")) {
	    		values += ci.getVenid();
    		} else if (colName[i].trim().equalsIgnoreCase("BIBID")) {
	    		values += ci.getBibid();
    		} else if (colName[i].trim().equalsIgnoreCase("ISSUEID")) {
	    		values += ci.getIssueid();
    		} else if (colName[i].trim().equalsIgnoreCase("ORDERID")) {
	    		values += ci.getOrderid();
    		} else if (colName[i].trim().equalsIgnoreCase("CLAIMRULEID")) {
	    		values += ci.getClaimruleid();
    		} else if (colName[i].trim().equalsIgnoreCase("CLAIM_SENT")) {
	    		values += ci.getClaimsent();
    		} else if (colName[i].trim().equalsIgnoreCase("FIRST_SENT")) {
    			if (ci.getFirst_sent() == null)
    				values += (String)null;
    			else
	    			values += "'" + DateOperator.toDateTimeString(ci.getFirst_sent()) + "'";
    		} else if (colName[i].trim().equalsIgnoreCase("LAST_SENT")) {
    			if (ci.getLast_sent() == null)
    				values += (String)null;
    			else
	    			values += "'" + DateOperator.toDateTimeString(ci.getLast_sent()) + "'";
    		} else if (colName[i].trim().equalsIgnoreCase("SUPPRESS")) {
	    		values += literal(ci.getSuppress());
    		} else if (colName[i].trim().equalsIgnoreCase("STATUS")) {
	    		values += literal(ci.getStatus());
    		}
    	}
    	sql = "INSERT INTO " + dbname + "(" + columns + ") VALUES(" + values + ")";
    	if (getId) {
    		sql = "SELECT \"CLMISSUEID\" FROM NEW TABLE (" + sql + ")";
    		ResultSet rs = null;
	        try {
	            rs = db.retrieveResultSet(sql);
	            if (rs.next()) {
	            	ci.setClmissueid(rs.getInt("CLMISSUEID"));
	            } else {
	            	return false;
	            }
	        } catch (SQLException sqle) {
	        	Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : "+sql, sqle);
	            return false;
	        } finally {
	        	db.releaseStatement(rs);
	        }
	        return true;
    	} else {
	        int n = -1;
	        try {
                n = db.updateRecord(sql);
            } catch (SQLException sqle) {
            	Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : "+sql, sqle);
                n = -1;
            }
            if (n>0) {
                return true;
            } else {
                return false;
            }
    	}
    }
    
    //----------------------------------------------------
    // Insert record into OLDRESERVEQ table
    //----------------------------------------------------
    public static boolean insertOLDRESERVEQ(OldReserveQRecord orq, String columns, DbParam db) {
    	String dbname = Config.getSchema()+".OLDRESERVEQ";
    	String values = "";
    	boolean getCircId = true;
    	String[] colName = columns.split(",");
    	for (int i=0; i<colName.length; i++) {
    		if (i>0) {values += ",";}
    		if (colName[i].trim().equalsIgnoreCase("CIRCID")) {
	    		values += orq.getCircid();
	    		getCircId = false;
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("PTNID")) {
	    		values += orq.getPtnid();
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("ITEMID")) {
	    		values += orq.getItemid();
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("BIBID")) {
	    		values += orq.getBibid();
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("PICKUPBRANCHID")) {
	    		values += literal(orq.getPickupbranchid());
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("RESERVE_DATE")) {
                values += timestamp(orq.getReserve_date());
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("LAST_PICKUP")) {
                values += timestamp(orq.getLast_pickup());
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("LEVEL")) {
	    		values += literal(orq.getLevel());
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("NOT_WANT_AFTER")) {
	    		values += timestamp(orq.getNot_want_after());
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("MOVE_DATE")) {
                values += timestamp(orq.getMove_date());
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("MOVE_REASON")) {
	    		values += literal(orq.getMove_reason());
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("NOTE")) {
	    		values += literal(orq.getNote());
    		}
    	}
    	sql = "INSERT INTO " + dbname + "(" + columns + ") VALUES(" + values + ")";
    	if (getCircId) {
    		sql = "SELECT \"CIRCID\" FROM NEW TABLE (" + sql + ")";
    		ResultSet rs = null;
	        try {
	            rs = db.retrieveResultSet(sql);
	            if (rs.next()) {
	            	orq.setCircid(rs.getInt("CIRCID"));
	            } else {
	            	return false;
	            }
	        } catch (SQLException sqle) {
	        	Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : "+sql, sqle);
	            return false;
	        } finally {
	        	db.releaseStatement(rs);
	        }
	        return true;
    	} else {
	        int n = -1;
	        try {
                n = db.updateRecord(sql);
            } catch (SQLException sqle) {
            	Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : "+sql, sqle);
                n = -1;
            }
            if (n>0) {
                return true;
            } else {
                return false;
            }
    	}
    }
    
    //----------------------------------------------------
    // Insert record into CHECKIN table
    //----------------------------------------------------
    public static boolean insertCHECKIN(CheckInRecord ci, String columns, DbParam db) {
    	String dbname = Config.getSchema()+".CHECKIN";
    	String values = "";
    	boolean getId = true;
    	String[] colName = columns.split(",");
    	for (int i=0; i<colName.length; i++) {
    		if (i>0) {values += ",";}
    		if (colName[i].trim().equalsIgnoreCase("CHKINID")) {
	    		values += ci.getChkinid();
	    		getId = false;
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("UNIT_TYPE")) {
	    		values += literal(ci.getUnit_type());
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("BIBID")) {
	    		values += ci.getBibid();
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("HOLDID")) {
	    		values += ci.getHoldid();
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("BRANCHID")) {
	    		values += literal(ci.getBranchid());
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("CLAIMRULEID")) {
	    		values += ci.getClaimruleid();
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("CREATED")) {
	    		values += literal(ci.getCreated());
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("STATUS")) {
	    		values += literal(ci.getStatus());
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("ISSUE_BIND")) {
	    		values += ci.getIssue_bind();
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("BIND_DELAY")) {
	    		values += ci.getBind_delay();
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("MARC_85X")) {
	    		values += literal(ci.getMarc_85x());
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("LINK_SF8")) {
	    		values += ci.getLink_sf8();
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("PERM_LINK_SF8")) {
	    		values += ci.getPerm_link_sf8();
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("SHIFTDAY")) {
	    		values += ci.getShiftday();
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("PUBLIC")) {
	    		values += literal(ci.getPublic());
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("UPDATE_HOLDINGS")) {
	    		values += literal(ci.getUpdate_holdings());
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("PATTERN_VIEW")) {
	    		values += literal(ci.getPattern_view());
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("COMBINEOPTION")) {
	    		values += literal(ci.getCombine_option());
    		}
    	}
    	sql = "INSERT INTO " + dbname + "(" + columns + ") VALUES(" + values + ")";
    	if (getId) {
    		sql = "SELECT \"CHKINID\" FROM NEW TABLE (" + sql + ")";
    		ResultSet rs = null;
	        try {
	            rs = db.retrieveResultSet(sql);
	            if (rs.next()) {
	            	ci.setChkinid(rs.getInt("CHKINID"));
	            } else {
	            	return false;
	            }
	        } catch (SQLException sqle) {
	        	Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : "+sql, sqle);
	            return false;
	        } finally {
	        	db.releaseStatement(rs);
	        }
	        return true;
    	} else {
	        int n = -1;
	        try {
                n = db.updateRecord(sql);
            } catch (SQLException sqle) {
            	Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : "+sql, sqle);
                n = -1;
            }
            if (n>0) {
                return true;
            } else {
                return false;
            }
    	}
    }

    //----------------------------------------------------
    // Insert record into CHECKINORDER table
    //----------------------------------------------------
    public static boolean insertCHECKINORDER(CheckInOrderRecord ci, String columns, DbParam db) {
    	String dbname = Config.getSchema()+".CHECKINORDER";
    	String values = "";
    	boolean getId = true;
    	String[] colName = columns.split(",");
    	for (int i=0; i<colName.length; i++) {
    		if (i>0) {values += ",";}
    		if (colName[i].trim().equalsIgnoreCase("CHKINID")) {
	    		values += ci.getChkinid();
	    		getId = false;
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("ORDERID")) {
	    		values += ci.getOrderid();
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("HANDLINGCODE")) {
	    		values += ci.getHandlingcode();
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("PERM_SHELF")) {
	    		values += ci.getPerm_shelf();
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("TEMP_SHELF")) {
	    		values += ci.getTemp_shelf();
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("START_DATE")) {
	    		values += "'" + DateOperator.toDateString(ci.getStart_date()) + "'";
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("END_DATE")) {
	    		values += "'" + DateOperator.toDateString(ci.getEnd_date()) + "'";
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("NUM_ISSUE")) {
	    		values += ci.getNum_issue();
    		}else 
    		if (colName[i].trim().equalsIgnoreCase("NUM_COPY")) {
	    		values += ci.getNum_copy();
    		}
    	}
    	sql = "INSERT INTO " + dbname + "(" + columns + ") VALUES(" + values + ")";
    	if (getId) {
    		sql = "SELECT \"CHKINID\" FROM NEW TABLE (" + sql + ")";
    		ResultSet rs = null;
	        try {
	            rs = db.retrieveResultSet(sql);
	            if (rs.next()) {
	            	ci.setChkinid(rs.getInt("CHKINID"));
	            } else {
	            	return false;
	            }
	        } catch (SQLException sqle) {
	        	Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : "+sql, sqle);
	            return false;
	        } finally {
	        	db.releaseStatement(rs);
	        }
	        return true;
    	} else {
	        int n = -1;
	        try {
                n = db.updateRecord(sql);
            } catch (SQLException sqle) {
            	Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : "+sql, sqle);
                n = -1;
            }
            if (n>0) {
                return true;
            } else {
                return false;
            }
    	}
    }

}
