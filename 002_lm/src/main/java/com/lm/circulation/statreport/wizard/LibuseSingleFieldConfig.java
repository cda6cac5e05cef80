/*
 * A JFace wizard that edits a CirctranOtherStatisticConfigRecord in five pages: activity, branch,
 * date range, group-by and a text summary. addPages seeds every page from the record's current
 * values. getNextPage writes a readable summary when the summary page comes next and sets
 * finishAllowed; getPreviousPage clears the flag. performFinish copies page values back into the
 * record only while the flag is set. Pages are found again through the same name strings they were
 * added under.
 */
package com.lm.circulation.statreport.wizard;

import com.lm.circulation.common.code.CodeInlibusage;
import com.lm.circulation.statreport.model.CirctranOtherStatisticConfigRecord;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.wizardpage.BranchPage;
import com.lm.common.misc.wizardpage.DateRangePage;
import com.lm.common.misc.wizardpage.GroupbyPage;
import com.lm.common.misc.wizardpage.LibuseActivityPage;
import com.lm.common.misc.wizardpage.TablePage;
import com.lm.common.misc.wizardpage.TextSummaryPage;
import com.lm.common.recordmetadata.RecFieldRecord;
import com.lm.common.recordmetadata.SearchRecField;

import java.util.ArrayList;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

public class LibuseSingleFieldConfig extends Wizard {

    /**
     * Record passed in by the caller. It supplies each page's starting values, and performFinish
     * writes the results back into this same object.
     */
    private CirctranOtherStatisticConfigRecord configRecord = null;

    /**
     * Page names serve as addPage names and getPage lookup keys. This one and BRANCH_PAGE are also
     * used as resource bundle keys, while the date range title uses the separate key "Daterange".
     */
    private final String ACTIVITY_PAGE = "Activity";

    private final String BRANCH_PAGE = "Branch";

    private final String DATERANGE_PAGE = "Date range";

    private final String DATETYPE_PAGE = "Group by (date type)";

    private final String SUMMARY_PAGE = "Summary";

    /**
     * True only after getNextPage has produced the summary page. Any call to getPreviousPage sets
     * it back to false, and performFinish refuses to save without it.
     */
    private boolean finishAllowed = false;

    private ResourceBundle messages;

    public LibuseSingleFieldConfig(CirctranOtherStatisticConfigRecord activityConfig,
            ResourceBundle messages) {
        configRecord = activityConfig;
        this.messages = messages;
    }

    public void addPages() {

        // The record stores activity codes as one character per code, so "ab" becomes ["a", "b"].
        // A null string gives an empty list.
        ArrayList<String> activityCodes = new ArrayList<String>();
        String tempCodes = configRecord.getActivityCodes();
        if (tempCodes != null) {
            for (int i = 0; i < tempCodes.length(); i++) {
                activityCodes.add(String.valueOf(tempCodes.charAt(i)));
            }
        }
        this.addPage(new LibuseActivityPage(ACTIVITY_PAGE, (messages
                .getString(ACTIVITY_PAGE)), "",
                activityCodes, 1, Integer.MAX_VALUE));

        this.addPage(new BranchPage(BRANCH_PAGE,
                (messages.getString(BRANCH_PAGE)), "", configRecord
                        .getBranches(), 1, 1));

        this.addPage(new DateRangePage(DATERANGE_PAGE,
                (messages.getString("Daterange")), "", configRecord
                        .getFromDate(), configRecord.getToDate()));

        // Parallel lists: the same index in groupbyCodes, groupbyDesc and groupbyType describes
        // one option. groupbySelected starts with the stored date grouping char as a string.
        ArrayList<String> groupbyCodes = new ArrayList<String>();
        ArrayList<String> groupbyDesc = new ArrayList<String>();
        ArrayList<String> groupbySelected = new ArrayList<String>();
        ArrayList<String> groupbyType = new ArrayList<String>();
        groupbySelected.add(String.valueOf(configRecord.getGroupByDate()));
        // Date grouping options get descriptions from keys such as "Datetime.h" and the type
        // marker "t".
        final String[] dateTypyStrCodes = { "h", "d", "m", "y" };
        for (int i = 0; i < dateTypyStrCodes.length; i++) {
            groupbyCodes.add(dateTypyStrCodes[i]);
            groupbyDesc.add(messages.getString("Datetime."
                    + dateTypyStrCodes[i]));
            groupbyType.add("t");
        }
        String[] fields = null;
        // Field options are described from item ('i') record metadata. If no metadata is found,
        // the description is "-". These options get type "f".
        fields = new String[] { "ITEMCLASSID", "ITEM_CODE" };
        SearchRecField search = SearchRecField.getInstance();
        for (int i = 0; i < fields.length; i++) {
            groupbyCodes.add(fields[i]);
            String description = "";
            RecFieldRecord rf = search.getRecFieldRecord('i', fields[i]);
            if (rf != null) {
                description = rf.getDefaultDesc();
            } else {
                description = "-";
            }
            groupbyDesc.add(description);
            groupbyType.add("f");
        }
        // The call number option has its own type marker "c" and a description from the resource
        // bundle.
        groupbyCodes.add("CALLNUM");
        groupbyDesc.add((messages.getString("CALLNUM")));
        groupbyType.add("c");

        // specific previous setting
        final String selectedFieldStr = configRecord
                .getSpecificField();
        // The stored field is added only when present, so groupbySelected holds one or two
        // entries.
        if (selectedFieldStr != null) {
            groupbySelected.add(selectedFieldStr);
        }

        this.addPage(new GroupbyPage(DATETYPE_PAGE, (messages
                .getString("GroupBy")), (messages.getString("DatetimeType")),
                groupbyCodes, groupbyDesc, groupbySelected, groupbyType));

        // Added last so it is the page reached after group-by. Its text is filled in getNextPage.
        this.addPage(new TextSummaryPage(SUMMARY_PAGE));

    }

