/*
 * Panel for a library-usage statistic on a single field. It shows the current settings of a
 * CirctranOtherStatisticConfigRecord in read-only fields and a list, and has a Setup button that
 * opens a wizard over that same record and a Show button whose action the caller attaches. setText
 * copies the record into the widgets and decides whether Show is enabled, and updatePermission can
 * later disable both buttons. The caller reads the edited record back through getActivityConfig.
 */
package com.lm.circulation.statreport.ui;

import com.lm.circulation.common.code.CodeInlibusage;
import com.lm.circulation.statreport.model.CirctranOtherStatisticConfigRecord;
import com.lm.circulation.statreport.wizard.LibuseSingleFieldConfig;
import com.lm.common.dboperator.BranchOperator;
import com.lm.common.lmoperator.text.DateOperator;

import java.util.ResourceBundle;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

public class LibuseSingleFieldComposite extends Composite {
    private Text textGroupBy;
    private Text textDateTime;
    private Text textCmplTrans;
    private Text textBranch;
    private List listActivity;
    private ResourceBundle messages;
    private CirctranOtherStatisticConfigRecord activityConfig;
    /**
     * Turns true only when setText runs a second time, which in this class happens only after the
     * setup wizard ends with OK; it then never goes back to false.
     */
    private boolean hasConfig = false;
    private boolean hasPermission = true;
    /**
     * Marks the first setText call made from the constructor, so the empty default record does not
     * count as a configuration.
     */
    private boolean firstTime = true;
    private Label activityLabel;
    private Label branchLabel;
    private Label cmplTransLabel;
    private Label dateTimeLabel;
    private Label groupByLabel;
    private Button btnShow;
    private Button btnSetup;

