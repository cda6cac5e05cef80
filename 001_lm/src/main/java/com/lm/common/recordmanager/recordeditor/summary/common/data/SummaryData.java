/*
 * Holds the item records attached to the current record of a REContext, reloads them from the
 * database on request, and then notifies registered RefreshEvent listeners. refreshItems empties
 * the list and asks getStatus. Only when the status is normal does it load the attached records,
 * commit, and keep the ones whose REC_STATE is not "d". It then calls refreshDone on a snapshot of
 * the listeners. getStatus recomputes the status on every call from the context and from the
 * loadFailed flag left by the last refresh. A listener must be added before refreshItems runs to
 * be told of that refresh.
 */
package com.lm.common.recordmanager.recordeditor.summary.common.data;

import com.lm.common.db.DbConfig;
import com.lm.common.record.LMRecord;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.common.recordmanager.recordeditor.REContext;
import com.lm.common.recordmanager.recordeditor.summary.common.event.RefreshEvent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Spec: 存放中間資料，以及向資料庫提取資料
 */
public class SummaryData{
	
	/**正常狀態*/
	public static final int STATUS_NORMAL = 1;
	/**記錄被刪除狀態*/
	public static final int STATUS_RECORDDELETED = -1;
	/**不正常狀態*/
	public static final int STATUS_ABNORMAL = -2;
	
	/**
	 * Context whose current record supplies the record id used to load items and the REC_STATE
	 * that getStatus checks.
	 */
	private REContext reContext;
	/**
	 * Emptied at the start of every refresh, so it stays empty after a failed load or whenever the
	 * status is not normal.
	 */
	private List  		itemList  = new ArrayList();
	/**
	 * 記錄狀態:<br>
	 * STATUS_NORMAL 1<br>
	 * STATUS_RECORDDELETED -1<br>
	 * STATUS_ABNORMAL -2
	 */
	private int status = STATUS_NORMAL;
	
	/**
	 * Listeners are never removed. All of them are notified after every refresh that ends without
	 * an exception, even when nothing was loaded.
	 */
	private List 		refreshItemEventList = new ArrayList();
	
	/**
	 * Set by a failed refresh and cleared at the start of the next one. While it is set, getStatus
	 * reports STATUS_ABNORMAL unless an earlier check in getStatus applies.
	 */
	private boolean loadFailed = false;
	
	/**
	 * SummaryData 建構子
	 */
	public SummaryData(REContext reContext){
		this.reContext = reContext;
		
		System.out.println(">-->"+this.reContext.getCurrentRecord().getRecordId());
	}
	
	/**
	 * @return Returns the reContext.
	 */
	public REContext getReContext() {
		return reContext;
	}
	
	/**
	 * @param reContext The reContext to set.
	 */
	public void setReContext(REContext reContext) {
		this.reContext = reContext;
	}
	
	/**
	 * Returns the live list, not a copy, so its contents change at the next refresh.
	 */
	public List getItemList(){
		return itemList;
	}
	
	public void refreshItems(){
		try{
     		itemList.clear();
     		// Cleared before the status check. If the flag stayed true, getStatus would keep
     		// returning STATUS_ABNORMAL and a later refresh could never reload.
     		loadFailed = false;
     		if(getStatus()==STATUS_NORMAL){
				List list = RecordOperator.loadAttachedRecord(reContext.getCurrentRecord().getRecordId(), 'i');
	     		// A null result is handled like any other failure: the generic catch sets
	     		// loadFailed and STATUS_ABNORMAL, and no listener is notified.
	     		if(list == null){
					throw new Exception("error load attached record");
	     		}
         		DbConfig.getInstance().commit();
				// an item deleted in the browser keeps its link to the record; it is no longer one
				// of its items
				for (Object o : list) {
					// The match is exact and case-sensitive, and a null REC_STATE counts as not
					// deleted. getStatus, by contrast, ignores case.
					if (!"d".equals(((LMRecord) o).getFixedField().getValue("REC_STATE"))) {
						itemList.add(o);
					}
				}
				status =STATUS_NORMAL;
     		}
         	// Iterates over a copy, so a listener that registers another listener inside
         	// refreshDone does not disturb the loop. The new listener is first called on the next
         	// refresh.
         	List temp = new ArrayList(refreshItemEventList);
         	for(Iterator i = temp.iterator(); i.hasNext();){
         		RefreshEvent refreshItemEvent = (RefreshEvent) i.next();
         		refreshItemEvent.refreshDone();
     		}
     	}
     	catch(SQLException e){
     		loadFailed = true;
     		status =STATUS_ABNORMAL;
     		new ArrayList();
     		e.printStackTrace();
     	}
     	catch(Exception e){
     		loadFailed = true;
     		status =STATUS_ABNORMAL;
     		new ArrayList();
     		e.printStackTrace();
     	}
	}
	
	public void addRefreshItemListener(RefreshEvent refreshItemEvent){
		refreshItemEventList.add(refreshItemEvent);
	}
	
	/**
	 * 取得記錄狀態
	 * @return int STATUS_NORMAL, STATUS_RECORDDELETED or STATUS_ABNORMAL
	 */
	public int getStatus(){
		// The field is reset and recomputed on each call. Checks run in order: missing context or
		// an empty record id list, then a deleted current record, then load failure. Example: a
		// current record with REC_STATE "D" and loadFailed true gives STATUS_RECORDDELETED.
		status =STATUS_NORMAL;
		if(reContext==null||reContext.getRecordIdList().size()==0)
			status =STATUS_ABNORMAL;
		else if(reContext.getCurrentRecord().getFixedField().getValue("REC_STATE").equalsIgnoreCase("d"))
			status =STATUS_RECORDDELETED;
		else if(loadFailed)
			status =STATUS_ABNORMAL;
		
		return status;
	}
}
