/*
 * Extends an order with its request, its receiving locations and table display. mode is fixed at
 * construction and chooses what getValue returns for each column index and how many columns
 * getMaxColumn reports. Copy totals, piece counts, fund use and the single-fund check are all
 * worked out from the order location list, and each location in turn sums its own fund entries.
 * Location and fund records are copied in depth by the copy constructor.
 */
package com.lm.acquisition.common.record;

import com.lm.acquisition.common.ResourceTypeOperator;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.text.StringOperator;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Color;

public class AcqOrderRecord extends OrderRecord implements ITableFiller {
	/**
	 * Should be one of the MODE_ constants below. getValue and getMaxColumn compare against them.
	 */
	protected int mode;
	public final static int MODE_MANUAL_ORDER = 0x01;
	public final static int MODE_EDIT_ORDER = 0x02;
	public final static int MODE_MANAGEMENT_ORDER = 0x03;
	public final static int MODE_BIBID_SELECTION = 0x04;
	public final static int MODE_PROCESS_INVOICE = 0x05;
	
	private AcqRequestRecord requestRecord;
	private ArrayList<AcqOrderLocRecord> orderLocList;


	public AcqOrderRecord(int mode) {
		this.mode = mode;
		requestRecord = new AcqRequestRecord();
		orderLocList = new ArrayList<AcqOrderLocRecord>();
	}

	/**
	 * Base fields come from set(). The locations and their funds are copied in depth, but the
	 * request record starts new and empty instead of being copied from the source.
	 */
	public AcqOrderRecord(AcqOrderRecord orderRecord,int mode) {
		this(mode);
		set(orderRecord);
		requestRecord = new AcqRequestRecord();
		orderLocList = new ArrayList<AcqOrderLocRecord>();
		for(int i = 0; i < orderRecord.countOrderLoc(); i++) {
			addOrderLoc(new AcqOrderLocRecord(orderRecord.getOrderLoc(i)));
		}
	}

	/**
	 * Stores the total number of copies across all locations, with 1 as the minimum. For example,
	 * locations with 2 and 3 copies give 5, and no locations gives 1.
	 */
	public void calTotalCopy() {	
		int totalCopy = 0;
		AcqOrderLocRecord oLocRec;
		for(int i=0; i<orderLocList.size(); i++) {
			oLocRec = orderLocList.get(i);
			totalCopy += oLocRec.getNum_Copy();
		}
		if(totalCopy == 0){
			totalCopy = 1;
		}
		setTotalCopy( totalCopy );
	}
	
	/**
	 * Adds copies times volumes for each location, with 1 as the minimum. For example, locations
	 * of 2 copies × 3 volumes and 1 × 1 give 7.
	 */
	public int calTotalPiece(){
		int totalPiece = 0;
		
		for(int i=0; i<orderLocList.size(); i++){
			AcqOrderLocRecord oLoc = orderLocList.get(i);
			totalPiece += oLoc.getNum_Copy() * oLoc.getNum_Volume();
		}
		if(totalPiece == 0){
			totalPiece = 1;
		}
		return totalPiece;
	}

	public AcqRequestRecord getRequest() {
		return requestRecord;
	}

	public AcqOrderLocRecord getOrderLoc(int index) {
		return orderLocList.get(index);
	}

	public void addOrderLoc(AcqOrderLocRecord orderLoc) {
		orderLocList.add(orderLoc);
	}
	
	/**
	 * Keeps the same list object, so references taken earlier from getOrderLocList stay valid.
	 * Passing getOrderLocList() itself leaves the list empty, because it is cleared first.
	 */
	public void resetOrderLoc(ArrayList<AcqOrderLocRecord> orderLocList) {
		this.orderLocList.clear();
		this.orderLocList.addAll(orderLocList);
	}
	
	public int countOrderLoc(){
		return orderLocList.size();
	}

	public void removeOrderLoc(int index) {
		orderLocList.remove(index);
	}

	public void removeOrderLoc(OrderLocFundRecord orderLocFund) {
		orderLocList.remove(orderLocFund);
	}

	public ArrayList<AcqOrderLocRecord> getOrderLocList() {
		return orderLocList;
	}