    /**
     * Create the composite
     * @param parent
     * @param style
     * @param messages
     */
    public LibuseSingleFieldComposite(Composite parent, int style,
            ResourceBundle messages) {
        super(parent, style);
        setLayout(new FormLayout());
        this.messages = messages;
        activityConfig = new CirctranOtherStatisticConfigRecord();

        activityLabel = new Label(this, SWT.CENTER | SWT.BORDER);
        FormData fd_activityLabel = new FormData();
        // Fixes the activity label in a 100x22 box at the top-left; the list below and the label
        // column to the right are placed from this box.
        fd_activityLabel.right = new FormAttachment(0, 105);
        fd_activityLabel.bottom = new FormAttachment(0, 29);
        fd_activityLabel.top = new FormAttachment(0, 7);
        fd_activityLabel.left = new FormAttachment(0, 5);
        activityLabel.setLayoutData(fd_activityLabel);

        listActivity = new List(this, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
        FormData fd_listActivity = new FormData();
        fd_listActivity.bottom = new FormAttachment(100, -5);
        // The activity list takes the label's left and right edges and stretches from 5px below it
        // down to 5px above the panel's bottom.
        fd_listActivity.right = new FormAttachment(activityLabel, 0, SWT.RIGHT);
        fd_listActivity.top = new FormAttachment(activityLabel, 5, SWT.BOTTOM);
        fd_listActivity.left = new FormAttachment(activityLabel, 0, SWT.LEFT);
        listActivity.setLayoutData(fd_listActivity);

        branchLabel = new Label(this, SWT.NONE);
        FormData fd_branchLabel = new FormData();
        fd_branchLabel.right = new FormAttachment(listActivity, 135, SWT.RIGHT);
        fd_branchLabel.bottom = new FormAttachment(activityLabel, 22, SWT.TOP);
        fd_branchLabel.top = new FormAttachment(activityLabel, 0, SWT.TOP);
        fd_branchLabel.left = new FormAttachment(activityLabel, 5, SWT.RIGHT);
        branchLabel.setLayoutData(fd_branchLabel);

        cmplTransLabel = new Label(this, SWT.NONE);
        FormData fd_cmplTransLabel = new FormData();
        fd_cmplTransLabel.right = new FormAttachment(branchLabel, 0, SWT.RIGHT);
        // Each label row sits 7px under the previous one and is 20px tall; the date and group-by
        // rows repeat this pattern.
        fd_cmplTransLabel.bottom = new FormAttachment(branchLabel, 27, SWT.BOTTOM);
        fd_cmplTransLabel.top = new FormAttachment(branchLabel, 7, SWT.BOTTOM);
        fd_cmplTransLabel.left = new FormAttachment(listActivity, 5, SWT.RIGHT);
        cmplTransLabel.setLayoutData(fd_cmplTransLabel);

        dateTimeLabel = new Label(this, SWT.NONE);
        FormData fd_dateTimeLabel = new FormData();
        fd_dateTimeLabel.right = new FormAttachment(cmplTransLabel, 0, SWT.RIGHT);
        fd_dateTimeLabel.bottom = new FormAttachment(cmplTransLabel, 27, SWT.BOTTOM);
        fd_dateTimeLabel.top = new FormAttachment(cmplTransLabel, 7, SWT.BOTTOM);
        fd_dateTimeLabel.left = new FormAttachment(listActivity, 5, SWT.RIGHT);
        dateTimeLabel.setLayoutData(fd_dateTimeLabel);

        groupByLabel = new Label(this, SWT.NONE);
        FormData fd_groupByLabel = new FormData();
        fd_groupByLabel.right = new FormAttachment(dateTimeLabel, 0, SWT.RIGHT);
        fd_groupByLabel.bottom = new FormAttachment(dateTimeLabel, 27, SWT.BOTTOM);
        fd_groupByLabel.top = new FormAttachment(dateTimeLabel, 7, SWT.BOTTOM);
        fd_groupByLabel.left = new FormAttachment(listActivity, 5, SWT.RIGHT);
        groupByLabel.setLayoutData(fd_groupByLabel);

        textBranch = new Text(this, SWT.BORDER | SWT.READ_ONLY);
        FormData fd_textBranch = new FormData();
        fd_textBranch.bottom = new FormAttachment(branchLabel, 0, SWT.BOTTOM);
        // The branch field sets the shared right edge, 205px past the branch label; the other
        // three fields take their right edge from it so the fields line up.
        fd_textBranch.right = new FormAttachment(branchLabel, 205, SWT.RIGHT);
        fd_textBranch.top = new FormAttachment(branchLabel, -2, SWT.TOP);
        fd_textBranch.left = new FormAttachment(branchLabel, 5, SWT.RIGHT);
        textBranch.setLayoutData(fd_textBranch);

        textCmplTrans = new Text(this, SWT.BORDER | SWT.READ_ONLY);
        FormData fd_textCmplTrans = new FormData();
        fd_textCmplTrans.bottom = new FormAttachment(cmplTransLabel, 0, SWT.BOTTOM);
        fd_textCmplTrans.right = new FormAttachment(textBranch, 0, SWT.RIGHT);
        fd_textCmplTrans.top = new FormAttachment(cmplTransLabel, -2, SWT.TOP);
        fd_textCmplTrans.left = new FormAttachment(cmplTransLabel, 5, SWT.RIGHT);
        textCmplTrans.setLayoutData(fd_textCmplTrans);

        textDateTime = new Text(this, SWT.BORDER | SWT.READ_ONLY);
        FormData fd_textDateTime = new FormData();
        fd_textDateTime.bottom = new FormAttachment(dateTimeLabel, 0, SWT.BOTTOM);
        fd_textDateTime.right = new FormAttachment(textBranch, 0, SWT.RIGHT);
        fd_textDateTime.top = new FormAttachment(dateTimeLabel, -2, SWT.TOP);
        fd_textDateTime.left = new FormAttachment(dateTimeLabel, 5, SWT.RIGHT);
        textDateTime.setLayoutData(fd_textDateTime);

        textGroupBy = new Text(this, SWT.BORDER | SWT.READ_ONLY);
        FormData fd_textGroupBy = new FormData();
        fd_textGroupBy.bottom = new FormAttachment(groupByLabel, 0, SWT.BOTTOM);
        fd_textGroupBy.right = new FormAttachment(textBranch, 0, SWT.RIGHT);
        fd_textGroupBy.top = new FormAttachment(groupByLabel, -2, SWT.TOP);
        fd_textGroupBy.left = new FormAttachment(groupByLabel, 5, SWT.RIGHT);
        textGroupBy.setLayoutData(fd_textGroupBy);

        btnShow = new Button(this, SWT.NONE);
        FormData fd_btnShow = new FormData();
        // Pins Show to the bottom-right corner as an 80x24 button.
        fd_btnShow.bottom = new FormAttachment(100, -5);
        fd_btnShow.right = new FormAttachment(100, -5);
        fd_btnShow.top = new FormAttachment(100, -29);
        fd_btnShow.left = new FormAttachment(100, -85);
        btnShow.setLayoutData(fd_btnShow);

        btnSetup = new Button(this, SWT.NONE);
        FormData fd_btnSetup = new FormData();
        fd_btnSetup.bottom = new FormAttachment(0, 29);
        fd_btnSetup.right = new FormAttachment(btnShow, 0, SWT.RIGHT);
        fd_btnSetup.top = new FormAttachment(0, 5);
        // Setup sits at the top, with the same left and right edges as Show.
        fd_btnSetup.left = new FormAttachment(btnShow, 0, SWT.LEFT);
        btnSetup.setLayoutData(fd_btnSetup);
        // setText runs last because it reads the buttons and list created above; on this first
        // call firstTime keeps hasConfig false, so Show starts disabled.
        addListener();
        btnShow.setEnabled(false);
        updateMessage();
        setText();
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }
    /**
     * update with permission
     * @param enabled
     */
    public void updatePermission(boolean enabled) {
        hasPermission = enabled;
        btnSetup.setEnabled(enabled);
        // Show needs both the permission and a configuration that has been set up through the
        // wizard.
        btnShow.setEnabled(enabled && hasConfig);
    }

    private void updateMessage() {
        activityLabel.setText(messages.getString("Activity"));
        branchLabel.setText(messages.getString("Branch"));
        cmplTransLabel.setText(messages.getString("Transaction"));
        dateTimeLabel.setText(messages.getString("Daterange"));
        groupByLabel.setText(messages.getString("GroupBy"));
        btnShow.setText("&Show");
        btnSetup.setText("Set&up");
    }

    /**
     * add listener to the setup button
     */
    private void addListener() {
        btnSetup.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Stops the wizard from opening when permission is off, even if the button were
                // still enabled.
                if (!hasPermission) return;
                // The wizard gets the same record this panel keeps and displays, not a copy made
                // here.
                WizardDialog dialog = new WizardDialog(getShell(),
                        new LibuseSingleFieldConfig( activityConfig, messages) );
                // Only OK refreshes the display; cancelling leaves the panel and hasConfig
                // unchanged.
                if (dialog.open() == WizardDialog.OK) {
                    setText();
                }
            }
        });
    }
    /**
     * update the text
     */
    private void setText() {
        // activityConfig is set in the constructor, so in practice only firstTime decides: false
        // on the constructor's call, true on any later call.
        if (activityConfig != null && !firstTime) {
            hasConfig = true;
        }
        firstTime = false;
        btnShow.setEnabled( hasConfig );
        String activities = activityConfig.getActivityCodes();
        // Clears the list first so repeated calls do not add the same entries twice.
        listActivity.removeAll();
        if (activities != null) {
            // Each character of the code string is one activity code and becomes one list entry,
            // so a 3-character string gives 3 entries.
            for (int i = 0; i < activities.length(); i++) {
                listActivity.add(CodeInlibusage.getFullDesc(activities.charAt(i), true, "-"));
            }
        }
        // Only the first branch in the record is shown; with no branches the field keeps whatever
        // text it had.
        if (activityConfig.getBranches().size() > 0) {
            String branchId = activityConfig.getBranches().get(0);
            String branchDescription = BranchOperator.getDescription(branchId);
            // With an empty description the field shows the ID alone, without a trailing "-".
            if (branchDescription.length() > 0) {
                textBranch.setText(branchId + "-" + branchDescription);
            } else {
                textBranch.setText(branchId);
            }
        }
        // A space means no transaction type is set; otherwise the text comes from the key
        // "Transaction." plus that character. The field is not cleared when the type is unset.
        if (activityConfig.getTransactionType() != ' ') {
            textCmplTrans.setText(messages.getString("Transaction."
                    + activityConfig.getTransactionType() ));
        }
        // The range is shown only when both dates are set; otherwise the field keeps its earlier
        // text.
        if (activityConfig.getFromDate() != null && activityConfig.getToDate() != null) {
            textDateTime.setText(DateOperator.getDisplayDate(activityConfig.getFromDate())
                    + " - "
                    + DateOperator.getDisplayDate(activityConfig.getToDate()));
        }
        // Joins the date grouping and the specific field with ", ": a date label D and a field F
        // give "D, F", and only one of them gives that one alone. Unlike the other fields, this
        // one is rewritten on every call.
        String groupBy = "";
        if (activityConfig.getGroupByDate() != ' ') {
            groupBy = messages.getString("Datetime."
                    + activityConfig.getGroupByDate() );
        }
        if (activityConfig.getSpecificField() != null) {
            if (groupBy.length() > 0) {
                groupBy += ", ";
            }
            groupBy += activityConfig.getSpecificField();
        }
        textGroupBy.setText(groupBy);
    }
    /**
     * add the show button listener
     * @param selectionListener
     */
    public void addShowButtonListener(SelectionListener selectionListener) {
        btnShow.addSelectionListener(selectionListener);
    }

    /**
     * get Activity Config
     */
    public CirctranOtherStatisticConfigRecord getActivityConfig() {
        return activityConfig;
    }
}
