/*
 * Edits a fixed-length 008 control field string in a modal SWT dialog, with one input per defined
 * character range. open() checks the record type, then createContents() builds the shell and calls
 * createInternalText(), which first calls getPositions() to load the position definitions, pad the
 * working string and set max_length. createInternalText() then makes one input per position,
 * choosing its kind from the position and its code list. Each input's modify listener splices its
 * text back into the shared result string through setResult(), which also refreshes the preview
 * label. After the event loop ends, the caller gets result if OK was pressed, or the original data
 * otherwise.
 */
package com.lm.common.misc.dialog;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.misc.view.FilterText;
import com.lm.common.misc.view.MultiColumnTextComposite;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.common.recordmetadata.RecCtlMarcCodeRecord;
import com.lm.common.recordmetadata.RecMarcSubfieldRecord;
import com.lm.common.recordmetadata.SearchRecMarcSubfield;
import com.swtdesigner.SWTResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ControlField008Dialog extends Dialog {
	
    /**
     * Working copy of the field that every input writes into. It starts as data, or "" when data
     * is null. getPositions() pads it out to max_length before any widget reads it.
     */
    protected String result;

    protected Shell shell;
    /**
     * The field content as passed in, kept unchanged so that open() can return it when the dialog
     * is cancelled or closed. It may be null.
     */
    private String data;
    private char recordType;
    private char typeMat;
    /**
     * Preview of result in which spaces are shown as '#', so that blank positions stay visible. It
     * is refreshed on every setResult() call.
     */
    private CLabel displayLabel;
    /**
     * Must be set before open(), because createInternalText() reads it only while building the
     * labels.
     */
    private boolean showPosition = false;
    /**
     * Set by the OK and Cancel handlers. It stays false when the shell is closed from its title
     * bar, so that path also returns the original data.
     */
    private boolean ok = false;

    /**
     * Position ruler shown above the preview. Only its first max_length characters are displayed,
     * which gives a ruler 40 characters long at most.
     */
    private static final String TEMPLATE = "0---------1---------2---------3---------";
    /**
     * Sum of the lengths of every record that getPositions() fetched, including those it does not
     * turn into inputs. The working string is cut to this length.
     */
    private int max_length = 0;

    /**
     *
     * @param parent
     *            Shell
     * @param data
     *            原來008欄位內容
     * @param recordType
     *            Record的類別
     * @param typeMat
     *            類型
     */
    public ControlField008Dialog(Shell parent, String data, char recordType, char typeMat) {
        // This style is passed to the SWT Dialog base class. The visible window is the separate
        // Shell built in createContents().
        super(parent, SWT.CLOSE | SWT.APPLICATION_MODAL);
        this.data = data;
        this.recordType = recordType;
        this.typeMat = typeMat;
        // A null input is treated as an empty field, so the padding in getPositions() always has a
        // string to append to.
        if (data == null) {
            result = "";
        }
        else {
            result = data;
        }
    }

    /**
     * <p>
     * 當此方法被呼叫時,彈出此dialog
     * </p>
     *
     * @return 返回字串，如果no record='',那麼檢查為何no record返回如此!<br>
     *         如果不想改動其原內容,那麼輸入data,並確定返回即可<br>
     */
    public String open() {
        // For a type that RecordOperator does not treat as MARC, no window opens and the caller
        // gets an empty string, even when data was not empty.
        if (!RecordOperator.isMarcRecord(recordType)) {
            return ""; //返回空字串
        }
        // 調用類別private 產生內容欄位
        createContents();
        // 打開dialog
        shell.open();
        shell.layout();
        // **********************************************************************
        // shell 的執行緒處理
        Display display = getParent().getDisplay();
        // Runs a local event loop until one of the buttons or the title-bar close disposes the
        // shell. This blocks open() so that it can return the edited value.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        // **********************************************************************
        if (ok) {
            return result;
        }
        else {
            // Cancel returns the caller's original value unchanged, which may be null. OK returns
            // the padded and edited result.
            return data;
        }
    }

    /**
     * <p>
     * dialog 的內容產生
     * </p>
     */
    protected void createContents() {
        shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        shell.setLayout(new FormLayout());
        // Only type 'b' appends the material type to the title, because only that type splits its
        // positions by material type.
        String title = "Control field 008 for ." + recordType;
        if (recordType == 'b') {
            title += "/" + typeMat;
        }
        shell.setText(title);
        shell.setBackground(Config.getTheme().getBgBase());

        CLabel mask = new CLabel(shell, SWT.CENTER);
        mask.setFont(SWTResourceManager.getFont("Courier New", 8, SWT.NORMAL));
        FormData fd_mask = new FormData();
        fd_mask.left = new FormAttachment(0, 5);
        fd_mask.right = new FormAttachment(100, -5);
        fd_mask.bottom = new FormAttachment(0, 20);
        fd_mask.top = new FormAttachment(0, 5);
        mask.setLayoutData(fd_mask);

        displayLabel = new CLabel(shell, SWT.CENTER);
        displayLabel.setFont(SWTResourceManager.getFont("Courier New", 8, SWT.NORMAL));
        displayLabel.setText("Sample");
        FormData fd_displayLabel = new FormData();
        fd_displayLabel.left = new FormAttachment(0, 5);
        fd_displayLabel.right = new FormAttachment(100, -5);
        // The preview sits directly under the ruler. Both use a fixed-width font, so each
        // character lines up with its ruler column.
        fd_displayLabel.bottom = new FormAttachment(mask, 20, SWT.BOTTOM);
        fd_displayLabel.top = new FormAttachment(mask, 0, SWT.BOTTOM);
        displayLabel.setLayoutData(fd_displayLabel);

        Button btnCancel = new Button(shell, SWT.FLAT);
        FormData fd_btnCancel = new FormData();
        fd_btnCancel.top = new FormAttachment(100, -29);
        fd_btnCancel.bottom = new FormAttachment(100, -5);
        fd_btnCancel.left = new FormAttachment(100, -85);
        fd_btnCancel.right = new FormAttachment(100, -5);
        btnCancel.setLayoutData(fd_btnCancel);

        Button btnOK = new Button(shell, SWT.FLAT);
        FormData fd_btnOK = new FormData();
        fd_btnOK.top = new FormAttachment(100, -29);
        fd_btnOK.bottom = new FormAttachment(100, -5);
        // OK is anchored to the left edge of Cancel, so the two buttons stay together at the
        // bottom-right corner when the shell is resized.
        fd_btnOK.left = new FormAttachment(btnCancel, -85, SWT.LEFT);
        fd_btnOK.right = new FormAttachment(btnCancel, -5, SWT.LEFT);
        btnOK.setLayoutData(fd_btnOK);

        //基本008成份
        MultiColumnTextComposite common = new MultiColumnTextComposite(shell, SWT.BORDER, 2);
        //專屬008成份
        MultiColumnTextComposite specialPos;
        // Only type 'b' gets a second panel, which sits between the common panel and the buttons.
        // For every other type, specialPos is null and all positions go into the common panel.
        if (recordType == 'b') {
            specialPos = new MultiColumnTextComposite(shell, SWT.BORDER, 2);
            FormData fd_specialPos = new FormData();
            fd_specialPos.top = new FormAttachment(common, 5, SWT.BOTTOM);
            fd_specialPos.left = new FormAttachment(0, 5);
            fd_specialPos.bottom = new FormAttachment(btnCancel, -5, SWT.TOP);
            fd_specialPos.right = new FormAttachment(100, -5);
            specialPos.setLayoutData(fd_specialPos);
        }
        else {
            specialPos = null;
        }

        //********************************************************************************
        //依據欄位內容產生key
        createInternalText(common, specialPos);
        //********************************************************************************

        mask.setText(TEMPLATE.substring(0, max_length));

        FormData fd_common = new FormData();
        fd_common.left = new FormAttachment(0, 5);
        fd_common.right = new FormAttachment(100, -5);
        fd_common.top = new FormAttachment(displayLabel, 5, SWT.BOTTOM);
        int preferredWidth = common.getPreferredWidth(); //取標籤的長度值
        int preferredHeight = common.getPreferredHeight(); //取標籤的高度值

        // With a special panel, the common panel gets a fixed height equal to its preferred
        // height, and the special panel takes the remaining space. Without one, the common panel
        // stretches down to the buttons.
        if (recordType == 'b') {
            fd_common.bottom = new FormAttachment(displayLabel, 5 + preferredHeight, SWT.BOTTOM);
        }
        else {
            fd_common.bottom = new FormAttachment(btnCancel, -5, SWT.TOP);
        }
        common.setLayoutData(fd_common);

        // 最終成份 = 介面高度 + 當前內容高度
        preferredHeight += 45;
        if (specialPos != null) {
            preferredWidth = Math.max(preferredWidth, specialPos.getPreferredWidth());
            preferredHeight += 5 + specialPos.getPreferredHeight();
        }
        preferredHeight += 68;
        //======================================================================
        shell.setSize(preferredWidth + 20, preferredHeight);

        // add event listener, OK and Cancel actions
        btnCancel.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                ok = false;
                shell.close();
            }
        });
        btnOK.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                ok = true;
                shell.close();
            }
        });

        //view components foreground and background
        mask.setForeground(Config.getTheme().getColorTextAlert());
        mask.setBackground(Config.getTheme().getBgRowSelectable());
        displayLabel.setForeground(Config.getTheme().getColorTextAlert());
        displayLabel.setBackground(Config.getTheme().getBgRowSelectable());

        btnCancel.setFont(Config.getTheme().getFontBold());
        btnCancel.setText("&Cancel");
        btnOK.setFont(Config.getTheme().getFontBold());
        btnOK.setText("&OK");

        // The first preview is drawn from result after padding, before any edit has fired
        // setResult().
        displayLabel.setText(result.replaceAll(" ", "#"));
    }

    /**
     * Input kinds chosen per position in createInternalText(). Each kind decides which widget is
     * built and how its input is checked.
     */
    private final int NORMAL_TEXT = 1;
    private final int CARLENDAR_TEXT = 2;
    private final int ANYMATCH_TEXT = 3;
    private final int EXACTMATCH_TEXT = 4;
    private final int SPCL_RUNTIME_TEXT = 5;

    /**
     * Builds the inputs in the order the records come back. For type 'b', records whose material
     * type is 'a' go into the common panel and those matching typeMat go into the special panel;
     * any others are skipped. The label lists aList and sList grow in step with the widgets, so
     * each label pairs with the input created at the same step.
     */
    private void createInternalText(MultiColumnTextComposite common, MultiColumnTextComposite special) {
        //select data for 008, 首先取出所有fixField，然後分別置於不同mtv裏
        RecMarcSubfieldRecord[] pos008 = getPositions(recordType, typeMat);
        //將原取得之008欄位內容進行編輯,在<common><special>生成THE PARAMETERS
        SearchRecMarcSubfield search = SearchRecMarcSubfield.getInstance();
        int commonPos = 0;

        // Every record returned by getPositions() has subfield 'c', so this counts the
        // material-type 'a' records for the common panel, and the special panel is given all the
        // rest. undefineCount stays 0.
        if (recordType == 'b') {
            int undefineCount = 0;
            if (pos008.length > 0) {
                for (int i = 0; i < pos008.length; i++) {
                    if (pos008[i].getTypeMat() == 'a' && pos008[i].getSubfield() == 'c') {
                        commonPos++;
                    }
                }
                common.allocateLabel(commonPos);
                special.allocateLabel(pos008.length - commonPos - undefineCount);
            }
        }
        else {
            commonPos = pos008.length;
            common.allocateLabel(commonPos);
        }

        if (pos008.length > 0) {
            List<String> aList = new ArrayList<String>();
            List<String> sList = new ArrayList<String>();
            //------------------------------------------------------------------
            for (int i = 0; i < pos008.length; i++) {
                final RecMarcSubfieldRecord posRec = pos008[i];
                int textStyle = NORMAL_TEXT;
                // Single-element arrays are used so that the anonymous listeners below can read
                // final references.
                final String[] check = new String[1];
                final MultiColumnTextComposite[] selectedPanel = new MultiColumnTextComposite[1];
                // The position is zero-filled to two digits, so position 0 becomes "00" and
                // matches the calendar test below. Every other position, such as "07", does not.
                String strPos = StringOperator.fillNumberZero(String.valueOf(posRec.getPosition()), 2);
                String addPosition = "";
                if (isShowPosition()) {
                    addPosition = StringOperator.fillNumberZero(String.valueOf(posRec.getPosition()), 2) + " ";
                }
                if (recordType == 'b') {
                    if (posRec.getTypeMat() == 'a') {
                        aList.add(addPosition + posRec.getDefaultDesc());
                        selectedPanel[0] = common;
                    }
                    else if (posRec.getTypeMat() == typeMat) {
                        sList.add(addPosition + posRec.getDefaultDesc());
                        selectedPanel[0] = special;
                    }
                    else {
                        continue;
                    }
                }
                else {
                    aList.add(addPosition + posRec.getDefaultDesc());
                    selectedPanel[0] = common;
                }
                //--------------------------------------------------------------
                RecCtlMarcCodeRecord[] codes;
                //體型判斷
                if ("00".indexOf(strPos) > -1) {
                    textStyle = CARLENDAR_TEXT;
                }
                else {
                    codes = search.getRecCtlMarcCodeList(posRec.getRecMarcId()); //搜尋該008區間的CODE資料
                    if (posRec.getRecMarcId() == 2066) {
                        textStyle = SPCL_RUNTIME_TEXT;
                    }
                    else if (codes.length > 0) {
                        check[0] = "";
                        for (int c = 0; c < codes.length; c++) {
                            check[0] += codes[c].getCode();
                        }
                        if (posRec.getLength() > 1) {
                            // A multi-character position whose concatenated codes are exactly as
                            // long as the code count (for example, codes "a","b","c" giving "abc",
                            // length 3 = 3) allows any mix of the listed codes. Longer codes (for
                            // example, "##","01" giving length 4 ≠ 2) must match a whole code
                            // exactly.
                            if (check[0].length() == codes.length) {
                                textStyle = ANYMATCH_TEXT;
                            }
                            else {
                                textStyle = EXACTMATCH_TEXT;
                            }
                        }
                        else {
                            textStyle = EXACTMATCH_TEXT;
                        }
                    }
                    else {
                        textStyle = NORMAL_TEXT;
                        check[0] = null;
                    }
                }
                //--------------------------------------------------------------
                //EXACTMATCH_TEXT
                if (textStyle == EXACTMATCH_TEXT) {
                    final FilterText text = selectedPanel[0].createFilterText(SWT.BORDER);
                    text.getTextControl().setText(getValue(posRec.getPosition(), posRec.getLength()));
                    //搜尋該欄位內容之定義與描述
                    codes = search.getRecCtlMarcCodeList(posRec.getRecMarcId());
                    //資料確認\加入FILTER資料
                    //-------------------------
                    for (int c = 0; c < codes.length; c++) {
                        if (codes[c].getCode().length() == 0 || codes[c].getCode().charAt(0) == '#') {
                            text.addVerifyData(" ", codes[c].getDefaultDesc());
                        }
                        else {
                            text.addVerifyData(codes[c].getCode(), codes[c].getDefaultDesc());
                        }
                    }
                    //欄位預設內容於編輯框中
                    //-------------------------
                    text.setTextLimit(posRec.getLength());
                    text.getTextControl().setFont(Config.getTheme().getFontText());
                    text.getTextControl().addModifyListener(new ModifyListener() {
                        public void modifyText(ModifyEvent e) {
                            setResult(text.getTextControl().getText(), posRec.getPosition(), posRec.getLength());
                        }
                    });
                    text.addVerifySequence(false, true);
                    // The continue is needed because the chain below has a final else that would
                    // otherwise add a second, plain Text for this same position.
                    continue;
                }
                //--------------------------------------------------------------
                //CARLENDAR_TEXT
                if (textStyle == CARLENDAR_TEXT) {
                    final Text text = selectedPanel[0].createText(SWT.BORDER);
                    text.setText(getValue(posRec.getPosition(), posRec.getLength()));
                    text.setTextLimit(posRec.getLength());
                    //欄位內容變化,編輯結果=>result
                    //-----------------------
                    text.addModifyListener(new ModifyListener() {
                        public void modifyText(ModifyEvent e) {
                            setResult(text.getText(), posRec.getPosition(), posRec.getLength());
                        }
                    });
                    //開啟行事曆
                    //-------------
                    text.addMouseListener(new MouseAdapter() {
                        // A double-click opens a date picker. The current text is passed in only
                        // when it is all digits. The picked value then replaces the text, which
                        // fires the modify listener and updates result.
                        public void mouseDoubleClick(MouseEvent e) {
                            LmCalendar calendar = new LmCalendar(shell);
                            calendar.setType(3);
                            String cdate = "";
                            String textStr = text.getText();
                            if (textStr.matches("(\\d|)+")) {
                                calendar.setInput(text.getText());
                            }
                            cdate = calendar.open().toString();
                            if (!cdate.equals(null)) {
                                text.setText(cdate);
                            }
                        }
                    });
                    text.addVerifyListener(new VerifyListener() {
                        public void verifyText(VerifyEvent e) {
                            // Computes what the text would be after the pending edit and rejects
                            // the edit unless that text is all digits. An empty field is allowed.
                            String after = StringOperator.getTextVerify(text.getText(), e);
                            e.doit = after.matches("\\d*"); //Y/N
                        }
                    });
                }
                else if (textStyle == ANYMATCH_TEXT) {
                    //文字,數字陣列,取消重複
                    //-----------------------
                    final FilterText text = selectedPanel[0].createFilterText(SWT.BORDER);
                    text.getTextControl().setText(getValue(posRec.getPosition(), posRec.getLength()));
                    //搜尋該欄位內容之定義與描述
                    codes = search.getRecCtlMarcCodeList(posRec.getRecMarcId());

                    for (int c = 0; c < codes.length; c++) {
                        if (codes[c].getCode().charAt(0) == '#') {
                            text.addVerifyData(" ", codes[c].getDefaultDesc());
                        }
                        else {
                            text.addVerifyData(codes[c].getCode(), codes[c].getDefaultDesc());
                        }
                    }
                    //欄位預設內容於編輯框中
                    //-------------------------
                    text.setTextLimit(posRec.getLength());
                    text.getTextControl().setFont(Config.getTheme().getFontText());
                    text.getTextControl().addModifyListener(new ModifyListener() {
                        public void modifyText(ModifyEvent e) {
                            setResult(text.getTextControl().getText(), posRec.getPosition(), posRec.getLength());
                        }
                    });
                    text.addVerifySequence(true, true);
                }
                else if (textStyle == SPCL_RUNTIME_TEXT) {
                    //只有數字,取消重複
                    //-----------------------
                    final FilterText text = selectedPanel[0].createFilterText(SWT.BORDER);
                    text.getTextControl().setText(getValue(posRec.getPosition(), posRec.getLength()));
                    //搜尋該欄位內容之定義與描述
                    codes = search.getRecCtlMarcCodeList(posRec.getRecMarcId());

                    for (int c = 0; c < codes.length; c++) {
                        if (codes[c].getEngDesc().equals("Digit")) {
                            continue;
                        }
                        else {
                            text.addVerifyData(codes[c].getCode(), codes[c].getDefaultDesc());
                        }
                    }
                    //欄位預設內容於編輯框中
                    //-------------------------
                    text.setTextLimit(posRec.getLength());
                    text.getTextControl().setFont(Config.getTheme().getFontText());
                    text.getTextControl().addModifyListener(new ModifyListener() {
                        public void modifyText(ModifyEvent e) {
                            setResult(text.getTextControl().getText(), posRec.getPosition(), posRec.getLength());
                        }
                    });
                    text.addVerifyDigitSequence();
                }
                else {
                    //一般文字陣列
                    //-----------------------
                    //將資料置入編輯框中
                    //----------------------
                    final Text text = selectedPanel[0].createText(SWT.BORDER);
                    text.setText(getValue(posRec.getPosition(), posRec.getLength()));
                    text.setTextLimit(posRec.getLength());
                    //欄位內容變化,編輯結果=>result
                    //-----------------------
                    text.addModifyListener(new ModifyListener() {
                        public void modifyText(ModifyEvent e) {
                            setResult(text.getText(), posRec.getPosition(), posRec.getLength());
                        }
                    });
                }

            }
            // Labels are applied after all inputs exist, in the order the inputs were created.
            common.layout(1, aList.toArray(new String[aList.size()]), 200, 120);
            common.setBackground(Config.getTheme().getBgBase());
            if (special != null) {
                special.layout(1, sList.toArray(new String[sList.size()]), 200, 120);
                special.setBackground(Config.getTheme().getBgBase());
            }
        }
    }

    /**
     *
     * @param codes
     *            String
     * @param position
     *            int
     * @param length
     *            int
     */
    private void setResult(String codes, int position, int length) {
        // A null value leaves result unchanged, but the preview is still redrawn.
        if (codes != null) {
            //欄位內容整個置換
            //-------------------------------
            if (length == 40) {
                result = codes;
            }
            else {
                // Replaces only this position's range, padding the text behind with spaces up to
                // the range length. For example, with result "abcdef", position 2, length 3 and
                // text "x", the new result is "ab" + "x  " + "f" = "abx  f". This relies on result
                // already reaching position + length, which getPositions() ensures.
                result = result.substring(0, position) + StringOperator.fillBehind(' ', codes, length) +
                         result.substring(position + length);
            }
        }
        displayLabel.setText(result.replaceAll(" ", "#"));
    }

    /**
     *
     * @return boolean
     */
    public boolean isShowPosition() {
        return showPosition;
    }

    /**
     *
     * @param showPosition
     *            boolean
     */
    public void setShowPosition(boolean showPosition) {
        this.showPosition = showPosition;
    }

    /**
     *
     * @param recordType
     *            char
     * @param typeMat
     *            char
     * @return RecMarcSubfieldRecord[]
     */
    private RecMarcSubfieldRecord[] getPositions(char recordType, char typeMat) {
        // Loads the 008 position records, keeps those with subfield 'c' as the inputs to build,
        // and pads result to the full field width. Type 'b' uses the lookup that includes all
        // material types for typeMat.
        SearchRecMarcSubfield search = SearchRecMarcSubfield.getInstance();
        RecMarcSubfieldRecord[] pos;
        int undefCount = 0;
        // Reset on each call, because the loop below adds every record's length to it.
        max_length = 0;

        RecMarcSubfieldRecord[] temp;
        if (recordType == 'b') {
            temp = search.getRecMarcSubfieldRecordsIncludeAllTypes(recordType, "008", typeMat);
            //判斷有多少筆該內容陣列資料
            for (int i = 0; i < temp.length; i++) {
                if (temp[i].getSubfield() != 'c') {
                    undefCount++;
                }
            }
        }
        else {
            temp = search.getRecMarcSubfieldRecords(recordType, "008");
            for (int i = 0; i < temp.length; i++) {
                if (temp[i].getSubfield() != 'c') {
                    undefCount++;
                }
            }
        }
        // The array is sized to the subfield 'c' records only. Other records still add to
        // max_length but get no input.
        pos = new RecMarcSubfieldRecord[temp.length - undefCount];
        int posCount = 0;
        for (int i = 0; i < temp.length; i++) {
            max_length += temp[i].getLength();
            if (temp[i].getSubfield() == 'c') {
                pos[posCount++] = temp[i];
                // Default fill for a position that result does not yet cover. With no codes, it is
                // spaces. With a single-character first code on a longer position, that character
                // is repeated (for example, code "|" with length 3 gives "|||"). Otherwise, the
                // first code is padded with spaces to the length.
                String preferredCode = "";
                //搜尋該008區間的CODE資料
                RecCtlMarcCodeRecord[] codes = search.getRecCtlMarcCodeList(temp[i].getRecMarcId());
                if (codes.length == 0) {
                    preferredCode = StringOperator.fillBehind(' ', "", temp[i].getLength());
                }
                else {
                    String code = codes[0].getCode();
                    // An empty first code is treated as a space.
                    if (code.length() == 0) {
                        code = " ";
                    }
                    if (code.length() == 1 && temp[i].getLength() > 1) {
                        preferredCode = StringOperator.fillBehind(code.charAt(0), "", temp[i].getLength());
                    }
                    else {
                        preferredCode = StringOperator.fillBehind(' ', code, temp[i].getLength());
                    }
                }
                // Extends result only where it falls short. A position starting at the end is
                // appended whole. A position that straddles the end has only its missing tail
                // appended (for example, length-10 result, position 8, fill "||||" appends "||").
                // Positions already fully covered keep their existing text. These appends assume
                // the records arrive in ascending position order.
                if (temp[i].getPosition() == result.length()) {
                    //若內容在008結尾補space
                    //-----------------------
                    result += preferredCode;
                }
                else if (temp[i].getPosition() < result.length() &&
                         temp[i].getPosition() + temp[i].getLength() > result.length()) {
                    //若內容在008所屬位置,補入code
                    //-------------------
                    result += preferredCode.substring(result.length() - temp[i].getPosition());
                }
                else if (temp[i].getPosition() > result.length()) {
                    //若內容需在008追加append
                    //------------------------
                    result += StringOperator.fillFront(' ', preferredCode,
                                                       temp[i].getPosition() - result.length() + preferredCode.length());
                }
            }
        }
        // Cuts result to the summed width so that text beyond the defined positions is dropped
        // before any input reads it.
        result = result.substring(0, max_length);
        return pos;
    }

    /**
     *
     * @param position
     *            int
     * @param length
     *            int
     * @return String
     */
    private String getValue(int position, int length) {
        // After getPositions(), result is normally filled to max_length, so this reads the
        // position's range. The blank string is used only when result is empty, and it supplies at
        // most ten spaces.
        if (result != null && result.length() > 0) {
            return result.substring(position, position + length);
        }
        else {
            return "          ".substring(0, length);
        }
    }

}