	/**
	 * Exact equals on the receive location, and the first match wins. Returns null if no location
	 * matches.
	 */
	public AcqOrderLocRecord getOrderLocByLoc(String Location){
		for(int i=0; i < orderLocList.size(); i++){
			if(orderLocList.get(i).getReceive_Loc().equals(Location)){
				return orderLocList.get(i);
			}
		}
		return null;
	}
	
	/**
	 * The meaning of each column depends on mode. For example, in MODE_MANAGEMENT_ORDER, column 0
	 * is the order id, column 1 is "title/author(bibId)" with the bib id part left off when bibId
	 * < 0, and column 4 is the formatted THB net.
	 */
	public String getValue(int column) {
		switch(column) {
			case 0:
				if(mode == MODE_MANUAL_ORDER || mode == MODE_BIBID_SELECTION){
					if(getBibId() < 0){
						return "";
					}
					return String.valueOf( getBibId() );
				}else if(mode == MODE_EDIT_ORDER){
					return getRequest().getTitle();
				}else if(mode == MODE_MANAGEMENT_ORDER){
					return String.valueOf( getOrderId() );
				}else if(mode == MODE_PROCESS_INVOICE){
					return getRequest().getTitle();
				}
			case 1:
				if(mode == MODE_MANUAL_ORDER || mode == MODE_BIBID_SELECTION){
					return ResourceTypeOperator.getEn_desc(getResType());
				} else if(mode == MODE_EDIT_ORDER){
					return String.valueOf( getTotalCopy());
				} else if(mode == MODE_MANAGEMENT_ORDER){
					if(getBibId() < 0){
						return new StringBuilder()
						.append(getRequest().getTitle())
						.append("/").append( getRequest().getAuthor() )
						.toString();
					}
					return new StringBuilder()
					.append(getRequest().getTitle())
					.append("/").append( getRequest().getAuthor() )
					.append("(").append(String.valueOf( getBibId() )).append(")")
					.toString();
				} else if(mode == MODE_PROCESS_INVOICE){
					return ResourceTypeOperator.getEn_desc(getResType());
				}
			case 2:
				if(mode == MODE_MANUAL_ORDER || mode == MODE_BIBID_SELECTION){
					return getRequest().getTitle();
				} else if(mode == MODE_EDIT_ORDER){
					return StringOperator.toDecimalString( getTHB_Net(), true);
				} else if(mode == MODE_MANAGEMENT_ORDER){
					return getRequest().getIsn();
				} else if(mode == MODE_PROCESS_INVOICE){
					return String.valueOf( getTotalCopy());
				}
			case 3:
				if(mode == MODE_MANUAL_ORDER){
					return getRequest().getAuthor();
				}else if(mode == MODE_EDIT_ORDER || mode == MODE_PROCESS_INVOICE){
					return new StringBuilder()
					.append( getDiscount() )
					.append(" %")
					.toString();
				}else if(mode == MODE_MANAGEMENT_ORDER){
					return new StringBuilder()
					.append( getResType() )
					.append(" - ")
					.append( ResourceTypeOperator.getEn_desc(getResType()))
					.toString();
				}
			case 4:
				if(mode == MODE_MANUAL_ORDER){
					return getRequest().getIsn();
				} else if(mode == MODE_EDIT_ORDER){
					return StringOperator.toDecimalString(getTotalOrderPrice(), true);
				} else if(mode == MODE_MANAGEMENT_ORDER){
					return StringOperator.toDecimalString( getTHB_Net(), true);
				} else if(mode == MODE_PROCESS_INVOICE){
					return StringOperator.toDecimalString(getTotalFundUse(), true);
				}
			case 5:
				if(mode == MODE_MANUAL_ORDER){
					if(getStatus() == 'n'){
						return "n-new request";
					} else if(getStatus() == 'o'){
						return "o-on order";
					} else {
						return "please setup in AcqORderRecord.java";
					}
				} else if(mode == MODE_EDIT_ORDER){
					return getTotalFundList();
				} else if(mode == MODE_MANAGEMENT_ORDER){
					return String.valueOf( getTotalCopy() );
				} else if(mode == MODE_PROCESS_INVOICE){
					return StringOperator.toDecimalString(getTotalFundUse(),false);
				}
			case 6:
				if(mode == MODE_MANUAL_ORDER || mode == MODE_PROCESS_INVOICE || mode == MODE_MANAGEMENT_ORDER){
					return getNote();
				}else{
					return "Please cheek in AcqOrderRecord.java";
				}
			default:
				return "";
		}
	}

