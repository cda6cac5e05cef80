package com.lm.common.db;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Records each open ResultSet's Statement and source SQL, so the statement can later be advanced
 * or closed from the ResultSet alone.
 */
public class Db2DbParam extends DbParam {

	/**
	 * Written by hasMoreResult and getMoreResults, read by the getNextResultSet methods. A
	 * has-more check must come directly before each fetch.
	 */
	private boolean hasMoreResults = false;
	/**
	 * These maps are static, so they are shared by every instance. Entries are added by
	 * retrieveResultSet and getSPResult and removed by releaseStatement.
	 */
	private static Map<ResultSet, Statement> mapStmts = new ConcurrentHashMap<ResultSet, Statement>();
	private static Map<ResultSet, String> mapOrigins = new ConcurrentHashMap<ResultSet, String>();

    public Db2DbParam(String driver, String url, String user, String password) {
    	super(driver, url, user, password);
	}
    
    /**
     * Returns the options result from the SP execution.
     * 
     * @param prevResultSet Result set
     * @return ResultSet Result set.
     * @throws SQLException SQL Exception.
     */
    @Override
	public ResultSet getNextResultSet(ResultSet prevResultSet) throws SQLException {
    	// Call hasMoreResult(prevResultSet) first. Returns null when prevResultSet is untracked or
    	// no further result is flagged.
    	ResultSet rs = null;
    	
    	// Retrieve statement from previous result set
    	// If it has more result sets, get a new ResultSet, map it to the statement, clear previous one from map
    	
    	boolean retry = true;
  		int numRetry = 0;
  	    while (retry) {
  	        try {
  	    		Statement st = mapStmts.get(prevResultSet);
  	    		if (st != null) {
  	    			if (hasMoreResults) {
  	    				rs = st.getResultSet();
  	    				String sql = mapOrigins.get(prevResultSet);
  	    				// Re-keyed under the new ResultSet so that releaseStatement(rs) can still
  	    				// find and close the statement.
  	    				mapStmts.remove(prevResultSet);
  	    				mapStmts.put(rs, st);
  	    				mapOrigins.remove(prevResultSet);
  	    				mapOrigins.put(rs, sql);
  	    			}
  	    		}
  	    		
  	    		retry = false;
  			} catch (SQLException e) {
  				Logger.getLogger(getClass()).error("Cannot get next resultset", e);
  				// numRetry++ passes 0 on the first failure, then 1, and so on; canRetry decides
  				// when to stop.
  				if (canRetry(e, numRetry++)) {
  					continue;
  				}
  				throw e;
  			}
  	    }
  	    
  		return rs;
	}
    
    /**
     * Returns the options result from the SP execution.
     * 
     * @return ResultSet Result set.
     * @throws SQLException SQL Exception.
     * @deprecated
     */
	@Deprecated
    @Override
	public ResultSet getNextResultSet() throws SQLException {
    	ResultSet rs = null;
    	boolean retry = true;
  		int numRetry = 0;
  	    while (retry) {
  	        try {
  	        	// A pending callable takes precedence over the plain statement.
  	        	if (cstmt_share != null){
  	        		rs = cstmt_share.getResultSet();
  	        		if (!hasMoreResults) {
  	        			cstmt_share = null;
  	        		}
  	        	}else if (stmt != null){
  	        		rs = stmt.getResultSet();
  	        		if (!hasMoreResults) {
  	        			// When results run out, the shared callable is dropped, while the plain
  	        			// statement is replaced by a fresh one so updateRecord still has a
  	        			// statement.
  	        			stmt = conn.createStatement();
  	        		}
  	        	}else {
  	        		rs = null;
  	        	}
  	 
  	    		retry = false;
  			} catch (SQLException e) {
  				Logger.getLogger(getClass()).error("Cannot get next resultset", e);
  				if (canRetry(e, numRetry++)) {
  					continue;
  				}
  				throw e;
  			}
  	    }
  	    
  		return rs;
    }
    
