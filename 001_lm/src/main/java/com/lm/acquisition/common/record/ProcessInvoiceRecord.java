/*
 * Wraps one location line of an acquisition order for invoice processing: it shows the line as a
 * table row and tracks how many of its copies are received. The constructor starts with flag NONE
 * and receiveCopy equal to the ordered copies. A caller first calls receive or notReceive to set
 * the outcome. It then calls getRemain to split off any copies that were not received, and
 * getPayPrice prices only receiveCopy. Before processing, row colors warn when the total copy
 * price differs from the fund use or when the line draws on several funds.
 */
package com.lm.acquisition.common.record;

import com.lm.acquisition.common.ResourceTypeOperator;
import com.lm.common.config.Config;
import com.lm.common.dboperator.LocationOperator;
import com.lm.common.lmoperator.ITableEditor;
import com.lm.common.lmoperator.ITableEditorGUI;
import com.lm.common.lmoperator.text.StringOperator;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Shell;

public class ProcessInvoiceRecord extends AcqOrderLocRecord implements ITableEditor {
	//Static Field
	public static final int NONE			=0;	//Not processed yet
	public static final int NO_RECEIVE		=1;	//All receive copy not received
	public static final int FULLY_RECEIVE	=2;	//All receive copy received
	public static final int PARTIAL_RECEIVE	=3;	//received not all receiveCopy
	/**
	 * Only getRemain sets this flag, and it sets it on the new record that it splits off.
	 */
	public static final int PARTIAL_REMAIN	=4;	//remaining copies of a partial receive
	
	
	//Field
	protected AcqOrderRecord parentOrder;
	protected int flag_receive_type;
	protected int receiveCopy;
	
	
	//Constructor
	public ProcessInvoiceRecord(AcqOrderLocRecord orderLoc,AcqOrderRecord order) {
		super(orderLoc);
		parentOrder =order;
		flag_receive_type =NONE;
		// receiveCopy starts at the full ordered count, so an unprocessed row shows every copy as
		// received.
		receiveCopy =getNum_Copy();
	}

	//Abstract method
	@Override
	public String getKeyDisplay() {
		return null;
	}
	@Override
	public Object getObject() {
		return this;
	}
	@Override
	public void setObject(Object obj) {

	}
	@Override
	public ITableEditorGUI getEditor(Shell parent) {
		return null;
	}
	@Override
	public String getValue(int column) {
		// Columns 0 to 8 come from the parent order and from this line. Any other index falls back
		// to the superclass, while getMaxColumn reports 9.
		switch (column) {
		case 0:
			return parentOrder.getRequest().getTitle();
		case 1:
			return LocationOperator.getDescription(getReceive_Loc());
		case 2:
			return ResourceTypeOperator.getEn_desc(parentOrder.getResType());
		case 3:
			return StringOperator.toDecimalString(parentOrder.getFull_Price(),true);
		case 4:
			return StringOperator.toDecimalString(parentOrder.getDiscount(),false);
		case 5:
			return StringOperator.toDecimalString(parentOrder.getNet_Price(),true);
		case 6:
			return String.valueOf(receiveCopy);
		case 7:
			return String.valueOf(getNum_Copy());
		case 8:
			return String.valueOf(getTotalCopyPrice());
		default:
			return super.getValue(column);
		}
	}
	
