/*
 * A modal SWT dialog that creates or edits one serial issue and the copies that belong to it. The
 * constructor loads the issue's check-in record, whose 85x pattern drives the chronology and
 * enumeration inputs. open builds the widgets, sets the copy buttons, wires the listeners and runs
 * the event loop, then returns the working record, or null if the dialog was left without OK. Copy
 * add, edit and delete go through IssueCopyEditorDialog and DeleteIssueCopyDialog, change
 * newCopies and redraw the table from it. OK validates the input and calls saveIssue, which writes
 * the form fields, a built 86x string and the copy list back into the working record.
 */
package com.lm.serials.checkin.issue.ui;

import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.lmoperator.TableSortColumn;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.dialog.LmCalendar;
import com.lm.serials.common.CheckInRecord;
import com.lm.serials.common.IssueCopyRecord;
import com.lm.serials.common.IssueRecord;
import com.lm.serials.common.SerialUtility;
import com.lm.serials.common.ui.ChronoComposite;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * The dialog keeps all edits in its own IssueRecord and copy list until OK, so the caller sees no
 * change unless open returns a record.
 */
public class IssueEditorDialog extends Dialog {
	
	/**
	 * Only these two values are tested. createContents treats any value other than MODE_EDIT as
	 * insert, while saveIssue applies its insert handling only when the mode equals MODE_INSERT.
	 */
	public static final int MODE_INSERT = 0;
	public static final int MODE_EDIT = 1;
	
	/**
	 * Working record that open returns. The shell-closed listener and the Cancel button set it to
	 * null when the dialog ends without a successful OK.
	 */
	private IssueRecord newIssue = new IssueRecord();
	/**
	 * Source of the table rows. After the user sorts the table, its row order can differ from this
	 * list's order.
	 */
	private ArrayList<IssueCopyRecord> newCopies = new ArrayList<IssueCopyRecord>();
	/**
	 * Set only after the OK checks pass. It must be true before shellClosed runs, or the saved
	 * record is discarded.
	 */
	private boolean isOk=false;
	
	private int mode = MODE_INSERT;
	/**
	 * Starts at the time the dialog is built. getStrDate seeds the expected-date text from it, and
	 * the date picker opens at its time and moves it to the picked date. loadIssue changes only
	 * the text, not this calendar.
	 */
	private Calendar cal= Calendar.getInstance(Locale.US);
	/**
	 * Captions and warnings come from this bundle, resolved for the configured language and
	 * country.
	 */
	private ResourceBundle messages= ResourceBundle.getBundle("com.lm.serials.checkin.message.MessageIssueResources", new Locale(Config.getLanguage(), Config.getCountry()));
	
	private Shell shell;
	private Composite composite;
	
	private Text issueInfoText;
	private Label numberOfCopyLabel;
	private Text numberOfCopyText;
	private Label issueTypeLabel;
	private Text issueTypeText;
	private Group dateGroup;
	private Label lbPublic;
	private Text txPublic;
	private Label lbPrivate;
	private Text txPrivate;
	private Label urlLabel;
	private Text urlText;
	private Group issueCopyGroup;
	private Button okButton;
	private Button cancelButton;
	private Text txChrono;
	private Text txEnum;
	private Text txAltEnum;
	private Label expectedDateLabel;
	private Text expectedDateText;
	private Button expectedDateButton;
	private EnumCaptionComp comp;
	private ChronoComposite chrono;
	private Table issueCopyTable;
	private Button addIssueCopyButton;
	private Button editIssueCopyButton;
	private Button deleteIssueCopyButton;
	
	/**
	 * Holds the latest result of IssueCopyEditorDialog; null means that dialog returned nothing
	 * and the list is left alone.
	 */
	private IssueCopyRecord issueCopyRecord;
	/**
	 * Passed unchanged to every IssueCopyEditorDialog that this dialog opens.
	 */
	private int bibid;
	/**
	 * Its getMarc_85x value configures both the ChronoComposite and the EnumCaptionComp.
	 */
	private CheckInRecord chkin;

	/**
	 * Create the dialog
	 */
	public IssueEditorDialog(Shell parent, IssueRecord issue, int mode, int bibid) {
		// The Dialog superclass only records the parent here; the real Shell is created later in
		// createContents.
		super(parent, SWT.NONE);
		
		this.bibid = bibid;
		this.mode=mode;
		
		// createContents calls chkin.getMarc_85x(), so this lookup must return a record before
		// open is called.
		this.chkin= ModelDbConnector.retrieveCheckIn(issue.getChkinid(), issue.getUnit_type());
		
		// The values go into the dialog's own IssueRecord instance, so open returns that object
		// and not the issue argument.
		this.newIssue.set(issue);
		// newCopies is a list of its own, of newIssue's copies of the issue's copies (edits must not
		// change the revision they came from). saveIssue writes it back into newIssue, and
		// deleteIssueCopy rebuilds it.
		this.newCopies.addAll(newIssue.getIssuecopies());
	}
	
	/**
	 * Blocks the caller until the dialog's shell is disposed.
	 */
	public IssueRecord open() {
		// The order matters. setButtonEnable and registerListener both reach widgets that exist
		// only after createContents has run.
		createContents();
		setButtonEnable();
		
		registerListener();
		
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// A local event loop. The method returns only after OK, Cancel or the window close box
		// disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		// This is null after Cancel or a close without OK, because both paths clear newIssue
		// first.
		return newIssue;
	}