	/**
	 * Column counts by mode: manual 7, edit 6, management 7, bib id selection 3, invoice 8. Any
	 * other mode gets 7.
	 */
	@Override
	public int getMaxColumn() {
		if(this.mode == MODE_MANUAL_ORDER){
			return 7;
		}else if(this.mode == MODE_EDIT_ORDER){
			return 6;
		}else if(this.mode == MODE_MANAGEMENT_ORDER){
			return 7;
		}else if(this.mode == MODE_BIBID_SELECTION){
			return 3;
		}else if(this.mode == MODE_PROCESS_INVOICE){
			return 8;
		}
		return 7;
	}

	@Override
	public boolean isChecked() {
		return false;
	}

	@Override
	public Color getBackground(int row) {
		return null;
	}

	@Override
	public Color[] getBackgrounds() {
		return null;
	}
	
	/**
	 * Multiplies the net price in THB by getTotalCopy(). For example, 250 and 4 copies give 1000.
	 */
	private double getTotalOrderPrice(){
		return getTHB_Net() * getTotalCopy(); 
	}
	
	/**
	 * Adds the fund totals of all locations. An order with no locations gives 0.
	 */
	public double getTotalFundUse(){
		double totalFundUse = 0;
		
		for(int i=0; i<orderLocList.size(); i++){
			totalFundUse += orderLocList.get(i).getTotalFundUse();
		}
		
		return totalFundUse;
	}

	/**
	 * Writes "name(amount)" for every fund of every location, joined by commas. For example,
	 * location A with funds X and Y and location B with fund Z give "X(a),Y(b),Z(c)". A location
	 * with no funds adds nothing.
	 */
	private String getTotalFundList(){
		String result = "";
		for(int i=0;i<countOrderLoc();i++){ 
			AcqOrderLocRecord orderLocRecord = getOrderLocList().get(i);
			for(int j=0;j<orderLocRecord.countOrderLocFund();j++){
				// The first fund of each location gets a leading comma that joins it to the
				// entries already written, if there are any.
				if(result.length() > 0 && j == 0){
					result += ",";
				}
				AcqOrderLocFundRecord orderLocFund =orderLocRecord.getOrderLocFund(j);
				result += new StringBuilder()
				.append(orderLocFund.getName())
				.append("(").append(orderLocFund.getAmount()).append(")")
				.toString();
				// Adds a trailing comma after every fund except the last one of its location.
				if((j+1) != orderLocRecord.countOrderLocFund()){
					result += ",";
				}
			}
		}
		return result;
	}
	/*
	 * Return the fund id if it has single fund 
	 * Return  0 if it has no fund, -1 if it has more than one
	 */
	public int hasSingleFund() {
		// Starts at 0, so an order with no funds at any location returns 0.
		int lastFund = 0;

		for(int i = 0; i < orderLocList.size(); i++) {
			AcqOrderLocRecord orderLoc = orderLocList.get(i);
			// Locations without funds (0) are skipped. For example, per-location results 5, 0, 5
			// give 5, results 5 and 7 give -1, and a location with several funds (-1) gives -1
			// straight away.
			final int currentFund = orderLoc.hasSingleFund();

			if(currentFund == -1) {
				return -1;
			} else if(currentFund != 0) {
				if(lastFund == 0) {
					lastFund = currentFund;
				} else if(lastFund != currentFund) {
					return -1;
				}
			}
		}

		return lastFund;
	}
	
	/**
	 * The order summary line ends with the baht sign before the total fund use. Each location's
	 * own multi-line toString follows it.
	 */
	public String toString(){
		StringBuffer buf = new StringBuffer();
		buf.append(new StringBuilder().append("---Order---ID:").append(getOrderId())
				.append(" ReqId:").append(getReqId())
				.append("(").append(getFull_Price()).append(", ").append(getDiscount()).append("%, ").append(getNet_Price()).append(")")
				.append(" #").append(getTotalCopy()).append(" \u0e3f").append(getTotalFundUse()).toString());
		for(int i=0; i<orderLocList.size(); i++){
			buf.append(new StringBuilder().append("\n").append(orderLocList.get(i).toString()).toString());
		}
		return buf.toString();
	}
	
	public void setChecked(boolean isChecked) {
		
	}

}
