package com.lm.acquisition.order.controller;

import com.lm.acquisition.common.AcqPrintLetter;
import com.lm.acquisition.common.FundOperator;
import com.lm.acquisition.common.OrderOperator;
import com.lm.acquisition.common.RequestOperator;
import com.lm.acquisition.common.VendorOperator;
import com.lm.acquisition.common.record.AcqOrderLocFundRecord;
import com.lm.acquisition.common.record.AcqOrderLocRecord;
import com.lm.acquisition.common.record.AcqOrderRecord;
import com.lm.acquisition.common.record.AcqPORecord;
import com.lm.acquisition.common.record.AcqRequestRecord;
import com.lm.acquisition.common.record.PatronRequestRecord;
import com.lm.acquisition.common.record.ResourceInfo;
import com.lm.acquisition.common.record.VendorRecord;
import com.lm.acquisition.notice.AcqNoticeOperator;
import com.lm.acquisition.order.PrintPO;
import com.lm.acquisition.order.ui.BibIdChoose;
import com.lm.acquisition.order.ui.SendSelection;
import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.circulation.common.model.PatronRecord;
import com.lm.common.config.Config;
import com.lm.common.config.LmConfig;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.bean.ClaimRuleRecord;
import com.lm.common.dboperator.bean.LocationRecord;
import com.lm.common.dboperator.bean.ShelfRecord;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.notice.NoticeMsgParams;
import com.lm.common.recordmetadata.BranchAndLocation;
import com.lm.management.admin.model.LocationRow;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Shell;

/**
 * OrderManagementWorkFlow is controller class for workflows of purchase order on User Interface.
 * In this class describes how the operating functions organised.
 */
public class OrderManagementWorkFlow {
	
	/**
	 * check purchase orders when user enter purchase order mainUI and update status to late,
	 * if purchase orders deliver date is before system date.
	 * @param POList				purchase orders array list
	 * @return constant             1 = no error happened, -1 = error happened
	 */
	public static int checkPOLate(ArrayList<AcqPORecord> POList){
		boolean change = false; //change status
		Date today = LmSession.getSystemDate();
		for(int i = 0;i<POList.size();i++){
			AcqPORecord poRecord = POList.get(i);
			// Only POs still in 'o' whose deliver date is before the system date become late. POs
			// already in 'l' or other states are left alone.
			if(poRecord.getPO_Status()== 'o' && DateOperator.compareDate(today,poRecord.getDeliver())>0){
				poRecord.setPO_Status('l');
				// An early -1 returns before the commit below, so nothing in this call is
				// committed by it.
				if(OrderOperator.updatePO(poRecord)==-1) return -1;
				if(OrderOperator.insertPOUpdateHist(poRecord.getPOId(),'l')==-1) return -1;
				for(int j = 0;j<poRecord.countOrder();j++){
					AcqOrderRecord orderRecord = poRecord.getOrderRecord(j);
					orderRecord.setStatus('l');
					if(OrderOperator.updateOrder(orderRecord)==-1) return -1;
				}
				change = true;
				}
		}
		// Commits only when at least one PO changed, so a list with no late POs causes no database
		// write.
		if(change){
			DbParam db = DbConfig.getInstance();
			try {
				db.commit();
			} catch (SQLException e) {
				e.printStackTrace();
				return -1;
			}
		}
		return 1;
	}
	
	/**
	 * to create new purchase order from PO record.
	 * PO & PO update history & order & request records will be inserted into database.
	 * @param PORecord				an object of purchase order
	 * @return constant             1 = no error happened, -1 = error happened
	 */
	public static int createNewPO(AcqPORecord PORecord){
		// The PO is inserted first to obtain its id. The history row and every order refer to it.
		// This method does not commit.
		int POId = OrderOperator.insertPO(PORecord);
		if(POId==-1) return -1;
		PORecord.setPOId(POId);
		if(OrderOperator.insertPOUpdateHist(POId,OrderOperator.PO_ACTION_CREATE)==-1) return -1;
		for(int i=0;i<PORecord.countOrder();i++){
			AcqOrderRecord order = PORecord.getOrderRecord(i);
			if(createOrder(order,POId)==-1) return -1;
		}
		return 1;
	}
	
	
	