	/**
	 * Create contents of the dialog
	 */
	protected void createContents() {	
		// APPLICATION_MODAL blocks input to the other windows while the dialog is open.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(messages.getString("NewIssue"));
		shell.setLayout(new FormLayout());
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setSize(580, 540);
		shell.setFont(Config.getTheme().getFontText());
		
		composite = new Composite(shell, SWT.NONE);
		composite.setBackground(Config.getTheme().getBgBase());
		FormData fd_composite = new FormData();
		fd_composite.top = new org.eclipse.swt.layout.FormAttachment(0,0);
		fd_composite.bottom = new org.eclipse.swt.layout.FormAttachment(100,0);
		fd_composite.left= new org.eclipse.swt.layout.FormAttachment(0,0);
		fd_composite.right = new org.eclipse.swt.layout.FormAttachment(100,0);
		composite.setLayoutData(fd_composite);
		composite.setLayout(new FormLayout());
		
		// The header differs by mode. Edit mode shows read-only issue info and copy count, and
		// insert mode shows the disabled unit-type field. The fields of the other branch stay
		// null, which is why the copy-button listeners test the mode before touching
		// numberOfCopyText.
		if (mode == MODE_EDIT) {
			shell.setText(messages.getString("EditIssue"));
			issueInfoText = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
			FormData fd_issueInfoText = new FormData();
			fd_issueInfoText.top = new org.eclipse.swt.layout.FormAttachment(0,10);
			fd_issueInfoText.bottom = new org.eclipse.swt.layout.FormAttachment(0,30);
			fd_issueInfoText.left= new org.eclipse.swt.layout.FormAttachment(0,10);
			fd_issueInfoText.right = new org.eclipse.swt.layout.FormAttachment(50,70);
			issueInfoText.setLayoutData(fd_issueInfoText);
			
			numberOfCopyLabel = new Label(composite, SWT.NONE);
			numberOfCopyLabel.setBackground(Config.getTheme().getBgBase());
			FormData fd_numberOfCopyLabel = new FormData();
			fd_numberOfCopyLabel.top = new org.eclipse.swt.layout.FormAttachment(issueInfoText, 3, SWT.TOP);
			fd_numberOfCopyLabel.bottom = new org.eclipse.swt.layout.FormAttachment(issueInfoText, 0, SWT.BOTTOM);
			fd_numberOfCopyLabel.left= new org.eclipse.swt.layout.FormAttachment(issueInfoText, 20, SWT.RIGHT);
			fd_numberOfCopyLabel.width = 100;
			numberOfCopyLabel.setLayoutData(fd_numberOfCopyLabel);
			numberOfCopyLabel.setText(messages.getString("NumCopy"));
			
			numberOfCopyText = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
			FormData fd_numberOfCopyText = new FormData();
			fd_numberOfCopyText.top = new org.eclipse.swt.layout.FormAttachment(issueInfoText, 0, SWT.TOP);
			fd_numberOfCopyText.bottom = new org.eclipse.swt.layout.FormAttachment(issueInfoText, 0, SWT.BOTTOM);
			fd_numberOfCopyText.width = 50;
			fd_numberOfCopyText.right = new org.eclipse.swt.layout.FormAttachment(100,-20);
			numberOfCopyText.setLayoutData(fd_numberOfCopyText);
		} else {
			issueTypeLabel = new Label(composite, SWT.NONE);
			issueTypeLabel.setBackground(Config.getTheme().getBgBase());
			FormData fd_issueTypeLabel = new FormData();
			fd_issueTypeLabel.top = new org.eclipse.swt.layout.FormAttachment(0,10);
			fd_issueTypeLabel.bottom = new org.eclipse.swt.layout.FormAttachment(0,30);
			fd_issueTypeLabel.left= new org.eclipse.swt.layout.FormAttachment(0,10);
			fd_issueTypeLabel.right = new org.eclipse.swt.layout.FormAttachment(0,70);
			issueTypeLabel.setLayoutData(fd_issueTypeLabel);
			issueTypeLabel.setText(messages.getString("Type"));
			
			issueTypeText = new Text(composite, SWT.BORDER);
			FormData fd_issueTypeText = new FormData();
			fd_issueTypeText.top = new org.eclipse.swt.layout.FormAttachment(issueTypeLabel, -2, SWT.TOP);
			fd_issueTypeText.bottom = new org.eclipse.swt.layout.FormAttachment(issueTypeLabel, -2, SWT.BOTTOM);
			fd_issueTypeText.left= new org.eclipse.swt.layout.FormAttachment(issueTypeLabel, 5, SWT.RIGHT);
			fd_issueTypeText.right = new org.eclipse.swt.layout.FormAttachment(issueTypeLabel, 130, SWT.RIGHT);
			issueTypeText.setLayoutData(fd_issueTypeText);
			// In insert mode the type field only displays the unit type name and is disabled, so
			// it is never read back.
			issueTypeText.setText(SerialUtility.getUnitTypeName(newIssue.getUnit_type()));
			issueTypeText.setEnabled(false);
		}
		
		// Holds the chronology inputs, 40 px from the top and across the left half. The
		// enumeration composite is attached to its right edge and its top.
		dateGroup = new Group(composite, SWT.NONE);
		FormData fd_datesGroup = new FormData();
		fd_datesGroup.top = new org.eclipse.swt.layout.FormAttachment(0,40);
		fd_datesGroup.height=60;
		fd_datesGroup.left=new org.eclipse.swt.layout.FormAttachment(0,10);
		fd_datesGroup.right = new org.eclipse.swt.layout.FormAttachment(50,0);
		dateGroup.setLayoutData(fd_datesGroup);
		dateGroup.setLayout(new FormLayout());
		dateGroup.setText("Date");
		
		expectedDateLabel = new Label(composite, SWT.NONE);
		expectedDateLabel.setBackground(Config.getTheme().getBgBase());
		FormData fd_expectedDateLabel = new FormData();
		// The expected-date row hangs 10 px below the date group, so moving that group moves the
		// row too.
		fd_expectedDateLabel.top = new org.eclipse.swt.layout.FormAttachment(dateGroup,10);
		fd_expectedDateLabel.left=new org.eclipse.swt.layout.FormAttachment(0,20);
		fd_expectedDateLabel.width=100;
		expectedDateLabel.setLayoutData(fd_expectedDateLabel);
		expectedDateLabel.setText(messages.getString("ExpectedDate"));
		
		expectedDateText = new Text(composite, SWT.BORDER);
		FormData fd_expectedDateText = new FormData();
		fd_expectedDateText.top = new org.eclipse.swt.layout.FormAttachment(dateGroup,10);
		fd_expectedDateText.left=new org.eclipse.swt.layout.FormAttachment(expectedDateLabel,10);
		fd_expectedDateText.width=80;
		expectedDateText.setLayoutData(fd_expectedDateText);
		// In insert mode this starts as the current date in yyyy/MM/dd form. In edit mode
		// loadIssue replaces it with the issue's expected date.
		expectedDateText.setText(getStrDate());
		
		expectedDateButton = new Button(composite, SWT.PUSH);
		expectedDateButton.setFont(Config.getTheme().getFontBold());
		FormData fd_expectedDateButton = new FormData();
		fd_expectedDateButton.top = new org.eclipse.swt.layout.FormAttachment(dateGroup,7);
		fd_expectedDateButton.left=new org.eclipse.swt.layout.FormAttachment(expectedDateText,5);
		fd_expectedDateButton.width=30;
		expectedDateButton.setLayoutData(fd_expectedDateButton);
		expectedDateButton.setText("...");
		
		// The chronology inputs are built from the check-in's 85x pattern. chronoDisplay,
		// saveIssue and the focus listeners read levels 1 to 3 from it.
		chrono = new ChronoComposite(dateGroup, chkin.getMarc_85x(), null, SWT.NONE, true);
		FormData fd_chrono = new FormData();
		fd_chrono.top = new org.eclipse.swt.layout.FormAttachment(0,0);
		fd_chrono.bottom = new org.eclipse.swt.layout.FormAttachment(100,0);
		fd_chrono.left = new org.eclipse.swt.layout.FormAttachment(0,0);
		fd_chrono.right = new org.eclipse.swt.layout.FormAttachment(100,0);
		chrono.setLayoutData(fd_chrono);
		
		// The enumeration inputs receive both the 85x pattern and the issue's current 86x string.
		// Their getTag86x output becomes the head of the saved 86x value.
		comp = new EnumCaptionComp(composite, SWT.NONE, chkin.getMarc_85x(), newIssue.getMarc_86x());
		comp.setBackground(Config.getTheme().getBgBase());
		FormData fd_comp = new FormData();
		fd_comp.top = new org.eclipse.swt.layout.FormAttachment(dateGroup, 0, SWT.TOP);
		fd_comp.height = 130;
		fd_comp.left=new org.eclipse.swt.layout.FormAttachment(dateGroup,10);
		fd_comp.right=new org.eclipse.swt.layout.FormAttachment(100,-10);
		comp.setLayoutData(fd_comp);
		
		// The notes and URL rows stack downward from the enumeration composite. The private note
		// row comes first, and each later row attaches to the label above it.
		lbPrivate = new Label(composite, SWT.NONE);
		lbPrivate.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbPrivate = new FormData();
		fd_lbPrivate.top=new org.eclipse.swt.layout.FormAttachment(comp,5);
		fd_lbPrivate.left=new org.eclipse.swt.layout.FormAttachment(0,20);
		fd_lbPrivate.width=60;
		lbPrivate.setLayoutData(fd_lbPrivate);
		lbPrivate.setText(messages.getString("Note.Private"));
		
		txPrivate = new Text(composite, SWT.BORDER);
		FormData fd_txPrivate = new FormData();
		fd_txPrivate.top = new org.eclipse.swt.layout.FormAttachment(comp,5);
		fd_txPrivate.left=new org.eclipse.swt.layout.FormAttachment(lbPrivate,10);
		fd_txPrivate.right=new org.eclipse.swt.layout.FormAttachment(100, -20);
		txPrivate.setLayoutData(fd_txPrivate);
		
		lbPublic = new Label(composite, SWT.NONE);
		lbPublic.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbPublic = new FormData();
		fd_lbPublic.top=new org.eclipse.swt.layout.FormAttachment(lbPrivate,10);
		fd_lbPublic.left=new org.eclipse.swt.layout.FormAttachment(0,20);
		fd_lbPublic.width=60;
		lbPublic.setLayoutData(fd_lbPublic);
		lbPublic.setText(messages.getString("Note.Public"));
		
		txPublic = new Text(composite, SWT.BORDER);
		FormData fd_txPublic = new FormData();
		fd_txPublic.top = new org.eclipse.swt.layout.FormAttachment(lbPrivate,10);
		fd_txPublic.left=new org.eclipse.swt.layout.FormAttachment(lbPublic,10);
		fd_txPublic.right=new org.eclipse.swt.layout.FormAttachment(100,-20);
		txPublic.setLayoutData(fd_txPublic);
		
		urlLabel = new Label(composite, SWT.NONE);
		urlLabel.setBackground(Config.getTheme().getBgBase());
		FormData fd_urlLabel = new FormData();
		fd_urlLabel.top=new org.eclipse.swt.layout.FormAttachment(lbPublic,10);
		fd_urlLabel.left=new org.eclipse.swt.layout.FormAttachment(0,20);
		fd_urlLabel.width=25;
		urlLabel.setLayoutData(fd_urlLabel);
		urlLabel.setText(messages.getString("URL"));
		
		urlText = new Text(composite, SWT.BORDER);
		FormData fd_urlText = new FormData();
		fd_urlText.top = new org.eclipse.swt.layout.FormAttachment(lbPublic,10);
		fd_urlText.left=new org.eclipse.swt.layout.FormAttachment(lbPublic,10);
		fd_urlText.width=200;
		urlText.setLayoutData(fd_urlText);
		
		// A read-only display group is not used here. The three texts hold editable chronology,
		// enumeration and alternative-enumeration strings, which the focus listeners refill and
		// saveIssue stores.
		Group grDisplay = new Group(composite,SWT.NONE);
		grDisplay.setBackground(Config.getTheme().getBgBase());
		FormData fd_grDisplay = new FormData();
		fd_grDisplay.top = new org.eclipse.swt.layout.FormAttachment(urlText,10);
		fd_grDisplay.left=new org.eclipse.swt.layout.FormAttachment(0,10);
		fd_grDisplay. right=new org.eclipse.swt.layout.FormAttachment(100,-10);
		fd_grDisplay.height=40;
		grDisplay.setLayoutData(fd_grDisplay);
		grDisplay.setLayout(new FormLayout());
		grDisplay.setText("Display");
		
		Label lbChrono = new Label(grDisplay, SWT.NONE);
		lbChrono.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbChrono = new FormData();
		fd_lbChrono.top = new org.eclipse.swt.layout.FormAttachment(0, 10);
		fd_lbChrono.left=new org.eclipse.swt.layout.FormAttachment(0,10);
		fd_lbChrono.width=55;
		lbChrono.setLayoutData(fd_lbChrono);
		lbChrono.setText(messages.getString("Display.Chrono"));
		
		txChrono = new Text(grDisplay, SWT.BORDER);
		FormData fd_txChrono = new FormData();
		fd_txChrono.top = new org.eclipse.swt.layout.FormAttachment(0, 8);
		fd_txChrono.left=new org.eclipse.swt.layout.FormAttachment(lbChrono,5);
		fd_txChrono.width=100;
		txChrono.setLayoutData(fd_txChrono);
		
		Label lbEnum = new Label(grDisplay, SWT.NONE);
		lbEnum.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbEnum = new FormData();
		fd_lbEnum.top = new org.eclipse.swt.layout.FormAttachment(0, 10);
		fd_lbEnum.left=new org.eclipse.swt.layout.FormAttachment(txChrono,10);
		fd_lbEnum.width=60;
		lbEnum.setLayoutData(fd_lbEnum);
		lbEnum.setText(messages.getString("Display.Enum"));
		
		txEnum = new Text(grDisplay, SWT.BORDER);
		FormData fd_txEnum = new FormData();
		fd_txEnum.top = new org.eclipse.swt.layout.FormAttachment(0,8);
		fd_txEnum.left=new org.eclipse.swt.layout.FormAttachment(lbEnum,5);
		fd_txEnum.width=100;
		txEnum.setLayoutData(fd_txEnum);
		
		Label lbAltEnum = new Label(grDisplay, SWT.NONE);
		lbAltEnum.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbAltEnum = new FormData();
		fd_lbAltEnum.top = new org.eclipse.swt.layout.FormAttachment(0, 10);
		fd_lbAltEnum.left=new org.eclipse.swt.layout.FormAttachment(txEnum,10);
		fd_lbAltEnum.width=50;
		lbAltEnum.setLayoutData(fd_lbAltEnum);
		lbAltEnum.setText(messages.getString("Display.AltEnum"));
		
		txAltEnum = new Text(grDisplay, SWT.BORDER);
		FormData fd_txAltEnum = new FormData();
		fd_txAltEnum.top = new org.eclipse.swt.layout.FormAttachment(0,8);
		fd_txAltEnum.left=new org.eclipse.swt.layout.FormAttachment(lbAltEnum,5);
		fd_txAltEnum.right=new org.eclipse.swt.layout.FormAttachment(100,-10);
		txAltEnum.setLayoutData(fd_txAltEnum);
		
		// The copy group runs from 5 px below the display group to 160 px below that group's
		// bottom edge.
		issueCopyGroup = new Group(composite, SWT.NONE);
		issueCopyGroup.setBackground(Config.getTheme().getBgBase());
		FormData fd_issueCopyGroup = new FormData();
		fd_issueCopyGroup.top = new org.eclipse.swt.layout.FormAttachment(grDisplay,5);
		fd_issueCopyGroup.bottom = new org.eclipse.swt.layout.FormAttachment(grDisplay,160,SWT.BOTTOM);
		fd_issueCopyGroup.left = new org.eclipse.swt.layout.FormAttachment(0,10);
		fd_issueCopyGroup.right = new org.eclipse.swt.layout.FormAttachment(100,-10);
		issueCopyGroup.setLayoutData(fd_issueCopyGroup);
		issueCopyGroup.setLayout(new FormLayout());
		issueCopyGroup.setText("Issue copy");
		
		// OK and Cancel are each 100 px wide, with their inner edges 10 px on either side of the
		// centre line.
		okButton = new Button(composite, SWT.NONE);
		okButton.setFont(Config.getTheme().getFontBold());
		FormData fd_okButton = new FormData();
		fd_okButton.bottom = new org.eclipse.swt.layout.FormAttachment(100,-10);
		fd_okButton.right = new org.eclipse.swt.layout.FormAttachment(50,-10);
		fd_okButton.width=100;
		okButton.setLayoutData(fd_okButton);
		okButton.setText("&OK");
		
		cancelButton = new Button(composite, SWT.NONE);
		cancelButton.setFont(Config.getTheme().getFontBold());
		FormData fd_cancelButton = new FormData();
		fd_cancelButton.bottom = new org.eclipse.swt.layout.FormAttachment(100,-10);
		fd_cancelButton.left = new org.eclipse.swt.layout.FormAttachment(50,10);
		fd_cancelButton.width=100;
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText("&Cancel");
		
		// Edit spans 50 px on each side of the centre, Add ends 60 px left of it and Delete starts
		// 60 px right of it. This leaves a 10 px gap on each side of Edit.
		addIssueCopyButton = new Button(issueCopyGroup, SWT.NONE);
		addIssueCopyButton.setFont(Config.getTheme().getFontBold());
		FormData fd_addIssueCopyButton = new FormData();
		fd_addIssueCopyButton.bottom = new org.eclipse.swt.layout.FormAttachment(100,-10);
		fd_addIssueCopyButton.right = new org.eclipse.swt.layout.FormAttachment(50,-60);
		fd_addIssueCopyButton.width = 100;
		addIssueCopyButton.setLayoutData(fd_addIssueCopyButton);
		addIssueCopyButton.setText("&Add");
		
		editIssueCopyButton = new Button(issueCopyGroup, SWT.NONE);
		editIssueCopyButton.setFont(Config.getTheme().getFontBold());
		FormData fd_editIssueCopyButton = new FormData();
		fd_editIssueCopyButton.bottom = new org.eclipse.swt.layout.FormAttachment(100,-10);
		fd_editIssueCopyButton.left = new org.eclipse.swt.layout.FormAttachment(50,-50);
	    fd_editIssueCopyButton.right = new org.eclipse.swt.layout.FormAttachment(50,50);
		editIssueCopyButton.setLayoutData(fd_editIssueCopyButton);
		editIssueCopyButton.setText("&Edit");
		
		deleteIssueCopyButton = new Button(issueCopyGroup, SWT.NONE);
		deleteIssueCopyButton.setFont(Config.getTheme().getFontBold());
		FormData fd_deleteIssueCopyButton = new FormData();
		fd_deleteIssueCopyButton.bottom = new org.eclipse.swt.layout.FormAttachment(100,-10);
		fd_deleteIssueCopyButton.left = new org.eclipse.swt.layout.FormAttachment(50,60);
		fd_deleteIssueCopyButton.width = 100;
		deleteIssueCopyButton.setLayoutData(fd_deleteIssueCopyButton);
		deleteIssueCopyButton.setText("&Delete");
		
		// Column 0 must stay the copy number, because editIssueCopy and deleteIssueCopy parse it
		// to find the matching record.
		issueCopyTable = new Table(issueCopyGroup, SWT.BORDER  | SWT.FULL_SELECTION | SWT.VIRTUAL);
		FormData fd_issueCopyTable = new FormData();
		fd_issueCopyTable.top = new org.eclipse.swt.layout.FormAttachment(0,10);
		fd_issueCopyTable.bottom = new org.eclipse.swt.layout.FormAttachment(addIssueCopyButton, -10, SWT.TOP);		
		fd_issueCopyTable.left = new org.eclipse.swt.layout.FormAttachment(0,10);
		fd_issueCopyTable.right = new org.eclipse.swt.layout.FormAttachment(100,-10);
		issueCopyTable.setLayoutData(fd_issueCopyTable);
		issueCopyTable.setForeground(Config.getTheme().getColorTextNorm());
		issueCopyTable.setBackground(Config.getTheme().getBgTable());
		issueCopyTable.setFont(Config.getTheme().getFontText());
		issueCopyTable.setLinesVisible(true);
		issueCopyTable.setHeaderVisible(true);
		
		TableColumn copyNumberColumn = new TableColumn(issueCopyTable, SWT.NONE);
		copyNumberColumn.setWidth(80);
		copyNumberColumn.setText("Copy#");
		
		TableColumn boundColumn = new TableColumn(issueCopyTable, SWT.NONE);
		boundColumn.setWidth(70);
		boundColumn.setText("Bound");
		
		TableColumn orderIdColumn = new TableColumn(issueCopyTable, SWT.NONE);
		orderIdColumn.setWidth(80);
		orderIdColumn.setText("Order Id");
		
		TableColumn statusColumn = new TableColumn(issueCopyTable, SWT.NONE);
		statusColumn.setWidth(100);
		statusColumn.setText("Status");
		
		TableColumn noteColumn = new TableColumn(issueCopyTable, SWT.NONE);
		noteColumn.setWidth(160);
		noteColumn.setText("Note");
		
		// Only edit mode fills the fields and rows from the issue; insert mode starts with an
		// empty copy table.
		if (mode == MODE_EDIT)
			loadIssue();
		
		// Sorting is set up after the rows are loaded, with the copy-number column given to both
		// calls. Because sorting can reorder rows, lookups go by copy number rather than by row
		// index.
		TableSortColumn tableSortColumn = TableSortColumn.prepareSortTable(issueCopyTable, copyNumberColumn);
		tableSortColumn.setColumnDigit(copyNumberColumn);
		}
	
