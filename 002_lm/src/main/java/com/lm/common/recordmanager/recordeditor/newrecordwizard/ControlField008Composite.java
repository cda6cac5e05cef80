/*
 * Builds an SWT form for the fixed-length 008 control field: a ruler label, a preview label, and
 * one labelled input per position taken from the MARC metadata lookups. The constructor seeds the
 * shared result string, then createContents calls createInternalText. That method first calls
 * getPositionWithoutUndefined, which both picks the editable positions and pads result with each
 * position's default code, so every input can read its starting text through getValue. Each
 * input's modify listener passes its text to setResult, which splices it into result at the
 * position's offset and refreshes the preview. For record type 'b', positions of material type 'a'
 * go to the upper panel and those matching typeMat go to the lower one.
 */
package com.lm.common.recordmanager.recordeditor.newrecordwizard;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.misc.dialog.LmCalendar;
import com.lm.common.misc.view.FilterText;
import com.lm.common.misc.view.MultiColumnTextComposite;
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
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Edits the 008 control field, one input per defined position, with a ruler and a live
 * preview where spaces show as '#'. The edited value is kept in the static result, so all
 * instances share one string and each new instance reseeds it from data.
 */
public class ControlField008Composite extends Composite {
	
	/**
	 * Parent shell, used to own the calendar dialog opened from the date input.
	 */
	private Shell shell;
	private String data;
	/**
	 * Record type. The value 'b' splits positions between the common and material-specific panels
	 * and fetches positions of every material type.
	 */
	private char recordType;
	/**
	 * Material type whose specific positions fill the lower panel when recordType is 'b'.
	 */
	private char typeMat;
	/**
	 * When true, each input label gets its position as a prefix, e.g. "07 ". It is read only while
	 * the constructor builds the inputs, so setting it afterwards does not relabel them.
	 */
	private boolean showPosition = false;
	private boolean ok = false;
	private CLabel displayLabel;

	/**
	 * Input kinds chosen per position in createInternalText; each kind gets a different widget and
	 * input check.
	 */
	private final int NORMAL_TEXT = 1;
	private final int CARLENDAR_TEXT = 2;
	private final int ANYMATCH_TEXT = 3;
	private final int EXACTMATCH_TEXT = 4;
	private final int SPCL_RUNTIME_TEXT = 5;
	
	/**
	 * Positions are 0-based character offsets into this string; getValue and setResult both slice
	 * it by position and width.
	 */
	public static String result;
	
	/**
	 * Seeds result before any widget is built, because getPositionWithoutUndefined appends
	 * defaults to it and every input reads its initial text from it. A null data starts from an
	 * empty string, so every defined position gets its default.
	 */
	public ControlField008Composite(Composite parent, String data, char recordType, char typeMat) {
		super(parent, 65600);
		shell = parent.getShell();
		this.data = data;
		this.recordType = recordType;
		this.typeMat = typeMat;
		if (data == null) {
			result = "";
		} else {
			result = data;
		}
		createContents();
	}
	
