/*
 * A modal SWT dialog that shows one record-editor row (tag, two indicators, data) and lets the
 * user edit only the data text. open() builds the widgets through createContents, then runs the
 * event loop until the shell is disposed by OK, by Cancel, or at once when the tag fails
 * LMValidator.isTagValid, and returns result. result starts as the caller's array, so Cancel or an
 * unchanged OK hands back that same array, while OK with changed text builds a new four-element
 * row. Typing in the data field runs the text through Substitution and, for data tags,
 * re-highlights subfields; tag 856 rows with a "|u" subfield also get a button that opens the URL.
 */
package com.lm.common.recordmanager.recordeditor.detail;

import com.lm.common.config.Config;
import com.lm.common.recordmanager.recordeditor.detail.impl.CommonMethodForREDetail;
import com.lm.common.recordmanager.recordeditor.impl.Substitution;
import com.lm.common.validator.LMValidator;
import com.swtdesigner.SWTResourceManager;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class InputDialogForREDetail extends org.eclipse.swt.widgets.Dialog {
	private Shell shell;

	private Label lbTag;

	private Label lbInd1;

	private Label lbInd2;

	private Label lbData;

	private Text txtTag;

	private Text txtInd1;

	private Text txtInd2;

	private StyledText txtData;

	private Button btnOK;

	private Button btnCancel;

	/**
	 * Input row: index 0 tag, 1 and 2 indicators, 3 data; index 3 is always read, and indexes 1
	 * and 2 are read for data tags.
	 */
	private String[] dataRow;

	private char tagType; // data, control or variable non-MARC

	private char recType; // bib, item, patron

	public static char CONTROL_TAG = 'c';

	public static char DATA_TAG = 'd';
	
	public static char VAR_NON_MARC = 'v';

	/**
	 * Value returned by open; it aliases dataRow until OK with changed text replaces it.
	 */
	protected String[] result;

	private ResourceBundle messages;
	
	public static final int ARRAY_SIZE_DATAROW = 4;

	private Button btnUrl;

	/**
	 * Dialog to view and input data for each row of record editor.
	 */
	public InputDialogForREDetail(Shell parent, int style, String[] tag,
			char tagType, char recType) {
		super(parent, style);
		dataRow = tag;
		// Sharing the caller's array means closing by Cancel or the title bar returns the row
		// unchanged.
		result = tag;
		this.tagType = tagType;
		this.recType = recType;
		messages = ResourceBundle.getBundle(
				"com.lm.common.recordmanager.recordeditor.message.MessagesBundleREView",
				new Locale(Config.getLanguage(), Config.getCountry()));
	}

	/**
	 * Open the dialog
	 */
	public String[] open() {
		createContents();
		shell.layout();
		shell.open();
		Display display = shell.getDisplay();
		// Return data in the data row  if the tag is invalid 
		if (!LMValidator.isTagValid(dataRow[0], recType)) {
			// The shell is already open here, so disposing it lets the loop below exit at once and
			// the row cannot be edited.
			shell.dispose();
		}
		// Blocks the caller until OK, Cancel or the check above disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog
	 */
	protected void createContents() {
		Shell parent = getParent();
		shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setText(messages.getString("InputDialogTitle"));
		FormLayout dialogShellLayout = new FormLayout();
		dialogShellLayout.marginHeight = 5;
		dialogShellLayout.marginWidth = 5;
		dialogShellLayout.spacing = 5;
		shell.setLayout(dialogShellLayout);
		shell.setSize(360, 246);

		lbTag = new Label(shell, SWT.NONE);
		lbTag.setBackground(Config.getTheme().getBgBase());
		lbTag.setFont(SWTResourceManager.getFont("Microsoft Sans Serif", 10,
				SWT.NONE));
		FormData lbTagLData = new FormData();
		lbTagLData.left = new FormAttachment(0, 0);
		lbTagLData.top = new FormAttachment(0, 0);
		lbTag.setLayoutData(lbTagLData);
		if (tagType == VAR_NON_MARC) {
			// display "variable field" instead of "tag"
			lbTag.setText(messages.getString("VariableField"));
		} else {
			lbTag.setText(messages.getString("Tag"));
		}

		txtTag = new Text(shell, SWT.BORDER);
		// Tag and indicator fields are read-only, so OK copies their original values into the new
		// row.
		txtTag.setEnabled(false);

		FormData txtTagLData = new FormData();
		txtTagLData.left = new FormAttachment(lbTag, 0);
		txtTagLData.top = new FormAttachment(0, 0);
		txtTag.setLayoutData(txtTagLData);
		txtTag.setText(dataRow[0]);

		// Indicator widgets exist only for data tags; for other types txtInd1 and txtInd2 stay
		// null, which is why OK reads them only in the DATA_TAG branch.
		if (tagType == DATA_TAG) {
			lbInd1 = new Label(shell, SWT.NONE);
			lbInd1.setBackground(Config.getTheme().getBgBase());
			lbInd1.setFont(SWTResourceManager.getFont("Microsoft Sans Serif",
					10, SWT.NONE));
			FormData lbInd1LData = new FormData();
			lbInd1LData.left = new FormAttachment(txtTag, 0);
			lbInd1LData.top = new FormAttachment(0, 0);
			lbInd1.setLayoutData(lbInd1LData);
			lbInd1.setText(messages.getString("Ind1"));

			txtInd1 = new Text(shell, SWT.BORDER);
			txtInd1.setEnabled(false);
			FormData txtInd1LData = new FormData();
			txtInd1LData.left = new FormAttachment(lbInd1, 0);
			txtInd1LData.top = new FormAttachment(0, 0);
			txtInd1.setLayoutData(txtInd1LData);
			txtInd1.setText(dataRow[1]);

			lbInd2 = new Label(shell, SWT.NONE);
			lbInd2.setBackground(Config.getTheme().getBgBase());
			lbInd2.setFont(SWTResourceManager.getFont("Microsoft Sans Serif",
					10, SWT.NONE));

			FormData lbInd2LData = new FormData();
			lbInd2LData.left = new FormAttachment(txtInd1, 0);
			lbInd2LData.top = new FormAttachment(0, 0);
			lbInd2.setLayoutData(lbInd2LData);
			lbInd2.setText(messages.getString("Ind2"));

			txtInd2 = new Text(shell, SWT.BORDER);
			txtInd2.setEnabled(false);
			FormData txtInd2LData = new FormData();
			txtInd2LData.left = new FormAttachment(lbInd2, 0);
			txtInd2LData.top = new FormAttachment(0, 0);
			txtInd2.setLayoutData(txtInd2LData);
			txtInd2.setText(dataRow[2]);
		}

		lbData = new Label(shell, SWT.NONE);
		lbData.setBackground(Config.getTheme().getBgBase());
		lbData.setFont(SWTResourceManager.getFont("Microsoft Sans Serif", 10,
				SWT.NONE));
		FormData lbDataLData = new FormData();
		lbDataLData.left = new FormAttachment(0, 0);
		lbDataLData.top = new FormAttachment(txtTag, 0);
		lbData.setLayoutData(lbDataLData);
		lbData.setText(messages.getString("Data"));

		txtData = new StyledText(shell, SWT.MULTI | SWT.BORDER | SWT.WRAP
				| SWT.V_SCROLL);
		txtData.setFont(SWTResourceManager.getFont("Microsoft Sans Serif", 10,
				SWT.NONE));
		FormData txtDataLData = new FormData();
		txtDataLData.left = new FormAttachment(0, 0);
		txtDataLData.top = new FormAttachment(lbData, 0);
		// The data area stretches to the right edge and stops 30 px above the bottom, leaving a
		// strip for the buttons.
		txtDataLData.right = new FormAttachment(100, 100, 0);
		txtDataLData.bottom = new FormAttachment(100, 100, -30);
		txtData.setLayoutData(txtDataLData);
		txtData.setText(dataRow[3]);
		if (tagType == DATA_TAG) {
			CommonMethodForREDetail.highlightSubfield(txtData);
		}
		btnOK = new Button(shell, SWT.FLAT);
		btnOK.setFont(SWTResourceManager.getFont("Microsoft Sans Serif", 10,
				SWT.BOLD));
		FormData btnOkLData = new FormData();
		// OK spans 145 to 75 px from the right edge; Cancel spans 70 to 0 px, so they sit side by
		// side.
		btnOkLData.left = new FormAttachment(100, 100, -145);
		btnOkLData.top = new FormAttachment(txtData, 0);
		btnOkLData.right = new FormAttachment(100, 100, -75);
		btnOK.setLayoutData(btnOkLData);
		btnOK.setText("&OK");

		btnCancel = new Button(shell, SWT.FLAT);
		btnCancel.setFont(SWTResourceManager.getFont("Microsoft Sans Serif",
				10, SWT.BOLD));
		FormData btnCancelLData = new FormData();
		btnCancelLData.right = new FormAttachment(100, 100, 0);
		btnCancelLData.left = new FormAttachment(100, 100, -70);
		btnCancelLData.top = new FormAttachment(txtData, 0);
		btnCancel.setLayoutData(btnCancelLData);
		btnCancel.setText("&Cancel");
		shell.setDefaultButton(btnOK);

		// The URL button needs tag 856 and a "|u" in the data.
		if (dataRow[0].equals("856") && (dataRow[3].indexOf("|u") > -1)) {
			// Splitting on "|" plus any character drops trailing empty pieces, so data of just
			// "|u" gives an empty array and no button.
			if (dataRow[3].split("\\|.").length > 0) {
				btnUrl = new Button(shell, SWT.FLAT);
				btnUrl.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						/**
						 * OPEN URL BUTTON EVENT LISTENER
						 */
						String url = "http://";
						String[] splitData = dataRow[3].split("\\|.");
						for (int i = 0; i < splitData.length; i++) {
							if (dataRow[3].indexOf(splitData[i]) > dataRow[3]
									.indexOf("|u")) {
								url = splitData[i];
								if (url.indexOf("://") < 0 || url.equals("")) {
									url = "http://" + url;
								}
								break;
							}
						}
						try {
							// new URI rejects characters such as spaces with URISyntaxException;
							// toASCIIString escapes any non-ASCII characters.
							String target = new URI(url.trim()).toASCIIString();
							// rundll32 with url.dll,FileProtocolHandler is a Windows command that
							// opens the target in its default handler; where the program is absent
							// exec throws IOException, which is only printed.
							Runtime.getRuntime().exec(
									new String[] { "rundll32",
											"url.dll,FileProtocolHandler",
											target });
						} catch (URISyntaxException e1) {
							System.out.println("Can not open URL");
							e1.printStackTrace();
						} catch (IOException e1) {
							System.out.println("Can not open URL");
							e1.printStackTrace();
						}
					}
				});
				FormData btnUrlLData = new FormData();
				btnUrlLData.left = new FormAttachment(0, 0);
				btnUrlLData.top = new FormAttachment(txtData, 0);
				btnUrl.setLayoutData(btnUrlLData);
				btnUrl.setFont(SWTResourceManager.getFont(
						"Microsoft Sans Serif", 10, SWT.BOLD));
				btnUrl.setText("Go to &URL");
			}
		}
		txtData.addKeyListener(new KeyListener() {

			public void keyPressed(KeyEvent e) {
				// Arrow and modifier keys skip substitution, so moving the caret does not rewrite
				// the text.
				if ((e.keyCode == SWT.ARROW_LEFT)
						|| (e.keyCode == SWT.ARROW_RIGHT)
						|| (e.keyCode == SWT.ARROW_UP)
						|| (e.keyCode == SWT.ARROW_DOWN)
						|| (e.keyCode == SWT.CTRL) || (e.keyCode == SWT.ALT)
						|| (e.keyCode == SWT.SHIFT)) {
					return;
				}
				// The caret is saved first because setText resets it.
				int currentCursor = txtData.getCaretOffset();
				String afterConvert = Substitution.getInstance()
						.convertTextWithSubstitute(txtData.getText());
				if (!txtData.getText().equals(afterConvert)) {
					txtData.setText(afterConvert);
					// When substitution changed the text the old offset may no longer fit, so the
					// caret goes to the end; otherwise it is put back where it was.
					txtData.setSelection(afterConvert.length());
				} else {
					txtData.setSelection(currentCursor);
				}
			}

			// Highlighting runs on release so it sees the text after the key and any substitution
			// are applied.
			public void keyReleased(KeyEvent e) {
				if (tagType == DATA_TAG) {
					CommonMethodForREDetail.highlightSubfield(txtData);
				}
			}

		});
		/**
		 * OK BUTTON EVENT LISTENER
		 */
		btnOK.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				
				// A new row is returned only if the user changed the data
				String data = dataRow[3];

				// Only the data text is compared; editing it and typing it back to the original
				// counts as no change.
				if (!txtData.getText().equals(data)) {
					if (tagType == CONTROL_TAG) {
						// Control and variable non-MARC rows carry empty indicators; only data
						// tags copy them from the disabled fields.
						result = new String[ARRAY_SIZE_DATAROW];
						result[0] = txtTag.getText();
						result[1] = "";
						result[2] = "";
						result[3] = txtData.getText();

					} else if (tagType == DATA_TAG) {
						result = new String[ARRAY_SIZE_DATAROW];
						result[0] = txtTag.getText();
						result[1] = txtInd1.getText();
						result[2] = txtInd2.getText();
						result[3] = txtData.getText();
						data = txtData.getText();
					}else if (tagType == VAR_NON_MARC) {
						result = new String[ARRAY_SIZE_DATAROW];
						result[0] = txtTag.getText();
						result[1] = "";
						result[2] = "";
						result[3] = txtData.getText();
					}
					
					

				} else {
					result = dataRow;
				}
				// Disposing ends the loop in open, which then returns result.
				shell.dispose();
			}
		});
		/**
		 * CANCEL BUTTON EVENT LISTENER
		 */
		btnCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Cancel leaves result as set in the constructor, the caller's own array.
				shell.dispose();
			}
		});

	}

}
