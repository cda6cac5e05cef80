package com.lm.circulation.common.impl;

import com.lm.circulation.common.code.CircOverride;
import com.lm.circulation.common.model.CircTranRecord;
import com.lm.circulation.common.model.CirculationRecord;
import com.lm.circulation.common.model.ItemTitleRecord;
import com.lm.circulation.common.model.PatronRecord;
import com.lm.circulation.fine.FineCalculation;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.bean.PatronClassRecord;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * User ตัวนี้เป็น user ที่ยืมหนังสือแล้วมี<br> 
 * จำนวนเล่ม  maximum all loan ของ patron class หรือ max item หรือเปล่า<br> 
 * จำนวนที่จอง  max reserve ของ patron class หรือเปล่า<br> 
 * หนี้  max fine block ของ patron class หรือกว่ฎ<br> 
 * มี item ที่เกิน   max Overde block ของ patron class หรือเปล่าถ้ามีหมายถึง user ค้างนาน  และจากวันนี้มี item ค้างนานกว่ากี่วันถ้ามา ยืมอีกก โดน block ยืม<br>
 * user ไม่ใช้  record state s,d หรือเปล่า <br>
 * user block until เกินวันปัจจุบันรึยัง<br>
 */
public class PatronVerify {
	
	private CirculationRecord record;
	private CircOverride verifyCode;
	
	private double overdueFine;
	
	public PatronVerify(CirculationRecord record)
	{
		this.record = record;
		verifyCode = new CircOverride();
	}

	public CircOverride verify()
	{
		// Clean old verification code
		verifyCode.removeAll();
		PatronRecord patron = record.getPatron();
		// check null patron
		if (patron == null)
		{
			return null;
		}
		// check to compute overdue fine
		if(!this.computeOverdueFine())
		{
			return null;
		}
		
		PatronClassRecord pclass = record.getPatronClass();
		
		// check user ไม่ใช้  record state s,d 
		if (patron.getRec_state() == 's' 
			|| patron.getRec_state() == 'd') 
		{
			verifyCode.set('#', true);
			return verifyCode;
		}
		
		// check block
		if (patron.getMan_blk() == 'y')
		{
			verifyCode.set('b', true);
		}
		
		// check end date
		if (patron.getExp_date() != null 
			&& patron.getExp_date().before(LmSession.getSystemDate()))
		{
			verifyCode.set('e', true);
		}
		
		if (pclass != null)
		{
			// check จำนวนเล่ม 
			if (patron.getCur_chkout() >= pclass.getMax_All_Loan())
			{
				verifyCode.set('m', true);
			}
			// check จำนวนที่จอง  max reserve ของ patron class
			if (patron.getCur_reserve() >= pclass.getMax_Reserve())
			{
				verifyCode.set('r', true);
			}
			
			// หนี้
			double fine = (patron.getOwed() + this.overdueFine);
			if (fine > pclass.getMax_Fine_Block())
			{
				verifyCode.set('f', true);
			}
			
			// มี item ที่เกิน   max Overde block ของ patron class
			if (patron.getHigh_odue() > pclass.getMax_Odue_Block()
				&& patron.getHigh_odue() != 6)
			{
				verifyCode.set('o', true);
			}
			
			// check block until
			if(patron.getBlock_until() != null 
				&& patron.getBlock_until().after(LmSession.getSystemDate()))
			{
				verifyCode.set('u', true);
			}

		}
		else{
			return null;
		}
		return verifyCode;
	}

	private boolean computeOverdueFine()
	{
		// Compute overdue fine
		this.overdueFine = 0;
		String sql = 
			"SELECT "+ModelInitializer.getColumnForSelect(ModelInitializer.ITEM_METADATA)
			+" FROM "+Config.getSchema()+".ITEM"
			+" WHERE ITEMID IN"
			+" (SELECT ITEMID FROM "+Config.getSchema()+".CIRCTRAN WHERE STATUS = 'o' AND PTNID = "+record.getPatron().getPtnid()+" AND DUE < CURRENT_TIMESTAMP)"
			;
		
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		
		try 
		{
			rs = db.retrieveResultSet(sql);
			ArrayList<ItemTitleRecord> items = ModelInitializer.setModel(rs, ItemTitleRecord.class);
			db.releaseStatement(rs);
			
			sql = 
				"SELECT "+ModelInitializer.getColumnForSelect(ModelInitializer.CIRCTRAN_METADATA)
				+" FROM "+Config.getSchema()+".CIRCTRAN"
				+" WHERE STATUS = 'o' AND PTNID = "+record.getPatron().getPtnid()+" AND DUE < CURRENT_TIMESTAMP";
			rs = db.retrieveResultSet(sql);
			ArrayList<CircTranRecord> circtrans = ModelInitializer.setModel(rs, CircTranRecord.class);
			
			this.overdueFine = FineCalculation.getOverDueFine(items, circtrans);
		} 
		catch (SQLException e) 
		{
			Logger.getLogger(this.getClass()).error(sql, e);
			return false;
		}
		finally
		{
			db.releaseStatement(rs);
		}
		return true;
	}
}