	private void createContents() {
		// Vertical stack: ruler at the top, preview below it, the common panel below the preview
		// and the special panel below the common one.
		this.setLayout(new FormLayout());
		
		CLabel mask = new CLabel(this, SWT.CENTER);
		mask.setFont(SWTResourceManager.getFont("Courier New", 8, SWT.NORMAL));
		mask.setText("0---------1---------2---------3---------");
		FormData fd_mask = new FormData();
		fd_mask.left = new FormAttachment(0,5);
		fd_mask.right = new FormAttachment(100,-5);
		fd_mask.bottom = new FormAttachment(0, 20);
		fd_mask.top = new FormAttachment(0, 5);
		mask.setLayoutData(fd_mask);

		displayLabel = new CLabel(this, SWT.CENTER);
		displayLabel.setFont(SWTResourceManager.getFont("Courier New", 8, SWT.NORMAL));
		displayLabel.setText("Sample");
		FormData fd_displayLabel = new FormData();
		fd_displayLabel.left = new FormAttachment(0,5);
		fd_displayLabel.right = new FormAttachment(100,-5);
		fd_displayLabel.bottom = new FormAttachment(mask, 20, SWT.BOTTOM);
		fd_displayLabel.top = new FormAttachment(mask, 0, SWT.BOTTOM);
		displayLabel.setLayoutData(fd_displayLabel);

		MultiColumnTextComposite common = new MultiColumnTextComposite(this, SWT.BORDER, 2);
		MultiColumnTextComposite specialPos = new MultiColumnTextComposite(this, SWT.BORDER, 2);
		FormData fd_specialPos = new FormData();
		fd_specialPos.top = new FormAttachment(common, 5, SWT.BOTTOM);
		fd_specialPos.left = new FormAttachment(0, 5);
		fd_specialPos.right = new FormAttachment(100, -5);
		specialPos.setLayoutData(fd_specialPos);
		// Runs before common's layout data is set, because common's bottom attachment uses the
		// preferred height read after createInternalText has filled and laid it out.
		createInternalText(common, specialPos);
		FormData fd_common = new FormData();
		fd_common.left = new FormAttachment(0,5);
		fd_common.right = new FormAttachment(100,-5);
		fd_common.top = new FormAttachment(displayLabel, 5, SWT.BOTTOM);
		int preferredWidth = common.getPreferredWidth();
		int preferredHeight = common.getPreferredHeight();
		fd_common.bottom = new FormAttachment(displayLabel, 5+preferredHeight, SWT.BOTTOM);
		common.setLayoutData(fd_common);
		
		preferredHeight += 45;
		
		if (specialPos != null) {
			preferredWidth = Math.max(preferredWidth, specialPos.getPreferredWidth());
			preferredHeight += 5 + specialPos.getPreferredHeight();
		}
		
		mask.setForeground(Config.getTheme().getColorTextAlert());
		mask.setBackground(Config.getTheme().getBgRowSelectable());
		displayLabel.setForeground(Config.getTheme().getColorTextAlert());
		displayLabel.setBackground(Config.getTheme().getBgRowSelectable());
		// Set only after createInternalText, since result gains its default padding there; spaces
		// show as '#' so blank positions stay visible.
		displayLabel.setText(result.replaceAll(" ", "#"));
	}