    /**
     * Saves the page values into the record, or warns and returns false so the dialog stays open.
     * The group-by page supplies two values: its char code becomes the date grouping and its
     * string code the specific field.
     */
    public boolean performFinish() {
        if (finishAllowed) {

            configRecord.setActivityCodes(getActivityPage()
                    .getSelectionCharSequence());
            configRecord.setBranches(getBranchPage()
                .getBranchidList());
            configRecord.setFromDate(getDateRangePage().getFromDate());
            configRecord.setToDate(getDateRangePage().getToDate());
            configRecord.setGroupByDate(getDateTypePage().getCharCode());
            configRecord.setSpecificField(getDateTypePage().getStringCode());

        } else {
            Messenger.warn(getShell(), "Finish is allowed at the end of wizard.");
        }
        return finishAllowed;
    }

    /**
     * Looks the page up by the name given in addPages. The cast depends on the page type added
     * under that name.
     */
    private TablePage getActivityPage() {
        return (TablePage) this.getPage(ACTIVITY_PAGE);
    }

    private BranchPage getBranchPage() {
        return (BranchPage) this.getPage(BRANCH_PAGE);
    }

    private DateRangePage getDateRangePage() {
        return (DateRangePage) this.getPage(DATERANGE_PAGE);
    }

    private GroupbyPage getDateTypePage() {
        return (GroupbyPage) this.getPage(DATETYPE_PAGE);
    }

    /**
     * Cancelling leaves configRecord untouched and always lets the wizard close.
     */
    public boolean performCancel() {
        Logger.getLogger(this.getClass()).debug("Perform Cancel called");
        return true;
    }

    /**
     * JFace asks for the page after the given one. When that is the summary page, the summary text
     * is rebuilt from the current selections and finish is enabled. For every other page the
     * result is passed through unchanged.
     */
    public IWizardPage getNextPage(IWizardPage page) {
        IWizardPage nextPage = super.getNextPage(page);
        if (nextPage instanceof TextSummaryPage) {
            final TextSummaryPage sumPage = (TextSummaryPage) nextPage;
            StringBuffer buff = new StringBuffer();
            buff.append(messages.getString(ACTIVITY_PAGE));
            // get activity
            final TablePage activityPage = getActivityPage();
            // Each character is one activity code, described through CodeInlibusage. An empty
            // selection prints "None".
            final String activityCodes = activityPage
                    .getSelectionCharSequence();
            if (activityCodes.length() != 0) {
                for (int i = 0; i < activityCodes.length(); i++) {
                    buff.append("\n\t" +
                            CodeInlibusage.getFullDesc(
                                    activityCodes.charAt(i), true, "-"));
                }

            } else {
                buff.append("\nNone");
            }
            // branch
            buff.append("\n" + messages.getString(BRANCH_PAGE));
            final BranchPage branchPage = getBranchPage();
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
            // Both dates are shown in locale format through DateOperator.
            buff.append("\n\tDate from : " + DateOperator.toDateLocaleString(datePage
                    .getFromDate()));
            buff.append("\n\tDate to : " + DateOperator.toDateLocaleString(datePage
                    .getToDate()));
            // Group By date
            buff.append("\n" + messages.getString("DatetimeType"));
            final GroupbyPage groupbyPage = getDateTypePage();
            // Shows the raw grouping char code, and under the next heading the raw string code of
            // the chosen field.
            buff.append("\n\t" + groupbyPage.getCharCode());
            buff
                    .append("\n"
                            + (messages.getString("GroupBy")));
            buff.append("\n\t" + groupbyPage.getStringCode());
            // summary page text
            sumPage.setText(buff.toString());
            finishAllowed = true;
        }
        return nextPage;

    }

    /**
     * Any backward step turns finish off again, so the summary must be reached again before the
     * user can save.
     */
    public IWizardPage getPreviousPage(IWizardPage page) {
        finishAllowed = false;
        return super.getPreviousPage(page);
    }

}