	private static final Color plain = Config.getTheme().getBgTable();
	private static final Color selectable = Config.getTheme().getBgRowSelectable();
	private static final Color alert = Config.getTheme().getBgRowAlert();
	/**
	 * Each array holds one color per column index. Index 7, the ordered copy count, is marked
	 * selectable, or alert when the line uses more than one fund.
	 */
	private static final Color[] normalBG=new Color[]{plain,plain,plain,plain,plain,plain,plain,selectable,plain,plain};
	private static final Color[] multiFundBG=new Color[]{plain,plain,plain,plain,plain,plain,plain,alert,plain,plain};
	private static final Color[] alertBG=new Color[]{alert,alert,alert,alert,alert,alert,alert,alert,alert,alert};
	@Override
	public Color[] getBackgrounds() {
		// Colors are given only while the flag is NONE; after receive or notReceive this returns
		// null. A price mismatch wins over multi-fund: net 100 THB times 3 copies is 300, so if
		// getTotalFundUse gives 250 the whole row is alert.
		if(flag_receive_type==NONE)
			if (getTotalCopyPrice()!=getTotalFundUse())
				return alertBG;
			else if(!isSingleFund())
				return multiFundBG;
			else
				return normalBG;
		return null;
	}
	@Override
	public int getMaxColumn() {
		return 9;
	}

	
	//public method
	public int getFlag_receive_type() {
		return flag_receive_type;
	}
	/**
	 * Zero means nothing was received. A count at or above the ordered copies is capped, so 5
	 * ordered and 7 received stores 5 as FULLY_RECEIVE. A count of 1 to 4 gives PARTIAL_RECEIVE
	 * with that count.
	 */
	public void receive(int numReceive){
		if(numReceive==0)
			flag_receive_type =NO_RECEIVE;
		else if(numReceive>=getNum_Copy()){
			flag_receive_type =FULLY_RECEIVE;
			receiveCopy =getNum_Copy();
		}
		else{
			flag_receive_type =PARTIAL_RECEIVE;
			receiveCopy =numReceive;
		}
	}
	/**
	 * Call this after receive or notReceive. A full receive gives null, and no receive returns
	 * this same record as the remainder. For 5 ordered and 2 received, a new record gets 3 copies
	 * flagged PARTIAL_REMAIN and this record shrinks to 2, so the two rows still total 5.
	 */
	public ProcessInvoiceRecord getRemain(){
		if(flag_receive_type==FULLY_RECEIVE)
			return null;
		if(flag_receive_type==NO_RECEIVE)
			return this;
		//Split the remaining copies into a new record
		ProcessInvoiceRecord inv = new ProcessInvoiceRecord(this,parentOrder);
		// This must run before Num_Copy is reduced below; afterwards the difference would come out
		// as zero.
		inv.Num_Copy =getNum_Copy()-receiveCopy;
		inv.receiveCopy =inv.Num_Copy;
		inv.flag_receive_type =PARTIAL_REMAIN;
		//Keep receive result in invoice
		Num_Copy =receiveCopy;
		return inv;
	}
	/**
	 * Marks the whole line as not received and resets receiveCopy to the ordered count, so
	 * getRemain then returns this record itself.
	 */
	public ProcessInvoiceRecord notReceive(){
		flag_receive_type =NO_RECEIVE;
		receiveCopy =getNum_Copy();
		return this;
	}
	public int getReceiveCopy() {
		return receiveCopy;
	}
	/**
	 * The amount owed is the parent order's THB net price times the received copies; for example,
	 * 120.5 times 2 gives 241.
	 */
	public double getPayPrice(){
		return parentOrder.getTHB_Net()*receiveCopy;
	}
	/**
	 * Prices every ordered copy. getBackgrounds compares it with the fund use, and column 8
	 * displays it.
	 */
	private double getTotalCopyPrice(){
		return parentOrder.getTHB_Net()*getNum_Copy();
	}
	public boolean isSingleFund(){
		if(orderLocFundList.size()==1)
			return true;
		return false;
	}
	public AcqOrderRecord getOrder() {
		return parentOrder;
	}

	@Override
	public String toString() {
		StringBuffer buf =new StringBuffer();
		buf.append("---ORDERLOC---ID:"+getOrderLocId()+" OrderID:"+getOrderId()+" LOC:"+getReceive_Loc()+" #"+getReceiveCopy()+"/"+getNum_Copy());
		for(int i=0;i<orderLocFundList.size();i++)
			buf.append("\n"+orderLocFundList.get(i).toString());
		return buf.toString();
	}
	
}
