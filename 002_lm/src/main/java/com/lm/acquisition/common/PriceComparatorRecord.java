/*
 * Builds a price comparison grid for one quotation and resource type, with requested items as rows
 * and vendors as columns, from rows of the PRICETABLE table. The constructor copies the id and
 * record lists and fills two maps with null-filled lists: one keyed by request id and indexed by
 * column, the other keyed by vendor id and indexed by row. It places each loaded price in both
 * maps, then drops every vendor column and request row that holds no price. Row and column numbers
 * used by the public methods are positions in these lists, so removals must be made in all of them
 * together. Callers can then keep per-row include flags and one chosen vendor per row, sum prices,
 * and auto-select either the cheapest vendor per row or the vendor with the cheapest total, where
 * prices are compared as net price times the vendor's exchange rate and ties go to the shorter
 * delivery length.
 */
package com.lm.acquisition.common;

import com.lm.acquisition.common.record.PriceTableRecord;
import com.lm.acquisition.common.record.PriceVendorRecord;
import com.lm.acquisition.request.quotation.model.QuotationRequestRecord;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class PriceComparatorRecord {

    /**
     * Both values are used only as filters in the price query.
     */
    private int quotationId;
    private int resType;

    /**
     * reqIds must follow the same order as resources, and venIds the same order as vendors,
     * because indexOf on the id lists gives the grid positions.
     */
    private ArrayList<Integer> reqIds;
    private ArrayList<QuotationRequestRecord> resources;
    private ArrayList<Integer> venIds;
    private ArrayList<PriceVendorRecord> vendors;
    /**
     * For each request id, one entry per vendor column; null where that vendor quoted no price.
     */
    private Map<Integer, ArrayList<PriceTableRecord>> pricesByReq;
    /**
     * For each vendor id, one entry per request row; holds the same record objects as pricesByReq,
     * seen the other way round.
     */
    private Map<Integer, ArrayList<PriceTableRecord>> pricesByVen;

    /**
     * Per-row flag telling whether the row counts in sums and auto-selection; every row starts as
     * true.
     */
    private ArrayList<Boolean> selectionRows;
    /**
     * For each request id, one flag per vendor column; setSelectionCell keeps at most one of them
     * true.
     */
    private Map<Integer, ArrayList<Boolean>> selectionCells;

    private DbParam db;

    /**
     * The four lists are copied, so the removals done later do not change the caller's lists.
     */
    public PriceComparatorRecord(int quotationId, int resType, ArrayList<Integer> reqIds, ArrayList<QuotationRequestRecord> resources, ArrayList<Integer> venIds, ArrayList<PriceVendorRecord> vendors) {
        this.quotationId = quotationId;
        this.resType = resType;
        db = DbConfig.getInstance();

        this.reqIds = new ArrayList<Integer>(reqIds);
        this.resources = new ArrayList<QuotationRequestRecord>(resources);
        this.venIds = new ArrayList<Integer>(venIds);
        this.vendors = new ArrayList<PriceVendorRecord>(vendors);

        pricesByReq = new HashMap<Integer, ArrayList<PriceTableRecord>>();
        pricesByVen = new HashMap<Integer, ArrayList<PriceTableRecord>>();

        selectionCells = new HashMap<Integer, ArrayList<Boolean>>();
        selectionRows = new ArrayList<Boolean>();

        // Every row first gets a null price for every vendor and no selected cell.
        for (int i = 0; i < resources.size(); i++) {
            ArrayList<PriceTableRecord> emptyPrice = new ArrayList<PriceTableRecord>();
            ArrayList<Boolean> emptySelection = new ArrayList<Boolean>();
            for (int j = 0; j < vendors.size(); j++) {
                emptyPrice.add(null);
                emptySelection.add(false);
            }
            pricesByReq.put(resources.get(i).getReqId(), emptyPrice);
            selectionCells.put(resources.get(i).getReqId(), emptySelection);
            selectionRows.add(true);
        }

        for (int i = 0; i < vendors.size(); i++) {
            ArrayList<PriceTableRecord> emptyPrice = new ArrayList<PriceTableRecord>();
            for (int j = 0; j < resources.size(); j++) {
                emptyPrice.add(null);
            }
            pricesByVen.put(vendors.get(i).getVenId(), emptyPrice);
        }

        // Each price goes into both maps at the position that indexOf gives. A record whose REQID
        // or VENID is not among the ids passed in has no slot to go into.
        ArrayList<PriceTableRecord> priceTables = loadPriceTable();
        for (int i = 0; i < priceTables.size(); i++) {
        	PriceTableRecord priceTable = priceTables.get(i);
            pricesByReq.get(priceTable.getReqId()).set(venIds.indexOf(priceTable.getVenId()), priceTable);
            pricesByVen.get(priceTable.getVenId()).set(reqIds.indexOf(priceTable.getReqId()), priceTable);
        }

        // Runs only after all prices are placed, since emptiness can only be judged on the full
        // grid.
        removeNoPrice();

    }

    /**
     * Empty columns are dropped first, so the row pass then scans lists that no longer hold those
     * columns.
     */
    private void removeNoPrice() {

        removeNoPriceCol();
        removeNoPriceRow();
    }

    private void removeNoPriceRow() {
        // Walks backwards so that removing index i does not shift the rows still to be checked.
        for (int i = resources.size() - 1; i >= 0; i--) {
            QuotationRequestRecord resource = resources.get(i);
            ArrayList<PriceTableRecord> priceReq = pricesByReq.get(resource.getReqId());
            boolean allNull = true;
            for (int j = 0; j < priceReq.size(); j++) {
                if (priceReq.get(j) != null) {
                    allNull = false;
                    break;
                }
            }
            // If rows A, B, C have no prices in B, then index 1 is removed from reqIds, resources,
            // and each vendor's list in pricesByVen, which keeps the row positions aligned.
            if (allNull) {
                reqIds.remove(i);
                resources.remove(i);
                pricesByReq.remove(resource.getReqId());
                for (int j = 0; j < venIds.size(); j++) {
                    pricesByVen.get(venIds.get(j)).remove(i);
                }
            }
        }

    }

    private void removeNoPriceCol() {

        // Mirrors removeNoPriceRow for vendors. It goes backwards, and removes index i from each
        // request's list so that column positions stay aligned.
        for (int i = venIds.size() - 1; i >= 0; i--) {

            PriceVendorRecord vendor = vendors.get(i);
            ArrayList<PriceTableRecord> priceVen = pricesByVen.get(vendor.getVenId());
            boolean allNull = true;
            for (int j = 0; j < priceVen.size(); j++) {
                if (priceVen.get(j) != null) {
                    allNull = false;
                    break;
                }
            }
            if (allNull) {
                venIds.remove(i);
                vendors.remove(i);
                pricesByVen.remove(vendor.getVenId());
                for (int j = 0; j < reqIds.size(); j++) {
                    pricesByReq.get(reqIds.get(j)).remove(i);
                }
            }
        }

    }

    /**
     * Reads all price rows for this quotation and resource type. If a SQLException occurs, it is
     * logged and the rows read so far are returned, so the grid may be partly or wholly empty.
     */
    private ArrayList<PriceTableRecord> loadPriceTable() {
        String sql = new StringBuilder()
        .append("SELECT PRICEID,PRICEREQID,REQID,VENID,RESTYPE,FULL_PRICE,DISCOUNT,NET_PRICE,STATUS,NOTE")
        .append(" FROM ").append(Config.getSchema()).append(".PRICETABLE")
        .append(" WHERE PRICEREQID = ").append(quotationId)
        .append(" AND RESTYPE = ").append(resType).toString();
        ArrayList<PriceTableRecord> priceTables = new ArrayList<PriceTableRecord>();
        ResultSet rs = null;
        try {
            rs = db.retrieveResultSet(sql);
            while (rs.next()) {
                PriceTableRecord record = new PriceTableRecord();
                record.setPriceId(rs.getInt("PRICEID"));
                record.setPriceReqId(rs.getInt("PRICEREQID"));
                record.setReqId(rs.getInt("REQID"));
                record.setVenId(rs.getInt("VENID"));
                record.setResType(rs.getInt("RESTYPE"));
                record.setFull_price(rs.getDouble("FULL_PRICE"));
                record.setDiscount(rs.getInt("DISCOUNT"));
                record.setNet_price(rs.getDouble("NET_PRICE"));
                // Only the first character of STATUS is kept.
                record.setStatus(rs.getString("STATUS").charAt(0));
                record.setNote(rs.getString("NOTE"));
                priceTables.add(record);
            }
        } catch (SQLException e) {
            Logger.getLogger(getClass()).error("An error occur.", e);
        } finally {
            // The statement is released on both success and failure.
            db.releaseStatement(rs);
        }
        return priceTables;
    }

    /**
     * The Integer from the list is unboxed, so ids compare by value. Returns -1 when the vendor is
     * not in the grid.
     */
    public int findVendorIndex(int venId) {
        for (int i = 0; i < venIds.size(); i++) {
            if (venIds.get(i) == venId) {
                return i;
            }
        }
        return -1;
    }

    public int findResourceIndex(int reqId) {
        for (int i = 0; i < reqIds.size(); i++) {
            if (reqIds.get(i) == reqId) {
                return i;
            }
        }
        return -1;
    }
    
    public PriceVendorRecord getVendor(int col) {
    	return vendors.get(col);
    }
    
    public int getColumnCount() {
        return vendors.size();
    }


    public int getRowCount() {
        return resources.size();
    }


    public QuotationRequestRecord getRequestRowHead(int row) {
        return resources.get(row);
    }


    /**
     * Returns null when the vendor of column col quoted nothing for this row.
     */
    public PriceTableRecord getRequestRowData(int row, int col) {
        return pricesByReq.get(getRequestRowHead(row).getReqId()).get(col);
    }

    /**
     * Returns the column of the cheapest vendor for the row, comparing net price times exchange
     * rate. For example, 100 at rate 1 loses to 3 at rate 33, which gives 99. On an exact tie the
     * vendor with the smaller delivery length wins; if delivery lengths are also equal, the
     * earlier column stays. Returns -1 when the row has no price.
     */
    public int getIndexOfLowestPrice(int row) {
        ArrayList<PriceTableRecord> prices = pricesByReq.get(reqIds.get(row));
        // -1 marks that no price has been seen yet.
        double lowestPrice = -1;
        int lowestVen = -1;
        for (int col = 0; col < prices.size(); col++) {
            PriceTableRecord price = prices.get(col);
            double exchangeRate = getVendor(col).getExchangeRate();
            if (price != null) {
                if (lowestPrice == -1) {
                    lowestPrice = price.getNet_price() * exchangeRate;
                    lowestVen = price.getVenId();
                } else if (lowestPrice > price.getNet_price() * exchangeRate) {
                    lowestPrice = price.getNet_price() * exchangeRate;
                    lowestVen = price.getVenId();
                }  else if (lowestPrice == price.getNet_price() * exchangeRate) {
                    PriceVendorRecord oldVen = vendors.get(venIds.indexOf(lowestVen));
                    PriceVendorRecord newVen = vendors.get(venIds.indexOf(price.getVenId()));
                    if (oldVen.getDeliverLen() > newVen.getDeliverLen()) {
                        lowestPrice = price.getNet_price() * exchangeRate;
                        lowestVen = price.getVenId();
                    }
                }
            }
        }
        return venIds.indexOf(lowestVen);
    }


    /**
     * Picks the column with the lowest getSumPrice, with the same delivery-length tie break.
     * Missing prices add nothing, so a vendor quoting one item at 100 beats one quoting two items
     * for 150 in total. Returns -1 only when there are no vendors.
     */
    public int getColumnIndexOfLowestSumPrice() {
        double lowestSum = -1;
        int lowestVenIndex = -1;
        for (int i = 0; i < vendors.size(); i++) {
            PriceVendorRecord curVen = vendors.get(i);
            double curSum = getSumPrice(i);
            if (lowestSum == -1) {
                lowestSum = curSum;
                lowestVenIndex = i;
            } else if (lowestSum > curSum) {
                lowestSum = curSum;
                lowestVenIndex = i;
            } else if (lowestSum == curSum) {
                PriceVendorRecord oldVen = vendors.get(lowestVenIndex);
                if (oldVen.getDeliverLen() > curVen.getDeliverLen()) {
                    lowestSum = curSum;
                    lowestVenIndex = i;
                }
            }
        }
        return lowestVenIndex;
    }

    /**
     * Sums, in converted currency, this vendor's prices over every row whose include flag is set,
     * whether or not the cell is selected.
     */
    public double getSumPrice(int col) {
        double curSum = 0;
        PriceVendorRecord curVen = vendors.get(col);
        ArrayList<PriceTableRecord> priceVens = pricesByVen.get(curVen.getVenId());
        for (int row = 0; row < priceVens.size(); row++) {
            if (getSelectionRow(row)) {
                PriceTableRecord priceVen = priceVens.get(row);
                if (priceVen != null) {
                    curSum += priceVen.getNet_price() * curVen.getExchangeRate();
                }
            }
        }
        return curSum;
    }

    /**
     * Like getSumPrice, but only counts the cells actually chosen for this vendor.
     */
    public double getSumSelected(int col) {
        double curSum = 0;
        PriceVendorRecord curVen = vendors.get(col);
        ArrayList<PriceTableRecord> priceVens = pricesByVen.get(curVen.getVenId());
        for (int row = 0; row < priceVens.size(); row++) {
            if (getSelectionRow(row)) {
                PriceTableRecord priceVen = priceVens.get(row);
                if (priceVen != null && getSelectionCell(row, col)) {
                    curSum += priceVen.getNet_price() * curVen.getExchangeRate();
                }
            }
        }
        return curSum;
    }

    public boolean getSelectionCell(int row, int col) {
        return selectionCells.get(resources.get(row).getReqId()).get(col);
    }

    public boolean getSelectionRow(int row) {
        return selectionRows.get(row);
    }

    /**
     * Makes col the only selected cell in the row. Passing -1 matches no index, so the row ends up
     * with nothing selected.
     */
    public void setSelectionCell(int row, int col) {
        ArrayList<Boolean> selectionRow = selectionCells.get(resources.get(row).getReqId());
        for (int i = 0; i < selectionRow.size(); i++) {
            selectionRow.set(i, i == col);
        }
    }

    public void setSelectionRow(int row, boolean selection) {
        selectionRows.set(row, selection);
    }
    
    /**
     * Rows that are switched off keep their current cell selection.
     */
    public void selectCheapestPriceEach() {
        for (int row = 0; row < resources.size(); row++) {
            if (getSelectionRow(row)) {
                int rowCheapest = getIndexOfLowestPrice(row);
                setSelectionCell(row, rowCheapest);
            }
        }
    }
    
    /**
     * Rows where the cheapest-total vendor has no price are left untouched, so they keep any
     * earlier selection.
     */
    public void selectCheapestTotal() {
        int colCheapest = getColumnIndexOfLowestSumPrice();
        for (int row = 0; row < resources.size(); row++) {
            if (getSelectionRow(row)) {
                if (getRequestRowData(row, colCheapest) != null)
                setSelectionCell(row, colCheapest);
            }
        }
    }
    
}