	private void registerListener(){
		shell.addShellListener(new ShellListener() {
			
			@Override
			public void shellIconified(ShellEvent arg0) {
			}
			
			@Override
			public void shellDeiconified(ShellEvent arg0) {
			}
			
			@Override
			public void shellDeactivated(ShellEvent arg0) {
			}
			
			// This runs for every close, whether from shell.close() in the OK and Cancel handlers
			// or from the window's close box. Without a prior OK, the caller receives null.
			@Override
			public void shellClosed(ShellEvent arg0) {
				if(!isOk){
					newIssue= null;
				}				
			}
			
			@Override
			public void shellActivated(ShellEvent arg0) {
			}
		});
		
		expectedDateButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The picker opens at cal's current time. Only a non-empty result changes both the
				// text and cal, so cancelling the picker leaves the date as it was.
				LmCalendar lmcal = new LmCalendar(shell);
				lmcal.setType(4);
				lmcal.setDate_separator("/");
				lmcal.setToday(cal.getTime(), 0);
				String result = lmcal.open();
				if(result!=null && result.length()>0){
					expectedDateText.setText(result);
					cal.setTime(lmcal.getDate());
				}
			}
		});
		
		// Selecting a row can enable Edit and Delete, and setButtonEnable re-checks the selection
		// and permission each time.
		issueCopyTable.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				setButtonEnable();
			}
		});
		
		addIssueCopyButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				addIssueCopy();
				// Only edit mode has the copy-count field. The count comes from the table rows,
				// which refreshTable has rebuilt whenever a copy was added.
				if(mode == MODE_EDIT)
					numberOfCopyText.setText(String.valueOf(issueCopyTable.getItemCount()));
			}
		});
		
		editIssueCopyButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				editIssueCopy();
			}
		});
		
		deleteIssueCopyButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				deleteIssueCopy();
				if(mode == MODE_EDIT)
					numberOfCopyText.setText(String.valueOf(issueCopyTable.getItemCount()));
			}
		});
		
		// Any failed check shows a warning and keeps the dialog open, leaving newIssue untouched.
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The chronology and enumeration inputs must both pass their own checks, the
				// expected date must parse, and at least one copy must exist, before the issue is
				// saved and the dialog closes.
				if(chrono.isCorrect() && comp.isCorrect() && convertDate(expectedDateText.getText())!=null) {
					if(issueCopyTable.getItemCount()>0) {
				saveIssue();			
				// isOk must be set before shell.close(), because close fires shellClosed, which
				// would otherwise null the saved record.
				isOk=true;	
				shell.close();
					} else {
						Messenger.warn(shell, "Issue",messages.getString("Edit.Create"));
					}
				}
				else{					
					Messenger.warn(shell, "Issue",messages.getString("Edit.Insert"));	
				}
			}
		});
		
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Clearing newIssue here makes open return null; shellClosed would also clear it,
				// because isOk is still false.
				newIssue= null;
				shell.close();
			}
		});
		
		// Leaving any of the four enumeration level inputs rebuilds the enumeration display text
		// from comp, replacing whatever was typed into txEnum.
		comp.txLv1.getTextControl().addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent arg0) {
				txEnum.setText(comp.getDisplayEnum());
			}
			public void focusGained(FocusEvent arg0) {
			}
		});
		
		comp.txLv2.getTextControl().addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent arg0) {
				txEnum.setText(comp.getDisplayEnum());
			}
			public void focusGained(FocusEvent arg0) {
			}
		});
		
		comp.txLv3.getTextControl().addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent arg0) {
				txEnum.setText(comp.getDisplayEnum());
			}
			public void focusGained(FocusEvent arg0) {
			}
		});
		
		comp.txLv4.getTextControl().addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent arg0) {
				txEnum.setText(comp.getDisplayEnum());
			}
			public void focusGained(FocusEvent arg0) {
			}
		});
		
		// The alternative display is refreshed only while enabled. loadIssue disables it for an
		// edited issue that has no alternative enumeration and no $g subfield.
		comp.txAlLv1.getTextControl().addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent arg0) {
				if(txAltEnum.isEnabled()) {
					txAltEnum.setText(comp.getDisplayAltEnum());
				}
			}
			public void focusGained(FocusEvent arg0) {
			}
		});
		
		comp.txAlLv2.getTextControl().addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent arg0) {
				if(txAltEnum.isEnabled()) {
				txAltEnum.setText(comp.getDisplayAltEnum());
				}
			}
			public void focusGained(FocusEvent arg0) {
			}
		});
		
		// One listener is attached to each chronology input, counted by innerCaption's length.
		// Each listener refreshes txChrono only while it is enabled, which loadIssue ties to an
		// existing chronology or a $i subfield.
		for(int i=0;i<chrono.innerCaption.length;i++){
			chrono.text[i].addFocusListener(new FocusListener() {
				public void focusLost(FocusEvent arg0) {
					if(txChrono.isEnabled()) {
					txChrono.setText(chronoDisplay());
					}
				}
				public void focusGained(FocusEvent arg0) {
				}
			});
		}
	}
	
	private void editIssueCopy(){
		// The copy is found by the copy number shown in column 0, because sorting can put the
		// rows in another order than newCopies. This runs only with a row selected, because
		// setButtonEnable disables Edit with no selection.
		int selected=issueCopyTable.getSelectionIndex();
		// The number is parsed from the row's text. If no copy carries that number, the loop
		// leaves selected as the row index.
		int copynum = Integer.parseInt(issueCopyTable.getItem(selected).getText(0));
		for(int i=0;i<newCopies.size();i++) {
			if(newCopies.get(i).getCopy_num()==copynum) {
				selected=i;
				break;
			}
		}
		// The editor gets the list's own record, and its result is written back only when it is
		// non-null.
		IssueCopyEditorDialog dialog = new IssueCopyEditorDialog(shell, newCopies.get(selected), bibid);
		issueCopyRecord = dialog.open();

		if(issueCopyRecord!=null){
			// The result is removed and re-inserted at the same index, so newCopies keeps its
			// order and only the edited entry changes.
			newCopies.remove(selected);
			newCopies.add(selected,issueCopyRecord);
			refreshTable();
		}
	}
	
	private void addIssueCopy() {
		IssueCopyRecord copy = new IssueCopyRecord();
		// The new copy belongs to the issue being edited. In insert mode this is whatever id
		// newIssue already holds.
		copy.setIssueid(newIssue.getIssueid());
		// The copy number is one past the highest copy number in the list. With copies 1 and 3 the
		// new copy is number 4.
		int maxCopyNum=0;
		for(int i=0;i<newCopies.size();i++) {
			if(newCopies.get(i).getCopy_num()>maxCopyNum)
				maxCopyNum=newCopies.get(i).getCopy_num();
		}
		copy.setCopy_num(maxCopyNum+1);
		
		if(mode == MODE_EDIT)
			copy.setIssueid(this.newIssue.getIssueid());
		
		// expectedDateText must hold a yyyy/MM/dd date here. Otherwise convertDate returns null,
		// and no copy is added.
		Timestamp showdate = convertDate(expectedDateText.getText());
		if(showdate==null) {
			Messenger.warn(shell, "Issue",messages.getString("Edit.Insert"));
			return;
		}
		copy.setShowdate(showdate);
		// A new copy starts in status 'e' and becomes 'l' when its show date falls before the
		// session's system date.
		copy.setStatus('e');
		if(showdate.before(LmSession.getSystemDate()))
			copy.setStatus('l');
			
		// New copies get ids one below the smallest in the list, so they stay distinct from each
		// other. With ids 15 and 22 the new copy gets -1, and with ids 15 and -1 it gets -2.
		copy.setIssuecopyid(minCopyId(newCopies)-1);
		IssueCopyEditorDialog dialog = new IssueCopyEditorDialog(shell, copy,bibid);
		issueCopyRecord = dialog.open();
		
		// An editor that returns null leaves both the list and the table unchanged.
		if(issueCopyRecord != null) {
			newCopies.add(issueCopyRecord);
			refreshTable();
		}
	}
	
	private void deleteIssueCopy(){
		// Delete is enabled only when a row is selected, so getSelectionIndex is not -1 here.
		TableItem ti = issueCopyTable.getItem(issueCopyTable.getSelectionIndex());
		int copynum = Integer.parseInt(ti.getText(0));
		// If no copy number matches, this stays a fresh, empty record and is passed on as it is.
		IssueCopyRecord copy= new IssueCopyRecord();
		for(int i=0;i<newCopies.size();i++) {
			if(newCopies.get(i).getCopy_num()==copynum) {
				copy.set(newCopies.get(i));
				break;
			}
		}
		// The last remaining copy cannot be deleted. This keeps at least one row, which the OK
		// handler requires.
		if(issueCopyTable.getItemCount()>1) {
			int checkConfirm=Messenger.ask(shell, "Issue",messages.getString("Delete.Undone"));
			// Only an explicit YES opens the delete dialog; any other answer leaves everything as
			// it is.
			if(checkConfirm==SWT.YES){
				DeleteIssueCopyDialog diagDelete= new DeleteIssueCopyDialog(shell, newIssue, copy);
				IssueRecord check = diagDelete.open();
			// A non-null result replaces the issue and rebuilds newCopies from its copy list. The
			// table is rebuilt too, because the kept copies are numbered anew.
			if(check!=null) {
				newIssue.set(check);
				newCopies.clear();
				for(int i=0;i<newIssue.getIssuecopies().size();i++) {
					newCopies.add(newIssue.getIssuecopies().get(i));
				}
				refreshTable();
			}
			}
		} else {
			Messenger.error(shell, "Issue",messages.getString("Edit.Delete"));
		}
	}
	
	/**
	 * Clears and rebuilds every row from newCopies in list order, which drops any sort order and
	 * selection the table had.
	 */
	private void refreshTable(){
		issueCopyTable.removeAll();
		
		for(int i=0;i<newCopies.size();i++){
			String bound="Yes";
			TableItem item = new TableItem(issueCopyTable, SWT.NONE);
			// A copy shows as bound unless its bndissueid is exactly -1.
			if(newCopies.get(i).getBndissueid()== -1){
				bound="No";
			}
			item.setText(0, String.valueOf(newCopies.get(i).getCopy_num()));
			item.setText(1, bound);
			item.setText(2, String.valueOf(newCopies.get(i).getOrderid()));
			item.setText(3, SerialUtility.getStatusName(newCopies.get(i).getStatus()));
			item.setText(4, newCopies.get(i).getNote());
		}		
		// removeAll cleared the selection, so this call disables Edit and Delete again until a row
		// is picked.
		setButtonEnable();
	}
	
	private void setButtonEnable(){
		// Add is enabled first, and Edit and Delete follow the selection. The permission check
		// comes last so that, without permission 510, it overrides both.
		addIssueCopyButton.setEnabled(true);
		if(issueCopyTable.getSelectionIndex()!=-1){
			editIssueCopyButton.setEnabled(true);
			deleteIssueCopyButton.setEnabled(true);
		}
		else {
			editIssueCopyButton.setEnabled(false);
			deleteIssueCopyButton.setEnabled(false);
		}			
		if(!LmSession.hasPermission(510)){
			addIssueCopyButton.setEnabled(false);
			editIssueCopyButton.setEnabled(false);
			deleteIssueCopyButton.setEnabled(false);
		}
	}
	
	/**
	 * This must run only in edit mode, because it writes to issueInfoText and numberOfCopyText,
	 * which exist only there. It also needs a non-null expected date for getDate.
	 */
	private void loadIssue() {
		issueInfoText.setText(newIssue.getNormEnum());
		numberOfCopyText.setText(String.valueOf(newIssue.getNum_copy()));
		expectedDateText.setText(getDate(newIssue.getExpected()));
		// Notes are extracted only when the 86x string contains their subfield marker: $x for the
		// public note and $z for the private one. saveIssue writes them back with the same
		// markers.
		if(newIssue.getMarc_86x().indexOf("$x")!=-1)
			txPublic.setText(SerialUtility.getPublicNote(SerialUtility.getTag86xByUnitType(newIssue.getUnit_type()),newIssue.getMarc_86x()));
		if(newIssue.getMarc_86x().indexOf("$z")!=-1)
			txPrivate.setText(SerialUtility.getPrivateNote(SerialUtility.getTag86xByUnitType(newIssue.getUnit_type()),newIssue.getMarc_86x()));
		txChrono.setText(newIssue.getChrono());
		// A disabled display text is no longer refreshed by its focus listeners, so an issue
		// without chronology keeps an empty chronology display.
		if(newIssue.getChrono().equals("") && newIssue.getMarc_86x().indexOf("$i")==-1) {
			txChrono.setEnabled(false);
		}
		txAltEnum.setText(newIssue.getAltEnum());
		if(newIssue.getAltEnum().equals("") && newIssue.getMarc_86x().indexOf("$g")==-1) {
			txAltEnum.setEnabled(false);
		}
		txEnum.setText(newIssue.getNormEnum());
		urlText.setText(newIssue.getUrl());
		// The chronology inputs are filled from the stored 86x string, so they start with the
		// values saveIssue would rebuild.
		chrono.setValueToTextbox(newIssue.getMarc_86x());		
		// Rows are built the same way as in refreshTable, but without removeAll or
		// setButtonEnable. The table is still empty here, and open calls setButtonEnable
		// afterwards.
		for(int i=0;i<newCopies.size();i++){
			String bound="Yes";
			TableItem item = new TableItem(issueCopyTable, SWT.NONE);
			if(newCopies.get(i).getBndissueid()== -1){
				bound="No";
			}
			item.setText(0, String.valueOf(newCopies.get(i).getCopy_num()));
			item.setText(1, bound);
			item.setText(2, String.valueOf(newCopies.get(i).getOrderid()));
			item.setText(3, SerialUtility.getStatusName(newCopies.get(i).getStatus()));
			item.setText(4, newCopies.get(i).getNote());
		}
	}
	
	/**
	 * Writes the form into newIssue. The 86x value is the enumeration tag from comp, followed by
	 * the chronology subfields and then the notes. With chronology values 7 and 3 and a public
	 * note "a", the tail is "$i7$j3$xa".
	 */
	private void saveIssue()	{

		String chro="";
		String note ="";
		
		// Each chronology level contributes a subfield only when its value is non-null: $i for
		// level 1, $j for level 2 and $k for level 3.
		if(chrono.hasChronology()) {
			if(chrono.getValue(1)!=null) {
				chro+="$i"+chrono.getValue(1);
			}
			if(chrono.getValue(2)!=null ) {
				chro+="$j"+chrono.getValue(2);
			}
			if(chrono.getValue(3)!=null ) {
				chro+="$k"+chrono.getValue(3);
			}
		}
		if(!txPublic.getText().equals(""))note+="$x"+txPublic.getText();
		if(!txPrivate.getText().equals("")) note+="$z"+txPrivate.getText();
		// In insert mode comp gets an sf8 value of link and sequence joined by a dot, for example
		// link 2 and sequence 5 give "2.5". The received count starts at zero.
		if(mode == MODE_INSERT){
			comp.setSf8(newIssue.getLink_sf8()+"."+newIssue.getSeq_sf8());
			newIssue.setNum_received(0);
		}
		String text=comp.getTag86x()+chro+note;
		// The OK handler has already checked that this text parses, so the expected date is
		// non-null here.
		newIssue.setExpected(convertDate(expectedDateText.getText()));
		// Only copies in status 'e' or 'l' follow a changed expected date; copies in any other
		// status keep their own show date.
		for(int i=0;i<newCopies.size();i++){
			if(newCopies.get(i).getStatus()=='e' || newCopies.get(i).getStatus()=='l'){
				newCopies.get(i).setShowdate(newIssue.getExpected());
			}
		}
		
		newIssue.setNormEnum(txEnum.getText());
		newIssue.setAltEnum(txAltEnum.getText());
		newIssue.setChrono(txChrono.getText());
		// The copy count is the table's row count, which matches newCopies because every change to
		// the list is followed by refreshTable.
		newIssue.setNum_copy(issueCopyTable.getItemCount());
		newIssue.setMarc_86x(text);
		newIssue.setUrl(urlText.getText());
		// The dialog's list object itself becomes the issue's copy list.
		newIssue.setIssuecopies(newCopies);
	}
	
	/**
	 * Builds yyyy/MM/dd text from cal. The year comes from Calendar.YEAR without padding, and
	 * month 3 day 9 gives the tail "/03/09".
	 */
	private String getStrDate(){
		SimpleDateFormat sdf = new SimpleDateFormat("/MM/dd", Locale.US);
		return cal.get(Calendar.YEAR) +sdf.format(cal.getTime());
	}
	
	/**
	 * Same output shape as getStrDate, but from a Date. Parsing the formatted year back to an int
	 * drops any leading zeros.
	 */
	private String getDate(Date date) {
		SimpleDateFormat sYear = new SimpleDateFormat("yyyy",Locale.US);
		SimpleDateFormat sdf = new SimpleDateFormat("/MM/dd", Locale.US);
		int y = Integer.parseInt(sYear.format(date.getTime()));
		return y+sdf.format(date.getTime());
	}
	
	/**
	 * Returns null, after printing the stack trace, when the text cannot be parsed as yyyy/MM/dd.
	 * The OK handler and addIssueCopy treat null as invalid input.
	 */
	private Timestamp convertDate(String date){
		Timestamp timeStampDate = null;
		DateFormat formatter;
		Date dateTmp;
			try {
				// SimpleDateFormat is lenient by default, so out-of-range parts roll over instead
				// of failing; a month of 13 becomes January of the next year. parse(String) also
				// accepts text that has extra characters after a valid date.
				formatter = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
				dateTmp = formatter.parse(date);
				timeStampDate = new Timestamp(dateTmp.getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		return timeStampDate;
	}
	
	/**
	 * Builds the chronology display from up to three levels with non-null values. Each level adds
	 * its caption, then the text typed for it, and a ':' is placed only before level 2.
	 */
	private String chronoDisplay(){
		String chroCap= "";
		String text="";
		if(chrono.hasChronology()) {
			if(chrono.getValue(1)!=null) {
			text = chrono.getCaption(1);
			// A caption with '(' followed later by ')' is cut before the first '('. Any other
			// caption is used whole. A level-1 caption "vol.(v)" with text "4", followed by a
			// level-2 caption "no." with text "2", gives "vol.4:no.2".
			if(text.indexOf("(")==-1) {
				chroCap+=text;
			} else {
				if(text.indexOf("(")<text.lastIndexOf(")")) {
					chroCap+=text.substring(0,text.indexOf("("));
				} else {
				chroCap+=text;
			}
			}
			chroCap+=chrono.getText(1);
			}
			if(chrono.getValue(2)!=null ) {
				chroCap+=':';
				text = chrono.getCaption(2);
				if(text.indexOf("(")==-1) {
					chroCap+=text;
				} else {
				if(text.indexOf("(")<text.lastIndexOf(")")) {
					chroCap+=text.substring(0,text.indexOf("("));
				} else {
				chroCap+=text;
				}
				}
				chroCap+=chrono.getText(2);
			}
			// Level 3 is appended directly after level 2, with no separator.
			if(chrono.getValue(3)!=null ) {
				text = chrono.getCaption(3);
				if(text.indexOf("(")==-1) {
					chroCap+=text;
				} else {
					if(text.indexOf("(")<text.lastIndexOf(")")) {
						chroCap+=text.substring(0,text.indexOf("("));
					} else {
				chroCap+=text;
					}
				}
				chroCap+=chrono.getText(3);
			}
		}
		return chroCap;
	}
	
	/**
	 * Starts from 0, so the result is never positive and an empty list gives 0. addIssueCopy
	 * subtracts one from it to get the next temporary id.
	 */
	private int minCopyId(ArrayList<IssueCopyRecord> list){
		int min=0;
		for(int i=0;i<list.size();i++){
			if(list.get(i).getIssuecopyid()<min){
				min=list.get(i).getIssuecopyid();
			}
		}
		return min;
	}
}