	/**
	 * Creating order from given order record and purchase order id.
	 * Order, Order update history, Request, Patron Request, and New Bib Info records 
	 * will be inserted into database.
	 * @param orderRecord			an object of order
	 * @param POID					purchase order id
	 * @return constant             1 = no error happened, -1 = error happened
	 */
	public static int createOrder(AcqOrderRecord orderRecord, int POID){
		int reqId = -1;
		int orderId = -1;
		// A negative bib id means no bibliographic record exists yet. The new id is copied into
		// the request as well, so the request insert below uses it.
		if(orderRecord.getBibId()<0){
			int bibId = OrderOperator.createBib(orderRecord);
			orderRecord.setBibId(bibId);
			orderRecord.getRequest().setBibId(bibId);
		}
		// The request is inserted first because the patron requests and the order both need its
		// generated id.
		reqId = OrderOperator.insertRequest(orderRecord);
		if(reqId==-1) return -1;
		orderRecord.getRequest().setReqId(reqId);
		for(int j =0; j<orderRecord.getRequest().countRequest();j++){
			orderRecord.getRequest().getPatronRequest(j).setReqId(reqId);
			if(OrderOperator.insertPatronRequest(orderRecord.getRequest().getPatronRequest(j),reqId)==-1) return -1;
		}
		orderId = OrderOperator.insertOrder(orderRecord,POID,reqId);
		if(orderId==-1) return -1;
		orderRecord.setOrderId(orderId);
		if(OrderOperator.insertOrderHist(orderId,OrderOperator.ORDER_ACTION_CREATE)==-1) return -1;
		return 1;
	}
	
	/**
	 * delete purchase order from given object of PO
	 * After that, reserved funds are released and the vendor record is updated if the PO was ordered.
	 * Interested patrons and the vendor are notified.
	 * @param PORecord				an object of purchase order
	 * @return constant             1 = no error happened, -1 = error happened
	 */
	public static int deletePO(AcqPORecord PORecord, Shell shell){
		// variable to store old PO status, this will be use to check whether to update vendor or no
		char oldPO_Status = PORecord.getPO_Status();
		PORecord.setPO_Status('d');
		if(OrderOperator.updatePO(PORecord)==-1) return -1;
		if(OrderOperator.insertPOUpdateHist(PORecord.getPOId(),OrderOperator.PO_ACTION_DELETE)==-1) return -1;
		// Funds are released before any order is marked deleted. The result of this step is not
		// checked.
		deleteReserveFund(PORecord);
		//check whether PO is already to confirm or no
		if(oldPO_Status=='o'){
			VendorRecord vendorRecord = ModelDbConnector.retrieveVendorRecord(PORecord.getVenId());
			vendorRecord.setOngoing_order(vendorRecord.getOngoing_order()-PORecord.countOrder());
			vendorRecord.setCancel_order(vendorRecord.getCancel_order()+PORecord.countOrder());
			vendorRecord.setUnpaid_amnt(vendorRecord.getUnpaid_amnt()-PORecord.getPO_Price());
			if(OrderOperator.updateVendor(vendorRecord)==-1) return -1;
		}
		for(int i=0;i<PORecord.countOrder();i++){
			AcqOrderRecord orderRecord = PORecord.getOrderRecord(i);
			orderRecord.setStatus('d');
			if(OrderOperator.updateOrder(orderRecord)==-1) return -1;
			if(OrderOperator.insertOrderHist(orderRecord.getOrderId(),OrderOperator.ORDER_ACTION_DELETE)==-1) return -1;
			AcqRequestRecord requestRecord = orderRecord.getRequest();
			// A PO with a price request id puts its requests back to 'p'. Otherwise they return to
			// 'n'.
			if(PORecord.getPriceReqID()!=-1){
				requestRecord.setStatus('p');
			}else requestRecord.setStatus('n');
			if(OrderOperator.updateRequest(requestRecord)==-1) return -1;
		}
		// Patron and vendor notices go out only after the commit succeeds. If the commit throws,
		// no one is told of a cancellation that was not stored.
		DbParam db = DbConfig.getInstance();
		try {
			db.commit();
			notifyOrderToPatron(PORecord, shell);
			notifyCancelOrderToVendor(PORecord, shell);
		} catch (SQLException e) {
			e.printStackTrace();
			return -1;
		}
		return 1;
	}
	