	private void createInternalText(MultiColumnTextComposite common, MultiColumnTextComposite special) {
		// Holds only defined positions (subfield 'c'). Fetching them also pads result, which must
		// happen before any getValue call below.
		RecMarcSubfieldRecord[] pos008 = getPositionWithoutUndefined(recordType, typeMat);
		SearchRecMarcSubfield search = SearchRecMarcSubfield.getInstance();
		int commonPos = 0;
		
		if (recordType == 'b') { // common positions have typeMat 'a'
			int undefineCount = 0;
			if (pos008.length > 0) {
				for (int i=0; i < pos008.length; i++) {
					// Counts the common positions to size the common panel; the special panel is
					// sized for the rest of pos008, with undefineCount staying 0 because pos008
					// already leaves out undefined positions.
					if (pos008[i].getTypeMat() == 'a' && pos008[i].getSubfield() == 'c') {
						commonPos++;
					}
				} // for
				common.allocateLabel(commonPos);
				special.allocateLabel(pos008.length-commonPos-undefineCount);
			}
		} else {
			// Other record types put every position in the common panel and allocate nothing in
			// the special one.
			commonPos = pos008.length;
			common.allocateLabel(commonPos);
		}
		
		if (pos008.length > 0) {
			List aList = new ArrayList();
			List sList = new ArrayList();
			
			for (int i=0; i < pos008.length; i++) {
				RecMarcSubfieldRecord posRec = pos008[i];
				int textStyle = NORMAL_TEXT;
				String[] check = new String[1];
				MultiColumnTextComposite[] selectedPanel = new MultiColumnTextComposite[1];
				String strPos = StringOperator.fillNumberZero(String.valueOf(posRec.getPosition()), 2);
				String addPosition = "";
							
				if (isShowPosition()) {
					addPosition = strPos + " ";
				}

				// aList and sList gain a label in the same iteration that adds an input to the
				// matching panel, so labels and inputs keep the same order.
				if (recordType == 'b') {
					if(posRec.getTypeMat() == 'a') {
						aList.add(addPosition + posRec.getDefaultDesc());
						selectedPanel[0] = common;
					} else if(posRec.getTypeMat() == typeMat) {
						sList.add(addPosition + posRec.getDefaultDesc());
						selectedPanel[0] = special;
					} else {
						/*
						 * Control field 008 positions not matching the record's typeMat are skipped.
						 */
						continue;
					}
				} else {
					aList.add(addPosition + posRec.getDefaultDesc());
					selectedPanel[0] = common;
				}

				// Position 0 pads to "00", which "00".indexOf matches, so the first position gets
				// the date input; other positions are classified by their code list.
				if ("00".indexOf(strPos) > -1) {
					textStyle = CARLENDAR_TEXT;
				} else {
					RecCtlMarcCodeRecord[] codes = search.getRecCtlMarcCodeList(posRec.getRecMarcId());
					// A position with this id gets the digit-sequence input whatever its codes
					// are.
					if (posRec.getRecMarcId() == 2066) {
						textStyle = SPCL_RUNTIME_TEXT;
					} else if (codes.length > 0) {
						// Codes are joined so their total length can be compared with their count.
						// For a 3-character position with codes "a", "b", "c" the join "abc" has
						// length 3, equal to the count, so ANYMATCH applies. Codes "eng" and "fre"
						// join to length 6, not 2, giving EXACTMATCH. Single-character positions
						// always use EXACTMATCH.
						check[0]="";
						for(int c=0;c<codes.length;c++) {
							String s = check[0];
							check[0] = s + codes[c].getCode();							
						}
						
						if (posRec.getLength() > 1) {
							if (check[0].length() == codes.length) {
								textStyle = ANYMATCH_TEXT;
							} else {
								textStyle = EXACTMATCH_TEXT;								
							}
						} else {
							textStyle = EXACTMATCH_TEXT;							
						}
					} else {
						// No code list: a plain text input limited only by the position's width.
						textStyle = NORMAL_TEXT;
						check[0] = null;
					}
				}
				
				if (textStyle == EXACTMATCH_TEXT) { // single-character position or codes longer than one character
					final FilterText text = selectedPanel[0].createFilterText(SWT.BORDER);
					text.getTextControl().setText(getValue(posRec.getPosition(), posRec.getLength()));
					RecCtlMarcCodeRecord[] codes = search.getRecCtlMarcCodeList(posRec.getRecMarcId());
					for(int c=0;c<codes.length;c++) {
						// Empty codes and codes starting with '#' register a space as the accepted
						// value, matching the preview, where '#' stands for a blank.
						if (codes[c].getCode().length() == 0 || codes[c].getCode().charAt(0) == '#') {
							text.addVerifyData(" ", codes[c].getDefaultDesc());
						} else {
							text.addVerifyData(codes[c].getCode(), codes[c].getDefaultDesc());
						}
					}
					// Caps input at the position's width, so setResult gets no more characters
					// than the slot holds.
					text.setTextLimit(posRec.getLength());
					text.getTextControl().setFont(Config.getTheme().getFontText());
					// posRec is a new local on each iteration, so each listener keeps its own
					// position and width when it writes into result.
					text.getTextControl().addModifyListener(new ModifyListener() {
						public void modifyText(ModifyEvent e) {
							setResult(text.getTextControl().getText(), posRec.getPosition(), posRec.getLength());
						}
					});
					// The EXACTMATCH and ANYMATCH inputs differ only in the first flag passed
					// here: false for EXACTMATCH, true for ANYMATCH.
					text.addVerifySequence(false, true);
				} else if (textStyle == CARLENDAR_TEXT) { // position 00, date entered
					final Text text = selectedPanel[0].createText(SWT.BORDER);
					text.setText(getValue(posRec.getPosition(), posRec.getLength()));
					text.setTextLimit(posRec.getLength());
					text.addModifyListener(new ModifyListener() {
						public void modifyText(ModifyEvent e) {
							setResult(text.getText(), posRec.getPosition(), posRec.getLength());
						}
					});
					text.addMouseListener(new MouseAdapter() {
						public void mouseDoubleClick(MouseEvent e) {
							// The calendar is seeded from the current text when that text is all
							// digits or empty. The chosen date replaces the text, which fires the
							// modify listener above and so updates result.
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
							String after = StringOperator.getTextVerify(text.getText(), e);
							// Accepts an edit only if the text it would leave is all digits or
							// empty.
							e.doit = after.matches("\\d*");
						}
					});
				} else if (textStyle == ANYMATCH_TEXT) { // CtlMarcCode length == 1
					final FilterText text = selectedPanel[0].createFilterText(SWT.BORDER);
					text.getTextControl().setText(getValue(posRec.getPosition(), posRec.getLength()));
					RecCtlMarcCodeRecord[] codes = search.getRecCtlMarcCodeList(posRec.getRecMarcId());
					for(int c=0;c<codes.length;c++) {
						if (codes[c].getCode().length() == 0 || codes[c].getCode().charAt(0) == '#') {
							text.addVerifyData(" ", codes[c].getDefaultDesc());
						} else {
							text.addVerifyData(codes[c].getCode(), codes[c].getDefaultDesc());
						}
					}
					text.setTextLimit(posRec.getLength());
					text.getTextControl().setFont(Config.getTheme().getFontText());
					text.getTextControl().addModifyListener(new ModifyListener() {
						public void modifyText(ModifyEvent e) {
							setResult(text.getTextControl().getText(), posRec.getPosition(), posRec.getLength());
						}
					});
					text.addVerifySequence(true, true);
				} else if (textStyle == SPCL_RUNTIME_TEXT) {
					final FilterText text = selectedPanel[0].createFilterText(SWT.BORDER);
					text.getTextControl().setText(getValue(posRec.getPosition(), posRec.getLength()));
					RecCtlMarcCodeRecord[] codes = search.getRecCtlMarcCodeList(posRec.getRecMarcId());
					for(int c=0;c<codes.length;c++) {
						// Codes whose English description is "Digit" are left out of the value
						// list, so the list holds only the other codes.
						if (!codes[c].getEngDesc().equals("Digit")) {
							text.addVerifyData(codes[c].getCode(), codes[c].getDefaultDesc());
						}
					}
					text.setTextLimit(posRec.getLength());
					text.getTextControl().setFont(Config.getTheme().getFontText());
					text.getTextControl().addModifyListener(new ModifyListener() {
						public void modifyText(ModifyEvent e) {
							setResult(text.getTextControl().getText(), posRec.getPosition(), posRec.getLength());
						}
					});
					text.addVerifyDigitSequence();
				} else {
					final Text text = selectedPanel[0].createText(SWT.BORDER);
					text.setText(getValue(posRec.getPosition(), posRec.getLength()));
					text.setTextLimit(posRec.getLength());
					text.addModifyListener(new ModifyListener() {
						public void modifyText(ModifyEvent e) {
							setResult(text.getText(), posRec.getPosition(), posRec.getLength());
						}
					});
				}
				
			} // for

			// Each panel receives its labels in the order its inputs were created.
			common.layout(1, (String[])aList.toArray(new String[aList.size()]), 200, 120);
			common.setBackground(Config.getTheme().getBgBase());

			if (special != null) {
				special.layout(1, (String[])sList.toArray(new String[sList.size()]), 200, 120);
				special.setBackground(Config.getTheme().getBgBase());
			}
		}
	}
	
