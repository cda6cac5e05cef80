/*
 * A JFace wizard that edits a CirctranStatisticConfigRecord in six pages: activity, branch,
 * transaction type, date range, group-by and a text summary. addPages seeds the pages from the
 * record; it builds the group-by options from date codes, item and patron field metadata, and call
 * number. getNextPage builds the summary text when the summary page comes next. The heading and
 * code descriptions in that summary depend on the record's statistic type: 'a' uses circulation
 * detail descriptions, and any other value uses fine charge type descriptions. finishAllowed, set
 * there and cleared by getPreviousPage, gates performFinish, which writes all page values back
 * into the same record.
 */
package com.lm.circulation.statreport.wizard;

import com.lm.circulation.common.code.CodeCircdetail;
import com.lm.circulation.common.code.CodeFineTran;
import com.lm.circulation.statreport.model.CirctranStatisticConfigRecord;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.RecordType;
import com.lm.common.misc.wizardpage.BranchPage;
import com.lm.common.misc.wizardpage.CirculationActivityPage;
import com.lm.common.misc.wizardpage.DateRangePage;
import com.lm.common.misc.wizardpage.GroupbyPage;
import com.lm.common.misc.wizardpage.TablePage;
import com.lm.common.misc.wizardpage.TextSummaryPage;
import com.lm.common.recordmetadata.RecFieldRecord;
import com.lm.common.recordmetadata.SearchRecField;

import java.util.ArrayList;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

public class MultiActSingleFieldConfig extends Wizard {

    /**
     * Caller's record. It provides the initial page values and receives the results in
     * performFinish.
     */
    private CirctranStatisticConfigRecord configRecord = null;

    /**
     * Name used both to add and to look up the page. This and the other page names below are also
     * bundle keys where passed to messages.getString.
     */
    private final String ACTIVITY_PAGE = "Activity";

    private final String BRANCH_PAGE = "Branch";

    private final String TRANSACTION_PAGE = "Transaction";

    private final String DATERANGE_PAGE = "Date range";

    private final String GROUPBY_PAGE = "Group by";

    private final String SUMMART_PAGE = "Summary";

    /**
     * Set when getNextPage reaches the summary page and cleared by getPreviousPage. performFinish
     * saves nothing unless it is true.
     */
    private boolean finishAllowed = false;

    private ResourceBundle messages;

    public MultiActSingleFieldConfig(CirctranStatisticConfigRecord activityConfig,
            ResourceBundle messages) {
        configRecord = activityConfig;
        this.messages = messages;
    }

