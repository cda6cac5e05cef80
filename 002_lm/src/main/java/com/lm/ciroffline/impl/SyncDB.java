/*
 * Replays circulation transactions that were recorded offline into the library database.
 * synchronize walks an SWT table row by row and dispatches each row to checkIn, checkOut or renew.
 * Each of these looks up the item, patron and circulation ids through GetDB, runs the matching
 * workflow and commits. The handlers report back through the itm and ptn fields and the static
 * note, circid and code fields, which synchronize reads to build one comma-separated report line
 * per row and a list of counts. The shell is shared by the workflows and is disposed at the end of
 * each synchronize call.
 */
package com.lm.ciroffline.impl;

import com.lm.circulation.checkedout.impl.RenewWorkflow;
import com.lm.circulation.checkin.impl.CheckinWorkflow;
import com.lm.circulation.checkout.impl.CheckOutWorkflow;
import com.lm.circulation.common.impl.DatabaseCommit;
import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.circulation.common.model.CircTranRecord;
import com.lm.circulation.common.model.CirculationRecord;
import com.lm.circulation.common.model.ItemTitleRecord;
import com.lm.circulation.common.model.PatronRecord;
import com.lm.common.config.LmSession;
import com.lm.common.dboperator.bean.PatronClassRecord;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class SyncDB {
	
	/**
	 * Passed to every workflow; synchronize recreates it if an earlier call disposed it.
	 */
	private Shell shell = new Shell() ;
	private ItemTitleRecord itm;
	private PatronRecord ptn;
	/**
	 * These are static, so their values are shared by all SyncDB instances. note holds the failure
	 * reason of the last handled row, and code is set from outside through setCode.
	 */
	private static String code = "";
	private static int circid = -1;
	private static int note = 0;
	/**
	 * Neither list is cleared, so repeated synchronize calls append to the results of earlier
	 * calls.
	 */
	private List<String> report = new ArrayList<String>();
	private List<Integer> stat = new ArrayList<Integer>();
	
	/**
	 * read each row in the table synchronize transactions into library system one by one
	 */
	public String synchronize(Table table){
		
		boolean check = false;
		if(shell.isDisposed()) shell = new Shell();
		int count = 0;
		count = table.getItemCount();
		TableItem[] items = table.getItems();
		
		// table columns used:
		// 									1	-	transaction type
		// 									2	-	barcode of item
		// 									3	-	barcode of patron
		// 									4	-	date occured
		// 									5	-	due date
		int num = 0;						//success count
		int total = 0;	//total record
		int in = 0;
		int inFail = 0;
		int out = 0;
		int outFail = 0;
		int re = 0;
		int reFail = 0;
		int override = 0;

		// Rows are processed in table order, and each row's transaction is committed before the
		// next row starts.
		for(int i = 0; i < count; i++){
			StringBuilder buffer = new StringBuilder() ;
			String type = items[i].getText(1);
			// The type text in column 1 must match "Check In", "Check Out" or "Renew" exactly.
			if(type.equals("Check In")){
				check = checkIn(items[i].getText(2),items[i].getText(4));
				if(check) in++;
				else inFail++;
							
			} else if (type.equals("Check Out")){
				check = checkOut(items[i].getText(2), items[i].getText(3), items[i].getText(4), items[i].getText(5));
				if(check) out++;
				else outFail++;
							
			} else if (type.equals("Renew")){
				check = renew(items[i].getText(2),items[i].getText(4),items[i].getText(5));
				if(check) re++;
				else reFail++;			
			}
			
			// create report for each transaction			
			total++; buffer.append(total); buffer.append(",");
			// A report line holds the running row number, the type and the occurrence date, then
			// patron and title (on success) or barcodes (on failure), then the note, the override
			// code and the item status.
			buffer.append(type); buffer.append(",");
			buffer.append(items[i].getText(4)); buffer.append(",");
			
			if(check){
				buffer.append(getPtn().getFname()); buffer.append(" "); buffer.append(getPtn().getLname()); buffer.append(",");
				// The title is cut at its first comma so that it cannot add a field to the
				// comma-separated line: "Intro, Volume 2" is written as "Intro".
				if(getItm().getTitle().indexOf(",")!= -1){
					buffer.append(getItm().getTitle().substring(0, getItm().getTitle().indexOf(","))); 
				} else
					buffer.append(getItm().getTitle());
				buffer.append(",");
				buffer.append("Success");buffer.append(",");
				num++;							
			} else{
				// On failure the raw patron barcode from column 3 and item barcode from column 2
				// are written instead of looked-up names.
				buffer.append(items[i].getText(3)); buffer.append(",");
				buffer.append(items[i].getText(2)); buffer.append(",");
				buffer.append("Fail");buffer.append(",");
			}
			
			// Note codes: -1 invalid item, -2 invalid patron, -3 workflow or commit failure or a
			// duplicate checkout, -4 patron missing for check-in or renew.
			if(note == 0) buffer.append(" ");
			if(note == -1) buffer.append("Invalid item");
			if(note == -2) buffer.append("Invalid patron");
			if(note == -3) buffer.append("Synchronization failed");
			if(note == -4) buffer.append("Invalid circulation");
			buffer.append(",");
			// A non-empty code is written and counted as an override; it is not cleared here, so
			// it applies to each later row until setCode changes it.
			if(getCode().equals(""))buffer.append("-");
			else {buffer.append(getCode()); override++;}
			
			buffer.append(",");
			if(getItm() == null) buffer.append("-");
			else
				buffer.append(getItm().getItem_status());
			// note and itm are reset so the next row does not inherit this row's reason or item
			// status.
			note = 0;
			setItm(null);
			report.add(buffer.toString());
		}
		
		// collect statistics
		stat.add(total);
		// Fixed order: total, successes, overrides, check-ins, failed check-ins, check-outs,
		// failed check-outs, renewals, failed renewals.
		stat.add(num);
		stat.add(override);
		stat.add(in);
		stat.add(inFail);
		stat.add(out);
		stat.add(outFail);
		stat.add(re);
		stat.add(reFail);
		shell.dispose();
		String msg = new String();
		// The failure count is derived as total minus successes.
		msg = new StringBuilder("Succes: ").append(num).append("\nFail: ").append(total - num)
				.append("\nTotal: ").append(total).toString();
		return msg;
	}
	
	/**
	 * check in a transaction into library system
	 */
	private boolean checkIn(String itemBarcode, String dateOccured){
		
		// Only the item barcode is recorded for a check-in, so the patron and open circulation are
		// derived from the item.
		int itemID = GetDB.getItemID(itemBarcode);
		int ptnID = GetDB.getPtnIDfromItem(itemBarcode);
		int circID = GetDB.getCircID(itemID);
		ItemTitleRecord item = ModelDbConnector.retrieveItem(itemID);
		PatronRecord patron = ModelDbConnector.retrievePatron(ptnID); 
		CircTranRecord circtran = ModelDbConnector.retrieveCircTran(circID);
		CheckinWorkflow inWorkflow = new CheckinWorkflow(shell);
		
		// check for complete data
		if(item == null){
			note = -1;
			return false;
		}else setItm(item);
		
		if(patron == null){
			note = -4;
			return false;
		}else setPtn(patron);
		
		CirculationRecord circulationRecord = new CirculationRecord(item, patron, 1);
		circulationRecord.setCirctran(circtran);
		circulationRecord.setStaff(LmSession.getCurrentStaff());
		
		//sync data
		int result = inWorkflow.checkIn(circulationRecord, circID, convertDate(dateOccured), false, null);
		
		// Because of short-circuiting, the commit runs only when the workflow returns 1; a failure
		// in either step sets note -3.
		if(result == 1 && 
			 DatabaseCommit.finish(true,true)) {
			// The item is read again after the commit so the report shows its updated status.
			circid = circulationRecord.getCirctran().getCircid();
			item = ModelDbConnector.retrieveItem(itemID);
			setItm(item);
			return true;
		} else{
			note = -3;
			return false;
		}
		
	}

	/**
	 * check out a transaction into library system
	 */
	private boolean checkOut(String itemBarcode, String ptnBarcode, String dateOccured, String dueDate){
		
		int itemID = GetDB.getItemID(itemBarcode);
		// Unlike check-in and renew, the patron comes from its own barcode in column 3.
		int ptnID = GetDB.getPtnID(ptnBarcode);
		
		// check for duplicated transaction
		CircTranRecord circtran = ModelDbConnector.retrieveCircTran(itemID, ptnID, 'o');		
		// An existing circulation of type 'o' for this item and patron marks the row as a
		// duplicate, which is reported as failure -3 without running the workflow.
		if(circtran == null){	
			// creating new checkout
			ItemTitleRecord item = ModelDbConnector.retrieveItem(itemID);
			PatronRecord patron = ModelDbConnector.retrievePatron(ptnID); 
			// The patron class is looked up only when the patron exists, which avoids calling
			// getPtnclassid on null.
			PatronClassRecord patronClass = patron == null ? null : ModelDbConnector.retrievePatronClass(patron.getPtnclassid());
			
			// check for complete data
			if(item == null){
				note = -1;
				return false;
			}else setItm(item);
			
			if(patron == null){
				note = -2;
				return false;
			}else setPtn(patron);
			
			CheckOutWorkflow outWorkflow = new CheckOutWorkflow(shell);
					
			CirculationRecord circulationRecord = new CirculationRecord(item, patron, 0);
			circulationRecord.setPatronClass(patronClass);
			circulationRecord.setStaff(LmSession.getCurrentStaff());

			//sync data
			int result = outWorkflow.checkOut(circulationRecord, convertDate(dateOccured), convertDate(dueDate), false, null);
		
			if(result == 1 &&
					DatabaseCommit.finish(true,true)){
				circid = circulationRecord.getCirctran().getCircid();
				item = ModelDbConnector.retrieveItem(itemID);
				setItm(item);
				return true;
			} else {
				note = -3;
				return false;
			}
		}else {
			note = -3;
			return false;
		}
	}
	
	/**
	 * renew a transaction into library system
	 */
	private boolean renew(String itemBarcode, String dateOccured, String dueDate){
		
		int itemID = GetDB.getItemID(itemBarcode);
		// As with check-in, the patron and circulation are found from the item barcode.
		int ptnID = GetDB.getPtnIDfromItem(itemBarcode);
		int circID = GetDB.getCircID(itemID);
		
		RenewWorkflow workflow = new RenewWorkflow();
		ItemTitleRecord item = ModelDbConnector.retrieveItem(itemID);
		PatronRecord patron = ModelDbConnector.retrievePatron(ptnID); 
		PatronClassRecord patronClass = patron == null ? null : ModelDbConnector.retrievePatronClass(patron.getPtnclassid());
		CircTranRecord circtran = ModelDbConnector.retrieveCircTran(circID);
		
		// check for complete data
		if(item == null){
			note = -1;
			return false;
		}else setItm(item);
		
		if(patron == null){
			note = -4;
			return false;
		}else setPtn(patron);
		
		// The item is not passed to this constructor and is set separately on the next lines.
		CirculationRecord circulationRecord = new CirculationRecord(patron, 
				patronClass, null, 3);

		circulationRecord.setStaff(LmSession.getCurrentStaff());
		circulationRecord.setItem(item);					
		circulationRecord.setCirctran(circtran);
		
		//sync data
		int result = workflow.renew(circulationRecord, convertDate(dateOccured), convertDate(dueDate), false, null);
		
		if (result == 1 &&
				DatabaseCommit.finish(true,true)) {
			circid = circulationRecord.getCirctran().getCircid();
			item = ModelDbConnector.retrieveItem(itemID);
			setItm(item);
			return true;
		} else{
			note = -3;
			return false;
		}
	}
	
	/**
	 * method to convert date time into timestamp
	 */
	private Timestamp convertDate(String date){
		// Parses "yyyy-MM-dd HH:mm:ss" with US locale rules; unparseable text prints a stack trace
		// and returns null.
		Timestamp timeStampDate = null;
		try {
	        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	        Date dateTmp = formatter.parse(date);
	        dateTmp.setYear(dateTmp.getYear());
	        timeStampDate = new Timestamp(dateTmp.getTime());                 
	    } catch (ParseException e) {
	        e.printStackTrace();
		}
		return timeStampDate;
	}
	
	/**
	 * get the report rows
	 */
	public List<String> getReport(){
		// The live list is returned, so caller changes affect later synchronize calls.
		return report;
	}
	
	/**
	 * get number of success/ fail/ total transaction
	 */
	public List<Integer> getStat(){
		return stat;
	}
	
	
	public ItemTitleRecord getItm() {
		return itm;
	}


	public void setItm(ItemTitleRecord item) {
		this.itm = item;
	}


	public PatronRecord getPtn() {
		return ptn;
	}


	public void setPtn(PatronRecord ptn) {
		this.ptn = ptn;
	}


	/**
	 * An instance getter over the static field set by the static setCode.
	 */
	public String getCode(){
		return code;
	}
	
	
	public static void setCode(String s){
		code = s;
	}
	
}
