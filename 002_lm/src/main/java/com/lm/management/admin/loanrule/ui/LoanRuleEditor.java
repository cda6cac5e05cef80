/*
 * Builds an SWT form for creating or editing one loan rule, fills it from a LoanRuleRow and writes
 * the edited values back through the session's LoanRuleSet. The constructor lays out four
 * FormLayout groups (durations, item limits, fines and fees, notice messages) plus name, type and
 * note fields, then attaches input filters and button listeners. A caller must invoke one of the
 * showDataToTextbox overloads before Save or Reset is used, because those set ruleIDToSave and
 * recordMaster, which both handlers read. Save checks CIRCTRAN for open transactions, validates
 * the fields, stores the row, closes the shell, refreshes the LoanRuleAssignerImpl views and
 * notifies the daemon service.
 */
package com.lm.management.admin.loanrule.ui;

import com.lm.ControlCenter;
import com.lm.LMSize;
import com.lm.circulation.common.impl.CircSession;
import com.lm.common.config.Config;
import com.lm.common.daemon.rmi.Services;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.view.TextAndStyledTextOperator;
import com.lm.common.misc.Messenger;
import com.lm.management.admin.loanrule.LoanRuleAssignerImpl;
import com.lm.management.admin.model.LoanRuleRow;
import com.lm.management.admin.model.LoanRuleSet;

import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ConcurrentModificationException;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
  * LoanRuleEditor UI class
  */
public class LoanRuleEditor extends Composite
{
    /**
     * Mode codes passed to showDataToTextbox. Only an argument equal to EDIT_MODE (1) turns
     * editMode on; ADD_MODE (0) or any other int leaves the editor in add behaviour, where the
     * type combo stays enabled. They are plain public statics, so the comparison in
     * showDataToTextbox reads whatever value they hold at call time.
     */
    public static int EDIT_MODE = 1;
    public static int ADD_MODE = 0;

    // Members of the UI
    private Text txtNote, txtWarnDueMsg, txtWarnDue;
    /**
     * Each of the twelve notice-message boxes (txtWarnDueMsg, txtOdue1Msg to txtOdue6Msg,
     * txtReserveMsg, txtRecallMsg, txtPickupMsg, txtPickCnclMsg, txtRsvCnclMsg) is created
     * disabled, so the user cannot type into it. Its text comes only from resetAllData or from the
     * matching "..." button, which opens the notice selector dialog and copies the result in.
     */
    private Text txtOdue6Msg, txtOdue5Msg, txtOdue4Msg, txtOdue3Msg,
            txtOdue2Msg, txtOdue1Msg;
    /**
     * The warn-due and Odue1 to Odue6 boxes get the filter that also admits -1, and the save
     * handler treats -1 in an Odue box as a marker that is pushed down to every later Odue box
     * before saving.
     */
    private Text txtOdue6, txtOdue5, txtOdue4, txtOdue3, txtOdue2, txtOdue1;
    private Text txtReserveFee;
    private Text txtReserveMsg;
    private Text txtRsvCnclMsg, txtPickCnclMsg, txtPickupMsg, txtRecallMsg;
    /**
     * Fine and fee boxes. All get the positive decimal filter except txtMaxFineDay and
     * txtGraceMissing, which get the positive small-int filter like the length fields. Each one
     * must be non-empty for Save to proceed, and its text is stored unchanged in the save array.
     */
    private Text txtMaxFineDay, txtPhotoProcFee, txtPhotoFee, txtBillFee,
            txtProcessFee, txtGraceMissing, txtMaxFine, txtPickCnclFine,
            txtRecallFine, txtRegularFine;
    /**
     * Length and limit boxes, all filtered as positive small ints. txtMaxRenew is forced to "0"
     * and disabled whenever the selected loan type is h, i or o, both by the type combo listener
     * and at the end of resetAllData. The save handler later parses the length texts with
     * Integer.parseInt for its range checks.
     */
    private Text txtMaxLoan, txtMaxRenew, txtBeforeRenew, txtPickupLen,
            txtGraceLen, txtMinLen, txtRecallLen, txtRenewLen, txtRegularLen;
    /**
     * Read-only combo whose items read "d - ...", "h - ...", "i - ...", "o - ...". Code that uses
     * the selection reads only the part before " - ", so the single-letter prefix is the stored
     * type value and the localized text after it is display only.
     */
    private Combo comboType;
    private Text txtName;
    /**
     * Read-only combo with items "a - ...", "p - ...", "n - ..."; only the letter before " - " is
     * saved (index 20 of the save array). It is forced to "n" and disabled by the type combo
     * listener when an h, i or o type is chosen.
     */
    private Combo comboInAwayBranch;
    /**
     * Saved as "y" when checked and "n" otherwise at index 21 of the save array; resetAllData
     * checks it only when the record's allow_photo value is exactly 'y'.
     */
    private Button allowPhotoChkButton;
    /**
     * Saved as "y" or "n" at index 19; resetAllData checks it only for a reservable value of
     * exactly 'y', so any other character, including upper case, leaves it unchecked.
     */
    private Button reservableChkButton;

    /**
     * Rule id as text, set by showDataToTextbox. It is placed after RULEID = in both CIRCTRAN
     * count queries and becomes dataSave[0], which is also the key passed to updateRow. Once set,
     * the two-argument showDataToTextbox no longer changes it; only the three-argument overload
     * reassigns it.
     */
    private String ruleIDToSave;
    /**
     * Row that the Reset button reloads through resetAllData. It is the first record passed to
     * showDataToTextbox, or the copy source in the three-argument overload, so Reset returns to
     * the copied values rather than to the target rule's values.
     */
    private LoanRuleRow recordMaster;
    /**
     * Loaded once in the constructor for Config's language and country. Every tooltip, group
     * title, button caption and combo item text is fetched from it with getString, which throws
     * MissingResourceException for an absent key, so any key added here must also exist in the
     * bundle. Label captions such as "Regular_Len" are fixed strings instead.
     */
    private ResourceBundle messages;

    /**
      * Whether the editor is in edit mode (otherwise add mode)
      */
    private boolean editMode = false;
    /**
     * Field initializers run right after super(parent, style), so getShell() already returns the
     * shell that contains parent. This captured shell parents the notice selector dialog and the
     * SQL error message; the other handlers call parent.getShell() instead.
     */
    private Shell shell = getShell();

