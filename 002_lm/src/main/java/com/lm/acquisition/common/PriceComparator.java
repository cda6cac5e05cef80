/*
 * Compares vendor prices for one quotation, split by resource type. The constructor loads the
 * distinct resource types, the vendors and the requested resources. It then builds one
 * PriceComparatorRecord per type from those shared lists and has each select the cheapest price in
 * each row. getSummary walks the selections of every type and groups the chosen price rows by
 * vendor id. Requests chosen for no vendor go under vendor id -1.
 */
package com.lm.acquisition.common;

import com.lm.acquisition.common.record.PriceTableRecord;
import com.lm.acquisition.common.record.PriceVendorRecord;
import com.lm.acquisition.request.model.PriceRequestModel;
import com.lm.acquisition.request.quotation.model.QuotationManagementModel;
import com.lm.acquisition.request.quotation.model.QuotationRequestRecord;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PriceComparator {
	private int quotationId;
	private ArrayList<Integer> resTypes;
	private ArrayList<PriceComparatorRecord> dataByType;
	private DbParam db;
	private ArrayList<Integer> reqIds;
	private ArrayList<QuotationRequestRecord> resources;
	private ArrayList<Integer> venIds;
	private ArrayList<PriceVendorRecord> vendors;
	
	public PriceComparator(int quotationId) {
		this.quotationId = quotationId;
		this.db = DbConfig.getInstance();
		this.dataByType = new ArrayList<PriceComparatorRecord>();
		// These three loads must run before the loop, because every PriceComparatorRecord receives
		// the same reqIds, resources, venIds and vendors lists.
		getAllResourceType();
		loadPriceVendor();
		loadPriceResource();
		// dataByType is filled in resTypes order, so getData(i) belongs to getResourceType(i).
		for (int i = 0; i < resTypes.size(); i++) {
			PriceComparatorRecord oneType = new PriceComparatorRecord(quotationId, resTypes.get(i), reqIds, resources, venIds, vendors);
			dataByType.add(oneType);
			oneType.selectCheapestPriceEach();
		}
	}
	
	private void loadPriceVendor(){
		PriceRequestModel model = new PriceRequestModel();
		venIds = new ArrayList<Integer>();
		vendors = new ArrayList<PriceVendorRecord>();
		// venIds and vendors are filled side by side in the map's key iteration order, so the same
		// index names the same vendor in both lists.
		Map<Integer, PriceVendorRecord> vens = model.getPriceVendorRecords(this.quotationId);
		Iterator<Integer> ids = vens.keySet().iterator();
		while(ids.hasNext()){
			Integer venId = ids.next();
			venIds.add(venId);
			vendors.add(vens.get(venId));
		}
	}
	
	private void loadPriceResource(){
		QuotationManagementModel model = new QuotationManagementModel();
		reqIds = new ArrayList<Integer>();
		resources = model.getQuotationRequestRecords(this.quotationId);
		for(int i = 0; i < resources.size(); i++){
			// reqIds keeps the order of the quotation request records, with one id per record.
			reqIds.add(resources.get(i).getReqId());
		}
	}
	
	/**
	 * Returns one entry per distinct RESTYPE. On SQLException the error is printed and an
	 * IllegalStateException is thrown, so no comparator is built from partial data.
	 */
	private ArrayList<Integer> getAllResourceType() {
		String sql = "SELECT RESTYPE FROM " + Config.getSchema() +
		".PRICETABLE WHERE PRICEREQID = " + quotationId + " GROUP BY RESTYPE";
		resTypes = new ArrayList<Integer>();
		ResultSet rs = null;
		try{
			rs = db.retrieveResultSet(sql);
			while(rs.next()){
				resTypes.add(rs.getInt("RESTYPE"));
			}
		}catch(SQLException e){
			e.printStackTrace();
			throw new IllegalStateException("Could not load resource types for quotation " + quotationId, e);
		}finally{
			db.releaseStatement(rs);
		}
		return resTypes;
	}
	
	public int getResourceType(int index) {
		return resTypes.get(index);
	}
	
	public int getResourceTypeCount() {
		return resTypes.size();
	}
	
	/**
	 * index uses the same numbering as getResourceType, from 0 to getResourceTypeCount() - 1.
	 */
	public PriceComparatorRecord getData(int index) {
		return dataByType.get(index);
	}
	
	/**
	 * Return a map of VendorID:VendorOrderRequest
	 */
	public Map<Integer, ArrayList<PriceTableRecord>> getSummary() {
		Map<Integer, ArrayList<PriceTableRecord>> venOrders = new HashMap<Integer, ArrayList<PriceTableRecord>>();
		// Starts as a copy of every requested id. Each id chosen below is removed, and what
		// remains becomes the vendor -1 list.
		ArrayList<Integer> unselectedReqIds = new ArrayList<Integer>(reqIds);
		// Every vendor gets an entry, even one with no chosen rows, whose list then stays empty.
		for (int i = 0; i < vendors.size(); i++) {
			ArrayList<PriceTableRecord> venOrderList = new ArrayList<PriceTableRecord>();
			int venId = vendors.get(i).getVenId();
			venOrders.put(venId, venOrderList);
			for (int typeIndex = 0; typeIndex < dataByType.size(); typeIndex++) { // resource type
				PriceComparatorRecord data = getData(typeIndex);
				// Is -1 when this vendor has no column in this type, so the row check below skips
				// every row of the type.
				int venIndex = data.findVendorIndex(venId);
				for (int row = 0; row < data.getRowCount(); row++) {
					// We skip this combination (ven x res) if the vendor for this resource is not included
					if (venIndex != -1 && data.getSelectionRow(row)) {
						if (data.getSelectionCell(row, venIndex)) {
							PriceTableRecord priceTable = data.getRequestRowData(row, venIndex);
							if(priceTable != null) {
								venOrderList.add(priceTable);
								// Remove found the reqId in the unselected
								int foundIndexGlobalReqId = unselectedReqIds.indexOf(priceTable.getReqId());
								if (foundIndexGlobalReqId != -1) {
									unselectedReqIds.remove(foundIndexGlobalReqId);
								}
							}
						}
					}
				}
			} // end for all resource type
		}
		
		//generate a procurement order with vendor id = -1 for those who have not been ordered
		ArrayList<PriceTableRecord> unselectedOrder = new ArrayList<PriceTableRecord>();
		// Example: reqIds [10, 11, 12], with vendor 5 chosen for 10 and vendor 7 for 12, yields
		// {5: [10], 7: [12], -1: [11]}. Key -1 is always present, with an empty list when every
		// request was chosen.
		for(int req = 0; req < unselectedReqIds.size(); req++){
			PriceTableRecord unselected = new PriceTableRecord();
			unselected.setReqId(unselectedReqIds.get(req));
			unselected.setVenId(-1);
			unselectedOrder.add(unselected);
		}
		venOrders.put(-1, unselectedOrder);
		return venOrders;
	}
	
	/**
	 * Returns the internal list itself, in the same order as venIds.
	 */
	public ArrayList<PriceVendorRecord> getPriceVendors() {
		return vendors;
	}
}