    /**
	 * Check if has more result sets.
	 *
	 * @param prevResultSet Result set
	 * @return More result (true|false).
	 */
	@Override
	public boolean hasMoreResult(ResultSet prevResultSet) {
		boolean retry = true;
  		int numRetry = 0;
  	    while (retry) {
  	    	// An untracked or already released ResultSet reports no more results.
  	    	Statement st = mapStmts.get(prevResultSet);
  			try {
  				if (st != null) {
  					// Under JDBC, getMoreResults() closes the current ResultSet, so prevResultSet
  					// cannot be read after this call.
  					hasMoreResults = st.getMoreResults();
  				} else {
  					hasMoreResults = false;
  				}
  				retry = false;
  			} catch (SQLException e) {
  				Logger.getLogger(getClass()).error("Cannot retrieve next result set", e);
  				// Once retries are used up, the error is logged and false is returned instead of
  				// thrown.
  				if (!canRetry(e, numRetry++))
  					hasMoreResults = false;
  				else
  					continue;
  			}
  			break;
  	    }
  	    
		return hasMoreResults;
	}
    
	/**
	 * Check if has more result sets.
	 * @return More result (true|false).
	 * @deprecated
	 */
	@Deprecated
	@Override
	public boolean getMoreResults(){
		boolean retry = true;
  		int numRetry = 0;
  	    while (retry) {
  			try {
  				if ((cstmt_share != null && cstmt_share.getMoreResults()) || stmt.getMoreResults()) {
  					hasMoreResults = true;
  				} else {
  					hasMoreResults = false;
  				}
  				retry = false;
  			} catch (SQLException e) {
  				Logger.getLogger(getClass()).error("Cannot retrieve next result set", e);
  				if (!canRetry(e, numRetry++))
  					hasMoreResults = false;
  				else
  					continue;
  			}
  			break;
  	    }
  	    
    	return hasMoreResults;
    }
	
	/**
	 * Retrieve Result Set
	 * 
	 * @param sql SQL String
	 * @return ResultSet Result set
	 * */
	public ResultSet retrieveResultSet(String sql) throws SQLException {
		Statement lStmt = null;	
		ResultSet rs = null;
		boolean retry = true;
  		int numRetry = 0;
  	    while (retry) {
  	    	/* Select the data */
  	        try {
  	        	// Each call gets its own Statement, so several result sets can stay open at once;
  	        	// each must be freed with releaseStatement(rs).
  	        	lStmt = conn.createStatement();
  	        	lStmt.execute(sql);
  	        	rs = lStmt.getResultSet();
  	        	mapStmts.put(rs, lStmt);
  	        	mapOrigins.put(rs, sql);
  	        	retry = false;
  			} catch (SQLException e) {
  				Logger.getLogger(getClass()).error("Cannot retrieve result set : " + sql, e);
  				// A statement that failed before producing a result is closed before the next
  				// attempt.
  				if (rs == null && lStmt != null) {
					Logger.getLogger(getClass()).debug("Release problem statement.");
					lStmt.close();
				}
  				if (!canRetry(e, numRetry++)) {
	  				throw e;
  				}
  			}
  	    }
  	    
	    return rs;
	}
	
	/**
	 * update Records to table that have been fetched
	 * @param sql SQL String
	 * @return int Row count
	 */
    @Override
	public int updateRecord(String sql) throws SQLException {
    	int retVal = -1;
    	boolean retry = true;
  		int numRetry = 0;
  	    while (retry) {
  	    	try {
		    	// Runs on the shared stmt and adds nothing to the tracking maps.
		    	retVal = stmt.executeUpdate(sql);
		    	retry = false;
  			} catch (SQLException e) {
  				if (isExecuteLog())
  					Logger.getLogger(getClass()).error("Cannot update database tables", e);
  				if (!canRetry(e, numRetry++)) {
  					throw e;
  				}
  			}
  	    }
	    return retVal;
	}
    
