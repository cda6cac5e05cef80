/*
 * Runs the control-tag template table, whose rows hold a tag and position label, a field/subfield
 * label and sample data in columns 0 to 2. Double-clicking a row opens a code picker for 008
 * positions, with codes drawn from SearchRecMarcSubfield or CountryAndLanguage, or a free-text
 * dialog for other tags. Either way the chosen value is written back into column 2 of the selected
 * row. Cell editors get a verify listener that caps input by UTF-8 byte length, taken per 008
 * position from the same subfield lookup. Free-text entries are then checked, and an accepted 008
 * position 24 value is passed to the view through syncBibNatContent.
 */
package com.lm.common.recordmanager.recordeditor.template.impl;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.text.UTF8tool;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.dialog.SelectMultiDialog;
import com.lm.common.misc.dialog.SelectOneDialog;
import com.lm.common.recordmanager.recordeditor.IREView;
import com.lm.common.recordmanager.recordeditor.commonui.FixedFieldComposite;
import com.lm.common.recordmanager.recordeditor.template.InputDialogForRETemplate;
import com.lm.common.recordmetadata.CountryAndLanguage;
import com.lm.common.recordmetadata.RecCtlMarcCodeRecord;
import com.lm.common.recordmetadata.RecMarcSubfieldRecord;
import com.lm.common.recordmetadata.SearchRecMarcSubfield;
import com.lm.common.validator.LMValidator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.TableItem;

/**
 * Template Group Implement Class of Control Tag
 */

public class ConTrolTagTmplGroupImpl extends ATemplateGroupImplSuper {

    /**
     * @param templateView
     */
    public ConTrolTagTmplGroupImpl(IREView templateView) {
        super(templateView);
        
    }

    /**
     * Hook left empty, so control-tag cells get no listeners beyond those added elsewhere.
     */
    protected void addMoreTextListener(StyledText text, int rowIndex, int columnIndex) {
        //DEVELOPER_NOTE Add more listener if need
    }

    /**
     * Appends a row at the end of the table and reads only the first three entries, so the array
     * needs at least three.
     */
    public void addRowOfData(String[] arraySizeThree) {
        TableItem item = new TableItem(table, SWT.NONE);
        item.setText(0, arraySizeThree[0]); //Tag + Ind1 + Ind2
        item.setText(1, arraySizeThree[1]); //Field/Subfield
        item.setText(2, arraySizeThree[2]); //Sample data
    }

    /**
     * The returned array has one entry per table column, so its length follows getColumnCount
     * rather than being fixed at three.
     */
    public String[] getRowOfData(int rowIndex) {
        TableItem item = table.getItem(rowIndex);
        String[] output = new String[table.getColumnCount()];
        for (int i = 0; i < table.getColumnCount(); i++) {
            output[i] = item.getText(i);
        }
        return output;
    }