	/**
	 * confirm purchase order after created, to this function call, PO and order status changed to ordered or sent order.
	 * The most important work of this function is to send purchase order into vendor.
	 * @param PORecord				an object of purchase order
	 * @param shell					parent shell of UI
	 * @return constant             1 = no error happened, -1 = error happened
	 */
	public static int confirmOrder(AcqPORecord PORecord, Shell shell){
		int staffId = LmSession.getCurrentStaff().getStaffId();
		// variable to store old PO status, this will be use to check whether to update vendor or no
		char oldPO_Status = PORecord.getPO_Status();
		PORecord.setOrder_By(staffId);
		PORecord.setPO_Status('o');
		PORecord.plusRevision(); //increase revision by one
		if(OrderOperator.updatePO(PORecord)==-1) return -1;
		if(OrderOperator.insertPOUpdateHist(PORecord.getPOId(),OrderOperator.PO_ACTION_SEND_ORDER)==-1) return -1;
		for(int i=0;i<PORecord.countOrder();i++){
			AcqOrderRecord orderRecord= PORecord.getOrderRecord(i);
			orderRecord.setStatus('s');
			if(OrderOperator.updateOrder(orderRecord)==-1) return -1;
			AcqRequestRecord RequestRecord = orderRecord.getRequest();
			RequestRecord.setStatus('o');
			if(OrderOperator.updateRequest(RequestRecord)==-1) return -1;
		}
		// Vendor counters grow only on the first move to 'o'. deletePO undoes the same amounts
		// only when the PO was 'o', so the two must stay in step.
		if(oldPO_Status!='o'){
			VendorRecord vendorRecord = ModelDbConnector.retrieveVendorRecord(PORecord.getVenId());
			vendorRecord.setOngoing_order(vendorRecord.getOngoing_order()+PORecord.countOrder());
			vendorRecord.setUnpaid_amnt(vendorRecord.getUnpaid_amnt()+PORecord.getPO_Price());
			vendorRecord.setTotal_order(vendorRecord.getTotal_order()+PORecord.countOrder());
			if(OrderOperator.updateVendor(vendorRecord)==-1) return -1;
		}
		// The dialog's choice decides the vendor channel: 'e' sends a notice, and any other value
		// prints the PO.
		SendSelection sendSelection = new SendSelection(shell);
		char selection = sendSelection.open();
		if(oldPO_Status!='o')notifyOrderToPatron(PORecord, shell);
		if(selection=='e' ) notifyOrderToVendor(shell,PORecord);
		else printOrderToVendor(shell,PORecord);
		// A successful send ends with 1, so callers can tell success from a failed update by
		// this value.
		return 1;
	}
	