	/**
	 * For SP that has more than one result sets, the result set can be retrieve from this method. 
	 * This method will call the SP setting the parameters and its type according to the list. 
	 * Input parameters are process first then only the output parameters. !!! Remember to set the
	 * output parameter in the arguments !!!
	 * 
	 * @param sp_name Stored Procedure Name
	 * @param arg_in Parameter IN
	 * @param arg_out Parameter OUT
	 * @return ResultSet Result set
	 * */
	@Override
	public ResultSet getSPResult(String sp_name, List<Object> arg_in, List<Object> arg_out) throws SQLException {
		ResultSet rs = null;
		boolean retry = true;
		int numRetry = 0;
		int in_length;
		int out_length;
		String parameter = "";
		String callString = "";
		
		if (arg_in == null)
			in_length = 0;
		else
			in_length  = arg_in.size();
		
		if (arg_out == null)
			out_length = 0;
		else
			out_length = arg_out.size();
		
		// For example, 2 inputs plus 1 output give "?,?,?" and "{call NAME(?,?,?)}".
		parameter = getParameter(in_length + out_length);
		callString = "{call " + sp_name + "(" + parameter + ")}";
		
        while (retry) {
        	try{
        		cstmt_share = conn.prepareCall(callString);
        		
        		// JDBC indexes start at 1: inputs occupy 1 to in_length, and outputs follow from
        		// in_length + 1.
        		for (int i=0; i<in_length; i++) {
        			setInputParam(cstmt_share, i+1, arg_in.get(i));
        		}
        		for (int i=0; i<out_length;i++){
        			// Each arg_out element serves only as a type sample choosing the SQL type, and
        			// is overwritten after execution.
        			regOutputParam(cstmt_share, i+1+in_length, arg_out.get(i));
        		}
        		
        		isReturnResults = cstmt_share.execute();
        		
        		for (int i=0; i<out_length;i++){
        			// Output values are written back into arg_out, so the caller must pass a
        			// modifiable list.
        			arg_out.set(i,getOutputParam(cstmt_share, i+1+in_length, arg_out.get(i)));
        		}
        			
        		rs = cstmt_share.getResultSet();
        		retry = false;
        		// The caller must release this through releaseStatement(rs), or the callable stays
        		// open. A call that gives no result set is queued as in executeSP instead.
        		if (rs == null) {
        			listToBeReleased.add(cstmt_share);
        		} else {
        			mapStmts.put(rs, cstmt_share);
        			mapOrigins.put(rs, callString);
        		}
        	}catch (SQLException e){
        		Logger.getLogger(getClass()).error("Cannot complete the execution of a stored procedure", e);
        		// When prepareCall itself fails, cstmt_share is still an earlier call's (or null); one
        		// whose result set is still tracked stays open.
        		if (rs == null && cstmt_share != null && !mapStmts.containsValue(cstmt_share)) {
					Logger.getLogger(getClass()).debug("Release problem statement.");
					cstmt_share.close();
				}
        		if (!canRetry(e, numRetry++)) {
        			throw e;
        		}
        	}
        }
		return rs;
	}
		
	@Override
	public ResultSet getSPResult(String sp_name, List<Object> arg_in) throws SQLException {
		return getSPResult(sp_name,arg_in,null);
	}
	
	@Override
	public ResultSet getSPResult(String sp_name) throws SQLException {
		return getSPResult(sp_name,null,null);
	}
	
	@Override
	public ResultSet getSPResultOutput(String sp_name, List<Object> arg_out) throws SQLException {
		return getSPResult(sp_name,null,arg_out);
	}

