/*
 * Loads one price request by id and builds one PriceTable per requested resource, each holding a
 * price record for every vendor of the request. The constructor does all the loading through
 * PriceRequestModel. It fetches resources and vendors, fills every table with zero-price
 * placeholders, then overwrites prices with the stored rows of each resource. getVendors and
 * getPriceDisplayList return the internal lists themselves, and the vendor order matches the price
 * columns of every PriceTable.
 */
package com.lm.acquisition.request.common;

import com.lm.acquisition.common.record.PriceResourceRecord;
import com.lm.acquisition.common.record.PriceTableRecord;
import com.lm.acquisition.common.record.PriceVendorRecord;
import com.lm.acquisition.request.model.PriceRequestModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class PriceAll {
	private ArrayList<PriceTable> priceTables = new ArrayList<PriceTable>();
	private ArrayList<PriceVendorRecord> priceVendorRecords = new ArrayList<PriceVendorRecord>();
	private ArrayList<PriceResourceRecord> priceResourceRecords = new ArrayList<PriceResourceRecord>();
	private int priceReqId;

	public PriceAll(int priceReqId) {
		this.priceReqId = priceReqId;
		// loadPriceRequest appends to the lists, so calling it again adds a second set of vendors
		// and tables.
		loadPriceRequest();
	}

	public int getPriceReqId() {
		return priceReqId;
	}

	public ArrayList<PriceVendorRecord> getVendors() {
		return priceVendorRecords;
	}

	public void loadPriceRequest() {
		PriceRequestModel model = new PriceRequestModel();
		priceResourceRecords.addAll(model.getPriceResourceRecords(priceReqId));
		Map<Integer, PriceVendorRecord> vens = model
				.getPriceVendorRecords(priceReqId);
		Set<Integer> keyVen = vens.keySet();
		// Vendor order follows the map's key iteration, and this fixes the column order of every
		// PriceTable built below.
		Iterator<Integer> its = keyVen.iterator();
		while (its.hasNext()) {
			priceVendorRecords.add(vens.get(its.next()));
		}

		for (int i = 0; i < priceResourceRecords.size(); i++) {
			PriceResourceRecord res = priceResourceRecords.get(i);
			ArrayList<PriceTableRecord> oneRes = new ArrayList<PriceTableRecord>();
			for (int j = 0; j < priceVendorRecords.size(); j++) {
				PriceVendorRecord ven = priceVendorRecords.get(j);
				PriceTableRecord price = new PriceTableRecord();
				// Each placeholder starts with price id -1, zero prices, status 'u' and an empty
				// note. Vendors with no stored row keep these values.
				price.setPriceId(-1);
				price.setPriceReqId(priceReqId);
				price.setReqId(res.getReqId());
				price.setVenId(ven.getVenId());
				price.setResType(1);
				price.setFull_price(0);
				price.setDiscount(0);
				price.setNet_price(0);
				price.setStatus('u');
				price.setNote("");
				oneRes.add(price);
			}

			PriceTable priceTable = new PriceTable(res, oneRes);
			priceTables.add(priceTable);
		}

		for (int i = 0; i < priceResourceRecords.size(); i++) {
			PriceResourceRecord res = priceResourceRecords.get(i);
			ArrayList<PriceTableRecord> priceTableFromDB = model
					.getPriceRequestTableRecords(priceReqId, res.getReqId());
			PriceTable price = findPriceTable(res.getReqId());
			// Only full price, discount and net price are copied from stored rows, so price id and
			// status stay as in the placeholder. setPrice ignores a stored row whose vendor is not
			// among this request's vendors.
			if (price != null) {
				for (int j = 0; j < priceTableFromDB.size(); j++) {
					PriceTableRecord fromDB = priceTableFromDB.get(j);
					price.setPrice(fromDB.getVenId(), fromDB.getFull_price(),
							fromDB.getDiscount(), fromDB.getNet_price());
				}
			}
		}
	}

	/**
	 * Linear search returning the first table with this request id, or null when none matches.
	 */
	public PriceTable findPriceTable(int reqId) {
		for (int i = 0; i < priceTables.size(); i++) {
			PriceTable price = priceTables.get(i);
			if (price.getReqId() == reqId)
				return price;
		}
		return null;
	}

	public ArrayList<PriceTable> getPriceDisplayList() {
		return priceTables;
	}

}