    public void rowDoubleClick() {
        // An index of -1 means no row is selected, so there is nothing to edit.
        if (table.getSelectionIndex() == -1) {
            return;
        }
        // The tag is the first three characters of the column 0 label.
        String tag = table.getSelection()[0].getText(0).substring(0, 3);

        int pos = -1;
        // Labels with a colon carry a position; for example "008,POS: 15-17" splits on ": " to
        // "15-17" and then on "-" to "15". Without a colon, pos stays -1.
        if (table.getSelection()[0].getText(0).indexOf(":") > -1) {
            pos = Integer.parseInt(table.getSelection()[0].getText(0).split(": ")[1].split("-")[0]);
        }

        String data = table.getSelection()[0].getText(2);
        SearchRecMarcSubfield srm = SearchRecMarcSubfield.getInstance();

        // Only 008 rows get code pickers; every other tag falls through to the free-text dialog.
        if (tag.equals("008")) {
            // For record type 'b' the lookup is keyed by the first character of TYPE_MAT, so the
            // user must fill that fixed field before editing 008.
            if (reView.getFromScreenRecordType() == 'b') {
                FixedFieldComposite fixedCom = reView.getFixedFieldComposite();
                String strTypeMat = fixedCom.getFixedFieldValue("TYPE_MAT");
                if (strTypeMat == null || strTypeMat.trim().equals("")) {
                    Messenger.warn(reView.getShell(), messages.getString("Error"),
                            messages.getString("msgBoxRequireTypeMat"));
                    return;
                }
                RecMarcSubfieldRecord recMarcField = srm.getRecMarcSubfieldRecord('b', "008", strTypeMat.charAt(0), pos);
               
                RecCtlMarcCodeRecord[] ctlCodes = srm.getRecCtlMarcCodeList('b', "008", strTypeMat.charAt(0), pos);

                String[] codes = new String[ctlCodes.length];
                String[] descriptions = new String[ctlCodes.length];

                for (int i = 0; i < ctlCodes.length; i++) {
                    // '#' in stored codes is shown as a space in the picker.
                    codes[i] = ctlCodes[i].getCode().replace('#', ' ');
                    // Descriptions follow the configured language: "th" gives the Thai text, and
                    // any other value gives the English text.
                    if (Config.getLanguage().equalsIgnoreCase("th")) { //$NON-NLS-1$ 
                        descriptions[i] = ctlCodes[i].getThaiDesc();
                    } else {
                        descriptions[i] = ctlCodes[i].getEngDesc();
                    }

                }
                
                // Positions 15 and 35 discard the control-code lists and use the country or
                // language tables instead, where each entry holds the code at [0] and the
                // description at [1].
                if ((pos == 15) || (pos == 35)) { //country or language
                    String[][] codeDesc = null;
                    if (pos == 15) {
                        codeDesc = CountryAndLanguage.getCountryList();
                    } else {
                        codeDesc = CountryAndLanguage.getLanguageList();
                    }
                    codes = new String[codeDesc.length];
                    descriptions = new String[codeDesc.length];
                    for (int i = 0; i < codeDesc.length; i++) {
                        codes[i] = codeDesc[i][0];
                        descriptions[i] = codeDesc[i][1];
                    }
                }

                boolean certainHowMany = true; //false for not support NOT CERTAIN HOW MANY case in 008 tag

                // Fields longer than one character normally get a multi-select dialog. When the
                // field record starts at position 0, 7 or 11, a single-select is shown only if pos
                // is 15 or 35; otherwise the row is left unchanged.
                if (recMarcField.getLength() > 1) {
                    if (recMarcField.getPosition() == 0 || recMarcField.getPosition() == 7 || recMarcField.getPosition() == 11) {
                        //do nothing for when 008(pos:0,7,11)
                        if ((pos == 15) || (pos == 35)) { //country or language
                            
                            SelectOneDialog selectDialog = new SelectOneDialog(table.getShell(), data);
                            selectDialog.setValue(descriptions, codes, certainHowMany);
                            // open() returns an Object that is cast to String and stored as the
                            // new sample data in column 2.
                            table.getSelection()[0].setText(2, (String) selectDialog.open());
                        }
                        //Can not support for other position when pos is 0 or 7 or 11
                    } else { //do dialog for multiple
                        
                        SelectMultiDialog selectDialog = new SelectMultiDialog(table.getShell(), data);
                        selectDialog.setValue(descriptions, codes, certainHowMany);
                        table.getSelection()[0].setText(2, selectDialog.open());

                    }
                } else {
                    //do dialog for one
                    SelectOneDialog selectDialog = new SelectOneDialog(table.getShell(), data);
                    selectDialog.setValue(descriptions, codes, certainHowMany);
                    table.getSelection()[0].setText(2, (String) selectDialog.open());
                }
                // After editing position 24, the first character of the new value is synced to the
                // view; an empty value or '#' is sent as a space.
                if (pos == 24) {
                    String dataKub = table.getSelection()[0].getText(2);
                    if (dataKub.length() == 0) {
                        dataKub = " ";
                    }
                    char natContChar = dataKub.charAt(0);
                    if (natContChar == '#') {
                        natContChar = ' ';
                    }
                    reView.syncBibNatContent(natContChar);
                }

            } else if (reView.getFromScreenRecordType() == 'a') {

                // Authority records ('a') always pass 'a' as the material character and keep codes
                // as stored, without the '#' replacement.
                RecMarcSubfieldRecord recMarcField = srm.getRecMarcSubfieldRecord('a', "008", 'a', pos);

                RecCtlMarcCodeRecord[] ctlCodes = srm.getRecCtlMarcCodeList('a', "008", 'a', pos);

                String[] codes = new String[ctlCodes.length];
                String[] descriptions = new String[ctlCodes.length];

                for (int i = 0; i < ctlCodes.length; i++) {
                    codes[i] = ctlCodes[i].getCode();
                    if (Config.getLanguage().equalsIgnoreCase("th")) { //$NON-NLS-1$ 
                        descriptions[i] = ctlCodes[i].getThaiDesc();
                    } else {
                        descriptions[i] = ctlCodes[i].getEngDesc();
                    }

                }

                boolean certainHowMany = true; //false for not support NOT CERTAIN HOW MANY case in 008 tag

                if (recMarcField.getLength() > 1) {
                    // A multi-character field that starts at position 0 opens no dialog.
                    if (recMarcField.getPosition() == 0) {
                        //do nothing
                    } else {
                        //do dialog for multiple
                        SelectMultiDialog selectDialog = new SelectMultiDialog(table.getShell(), data);
                        selectDialog.setValue(descriptions, codes, certainHowMany);
                        table.getSelection()[0].setText(2, selectDialog.open());

                    }

                } else {
                    //do dialog for one
                    SelectOneDialog selectDialog = new SelectOneDialog(table.getShell(), data);
                    selectDialog.setValue(descriptions, codes, certainHowMany);
                    table.getSelection()[0].setText(2, (String) selectDialog.open());
                }
            } else if (reView.getFromScreenRecordType() == 'h') {

			}
        } else {
            // The old value seeds the dialog and is then handed to checkDataAfterEnterData
            // together with the row and column 2.
            String oldData = table.getSelection()[0].getText(2);
            InputDialogForRETemplate inputDialog = new InputDialogForRETemplate(table.getShell(), SWT.NONE,
                    oldData);
            table.getSelection()[0].setText(2, (String) inputDialog.open());
            this.checkDataAfterEnterData(table.getSelectionIndex(), 2, oldData);
        }
    }

