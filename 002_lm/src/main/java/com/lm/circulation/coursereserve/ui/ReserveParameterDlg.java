/*
 * Shows a modal SWT dialog where one item's course-reserve period and loan rule are chosen, then
 * adds or updates that reservation and redraws the course's item table. The constructor's dspType
 * picks the mode: "e" reads an existing reservation from data indexes 1 to 6, while "a" and "an"
 * read a new item from indexes 0, 6, 7 and 8. Two calendar buttons fill the read-only start and
 * end fields, and each rejects a date on the wrong side of the other field. The OK handler checks
 * the inputs, builds an eight-slot array, saves it through DBConnector, reloads the course's items
 * and closes the shell. The course name, and the course id in every mode, come from static fields
 * of CourseEditorDlg and ItemSearchDlg, so those must hold values before open() is called.
 */
package com.lm.circulation.coursereserve.ui;

import com.lm.circulation.coursereserve.impl.CourseReserveComLogic;
import com.lm.circulation.coursereserve.impl.DBConnector;
import com.lm.common.config.ConfigGui;
import com.lm.common.dboperator.bean.LoanRuleRecord;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.dialog.LmCalendar;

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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ReserveParameterDlg extends Dialog
{
	private Combo combo;
	/**
	 * Static, so one reference is shared by every instance and reachable from other classes; each
	 * createContents call replaces it with the newest dialog's combo.
	 */
	public static Combo loanCombo;
	private Text endTxt, startTxt, courseTxt, callNumTxt, titleTxt;
	protected Object result;
	protected Shell shell;
	/**
	 * Row of item or reservation values; which indexes are read depends on dspType, as set by the
	 * four-argument constructor.
	 */
	private String[] data;

	/**
	 * Hold the raw string the last calendar returned; the matching text field changes only when
	 * that string passes the ordering check.
	 */
	private String startDate = null;
	private String endDate = null;
	private String dspType;
	/**
	 * Filled by DBConnector.getLoanRule with LoanRuleRecord entries for the item being shown.
	 */
	private ArrayList loanRuleData = new ArrayList();
	/**
	 * Built as "id - name" for loanCombo; the OK handler later cuts the id back out at the " - "
	 * separator.
	 */
	private String loanRuleText;
	private String loanRuleName;
	
	/**
	 * Create the dialog
	 * @param parent
	 * @param style
	 */
	public ReserveParameterDlg(Shell parent, int style)
	{
		super(parent, style);
	}
	/**
	 * Create the dialog
	 * @param parent
	 */
	public ReserveParameterDlg(Shell parent)
	{
		this(parent, SWT.NONE);
	}
	/**
	 * Create the dialog
	 * @param parent
	 * @param style
	 * @param data 
	 * @param dspType
	 */
	public ReserveParameterDlg(Shell parent, int style, String[] data , String dspType)
	{
		super(parent, style);
		this.data = data;
		this.dspType = dspType;
	}
	/**
	 * Open the dialog
	 * @return the result
	 */
	public Object open()
	{
		// Builds the widgets, then runs the SWT event loop, blocking the caller until the shell is
		// disposed by OK, Cancel or the window close box.
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}
		return result;
	}
	/**
	 * Create contents of the dialog
	 */
	protected void createContents()
	{
		
		// APPLICATION_MODAL blocks input to the application's other windows while this dialog is
		// open.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		FormLayout formLayout = new FormLayout();
		shell.setLayout(formLayout);
		shell.setSize(471, 259);
		shell.setText("Reserve Parameters for Item");
		Label titleLbl = new Label(shell, SWT.NONE);
		FormData formTitleLbl = new FormData();
		// FormAttachment(0, n) puts an edge n pixels from the shell's top or left, so this label
		// spans x 15 to 105 and y 10 to 34.
		formTitleLbl.bottom = new FormAttachment(0, 34);
		formTitleLbl.right = new FormAttachment(0, 105);
		formTitleLbl.top = new FormAttachment(0, 10);
		formTitleLbl.left = new FormAttachment(0, 15);
		titleLbl.setLayoutData(formTitleLbl);
		titleLbl.setText(CourseReserveComLogic.messages.getString("RESERVE_PARAMETER_TITLE"));

		titleTxt = new Text(shell, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		FormData formTitleTxt = new FormData();
		formTitleTxt.top = new FormAttachment(titleLbl, 0, SWT.TOP);
		formTitleTxt.left = new FormAttachment(titleLbl, 5, SWT.RIGHT);
		formTitleTxt.bottom = new FormAttachment(0, 64);
		// Attached to the label's right edge, so the text starts 5 pixels after it and ends 343
		// pixels after it.
		formTitleTxt.right = new FormAttachment(titleLbl, 343, SWT.RIGHT);
		titleTxt.setLayoutData(formTitleTxt);
		// Edit mode keeps the title at data[2]; every other mode reads it from data[7].
		if(dspType.equals("e"))
		{
			titleTxt.setText(data[2]);
		}
		else
		{
			titleTxt.setText(data[7]);
		}
		
		callNumTxt = new Text(shell, SWT.READ_ONLY | SWT.BORDER);
		FormData formCallNumTxt = new FormData();
		formCallNumTxt.top = new FormAttachment(0, 69);
		formCallNumTxt.left = new FormAttachment(0, 110);
		formCallNumTxt.bottom = new FormAttachment(0, 94);
		formCallNumTxt.right = new FormAttachment(0, 448);
		callNumTxt.setLayoutData(formCallNumTxt);
		
		if(dspType.equals("e"))
		{
			callNumTxt.setText(data[3]);
		}
		else
		{
			callNumTxt.setText(data[8]);
		}
	
		courseTxt = new Text(shell, SWT.READ_ONLY | SWT.BORDER);
		FormData formCourseTxt = new FormData();
		formCourseTxt.right = new FormAttachment(callNumTxt, 0, SWT.RIGHT);
		formCourseTxt.top = new FormAttachment(0, 99);
		formCourseTxt.bottom = new FormAttachment(0, 124);
		formCourseTxt.left = new FormAttachment(0, 110);
		courseTxt.setLayoutData(formCourseTxt);
		// Copied from CourseEditorDlg's static nameTxt, which must already exist and not be
		// disposed when this dialog is built.
		courseTxt.setText(CourseEditorDlg.nameTxt.getText());

		startTxt = new Text(shell, SWT.READ_ONLY | SWT.BORDER);
		FormData formStartTxt = new FormData();
		formStartTxt.top = new FormAttachment(0, 129);
		formStartTxt.left = new FormAttachment(0, 110);
		formStartTxt.bottom = new FormAttachment(0, 154);
		formStartTxt.right = new FormAttachment(0, 220);
		startTxt.setLayoutData(formStartTxt);
		// Dates are prefilled only in edit mode; in other modes both fields stay blank until a
		// calendar fills them.
		if(dspType.equals("e"))
		{
			startTxt.setText(data[4]);
		}	

		endTxt = new Text(shell, SWT.READ_ONLY | SWT.BORDER);
		FormData formEndTxt = new FormData();
		formEndTxt.right = new FormAttachment(0, 405);
		// Top is 25 pixels above startTxt's bottom and bottom matches it, so the end field sits on
		// the same row and has the same 25-pixel height.
		formEndTxt.top = new FormAttachment(startTxt, -25, SWT.BOTTOM);
		formEndTxt.left = new FormAttachment(0, 295);
		formEndTxt.bottom = new FormAttachment(startTxt, 0, SWT.BOTTOM);
		endTxt.setLayoutData(formEndTxt);
		if(dspType.equals("e"))
		{
			endTxt.setText(data[5]);
		}	

		final Button toBtn = new Button(shell, SWT.FLAT);
		FormData formToBtn = new FormData();
		formToBtn.left = new FormAttachment(0, 410);
		formToBtn.top = new FormAttachment(endTxt, -25, SWT.BOTTOM);
		formToBtn.bottom = new FormAttachment(endTxt, 0, SWT.BOTTOM);
		formToBtn.right = new FormAttachment(courseTxt, 0, SWT.RIGHT);
		toBtn.setLayoutData(formToBtn);
		toBtn.setText("...");

		combo = new Combo(shell, SWT.NONE);
		FormData formCombo = new FormData();
		formCombo.bottom = new FormAttachment(0, 217);
		formCombo.right = new FormAttachment(0, 110);
		formCombo.top = new FormAttachment(0, 129);
		formCombo.left = new FormAttachment(0, 110);
		combo.setLayoutData(formCombo);

		loanCombo = new Combo(shell, SWT.READ_ONLY);
		FormData formData_1 = new FormData();
		formData_1.right = new FormAttachment(toBtn, 0, SWT.RIGHT);
		formData_1.top = new FormAttachment(startTxt, 5, SWT.BOTTOM);
		formData_1.left = new FormAttachment(startTxt, 0, SWT.LEFT);
		loanCombo.setLayoutData(formData_1);
		
					FormData formLoanCombo = new FormData();
		
					formLoanCombo.bottom = new FormAttachment(0, 183);
					formLoanCombo.top = new FormAttachment(0, 159);
					formLoanCombo.left = new FormAttachment(0, 110);
					formLoanCombo.right = new FormAttachment(0, 262);
					// Runs before any loan rule text is put on loanCombo.
					CourseReserveComLogic.setLoanRuleData();
					if(dspType.equals("e"))
					{
						// Edit mode looks the rule up by data[1]. The loop keeps only the last
						// record, so records (3, "X") then (7, "Y") give "7 - Y".
						DBConnector.getLoanRule(Integer.parseInt(data[1]), loanRuleData);
						for(int i = 0; i < loanRuleData.size(); i++)
						{
							LoanRuleRecord record = (LoanRuleRecord)loanRuleData.get(i);
                            loanRuleText = Integer.toString(record.getRuleid());
                            loanRuleName = record.getName();
						}
						loanRuleText += " - " + loanRuleName;
						loanCombo.setText(loanRuleText);
					}
					else if(dspType.equals("a"))
					{
						// Add mode looks the rule up by data[0] and builds the same "id - name"
						// text from the last record returned.
						DBConnector.getLoanRule(Integer.parseInt(data[0]), loanRuleData);
						for(int i = 0; i < loanRuleData.size(); i++)
						{
							LoanRuleRecord record = (LoanRuleRecord)loanRuleData.get(i);
							loanRuleText = Integer.toString(record.getRuleid());
							loanRuleName = record.getName();
						}
					loanRuleText += " - " + loanRuleName;					
					loanCombo.setText(loanRuleText);
					}
					else if(dspType.equals("an"))
					{
						// Picks the first entry already in the read-only combo; if it has none,
						// its text stays empty and the OK handler asks for a loan rule.
						loanCombo.select(0);
					}

		Button okBtn = new Button(shell, SWT.FLAT);
		FormData formOkBtn = new FormData();
		formOkBtn.right = new FormAttachment(0, 105);
		// FormAttachment(100, -34) measures from the bottom edge, keeping OK and Cancel 10 to 34
		// pixels above the bottom if the shell is resized.
		formOkBtn.top = new FormAttachment(100, -34);
		formOkBtn.left = new FormAttachment(0, 15);
		formOkBtn.bottom = new FormAttachment(100, -10);
		okBtn.setLayoutData(formOkBtn);
		okBtn.setText("&Ok");

		Button cancelBtn = new Button(shell, SWT.FLAT);
		FormData formCancelBtn = new FormData();
		formCancelBtn.left = new FormAttachment(0, 363);
		formCancelBtn.top = new FormAttachment(100, -34);
		formCancelBtn.bottom = new FormAttachment(100, -10);
		formCancelBtn.right = new FormAttachment(toBtn, 0, SWT.RIGHT);
		cancelBtn.setLayoutData(formCancelBtn);
		cancelBtn.setText("&Cancel");
		
		
		final Button fromBtn = new Button(shell, SWT.FLAT);
		FormData formFromBtn = new FormData();
		formFromBtn.top = new FormAttachment(startTxt, 0, SWT.TOP);
		formFromBtn.left = new FormAttachment(0, 224);
		formFromBtn.bottom = new FormAttachment(startTxt, 25, SWT.TOP);
		formFromBtn.right = new FormAttachment(0, 262);
		fromBtn.setLayoutData(formFromBtn);
		fromBtn.setText("...");
		fromBtn.forceFocus();
		
		Label lblTo = new Label(shell, SWT.RIGHT);
		FormData formData_lblTo = new FormData();
		formData_lblTo.right = new FormAttachment(0, 291);
		formData_lblTo.bottom = new FormAttachment(endTxt, 0, SWT.BOTTOM);
		formData_lblTo.top = new FormAttachment(0, 129);
		formData_lblTo.left = new FormAttachment(fromBtn, 5, SWT.RIGHT);
		lblTo.setLayoutData(formData_lblTo);
		lblTo.setText(CourseReserveComLogic.messages.getString("RESERVE_PARAMETER_TO"));
				
		Label lblcall = new Label(shell, SWT.NONE);
		FormData formData_lblcall = new FormData();
		formData_lblcall.bottom = new FormAttachment(callNumTxt, 0, SWT.BOTTOM);
		formData_lblcall.right = new FormAttachment(callNumTxt, -5, SWT.LEFT);
		formData_lblcall.top = new FormAttachment(titleTxt, 5, SWT.BOTTOM);
		formData_lblcall.left = new FormAttachment(titleLbl, 0, SWT.LEFT);
		lblcall.setLayoutData(formData_lblcall);
		lblcall.setText(CourseReserveComLogic.messages.getString("ITEM_RESERVE_MULTI_CALLNUMBER"));
				
		Label lblcourse = new Label(shell, SWT.NONE);
		FormData formData_lblcourse = new FormData();
		formData_lblcourse.bottom = new FormAttachment(courseTxt, 0, SWT.BOTTOM);
		formData_lblcourse.right = new FormAttachment(courseTxt, -5, SWT.LEFT);
		formData_lblcourse.top = new FormAttachment(lblcall, 5, SWT.BOTTOM);
		formData_lblcourse.left = new FormAttachment(lblcall, 0, SWT.LEFT);
		lblcourse.setLayoutData(formData_lblcourse);
		lblcourse.setText(CourseReserveComLogic.messages.getString("RESERVE_PARAMETER_FOR"));
				
		Label lblReserved = new Label(shell, SWT.NONE);
		FormData formData_lblReserved = new FormData();
		formData_lblReserved.bottom = new FormAttachment(startTxt, 0, SWT.BOTTOM);
		formData_lblReserved.right = new FormAttachment(startTxt, -5, SWT.LEFT);
		formData_lblReserved.top = new FormAttachment(lblcourse, 5, SWT.BOTTOM);
		formData_lblReserved.left = new FormAttachment(lblcourse, 0, SWT.LEFT);
		lblReserved.setLayoutData(formData_lblReserved);
		lblReserved.setText(CourseReserveComLogic.messages.getString("RESERVE_PARAMETER_FROM"));
		
		Label lblloanRule = new Label(shell, SWT.NONE);
		FormData formData_lblloanRule = new FormData();
		formData_lblloanRule.bottom = new FormAttachment(lblReserved, 26, SWT.BOTTOM);
		formData_lblloanRule.right = new FormAttachment(loanCombo, -5, SWT.LEFT);
		formData_lblloanRule.top = new FormAttachment(lblReserved, 5, SWT.BOTTOM);
		// Both edges hang off loanCombo's left side, giving the label a width of 90 pixels ending
		// 5 pixels before the combo.
		formData_lblloanRule.left = new FormAttachment(loanCombo, -95, SWT.LEFT);
		lblloanRule.setLayoutData(formData_lblloanRule);
		lblloanRule.setText(CourseReserveComLogic.messages.getString("RESERVE_PARAMETER_LOAN_RULE"));
				
		// Called after every control has been added to the shell.
		ConfigGui.setControlProperties(shell);
		
		fromBtn.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// The calendar returns dates with "-" as separator, which the checks below rely
				// on: substring(0,4) is the year, (5,7) the month and (8,10) the day.
				LmCalendar cd = new LmCalendar(shell);
				cd.setUseLibClose(true);
				cd.setType(4);
				cd.setDate_separator("-");
				cd.setLockPast(true);
				int dayCloseType = 16;
				
				startDate = cd.open();
				System.out.println(startDate);
				
				// An empty result skips every step below, so the start field keeps its old value.
				if(!startDate.equals(""))
				{
					if(!endTxt.getText().equals(""))
					{
						// Compares year, then month, then day, and shows an error only when the
						// new start is later than the end field. For example, in the same year a
						// start month of 5 against an end month of 4 fails at the month test,
						// while equal dates reach the final else and are accepted.
						if(Integer.parseInt(startDate.substring(0, 4)) > Integer.parseInt(endTxt.getText().substring(0, 4)))
						{
							// On error the start field is left unchanged and the dialog stays open
							// for another choice.
							Messenger.error(shell, 
									CourseReserveComLogic.messages.getString("MSG_WARNING"),
									CourseReserveComLogic.messages.getString("MSG_DATE_WRONG"));
						}
						else if(Integer.parseInt(startDate.substring(0, 4)) == Integer.parseInt(endTxt.getText().substring(0, 4)))
						{
							if(Integer.parseInt(startDate.substring(5, 7)) > Integer.parseInt(endTxt.getText().substring(5, 7)))
							{
								Messenger.error(shell, 
										CourseReserveComLogic.messages.getString("MSG_WARNING"),
										CourseReserveComLogic.messages.getString("MSG_DATE_WRONG"));
							}
							else if(Integer.parseInt(startDate.substring(5, 7)) == Integer.parseInt(endTxt.getText().substring(5, 7)))
							{
								if(Integer.parseInt(startDate.substring(8, 10)) > Integer.parseInt(endTxt.getText().substring(8, 10)))
								{
									Messenger.error(shell, 
											CourseReserveComLogic.messages.getString("MSG_WARNING"),
											CourseReserveComLogic.messages.getString("MSG_DATE_WRONG"));
								}
								else
								{
									cd.setDayCloseType(dayCloseType);
									if (startDate.length() > 0)
									{
										startTxt.setText(startDate.toString());
									}
								}
							}
							else
							{
								cd.setDayCloseType(dayCloseType);
								if (startDate.length() > 0)
								{
									startTxt.setText(startDate.toString());
								}
							}
						}
						else
						{
							cd.setDayCloseType(dayCloseType);
							if (startDate.length() > 0)
							{
								startTxt.setText(startDate.toString());
							}
						}
					}
					else
					{
						// With no end date yet there is nothing to compare, so any non-empty pick
						// is taken.
						cd.setDayCloseType(dayCloseType);
						if (startDate.length() > 0)
						{
							startTxt.setText(startDate.toString());
						}
					}
				}				
			}
		});
		
		toBtn.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				LmCalendar cd = new LmCalendar(shell);
				cd.setUseLibClose(true);
				cd.setType(4);
				cd.setDate_separator("-");
				cd.setLockPast(true);
				
				
				endDate = cd.open();
				// Mirrors the start check: an end year, month or day earlier than the start's is
				// rejected, and an end equal to the start is accepted.
				if(!endDate.equals(""))
				{
					if(!startTxt.getText().equals(""))
					{
						if(Integer.parseInt(endDate.substring(0, 4)) < Integer.parseInt(startTxt.getText().substring(0, 4)))
						{
							Messenger.error(shell, 
									CourseReserveComLogic.messages.getString("MSG_WARNING"),
									CourseReserveComLogic.messages.getString("MSG_DATE_WRONG"));
						}
						else if(Integer.parseInt(endDate.substring(0, 4)) == Integer.parseInt(startTxt.getText().substring(0, 4)))
						{
							if(Integer.parseInt(endDate.substring(5, 7)) < Integer.parseInt(startTxt.getText().substring(5, 7)))
							{
								Messenger.error(shell, 
										CourseReserveComLogic.messages.getString("MSG_WARNING"),
										CourseReserveComLogic.messages.getString("MSG_DATE_WRONG"));
							}
							else if(Integer.parseInt(endDate.substring(5, 7)) == Integer.parseInt(startTxt.getText().substring(5, 7)))
							{
								if(Integer.parseInt(endDate.substring(8, 10)) < Integer.parseInt(startTxt.getText().substring(8, 10)))
								{
									Messenger.error(shell, 
											CourseReserveComLogic.messages.getString("MSG_WARNING"),
											CourseReserveComLogic.messages.getString("MSG_DATE_WRONG"));
								}
								else
								{									
									if (endDate.length() > 0)
									{
										endTxt.setText(endDate.toString());
									}
								}
							}
							else
							{								
								if (endDate.length() > 0)
								{
									endTxt.setText(endDate.toString());
								}
							}
						}
						else
						{							
							if (endDate.length() > 0)
							{
								endTxt.setText(endDate.toString());
							}
						}
					}
					else
					{						
						// With the start field still blank, any non-empty end date is accepted
						// without comparison.
						if (endDate.length() > 0)
						{
							endTxt.setText(endDate.toString());
						}
					}
				}				
			}
		});
		
		okBtn.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Slots are: item id, title, call number, start, end, data[6], loan rule id and
				// course id, in the order DBConnector receives them.
				String[] reserveData = new String[8];
				String loanRule = loanCombo.getText();
				ArrayList itemCourseData = new ArrayList();
				
				// The date check comes first, so a missing date is reported even when the loan
				// rule is also unset.
				if(startTxt.getText().equals("") || endTxt.getText().equals(""))
				{
					Messenger.info(shell, CourseReserveComLogic.messages.getString("MSG_WARNING"),
							CourseReserveComLogic.messages.getString("MSG_RESERVE_DATE"));
				}
				else if(loanCombo.getText().equals("--Please Select Loan rule--") 
						|| loanCombo.getText().length() == 0)
				{
					Messenger.info(shell, CourseReserveComLogic.messages.getString("MSG_WARNING"),
							CourseReserveComLogic.messages.getString("MSG_LOANRULE"));
				}
				else if(dspType.equals("a") || dspType.equals("an"))
				{
					// New-item modes take the id, title and call number from data[0], data[7] and
					// data[8], the same indexes createContents showed.
					reserveData[0] = data[0];
					reserveData[1] = data[7];// for single item title
					reserveData[2] = data[8]; // for single item callnumber
					reserveData[3] = startTxt.getText();
					reserveData[4] = endTxt.getText();
					reserveData[5] = data[6];
					// Keeps only the text before " - ", so "12 - Name" becomes "12"; the combo
					// text must contain that separator or substring throws.
					reserveData[6] = loanRule.substring(0, loanRule.indexOf(" - "));
					// New items are tied to the course id held by ItemSearchDlg, not
					// CourseEditorDlg.
					reserveData[7] = Integer.toString(ItemSearchDlg.courseId);
					DBConnector.addCourseItem(reserveData);
					// The list is reloaded from the database after the insert, so the table
					// redrawn by writeTable shows the stored rows, the new item included.
					DBConnector.loadCourseItem(ItemSearchDlg.courseId, itemCourseData);
					CourseReserveComLogic.writeTable('e', itemCourseData);
					Messenger.info(shell, CourseReserveComLogic.messages.getString("MSG_SAVE_CONFIRM"),
							CourseReserveComLogic.messages.getString("MSG_SAVE_ITEM"));
					// Closing disposes the shell, which ends the event loop in open().
					shell.close();
				}
				else
				{					
					// Every dspType other than "a" and "an" lands here and updates an existing row
					// instead of adding one, using the edit-mode indexes 1, 2 and 3.
					reserveData[0] = data[1];
					reserveData[1] = data[2];
					reserveData[2] = data[3];
					reserveData[3] = startTxt.getText();
					reserveData[4] = endTxt.getText();
					reserveData[5] = data[6];
					reserveData[6] = loanRule.substring(0, loanRule.indexOf(" - "));
					// Edits use CourseEditorDlg's course id for both the update and the reload
					// below.
					reserveData[7] = Integer.toString(CourseEditorDlg.courseId);					
					DBConnector.updateCourseItem(reserveData);
					DBConnector.loadCourseItem(CourseEditorDlg.courseId, itemCourseData);
					CourseReserveComLogic.writeTable('e', itemCourseData);	
					Messenger.info(shell, CourseReserveComLogic.messages.getString("MSG_SAVE_CONFIRM"),
							CourseReserveComLogic.messages.getString("MSG_EDIT"));
					shell.close();
				}
			}
		});
		cancelBtn.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Closes without saving; the fields and database are left untouched.
				shell.close();
			}
		});
	}	
}
