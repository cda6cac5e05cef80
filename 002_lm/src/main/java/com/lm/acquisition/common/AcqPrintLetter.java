/*
 * Builds and previews letters to a patron or a vendor about acquisition requests, orders, price
 * requests and purchase orders. Each public print method sets a report template on the shared
 * ReportBuilder. It then calls prepareLetter with a message code from 2 to 7 and only the
 * arguments that code needs. prepareLetter fills the sender and recipient fields and loads the
 * message record for the code. It picks the message text by the recipient's language, fills the
 * placeholders for that code and shows the report dialog over the parent shell.
 */
package com.lm.acquisition.common;

import com.lm.acquisition.common.record.AcqMessageRecord;
import com.lm.acquisition.common.record.AcqPORecord;
import com.lm.acquisition.common.record.PriceRequestRecord;
import com.lm.acquisition.common.record.RequestRecord;
import com.lm.acquisition.common.record.ResourceInfo;
import com.lm.acquisition.common.record.VendorRecord;
import com.lm.acquisition.reporttemplate.AcquisitionReportCfg;
import com.lm.acquisition.request.model.PriceRequestModel;
import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.circulation.common.model.PatronRecord;
import com.lm.common.config.LmSession;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.report.ReportBuilder;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class AcqPrintLetter {
	/**
	 * Shared by every print call on this instance; each public method sets the template file
	 * before prepareLetter sets the params.
	 */
	private ReportBuilder rptBuilder;
	private PatronRecord ptn;
	private VendorRecord ven;
	/**
	 * Overwritten in every prepareLetter call from the patron or vendor record before getMessage
	 * reads it, so this start value never picks a message.
	 */
	private char lang = 'e';
	private Shell parentShell;

	public AcqPrintLetter(Shell shell) {
		this.parentShell = shell;
		rptBuilder = new ReportBuilder();
	}

	/**
	 * Message code 2 goes to a patron, so the vendor and price request ids are passed as -1.
	 * request must be non-null because its title and status fill the message.
	 */
	public void printRequestStatus(int ptnId, String fromContact, RequestRecord request, 
			String reason) {
		rptBuilder.setJasperFile(AcquisitionReportCfg.PRINT_LETTER);
		prepareLetter(ptnId, -1, -1, fromContact, 2,
				null, request, null, reason);
	}

	public void printOrderStatus(int ptnId, String fromContact, ArrayList<ResourceInfo> resourceInfos,
			String reason) {
		rptBuilder.setJasperFile(AcquisitionReportCfg.PRINT_LETTER);
		prepareLetter(ptnId, -1, -1, fromContact, 3,
				resourceInfos, null, null, reason);
	}
	
	/**
	 * Code 4 uses the quotation list template instead of the letter template. resourceInfos must
	 * be non-null, because each entry becomes a table row.
	 */
	public void printPriceRequest(int venId, int pricereqid, String fromContact, ArrayList<ResourceInfo> resourceInfos) {
		rptBuilder.setJasperFile("./reporttemplate/acquisition/QuotationList.jrxml");
		prepareLetter(-1, venId, pricereqid, fromContact, 4, resourceInfos, 
				null, null, null);
	}
	
	/**
	 * Codes 5, 6 and 7 share one shape: a vendor recipient, a purchase order record and no patron.
	 * They differ only in the message code and so in which placeholders are filled.
	 */
	public void printSendOrder(int venId, String fromContact, AcqPORecord poRecord) {
		rptBuilder.setJasperFile(AcquisitionReportCfg.PRINT_LETTER);
		prepareLetter(-1, venId, -1, fromContact, 5, null, null, poRecord, null);
	}
	
	public void printContinueOrder(int venId, String fromContact, AcqPORecord poRecord) {
		rptBuilder.setJasperFile(AcquisitionReportCfg.PRINT_LETTER);
		prepareLetter(-1, venId, -1, fromContact, 6, null, null, poRecord, null);
	}
	
	public void printCancelOrder(int venId, String fromContact, AcqPORecord poRecord){
		rptBuilder.setJasperFile(AcquisitionReportCfg.PRINT_LETTER);
		prepareLetter(-1, venId, -1, fromContact, 7, null, null, poRecord, null);
	}

	/**
	 * ptnId selects the recipient. Any value other than -1 means a patron, and venId is then not
	 * looked up; -1 means venId names the vendor. The fetched record is kept in a field, and its
	 * language code picks the message text.
	 */
	private void prepareLetter(int ptnId, int venId, int pricereqid, String fromContact, int msgCode,
			ArrayList<ResourceInfo> resourceInfos, RequestRecord request, 
			AcqPORecord poRecord, String reason) {
		//*****Sender
		rptBuilder.setTemplateParam("FROM", fromContact);

		//*****Recipient
		if (ptnId != -1) {
			ptn = ModelDbConnector.retrievePatron(ptnId);
			lang = ptn.getLang();
		} else {
			ven = ModelDbConnector.retrieveVendorRecord(venId);
			lang = ven.getLang();
		}
		
		if (ptnId != -1) {
			// Title, first and last name are joined with spaces and trimmed, so an empty title
			// leaves no leading space. PHONE always holds the comma, even when one number is
			// empty.
			rptBuilder.setTemplateParam("TO", (ptn.getTitle() + " " + ptn.getFname() +
					" " + ptn.getLname()).trim());
			rptBuilder.setTemplateParam("ADDRESS", 
					ptn.getAddress3().trim());
			rptBuilder.setTemplateParam("PHONE", 
					ptn.getPhone1().trim() + ", " + ptn.getPhone2().trim());
			rptBuilder.setTemplateParam("EMAIL", ptn.getEmail().trim());
		}

		if (venId != -1) {
			rptBuilder.setTemplateParam("TO", ven.getContact_name().trim());
			rptBuilder.setTemplateParam("VENDOR_NAME", ven.getName().trim());
			rptBuilder.setTemplateParam("ADDRESS", ven.getAddress1().trim());
			rptBuilder.setTemplateParam("PHONE", 
					ven.getPhone1().trim() + ", " + ven.getPhone2().trim());
			rptBuilder.setTemplateParam("FAX", ven.getFax().trim());
			rptBuilder.setTemplateParam("EMAIL", ven.getEmail().trim());
		}

		//*****Sender
		rptBuilder.setTemplateParam("PRINT_BY", LmSession.getCurrentStaff().getFullName());

		//*****Message
		AcqMessageRecord msg = AcqSession.getAcqMessageRecord(msgCode);
		// The record for msgCode supplies the subject and both language versions of the body.
		rptBuilder.setTemplateParam("SUBJECT", msg.getDescription());
		
		// For Resource info
		StringBuffer resources = new StringBuffer();
		// Titles joined one per line; this text is used only as the replacement for code 3.
		if(resourceInfos!=null){
			for (int i=0; i < resourceInfos.size(); i++){
				resources.append(resourceInfos.get(i).getTitle()+"\n");
			}
		}
		StringBuffer message = new StringBuffer();
		message.append(getMessage(msg, lang));
		//Replace begin
		int startIndexReplace = -1;
		// Placeholders are replaced in place from left to right: each indexOf finds the first
		// remaining marker, so once the first %s is replaced the next indexOf reaches the second.
		// Each code's template must hold the markers that code replaces, since a missing one gives
		// -1 and replace then throws StringIndexOutOfBoundsException.
		switch(msgCode){
		case 2:
			startIndexReplace = message.indexOf("%s");
			// Worked example: a template "Your request %s is now %s", with title "Algebra" and
			// status text "Approved", becomes "Your request Algebra is now Approved". A non-empty
			// reason is then appended on a new line.
			message.replace(startIndexReplace, startIndexReplace + 2, request.getTitle());
			startIndexReplace = message.indexOf("%s");
			message.replace(startIndexReplace, startIndexReplace + 2, AcqCodes.getRequestStatus(request.getStatus()));
			if(reason!=null&&reason.length()>0) message.append("\n"+reason);
			rptBuilder.setTemplateParam("MESSAGE_BODY", message.toString());
			rptBuilder.generateJPReport();
			rptBuilder.showReportDlg(parentShell);
			break;
		case 3:
			startIndexReplace = message.indexOf("%s");
			message.replace(startIndexReplace, startIndexReplace + 2, resources.toString());
			rptBuilder.setTemplateParam("MESSAGE_BODY", message.toString());
			rptBuilder.generateJPReport();
			rptBuilder.showReportDlg(parentShell);
			break;
		case 4: //quotation
			rptBuilder.setTemplateParam("QUOTATION_REQ_ID", String.valueOf(pricereqid));
			String validity = "";
			PriceRequestModel model = new PriceRequestModel();
			PriceRequestRecord pricereqrecord = model.getPriceRequestRecord(pricereqid);
			// VALIDITY reads as "start - end", each date in locale format.
			validity = DateOperator.toDateLocaleString(pricereqrecord.getStartDate());
			validity += " - " ;
			validity += DateOperator.toDateLocaleString(pricereqrecord.getEndDate());
			rptBuilder.setTemplateParam("VALIDITY", validity);
			//set resource info
			Table table = new Table(parentShell, SWT.NONE);
			TableColumn COLUMN_NUM = new TableColumn(table, SWT.NONE);
			COLUMN_NUM.setText("No.");
			COLUMN_NUM.setWidth(25);
			TableColumn COLUMN_NAME = new TableColumn(table, SWT.NONE);
			COLUMN_NAME.setText("Title");
			COLUMN_NAME.setWidth(150);
			TableColumn COLUMN_AUTHOR = new TableColumn(table, SWT.NONE);
			COLUMN_AUTHOR.setText("Author");
			COLUMN_AUTHOR.setWidth(100);
			TableColumn COLUMN_ISN = new TableColumn(table, SWT.NONE);
			COLUMN_ISN.setText("ISN");
			COLUMN_ISN.setWidth(100);
			TableColumn COLUMN_PUBLISHER = new TableColumn(table, SWT.NONE);
			COLUMN_PUBLISHER.setText("Publisher");
			COLUMN_PUBLISHER.setWidth(100);			
			TableColumn COLUMN_YEAR = new TableColumn(table, SWT.NONE);
			COLUMN_YEAR.setText("Year");
			COLUMN_YEAR.setWidth(50);
			for(int i=0; i <resourceInfos.size(); i++){
				ResourceInfo res = resourceInfos.get(i);
				TableItem ti = new TableItem(table, SWT.NONE);
				// Column 0 numbers rows from 1, so the first resource shows as 1.
				ti.setText(0, String.valueOf(i + 1));
				ti.setText(1, res.getTitle());
				ti.setText(2, res.getAuthor());
				ti.setText(3, res.getIsn());
				ti.setText(4, res.getPublisher());
				ti.setText(5, String.valueOf(res.getYear()));
			}
			rptBuilder.generateJPReport(table);
			rptBuilder.showReportDlg(parentShell);
			table.dispose();
			break;
		case 5:
			// Code 5 fills the first %s with the purchase order id and the second with the ordered
			// titles, one per line. %c gets the order price from toDecimalString.
			startIndexReplace = message.indexOf("%s");
			message.replace(startIndexReplace, startIndexReplace + 2, String.valueOf(poRecord.getPOId()));
			StringBuffer purchaseTitles = new StringBuffer();
			for(int i = 0; i < poRecord.getOrderList().size(); i++){
				purchaseTitles.append(poRecord.getOrderList().get(i).getRequest().getTitle()+"\n");
			}
			startIndexReplace = message.indexOf("%s");
			message.replace(startIndexReplace, startIndexReplace + 2, purchaseTitles.toString());
			startIndexReplace = message.indexOf("%c");
			message.replace(startIndexReplace, startIndexReplace + 2, StringOperator.toDecimalString(poRecord.getPO_Price(), true));
			rptBuilder.setTemplateParam("MESSAGE_BODY", message.toString());
			rptBuilder.generateJPReport();
			rptBuilder.showReportDlg(parentShell);
			break;
		case 6:
		case 7:
			// common place.
			startIndexReplace = message.indexOf("%s");
			message.replace(startIndexReplace, startIndexReplace + 2, String.valueOf(poRecord.getPOId()));
			startIndexReplace = message.indexOf("%t");
			message.replace(startIndexReplace, startIndexReplace + 2, DateOperator.toDateTimeString(LmSession.getSystemDate()));
			StringBuffer cancelTitles = new StringBuffer();	// Not only cancel
			for(int i = 0; i < poRecord.getOrderList().size(); i++){
				cancelTitles.append(poRecord.getOrderList().get(i).getRequest().getTitle()+"\n");
			}
			startIndexReplace = message.indexOf("%s");
			message.replace(startIndexReplace, startIndexReplace + 2, cancelTitles.toString());
			rptBuilder.setTemplateParam("MESSAGE_BODY", message.toString());
			rptBuilder.generateJPReport();
			rptBuilder.showReportDlg(parentShell);
			break;
		default:
			rptBuilder.showReportDlg(parentShell);
			break;
		}
	}

	/**
	 * Returns the getTh_Msg text only for 't'; any other code gets getEn_Msg.
	 */
	private String getMessage(AcqMessageRecord msg, char lang) {
		if (lang == 't')
			return msg.getTh_Msg();
		else
			return msg.getEn_Msg();
	}
}