    // Opens the notice message selector and copies the chosen message into the text box
    private void addBrowserNoticeMessageEvent(Button btnToAddEvent, Text txtToSetData)
    {
        // Registered once per browse button from the constructor; twelve button and box pairs are
        // wired, and each listener writes only into the text box it was given. The dialog is
        // parented to the shell captured when the editor was built.
        btnToAddEvent.addSelectionListener(new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent e)
                {
                    NoticeMessageSelectorDialog noticeDialog = new NoticeMessageSelectorDialog(shell, SWT.NONE);
                    String temp = (String) noticeDialog.open();
                    // Only a non-empty result replaces the box text, so when open() returns "" the
                    // box keeps whatever resetAllData or an earlier selection put there. The
                    // result is cast to String before comparing.
                    if (!temp.equals(""))
                    {
                        txtToSetData.setText(temp);
                    }
                }
            }
        );
    }

    /**
      * When the Composite object is disposed, all child components will be disposed too.
      */
    @Override
    public void dispose()
    {
        super.dispose();
    }

    /**
     * The empty body replaces SWT's subclass check for this class, so nothing is checked or thrown
     * when LoanRuleEditor, a Composite subclass, is constructed.
     */
    protected void checkSubclass()
    {
    }

    /**
      * Create the Loan Rule Editor Form.
      * @param parent parent composite
      */
    public LoanRuleEditor(Composite parent, int style)
    {
        // super must run first; after it the field initializers (including shell) run, then this
        // body builds every widget. Labels, groups and buttons take getBgBase() as background
        // while text boxes and combos take getBgText(), and most controls use getFontText() except
        // the action buttons, which use the bold font.
        super(parent, style);

        setFont(Config.getTheme().getFontText());
        setBackground(Config.getTheme().getBgBase());

        // In FormLayout each child is placed by a FormData whose edges are FormAttachments.
        // FormAttachment(n, offset) means n percent of the parent plus offset pixels, so (0, 30)
        // is 30 px from the top or left edge and (100, -5) is 5 px before the bottom or right
        // edge; FormAttachment(control, offset, side) measures from another control's edge.
        setLayout(new FormLayout());

        // The bundle name is a fixed base name; ResourceBundle.getBundle throws
        // MissingResourceException if no bundle of that name can be found for the Locale or its
        // fallbacks, which would stop the editor from being built.
        messages = ResourceBundle.getBundle("com.lm.management.admin.loanrule.message.MessagesBundleLoanRuleEditor",
                new Locale(Config.getLanguage(), Config.getCountry()));
        txtName = new Text(this, SWT.BORDER);

        FormData formData;

        // txtName spans x 50 to 225 (175 px wide) and y 5 to 30 (25 px tall), which matches the 25
        // px row height used for most inputs on the form.
        formData = new FormData();
        formData.bottom = new FormAttachment(0, 30);
        formData.top = new FormAttachment(0, 5);
        formData.right = new FormAttachment(0, 225);
        formData.left = new FormAttachment(0, 50);
        txtName.setLayoutData(formData);

        txtName.setBackground(Config.getTheme().getBgText());
        txtName.setFont(Config.getTheme().getFontText());

        Label lblName = new Label(this, SWT.NONE);

        // lblName occupies x 5 to 46 on the first row; Save and durationGroup later align their
        // left edges with this label, so moving it shifts those controls too.
        formData = new FormData();
        formData.bottom = new FormAttachment(0, 27);
        formData.top = new FormAttachment(0, 5);
        formData.right = new FormAttachment(0, 46);
        formData.left = new FormAttachment(0, 5);
        lblName.setLayoutData(formData);

        lblName.setBackground(Config.getTheme().getBgBase());
        lblName.setFont(Config.getTheme().getFontText());
        lblName.setText(messages.getString("lblName"));

        Button saveButton = new Button(this, SWT.PUSH);

        // Save is pinned to the bottom of the editor: top at (100, -29) and bottom at (100, -5)
        // give a 24 px strip ending 5 px above the bottom edge. Its left edge follows lblName's
        // left and its right is 68 px further on.
        formData = new FormData();
        formData.bottom = new FormAttachment(100, -5);
        formData.top = new FormAttachment(100, -29);
        formData.right = new FormAttachment(lblName, 68, SWT.LEFT);
        formData.left = new FormAttachment(lblName, 0, SWT.LEFT);
        saveButton.setLayoutData(formData);

        saveButton.setBackground(Config.getTheme().getBgBase());
        saveButton.setFont(Config.getTheme().getFontBold());
        saveButton.setText(messages.getString("saveButton"));

        Button resetButton = new Button(this, SWT.PUSH);

        // Reset starts 5 px right of Save and ends 73 px past Save's right edge, so it is also 68
        // px wide and shares Save's bottom strip.
        formData = new FormData();
        formData.bottom = new FormAttachment(100, -5);
        formData.top = new FormAttachment(100, -29);
        formData.right = new FormAttachment(saveButton, 73, SWT.RIGHT);
        formData.left = new FormAttachment(saveButton, 5, SWT.RIGHT);
        resetButton.setLayoutData(formData);
        resetButton.setBackground(Config.getTheme().getBgBase());
        resetButton.setFont(Config.getTheme().getFontBold());
        resetButton.setText(messages.getString("resetButton"));

        Button closeButton = new Button(this, SWT.PUSH);

        // Only the vertical edges are set here, matching Reset's bottom and giving 24 px of
        // height. Left and right are filled in after txtNote exists, aligning Close's right edge
        // with the note box.
        FormData fd_closeButton = new FormData();
        fd_closeButton.top = new FormAttachment(resetButton, -24, SWT.BOTTOM);
        fd_closeButton.bottom = new FormAttachment(resetButton, 0, SWT.BOTTOM);
        closeButton.setLayoutData(fd_closeButton);
        closeButton.setBackground(Config.getTheme().getBgBase());
        closeButton.setFont(Config.getTheme().getFontBold());
        closeButton.setText(messages.getString("closeButton"));

        Label lblType = new Label(this, SWT.NONE);

        // The type label starts 5 px right of the name box and ends 106 px past it, sharing the
        // name box's top and a 24 px height.
        formData = new FormData();
        formData.bottom = new FormAttachment(txtName, 24, SWT.TOP);
        formData.top = new FormAttachment(txtName, 0, SWT.TOP);
        formData.right = new FormAttachment(txtName, 106, SWT.RIGHT);
        formData.left = new FormAttachment(txtName, 5, SWT.RIGHT);
        lblType.setLayoutData(formData);

        lblType.setBackground(Config.getTheme().getBgBase());
        lblType.setFont(Config.getTheme().getFontText());
        lblType.setText(messages.getString("lblType"));
        // READ_ONLY means the user can only pick one of the items added near the end of the
        // constructor, so every selection starts with a one-letter code followed by " - ".
        comboType = new Combo(this, SWT.READ_ONLY);

        formData = new FormData();
        formData.right = new FormAttachment(lblType, 185, SWT.RIGHT);
        formData.bottom = new FormAttachment(lblType, 24, SWT.TOP);
        formData.top = new FormAttachment(lblType, 0, SWT.TOP);
        formData.left = new FormAttachment(lblType, 5, SWT.RIGHT);
        comboType.setLayoutData(formData);
        comboType.setFont(Config.getTheme().getFontText());
        comboType.setBackground(Config.getTheme().getBgText());

        Group durationGroup = new Group(this, SWT.NONE);
        durationGroup.setLayout(new FormLayout());

        // durationGroup starts 5 px under lblName and ends 245 px under it, so it is 240 px tall;
        // its right edge is fixed at x 516. The item-limits, fine-and-fee and notice groups copy
        // its left and right edges, so all four groups share this width.
        formData = new FormData();
        formData.top = new FormAttachment(lblName, 5, SWT.BOTTOM);
        formData.bottom = new FormAttachment(lblName, 245, SWT.BOTTOM);
        formData.left = new FormAttachment(lblName, 0, SWT.LEFT);
        formData.right = new FormAttachment(0, 516);
        durationGroup.setLayoutData(formData);
        durationGroup.setBackground(Config.getTheme().getBgBase());
        durationGroup.setFont(Config.getTheme().getFontText());
        durationGroup.setText(messages.getString("durationGroup"));
        txtRegularLen = new Text(durationGroup, SWT.BORDER);
        txtRegularLen.setToolTipText("test");

        // The left column of the duration group sits at x 135 to 200 (65 px wide). Each following
        // box chains 5 px below the previous one with 25 px height, so the rows are Regular 5 to
        // 30, Renew 35 to 60, Recall 65 to 90 and Before_Renew 95 to 120.
        formData = new FormData();
        formData.bottom = new FormAttachment(0, 30);
        formData.top = new FormAttachment(0, 5);
        formData.right = new FormAttachment(0, 200);
        formData.left = new FormAttachment(0, 135);
        txtRegularLen.setLayoutData(formData);
        txtRegularLen.setFont(Config.getTheme().getFontText());
        txtRegularLen.setBackground(Config.getTheme().getBgText());
        txtRegularLen.setToolTipText(messages.getString("lblRegularLen"));
        txtRenewLen = new Text(durationGroup, SWT.BORDER);

        formData = new FormData();
        formData.top = new FormAttachment(txtRegularLen, 5, SWT.BOTTOM);
        formData.bottom = new FormAttachment(txtRegularLen, 30, SWT.BOTTOM);
        formData.right = new FormAttachment(txtRegularLen, 0, SWT.RIGHT);
        formData.left = new FormAttachment(txtRegularLen, 0, SWT.LEFT);
        txtRenewLen.setLayoutData(formData);
        txtRenewLen.setFont(Config.getTheme().getFontText());
        txtRenewLen.setBackground(Config.getTheme().getBgText());
        txtRenewLen.setToolTipText(messages.getString("lblRenewLen"));

        txtRecallLen = new Text(durationGroup, SWT.BORDER);

        formData = new FormData();
        formData.bottom = new FormAttachment(txtRenewLen, 30, SWT.BOTTOM);
        formData.top = new FormAttachment(txtRenewLen, 5, SWT.BOTTOM);
        formData.right = new FormAttachment(txtRenewLen, 0, SWT.RIGHT);
        formData.left = new FormAttachment(txtRenewLen, 0, SWT.LEFT);
        txtRecallLen.setLayoutData(formData);
        txtRecallLen.setFont(Config.getTheme().getFontText());
        txtRecallLen.setBackground(Config.getTheme().getBgText());
        txtRecallLen.setToolTipText(messages.getString("lblRecallLen"));

        txtMinLen = new Text(durationGroup, SWT.BORDER);

        // txtMinLen is pinned at y 125 to 150 rather than chained, which continues the 30 px pitch
        // under Before_Renew. Grace (155 to 180) and Pickup (185 to 210) are also pinned, and
        // lblBeforeRenew's bottom is attached 5 px above this box.
        formData = new FormData();
        formData.bottom = new FormAttachment(0, 150);
        formData.top = new FormAttachment(0, 125);
        formData.right = new FormAttachment(txtRecallLen, 0, SWT.RIGHT);
        formData.left = new FormAttachment(txtRecallLen, 0, SWT.LEFT);
        txtMinLen.setLayoutData(formData);
        txtMinLen.setFont(Config.getTheme().getFontText());
        txtMinLen.setBackground(Config.getTheme().getBgText());
        txtMinLen.setToolTipText(messages.getString("lblMinLen"));

        txtGraceLen = new Text(durationGroup, SWT.BORDER);

        formData = new FormData();
        formData.bottom = new FormAttachment(0, 180);
        formData.top = new FormAttachment(0, 155);
        formData.right = new FormAttachment(txtMinLen, 65, SWT.LEFT);
        formData.left = new FormAttachment(txtMinLen, 0, SWT.LEFT);
        txtGraceLen.setLayoutData(formData);
        txtGraceLen.setFont(Config.getTheme().getFontText());
        txtGraceLen.setBackground(Config.getTheme().getBgText());
        txtGraceLen.setToolTipText(messages.getString("lblGraceLen"));

        txtPickupLen = new Text(durationGroup, SWT.BORDER);

        formData = new FormData();
        formData.top = new FormAttachment(0, 185);
        formData.bottom = new FormAttachment(0, 210);
        formData.right = new FormAttachment(txtMinLen, 65, SWT.LEFT);
        formData.left = new FormAttachment(txtMinLen, 0, SWT.LEFT);
        txtPickupLen.setLayoutData(formData);
        txtPickupLen.setFont(Config.getTheme().getFontText());
        txtPickupLen.setBackground(Config.getTheme().getBgText());
        txtPickupLen.setToolTipText(messages.getString("lblPickupLen"));

        // The Odue column sits at x 370 to 435. txtOdue1 takes top = txtRenewLen bottom - 25, so
        // it shares the Renew row (35 to 60), and txtOdue2 shares the Recall row (65 to 90). The
        // Warn_Due box added later sits above txtOdue1 on the first row.
        txtOdue1 = new Text(durationGroup, SWT.BORDER);

        formData = new FormData();
        formData.top = new FormAttachment(txtRenewLen, -25, SWT.BOTTOM);
        formData.bottom = new FormAttachment(txtRenewLen, 0, SWT.BOTTOM);
        formData.right = new FormAttachment(0, 435);
        formData.left = new FormAttachment(0, 370);
        txtOdue1.setLayoutData(formData);
        txtOdue1.setFont(Config.getTheme().getFontText());
        txtOdue1.setBackground(Config.getTheme().getBgText());
        txtOdue1.setToolTipText(messages.getString("lblOdue1"));

        txtOdue2 = new Text(durationGroup, SWT.BORDER);

        formData = new FormData();
        formData.bottom = new FormAttachment(txtRenewLen, 30, SWT.BOTTOM);
        formData.top = new FormAttachment(txtRenewLen, 5, SWT.BOTTOM);
        formData.right = new FormAttachment(0, 435);
        formData.left = new FormAttachment(0, 370);
        txtOdue2.setLayoutData(formData);
        txtOdue2.setFont(Config.getTheme().getFontText());
        txtOdue2.setBackground(Config.getTheme().getBgText());
        txtOdue2.setToolTipText(messages.getString("lblOdue2"));

        txtBeforeRenew = new Text(durationGroup, SWT.BORDER);

        formData = new FormData();
        formData.bottom = new FormAttachment(txtRecallLen, 30, SWT.BOTTOM);
        formData.top = new FormAttachment(txtRecallLen, 5, SWT.BOTTOM);
        formData.right = new FormAttachment(txtRecallLen, 0, SWT.RIGHT);
        formData.left = new FormAttachment(txtRecallLen, 0, SWT.LEFT);
        txtBeforeRenew.setLayoutData(formData);
        txtBeforeRenew.setFont(Config.getTheme().getFontText());
        txtBeforeRenew.setBackground(Config.getTheme().getBgText());
        txtBeforeRenew.setToolTipText(messages.getString("lblBeforeRenew"));

        // Left-column labels span x 5 to 125 and match the bottom of the text box on their row.
        // Each has a fixed English caption, while its tooltip repeats the localized text used on
        // the matching box.
        Label lblRegularLen = new Label(durationGroup, SWT.NONE);

        formData = new FormData();
        formData.bottom = new FormAttachment(txtRegularLen, 0, SWT.BOTTOM);
        formData.top = new FormAttachment(0, 5);
        formData.right = new FormAttachment(0, 125);
        formData.left = new FormAttachment(0, 5);
        lblRegularLen.setLayoutData(formData);
        lblRegularLen.setBackground(Config.getTheme().getBgBase());
        lblRegularLen.setFont(Config.getTheme().getFontText());
        lblRegularLen.setToolTipText(messages.getString("lblRegularLen"));
        lblRegularLen.setText("Regular_Len");

        Label lblRenewLen = new Label(durationGroup, SWT.NONE);

        formData = new FormData();
        formData.bottom = new FormAttachment(txtRenewLen, 0, SWT.BOTTOM);
        formData.top = new FormAttachment(lblRegularLen, 5, SWT.BOTTOM);
        formData.right = new FormAttachment(lblRegularLen, 0, SWT.RIGHT);
        formData.left = new FormAttachment(lblRegularLen, 0, SWT.LEFT);
        lblRenewLen.setLayoutData(formData);
        lblRenewLen.setBackground(Config.getTheme().getBgBase());
        lblRenewLen.setFont(Config.getTheme().getFontText());
        lblRenewLen.setToolTipText(messages.getString("lblRenewLen"));
        lblRenewLen.setText("Renew_Len");

        Label lblRecallLen = new Label(durationGroup, SWT.NONE);

        formData = new FormData();
        formData.bottom = new FormAttachment(txtRecallLen, 0, SWT.BOTTOM);
        formData.top = new FormAttachment(lblRenewLen, 5, SWT.BOTTOM);
        formData.right = new FormAttachment(lblRenewLen, 0, SWT.RIGHT);
        formData.left = new FormAttachment(lblRenewLen, 0, SWT.LEFT);
        lblRecallLen.setLayoutData(formData);
        lblRecallLen.setBackground(Config.getTheme().getBgBase());
        lblRecallLen.setFont(Config.getTheme().getFontText());
        lblRecallLen.setToolTipText(messages.getString("lblRecallLen"));
        lblRecallLen.setText("Recall_Len");

        Label lblBeforeRenew = new Label(durationGroup, SWT.NONE);

        formData = new FormData();
        // lblBeforeRenew's bottom is tied to txtMinLen's top, so this label fills the gap between
        // the Recall label and the Min_Len row instead of having a fixed height.
        formData.bottom = new FormAttachment(txtMinLen, -5, SWT.TOP);
        formData.top = new FormAttachment(lblRecallLen, 5, SWT.BOTTOM);
        formData.right = new FormAttachment(lblRecallLen, 0, SWT.RIGHT);
        formData.left = new FormAttachment(lblRecallLen, 0, SWT.LEFT);
        lblBeforeRenew.setLayoutData(formData);
        lblBeforeRenew.setBackground(Config.getTheme().getBgBase());
        lblBeforeRenew.setFont(Config.getTheme().getFontText());
        lblBeforeRenew.setToolTipText(messages.getString("lblBeforeRenew"));
        lblBeforeRenew.setText("Before_Renew");

        Label lblMinLen = new Label(durationGroup, SWT.NONE);

        formData = new FormData();
        formData.bottom = new FormAttachment(lblBeforeRenew, 35, SWT.BOTTOM);
        formData.top = new FormAttachment(lblBeforeRenew, 5, SWT.BOTTOM);
        formData.right = new FormAttachment(lblBeforeRenew, 0, SWT.RIGHT);
        formData.left = new FormAttachment(lblBeforeRenew, 0, SWT.LEFT);
        lblMinLen.setLayoutData(formData);
        lblMinLen.setBackground(Config.getTheme().getBgBase());
        lblMinLen.setFont(Config.getTheme().getFontText());
        lblMinLen.setToolTipText(messages.getString("lblMinLen"));
        lblMinLen.setText("Min_Len");

        Label lblGraceLen = new Label(durationGroup, SWT.NONE);

        formData = new FormData();
        formData.left = new FormAttachment(lblMinLen, 0, SWT.LEFT);
        // lblGraceLen is 110 px wide from lblMinLen's left edge and starts directly at lblMinLen's
        // bottom with no gap; lblMinLen itself is 30 px tall (bottom offset 35 minus top offset
        // 5).
        formData.right = new FormAttachment(lblMinLen, 110, SWT.LEFT);
        formData.bottom = new FormAttachment(lblMinLen, 25, SWT.BOTTOM);
        formData.top = new FormAttachment(lblMinLen, 0, SWT.BOTTOM);
        lblGraceLen.setLayoutData(formData);
        lblGraceLen.setBackground(Config.getTheme().getBgBase());
        lblGraceLen.setFont(Config.getTheme().getFontText());
        lblGraceLen.setToolTipText(messages.getString("lblGraceLen"));
        lblGraceLen.setText("Grace_Len");

        Label lblPickupLen = new Label(durationGroup, SWT.NONE);

        formData = new FormData();
        formData.right = new FormAttachment(0, 115);
        formData.top = new FormAttachment(0, 185);
        formData.bottom = new FormAttachment(0, 210);
        formData.left = new FormAttachment(0, 5);
        lblPickupLen.setLayoutData(formData);
        lblPickupLen.setBackground(Config.getTheme().getBgBase());
        lblPickupLen.setFont(Config.getTheme().getFontText());
        lblPickupLen.setToolTipText(messages.getString("lblPickupLen"));
        lblPickupLen.setText("Pickup_Len");

        // The Odue labels sit at x 250 to 360, between the two text columns; lblOdue1 occupies the
        // second row (txtRegularLen bottom + 5 to + 30), in line with txtOdue1.
        Label lblOdue1 = new Label(durationGroup, SWT.NONE);

        formData = new FormData();
        formData.bottom = new FormAttachment(txtRegularLen, 30, SWT.BOTTOM);
        formData.top = new FormAttachment(txtRegularLen, 5, SWT.BOTTOM);
        formData.right = new FormAttachment(0, 360);
        formData.left = new FormAttachment(0, 250);
        lblOdue1.setLayoutData(formData);
        lblOdue1.setBackground(Config.getTheme().getBgBase());
        lblOdue1.setFont(Config.getTheme().getFontText());
        lblOdue1.setToolTipText(messages.getString("lblOdue1"));
        lblOdue1.setText("Odue1");

        Label lblOdue2 = new Label(durationGroup, SWT.NONE);

        formData = new FormData();
        formData.top = new FormAttachment(txtRecallLen, -25, SWT.BOTTOM);
        formData.bottom = new FormAttachment(txtRecallLen, 0, SWT.BOTTOM);
        formData.right = new FormAttachment(0, 353);
        formData.left = new FormAttachment(0, 250);
        lblOdue2.setLayoutData(formData);
        lblOdue2.setBackground(Config.getTheme().getBgBase());
        lblOdue2.setFont(Config.getTheme().getFontText());
        lblOdue2.setToolTipText(messages.getString("lblOdue2"));
        lblOdue2.setText("Odue2");

        Group itemLimitsGroup = new Group(this, SWT.NONE);
        itemLimitsGroup.setLayout(new FormLayout());

        // Placed 5 px under durationGroup and ending 140 px under it, giving 135 px of height,
        // with the same left and right edges as durationGroup.
        formData = new FormData();
        formData.right = new FormAttachment(durationGroup, 0, SWT.RIGHT);
        formData.bottom = new FormAttachment(durationGroup, 140, SWT.BOTTOM);
        formData.top = new FormAttachment(durationGroup, 5, SWT.BOTTOM);
        formData.left = new FormAttachment(durationGroup, 0, SWT.LEFT);
        itemLimitsGroup.setLayoutData(formData);
        itemLimitsGroup.setBackground(Config.getTheme().getBgBase());
        itemLimitsGroup.setFont(Config.getTheme().getFontText());
        itemLimitsGroup.setText(messages.getString("itemLimitsGroup"));
        txtMaxRenew = new Text(itemLimitsGroup, SWT.BORDER);

        formData = new FormData();
        formData.bottom = new FormAttachment(0, 30);
        formData.top = new FormAttachment(0, 5);
        formData.right = new FormAttachment(0, 200);
        formData.left = new FormAttachment(0, 135);
        txtMaxRenew.setLayoutData(formData);
        txtMaxRenew.setFont(Config.getTheme().getFontText());
        txtMaxRenew.setBackground(Config.getTheme().getBgText());
        txtMaxRenew.setToolTipText(messages.getString("lblMaxRenew"));
        txtMaxLoan = new Text(itemLimitsGroup, SWT.BORDER);

        // Only horizontal edges (x 370 to 435) are set here. The FormData is kept in its own
        // variable so its top and bottom can be attached to lblMaxLoan once that label is created
        // a few lines later.
        FormData fd_txtMaxLoan = new FormData();
        fd_txtMaxLoan.right = new FormAttachment(0, 435);
        fd_txtMaxLoan.left = new FormAttachment(0, 370);
        txtMaxLoan.setLayoutData(fd_txtMaxLoan);
        txtMaxLoan.setFont(Config.getTheme().getFontText());
        txtMaxLoan.setBackground(Config.getTheme().getBgText());
        txtMaxLoan.setToolTipText(messages.getString("lblMaxLoan"));

        Label lblMaxRenew = new Label(itemLimitsGroup, SWT.NONE);

        formData = new FormData();
        formData.bottom = new FormAttachment(txtMaxRenew, 0, SWT.BOTTOM);
        formData.top = new FormAttachment(0, 5);
        formData.right = new FormAttachment(0, 105);
        formData.left = new FormAttachment(0, 5);
        lblMaxRenew.setLayoutData(formData);
        lblMaxRenew.setBackground(Config.getTheme().getBgBase());
        lblMaxRenew.setFont(Config.getTheme().getFontText());
        lblMaxRenew.setToolTipText(messages.getString("lblMaxRenew"));
        lblMaxRenew.setText("Max_Renew");

        Label lblMaxLoan = new Label(itemLimitsGroup, SWT.NONE);
        // txtMaxLoan now shares lblMaxLoan's top and is 25 px tall, placing it on the first row of
        // the group beside Max_Renew.
        fd_txtMaxLoan.bottom = new FormAttachment(lblMaxLoan, 25, SWT.TOP);
        fd_txtMaxLoan.top = new FormAttachment(lblMaxLoan, 0, SWT.TOP);

        formData = new FormData();
        // lblMaxLoan spans x 250 to 344, with its top on txtMaxRenew's top and its bottom on
        // txtMaxLoan's bottom, so the label and both boxes read as one row.
        formData.bottom = new FormAttachment(txtMaxLoan, 0, SWT.BOTTOM);
        formData.top = new FormAttachment(txtMaxRenew, 0, SWT.TOP);
        formData.right = new FormAttachment(0, 344);
        formData.left = new FormAttachment(0, 250);
        lblMaxLoan.setLayoutData(formData);
        lblMaxLoan.setBackground(Config.getTheme().getBgBase());
        lblMaxLoan.setFont(Config.getTheme().getFontText());
        lblMaxLoan.setToolTipText(messages.getString("lblMaxLoan"));
        lblMaxLoan.setText("Max_Loan");

        reservableChkButton = new Button(itemLimitsGroup, SWT.CHECK);

        // The reservable checkbox is pinned at y 65 to 85. Its horizontal edges are filled after
        // allowPhotoChkButton exists: left on that button's left (x 32) and 239 px wide, so both
        // checkboxes line up.
        FormData fd_reservableChkButton = new FormData();
        fd_reservableChkButton.bottom = new FormAttachment(0, 85);
        fd_reservableChkButton.top = new FormAttachment(0, 65);
        reservableChkButton.setLayoutData(fd_reservableChkButton);
        reservableChkButton.setBackground(Config.getTheme().getBgBase());
        reservableChkButton.setFont(Config.getTheme().getFontText());
        // The fixed "Hold - " prefix is joined to the localized caption; the stored value for this
        // box is still "y" or "n" and does not depend on this text.
        reservableChkButton.setText("Hold - "
                + messages.getString("reservableChkButton"));
        reservableChkButton.setToolTipText(messages.getString(
                "reservableChkButtonToolTip"));
        allowPhotoChkButton = new Button(itemLimitsGroup, SWT.CHECK);

        fd_reservableChkButton.right = new FormAttachment(allowPhotoChkButton, 239,
                SWT.LEFT);
        fd_reservableChkButton.left = new FormAttachment(allowPhotoChkButton, 0, SWT.LEFT);
        formData = new FormData();
        formData.bottom = new FormAttachment(0, 112);
        formData.top = new FormAttachment(0, 92);
        formData.right = new FormAttachment(0, 285);
        formData.left = new FormAttachment(0, 32);
        allowPhotoChkButton.setLayoutData(formData);
        allowPhotoChkButton.setBackground(Config.getTheme().getBgBase());
        allowPhotoChkButton.setFont(Config.getTheme().getFontText());
        allowPhotoChkButton.setText("Allow_photo - "
                + messages.getString("allowPhotoChkButton"));
        allowPhotoChkButton.setToolTipText(messages.getString(
                "allowPhotoChkButtonToolTip"));

        // The fine-and-fee group sits 5 px under the item-limits group and ends 215 px under it,
        // so it is 210 px tall with the shared left and right edges.
        Group fineAndFeeGroup = new Group(this, SWT.NONE);
        fineAndFeeGroup.setLayout(new FormLayout());

        formData = new FormData();
        formData.right = new FormAttachment(itemLimitsGroup, 0, SWT.RIGHT);
        formData.bottom = new FormAttachment(itemLimitsGroup, 215, SWT.BOTTOM);
        formData.top = new FormAttachment(itemLimitsGroup, 5, SWT.BOTTOM);
        formData.left = new FormAttachment(itemLimitsGroup, 0, SWT.LEFT);
        fineAndFeeGroup.setLayoutData(formData);
        fineAndFeeGroup.setBackground(Config.getTheme().getBgBase());
        fineAndFeeGroup.setFont(Config.getTheme().getFontText());
        fineAndFeeGroup.setText(messages.getString("fineAndFeeGroup"));

        txtRegularFine = new Text(fineAndFeeGroup, SWT.BORDER);

        // The fine column repeats the duration layout at x 135 to 200: Regular_Fine 5 to 30, then
        // Recall_Fine, Pick_Cncl_Fine, Max_Fine and Max_Fine_Day each chained 5 px below the
        // previous one, and Grace_Missing pinned at 155 to 180.
        formData = new FormData();
        formData.bottom = new FormAttachment(0, 30);
        formData.top = new FormAttachment(0, 5);
        formData.right = new FormAttachment(0, 200);
        formData.left = new FormAttachment(0, 135);
        txtRegularFine.setLayoutData(formData);
        txtRegularFine.setBackground(Config.getTheme().getBgText());
        txtRegularFine.setFont(Config.getTheme().getFontText());
        txtRegularFine.setToolTipText(messages.getString("lblRegularFine"));

        Label lblRegularFine = new Label(fineAndFeeGroup, SWT.NONE);

        formData = new FormData();
        formData.bottom = new FormAttachment(txtRegularFine, 0, SWT.BOTTOM);
        formData.top = new FormAttachment(0, 5);
        formData.right = new FormAttachment(0, 100);
        formData.left = new FormAttachment(0, 5);
        lblRegularFine.setLayoutData(formData);
        lblRegularFine.setBackground(Config.getTheme().getBgBase());
        lblRegularFine.setFont(Config.getTheme().getFontText());
        lblRegularFine.setToolTipText(messages.getString("lblRegularFine"));
        lblRegularFine.setText("Regular_Fine");

        Label lblRecallFine = new Label(fineAndFeeGroup, SWT.NONE);

        formData = new FormData();
        // The labels in this column end at fixed y values (60, 90, 120) rather than following
        // their boxes, which lines them up with the 30 px pitch of the chained text boxes.
        formData.bottom = new FormAttachment(0, 60);
        formData.top = new FormAttachment(lblRegularFine, 5, SWT.BOTTOM);
        formData.right = new FormAttachment(lblRegularFine, 0, SWT.RIGHT);
        formData.left = new FormAttachment(lblRegularFine, 0, SWT.LEFT);
        lblRecallFine.setLayoutData(formData);
        lblRecallFine.setBackground(Config.getTheme().getBgBase());
        lblRecallFine.setFont(Config.getTheme().getFontText());
        lblRecallFine.setToolTipText(messages.getString("lblRecallFine"));
        lblRecallFine.setText("Recall_Fine");

        txtRecallFine = new Text(fineAndFeeGroup, SWT.BORDER);

        formData = new FormData();
        formData.bottom = new FormAttachment(txtRegularFine, 30, SWT.BOTTOM);
        formData.top = new FormAttachment(txtRegularFine, 5, SWT.BOTTOM);
        formData.right = new FormAttachment(txtRegularFine, 0, SWT.RIGHT);
        formData.left = new FormAttachment(txtRegularFine, 0, SWT.LEFT);
        txtRecallFine.setLayoutData(formData);
        txtRecallFine.setBackground(Config.getTheme().getBgText());
        txtRecallFine.setFont(Config.getTheme().getFontText());
        txtRecallFine.setToolTipText(messages.getString("lblRecallFine"));

        Label lblPickCnclFine = new Label(fineAndFeeGroup, SWT.NONE);
        formData = new FormData();
        formData.bottom = new FormAttachment(0, 90);
        formData.right = new FormAttachment(lblRecallFine, 0, SWT.RIGHT);
        formData.top = new FormAttachment(lblRecallFine, 5, SWT.BOTTOM);
        formData.left = new FormAttachment(lblRecallFine, 0, SWT.LEFT);
        lblPickCnclFine.setLayoutData(formData);
        lblPickCnclFine.setBackground(Config.getTheme().getBgBase());
        lblPickCnclFine.setFont(Config.getTheme().getFontText());
        lblPickCnclFine.setToolTipText(messages.getString("lblPickCnclFine"));
        lblPickCnclFine.setText("Pick_Cncl_Fine");

        txtPickCnclFine = new Text(fineAndFeeGroup, SWT.BORDER);
        formData = new FormData();
        formData.bottom = new FormAttachment(txtRecallFine, 30, SWT.BOTTOM);
        formData.top = new FormAttachment(txtRecallFine, 5, SWT.BOTTOM);
        formData.right = new FormAttachment(txtRecallFine, 0, SWT.RIGHT);
        formData.left = new FormAttachment(txtRecallFine, 0, SWT.LEFT);
        txtPickCnclFine.setLayoutData(formData);
        txtPickCnclFine.setBackground(Config.getTheme().getBgText());
        txtPickCnclFine.setFont(Config.getTheme().getFontText());
        txtPickCnclFine.setToolTipText(messages.getString("lblPickCnclFine"));

        Label lblMaxFine = new Label(fineAndFeeGroup, SWT.NONE);

        formData = new FormData();
        formData.bottom = new FormAttachment(0, 120);
        formData.top = new FormAttachment(lblPickCnclFine, 5, SWT.BOTTOM);
        formData.right = new FormAttachment(lblPickCnclFine, 0, SWT.RIGHT);
        formData.left = new FormAttachment(lblPickCnclFine, 0, SWT.LEFT);
        lblMaxFine.setLayoutData(formData);
        lblMaxFine.setBackground(Config.getTheme().getBgBase());
        lblMaxFine.setFont(Config.getTheme().getFontText());
        lblMaxFine.setToolTipText(messages.getString("lblMaxFine"));
        lblMaxFine.setText("Max_Fine");

        txtMaxFine = new Text(fineAndFeeGroup, SWT.BORDER);

        formData = new FormData();
        formData.bottom = new FormAttachment(txtPickCnclFine, 30, SWT.BOTTOM);
        formData.top = new FormAttachment(txtPickCnclFine, 5, SWT.BOTTOM);
        formData.right = new FormAttachment(txtPickCnclFine, 0, SWT.RIGHT);
        formData.left = new FormAttachment(txtPickCnclFine, 0, SWT.LEFT);
        txtMaxFine.setLayoutData(formData);
        txtMaxFine.setBackground(Config.getTheme().getBgText());
        txtMaxFine.setFont(Config.getTheme().getFontText());
        txtMaxFine.setToolTipText(messages.getString("lblMaxFine"));

        txtGraceMissing = new Text(fineAndFeeGroup, SWT.BORDER);

        formData = new FormData();
        formData.bottom = new FormAttachment(0, 180);
        formData.top = new FormAttachment(0, 155);
        formData.right = new FormAttachment(txtMaxFine, 0, SWT.RIGHT);
        formData.left = new FormAttachment(txtMaxFine, 0, SWT.LEFT);
        txtGraceMissing.setLayoutData(formData);
        txtGraceMissing.setBackground(Config.getTheme().getBgText());
        txtGraceMissing.setFont(Config.getTheme().getFontText());
        txtGraceMissing.setToolTipText(messages.getString("lblGraceMissing"));

        Label lblGraceMissing = new Label(fineAndFeeGroup, SWT.NONE);

        formData = new FormData();
        formData.bottom = new FormAttachment(txtGraceMissing, 0, SWT.BOTTOM);
        formData.top = new FormAttachment(txtGraceMissing, 0, SWT.TOP);
        formData.right = new FormAttachment(lblMaxFine, 0, SWT.RIGHT);
        formData.left = new FormAttachment(lblMaxFine, 0, SWT.LEFT);
        lblGraceMissing.setLayoutData(formData);
        lblGraceMissing.setBackground(Config.getTheme().getBgBase());
        lblGraceMissing.setFont(Config.getTheme().getFontText());
        lblGraceMissing.setToolTipText(messages.getString("lblGraceMissing"));
        lblGraceMissing.setText("Grace_Missing");

        txtProcessFee = new Text(fineAndFeeGroup, SWT.BORDER);

        // fd_txtProcessFee starts empty and is kept in a variable because its edges are attached
        // to txtReserveFee, which is not created until after the notice group's FormData is built.
        FormData fd_txtProcessFee = new FormData();
        txtProcessFee.setLayoutData(fd_txtProcessFee);
        txtProcessFee.setBackground(Config.getTheme().getBgText());
        txtProcessFee.setFont(Config.getTheme().getFontText());
        txtProcessFee.setToolTipText(messages.getString("lblProcessFee"));

        Label lblProcessFee = new Label(fineAndFeeGroup, SWT.NONE);

        formData = new FormData();
        formData.bottom = new FormAttachment(txtProcessFee, 0, SWT.BOTTOM);
        formData.top = new FormAttachment(txtRegularFine, 5, SWT.BOTTOM);
        formData.right = new FormAttachment(0, 356);
        formData.left = new FormAttachment(0, 250);
        lblProcessFee.setLayoutData(formData);
        lblProcessFee.setBackground(Config.getTheme().getBgBase());
        lblProcessFee.setFont(Config.getTheme().getFontText());
        lblProcessFee.setToolTipText(messages.getString("lblProcessFee"));
        lblProcessFee.setText("Process_Fee");

        txtBillFee = new Text(fineAndFeeGroup, SWT.BORDER);

        formData = new FormData();
        formData.right = new FormAttachment(txtProcessFee, 0, SWT.RIGHT);
        formData.bottom = new FormAttachment(txtProcessFee, 30, SWT.BOTTOM);
        formData.top = new FormAttachment(txtProcessFee, 5, SWT.BOTTOM);
        formData.left = new FormAttachment(txtProcessFee, 0, SWT.LEFT);
        txtBillFee.setLayoutData(formData);
        txtBillFee.setBackground(Config.getTheme().getBgText());
        txtBillFee.setFont(Config.getTheme().getFontText());
        txtBillFee.setToolTipText(messages.getString("lblBillFee"));

        Label lblBillFee = new Label(fineAndFeeGroup, SWT.NONE);

        formData = new FormData();
        formData.right = new FormAttachment(0, 340);
        formData.bottom = new FormAttachment(txtBillFee, 0, SWT.BOTTOM);
        formData.top = new FormAttachment(lblProcessFee, 5, SWT.BOTTOM);
        formData.left = new FormAttachment(lblProcessFee, 0, SWT.LEFT);
        lblBillFee.setLayoutData(formData);
        lblBillFee.setBackground(Config.getTheme().getBgBase());
        lblBillFee.setFont(Config.getTheme().getFontText());
        lblBillFee.setToolTipText(messages.getString("lblBillFee"));
        lblBillFee.setText("Bill_Fee");

        txtPhotoFee = new Text(fineAndFeeGroup, SWT.BORDER);

        formData = new FormData();
        formData.right = new FormAttachment(txtBillFee, 0, SWT.RIGHT);
        formData.bottom = new FormAttachment(txtBillFee, 30, SWT.BOTTOM);
        formData.top = new FormAttachment(txtBillFee, 5, SWT.BOTTOM);
        formData.left = new FormAttachment(txtBillFee, 0, SWT.LEFT);
        txtPhotoFee.setLayoutData(formData);
        txtPhotoFee.setBackground(Config.getTheme().getBgText());
        txtPhotoFee.setFont(Config.getTheme().getFontText());
        txtPhotoFee.setToolTipText(messages.getString("lblPhotoFee"));

        Label lblPhotoFee = new Label(fineAndFeeGroup, SWT.NONE);

        formData = new FormData();
        formData.right = new FormAttachment(0, 340);
        formData.bottom = new FormAttachment(txtPhotoFee, 0, SWT.BOTTOM);
        formData.top = new FormAttachment(lblBillFee, 5, SWT.BOTTOM);
        formData.left = new FormAttachment(lblBillFee, 0, SWT.LEFT);
        lblPhotoFee.setLayoutData(formData);
        lblPhotoFee.setBackground(Config.getTheme().getBgBase());
        lblPhotoFee.setFont(Config.getTheme().getFontText());
        lblPhotoFee.setToolTipText(messages.getString("lblPhotoFee"));
        lblPhotoFee.setText("Photo_Fee");

        txtPhotoProcFee = new Text(fineAndFeeGroup, SWT.BORDER);

        formData = new FormData();
        formData.right = new FormAttachment(txtPhotoFee, 0, SWT.RIGHT);
        formData.bottom = new FormAttachment(txtPhotoFee, 30, SWT.BOTTOM);
        formData.top = new FormAttachment(txtPhotoFee, 5, SWT.BOTTOM);
        formData.left = new FormAttachment(txtPhotoFee, 0, SWT.LEFT);
        txtPhotoProcFee.setLayoutData(formData);
        txtPhotoProcFee.setBackground(Config.getTheme().getBgText());
        txtPhotoProcFee.setFont(Config.getTheme().getFontText());
        txtPhotoProcFee.setToolTipText(messages.getString("lblPhotoProcFee"));

        Label lblPhotoProcFee = new Label(fineAndFeeGroup, SWT.NONE);

        formData = new FormData();
        formData.bottom = new FormAttachment(txtPhotoProcFee, 0, SWT.BOTTOM);
        formData.top = new FormAttachment(lblPhotoFee, 5, SWT.BOTTOM);
        formData.right = new FormAttachment(lblProcessFee, 0, SWT.RIGHT);
        formData.left = new FormAttachment(lblPhotoFee, 0, SWT.LEFT);
        lblPhotoProcFee.setLayoutData(formData);
        lblPhotoProcFee.setBackground(Config.getTheme().getBgBase());
        lblPhotoProcFee.setFont(Config.getTheme().getFontText());
        lblPhotoProcFee.setToolTipText(messages.getString("lblPhotoProcFee"));
        lblPhotoProcFee.setText("Photo_Proc_Fee");

        txtMaxFineDay = new Text(fineAndFeeGroup, SWT.BORDER);

        formData = new FormData();
        formData.bottom = new FormAttachment(txtMaxFine, 30, SWT.BOTTOM);
        formData.top = new FormAttachment(txtMaxFine, 5, SWT.BOTTOM);
        formData.right = new FormAttachment(txtMaxFine, 0, SWT.RIGHT);
        formData.left = new FormAttachment(txtMaxFine, 0, SWT.LEFT);
        txtMaxFineDay.setLayoutData(formData);
        txtMaxFineDay.setBackground(Config.getTheme().getBgText());
        txtMaxFineDay.setFont(Config.getTheme().getFontText());
        txtMaxFineDay.setToolTipText(messages.getString("lblMaxFineDay"));

        Label lblMaxFineDay = new Label(fineAndFeeGroup, SWT.NONE);

        formData = new FormData();
        formData.bottom = new FormAttachment(txtGraceMissing, -5, SWT.TOP);
        formData.top = new FormAttachment(lblMaxFine, 5, SWT.BOTTOM);
        formData.right = new FormAttachment(lblGraceMissing, 0, SWT.RIGHT);
        formData.left = new FormAttachment(lblMaxFine, 0, SWT.LEFT);
        lblMaxFineDay.setLayoutData(formData);
        lblMaxFineDay.setBackground(Config.getTheme().getBgBase());
        lblMaxFineDay.setFont(Config.getTheme().getFontText());
        lblMaxFineDay.setToolTipText(messages.getString("lblMaxFineDay"));
        lblMaxFineDay.setText("Max_Fine_Day");

        Group noticeMessagesGroup = new Group(this, SWT.NONE);
        noticeMessagesGroup.setLayout(new FormLayout());

        // The notice group's FormData is prepared here but applied only after the hold fee widgets
        // are placed. It sits 5 px under fineAndFeeGroup and ends 205 px under it, so the group is
        // 200 px tall.
        FormData fd_noticeMessagesGroup = new FormData();
        fd_noticeMessagesGroup.right = new FormAttachment(fineAndFeeGroup, 0, SWT.RIGHT);
        fd_noticeMessagesGroup.bottom = new FormAttachment(fineAndFeeGroup, 205, SWT.BOTTOM);
        fd_noticeMessagesGroup.top = new FormAttachment(fineAndFeeGroup, 5, SWT.BOTTOM);
        fd_noticeMessagesGroup.left = new FormAttachment(fineAndFeeGroup, 0, SWT.LEFT);
        // txtReserveFee belongs to fineAndFeeGroup even though it is created after the notice
        // group's FormData. The following lines place txtProcessFee 5 px under it with the same
        // width, and each later fee box chains under the previous one.
        txtReserveFee = new Text(fineAndFeeGroup, SWT.BORDER);

        fd_txtProcessFee.right = new FormAttachment(txtReserveFee, 0, SWT.RIGHT);
        fd_txtProcessFee.bottom = new FormAttachment(txtReserveFee, 30, SWT.BOTTOM);
        fd_txtProcessFee.top = new FormAttachment(txtReserveFee, 5, SWT.BOTTOM);
        fd_txtProcessFee.left = new FormAttachment(txtReserveFee, 0, SWT.LEFT);
        txtReserveFee.setBackground(Config.getTheme().getBgText());
        txtReserveFee.setFont(Config.getTheme().getFontText());

        formData = new FormData();
        formData.right = new FormAttachment(0, 435);
        formData.left = new FormAttachment(0, 370);
        txtReserveFee.setLayoutData(formData);
        txtReserveFee.setToolTipText(messages.getString("lblReserveFee"));

        Label lblReserveFee = new Label(fineAndFeeGroup, SWT.NONE);
        // formData still refers to txtReserveFee's FormData from the lines above, so these two
        // lines give that text box lblReserveFee's top and a 25 px height. The next new FormData()
        // starts a separate object for the label itself.
        formData.bottom = new FormAttachment(lblReserveFee, 25, SWT.TOP);
        formData.top = new FormAttachment(lblReserveFee, 0, SWT.TOP);
        lblReserveFee.setFont(Config.getTheme().getFontText());
        lblReserveFee.setBackground(Config.getTheme().getBgBase());

        formData = new FormData();
        formData.left = new FormAttachment(0, 250);
        // lblReserveFee spans x 250 to 360 on the first row, aligned with txtRegularFine's top,
        // which puts the Hold_Fee label and box on the same row as Regular_Fine.
        formData.bottom = new FormAttachment(txtRegularFine, 25, SWT.TOP);
        formData.right = new FormAttachment(0, 360);
        formData.top = new FormAttachment(txtRegularFine, 0, SWT.TOP);
        lblReserveFee.setLayoutData(formData);
        lblReserveFee.setToolTipText(messages.getString("lblReserveFee"));
        lblReserveFee.setText("Hold_Fee");

        noticeMessagesGroup.setLayoutData(fd_noticeMessagesGroup);
        noticeMessagesGroup.setBackground(Config.getTheme().getBgBase());
        noticeMessagesGroup.setFont(Config.getTheme().getFontText());
        noticeMessagesGroup.setText(messages.getString("noticeMessagesGroup"));

        txtOdue1Msg = new Text(noticeMessagesGroup, SWT.BORDER);

        // fd_txtOdue1Msg starts empty; its vertical edges come from lblOdue1Msg just below and its
        // horizontal edges from txtOdue3Msg later. All left-column message boxes take their x
        // position from txtOdue3Msg, either directly or through a box chained to it.
        FormData fd_txtOdue1Msg = new FormData();
        txtOdue1Msg.setLayoutData(fd_txtOdue1Msg);
        txtOdue1Msg.setEnabled(false);
        txtOdue1Msg.setFont(Config.getTheme().getFontText());
        txtOdue1Msg.setToolTipText(messages.getString("lblOdue1Msg"));

        Label lblOdue1Msg = new Label(noticeMessagesGroup, SWT.NONE);
        fd_txtOdue1Msg.bottom = new FormAttachment(lblOdue1Msg, 25, SWT.TOP);
        fd_txtOdue1Msg.top = new FormAttachment(lblOdue1Msg, 0, SWT.TOP);

        FormData fd_lblOdue1Msg = new FormData();
        lblOdue1Msg.setLayoutData(fd_lblOdue1Msg);
        lblOdue1Msg.setBackground(Config.getTheme().getBgBase());
        lblOdue1Msg.setFont(Config.getTheme().getFontText());
        lblOdue1Msg.setToolTipText(messages.getString("lblOdue1Msg"));
        lblOdue1Msg.setText("Odue1_Msg");

        Label lblOdue2Msg = new Label(noticeMessagesGroup, SWT.NONE);

        FormData fd_lblOdue2Msg = new FormData();
        fd_lblOdue2Msg.right = new FormAttachment(lblOdue1Msg, 110, SWT.LEFT);
        fd_lblOdue2Msg.left = new FormAttachment(lblOdue1Msg, 0, SWT.LEFT);
        lblOdue2Msg.setLayoutData(fd_lblOdue2Msg);
        lblOdue2Msg.setBackground(Config.getTheme().getBgBase());
        lblOdue2Msg.setFont(Config.getTheme().getFontText());
        lblOdue2Msg.setToolTipText(messages.getString("lblOdue2Msg"));
        lblOdue2Msg.setText("Odue2_Msg");

        txtOdue2Msg = new Text(noticeMessagesGroup, SWT.BORDER);

        FormData fd_txtOdue2Msg = new FormData();
        fd_txtOdue2Msg.right = new FormAttachment(txtOdue1Msg, 40, SWT.LEFT);
        fd_txtOdue2Msg.left = new FormAttachment(txtOdue1Msg, 0, SWT.LEFT);
        txtOdue2Msg.setLayoutData(fd_txtOdue2Msg);
        txtOdue2Msg.setEnabled(false);
        txtOdue2Msg.setFont(Config.getTheme().getFontText());
        txtOdue2Msg.setToolTipText(messages.getString("lblOdue2Msg"));

        Label lblRecallMsg = new Label(noticeMessagesGroup, SWT.NONE);

        FormData fd_lblRecallMsg = new FormData();
        lblRecallMsg.setLayoutData(fd_lblRecallMsg);
        lblRecallMsg.setBackground(Config.getTheme().getBgBase());
        lblRecallMsg.setFont(Config.getTheme().getFontText());
        lblRecallMsg.setToolTipText(messages.getString("lblRecallMsg"));
        lblRecallMsg.setText("Recall_Msg");

        txtRecallMsg = new Text(noticeMessagesGroup, SWT.BORDER);

        FormData fd_txtRecallMsg = new FormData();
        txtRecallMsg.setLayoutData(fd_txtRecallMsg);
        txtRecallMsg.setEnabled(false);
        txtRecallMsg.setFont(Config.getTheme().getFontText());
        txtRecallMsg.setToolTipText(messages.getString("lblRecallMsg"));

        txtPickupMsg = new Text(noticeMessagesGroup, SWT.BORDER);

        formData = new FormData();
        formData.bottom = new FormAttachment(txtRecallMsg, 30, SWT.BOTTOM);
        formData.top = new FormAttachment(txtRecallMsg, 5, SWT.BOTTOM);
        formData.right = new FormAttachment(txtRecallMsg, 40, SWT.LEFT);
        formData.left = new FormAttachment(txtRecallMsg, 0, SWT.LEFT);
        txtPickupMsg.setLayoutData(formData);
        txtPickupMsg.setEnabled(false);
        txtPickupMsg.setFont(Config.getTheme().getFontText());
        txtPickupMsg.setToolTipText(messages.getString("lblPickupMsg"));

        Label lblPickupMsg = new Label(noticeMessagesGroup, SWT.NONE);

        formData = new FormData();
        formData.bottom = new FormAttachment(lblRecallMsg, 30, SWT.BOTTOM);
        formData.top = new FormAttachment(lblRecallMsg, 5, SWT.BOTTOM);
        formData.right = new FormAttachment(lblRecallMsg, 110, SWT.LEFT);
        formData.left = new FormAttachment(lblRecallMsg, 0, SWT.LEFT);
        lblPickupMsg.setLayoutData(formData);
        lblPickupMsg.setBackground(Config.getTheme().getBgBase());
        lblPickupMsg.setFont(Config.getTheme().getFontText());
        lblPickupMsg.setToolTipText(messages.getString("lblPickupMsg"));
        lblPickupMsg.setText("Pickup_Msg");

        Label lblPickupCnclMsg = new Label(noticeMessagesGroup, SWT.NONE);

        formData = new FormData();
        formData.bottom = new FormAttachment(lblPickupMsg, 30, SWT.BOTTOM);
        formData.top = new FormAttachment(lblPickupMsg, 5, SWT.BOTTOM);
        formData.right = new FormAttachment(lblPickupMsg, 110, SWT.LEFT);
        formData.left = new FormAttachment(lblPickupMsg, 0, SWT.LEFT);
        lblPickupCnclMsg.setLayoutData(formData);
        lblPickupCnclMsg.setBackground(Config.getTheme().getBgBase());
        lblPickupCnclMsg.setFont(Config.getTheme().getFontText());
        lblPickupCnclMsg.setToolTipText(messages.getString("lblPickupCnclMsg"));
        lblPickupCnclMsg.setText("Pick_Cncl_Msg");

        txtPickCnclMsg = new Text(noticeMessagesGroup, SWT.BORDER);

        formData = new FormData();
        formData.bottom = new FormAttachment(txtPickupMsg, 30, SWT.BOTTOM);
        formData.top = new FormAttachment(txtPickupMsg, 5, SWT.BOTTOM);
        formData.right = new FormAttachment(txtPickupMsg, 40, SWT.LEFT);
        formData.left = new FormAttachment(txtPickupMsg, 0, SWT.LEFT);
        txtPickCnclMsg.setLayoutData(formData);
        txtPickCnclMsg.setEnabled(false);
        txtPickCnclMsg.setFont(Config.getTheme().getFontText());
        txtPickCnclMsg.setToolTipText(messages.getString("lblPickupCnclMsg"));

        Button browseBtnOdue1 = new Button(noticeMessagesGroup, SWT.PUSH);

        formData = new FormData();
        formData.bottom = new FormAttachment(txtOdue1Msg, 25, SWT.TOP);
        formData.top = new FormAttachment(txtOdue1Msg, 0, SWT.TOP);
        formData.right = new FormAttachment(txtOdue1Msg, 30, SWT.RIGHT);
        formData.left = new FormAttachment(txtOdue1Msg, 5, SWT.RIGHT);
        browseBtnOdue1.setLayoutData(formData);
        browseBtnOdue1.setBackground(Config.getTheme().getBgBase());
        browseBtnOdue1.setFont(Config.getTheme().getFontText());
        browseBtnOdue1.setToolTipText(messages.getString("lblOdue1Msg"));
        browseBtnOdue1.setText("...");

        Button browseBtnOdue2 = new Button(noticeMessagesGroup, SWT.PUSH);

        FormData fd_browseBtnOdue2 = new FormData();
        fd_browseBtnOdue2.right = new FormAttachment(txtOdue2Msg, 30, SWT.RIGHT);
        fd_browseBtnOdue2.left = new FormAttachment(txtOdue2Msg, 5, SWT.RIGHT);
        browseBtnOdue2.setLayoutData(fd_browseBtnOdue2);
        browseBtnOdue2.setBackground(Config.getTheme().getBgBase());
        browseBtnOdue2.setFont(Config.getTheme().getFontText());
        browseBtnOdue2.setToolTipText(messages.getString("lblOdue2Msg"));
        browseBtnOdue2.setText("...");

        Button browseBtnRecall = new Button(noticeMessagesGroup, SWT.PUSH);

        FormData fd_browseBtnRecall = new FormData();
        fd_browseBtnRecall.right = new FormAttachment(txtRecallMsg, 30, SWT.RIGHT);
        fd_browseBtnRecall.left = new FormAttachment(txtRecallMsg, 5, SWT.RIGHT);
        browseBtnRecall.setLayoutData(fd_browseBtnRecall);
        browseBtnRecall.setBackground(Config.getTheme().getBgBase());
        browseBtnRecall.setFont(Config.getTheme().getFontText());
        browseBtnRecall.setText("...");
        browseBtnRecall.setToolTipText(messages.getString("lblRecallMsg"));

        Button browseBtnPickup = new Button(noticeMessagesGroup, SWT.PUSH);

        formData = new FormData();
        formData.bottom = new FormAttachment(browseBtnRecall, 30, SWT.BOTTOM);
        formData.top = new FormAttachment(browseBtnRecall, 5, SWT.BOTTOM);
        formData.right = new FormAttachment(txtPickupMsg, 30, SWT.RIGHT);
        formData.left = new FormAttachment(txtPickupMsg, 5, SWT.RIGHT);
        browseBtnPickup.setLayoutData(formData);
        browseBtnPickup.setBackground(Config.getTheme().getBgBase());
        browseBtnPickup.setFont(Config.getTheme().getFontText());
        browseBtnPickup.setText("...");
        browseBtnPickup.setToolTipText(messages.getString("lblPickupMsg"));

        Button browseBtnPickCncl = new Button(noticeMessagesGroup, SWT.PUSH);
        formData = new FormData();
        formData.bottom = new FormAttachment(browseBtnPickup, 30, SWT.BOTTOM);
        formData.top = new FormAttachment(browseBtnPickup, 5, SWT.BOTTOM);
        formData.right = new FormAttachment(txtPickCnclMsg, 30, SWT.RIGHT);
        formData.left = new FormAttachment(txtPickCnclMsg, 5, SWT.RIGHT);
        browseBtnPickCncl.setLayoutData(formData);
        browseBtnPickCncl.setBackground(Config.getTheme().getBgBase());
        browseBtnPickCncl.setFont(Config.getTheme().getFontText());
        browseBtnPickCncl.setText("...");
        browseBtnPickCncl.setToolTipText(messages.getString("lblPickupCnclMsg"));

        Button browseBtnRsvCncl = new Button(noticeMessagesGroup, SWT.PUSH);

        formData = new FormData();
        formData.bottom = new FormAttachment(browseBtnPickCncl, 30, SWT.BOTTOM);
        formData.top = new FormAttachment(browseBtnPickCncl, 5, SWT.BOTTOM);
        browseBtnRsvCncl.setLayoutData(formData);
        browseBtnRsvCncl.setBackground(Config.getTheme().getBgBase());
        browseBtnRsvCncl.setFont(Config.getTheme().getFontText());
        browseBtnRsvCncl.setText("...");
        browseBtnRsvCncl.setToolTipText(messages.getString("lblRsvCnclMsg"));

        txtRsvCnclMsg = new Text(noticeMessagesGroup, SWT.BORDER);

        // formData still points to browseBtnRsvCncl's FormData from the lines above, so these
        // lines set that button's horizontal edges 5 to 30 px right of txtRsvCnclMsg. Only then is
        // formData replaced with a new object for the text box.
        formData.right = new FormAttachment(txtRsvCnclMsg, 30, SWT.RIGHT);
        formData.left = new FormAttachment(txtRsvCnclMsg, 5, SWT.RIGHT);
        formData = new FormData();
        formData.bottom = new FormAttachment(txtPickCnclMsg, 30, SWT.BOTTOM);
        formData.top = new FormAttachment(txtPickCnclMsg, 5, SWT.BOTTOM);
        formData.right = new FormAttachment(txtPickCnclMsg, 40, SWT.LEFT);
        formData.left = new FormAttachment(txtPickCnclMsg, 0, SWT.LEFT);
        txtRsvCnclMsg.setLayoutData(formData);
        txtRsvCnclMsg.setEnabled(false);
        txtRsvCnclMsg.setFont(Config.getTheme().getFontText());
        txtRsvCnclMsg.setToolTipText(messages.getString("lblRsvCnclMsg"));

        Label lblRsvCnclMsg = new Label(noticeMessagesGroup, SWT.NONE);

        formData = new FormData();
        formData.bottom = new FormAttachment(lblPickupCnclMsg, 30, SWT.BOTTOM);
        formData.top = new FormAttachment(lblPickupCnclMsg, 5, SWT.BOTTOM);
        formData.right = new FormAttachment(lblPickupCnclMsg, 110, SWT.LEFT);
        formData.left = new FormAttachment(lblPickupCnclMsg, 0, SWT.LEFT);
        lblRsvCnclMsg.setLayoutData(formData);
        lblRsvCnclMsg.setBackground(Config.getTheme().getBgBase());
        lblRsvCnclMsg.setFont(Config.getTheme().getFontText());
        lblRsvCnclMsg.setToolTipText(messages.getString("lblRsvCnclMsg"));
        lblRsvCnclMsg.setText("Rsv_Cncl_Msg");

        txtReserveMsg = new Text(noticeMessagesGroup, SWT.BORDER);
        // fd_txtRecallMsg is completed now that txtReserveMsg exists: the Recall box sits 5 px
        // under the hold message box and is 40 px wide, matching the other message boxes.
        fd_txtRecallMsg.bottom = new FormAttachment(txtReserveMsg, 30, SWT.BOTTOM);
        fd_txtRecallMsg.top = new FormAttachment(txtReserveMsg, 5, SWT.BOTTOM);
        fd_txtRecallMsg.right = new FormAttachment(txtReserveMsg, 40, SWT.LEFT);
        fd_txtRecallMsg.left = new FormAttachment(txtReserveMsg, 0, SWT.LEFT);

        FormData fd_txtReserveMsg = new FormData();
        txtReserveMsg.setLayoutData(fd_txtReserveMsg);
        txtReserveMsg.setFont(Config.getTheme().getFontText());
        txtReserveMsg.setEnabled(false);
        txtReserveMsg.setToolTipText(messages.getString("lblReserveMsg"));

        Button browseBtnResv = new Button(noticeMessagesGroup, SWT.PUSH);
        // The Recall browse button is placed under the hold browse button with offsets 5 and 29,
        // giving it a height of 24 px.
        fd_browseBtnRecall.bottom = new FormAttachment(browseBtnResv, 29, SWT.BOTTOM);
        fd_browseBtnRecall.top = new FormAttachment(browseBtnResv, 5, SWT.BOTTOM);
        browseBtnResv.setToolTipText(messages.getString("lblReserveMsg"));

        FormData fd_browseBtnResv = new FormData();
        fd_browseBtnResv.right = new FormAttachment(txtReserveMsg, 30, SWT.RIGHT);
        fd_browseBtnResv.left = new FormAttachment(txtReserveMsg, 5, SWT.RIGHT);
        browseBtnResv.setLayoutData(fd_browseBtnResv);
        browseBtnResv.setBackground(Config.getTheme().getBgBase());
        browseBtnResv.setFont(Config.getTheme().getFontText());
        browseBtnResv.setText("...");

        Label lblReserveMsg = new Label(noticeMessagesGroup, SWT.NONE);
        fd_lblRecallMsg.bottom = new FormAttachment(lblReserveMsg, 30, SWT.BOTTOM);
        fd_lblRecallMsg.top = new FormAttachment(lblReserveMsg, 5, SWT.BOTTOM);
        fd_lblRecallMsg.right = new FormAttachment(lblReserveMsg, 110, SWT.LEFT);
        fd_lblRecallMsg.left = new FormAttachment(lblReserveMsg, 0, SWT.LEFT);

        FormData fd_lblReserveMsg = new FormData();
        lblReserveMsg.setLayoutData(fd_lblReserveMsg);
        lblReserveMsg.setToolTipText(messages.getString("lblReserveMsg"));
        lblReserveMsg.setText("Hold_Msg");
        lblReserveMsg.setFont(Config.getTheme().getFontText());
        lblReserveMsg.setBackground(Config.getTheme().getBgBase());

        // The left message column is anchored from both ends. lblOdue1Msg hangs below
        // lblWarnDueMsg at the top, while lblOdue2Msg, lblOdue3Msg and lblOdue4Msg each stack 30
        // px above the next label, ending at lblOdue5Msg, which shares the bottom row with
        // Rsv_Cncl_Msg.
        Label lblOdue3Msg = new Label(noticeMessagesGroup, SWT.NONE);
        fd_lblOdue2Msg.top = new FormAttachment(lblOdue3Msg, -30, SWT.TOP);
        fd_lblOdue2Msg.bottom = new FormAttachment(lblOdue3Msg, -5, SWT.TOP);

        FormData fd_lblOdue3Msg = new FormData();
        fd_lblOdue3Msg.right = new FormAttachment(0, 115);
        fd_lblOdue3Msg.left = new FormAttachment(0, 5);
        lblOdue3Msg.setLayoutData(fd_lblOdue3Msg);
        lblOdue3Msg.setFont(Config.getTheme().getFontText());
        lblOdue3Msg.setBackground(Config.getTheme().getBgBase());
        lblOdue3Msg.setText("Odue3_Msg");
        lblOdue3Msg.setToolTipText(messages.getString("lblOdue3Msg"));

        // txtOdue3Msg spans 130 to 170 px right of lblOdue3Msg's left edge. With that label at x 5
        // the box sits at x 135 to 175, and txtOdue1Msg and txtOdue4Msg copy this horizontal
        // position.
        txtOdue3Msg = new Text(noticeMessagesGroup, SWT.BORDER);

        fd_txtOdue1Msg.right = new FormAttachment(txtOdue3Msg, 40, SWT.LEFT);
        fd_txtOdue1Msg.left = new FormAttachment(txtOdue3Msg, 0, SWT.LEFT);
        fd_txtOdue2Msg.top = new FormAttachment(txtOdue3Msg, -30, SWT.TOP);
        fd_txtOdue2Msg.bottom = new FormAttachment(txtOdue3Msg, -5, SWT.TOP);

        formData = new FormData();
        formData.bottom = new FormAttachment(lblOdue3Msg, 25, SWT.TOP);
        formData.top = new FormAttachment(lblOdue3Msg, 0, SWT.TOP);
        formData.right = new FormAttachment(lblOdue3Msg, 170, SWT.LEFT);
        formData.left = new FormAttachment(lblOdue3Msg, 130, SWT.LEFT);
        txtOdue3Msg.setLayoutData(formData);
        txtOdue3Msg.setFont(Config.getTheme().getFontText());
        txtOdue3Msg.setEnabled(false);
        txtOdue3Msg.setToolTipText(messages.getString("lblOdue3Msg"));

        Button browseBtnOdue3 = new Button(noticeMessagesGroup, SWT.PUSH);

        // Browse buttons in the left column stack the same way as their labels: each one's top and
        // bottom are set 30 and 5 px above the next button, so moving the Odue5 row moves every
        // row above it.
        fd_browseBtnOdue2.top = new FormAttachment(browseBtnOdue3, -30, SWT.TOP);
        fd_browseBtnOdue2.bottom = new FormAttachment(browseBtnOdue3, -5, SWT.TOP);
        formData = new FormData();
        formData.bottom = new FormAttachment(lblOdue3Msg, 25, SWT.TOP);
        formData.top = new FormAttachment(lblOdue3Msg, 0, SWT.TOP);
        formData.right = new FormAttachment(lblOdue3Msg, 200, SWT.LEFT);
        formData.left = new FormAttachment(lblOdue3Msg, 175, SWT.LEFT);
        browseBtnOdue3.setLayoutData(formData);
        browseBtnOdue3.setBackground(Config.getTheme().getBgBase());
        browseBtnOdue3.setFont(Config.getTheme().getFontText());
        browseBtnOdue3.setText("...");
        browseBtnOdue3.setToolTipText(messages.getString("lblOdue3Msg"));

        Label lblOdue4Msg = new Label(noticeMessagesGroup, SWT.NONE);
        fd_lblOdue3Msg.top = new FormAttachment(lblOdue4Msg, -30, SWT.TOP);
        fd_lblOdue3Msg.bottom = new FormAttachment(lblOdue4Msg, -5, SWT.TOP);
        FormData fd_lblOdue4Msg = new FormData();
        fd_lblOdue4Msg.right = new FormAttachment(lblOdue3Msg, 110, SWT.LEFT);
        fd_lblOdue4Msg.left = new FormAttachment(lblOdue3Msg, 0, SWT.LEFT);
        lblOdue4Msg.setLayoutData(fd_lblOdue4Msg);
        lblOdue4Msg.setFont(Config.getTheme().getFontText());
        lblOdue4Msg.setBackground(Config.getTheme().getBgBase());
        lblOdue4Msg.setText("Odue4_Msg");
        lblOdue4Msg.setToolTipText(messages.getString("lblOdue4Msg"));

        txtOdue4Msg = new Text(noticeMessagesGroup, SWT.BORDER);

        FormData fd_txtOdue4Msg = new FormData();
        fd_txtOdue4Msg.right = new FormAttachment(txtOdue3Msg, 40, SWT.LEFT);
        fd_txtOdue4Msg.left = new FormAttachment(txtOdue3Msg, 0, SWT.LEFT);
        txtOdue4Msg.setLayoutData(fd_txtOdue4Msg);
        txtOdue4Msg.setFont(Config.getTheme().getFontText());
        txtOdue4Msg.setEnabled(false);
        txtOdue4Msg.setToolTipText(messages.getString("lblOdue4Msg"));

        Button browseBtnOdue4 = new Button(noticeMessagesGroup, SWT.PUSH);

        FormData fd_browseBtnOdue4 = new FormData();
        fd_browseBtnOdue4.right = new FormAttachment(txtOdue4Msg, 30, SWT.RIGHT);
        fd_browseBtnOdue4.left = new FormAttachment(txtOdue4Msg, 5, SWT.RIGHT);
        browseBtnOdue4.setLayoutData(fd_browseBtnOdue4);
        browseBtnOdue4.setBackground(Config.getTheme().getBgBase());
        browseBtnOdue4.setFont(Config.getTheme().getFontText());
        browseBtnOdue4.setText("...");
        browseBtnOdue4.setToolTipText(messages.getString("lblOdue4Msg"));

        Label lblOdue5Msg = new Label(noticeMessagesGroup, SWT.NONE);
        fd_lblOdue4Msg.top = new FormAttachment(lblOdue5Msg, -30, SWT.TOP);
        fd_lblOdue4Msg.bottom = new FormAttachment(lblOdue5Msg, -5, SWT.TOP);

        formData = new FormData();
        // lblOdue5Msg takes its vertical edges from lblRsvCnclMsg, making it the last row of the
        // left column (y 155 to 180). Rows Odue4, Odue3 and Odue2 are then at 125, 95 and 65
        // because each sits 30 px higher.
        formData.top = new FormAttachment(lblRsvCnclMsg, -25, SWT.BOTTOM);
        formData.bottom = new FormAttachment(lblRsvCnclMsg, 0, SWT.BOTTOM);
        formData.right = new FormAttachment(lblOdue4Msg, 110, SWT.LEFT);
        formData.left = new FormAttachment(lblOdue4Msg, 0, SWT.LEFT);
        lblOdue5Msg.setLayoutData(formData);
        lblOdue5Msg.setFont(Config.getTheme().getFontText());
        lblOdue5Msg.setBackground(Config.getTheme().getBgBase());
        lblOdue5Msg.setText("Odue5_Msg");
        lblOdue5Msg.setToolTipText(messages.getString("lblOdue5Msg"));
        txtOdue5Msg = new Text(noticeMessagesGroup, SWT.BORDER);

        fd_txtOdue4Msg.top = new FormAttachment(txtOdue5Msg, -30, SWT.TOP);
        fd_txtOdue4Msg.bottom = new FormAttachment(txtOdue5Msg, -5, SWT.TOP);
        formData = new FormData();
        formData.bottom = new FormAttachment(lblOdue5Msg, 25, SWT.TOP);
        formData.top = new FormAttachment(lblOdue5Msg, 0, SWT.TOP);
        formData.right = new FormAttachment(lblOdue5Msg, 170, SWT.LEFT);
        formData.left = new FormAttachment(lblOdue5Msg, 130, SWT.LEFT);
        txtOdue5Msg.setLayoutData(formData);
        txtOdue5Msg.setFont(Config.getTheme().getFontText());
        txtOdue5Msg.setEnabled(false);
        txtOdue5Msg.setToolTipText(messages.getString("lblOdue5Msg"));

        Button browseBtnOdue5 = new Button(noticeMessagesGroup, SWT.PUSH);
        fd_browseBtnOdue4.top = new FormAttachment(browseBtnOdue5, -30, SWT.TOP);
        fd_browseBtnOdue4.bottom = new FormAttachment(browseBtnOdue5, -5, SWT.TOP);

        formData = new FormData();
        formData.bottom = new FormAttachment(lblOdue5Msg, 25, SWT.TOP);
        formData.top = new FormAttachment(lblOdue5Msg, 0, SWT.TOP);
        formData.right = new FormAttachment(lblOdue5Msg, 200, SWT.LEFT);
        formData.left = new FormAttachment(lblOdue5Msg, 175, SWT.LEFT);
        browseBtnOdue5.setLayoutData(formData);
        browseBtnOdue5.setBackground(Config.getTheme().getBgBase());
        browseBtnOdue5.setFont(Config.getTheme().getFontText());
        browseBtnOdue5.setText("...");
        browseBtnOdue5.setToolTipText(messages.getString("lblOdue5Msg"));

        // The right message column is chained downward from lblOdue6Msg at x 250 to 360, y 5 to
        // 30. It runs Hold_Msg 35 to 60, Recall_Msg 65 to 90, Pickup_Msg 95 to 120, Pick_Cncl_Msg
        // 125 to 150 and Rsv_Cncl_Msg 155 to 180.
        Label lblOdue6Msg = new Label(noticeMessagesGroup, SWT.NONE);
        fd_lblReserveMsg.bottom = new FormAttachment(lblOdue6Msg, 30, SWT.BOTTOM);
        fd_lblReserveMsg.top = new FormAttachment(lblOdue6Msg, 5, SWT.BOTTOM);
        fd_lblReserveMsg.right = new FormAttachment(lblOdue6Msg, 110, SWT.LEFT);
        fd_lblReserveMsg.left = new FormAttachment(lblOdue6Msg, 0, SWT.LEFT);

        formData = new FormData();
        formData.bottom = new FormAttachment(0, 30);
        formData.top = new FormAttachment(0, 5);
        formData.right = new FormAttachment(0, 360);
        formData.left = new FormAttachment(0, 250);
        lblOdue6Msg.setLayoutData(formData);
        lblOdue6Msg.setFont(Config.getTheme().getFontText());
        lblOdue6Msg.setBackground(Config.getTheme().getBgBase());
        lblOdue6Msg.setText("Odue6_Msg");
        lblOdue6Msg.setToolTipText(messages.getString("lblOdue6Msg"));

        // txtOdue6Msg is pinned at x 370 to 410 and shares lblOdue6Msg's row. Once it exists, the
        // hold message box's FormData is completed 5 px under it, and the rest of the right-column
        // boxes chain from there.
        txtOdue6Msg = new Text(noticeMessagesGroup, SWT.BORDER);
        fd_txtReserveMsg.bottom = new FormAttachment(txtOdue6Msg, 30, SWT.BOTTOM);
        fd_txtReserveMsg.top = new FormAttachment(txtOdue6Msg, 5, SWT.BOTTOM);
        fd_txtReserveMsg.right = new FormAttachment(txtOdue6Msg, 40, SWT.LEFT);
        fd_txtReserveMsg.left = new FormAttachment(txtOdue6Msg, 0, SWT.LEFT);

        formData = new FormData();
        formData.bottom = new FormAttachment(lblOdue6Msg, 25, SWT.TOP);
        formData.top = new FormAttachment(lblOdue6Msg, 0, SWT.TOP);
        formData.right = new FormAttachment(0, 410);
        formData.left = new FormAttachment(0, 370);
        txtOdue6Msg.setLayoutData(formData);
        txtOdue6Msg.setFont(Config.getTheme().getFontText());
        txtOdue6Msg.setEnabled(false);
        txtOdue6Msg.setToolTipText(messages.getString("lblOdue6Msg"));

        // Creating this button lets the hold browse button's FormData be completed 5 px below it,
        // which in turn places the Recall, Pickup, Pick_Cncl and Rsv_Cncl buttons further down the
        // right column.
        Button browseBtnOdue6 = new Button(noticeMessagesGroup, SWT.PUSH);
        fd_browseBtnResv.bottom = new FormAttachment(browseBtnOdue6, 30, SWT.BOTTOM);
        fd_browseBtnResv.top = new FormAttachment(browseBtnOdue6, 5, SWT.BOTTOM);

        formData = new FormData();
        formData.bottom = new FormAttachment(txtOdue6Msg, 25, SWT.TOP);
        formData.top = new FormAttachment(txtOdue6Msg, 0, SWT.TOP);
        formData.right = new FormAttachment(txtOdue6Msg, 30, SWT.RIGHT);
        formData.left = new FormAttachment(txtOdue6Msg, 5, SWT.RIGHT);
        browseBtnOdue6.setLayoutData(formData);
        browseBtnOdue6.setBackground(Config.getTheme().getBgBase());
        browseBtnOdue6.setFont(Config.getTheme().getFontText());
        browseBtnOdue6.setText("...");
        browseBtnOdue6.setToolTipText(messages.getString("lblOdue6Msg"));

        // The remaining Odue widgets are created late but placed in durationGroup. txtOdue3 sits
        // under txtOdue2 (95 to 120), txtOdue4 shares the Min_Len row (125 to 150), txtOdue5 is 5
        // px under Min_Len (155 to 180) and txtOdue6 is 5 px under Grace_Len (185 to 210).
        Label lblOdue3 = new Label(durationGroup, SWT.NONE);

        formData = new FormData();
        formData.bottom = new FormAttachment(txtRecallLen, 30, SWT.BOTTOM);
        formData.top = new FormAttachment(txtRecallLen, 5, SWT.BOTTOM);
        formData.right = new FormAttachment(0, 360);
        formData.left = new FormAttachment(0, 250);
        lblOdue3.setLayoutData(formData);
        lblOdue3.setFont(Config.getTheme().getFontText());
        lblOdue3.setBackground(Config.getTheme().getBgBase());
        lblOdue3.setText("Odue3");
        lblOdue3.setToolTipText(messages.getString("lblOdue3"));

        txtOdue3 = new Text(durationGroup, SWT.BORDER);

        formData = new FormData();
        formData.bottom = new FormAttachment(txtOdue2, 30, SWT.BOTTOM);
        formData.top = new FormAttachment(txtOdue2, 5, SWT.BOTTOM);
        formData.right = new FormAttachment(txtOdue2, 65, SWT.LEFT);
        formData.left = new FormAttachment(txtOdue2, 0, SWT.LEFT);
        txtOdue3.setLayoutData(formData);
        txtOdue3.setBackground(Config.getTheme().getBgText());
        txtOdue3.setFont(Config.getTheme().getFontText());
        txtOdue3.setToolTipText(messages.getString("lblOdue3"));

        Label lblOdue4 = new Label(durationGroup, SWT.NONE);
        formData = new FormData();
        formData.bottom = new FormAttachment(txtMinLen, 25, SWT.TOP);
        formData.top = new FormAttachment(txtMinLen, 0, SWT.TOP);
        formData.right = new FormAttachment(0, 360);
        formData.left = new FormAttachment(0, 250);
        lblOdue4.setLayoutData(formData);
        lblOdue4.setFont(Config.getTheme().getFontText());
        lblOdue4.setBackground(Config.getTheme().getBgBase());
        lblOdue4.setText("Odue4");
        lblOdue4.setToolTipText(messages.getString("lblOdue4"));

        txtOdue4 = new Text(durationGroup, SWT.BORDER);

        formData = new FormData();
        formData.bottom = new FormAttachment(txtMinLen, 25, SWT.TOP);
        formData.top = new FormAttachment(txtMinLen, 0, SWT.TOP);
        formData.right = new FormAttachment(0, 435);
        formData.left = new FormAttachment(0, 370);
        txtOdue4.setLayoutData(formData);
        txtOdue4.setBackground(Config.getTheme().getBgText());
        txtOdue4.setFont(Config.getTheme().getFontText());
        txtOdue4.setToolTipText(messages.getString("lblOdue4"));

        Label lblOdue5 = new Label(durationGroup, SWT.NONE);

        formData = new FormData();
        formData.left = new FormAttachment(0, 250);
        formData.right = new FormAttachment(0, 360);
        formData.bottom = new FormAttachment(txtMinLen, 30, SWT.BOTTOM);
        formData.top = new FormAttachment(txtMinLen, 5, SWT.BOTTOM);
        lblOdue5.setLayoutData(formData);
        lblOdue5.setFont(Config.getTheme().getFontText());
        lblOdue5.setBackground(Config.getTheme().getBgBase());
        lblOdue5.setText("Odue5");
        lblOdue5.setToolTipText(messages.getString("lblOdue5"));

        txtOdue5 = new Text(durationGroup, SWT.BORDER);

        formData = new FormData();
        formData.bottom = new FormAttachment(txtMinLen, 30, SWT.BOTTOM);
        formData.top = new FormAttachment(txtMinLen, 5, SWT.BOTTOM);
        formData.right = new FormAttachment(0, 435);
        formData.left = new FormAttachment(0, 370);
        txtOdue5.setLayoutData(formData);
        txtOdue5.setBackground(Config.getTheme().getBgText());
        txtOdue5.setFont(Config.getTheme().getFontText());
        txtOdue5.setToolTipText(messages.getString("lblOdue5"));

        Label lblOdue6 = new Label(durationGroup, SWT.NONE);
        formData = new FormData();
        formData.left = new FormAttachment(0, 250);
        formData.right = new FormAttachment(0, 360);
        formData.bottom = new FormAttachment(txtGraceLen, 30, SWT.BOTTOM);
        formData.top = new FormAttachment(txtGraceLen, 5, SWT.BOTTOM);
        lblOdue6.setLayoutData(formData);
        lblOdue6.setFont(Config.getTheme().getFontText());
        lblOdue6.setBackground(Config.getTheme().getBgBase());
        lblOdue6.setText("Odue6");
        lblOdue6.setToolTipText(messages.getString("lblOdue6"));

        txtOdue6 = new Text(durationGroup, SWT.BORDER);

        formData = new FormData();
        formData.bottom = new FormAttachment(txtGraceLen, 30, SWT.BOTTOM);
        formData.top = new FormAttachment(txtGraceLen, 5, SWT.BOTTOM);
        formData.right = new FormAttachment(0, 435);
        formData.left = new FormAttachment(0, 370);
        txtOdue6.setLayoutData(formData);
        txtOdue6.setBackground(Config.getTheme().getBgText());
        txtOdue6.setFont(Config.getTheme().getFontText());
        txtOdue6.setToolTipText(messages.getString("lblOdue6"));

        Label lblWarnDue = new Label(durationGroup, SWT.NONE);

        // lblWarnDue shares txtRegularLen's top and ends 5 px above lblOdue1, so the Warn_Due row
        // occupies y 5 to 30 above the Odue labels at x 250 to 360.
        FormData fd_lblWarn_Due = new FormData();
        fd_lblWarn_Due.bottom = new FormAttachment(lblOdue1, -5, SWT.TOP);
        fd_lblWarn_Due.right = new FormAttachment(lblOdue1, 0, SWT.RIGHT);
        fd_lblWarn_Due.top = new FormAttachment(txtRegularLen, 0, SWT.TOP);
        fd_lblWarn_Due.left = new FormAttachment(lblOdue1, 0, SWT.LEFT);
        lblWarnDue.setLayoutData(fd_lblWarn_Due);
        lblWarnDue.setText("Warn_Due");
        lblWarnDue.setBackground(Config.getTheme().getBgBase());
        lblWarnDue.setFont(Config.getTheme().getFontText());
        lblWarnDue.setToolTipText(messages.getString("lblWarnDue"));

        txtWarnDue = new Text(durationGroup, SWT.BORDER);

        FormData fd_txtWarnDue = new FormData();
        fd_txtWarnDue.bottom = new FormAttachment(txtOdue1, -5, SWT.TOP);
        fd_txtWarnDue.right = new FormAttachment(txtOdue1, 0, SWT.RIGHT);
        fd_txtWarnDue.top = new FormAttachment(lblWarnDue, 0, SWT.TOP);
        fd_txtWarnDue.left = new FormAttachment(txtOdue1, 0, SWT.LEFT);
        txtWarnDue.setLayoutData(fd_txtWarnDue);
        txtWarnDue.setBackground(Config.getTheme().getBgText());
        txtWarnDue.setFont(Config.getTheme().getFontText());
        txtWarnDue.setToolTipText(messages.getString("lblWarnDue"));

        // lblInAwayBranch fills the space between Max_Renew and the reservable checkbox: its top
        // is 5 px under lblMaxRenew's bottom (y 35) and its bottom is 5 px above the checkbox's
        // top (65 - 5 = 60).
        Label lblInAwayBranch = new Label(itemLimitsGroup, SWT.NONE);
        FormData fd_lblInAwayBranch = new FormData();
        fd_lblInAwayBranch.bottom = new FormAttachment(reservableChkButton, -5, SWT.TOP);
        fd_lblInAwayBranch.right = new FormAttachment(lblMaxRenew, 0, SWT.RIGHT);
        fd_lblInAwayBranch.top = new FormAttachment(lblMaxRenew, 5, SWT.BOTTOM);
        fd_lblInAwayBranch.left = new FormAttachment(lblMaxRenew, 0, SWT.LEFT);
        lblInAwayBranch.setLayoutData(fd_lblInAwayBranch);
        lblInAwayBranch.setText("In_Away_Branch");
        lblInAwayBranch.setFont(Config.getTheme().getFontText());
        lblInAwayBranch.setBackground(Config.getTheme().getBgBase());
        lblInAwayBranch.setToolTipText(messages.getString("lblInAwayBranch"));

        comboInAwayBranch = new Combo(itemLimitsGroup, SWT.READ_ONLY);

        // The branch combo stretches from txtMaxRenew's left edge (x 135) to txtMaxLoan's right
        // edge (x 435) on the same row as its label.
        FormData fd_comboInAwayBranch = new FormData();
        fd_comboInAwayBranch.bottom = new FormAttachment(reservableChkButton, -5, SWT.TOP);
        fd_comboInAwayBranch.right = new FormAttachment(txtMaxLoan, 0, SWT.RIGHT);
        fd_comboInAwayBranch.top = new FormAttachment(txtMaxRenew, 5, SWT.BOTTOM);
        fd_comboInAwayBranch.left = new FormAttachment(txtMaxRenew, 0, SWT.LEFT);
        comboInAwayBranch.setLayoutData(fd_comboInAwayBranch);
        comboInAwayBranch.setBackground(Config.getTheme().getBgText());
        comboInAwayBranch.setFont(Config.getTheme().getFontText());
        comboInAwayBranch.setToolTipText(messages.getString("lblInAwayBranch"));

        // lblWarnDueMsg is pinned at x 5 to 100, y 5 to 30; lblOdue1Msg is attached 5 px under it
        // with a width of 110 px, making it the top anchor of the left message column.
        Label lblWarnDueMsg = new Label(noticeMessagesGroup, SWT.NONE);

        fd_lblOdue1Msg.bottom = new FormAttachment(lblWarnDueMsg, 30, SWT.BOTTOM);
        fd_lblOdue1Msg.top = new FormAttachment(lblWarnDueMsg, 5, SWT.BOTTOM);
        fd_lblOdue1Msg.right = new FormAttachment(lblWarnDueMsg, 110, SWT.LEFT);
        fd_lblOdue1Msg.left = new FormAttachment(lblWarnDueMsg, 0, SWT.LEFT);
        FormData fd_lblWarnDueMsg = new FormData();
        fd_lblWarnDueMsg.right = new FormAttachment(0, 100);
        fd_lblWarnDueMsg.bottom = new FormAttachment(0, 30);
        fd_lblWarnDueMsg.top = new FormAttachment(0, 5);
        fd_lblWarnDueMsg.left = new FormAttachment(0, 5);
        lblWarnDueMsg.setLayoutData(fd_lblWarnDueMsg);
        lblWarnDueMsg.setText("Warn_Due_Msg");
        lblWarnDueMsg.setFont(Config.getTheme().getFontText());
        lblWarnDueMsg.setBackground(Config.getTheme().getBgBase());
        lblWarnDueMsg.setToolTipText(messages.getString("lblWarnDueMsg"));

        txtWarnDueMsg = new Text(noticeMessagesGroup, SWT.BORDER);
        txtWarnDueMsg.setEnabled(false);

        FormData fd_txtWarnDueMsg = new FormData();
        fd_txtWarnDueMsg.bottom = new FormAttachment(txtOdue1Msg, -5, SWT.TOP);
        fd_txtWarnDueMsg.right = new FormAttachment(txtOdue1Msg, 0, SWT.RIGHT);
        fd_txtWarnDueMsg.top = new FormAttachment(lblWarnDueMsg, 0, SWT.TOP);
        fd_txtWarnDueMsg.left = new FormAttachment(txtOdue1Msg, 0, SWT.LEFT);
        txtWarnDueMsg.setLayoutData(fd_txtWarnDueMsg);
        txtWarnDueMsg.setFont(Config.getTheme().getFontText());
        txtWarnDueMsg.setToolTipText(messages.getString("lblWarnDueMsg"));

        Button browseBtnWarnDueMsg = new Button(noticeMessagesGroup, SWT.PUSH);

        FormData fd_browseBtnWarnDueMsg = new FormData();
        fd_browseBtnWarnDueMsg.bottom = new FormAttachment(browseBtnOdue1, -5, SWT.TOP);
        fd_browseBtnWarnDueMsg.right = new FormAttachment(browseBtnOdue1, 0, SWT.RIGHT);
        fd_browseBtnWarnDueMsg.top = new FormAttachment(txtWarnDueMsg, 0, SWT.TOP);
        fd_browseBtnWarnDueMsg.left = new FormAttachment(txtWarnDueMsg, 5, SWT.RIGHT);
        browseBtnWarnDueMsg.setLayoutData(fd_browseBtnWarnDueMsg);
        browseBtnWarnDueMsg.setText("...");
        browseBtnWarnDueMsg.setFont(Config.getTheme().getFontBold());
        browseBtnWarnDueMsg.setBackground(Config.getTheme().getBgBase());
        browseBtnWarnDueMsg.setToolTipText(messages.getString("lblWarnDueMsg"));

        Label lblNote = new Label(this, SWT.NONE);

        // The note label starts 5 px under the notice group, ends at the fixed y 870 and spans x 0
        // to 55, with its left edge on the group's left.
        FormData fd_lblNote = new FormData();
        fd_lblNote.right = new FormAttachment(0, 55);
        fd_lblNote.bottom = new FormAttachment(0, 870);
        fd_lblNote.top = new FormAttachment(noticeMessagesGroup, 5, SWT.BOTTOM);
        fd_lblNote.left = new FormAttachment(noticeMessagesGroup, 0, SWT.LEFT);
        lblNote.setLayoutData(fd_lblNote);
        lblNote.setText("Note");
        lblNote.setBackground(Config.getTheme().getBgBase());
        lblNote.setFont(Config.getTheme().getFontText());
        lblNote.setToolTipText(messages.getString("lblNote"));

        // The note box is multi-line with a vertical scrollbar. It fills from 5 px right of the
        // note label to the notice group's right edge and down to 5 px above the Close button.
        txtNote = new Text(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);

        // Close is 70 px wide and ends at the note box's right edge, which puts it at the right
        // end of the bottom button row, opposite Save and Reset.
        fd_closeButton.left = new FormAttachment(txtNote, -70, SWT.RIGHT);
        fd_closeButton.right = new FormAttachment(txtNote, 0, SWT.RIGHT);
        FormData fd_txtNote = new FormData();
        fd_txtNote.right = new FormAttachment(noticeMessagesGroup, 0, SWT.RIGHT);
        fd_txtNote.bottom = new FormAttachment(closeButton, -5, SWT.TOP);
        fd_txtNote.top = new FormAttachment(lblNote, 0, SWT.TOP);
        fd_txtNote.left = new FormAttachment(lblNote, 5, SWT.RIGHT);
        txtNote.setLayoutData(fd_txtNote);
        txtNote.setBackground(Config.getTheme().getBgText());
        txtNote.setFont(Config.getTheme().getFontText());
        txtNote.setToolTipText(messages.getString("lblNote"));

        // The first character of each item is the code that is saved and compared: a, p or n.
        // resetAllData sets the combo text by rebuilding these exact strings, so the prefixes and
        // message keys here must stay in step with it.
        comboInAwayBranch.add("a - "
                + messages.getString("comboInAwayBranch_AllBranches"));
        comboInAwayBranch.add("p - "
                + messages.getString("comboInAwayBranch_BranchesList"));
        comboInAwayBranch.add("n - "
                + messages.getString("comboInAwayBranch_NoAway"));

        // load combo item
        comboType.add("d - " + messages.getString("comboType_DayLoan"));
        // Items are added in the order d, h, i, o. resetAllData selects an item by comparing its
        // first character with the record's type, ignoring case.
        comboType.add("h - " + messages.getString("comboType_HourlyLoan"));
        comboType.add("i - " + messages.getString("comboType_InLibrayHourlyLoan"));
        comboType.add("o - " + messages.getString("comboType_OvernightHourlyLoan"));

        // overwrite data length
        TextAndStyledTextOperator.setTextLimit(txtName, 64);

        // overwrite input verification
        TextAndStyledTextOperator.setAsPositiveSmallIntTextBox(txtRegularLen);
        TextAndStyledTextOperator.setAsPositiveSmallIntTextBox(txtRenewLen);
        TextAndStyledTextOperator.setAsPositiveSmallIntTextBox(txtRecallLen);
        TextAndStyledTextOperator.setAsPositiveSmallIntTextBox(txtBeforeRenew);
        TextAndStyledTextOperator.setAsPositiveSmallIntTextBox(txtMinLen);
        TextAndStyledTextOperator.setAsPositiveSmallIntTextBox(txtGraceLen);
        TextAndStyledTextOperator.setAsPositiveSmallIntTextBox(txtPickupLen);

        // The warn-due and Odue boxes use the variant of the filter that includes -1, which the
        // save handler relies on for its cascade of -1 values across Odue1 to Odue6.
        TextAndStyledTextOperator.setAsPositiveSmallIntTextBoxIncludingMinus1(txtWarnDue);
        TextAndStyledTextOperator.setAsPositiveSmallIntTextBoxIncludingMinus1(txtOdue1);
        TextAndStyledTextOperator.setAsPositiveSmallIntTextBoxIncludingMinus1(txtOdue2);
        TextAndStyledTextOperator.setAsPositiveSmallIntTextBoxIncludingMinus1(txtOdue3);
        TextAndStyledTextOperator.setAsPositiveSmallIntTextBoxIncludingMinus1(txtOdue4);
        TextAndStyledTextOperator.setAsPositiveSmallIntTextBoxIncludingMinus1(txtOdue5);
        TextAndStyledTextOperator.setAsPositiveSmallIntTextBoxIncludingMinus1(txtOdue6);

        TextAndStyledTextOperator.setAsPositiveSmallIntTextBox(txtMaxRenew);
        TextAndStyledTextOperator.setAsPositiveSmallIntTextBox(txtMaxLoan);
        // Fines and fees use the decimal filter, while txtMaxFineDay and txtGraceMissing below it
        // keep the small-int filter. Save stores all of these texts unchanged and does not parse
        // them.
        TextAndStyledTextOperator.setAsPositiveDecimalTextBox(txtRegularFine);
        TextAndStyledTextOperator.setAsPositiveDecimalTextBox(txtRecallFine);
        TextAndStyledTextOperator.setAsPositiveDecimalTextBox(txtPickCnclFine);
        TextAndStyledTextOperator.setAsPositiveDecimalTextBox(txtMaxFine);
        TextAndStyledTextOperator.setAsPositiveSmallIntTextBox(txtMaxFineDay);
        TextAndStyledTextOperator.setAsPositiveSmallIntTextBox(txtGraceMissing);
        TextAndStyledTextOperator.setAsPositiveDecimalTextBox(txtReserveFee);
        TextAndStyledTextOperator.setAsPositiveDecimalTextBox(txtProcessFee);
        TextAndStyledTextOperator.setAsPositiveDecimalTextBox(txtBillFee);
        TextAndStyledTextOperator.setAsPositiveDecimalTextBox(txtPhotoFee);
        TextAndStyledTextOperator.setAsPositiveDecimalTextBox(txtPhotoProcFee);

        // add event listener to handle all popup message button
        addBrowserNoticeMessageEvent(browseBtnWarnDueMsg, txtWarnDueMsg);
        // Each call links one "..." button to the disabled text box beside it; this is the only
        // way, apart from resetAllData, for those boxes to receive text.
        addBrowserNoticeMessageEvent(browseBtnOdue1, txtOdue1Msg);
        addBrowserNoticeMessageEvent(browseBtnOdue2, txtOdue2Msg);
        addBrowserNoticeMessageEvent(browseBtnOdue3, txtOdue3Msg);
        addBrowserNoticeMessageEvent(browseBtnOdue4, txtOdue4Msg);
        addBrowserNoticeMessageEvent(browseBtnOdue5, txtOdue5Msg);
        addBrowserNoticeMessageEvent(browseBtnOdue6, txtOdue6Msg);
        addBrowserNoticeMessageEvent(browseBtnResv, txtReserveMsg);
        addBrowserNoticeMessageEvent(browseBtnRecall, txtRecallMsg);
        addBrowserNoticeMessageEvent(browseBtnPickup, txtPickupMsg);
        addBrowserNoticeMessageEvent(browseBtnPickCncl, txtPickCnclMsg);
        addBrowserNoticeMessageEvent(browseBtnRsvCncl, txtRsvCnclMsg);

        // add event to set in away branch disabled when loan type is for library use
        // add event to set max renew disabled when loan type is for library use
        comboType.addSelectionListener(new SelectionAdapter()
            {
                // The code is the character before " - " in the selected item. For example, "h -
                // ..." gives 'h', so the branch combo is set to "n - ..." and disabled, and max
                // renew becomes "0" and is disabled. Choosing d re-enables both controls but does
                // not restore their earlier values.
                public void widgetSelected(SelectionEvent e)
                {
                    char loanType = comboType.getText().split(" - ")[0].charAt(0);

                    if ((loanType == 'h') || (loanType == 'i') ||
                            (loanType == 'o'))
                    {
                        // set in away branch flag to none
                        comboInAwayBranch.setText("n - " +
                            messages.getString("comboInAwayBranch_NoAway"));
                        comboInAwayBranch.setEnabled(false);
                        comboInAwayBranch.setEnabled(false);

                        // set max renew to zero
                        txtMaxRenew.setText("0");
                        txtMaxRenew.setEnabled(false);
                    }
                    else
                    {
                        comboInAwayBranch.setEnabled(true);
                        txtMaxRenew.setEnabled(true);
                    }
                }
            }
        );

        // process for max length of name
        txtName.addFocusListener(new FocusAdapter()
            {
                // Runs each time the name box loses focus. A name longer than 64 characters
                // triggers a warning, and the focus returns to the box with all of its text
                // selected so the user can shorten it.
                public void focusLost(FocusEvent e)
                {
                    if (txtName.getText().length() > 64)
                    {
                        Messenger.warn(parent.getShell(),
                            messages.getString("messageBoxNameExceedTitle"),
                            messages.getString("messageBoxNameExceed"));
                        txtName.setFocus();
                        txtName.setSelection(0, txtName.getText().length());
                    }
                }
            }
        );

        closeButton.addSelectionListener(new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent e)
                {
                    // Closes the shell that holds this editor without saving anything; edited
                    // values are simply discarded.
                    parent.getShell().close();
                }
            }
        );

        resetButton.addSelectionListener(new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent e)
                {
                    // Reloads every field from recordMaster, the row given to showDataToTextbox.
                    // editMode and a disabled name box are left as they are, so Reset keeps the
                    // type combo locked in edit mode and keeps an overwritten copy name.
                    resetAllData(recordMaster);
                }
            }
        );

        saveButton.addSelectionListener(new SelectionAdapter()
            {
                // Order of steps: count open CIRCTRAN transactions and ask the user, check
                // required fields, cascade -1 values across the Odue boxes, check the length
                // relations, save the row, close the window, refresh the views, notify the daemon
                // and reload the session. Any early return before the save leaves the database and
                // the form unchanged.
                public void widgetSelected(SelectionEvent e)
                {
                    // check ongoing and pending transaction
                    int amountOngoing = 0, amountPending = 0;
                    // One DbParam from DbConfig serves both count queries; each result set is
                    // handed back through releaseStatement once it has been read.
                    DbParam db2Dbms = DbConfig.getInstance();
                    ResultSet rs = null;

                    // The two queries count CIRCTRAN rows for this rule with STATUS 'o' and with
                    // STATUS 'p'. The rule id text is placed straight after RULEID =, so
                    // showDataToTextbox must have set ruleIDToSave before Save is pressed.
                    try
                    {
                        // check ongoing transaction
                        rs = db2Dbms.retrieveResultSet("SELECT COUNT(*) FROM " +
                                Config.getSchema() + ".CIRCTRAN WHERE \"STATUS\" = 'o' AND \"RULEID\" =" +
                                ruleIDToSave);

                        if (rs.next())
                        {
                            amountOngoing = rs.getInt(1);
                        }

                        // The first result set is released here because the rs variable is then
                        // reused for the second query; the finally block releases whichever result
                        // set rs holds at that point.
                        db2Dbms.releaseStatement(rs);

                        // check pending transaction
                        rs = db2Dbms.retrieveResultSet("SELECT COUNT(*) FROM " +
                                Config.getSchema() + ".CIRCTRAN WHERE \"STATUS\" = 'p' AND \"RULEID\" =" +
                                ruleIDToSave);

                        if (rs.next())
                        {
                            amountPending = rs.getInt(1);
                        }
                    }
                    catch (SQLException ee)
                    {
                        // A database error on either count aborts the whole save: it is logged
                        // with the exception and shown to the user, and no fields are validated or
                        // written.
                        String msg = "SQLException on check CIRCTRAN table, Loan rule will not be saved";
                        Logger.getLogger(getClass()).error(msg, ee);
                        Messenger.error(shell, msg);
                        return;
                    }
                    finally
                    {
                        db2Dbms.releaseStatement(rs);
                    }

                    // Any open transaction triggers the question, whose text includes both counts.
                    // For example, 2 ongoing and 0 pending still asks. Only an SWT.NO answer stops
                    // the save; any other return value lets it continue.
                    if ((amountOngoing > 0) || (amountPending > 0))
                    {
                        int ans =Messenger.ask(
                                parent.getShell(),
                                messages.getString(
                                "msgBoxOngoingPendingTitle"),
                                messages.getString(
                                "msgBoxOngoingPending") + " " + amountOngoing +
                                " " + messages.getString("msgBoxOngoingPending2") +
                                " " + amountPending + " " +
                                messages.getString("msgBoxOngoingPending3"));
                        if (ans == SWT.NO)
                        {
                            return;
                        }
                    }

                    // check if there is any missing input
                    if (txtName.getText().equals("") ||
                            (comboType.getText().equals("")) ||
                            txtRegularLen.getText().equals("") ||
                            txtRenewLen.getText().equals("") ||
                            txtRecallLen.getText().equals("") ||
                            txtBeforeRenew.getText().equals("") ||
                            txtMinLen.getText().equals("") ||
                            txtGraceLen.getText().equals("") ||
                            txtPickupLen.getText().equals("") ||
                            txtWarnDue.getText().equals("") ||
                            txtOdue1.getText().equals("") ||
                            txtOdue2.getText().equals("") ||
                            txtOdue3.getText().equals("") ||
                            txtOdue4.getText().equals("") ||
                            txtOdue5.getText().equals("") ||
                            txtOdue6.getText().equals("") ||
                            txtMaxRenew.getText().equals("") ||
                            (txtMaxLoan.getText().equals(""))||
                            comboInAwayBranch.getText().equals("") ||
                            txtRegularFine.getText().equals("") ||
                            txtRecallFine.getText().equals("") ||
                            txtPickCnclFine.getText().equals("") ||
                            (txtMaxFine.getText().equals("")) ||
                            txtMaxFineDay.getText().equals("") ||
                            txtGraceMissing.getText().equals("") ||
                            txtReserveFee.getText().equals("") ||
                            txtProcessFee.getText().equals("") ||
                            txtBillFee.getText().equals("") ||
                            txtPhotoFee.getText().equals("") ||
                            (txtPhotoProcFee.getText().equals("")))
                    {
                        // Any empty required box aborts the save. The twelve notice-message boxes,
                        // the note and the two checkboxes are not part of this check, so they may
                        // be saved empty or unchecked.
                        Messenger.warn(parent.getShell(),
                            messages.getString("messageBoxInputMissingTitle"),
                            messages.getString("messageBoxInputMissing"));
                        return;
                    }

                    // check for -1 value
                    // if Odue1 = -1, all odues must be = -1
                    if (txtOdue1.getText().equals("-1"))
                    {
                        // Only the first Odue box holding exactly "-1" (checked from Odue1 upward)
                        // triggers a branch. If any later box is not "-1", the user is warned, but
                        // saving is not stopped.
                        if (!(txtOdue2.getText().equals("-1") &&
                                txtOdue3.getText().equals("-1") &&
                                txtOdue4.getText().equals("-1") &&
                                txtOdue5.getText().equals("-1") &&
                                txtOdue6.getText().equals("-1")))
                        {
                            Messenger.warn(parent.getShell(),
                                messages.getString("messageBoxFoundIgnoreOdueTitle"),
                                messages.getString("messageBoxFoundIgnoreOdue"));
                        }

                        // The later boxes are overwritten with "-1" whether or not the warning was
                        // shown. For example, with Odue1 "-1" and Odue4 "7", Odue2 to Odue6 all
                        // become "-1" and are saved that way.
                        txtOdue2.setText("-1");
                        txtOdue3.setText("-1");
                        txtOdue4.setText("-1");
                        txtOdue5.setText("-1");
                        txtOdue6.setText("-1");
                    }
                    else if (txtOdue2.getText().equals("-1"))
                    {
                        // if Odue2 = -1, all odues must be = -1 expect for Odue1
                        if (!(txtOdue3.getText().equals("-1") &&
                                txtOdue4.getText().equals("-1") &&
                                txtOdue5.getText().equals("-1") &&
                                txtOdue6.getText().equals("-1")))
                        {
                            Messenger.warn(parent.getShell(),
                                messages.getString("messageBoxFoundIgnoreOdueTitle"),
                                messages.getString("messageBoxFoundIgnoreOdue"));
                        }

                        // Reached only when Odue1 is not "-1". For example, Odue1 "3", Odue2 "-1",
                        // Odue5 "10" triggers the warning, then Odue3 to Odue6 become "-1" while
                        // Odue1 keeps "3".
                        txtOdue3.setText("-1");
                        txtOdue4.setText("-1");
                        txtOdue5.setText("-1");
                        txtOdue6.setText("-1");
                    }
                    else if (txtOdue3.getText().equals("-1"))
                    {
                        // if Odue3 = -1, all odues must be = -1 expect for Odue1,Odue2
                        if (!(txtOdue4.getText().equals("-1") &&
                                txtOdue5.getText().equals("-1") &&
                                txtOdue6.getText().equals("-1")))
                        {
                            Messenger.warn(parent.getShell(),
                                    messages.getString(
                                    "messageBoxFoundIgnoreOdueTitle"),
                                messages.getString("messageBoxFoundIgnoreOdue"));
                        }

                        // Same cascade starting at Odue3: Odue1 and Odue2 keep their values and
                        // Odue4 to Odue6 become "-1".
                        txtOdue4.setText("-1");
                        txtOdue5.setText("-1");
                        txtOdue6.setText("-1");
                    }
                    else if (txtOdue4.getText().equals("-1"))
                    {
                        // if Odue4 = -1, all odues must be = -1 expect for Odue1,Odue2,Odue3
                        if (!(txtOdue5.getText().equals("-1") &&
                                txtOdue6.getText().equals("-1")))
                        {
                            Messenger.warn(parent.getShell(),
                               messages.getString(
                                    "messageBoxFoundIgnoreOdueTitle"),
                                messages.getString("messageBoxFoundIgnoreOdue"));
                        }

                        // Same cascade starting at Odue4: only Odue5 and Odue6 are forced to "-1".
                        txtOdue5.setText("-1");
                        txtOdue6.setText("-1");
                    }
                    else if (txtOdue5.getText().equals("-1"))
                    {
                        // if Odue5 = -1, all odues must be = -1 expect for Odue1,Odue2,Odue3,Odue4
                        if (!txtOdue6.getText().equals("-1"))
                        {
                            Messenger.warn(parent.getShell(),
                                messages.getString(
                                    "messageBoxFoundIgnoreOdueTitle"),
                                messages.getString("messageBoxFoundIgnoreOdue"));
                        }

                        // Last step of the cascade: Odue6 is set to "-1" when Odue5 is "-1". A
                        // "-1" in Odue6 alone triggers none of these branches.
                        txtOdue6.setText("-1");
                    }

                    // check min < regular,renew && beforerenew < (renew||regular)
                    // get Regular or Renew length will be short
                    int minValue;
                    // minValue becomes the smaller of the regular and renew lengths. For example,
                    // Regular 14 and Renew 7 give 7, so a Min_Len of 10 is rejected and a Min_Len
                    // of 7 passes.
                    minValue = (Integer.parseInt(txtRegularLen.getText()));

                    if (Integer.parseInt(txtRenewLen.getText()) < minValue)
                    {
                        minValue = (Integer.parseInt(txtRenewLen.getText()));
                    }

                    // Min_Len may equal the smaller length but not exceed it; a larger value warns
                    // the user and returns before anything is saved.
                    if (Integer.parseInt(txtMinLen.getText()) > minValue)
                    {
                        Messenger.warn(parent.getShell(),
                            messages.getString("msgBoxMinLenErrorTitle"),
                            messages.getString("msgBoxMinLenError"));
                        return;
                    }
                    else if ((Integer.parseInt(txtBeforeRenew.getText()) >=
                            minValue) &&
                            (Integer.parseInt(txtBeforeRenew.getText()) != 0))
                    {
                        // Before_Renew must be strictly below the smaller length unless it is 0.
                        // With a minValue of 7, a value of 7 is rejected, 6 passes, and 0 always
                        // passes.
                        Messenger.warn(parent.getShell(),
                            messages.getString("msgBoxBeforeRenewErrorTitle"),
                            messages.getString("msgBoxBeforeRenewError"));
                        return;
                    }

                    // update record by retrieve from DB and close window
                    LoanRuleSet loanSet = CircSession.getLoanRuleSet();
                    // The session's rule set is reloaded from the database before this row is
                    // replaced, so saveToDB writes the current database rows plus this one change
                    // rather than an older in-memory copy.
                    loanSet.refreshFromDB();

                    // The array follows the rule's column order: 0 id, 1 name, 2 type code, 3 to 9
                    // lengths, 10 warn-due, 11 to 16 Odue1 to Odue6, 17 and 18 limits, 19 to 21
                    // flags, 22 to 32 fines and fees, 33 to 44 messages and 45 note.
                    String[] dataSave = new String[LMSize.LOANRULE_COLUMN_COUNT];
                    dataSave[0] = ruleIDToSave;
                    dataSave[1] = txtName.getText();
                    // Only the code before " - " is stored, for example "d" from "d - ..."; the
                    // localized description is never saved.
                    dataSave[2] = comboType.getText().split(" - ")[0];
                    dataSave[3] = txtRegularLen.getText();
                    dataSave[4] = txtRenewLen.getText();
                    dataSave[5] = txtRecallLen.getText();
                    dataSave[6] = txtBeforeRenew.getText();
                    dataSave[7] = txtMinLen.getText();
                    dataSave[8] = txtGraceLen.getText();
                    dataSave[9] = txtPickupLen.getText();
                    dataSave[10] = txtWarnDue.getText();
                    dataSave[11] = txtOdue1.getText();
                    dataSave[12] = txtOdue2.getText();
                    dataSave[13] = txtOdue3.getText();
                    dataSave[14] = txtOdue4.getText();
                    dataSave[15] = txtOdue5.getText();
                    dataSave[16] = txtOdue6.getText();
                    dataSave[17] = txtMaxRenew.getText();
                    dataSave[18] = txtMaxLoan.getText();

                    if (reservableChkButton.getSelection())
                    {
                        dataSave[19] = "y";
                    }
                    else
                    {
                        dataSave[19] = "n";
                    }

                    // Stores only the branch code letter (a, p or n); the Save checks earlier
                    // guarantee the combo text is not empty here.
                    dataSave[20] = comboInAwayBranch.getText().split(" - ")[0];

                    if (allowPhotoChkButton.getSelection())
                    {
                        dataSave[21] = "y";
                    }
                    else
                    {
                        dataSave[21] = "n";
                    }

                    dataSave[22] = txtRegularFine.getText();
                    dataSave[23] = txtRecallFine.getText();
                    dataSave[24] = txtPickCnclFine.getText();
                    dataSave[25] = txtMaxFine.getText();
                    dataSave[26] = txtMaxFineDay.getText();
                    dataSave[27] = txtGraceMissing.getText();
                    dataSave[28] = txtReserveFee.getText();
                    dataSave[29] = txtProcessFee.getText();
                    dataSave[30] = txtBillFee.getText();
                    dataSave[31] = txtPhotoFee.getText();
                    dataSave[32] = txtPhotoProcFee.getText();
                    dataSave[33] = txtWarnDueMsg.getText();
                    dataSave[34] = txtOdue1Msg.getText();
                    dataSave[35] = txtOdue2Msg.getText();
                    dataSave[36] = txtOdue3Msg.getText();
                    dataSave[37] = txtOdue4Msg.getText();
                    dataSave[38] = txtOdue5Msg.getText();
                    dataSave[39] = txtOdue6Msg.getText();
                    dataSave[40] = txtReserveMsg.getText();
                    dataSave[41] = txtRecallMsg.getText();
                    dataSave[42] = txtPickupMsg.getText();
                    dataSave[43] = txtPickCnclMsg.getText();
                    dataSave[44] = txtRsvCnclMsg.getText();
                    dataSave[45] = txtNote.getText();
                    // The row is replaced under dataSave[0], the rule id. After the three-argument
                    // showDataToTextbox, that id is the paste target's, so the copied values are
                    // written to the target rule.
                    loanSet.updateRow(dataSave[0], dataSave);
                    loanSet.saveToDB();

                    // close window and update table
                    parent.getShell().close();
                    // The shell is closed only after every widget has been read into dataSave,
                    // since closing it disposes the editor's controls. Then the assigner's table
                    // and rule combo are refreshed through its static methods.
                    LoanRuleAssignerImpl.showTable();
                    LoanRuleAssignerImpl.setLoanRuleComboData();

                    // After save rule data, send signal to daemon.
                    try
                    {
                        // The daemon notification runs after the rule is already saved, so a
                        // missing service or a failed call is only logged and does not undo the
                        // save.
                        Services service = ControlCenter.getDaemonService();

                        if (service == null)
                        {
                            Logger.getLogger(ControlCenter.class).error(
                                "Cannot found daemon service.");
                        }
                        else
                        {
                            // Reports the config change for this client's IP with change type 1. A
                            // returned timestamp other than -1 is recorded under the same type 1
                            // in ControlCenter's daemon timestamps; -1 leaves the stored timestamp
                            // unchanged.
                            long notifyTimestamp = service.notifyConfigChange(Config
                                    .getClientIp(), 1);

                            if (notifyTimestamp != -1)
                            {
                                ControlCenter.getDaemonTimestamps().
                                    setUpdateTimestamp(1,
                                    notifyTimestamp);
                            }
                        }
                    }
                    catch (RemoteException re)
                    {
                        // A RemoteException from the daemon call is logged with its cause; the
                        // save and the closed window stand.
                        Logger.getLogger(ControlCenter.class).error(
                            "Cannot send loan rule change event to daemon service.",
                            re);
                    }
                    catch (ConcurrentModificationException cme)
                    {
                        // A ConcurrentModificationException during notification is logged and
                        // skipped, so execution still reaches the session reload below.
                        Logger.getLogger(ControlCenter.class).error(
                            "Skip ConcurrentModificationException, every clients will update rules after restart",
                            cme);
                    }

                    // The session is reloaded at the end of every save that reaches the database,
                    // including when the daemon notification failed, because both exceptions are
                    // caught above.
                    CircSession.LoadSession();
                }
            }
        );
    }

    /**
     * Copies every value of the given row into the widgets and reapplies the type-dependent
     * enabling. It is called by showDataToTextbox and by the Reset button, always with a non-null
     * row in those paths. Numbers and chars are turned into text with "" + value.
     */
    private void resetAllData(LoanRuleRow record)
    {
        // The name is only written while its box is enabled. Once the three-argument
        // showDataToTextbox has disabled it, Reset keeps the overwritten name instead of restoring
        // the source row's name.
        if(txtName.isEnabled())
        {
            txtName.setText(record.getName());
        }

        // Selects the first item whose first letter matches the record's type, ignoring case; the
        // loop stops at the first match. If no item matches, the previous selection stays.
        for (int i = 0; i < comboType.getItemCount(); ++i)
        {
            if (comboType.getItem(i).substring(0, 1).equalsIgnoreCase("" +
                    record.getType()))
            {
                comboType.select(i);
                break;
            }
        }

        // In edit mode the type cannot change; nothing in this class sets editMode back to false,
        // so the lock also survives every Reset.
        if(editMode)
            comboType.setEnabled(false);

        txtRegularLen.setText("" + record.getRegular_len());
        txtRenewLen.setText("" + record.getRenew_len());
        txtRecallLen.setText("" + record.getRecall_len());
        txtBeforeRenew.setText("" + record.getBefore_renew());
        txtMinLen.setText("" + record.getMin_len());
        txtGraceLen.setText("" + record.getGrace_len());
        txtPickupLen.setText("" + record.getPickup_len());
        txtWarnDue.setText("" + record.getWarn_due());
        txtOdue1.setText("" + record.getOdue1());
        txtOdue2.setText("" + record.getOdue2());
        txtOdue3.setText("" + record.getOdue3());
        txtOdue4.setText("" + record.getOdue4());
        txtOdue5.setText("" + record.getOdue5());
        txtOdue6.setText("" + record.getOdue6());
        txtMaxRenew.setText("" + record.getMax_renew());

        // Enables max renew only for types other than h, i and o, mirroring the type combo
        // listener; the value itself is forced to "0" near the end of this method.
        if ((record.getType() == 'h') || (record.getType() == 'i') ||
                (record.getType() == 'o'))
        {
            txtMaxRenew.setEnabled(false);
        }
        else
        {
            txtMaxRenew.setEnabled(true);
        }

        txtMaxLoan.setText("" + record.getMax_loan());
        // Only an exact 'y' checks the box; any other character, including 'Y', leaves it
        // unchecked.
        char yesNo = record.getReservable();

        if (yesNo == 'y')
        {
            reservableChkButton.setSelection(true);
        }
        else
        {
            reservableChkButton.setSelection(false);
        }

        yesNo = record.getIn_away_branch();

        // Each known code rebuilds the same "x - text" string that the constructor added, which
        // makes the read-only combo show that item. A code other than a, p or n leaves the combo's
        // current text unchanged.
        if (yesNo == 'a')
        {
            comboInAwayBranch.setText("a - " +
                    messages.getString("comboInAwayBranch_AllBranches"));
        }
        else if (yesNo == 'p')
        {
            comboInAwayBranch.setText("p - " +
                    messages.getString("comboInAwayBranch_BranchesList"));
        }
        else if (yesNo == 'n')
        {
            comboInAwayBranch.setText("n - " +
                    messages.getString("comboInAwayBranch_NoAway"));
        }

        yesNo = record.getAllow_photo();

        if (yesNo == 'y')
        {
            allowPhotoChkButton.setSelection(true);
        }
        else
        {
            allowPhotoChkButton.setSelection(false);
        }

        txtRegularFine.setText("" + record.getRegular_fine());
        txtRecallFine.setText("" + record.getRecall_fine());
        txtPickCnclFine.setText("" + record.getPick_cncl_fine());
        txtMaxFine.setText("" + record.getMax_fine());
        txtMaxFineDay.setText("" + record.getMax_fine_day());
        txtGraceMissing.setText("" + record.getGrace_missing());
        txtReserveFee.setText("" + record.getReserve_fee());
        txtProcessFee.setText("" + record.getProcess_fee());
        txtBillFee.setText("" + record.getBill_fee());
        txtPhotoFee.setText("" + record.getPhoto_fee());
        txtPhotoProcFee.setText("" + record.getPhoto_proc_fee());
        // Messages are converted with "" + value, so a null getter result would appear as the text
        // "null"; only the note below maps null to an empty string.
        txtWarnDueMsg.setText("" + record.getWarn_due_msg());
        txtOdue1Msg.setText("" + record.getOdue1_msg());
        txtOdue2Msg.setText("" + record.getOdue2_msg());
        txtOdue3Msg.setText("" + record.getOdue3_msg());
        txtOdue4Msg.setText("" + record.getOdue4_msg());
        txtOdue5Msg.setText("" + record.getOdue5_msg());
        txtOdue6Msg.setText("" + record.getOdue6_msg());
        txtReserveMsg.setText("" + record.getReserve_msg());
        txtRecallMsg.setText("" + record.getRecall_msg());
        txtPickupMsg.setText("" + record.getPickup_msg());
        txtPickCnclMsg.setText("" + record.getPick_cncl_msg());
        txtRsvCnclMsg.setText("" + record.getRsv_cncl_msg());

        // Checked against the combo's current selection rather than the record, and applied after
        // max renew was loaded. For an h, i or o type, max renew becomes "0" even if the row holds
        // another number. Unlike the type listener, this step does not disable the branch combo.
        if ((comboType.getText().substring(0, 1).charAt(0) == 'h') ||
                (comboType.getText().substring(0, 1).charAt(0) == 'i') ||
                (comboType.getText().substring(0, 1).charAt(0) == 'o'))
        {
            txtMaxRenew.setText("0");
            txtMaxRenew.setEnabled(false);
        }

        // A null note becomes an empty string, so the multi-line box never shows the text "null".
        txtNote.setText(record.getNote() == null ? "" : record.getNote());
    }

    /**
     * The first call stores the rule id and master row; later calls leave both unchanged, so
     * repeated calls only refresh the widgets. For example, calling it with rule 5 and then rule 9
     * still saves under id "5", and Reset restores rule 5's values.
     */
    public void showDataToTextbox(LoanRuleRow record, int mode)
    {
        if (ruleIDToSave == null)
        {
            ruleIDToSave = "" + record.getRuleid();
            recordMaster = record;
        }

        // Only EDIT_MODE sets the flag, which makes resetAllData disable the type combo; other
        // modes leave editMode as it was.
        if (mode == EDIT_MODE)
        {
            editMode = true;
        }

        // Loads the widgets from the record just passed, which on a first call is the same row
        // that recordMaster now holds.
        resetAllData(record);
    }

    /**
		  * Parser for showing data to all text box
		  *
		  * @param recordCopyFrom
		  * copy from this loan rule record
		  * @param recordPasteTo
		  * paste to this loan rule record
		  * @param overwriteName
		  * overwrite name
		  *
		  */
    public void showDataToTextbox(LoanRuleRow recordCopyFrom,
        LoanRuleRow recordPasteTo, String overwriteName)
    {
        // These are set before the delegated call, so its null check no longer fires. Saves go to
        // the paste target's id, while Reset restores from the copy source.
        ruleIDToSave = "" + recordPasteTo.getRuleid();
        recordMaster = recordCopyFrom;

        // Delegates in ADD_MODE so the type combo stays selectable; resetAllData fills every field
        // from the source row, including its name, while the name box is still enabled.
        showDataToTextbox(recordCopyFrom, ADD_MODE);
        // The copied name is then replaced and the box locked, so the user cannot edit it and
        // later Resets skip restoring the name.
        txtName.setText(overwriteName);
        txtName.setEnabled(false);
    }
}