	/**
	 * This method is get position records without undefined position.
	 * @param recordType
	 * @param typeMat
	 * @return records without undefined position
	 */
	private RecMarcSubfieldRecord[] getPositionWithoutUndefined(char recordType, char typeMat) {
		SearchRecMarcSubfield search = SearchRecMarcSubfield.getInstance();
		int undefCount = 0;
		RecMarcSubfieldRecord[] temp;
		
		// For 'b' records the lookup takes positions of all material types for typeMat; other
		// record types use the plain 008 list.
		if(recordType == 'b') {
			temp = search.getRecMarcSubfieldRecordsIncludeAllTypes(recordType, "008", typeMat);
			for(int i=0;i<temp.length;i++) {
				if(temp[i].getSubfield() != 'c') {
					undefCount++;
				}
			}
		} else {
			temp = search.getRecMarcSubfieldRecords(recordType, "008");	
			for(int i=0;i<temp.length;i++) {
				if(temp[i].getSubfield() != 'c') {
					undefCount++;
				}
			}
		}
		
		// Sized for the defined positions only; undefined ones are skipped below but still count
		// toward the field length.
		RecMarcSubfieldRecord[] pos = new RecMarcSubfieldRecord[temp.length-undefCount];
		
		int posCount=0;
		int length=0;
		for(int i=0;i<temp.length;i++) {
			// Ends as the furthest end of any record, defined or not; e.g. a last position 39 of
			// width 1 gives 40.
			length = Math.max(length, temp[i].getPosition()+temp[i].getLength());
			if(temp[i].getSubfield() == 'c') {
				pos[posCount++] = temp[i];
				String preferredCode = "";
				RecCtlMarcCodeRecord[] codes = search.getRecCtlMarcCodeList(temp[i].getRecMarcId());
				/*
				 * Build the default value for this position of field 008.
				 */
				if(codes.length == 0){
					// Without codes the default is all blanks across the position's width.
					preferredCode = StringOperator.fillBehind(' ', "", temp[i].getLength());
				} else {
					// The first code is the default, and an empty code counts as a blank.
					String code = codes[0].getCode();
					if(code.length() == 0) {
						code = " ";
					}
					// A one-character code on a wider position is repeated, e.g. "n" over width 3
					// gives "nnn"; otherwise the code is padded with spaces to the width.
					if(code.length()==1 && temp[i].getLength() > 1) {
						preferredCode = StringOperator.fillBehind(code.charAt(0), "", temp[i].getLength());
					} else {
						preferredCode = StringOperator.fillBehind(' ', code, temp[i].getLength());
					}
				}
				
				// The defaults only extend result. A position starting exactly at its end is
				// appended whole. A position straddling the end appends just the missing tail,
				// e.g. result length 20 with position 18 and width 6 appends
				// preferredCode.substring(2). Characters already in result, such as those from
				// data, are not replaced by these two branches.
				if(temp[i].getPosition() == result.length()) {
					result += preferredCode;
				} else if(temp[i].getPosition() < result.length() && (temp[i].getPosition()+temp[i].getLength()) > result.length()) {
					result += preferredCode.substring(result.length()-temp[i].getPosition());
				} else {
					// A position starting past the end gets space padding from fillFront in front
					// of its default, so the default lands at its own offset.
					result += StringOperator.fillFront(' ', preferredCode, temp[i].getPosition()-result.length()+preferredCode.length());
				}
			}
		}	
		// Keeps the length of the record type's 008, the end of its last position (40, 32 for
		// holdings). The substring throws unless result is at least that long.
		result = result.substring(0,length);
		return pos;

	}
	
	public boolean isShowPosition() {
		return showPosition;
	}

	public void setShowPosition(boolean showPosition) {
		this.showPosition = showPosition;
	}

	/**
	 * Runs after getPositionWithoutUndefined has extended result, so the slice is normally
	 * present; an empty result gives blanks instead.
	 */
	private String getValue(int position, int length) {
		if (result != null && result.length() > 0) {
			return result.substring(position, position + length);
		}
		return "          ".substring(0, length);
	}
	
	private void setResult(String codes, int position, int length){
		// A null text leaves result unchanged but still refreshes the preview.
		if (codes != null) {
			// A 40-character position spans the whole field, so its text replaces result outright
			// instead of being spliced in.
			if(length == 40) {
				result = codes;
			} else {
				// Example: result "abcdef" at position 2 with width 2 and text "x" becomes "ab" +
				// "x " + "ef" = "abx ef", shown in the preview as "abx#ef".
				result = result.substring(0, position) + StringOperator.fillBehind(' ', codes, length) + result.substring(position+length);
			}
		}
		displayLabel.setText(result.replaceAll(" ", "#"));
	}
	
}