	/**
	 * find exchange rate of specified currency type.
	 * If no rate is found, 1 is returned. 
	 * @param currencyType			currency type to be found exchange rate
	 * @return exchangeRate        	exchange rate of specified currency type
	 */
	public static double getExchangeRate(String currencyType){
		// 1.0 is kept when no row matches or the query fails. If several rows match, the last one
		// read wins.
		double exchangeRate = 1.0;
		// quotes are doubled so the value stays a single SQL string literal
		final String sql ="SELECT EXCHANGERATE FROM "
			+Config.getSchema()+".CURRENCY_RATE WHERE CURRENCYCODE = '"+String.valueOf(currencyType).replace("'", "''")+"'";
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			ResultSetMetaData metaData = rs.getMetaData();
			// Columns are read by position through the metadata name. The SELECT column order must
			// stay as written.
			while (rs.next()) {
				exchangeRate = rs.getDouble(metaData.getColumnName(1));
			}
		} catch (SQLException e1) {
			Logger.getLogger(ManualOrderEvent.class).error("Error while execute sql : '"+sql+"'", e1);
		}finally{
			db.releaseStatement(rs);
		}
		return exchangeRate;
	}
	
	
	
	/**
	 * load shelf list from data base
	 * @return shelfList				array list object of shelf records
	 */
	public static ArrayList<ShelfRecord> loadShelf() {
		// On an SQL error the rows read so far are returned, so an empty list can mean failure as
		// well as no shelves.
		final String sql = "SELECT SHELFID,TH_NAME FROM " + Config.getSchema() + ".SHELF ORDER BY SHELFID";
		ArrayList<ShelfRecord> shelfList = new ArrayList<ShelfRecord>();
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			ResultSetMetaData metaData = rs.getMetaData();
			while (rs.next()) {
				ShelfRecord shelfRecord = new ShelfRecord();
				shelfRecord.setShelfid(rs.getInt(metaData.getColumnName(1)));
				shelfRecord.setTh_name(rs.getString(metaData.getColumnName(2)));
				shelfList.add(shelfRecord);
			}
		} catch (SQLException e1) {
			Logger.getLogger(ManualOrderEvent.class).error("Error while execute sql : '" + sql + "'", e1);
		} finally {
			db.releaseStatement(rs);
		}
		return shelfList;
	}
	
	/**
	 * load location list from the branch and location set
	 * @return locationList				array list object of location records
	 */
	public static ArrayList<LocationRecord> loadLocation() {
		LocationRow[] locations = BranchAndLocation.getLocationSet().getDataSet();
		ArrayList<LocationRecord> locationList = new ArrayList<LocationRecord>();
		for (int i=0; i < locations.length; i++) {
			LocationRecord location = new LocationRecord();
			location.setLocId(locations[i].getLocId());
			location.setEn_Name(locations[i].getEn_Name());
			location.setTh_Name(locations[i].getTh_Name());
			locationList.add(location);
		}
		return locationList;
	}
	
	/**
	 * load claim rule from data base
	 * @return cliamRuleList			array list object of cliam rule records
	 */
	public static ArrayList<ClaimRuleRecord> loadClaimRule() {
		// Claim rules with an empty name are left out of the list.
		final String sql = "SELECT CLAIMRULEID,NAME FROM " + Config.getSchema() + ".CLAIMRULE WHERE NAME!='' ORDER BY CLAIMRULEID";
		ArrayList<ClaimRuleRecord> cliamRuleList = new ArrayList<ClaimRuleRecord>();
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			ResultSetMetaData metaData = rs.getMetaData();
			while (rs.next()) {
				ClaimRuleRecord claimRecord = new ClaimRuleRecord();
				claimRecord.setClaimruleid(rs.getInt(metaData.getColumnName(1)));
				claimRecord.setName(rs.getString(metaData.getColumnName(2)));
				cliamRuleList.add(claimRecord);
			}
		} catch (SQLException e1) {
			Logger.getLogger(ManualOrderEvent.class).error("Error while execute sql : '" + sql + "'", e1);
		} finally {
			db.releaseStatement(rs);
		}
		return cliamRuleList;
	}

	/**
	 * notify order to interested patrons
	 * @param PORecord				an object of purchase order
	 */
	private static void notifyOrderToPatron(AcqPORecord PORecord, Shell shell) {
		// Requests are grouped by patron id, so a patron with several requests in this PO gets one
		// notice. Only patron requests with notify status 'y' are included.
		Map<Integer, ArrayList<AcqRequestRecord>> ptnRequests = new HashMap<Integer, ArrayList<AcqRequestRecord>>();
		for (int i = 0; i < PORecord.countOrder(); i++) {
			AcqOrderRecord order = PORecord.getOrderRecord(i);
			AcqRequestRecord request = order.getRequest();
			for (int j = 0; j < request.getPatronList().size(); j++) {
				PatronRequestRecord ptnRequest = request.getPatronRequest(j);
				if (ptnRequest.getNotifyStatus() == 'y') {
					if (!ptnRequests.containsKey(ptnRequest.getPtnId())) ptnRequests.put(ptnRequest.getPtnId(), new ArrayList<AcqRequestRecord>());
					ptnRequests.get(ptnRequest.getPtnId()).add(request);
				}
			}
		}
		ArrayList<Integer> ptns = new ArrayList<Integer>(ptnRequests.keySet());
		for (int i = 0; i < ptns.size(); i++) {
			// Patrons that cannot be retrieved are skipped without notice.
			PatronRecord ptn = ModelDbConnector.retrievePatron(ptns.get(i));
			if (ptn != null) {
				AcqNoticeOperator notice = new AcqNoticeOperator();
				NoticeMsgParams msgParams = new NoticeMsgParams();
				StringBuffer titles = new StringBuffer();
				// The title list covers every order in the PO, not only the ones this patron
				// requested.
				for (int j = 0; j < PORecord.getOrderList().size(); j++) {
					titles.append(PORecord.getOrderRecord(j).getRequest().getTitle() + "\n");
				}
				msgParams.add(String.valueOf(PORecord.getPOId()));
				msgParams.add(titles.toString());
				msgParams.add(StringOperator.toDecimalString(PORecord
						.getPO_Price(), true));
				// Both branches send the notice. A patron whose preference is not 'e' also gets a
				// printed letter.
				if (ptn.getCommPref() == 'e') {
					notice.notifyPatron(ptn.getPtnid(),
							3, 'r',
							msgParams, -1, PORecord.getPOId(), false);
				} else {
					notice.notifyPatron(ptn.getPtnid(),
							3, 'r',
							msgParams, -1, PORecord.getPOId(), false);
					printOrderToPatron(shell, ptn, PORecord);
				}
			}
		}
	}

	/**
	 * notify order to vendor. 
	 * @param shell					parent shell of UI
	 * @param PORecord				an object of purchase order
	 */
	private static void notifyOrderToVendor(Shell shell, AcqPORecord PORecord) {
		VendorRecord vendor = VendorOperator.getVendor(PORecord.getVenId());
		AcqNoticeOperator notice = new AcqNoticeOperator();
		NoticeMsgParams msgParams = new NoticeMsgParams();
		StringBuffer titles = new StringBuffer();
		for (int j = 0; j < PORecord.getOrderList().size(); j++) {
			titles.append(PORecord.getOrderRecord(j).getRequest().getTitle() + "\n");
		}
		msgParams.add(String.valueOf(PORecord.getPOId()));
		msgParams.add(DateOperator.toDateTimeLocaleString(LmSession
				.getSystemDate()));
		msgParams.add(titles.toString());
		// Both branches send the notice. A vendor whose preference is not 'e' also gets the PO
		// printed.
		if (vendor.getComm_pref() == 'e') {
			notice.notifyVendor(vendor.getVenid(), 5,
							'o', msgParams, -1, PORecord.getPOId(), false);
		} else {
			notice.notifyVendor(vendor.getVenid(), 5,
							'o', msgParams, -1, PORecord.getPOId(), false);
			printOrderToVendor(shell, PORecord);
		}
	}

	/**
	 * notify the vendor that the purchase order is cancelled.
	 * @param PORecord				an object of purchase order
	 */
	private static void notifyCancelOrderToVendor(AcqPORecord PORecord, Shell shell) {
		VendorRecord vendor = VendorOperator.getVendor(PORecord.getVenId());
		AcqNoticeOperator notice = new AcqNoticeOperator();
		NoticeMsgParams msgParams = new NoticeMsgParams();
		StringBuffer titles = new StringBuffer();
		for (int j = 0; j < PORecord.getOrderList().size(); j++) {
			titles.append(PORecord.getOrderRecord(j).getRequest().getTitle() + "\n");
		}
		msgParams.add(titles.toString());
		// Both branches send the cancel notice. A vendor whose preference is not 'e' also gets a
		// printed cancel letter.
		if (vendor.getComm_pref() == 'e') {
			notice.notifyVendor(vendor.getVenid(),7,
				'o', msgParams, -1,PORecord.getPOId(), false);
		} else {
			notice.notifyVendor(vendor.getVenid(),7,
				'o', msgParams, -1,PORecord.getPOId(), false);
			printCancelOrderToVendor(PORecord, shell);
		}
	}

	/**
	 * print order status to patron 
	 * @param ptn				patron record which interested in purchase order
	 * @param PORecord			purchase order object
	 */
	private static void printOrderToPatron(Shell shell, PatronRecord ptn,AcqPORecord PORecord) {
		// The caller's shell: under GTK no shell is active yet right after a dialog closes.
		AcqPrintLetter printLetter = new AcqPrintLetter(shell);
		ArrayList<ResourceInfo> resources = new ArrayList<ResourceInfo>();
		for (int j = 0; j < PORecord.getOrderList().size(); j++) {
			resources.add(PORecord.getOrderRecord(j).getRequest());
		}
		printLetter.printOrderStatus(ptn.getPtnid(),
				"Example-Library Acquisition "
						+ LmConfig.getValue(18), resources,
				null);
	}
	
	/**
	 * print purchase order to vendor
	 * @param shell				parent shell of UI
	 * @param PORecord			purchase order object to be send to vendor
	 */
	private static void printOrderToVendor(Shell shell,AcqPORecord PORecord){
		PrintPO print = new PrintPO();
		print.printPO(shell,PORecord.getPOId());
	}

	/**
	 * print cancel purchase order to vendor
	 * @param PORecord			purchase order object to cancel
	 */
	private static void printCancelOrderToVendor(AcqPORecord PORecord, Shell shell) {
		VendorRecord vendor = VendorOperator.getVendor(PORecord.getVenId());
		// The caller's shell: under GTK no shell is active yet right after the reason dialog closes.
		AcqPrintLetter printLetter = new AcqPrintLetter(shell);
		printLetter.printCancelOrder(vendor.getVenid(),new StringBuilder("Example-Library Acquisition ")
						.append(LmConfig.getValue(18)).toString(),PORecord);
	}

	/**
	 * delete reserve fund of each order in purchase order.
	 * distribute amount of reserve fund is stored in object of order.
	 * @param PORecord			purchase order object to delete reserve fund
	 */
	private static void deleteReserveFund(AcqPORecord PORecord) {
		for (int i = 0; i < PORecord.countOrder(); i++) {
			AcqOrderRecord OrderRecord = PORecord.getOrderRecord(i);
			for (int j = 0; j < OrderRecord.countOrderLoc(); j++) {
				AcqOrderLocRecord OrderLocRecord = OrderRecord.getOrderLoc(j);
				for (int k = 0; k < OrderLocRecord.countOrderLocFund(); k++) {
					AcqOrderLocFundRecord OrderLocFundRecord = OrderLocRecord.getOrderLocFund(k);
					// Reserving the negated amount releases it. For example, an amount of 250.0
					// reserves -250.0 on that fund.
					FundOperator.reserveFund(OrderLocFundRecord.getFundId(), OrderLocFundRecord.getAmount() * -1);
				}
			}
		}
	}
	
	/**
	 * load the request with the given id and search the resource matching it.
	 * @param reqId				request id to load
	 * @param resType			resource type to searched
	 * @param shell				parent shell of UI
	 * @param viewOnly			whether the selection window opens in view mode
	 * @return bibId			bibliographic id (bib id) of found resource, -1 if not found.
	 */
	public static int searchByCompare(int reqId, int resType, Shell shell, boolean viewOnly){
		AcqOrderRecord order = new AcqOrderRecord(4);
		order.setReqId(reqId);
		OrderOperator.loadRequest(order);
		int bibId = searchProcessing(order.getRequest(),resType,shell,viewOnly);
		return bibId;
	}
	/**
	 * searchProcessing returns the bib id of the request if it has one and its resource type fits
	 * (when resource type checking is enabled). Otherwise RequestOperator.searchResource
	 * is called, filtered by resource type when enabled, and a bib id is chosen from the result.
	 * @param searchData		request record object storing search parameter
	 * @param resType			resource type to searched
	 * @param parent			parent shell of UI
	 * @param viewOnly		 	boolean variable determining whether found resource will display on edit mode or view mode.
	 * @return bibId			bibliographic id (bib id) of found resource, -1 if not found.
	 */
	public static int searchProcessing(AcqRequestRecord searchData,int resType,Shell parent,boolean viewOnly){
		ArrayList<AcqOrderRecord> searchList = new ArrayList<AcqOrderRecord>();
		// charAt(0) throws if either config value is empty. Any first character other than 'y'
		// disables the option.
		boolean resourceTypeEnable = (LmConfig.getValue(23).charAt(0)=='y');
		boolean selectionEnable = (LmConfig.getValue(24).charAt(0)=='y'); 
		int bibId = searchData.getBibId();
		// An existing bib id is kept when type checking is off or its type matches. A mismatched
		// type falls back to a search.
		if(bibId!=-1){
			if(resourceTypeEnable&&!RequestOperator.checkResTypeByBibId(bibId,resType)){
				searchList = RequestOperator.searchResource(searchData,resType);
				bibId = selectionProcess(searchList,parent,viewOnly,selectionEnable);
				return bibId;
			}
		}
		else{
			if(resourceTypeEnable) searchList = RequestOperator.searchResource(searchData,resType);
			else searchList = RequestOperator.searchResource(searchData,-1);
			bibId = selectionProcess(searchList,parent,viewOnly,selectionEnable);
			return bibId;
		}
		return bibId;
	}

	/**
	 * selection process is process which chooses bib id out of the resource which resource type
	 * has been validated or resource type has not been validated.
	 * It takes search resource results as input and determines search result.
	 * The result will be one bibliographic id of one resource.
	 * @param searchedList			search resource result with validated or unvalidated resource type
	 * @param parent				parent shell of UI
	 * @param viewOnly				boolean variable determining how to open the chosen bib Id.
	 * @param selectionEnable		boolean variable determining whether to select bib Id every time.
	 * @return bibId				chosen bib id, the first result's bib id when selection is disabled, -1 if the list is empty
	 */
	private static int selectionProcess(ArrayList<AcqOrderRecord> searchedList,Shell parent,
			boolean viewOnly , boolean selectionEnable) {
		int bibId = -1;
		// An empty result returns -1 without opening the chooser.
		if(searchedList.size()==0) return -1;
		if (selectionEnable) {
			BibIdChoose bibChoose = new BibIdChoose(parent,viewOnly);
			bibId = bibChoose.open(searchedList);
			return bibId;
		}else bibId = searchedList.get(0).getBibId();
		return bibId;
	}
}