    /**
     * Implement for check limitation size of each ROW in the Table(If not use
     * checkInputLimitSize just override this method only One LINE)
     * 
     * @param text 
     *            One of the object text data
     * @param rowIndex 
     *            rowIndex
     * @param columnIndex 
     *            columnIndex
     */
    protected void addCheckInputLimitSize(final StyledText text, final int rowIndex, final int columnIndex) {
        char recType = reView.getFromScreenRecordType();
        // Every record type gets the same 3584 default; only 008 rows replace it below.
        int textLimitSizeTemp = 3584;
        if (recType == 'b') {
            textLimitSizeTemp = 3584;
        } else if (recType == 'a') {
            textLimitSizeTemp = 3584;
        } else if (recType == 'h') {
            textLimitSizeTemp = 3584;
        }
        // getText() returns the column 0 label. For "008,POS: 15-17" the split gives ["008",
        // "15-17"], and trimming at "-" leaves "15".
        String[] tag0pos1 = table.getItem(rowIndex).getText().split(",POS: ");
        if (tag0pos1.length > 1) {
            if (tag0pos1[1].indexOf("-") > -1) {
                tag0pos1[1] = tag0pos1[1].substring(0, tag0pos1[1].indexOf("-"));
            }
        }
        // For 008 the limit becomes the length of that position from the lookup. An empty or null
        // TYPE_MAT falls back to material 'a'.
        if(tag0pos1[0].equals("008")) {
            String tm = reView.getFixedFieldComposite().getFixedFieldValue("TYPE_MAT");
            if (tm == null || tm.equals("")) {
                tm = "a";
            }
            textLimitSizeTemp = SearchRecMarcSubfield.getInstance().getLength(recType, "008", tm.charAt(0), Integer.parseInt(tag0pos1[1]));
        }
        // Copied into a final local so the anonymous listener below can capture it.
        final int textLimitSize = textLimitSizeTemp;
        
        text.addVerifyListener(new VerifyListener() {
            public void verifyText(VerifyEvent event) {
                // The resulting byte length is the current text plus the insert, minus the
                // selected bytes that the insert replaces. For example, with a limit of 3, text
                // "ab" and no selection, typing "cd" gives 4 > 3, so the insert is cut to 3 - 2 =
                // 1 byte.
                if (UTF8tool.getEncodedLength(text.getText() + event.text) - UTF8tool.getEncodedLength(text.getSelectionText()) > textLimitSize) {
                    event.text = UTF8tool.getString(event.text, textLimitSize - (UTF8tool.getEncodedLength(text.getText()) - UTF8tool.getEncodedLength(text.getSelectionText())));
                }
            }
        });
     }
    
    /**
     * Implement for check data after enter data
     * 
     * @param rowIndex 
     *            row of data get
     * @param column 
     *            column of get data
     * @param oldTextData 
     *            old data before set
     */
    protected void checkDataAfterEnterData(int rowIndex, int column, String oldTextData) {
        
        // Tag and start position are parsed as in addCheckInputLimitSize, but explicitly from
        // column 0. pos stays null when the label has no ",POS: " part.
        String[] tag0pos1 = table.getItem(rowIndex).getText(0).split(",POS: ");
        String tag = tag0pos1[0];        
        String pos = null;
        if (tag0pos1.length > 1) {
            pos = tag0pos1[1];
            if (pos.indexOf("-") > -1) {
                pos = pos.substring(0,pos.indexOf('-'));
            }            
        }
        String data = table.getItem(rowIndex).getText(2);
        // An empty or null TYPE_MAT defaults to "a" so that charAt(0) has a character to read.
        String typeMat = reView.getFixedFieldComposite().getFixedFieldValue("TYPE_MAT");
        if (typeMat == null || typeMat.equals("")) {
            typeMat = "a";
        }
        
        boolean pass = true;
        // Only 008 values are validated, by record type, material and start position. The error
        // message appends the untrimmed position text, such as "15-17".
        if (tag.equals("008") && !LMValidator.is008PositionCorrect(reView.getFromScreenRecordType(), typeMat.charAt(0), Integer.parseInt(pos), data)) {
            Messenger.error(reView.getShell(), messages.getString("Error"), messages.getString("msgBoxInvalid008Pos") + tag0pos1[1]);
            pass = false;
        }
        // Position 24 is synced to the view only when validation passed; as in rowDoubleClick, an
        // empty value or '#' becomes a space.
        if (tag.equals("008") && pos.equals("24") && pass) {

            if (data.length() == 0) {
                data = " ";
            }
            char natContentChar = data.charAt(0);
            if (natContentChar == '#') {
                natContentChar = ' ';
            }
            reView.syncBibNatContent(natContentChar);
        }
    
    }
}