    public void addPages() {

        // Splits the stored code string into one-character entries, for example "ab" into ["a",
        // "b"]. A null value gives an empty list.
        ArrayList<String> activityCodes = new ArrayList<String>();
        String tempCodes = configRecord.getActivityCodes();
        if (tempCodes != null) {
            for (int i = 0; i < tempCodes.length(); i++) {
                activityCodes.add(String.valueOf(tempCodes.charAt(i)));
            }
        }
        this.addPage(new CirculationActivityPage(ACTIVITY_PAGE, (messages
                .getString("Activity")), "",
                activityCodes, 1, Integer.MAX_VALUE));

        this.addPage(new BranchPage(BRANCH_PAGE,
                (messages.getString("Branch")), "", configRecord
                        .getBranches(), 1, 1));

        ArrayList<String> transaction = new ArrayList<String>();
        ArrayList<String> transactionCodes = new ArrayList<String>();
        ArrayList<String> transactionDesc = new ArrayList<String>();
        // The stored transaction type char is the initial selection. Three fixed options follow,
        // with codes 'a', 'c' and 'i' and descriptions from keys "Transaction.a", "Transaction.c"
        // and "Transaction.i".
        transaction.add(String.valueOf(configRecord.getTransactionType()));
        transactionCodes.add(String.valueOf('a'));
        transactionDesc.add(messages.getString("Transaction.a"));
        transactionCodes.add(String.valueOf('c'));
        transactionDesc.add(messages.getString("Transaction.c"));
        transactionCodes.add(String.valueOf('i'));
        transactionDesc.add(messages.getString("Transaction.i"));
        this.addPage(new TablePage(TRANSACTION_PAGE, (messages
                .getString(TRANSACTION_PAGE)), "",
                transactionCodes, transactionDesc, transaction, 1, 1));

        this.addPage(new DateRangePage(DATERANGE_PAGE,
                (messages.getString("Daterange")), "", configRecord
                        .getFromDate(), configRecord.getToDate()));

        // Parallel lists keyed by index: code, description and type marker ("t" date, "f" field,
        // "c" call number) for each group-by option. The selected list starts with the stored date
        // grouping char.
        ArrayList<String> groupbyCodes = new ArrayList<String>();
        ArrayList<String> groupbyDesc = new ArrayList<String>();
        ArrayList<String> groupbySelected = new ArrayList<String>();
        ArrayList<String> groupbyType = new ArrayList<String>();
        groupbySelected.add(String.valueOf(configRecord.getGroupByDate()));
        final String[] dateTypyStrCodes = { "h", "d", "m", "y" };
        for (int i = 0; i < dateTypyStrCodes.length; i++) {
            groupbyCodes.add(dateTypyStrCodes[i]);
            groupbyDesc.add(messages.getString("Datetime."
                    + dateTypyStrCodes[i]));
            groupbyType.add("t");
        }
        String[] fields = null;
        // Six field options, spanning item and patron records.
        fields = new String[] { "ITEMCLASSID", "ITEM_CODE", "PTNCLASSID",
                "DEPT", "PTN_CODE", "PTN_CODE2" };
        SearchRecField search = SearchRecField.getInstance();
        for (int i = 0; i < fields.length; i++) {
            groupbyCodes.add(fields[i]);
            String description = "";
            if (fields[i].equals("ITEMID")) {
                description = messages.getString("Recordid") + " (" +
                    RecordType.getDescription('i') + ")";
            } else if (fields[i].equals("PTNID")) {
                description = messages.getString("Recordid") + " (" +
                    RecordType.getDescription('p') + ")";
            } else if (fields[i].indexOf("ITEM") != -1) {
                RecFieldRecord rf = search.getRecFieldRecord('i', fields[i]);
                if (rf != null) {
                    description = rf.getDefaultDesc();
                } else {
                    description = "-";
                }
            } else {
                RecFieldRecord rf = search.getRecFieldRecord('p', fields[i]);
                if (rf != null) {
                    description = rf.getDefaultDesc();
                } else {
                    description = "-";
                }
            }
            groupbyDesc.add(description);
            groupbyType.add("f");
        }
        groupbyCodes.add("CALLNUM");
        groupbyDesc.add(messages.getString("CALLNUM"));
        groupbyType.add("c");

        // specific previous setting
        final String selectedFieldStr = configRecord
                .getSpecificField();
        // Adds the previously chosen field only when one was stored, so one or two entries are
        // preselected.
        if (selectedFieldStr != null) {
            groupbySelected.add(selectedFieldStr);
        }

        this.addPage(new GroupbyPage(GROUPBY_PAGE, (messages
                .getString("GroupBy")), (messages.getString("DatetimeType")),
                groupbyCodes, groupbyDesc, groupbySelected, groupbyType));

        // Last page. Its text is produced in getNextPage.
        this.addPage(new TextSummaryPage(SUMMART_PAGE));

    }

    /**
     * Copies every page result into configRecord while finishAllowed is set. Otherwise it warns
     * and returns false, which keeps the wizard open.
     */
    public boolean performFinish() {
        if (finishAllowed) {

            configRecord.setActivityCodes(getActivityPage()
                    .getSelectionCharSequence());
            configRecord.setBranches(getBranchPage()
                .getBranchidList());
            // The transaction page has a single char code, stored as the transaction type.
            configRecord.setTransactionType(getTransactionTypePage()
                .getCharCode());

            configRecord.setFromDate(getDateRangePage().getFromDate());
            configRecord.setToDate(getDateRangePage().getToDate());
            configRecord.setGroupByDate(getGroupByPage().getCharCode());
            configRecord.setSpecificField(getGroupByPage().getStringCode());

        } else {
            Messenger.warn(getShell(), "Finish is allowed at the end of wizard.");
        }
        return finishAllowed;
    }

