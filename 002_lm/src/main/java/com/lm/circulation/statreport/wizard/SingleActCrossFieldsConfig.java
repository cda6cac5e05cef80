/*
 * Configures a single-activity cross-tab statistic through a JFace wizard. Pages for activity,
 * branch, transaction type, date range, column/row field and a text summary are each seeded from
 * the CircStatisticConfigRecord and looked up again by their page-name constants. Moving forward
 * onto the summary page builds its text from the current page selections and enables finishing.
 * Moving back disables finishing again. performFinish copies the selections into the record only
 * while finishing is enabled.
 */
package com.lm.circulation.statreport.wizard;

import com.lm.circulation.common.code.CodeCircdetail;
import com.lm.circulation.common.code.CodeFineTran;
import com.lm.circulation.statreport.model.CircStatisticConfigRecord;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.RecordType;
import com.lm.common.misc.wizardpage.BranchPage;
import com.lm.common.misc.wizardpage.CirculationActivityPage;
import com.lm.common.misc.wizardpage.DateRangePage;
import com.lm.common.misc.wizardpage.DoubleListPage;
import com.lm.common.misc.wizardpage.TablePage;
import com.lm.common.misc.wizardpage.TextSummaryPage;
import com.lm.common.recordmetadata.RecFieldRecord;
import com.lm.common.recordmetadata.SearchRecField;

import java.util.ArrayList;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

public class SingleActCrossFieldsConfig extends Wizard {

	/**
	 * The caller's record is edited in place: it seeds every page in addPages and receives the
	 * chosen values in performFinish.
	 */
	private CircStatisticConfigRecord configRecord = null;
	/**
	 * These names are the keys getPage uses to find each page again, so each must match the name
	 * passed to addPage.
	 */
	private final String ACTIVITY_PAGE = "Activity";
	private final String BRANCH_PAGE = "Branch";
	private final String TRANSACTION_PAGE = "Transaction";
	private final String DATERANGE_PAGE = "Date range";
	private final String CROSSBYFIELD_PAGE = "Cross by (field)";
	private final String SUMMARY_PAGE = "Summary";
	/**
	 * Set only when getNextPage reaches the summary page and cleared by any backward move, so
	 * Finish succeeds only from the summary page.
	 */
	private boolean finishAllowed = false;
	private ResourceBundle messages;
	
	public SingleActCrossFieldsConfig(CircStatisticConfigRecord configRecord,ResourceBundle messages) {
		super();
		this.configRecord = configRecord;
		this.messages=messages;
	}
	 
	@Override
	public void addPages() {
		// The stored activity codes are one character per code, so "ab" becomes the list ["a",
		// "b"]; a null string leaves the list empty.
		ArrayList<String> activityCodes = new ArrayList<String>();
		String tempCodes = configRecord.getActivityCodes();
		if(tempCodes != null) {
		for(int i=0; i<tempCodes.length(); i++)
			activityCodes.add(String.valueOf(tempCodes.charAt(i)));
		}
		addPage(new CirculationActivityPage(ACTIVITY_PAGE, messages.getString("Activity"), "", activityCodes, 1, 1));
		addPage(new BranchPage(BRANCH_PAGE, messages.getString("Branch"),"", configRecord.getBranches(),1, 1));
		
		//TRANSACTION TYPE PAGE
		ArrayList<String> transaction = new ArrayList<String>();
		ArrayList<String> transactionCodes = new ArrayList<String>();
		ArrayList<String> transactionDesc = new ArrayList<String>();
		// The record's single transaction-type char becomes the preselected entry, in the same
		// one-character string form as the codes below.
		transaction.add(String.valueOf(configRecord.getTransactionType()));
		// Codes and descriptions are added in pairs so that index i of transactionCodes always
		// matches index i of transactionDesc.
		transactionCodes.add(String.valueOf('a')); transactionDesc.add(messages.getString("Transaction.a"));
		transactionCodes.add(String.valueOf('c')); transactionDesc.add(messages.getString("Transaction.c"));
		transactionCodes.add(String.valueOf('i')); transactionDesc.add(messages.getString("Transaction.i"));
		addPage(new TablePage(TRANSACTION_PAGE, messages.getString("Transaction"),"", transactionCodes, transactionDesc, transaction,1,1));
		addPage(new DateRangePage(DATERANGE_PAGE, messages.getString("Daterange"),"", configRecord.getFromDate(), configRecord.getToDate()));

		//COLUMNS/ROW
		ArrayList<String> fieldCodes = new ArrayList<String>();
		ArrayList<String> fieldDesc = new ArrayList<String>();
		
		//Get field codes and description
		String[] fields = new String[0];
		
		// Only statistic type 'c' offers fields; for any other type the array stays empty and the
		// cross-by page gets empty lists.
		if(configRecord.getStatisticType() == 'c'){
			fields = new String[]{"ITEMCLASSID", "ITEM_CODE", "PTNCLASSID", "DEPT", "PTN_CODE", "PTN_CODE2"};
		}
		SearchRecField search = SearchRecField.getInstance();
		for(int i=0; i<fields.length; i++){
			fieldCodes.add(fields[i]);
			//Get description
			String description = "";
			if(fields[i].equals("ITEMID")){
				description = messages.getString("Recordid")+" (" + RecordType.getDescription('i') + ")";
			}else if(fields[i].equals("PTNID")){
				description = messages.getString("Recordid")+" (" + RecordType.getDescription('p') +")";
			}else{
				// A field whose name contains "ITEM" is looked up under record type 'i' and any
				// other under 'p'. For example, ITEM_CODE uses 'i', while PTNCLASSID and DEPT use
				// 'p'. An unknown field shows "-".
				if(fields[i].indexOf("ITEM")!=-1){
					RecFieldRecord rf = search.getRecFieldRecord('i', fields[i]);
					if (rf != null) description = rf.getDefaultDesc();
					else description = "-";
				}
				else{
					RecFieldRecord rf = search.getRecFieldRecord('p', fields[i]);
					if (rf != null) description = rf.getDefaultDesc();
					else description = "-";
				}
				
			}
			fieldDesc.add(description);
		}
		// The stored column and row fields become the initial selections of the two lists.
		String firstSelect = configRecord.getColumnField();
		String secondSelect = configRecord.getRowField();
		addPage(new DoubleListPage(CROSSBYFIELD_PAGE, messages.getString("CrossBy"),messages.getString("SelectCrossDescription"), "Column", "Row", 
				fieldCodes, fieldDesc, firstSelect, secondSelect));	
		addPage(new TextSummaryPage(SUMMARY_PAGE));
	}