	/**
	 * Executes a stored procedure that does not return a result set. Input parameters are
	 * bound first, then the output parameters, whose values are written back into arg_out.
	 * 
	 * @param sp_name Stored Procedure Name
	 * @param arg_in Parameter IN
	 * @param arg_out Parameter OUT
	 * @return int Execution return
	 * */
	@Override
	public int executeSP(String sp_name, List<Object> arg_in, List<Object> arg_out) throws SQLException {
		int in_length;
		int out_length;
		boolean retry = true;
		int numRetry = 0;
		int getReturn = -1;
		String parameter = "";
		String callString = "";
		
		if (arg_in == null)
			in_length = 0;
		else
			in_length  = arg_in.size();
			
		if (arg_out == null)
			out_length = 0;
		else
			out_length = arg_out.size();
			
		parameter = getParameter(in_length + out_length);
		callString = "{call " + sp_name + "(" + parameter + ")}";
			
        while (retry) {
        	try{
        		cstmt_share = conn.prepareCall(callString);
        		// No ResultSet comes back here, so the callable goes into listToBeReleased rather
        		// than the result-set maps.
        		listToBeReleased.add(cstmt_share);
        		
        		for (int i=0; i<in_length; i++) {
        			setInputParam(cstmt_share, i+1, arg_in.get(i));
        		}
        		for (int i=0; i<out_length;i++){
        			regOutputParam(cstmt_share, i+1+in_length, arg_out.get(i));
        		}
        		getReturn = cstmt_share.executeUpdate();
        		
        		for (int i=0; i<out_length;i++){
        			arg_out.set(i,getOutputParam(cstmt_share, i+1+in_length, arg_out.get(i)));
        		}
        		
        		retry = false;
        		
        	}catch (SQLException e){
        		Logger.getLogger(getClass()).error("Cannot complete the execution of a stored procedure", e);
        		if (!canRetry(e, numRetry++)) {
        			throw e;
        		}
        	}
        }
		return getReturn;
	}
	
	@Override
	public int executeSP(String sp_name, List<Object> arg_in) throws SQLException {
		return executeSP(sp_name,arg_in,null);
	}
	
	@Override
	public int executeSP(String sp_name) throws SQLException {
		return executeSP(sp_name,null,null);
	}
	
	@Deprecated
    @Override
	public void cancelStatement(){
		try {
			stmt.cancel();
		} catch (SQLException e) {
			Logger.getLogger(getClass()).error("Cannot cancel statement", e);
		}
	}
	
	@Override
	public void cancelCallable(){
		try {
			// Affects only the most recent callable, because every getSPResult or executeSP call
			// overwrites cstmt_share.
			cstmt_share.cancel();
		} catch (SQLException e) {
			Logger.getLogger(getClass()).error("Cannot cancel callable statement", e);
		}
	}
     
    @Override
	public PreparedStatement prepareStatement(String sql) throws SQLException{
		boolean retry = true;
  		int numRetry = 0;
  		PreparedStatement retStmt = null;
  	    while (retry) {
  	        try {
  	            retStmt = conn.prepareStatement(sql); 
  	            retry = false;
  			} catch (SQLException e) {
  				Logger.getLogger(getClass()).error("Cannot prepare statement", e);
  				if (!canRetry(e, numRetry++))
  					throw e;
  			}
  	    }
		return retStmt;
	}
	
	@Deprecated
    @Override
	public boolean isReturnResult(){
		return isReturnResults;
	}
	
    @Deprecated
	public void releaseStatement() {
		return;
	};
	
	@Override
	public boolean releaseStatement(ResultSet rs) {
		// The ResultSet is closed first. Returns false for null or an untracked set, otherwise
		// true even if closing the statement fails, in which case the map entries are kept.
		if (rs == null)
			return false;
		else {
			try {
				rs.close();
			} catch (SQLException e) {}
		}
			
		if (!mapStmts.containsKey(rs))
			return false;
		
		Statement statement = mapStmts.get(rs);
		String origin = mapOrigins.get(rs);
		try {
			statement.close();
			// Remove result set and statement from map
			mapStmts.remove(rs);
			mapOrigins.remove(rs);
		} catch (SQLException e) {
			Logger.getLogger(getClass()).error("Cannot release statement : " + origin, e);
		}
		
		return true;
	}
	
	@Override
	public void releaseAllStatement() {
		// ConcurrentHashMap iterators allow the removals that releaseStatement makes during this
		// loop.
		Iterator<ResultSet> iterator = mapStmts.keySet().iterator();
		while (iterator.hasNext()) {
			ResultSet rs = iterator.next();
			releaseStatement(rs);
		}
	}
	
	/**
	 * For example, 3 gives "?,?,?", and 0 gives "", producing "{call NAME()}".
	 */
	private String getParameter(int numParam){
		String str_para="";
		
		if (numParam != 0)
			str_para = "?";
		
		for (int i=1; i<numParam; i++)
			str_para = str_para + ",?";
		
		return str_para;
	}
	
