/*
 * Cross-checks title index rows against bibliographic tag data and writes four text reports.
 * runChecking walks bibbase rows updated after a fixed date and takes the first bibtag row of each
 * record. For every accesspoint row with that tag, it rebuilds and normalizes the subfield text
 * and compares both forms with the idxtitle/counttitle rows for the same bibid and tag. Mismatches
 * and bibids without tags are collected in memory and appended to files only after the whole scan;
 * cleanFile runs first because writeToFile appends.
 */
package com.lm.tools.tester;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.UTF8tool;
import com.lm.common.recordmanager.IndexOperator;
import com.lm.common.recordmanager.MarcTagDb;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Conflict {
	
	/**
	 * Deletes an earlier report so the appending writer starts empty; the result of delete is
	 * ignored, so a file that cannot be removed gets new text added to its end.
	 */
	private void cleanFile(String filename){
		File f = new File(filename);
        if(f.exists()) f.delete();
	}
	
	/**
	 * Appends text in UTF-8, creating the file when absent; failures are printed, not rethrown, so
	 * the remaining reports are still written.
	 */
	private void writeToFile(String filename, String text){
		try {
			// Create file 
			FileOutputStream file = new FileOutputStream (filename,true);
			OutputStreamWriter file_writer = new OutputStreamWriter(file, "UTF-8");
		    PrintWriter pout = new PrintWriter(file_writer);
		      
			pout.print (text);
		    // Close the output stream
		    pout.close();
		    file.close();
			}catch (Exception e)	{//Catch exception if any
				e.printStackTrace();
			}
	}
	
	public void runChecking() {
		DbParam db = DbConfig.getInstance();
		// sb1 to sb4 hold the four reports in the order of the files cleaned below; i counts
		// bibbase rows for progress and error output.
		StringBuilder sb1=new StringBuilder();
		StringBuilder sb2=new StringBuilder();
		StringBuilder sb3=new StringBuilder();
		StringBuilder sb4=new StringBuilder();
		int i=0;
        cleanFile("C:\\normalized_data_different_to_value.txt");	
        cleanFile("C:\\non_normalized_data_different_to_display.txt");	
        cleanFile("C:\\value_different_to_title.txt");	
        cleanFile("C:\\bibbase.bibid_not_found_in_bibtag.txt");	
		  ResultSet rs_bibbase=null,rs_bibtag=null,rs_acc=null,rs_index=null;
		try {
	      // Text after -- is an SQL line comment, so no row limit applies.
	      rs_bibbase=db.retrieveResultSet("select bibid,title from "+Config.getSchema()+".bibbase where date(updated) > '2010-03-01' --fetch first 10 rows only");
	      while (rs_bibbase.next()){	
	    		i++;
	    		if(i%500==0){
	    			System.out.println(i);
	    		}
	    		rs_bibtag=db.retrieveResultSet("select * from "+Config.getSchema()+".bibtag where bibid='"+rs_bibbase.getString("bibid")+"'");
	    		// Only the first bibtag row is read; a record with none goes to the fourth report.
	    		// An empty ind1 or ind2 makes charAt(0) throw, which lands in the generic catch
	    		// and skips writing every report.
	    		if(rs_bibtag.next()){//found tag
	    		   	rs_acc=db.retrieveResultSet("select * from "+Config.getSchema()+".accesspoint where tag='"+rs_bibtag.getString("tag")+"'");
		    		MarcTagDb mtdb=MarcTagDb.parse(rs_bibtag.getString("tag"), rs_bibtag.getInt("order"), rs_bibtag.getString("ind1").charAt(0), rs_bibtag.getString("ind2").charAt(0), rs_bibtag.getString("position"), rs_bibtag.getString("data"));
    				while (rs_acc.next()){	
	    					// The index query depends only on bibid and tag, so each access point
	    					// re-reads the same index rows and checks them against its own
	    					// normalized form.
	    					rs_index=db.retrieveResultSet("select * from "+Config.getSchema()+".idxtitle idxt, "+Config.getSchema()+".counttitle ct where idxt.valueid=ct.valueid and idxt.bibid='"+rs_bibbase.getString("bibid")+"' and idxt.tag='"+rs_bibtag.getString("tag")+"'");
	    					String non_normalized_data=mtdb.getDataExtendSpace(rs_acc.getString("subfield_list"));
	    					String normalized_data=IndexOperator.normalize(non_normalized_data,rs_acc.getString("search_type").charAt(0)); 					
	    					String fixed_len_normalized_data=UTF8tool.getString(normalized_data, IndexOperator.correctLength(rs_acc.getString("search_type").charAt(0)));
	    					String fixed_len_non_normalized_data=UTF8tool.getString(non_normalized_data, IndexOperator.correctLength(rs_acc.getString("search_type").charAt(0)));
	    					while (rs_index.next()){	
	    						// The else-if chain puts each index row in at most one report:
	    						// value mismatch first, display mismatch only when value matches,
	    						// value against display only when both match.
	    						if(!(fixed_len_normalized_data.equals(rs_index.getString("value")))){
	    							sb1.append("normalized_data="+normalized_data+" |value="+rs_index.getString("value")+" |search_type="+rs_acc.getString("search_type")+" |bibid="+rs_bibbase.getString("bibid")+" |tag="+rs_bibtag.getString("tag")+" |valueid="+rs_index.getString("valueid")+"\r\n");
	    						}else if(!(fixed_len_non_normalized_data.equals(rs_index.getString("display")))){
	    							sb2.append("non_normalized_data="+non_normalized_data+" |display="+rs_index.getString("display")+" |search_type="+rs_acc.getString("search_type")+" |bibid="+rs_bibbase.getString("bibid")+" |tag="+rs_bibtag.getString("tag")+" |valueid="+rs_index.getString("valueid")+"\r\n");
	    						}else if(!(rs_index.getString("value").equals(rs_index.getString("display")))){
	    							sb3.append("value="+rs_index.getString("value")+" |display="+rs_index.getString("display")+" |search_type="+rs_acc.getString("search_type")+" |bibid="+rs_bibbase.getString("bibid")+" |tag="+rs_bibtag.getString("tag")+" |valueid="+rs_index.getString("valueid")+"\r\n");
	    						}
	    			   		}
	    					db.releaseStatement(rs_index);
	    			   	}
	    				db.releaseStatement(rs_acc);
	    		}else{
	    			sb4.append("bibid="+rs_bibbase.getString("bibid")+"\r\n");
	    		}
	    		db.releaseStatement(rs_bibtag);
	    	}
			db.releaseStatement(rs_bibbase);
	    	System.out.println(i);
			writeToFile("C:\\normalized_data_different_to_value.txt",sb1.toString());
	    	writeToFile("C:\\non_normalized_data_different_to_display.txt",sb2.toString());
	    	writeToFile("C:\\value_different_to_title.txt",sb3.toString());
	    	writeToFile("C:\\bibbase.bibid_not_found_in_bibtag.txt",sb4.toString());
	    }
	    catch (SQLException e){
	    	System.err.println("SQL Error: "+ e.getMessage()+" i="+i);
	    }
	    catch (Exception e) {
	    	System.err.println("Error: "+ e.getMessage()+" i="+i);
	    }
	    finally{
	    	// Releases all four handles again, covering any left open when an exception stops the
	    	// loop.
	    	db.releaseStatement(rs_index); db.releaseStatement(rs_acc); db.releaseStatement(rs_bibtag); db.releaseStatement(rs_bibbase);
	    }
	}
	
	public static void main (String args[]) {	
        try{
	         Config.initial('a');
		    long start = System.currentTimeMillis();
	        Conflict conflict = new Conflict();
	        conflict.runChecking();      
	        long finish = System.currentTimeMillis();
	        long diff = finish - start;
	        // minutes:seconds
	        System.out.println("Totle time "+diff/(1000*60)+":"+diff/1000%60);
        }
        catch (Exception e) {//Catch exception if any
        	e.printStackTrace();
        }
	}
}