	@Override
	public boolean performFinish() {
		if(finishAllowed){
			// The same pages that the summary text was built from are read here, so the record
			// gets exactly what the summary showed.
			configRecord.setActivityCodes(getActivityPage().getSelectionCharSequence());
			configRecord.setBranches(getBranchPage().getBranchidList());
			configRecord.setTransactionType(getTransactionTypePage().getCharCode());
			configRecord.setFromDate(getDateRangePage().getFromDate());
			configRecord.setToDate(getDateRangePage().getToDate());
			configRecord.setColumnField(getDoubleListPage().getStringCode(1));
			configRecord.setRowField(getDoubleListPage().getStringCode(2));
		} else{
			// Returning false keeps the wizard open, so the user can go on to the summary page.
			Messenger.warn(getShell(), "Finish is allowed at the end of wizard.");
		}
		return finishAllowed;
	}
	
	/**
	 * Pages are found by name and cast, so each cast must match the class registered under that
	 * name in addPages.
	 */
	private TablePage getActivityPage(){
		return (TablePage)this.getPage(ACTIVITY_PAGE);
	}
	
	private BranchPage getBranchPage(){
		return (BranchPage)this.getPage(BRANCH_PAGE);
	}
	
	
	private TablePage getTransactionTypePage(){
		return (TablePage)this.getPage(TRANSACTION_PAGE);
	}
	
	private DateRangePage getDateRangePage(){
		return (DateRangePage)this.getPage(DATERANGE_PAGE);
	}
	
	private DoubleListPage getDoubleListPage(){
		return (DoubleListPage)this.getPage(CROSSBYFIELD_PAGE);
	}
	
	@Override
	public boolean performCancel() {
		// Cancelling is never refused, and the record is left as it was because nothing is written
		// outside performFinish.
		Logger.getLogger(this.getClass()).debug("Perform Cancel called");
		return true;
	}
	
	@Override
	public IWizardPage getNextPage(IWizardPage page){
		// Getting to the summary page from any earlier page rebuilds the text, so edits made after
		// going back are always reflected.
		IWizardPage nextPage = super.getNextPage(page);
		if (nextPage instanceof TextSummaryPage){
			TextSummaryPage sumPage = (TextSummaryPage)nextPage;
			StringBuffer buff = new StringBuffer();
			
			// Type 'a' lists activity codes with circulation-detail descriptions; any other type
			// treats the same codes as fine charge types.
			if(configRecord.getStatisticType() == 'a'){
				buff.append(messages.getString("Activity"));
			}else{
				buff.append(messages.getString("Fine"));
			}
			
			//Get Activity Page
			TablePage activityPage = getActivityPage();
			String activityCodes = activityPage.getSelectionCharSequence();
			// An empty selection prints "None" instead of an empty section, and the branch list
			// below does the same.
			if(activityCodes.length() != 0){
				for(int i=0; i<activityCodes.length(); i++) {
					if(configRecord.getStatisticType() == 'a')
						buff.append("\n\t" + CodeCircdetail.getFullDesc(activityCodes.charAt(i),true,"-"));
					else
						buff.append("\n\t" + activityCodes.charAt(i) + "-" + CodeFineTran.getChargeTypeDescription(activityCodes.charAt(i)));
				}
					
			}else{
				buff.append("\nNone");
			}
			
			
			//Get Branches Pages
			buff.append("\n"+messages.getString("Branch"));
			BranchPage branchPage = getBranchPage();
			if(branchPage.getBranchidList().size() != 0){
				for(int i=0; i<branchPage.getBranchidList().size(); i++)
					buff.append("\n\t" + branchPage.getBranchidList().get(i));
			}else{
				buff.append("\nNone");
			}
			
			//Get Date range
			buff.append("\n"+messages.getString("Daterange"));
			DateRangePage datePage = getDateRangePage();
			// Both dates are formatted for the current locale through DateOperator.
			buff.append("\n\tDate from : " + DateOperator.toDateLocaleString(datePage.getFromDate()));
			buff.append("\n\tDate to : " + DateOperator.toDateLocaleString(datePage.getToDate()));
			
			//Cross by field
			buff.append("\n"+messages.getString("CrossBy"));
			DoubleListPage fieldSelectionPage = getDoubleListPage();
			buff.append("\n\tColumn : " + fieldSelectionPage.getStringCode(1));
			buff.append("\n\tRow : " + fieldSelectionPage.getStringCode(2));

			sumPage.setText(buff.toString());	
			// This is the only place that enables performFinish.
			finishAllowed = true;
		}
		
		return nextPage;
	}
	
	@Override
	public IWizardPage getPreviousPage(IWizardPage page){
		// Any backward move disables finishing until the summary page is reached again.
		finishAllowed = false;
		return super.getPreviousPage(page);
	}
}