    /**
     * The page is found by the name used in addPages and cast to the type the caller expects.
     */
    private TablePage getActivityPage() {
        return (TablePage) this.getPage(ACTIVITY_PAGE);
    }

    private BranchPage getBranchPage() {
        return (BranchPage) this.getPage(BRANCH_PAGE);
    }

    private TablePage getTransactionTypePage() {
        return (TablePage) this.getPage(TRANSACTION_PAGE);
    }

    private DateRangePage getDateRangePage() {
        return (DateRangePage) this.getPage(DATERANGE_PAGE);
    }

    private GroupbyPage getGroupByPage() {
        return (GroupbyPage) this.getPage(GROUPBY_PAGE);
    }

    /**
     * Cancel never modifies the record and always allows closing.
     */
    public boolean performCancel() {
        Logger.getLogger(this.getClass()).debug("Perform Cancel called");
        return true;
    }

    /**
     * When the following page is the summary page, rebuilds its text from the current selections
     * and enables finish. Other pages are returned unchanged.
     */
    public IWizardPage getNextPage(IWizardPage page) {
        IWizardPage nextPage = super.getNextPage(page);
        if (nextPage instanceof TextSummaryPage) {
            final TextSummaryPage sumPage = (TextSummaryPage) nextPage;
            StringBuffer buff = new StringBuffer();
            // Statistic type 'a' gets the "Activity" heading. Any other type is labelled with the
            // "Fine" key.
            if (configRecord.getStatisticType() == 'a') {
                buff.append(messages.getString("Activity"));
            } else {
                buff.append(messages.getString("Fine"));
            }
            // get activity
            final TablePage activityPage = getActivityPage();
            final String activityCodes = activityPage
                    .getSelectionCharSequence();
            if (activityCodes.length() != 0) {
                for (int i = 0; i < activityCodes.length(); i++) {
                    // For type 'a' each code char is described by CodeCircdetail. Otherwise the
                    // line is the code char, a dash, then its fine charge type description from
                    // CodeFineTran.
                    if (configRecord.getStatisticType() == 'a') {
                        buff.append("\n\t" +
                                CodeCircdetail.getFullDesc(
                                        activityCodes.charAt(i), true, "-"));
                    } else {
                        buff.append("\n\t".concat(String.valueOf(activityCodes
                                .charAt(i))
                                + "-"
                                +
                            CodeFineTran
                                        .getChargeTypeDescription(activityCodes
                                                .charAt(i))));
                    }
                }

            } else {
                // No selected codes gives "None" under the heading.
                buff.append("\nNone");
            }
            // branch
            buff.append("\n" + messages.getString("Branch"));
            final BranchPage branchPage = getBranchPage();
            // Lists each selected branch id on its own indented line, or "None" when the list is
            // empty.
            if (branchPage.getBranchidList().size() != 0) {
                for (int i = 0; i < branchPage.getBranchidList().size(); i++) {
                    buff.append("\n\t" + branchPage.getBranchidList().get(
                        i));

                }
            } else {
                buff.append("\nNone");
            }

            // date range

            buff.append("\n" + messages.getString("Daterange"));
            final DateRangePage datePage = getDateRangePage();
            buff.append("\n\tDate from : " + DateOperator.toDateLocaleString(datePage
                    .getFromDate()));
            buff.append("\n\tDate to : " + DateOperator.toDateLocaleString(datePage
                    .getToDate()));

            buff.append("\n" + messages.getString("GroupBy"));
            final GroupbyPage groupByPage = getGroupByPage();
            // The char code and string code are joined and then trimmed, followed by " - " and the
            // option description. For example, char 'm' with an empty string code gives "m - "
            // plus the description.
            buff.append("\n\t"
                    + (String.valueOf(groupByPage.getCharCode()) + groupByPage
                            .getStringCode()).trim() + " - " +
                groupByPage.getStringDesc());
            // summary page text
            sumPage.setText(buff.toString());
            // Reaching the summary is what makes performFinish accept the values.
            finishAllowed = true;
        }
        return nextPage;

    }

    /**
     * Stepping back disables finish until the summary page is produced again.
     */
    public IWizardPage getPreviousPage(IWizardPage page) {
        finishAllowed = false;
        return super.getPreviousPage(page);
    }

}
