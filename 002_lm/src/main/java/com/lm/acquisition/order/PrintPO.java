/*
 * Builds and displays a purchase order report for one PO id. One query reads the order header,
 * with description columns picked by locale. The orderer's name and the PO type description are
 * then resolved and set as report parameters. A second query fills a hidden SWT table with the
 * order lines, which serves as the report's row data. The report is generated from that table,
 * shown in a dialog, and the table is disposed.
 */
package com.lm.acquisition.order;

import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.StaffOperator;
import com.lm.common.dboperator.bean.Staff;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.recordmetadata.RecFieldCodeRecord;
import com.lm.common.recordmetadata.SearchRecField;
import com.lm.common.report.ReportBuilder;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class PrintPO {
	
	/**
	 * If the header query fails, the method still goes on, using the default values. If the line
	 * query fails, the table is disposed and no report is shown.
	 */
	public void printPO(Shell shell, int poId){
		ReportBuilder rptBuilder = new ReportBuilder();
		rptBuilder.setJasperFile("./reporttemplate/acquisition/PurchaseOrder.jrxml");
		int staffId = 0;
		Date orderDate = null;
		String poNum = null;
		String venName = null;
		String acqMth = null;
		String payType = null;
		Date deliverDate = null;
		String currType = null;
		double exRate = 0;
		double poPrice = 0;
		String poType = null;
		String note = null;
		
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		String langDesc = null; 
		// Locale.US reads the EN_DESC columns and any other locale reads TH_DESC. Both lookup
		// tables use the same column name, so one choice serves the two joins.
		if(Config.getLocale().equals(Locale.US)){
			langDesc = "EN_DESC";
		}else{
			langDesc = "TH_DESC";
		}
		// The poId is appended as an int, so only a number reaches the SQL text. Only history rows
		// whose ACTION is 'a' are kept.
		String sql = new StringBuilder("SELECT po.ORDER_BY, puh.DATE, po.PO_NUM, po.PO_TYPE, ven.NAME, po.NOTE, puh.ACTION, po.PO_PRICE, am.")
		.append(langDesc)
		.append(" AS ACQMTH, ")
		.append("pt.")
		.append(langDesc)
		.append(" AS PAYTYPE, po.CURRENCYTYPE, po.EXCHANGERATE, po.DELIVER ")
		.append("FROM ")
		.append(Config.getSchema())
		.append(".PO po ")
		.append("LEFT JOIN ")
		.append(Config.getSchema())
		.append(".POUPDATEHIST puh ON po.POID = puh.POID ")
		.append("LEFT JOIN ")
		.append(Config.getSchema())
		.append(".VENDOR ven ON po.VENID = ven.VENID ")
		.append("LEFT JOIN ")
		.append(Config.getSchema())
		.append(".ACQMETHOD am ON po.ACQMTHID = am.ACQMTHID ")
		.append("LEFT JOIN ")
		.append(Config.getSchema())
		.append(".PAYMENT_TYPE pt ON po.PAYTYPEID = pt.PAYTYPEID ")
		.append("WHERE puh.ACTION = 'a' AND po.POID =")
		.append(poId).toString();
		try {
			rs = db.retrieveResultSet(sql);
			// If several rows match, each pass overwrites the fields, so the last row wins. With
			// no rows, the strings stay null and the numbers and staffId stay 0.
			while(rs.next()){
				staffId = rs.getInt("ORDER_BY");
				orderDate = rs.getDate("DATE");
				poNum = rs.getString("PO_NUM");
				venName = rs.getString("NAME");
				acqMth = rs.getString("ACQMTH");
				payType = rs.getString("PAYTYPE");
				deliverDate = rs.getDate("DELIVER");
				currType = rs.getString("CURRENCYTYPE");
				exRate = rs.getDouble("EXCHANGERATE");
				poType = rs.getString("PO_TYPE");
				poPrice = rs.getDouble("PO_PRICE");
				note = rs.getString("NOTE");
			}
		} catch (SQLException e) {
			Logger.getLogger(Class.class).error("Can't insert new fiscal year", e);
		}finally{
			db.releaseStatement(rs);
		}
		Staff staff = Staff.createInstance();
		staff.setStaffId(staffId);
		int success = StaffOperator.loadStaff(staff);
		String staffName = "";
		// The name is built as first name, a space, last name and the id in brackets. For staff id
		// 7 this gives "<name> <lastname>(7)". Any other load result prints "n/a".
		if(success == 1){
			staffName = new StringBuilder(String.valueOf(staff.getStaffName())).append(" ").append(staff.getStaffLastname()).append("(").append(staff.getStaffId()).append(")").toString();
		}else{
			staffName = "n/a";
		}
		
		// The codes come from the 'o' / PO_TYPE list. The last entry whose code equals poType sets
		// the description, and if none matches it stays null.
		RecFieldCodeRecord[] poTypeArray = SearchRecField.getInstance().getRecFieldCodeList('o', "PO_TYPE");
		String poTypeDesc = null;
		for(int i=0;i<poTypeArray.length;i++){
			if(poType != null && poType.equals(poTypeArray[i].getCode())){
				if(Config.getLocale().equals(Locale.US)){
					poTypeDesc = poTypeArray[i].getEngDesc();
				}else{
					poTypeDesc = poTypeArray[i].getThaiDesc();
				}
			}
		}
		
		
		//set template parameter
		rptBuilder.setTemplateParam("ORDERBY", staffName);
		rptBuilder.setTemplateParam("POTYPE", poTypeDesc);
		rptBuilder.setTemplateParam("POID", String.valueOf(poId));
		// String.valueOf turns a null date into the text "null", and the same holds for
		// DELIVERDATE.
		rptBuilder.setTemplateParam("ORDERDATE", String.valueOf(orderDate));
		rptBuilder.setTemplateParam("PONUM", poNum);
		rptBuilder.setTemplateParam("VENNAME", venName);
		rptBuilder.setTemplateParam("ACQMTH", acqMth);
		rptBuilder.setTemplateParam("PAYMENTTYPE", payType);
		rptBuilder.setTemplateParam("DELIVERDATE", String.valueOf(deliverDate));
		rptBuilder.setTemplateParam("CURRENCYTYPE", currType);
		rptBuilder.setTemplateParam("EXCHANGERATE", StringOperator.toDecimalString(exRate, true));
		rptBuilder.setTemplateParam("TOTAL", StringOperator.toDecimalString(poPrice, true));
		rptBuilder.setTemplateParam("NOTE", note);
		
		rptBuilder.setTemplateParam("PRINT_BY", LmSession.getCurrentStaff().getFullName());
	
		// The table is never laid out or shown. It only carries the rows that generateJPReport
		// reads, and the column positions 0 to 5 match the setText indices below.
		Table table = new Table(shell, SWT.NONE);
		final TableColumn COLUMN_NUM = new TableColumn(table, SWT.NONE);
		COLUMN_NUM.setText("No.");
		
		final TableColumn COLUMN_TITLE = new TableColumn(table, SWT.NONE);
		COLUMN_TITLE.setText("Title");
		
		final TableColumn COLUMN_PUB_TYPE = new TableColumn(table, SWT.NONE);
		COLUMN_PUB_TYPE.setText("Copy");
		
		final TableColumn COLUMN_COPY = new TableColumn(table, SWT.NONE);
		COLUMN_COPY.setText("Discount");
		
		final TableColumn COLUMN_FULL_PRICE = new TableColumn(table, SWT.NONE);
		COLUMN_FULL_PRICE.setText("Full Price");
		
		final TableColumn COLUMN_NET_PRICE = new TableColumn(table, SWT.NONE);
		COLUMN_NET_PRICE.setText("Net Price");
		// TOTAL is worked out in SQL as copies times net price, so 3 copies at 120.50 give 361.50.
		// Lines with STATUS 'd' are left out.
		String sqlOrder = new StringBuilder("SELECT req.TITLE, od.TOTALCOPY,od.DISCOUNT, od.THB_NET, (od.TOTALCOPY * od.THB_NET) AS TOTAL FROM ")
		.append(Config.getSchema())
		.append(".ORDER od ")
		.append("JOIN ")
		.append(Config.getSchema())
		.append(".REQUEST req ON od.REQID = req.REQID ")
		.append("WHERE od.POID = ")
		.append(poId)
		.append(" AND od.STATUS NOT IN ('")
		.append('d')
		.append("')").toString();
		
		try {
			rs = db.retrieveResultSet(sqlOrder);
			// The counter gives 1-based row numbers, so the first line is shown as "1".
			int i =0;
			while(rs.next()){
				TableItem ti = new TableItem(table, SWT.NONE);
				ti.setText(0, String.valueOf(i+1));
				ti.setText(1, rs.getString("TITLE"));
				ti.setText(2, String.valueOf(rs.getInt("TOTALCOPY")));
				ti.setText(3, String.valueOf(rs.getInt("DISCOUNT")));
				ti.setText(4, StringOperator.toDecimalString(rs.getDouble("THB_NET"), true));
				ti.setText(5, StringOperator.toDecimalString(rs.getDouble("TOTAL"), true));
				i++;
			}
		} catch (SQLException e) {
			Logger.getLogger(Class.class).error("Can't insert new fiscal year", e);
			table.dispose();
			return;
		}finally{
			db.releaseStatement(rs);
		}
		
		// The report reads the rows from the table, so generation must come before the table is
		// disposed.
		rptBuilder.generateJPReport(table);
		rptBuilder.showReportDlg(shell);	
		table.dispose();
	}
}
