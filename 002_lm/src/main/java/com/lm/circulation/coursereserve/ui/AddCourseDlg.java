/*
 * Builds a modal form for entering a new course reserve entry and stores it when Add is pressed.
 * The Add handler first requires a code and a name. It then asks DBConnector whether a course with
 * the same code, semester initial and year already exists. If one does, it lists the stored
 * matches beside the new values and saves only when the user answers yes. Saving passes
 * addCourseData to CourseReserveComLogic.addDataRecord and then to DBConnector.setCourseReserve,
 * sets isChange and isSave, and closes the shell. The widgets and isChange are static, so they
 * keep the controls of the last dialog built and outlive each instance.
 */
package com.lm.circulation.coursereserve.ui;

import com.lm.circulation.coursereserve.impl.CourseReserveComLogic;
import com.lm.circulation.coursereserve.impl.CourseReserveRecord;
import com.lm.circulation.coursereserve.impl.DBConnector;
import com.lm.common.config.ConfigGui;
import com.lm.common.misc.Messenger;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AddCourseDlg extends Dialog {

	private Shell shell;

	public static Combo statusCombo, semesterCombo, cmdYear;
	public static Text nameTxt, codeTxt, lecturerTxt, noteTxt;
	private String[] result;
	private String note;
	/**
	 * Static, so the value carries across dialog instances. Every save sets it true, and every
	 * Cancel click sets it false whatever the user answers.
	 */
	public static boolean isChange = false;
	/**
	 * True once this dialog has stored a record; Cancel then closes without asking.
	 */
	private boolean isSave = false;
	/**
	 * Key for the duplicate lookup: [0] is the course code, [1] the first character of the
	 * semester text, [2] the year text.
	 */
	private String[] checkDupData = new String[3];
	/**
	 * Passed to the duplicate lookup, and read afterwards by the warning loop, which casts each
	 * entry to CourseReserveRecord.
	 */
	private ArrayList courseData = new ArrayList();
	/**
	 * Seven-slot array given first to addDataRecord and then to setCourseReserve on both save
	 * paths.
	 */
	private String[] addCourseData = new String[7];
	private Button addBtn;
	private Button cancelButton;
	private Button noteBtn;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public AddCourseDlg(Shell parent, int style) {
		super(parent, style);
	}
	
	/**
	 * Only this constructor sets result, which is what open returns; nothing in this class
	 * reassigns it, so the other constructors lead open to return null.
	 */
	public AddCourseDlg(Shell parent, int style,String[] result) {
		super(parent, style);
		this.result = result;
	}

	/**
	 * Create the dialog.
	 * @param parent
	 */
	public AddCourseDlg(Shell parent) {
		this(parent, SWT.NONE);
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Blocks by running the parent display's event loop until one of the handlers disposes the
		// shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setSize(555, 239);
		shell.setText("Add Course");
		
		addBtn = new Button(shell, SWT.FLAT);
		FormData fd_addBtn = new FormData();
		fd_addBtn.left = new FormAttachment(0, 10);
		fd_addBtn.bottom = new FormAttachment(100, -10);
		fd_addBtn.right = new FormAttachment(0, 100);
		// Anchored to the bottom edge: the top sits 34 px and the bottom 10 px above it, giving a
		// 24 px tall button that runs from x=10 to x=100.
		fd_addBtn.top = new FormAttachment(100, -34);
		addBtn.setLayoutData(fd_addBtn);
		addBtn.setText("&Add");
		
		cancelButton = new Button(shell, SWT.FLAT);
		FormData fd_cancelButton = new FormData();
		// Shares the Add button's top and is 24 px tall from it, so both buttons sit on one row;
		// it spans from x=450 to 10 px short of the right edge.
		fd_cancelButton.top = new FormAttachment(addBtn, 0, SWT.TOP);
		fd_cancelButton.right = new FormAttachment(100, -10);
		fd_cancelButton.bottom = new FormAttachment(addBtn, 24, SWT.TOP);
		fd_cancelButton.left = new FormAttachment(0, 450);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText("&Cancel");
		
		Group courseReserveGroup = new Group(shell, SWT.NONE);
		courseReserveGroup.setLayout(new FormLayout());
		FormData fd_courseReserveGroup = new FormData();
		// The group fills the space above the buttons and ends 5 px over the Add button's top.
		fd_courseReserveGroup.bottom = new FormAttachment(addBtn, -5, SWT.TOP);
		fd_courseReserveGroup.top = new FormAttachment(0, 10);
		fd_courseReserveGroup.right = new FormAttachment(100, -10);
		fd_courseReserveGroup.left = new FormAttachment(0, 10);
		courseReserveGroup.setLayoutData(fd_courseReserveGroup);
		courseReserveGroup.setText(CourseReserveComLogic.messages.getString("COURSE_DETAIL")); //$NON-NLS-1$;

		Label codeLbl = new Label(courseReserveGroup,SWT.NONE);
		FormData fd_codeLbl = new FormData();
		fd_codeLbl.bottom = new FormAttachment(0, 39);
		fd_codeLbl.top = new FormAttachment(0, 15);
		fd_codeLbl.right = new FormAttachment(0, 80);
		fd_codeLbl.left = new FormAttachment(0, 10);
		codeLbl.setLayoutData(fd_codeLbl);
		codeLbl.setText(CourseReserveComLogic.messages.getString("ADD_COURSE_CODE")); //$NON-NLS-1$;
		
		Label semesterLabel = new Label(courseReserveGroup, SWT.NONE);
		FormData fd_semesterLbl = new FormData();
		fd_semesterLbl.bottom = new FormAttachment(0, 69);
		fd_semesterLbl.top = new FormAttachment(0, 44);
		fd_semesterLbl.right = new FormAttachment(0, 79);
		fd_semesterLbl.left = new FormAttachment(0, 9);
		semesterLabel.setLayoutData(fd_semesterLbl);
		semesterLabel.setText(CourseReserveComLogic.messages.getString("ADD_COURSE_SEMESTER")); //$NON-NLS-1$
		
		Label lectuerLabel = new Label(courseReserveGroup, SWT.NONE);
		FormData fd_lectuerLbl = new FormData();
		fd_lectuerLbl.bottom = new FormAttachment(0, 99);
		fd_lectuerLbl.top = new FormAttachment(0, 74);
		fd_lectuerLbl.right = new FormAttachment(0, 80);
		fd_lectuerLbl.left = new FormAttachment(0, 10);
		lectuerLabel.setLayoutData(fd_lectuerLbl);
		lectuerLabel.setText(CourseReserveComLogic.messages.getString("ADD_COURSE_LECTURER")); //$NON-NLS-1$
		
		codeTxt = new Text(courseReserveGroup, SWT.BORDER);
		FormData fd_codeTxt = new FormData();
		fd_codeTxt.bottom = new FormAttachment(0, 39);
		fd_codeTxt.top = new FormAttachment(0, 15);
		fd_codeTxt.right = new FormAttachment(0, 191);
		fd_codeTxt.left = new FormAttachment(0, 84);
		codeTxt.setLayoutData(fd_codeTxt);
		codeTxt.forceFocus();
		// The code, name and lecturer inputs each accept at most 21 characters.
		codeTxt.setTextLimit(21);
		
		nameTxt = new Text(courseReserveGroup,SWT.BORDER);
		nameTxt.setTopIndex(1);
		FormData fd_nameTxt = new FormData();
		fd_nameTxt.bottom = new FormAttachment(0, 39);
		fd_nameTxt.top = new FormAttachment(0, 15);
		fd_nameTxt.right = new FormAttachment(0, 515);
		fd_nameTxt.left = new FormAttachment(0, 260);
		nameTxt.setLayoutData(fd_nameTxt);
		nameTxt.setTextLimit(21);
		
		
		semesterCombo = new Combo(courseReserveGroup, SWT.READ_ONLY);
		FormData fd_semesterCombo = new FormData();
		fd_semesterCombo.bottom = new FormAttachment(0, 74);
		fd_semesterCombo.top = new FormAttachment(0, 44);
		fd_semesterCombo.right = new FormAttachment(0, 191);
		fd_semesterCombo.left = new FormAttachment(0, 83);
		semesterCombo.setLayoutData(fd_semesterCombo);
		CourseReserveComLogic.addCourseSemesterCombo(semesterCombo);
		// The Add handler takes substring(0, 1) of this combo's text, so it needs a non-empty
		// selection, which select(0) supplies once the filler has added items.
		semesterCombo.select(0);
		
		statusCombo = new Combo(courseReserveGroup, SWT.READ_ONLY);
		FormData fd_cmdStatus = new FormData();
		fd_cmdStatus.top = new FormAttachment(0, 44);
		fd_cmdStatus.left = new FormAttachment(0, 380);
		fd_cmdStatus.bottom = new FormAttachment(0, 69);
		fd_cmdStatus.right = new FormAttachment(0, 515);
		statusCombo.setLayoutData(fd_cmdStatus);
		// Unlike the semester and year fillers, this call gets no widget. statusCombo is assigned
		// to the static field just before it, and select(0) afterwards needs the items already in
		// place.
		CourseReserveComLogic.addCourseStatusComboToAddDialog();
		statusCombo.select(0);
		
		lecturerTxt = new Text(courseReserveGroup, SWT.BORDER);
		lecturerTxt.setTopIndex(5);
		FormData fd_lecturerTxt = new FormData();
		fd_lecturerTxt.bottom = new FormAttachment(0, 99);
		fd_lecturerTxt.top = new FormAttachment(0, 74);
		fd_lecturerTxt.right = new FormAttachment(0, 335);
		fd_lecturerTxt.left = new FormAttachment(0, 83);
		lecturerTxt.setLayoutData(fd_lecturerTxt);
		lecturerTxt.setTextLimit(21);
		
		noteTxt = new Text(courseReserveGroup,SWT.BORDER | SWT.MULTI);
		noteTxt.setTopIndex(6);
		FormData fd_noteTxt = new FormData();
		fd_noteTxt.bottom = new FormAttachment(0, 129);
		fd_noteTxt.top = new FormAttachment(0, 104);
		fd_noteTxt.right = new FormAttachment(0, 475);
		fd_noteTxt.left = new FormAttachment(0, 83);
		noteTxt.setLayoutData(fd_noteTxt);
		// 341 is also the limit in the note dialog, so text passed either way fits both fields.
		noteTxt.setTextLimit(341);

		Label noteLabel = new Label(courseReserveGroup,SWT.NONE);
		FormData fd_noteLbl = new FormData();
		fd_noteLbl.bottom = new FormAttachment(0, 129);
		fd_noteLbl.top = new FormAttachment(0, 104);
		// The label ends 5 px left of the note field and starts at the lecturer label's left edge,
		// so both labels share a column.
		fd_noteLbl.right = new FormAttachment(noteTxt, -5, SWT.LEFT);
		fd_noteLbl.left = new FormAttachment(lectuerLabel, 0, SWT.LEFT);
		noteLabel.setLayoutData(fd_noteLbl);
		noteLabel.setText(CourseReserveComLogic.messages.getString("ADD_COURSE_NOTE")); //$NON-NLS-1$
		
		Label nameLabel = new Label(courseReserveGroup, SWT.NONE);
		FormData fd_nameLbl = new FormData();
		fd_nameLbl.bottom = new FormAttachment(0, 39);
		fd_nameLbl.top = new FormAttachment(0, 15);
		fd_nameLbl.right = new FormAttachment(0, 255);
		fd_nameLbl.left = new FormAttachment(0, 196);
		nameLabel.setLayoutData(fd_nameLbl);
		nameLabel.setText(CourseReserveComLogic.messages.getString("ADD_COURSE_NAME")); //$NON-NLS-1$
		
		Label statusLabel = new Label(courseReserveGroup, SWT.NONE);
		FormData fd_statusLbl = new FormData();
		fd_statusLbl.top = new FormAttachment(0, 44);
		fd_statusLbl.bottom = new FormAttachment(0, 69);
		fd_statusLbl.right = new FormAttachment(0, 375);
		fd_statusLbl.left = new FormAttachment(0, 339);
		statusLabel.setLayoutData(fd_statusLbl);
		statusLabel.setText(CourseReserveComLogic.messages.getString("ADD_COURSE_STATUS")); //$NON-NLS-1$
		
		Label yearLabel = new Label(courseReserveGroup, SWT.NONE);
		FormData fd_yearLbl = new FormData();
		fd_yearLbl.bottom = new FormAttachment(0, 69);
		fd_yearLbl.top = new FormAttachment(0, 45);
		fd_yearLbl.right = new FormAttachment(0, 258);
		fd_yearLbl.left = new FormAttachment(0, 196);
		yearLabel.setLayoutData(fd_yearLbl);
		yearLabel.setText(CourseReserveComLogic.messages.getString("ADD_COURSE_YEAR")); //$NON-NLS-1$
		
		noteBtn = new Button(courseReserveGroup,SWT.FLAT);
		FormData fd_noteBtn = new FormData();
		fd_noteBtn.bottom = new FormAttachment(0, 130);
		fd_noteBtn.top = new FormAttachment(noteTxt, 0, SWT.TOP);
		fd_noteBtn.right = new FormAttachment(statusCombo, 0, SWT.RIGHT);
		// 36 px wide, right-aligned with the status combo and top-aligned with the note field.
		fd_noteBtn.left = new FormAttachment(statusCombo, -36, SWT.RIGHT);
		noteBtn.setLayoutData(fd_noteBtn);
		noteBtn.setText("..."); //$NON-NLS-1$
		
		cmdYear = new Combo(courseReserveGroup, SWT.READ_ONLY);
		FormData fd_cmdYear = new FormData();
		fd_cmdYear.right = new FormAttachment(0, 335);
		fd_cmdYear.bottom = new FormAttachment(yearLabel, 24, SWT.TOP);
		fd_cmdYear.top = new FormAttachment(yearLabel, 0, SWT.TOP);
		fd_cmdYear.left = new FormAttachment(0, 260);
		cmdYear.setLayoutData(fd_cmdYear);
		CourseReserveComLogic.addCourseYearCombo(cmdYear);

		// Runs once every child control exists.
		ConfigGui.setControlProperties(shell);
		
		addBtn.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// The checks run in order: an empty code stops first, then an empty name. Each
				// shows an error, moves focus to that field and leaves the dialog open. Text made
				// only of spaces passes.
				if(codeTxt.getText().equals("")){ //$NON-NLS-1$
					Messenger.error(shell, CourseReserveComLogic.messages.getString("MSG_ERROR"),CourseReserveComLogic.messages.getString("MSG_DATA_ERROR_CODE")); //$NON-NLS-1$
					codeTxt.forceFocus();
				}
				else if(nameTxt.getText().equals("")){ //$NON-NLS-1$
					Messenger.error(shell, CourseReserveComLogic.messages.getString("MSG_ERROR"),CourseReserveComLogic.messages.getString("MSG_DATA_ERROR_NAME")); //$NON-NLS-1$
					nameTxt.forceFocus();
				}
				else{
					boolean isDuplicate = false;
					checkDupData[0] = codeTxt.getText();
					// Only the first character is kept; for example, a semester entry whose text
					// starts with 'S' gives the key "S".
					checkDupData[1] = semesterCombo.getText().substring(0, 1);
					checkDupData[2] = cmdYear.getText();
					// Returns whether a match exists; the loop below then reads the matching
					// records from courseData.
					isDuplicate = DBConnector.getDupCourseData(checkDupData, courseData);
					//check Duplication
					if(isDuplicate){
						String strMsg1 = CourseReserveComLogic.messages.getString("MSG_DUP"); //$NON-NLS-1$
						String strMsg2 = CourseReserveComLogic.messages.getString("MSG_DUP1"); //$NON-NLS-1$
						// Adds one line per stored match with name, lecturer, status and trimmed
						// note, appended after the MSG_DUP header.
						for(int i=0;i<courseData.size();i++){
							CourseReserveRecord rec = (CourseReserveRecord)courseData.get(i);
							strMsg1 = strMsg1 + "\n " + CourseReserveComLogic.messages.getString("ADD_COURSE_NAME") //$NON-NLS-1$
								      +" " +rec.getName() +", " +CourseReserveComLogic.messages.getString("ADD_COURSE_LECTURER")	//$NON-NLS-1$
								      +" " +rec.getLecturer() + ", " + CourseReserveComLogic.messages.getString("ADD_COURSE_STATUS") //$NON-NLS-1$
								      +" " +rec.getStatus() + ", "+ CourseReserveComLogic.messages.getString("ADD_COURSE_NOTE") +" "	 //$NON-NLS-1$
								      +rec.getNote().trim();
						}
						// The new entry's line uses the first character of the status text and the
						// untrimmed note, while the stored matches use getStatus() and a trimmed
						// note.
						strMsg2 = strMsg2 + "\n " + CourseReserveComLogic.messages.getString("ADD_COURSE_NAME") //$NON-NLS-1$
					      +" " +nameTxt.getText() +", " +CourseReserveComLogic.messages.getString("ADD_COURSE_LECTURER")	//$NON-NLS-1$
					      +" " +lecturerTxt.getText()
					      + ", " + CourseReserveComLogic.messages.getString("ADD_COURSE_STATUS") //$NON-NLS-1$
					      +" " + statusCombo.getText().substring(0, 1)
					      + ", "+ CourseReserveComLogic.messages.getString("ADD_COURSE_NOTE") +" "	 //$NON-NLS-1$
					      +noteTxt.getText();
						strMsg1 = strMsg1 +"\n" +strMsg2;
						
						// Only SWT.YES saves; any other answer closes the dialog without saving
						// and leaves isChange and isSave as they were.
						int response = Messenger.ask(shell, strMsg1);
						if(response == SWT.YES){
							addBtn.forceFocus();
							// The same addCourseData array goes to addDataRecord before
							// setCourseReserve receives it, matching the non-duplicate path below.
							CourseReserveComLogic.addDataRecord(addCourseData);
							DBConnector.setCourseReserve(addCourseData);
							isChange = true;
							isSave = true;
							Messenger.info(shell,CourseReserveComLogic.messages.getString("MSG_SAVE_CONFIRM"),CourseReserveComLogic.messages.getString("MSG_SAVE"));	 //$NON-NLS-1$
							shell.dispose();
						}else{
							shell.dispose();
						}
					}else{
						// No duplicate was found, so the entry is saved without asking. The
						// confirmation is shown before the flags are set, and the shell is
						// disposed last.
						CourseReserveComLogic.addDataRecord(addCourseData);
						DBConnector.setCourseReserve(addCourseData);
						Messenger.info(shell,CourseReserveComLogic.messages.getString("MSG_SAVE_CONFIRM"),CourseReserveComLogic.messages.getString("MSG_SAVE"));	 //$NON-NLS-1$
						isChange = true;
						isSave = true;
						shell.dispose();
					}
				}
			}
		});
		cancelButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// After a save the shell is already disposed, so this branch closes without
				// asking; otherwise the user must confirm, and a "no" keeps the dialog open.
				if(isSave){
					shell.dispose();
				}else{
					int response = Messenger.ask(shell,CourseReserveComLogic.messages.getString("MSG_CANCEL_CONFIRM"), CourseReserveComLogic.messages.getString("MSG_CANCEL"));	 //$NON-NLS-1$
					if(response == SWT.YES){
						shell.dispose();
					}
				}
				// Runs on every path, so isChange becomes false even when the user declines and
				// the dialog stays open.
				isChange = false;
			}
		});
		noteBtn.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// Seeds the note dialog with the current field text; open blocks until that dialog
				// closes.
				AddCourseNoteDlg dlg = new AddCourseNoteDlg(shell,SWT.NONE,noteTxt.getText());
				note = dlg.open();
				// The note dialog returns null only if it closed without OK or Cancel; in that
				// case the field keeps its current text.
				if(note != null)
					noteTxt.setText(note);
				else
					note = noteTxt.getText();
			}
		});
	}
}