	/**
	 * java.sql.Date and Timestamp extend java.util.Date, so they must be tested before the generic
	 * java.util.Date branch. Null binds as an INTEGER null. Errors are only logged, so execution
	 * goes ahead with the parameter unset.
	 */
	private void setInputParam(CallableStatement cstmt, int paramIndex, Object inputParam){
		try{
			
			if (inputParam instanceof java.lang.Integer)
				cstmt.setInt(paramIndex,((Integer)inputParam).intValue());
			else if (inputParam instanceof java.lang.String)
				cstmt.setString(paramIndex,(String)inputParam);
			else if (inputParam instanceof java.lang.Float)
				cstmt.setFloat(paramIndex,((Float)inputParam).floatValue());
			else if (inputParam instanceof java.math.BigDecimal)
				cstmt.setBigDecimal(paramIndex,(BigDecimal)inputParam);
			else if (inputParam instanceof java.sql.Date )
				cstmt.setDate(paramIndex,(java.sql.Date)inputParam);
			else if (inputParam instanceof java.sql.Timestamp )
				cstmt.setTimestamp(paramIndex,(java.sql.Timestamp)inputParam);
            else if (inputParam == null)
                cstmt.setNull(paramIndex,java.sql.Types.INTEGER);
			else if (inputParam instanceof java.util.Date ) {
                     // Bound with setDate, so any time of day is not sent.
                     java.sql.Date sd = new java.sql.Date(((java.util.Date)inputParam).getTime());
	       		cstmt.setDate(paramIndex,sd);
            }else
				cstmt.setObject(paramIndex, inputParam);

		}catch(SQLException se){
			Logger.getLogger(getClass()).error("SQL Exception", se);
		}
	}
	
	/**
	 * The same ordering applies: Timestamp and java.sql.Date come before java.util.Date. Any other
	 * type, including null, registers Types.OTHER.
	 */
	private void regOutputParam(CallableStatement cstmt, int paramIndex, Object outputParam){
		try{
				
			if (outputParam instanceof java.lang.Integer)
				cstmt.registerOutParameter(paramIndex,Types.INTEGER);
			else if (outputParam instanceof java.lang.String)
				cstmt.registerOutParameter(paramIndex,Types.VARCHAR);
			else if (outputParam instanceof java.lang.Float)
				cstmt.registerOutParameter(paramIndex,Types.FLOAT);
			else if (outputParam instanceof java.sql.Timestamp )
				cstmt.registerOutParameter(paramIndex,Types.TIMESTAMP);
			else if (outputParam instanceof java.math.BigDecimal)
				cstmt.registerOutParameter(paramIndex,Types.BIGINT);
			else if (outputParam instanceof java.sql.Date )
				cstmt.registerOutParameter(paramIndex,Types.DATE);
			else if (outputParam instanceof java.util.Date )
				cstmt.registerOutParameter(paramIndex,Types.DATE);
			else 
				cstmt.registerOutParameter(paramIndex,Types.OTHER);
				
		}catch(SQLException se){
			Logger.getLogger(getClass()).error("SQL Exception", se);
		}
	}
	
	/**
	 * Returns the value read for the sample's type, or null if reading fails.
	 */
	private Object getOutputParam(CallableStatement cstmt, int paramIndex, Object outputParam){
		try{
				
			if (outputParam instanceof java.lang.Integer)
				return new Integer(cstmt_share.getInt(paramIndex));
			else if (outputParam instanceof java.lang.String)
				return cstmt_share.getString(paramIndex);
			else if (outputParam instanceof java.lang.Float)
				return new Float(cstmt_share.getFloat(paramIndex));
			else if (outputParam instanceof java.math.BigDecimal)
				return cstmt_share.getBigDecimal(paramIndex);
			else if (outputParam instanceof java.sql.Timestamp )
				return cstmt_share.getTimestamp(paramIndex);
			else if (outputParam instanceof java.sql.Date )
				return cstmt_share.getDate(paramIndex);
			else if (outputParam instanceof java.util.Date )
				return cstmt_share.getDate(paramIndex);
			else 
				return cstmt_share.getObject(paramIndex);
				
				
		}catch(SQLException se){
			Logger.getLogger(getClass()).error("SQL Exception", se);
		}
		
		return null;
	}
}
