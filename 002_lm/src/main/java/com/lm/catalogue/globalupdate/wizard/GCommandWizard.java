/*
 * Runs a modal wizard of three pages that builds a GCommand or edits one, and returns it, or
 * returns null when the user closes or cancels before finishing. open() builds the shell, the
 * three pages and the Cancel, Next and Prev buttons, then runs the SWT event loop until the shell
 * is disposed. All three pages work on one command object, created fresh by createNew(); a command
 * passed in is applied to it with set(). The level field chooses the visible page. Next first
 * calls the current page's updateValue() and becomes Finish on the last page. reCreate() resets
 * the state and opens the wizard again for a new command.
 */
package com.lm.catalogue.globalupdate.wizard;

import com.lm.catalogue.globalupdate.GlobalUpdate;
import com.lm.catalogue.globalupdate.model.GCommand;
import com.lm.catalogue.globalupdate.wizard.ui.CommandWizardPanel;
import com.lm.catalogue.globalupdate.wizard.ui.FillGCommandValue;
import com.lm.catalogue.globalupdate.wizard.ui.GCommandOption;
import com.lm.catalogue.globalupdate.wizard.ui.SelectGCommandType;
import com.lm.common.config.Config;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.recordmanager.RecordOperator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/*
 * 배치설정 마법사
 */
public class GCommandWizard extends Dialog {
	
	// 모든 화면을 포함하는 기본창
	protected Shell shell;
	
	// 마법사 작성에 사용하 command
	private GCommand command;
	
	// 현재 표시할 레벨
	// 0: 배치작업 타입선택
	// 1: 배치작업 수행값 설정
	// 2: 배치작업 옵션설정
	private int level;
	
	// 각 레벨별 패널
	private CommandWizardPanel[] panel = new CommandWizardPanel[3];
	
	// 하단 버튼
	private Button btnCancel;
	private Button btnNext;
	private Button btnPrev;
	
	// 완료 체크
	private boolean finished = false;
	
	// 선택타입 잠금
	private boolean lockType = true;
	
	// creation size
	private int preferredWidth = 400;
	/**
	 * The preferred sizes are fields that start at 400 by 300 and only grow through Math.max in
	 * createContents(). createNew() does not reset them, so a wizard reopened by reCreate() is at
	 * least as large as the largest size it has used.
	 */
	private int preferredHeight = 300;
	
	// recordType
	private char recordType;
	
	public GCommandWizard(Shell parent, char recordType) {
		this(parent, null, recordType);
	}

	public GCommandWizard(Shell parent, GCommand command, char recordType) {
		super(parent, SWT.NONE);
		createNew(parent, command, recordType);
	}
	
	private void createNew(Shell parent, GCommand command, char recordType) {
		
		// A new command is always created here, so the pages change only this working object. An
		// existing command reaches it through set().
		this.command = GCommand.createCommand();
		this.finished = false;
		
		// 수정
		if (command != null) {
			this.command.set(command);
		}
		// 등록
		else {
			// MARC 레코드
			if (RecordOperator.isMarcRecord(recordType)) {
				this.command.setAction(GCommand.TYPE_INSERT_TAG);
			}
			// MARC 외 레코드
			else {
				this.command.setAction(GCommand.TYPE_UPDATE_FIXED);
			}
			// Only a new command unlocks the type page. When a command is being edited, lockType
			// keeps its initial true, and the type page stays disabled.
			this.lockType = false;
		}
		
		// 마법사 최초 레벨
		level = 0;
		
		// record type
		this.recordType = recordType;
		
	}
	
	public GCommand reCreate() {
		// null is always passed, so the reopened wizard starts a new command with its default
		// action and lockType false.
		createNew(getParent(), null, recordType);
		return open();
	}

	public GCommand open() {
		
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// The call blocks here until the shell is disposed. The shell listener has already set
		// command to null unless Finish was pressed.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		
		return command;
		
	}

	protected void createContents() {
		
		shell = new Shell(getParent(), SWT.CLOSE | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		// This size is temporary; the size computed from the pages replaces it before any page is
		// laid out.
		shell.setSize(500, 300);
		
		btnCancel = new Button(shell, SWT.FLAT);
		FormData fd_btnCancel = new FormData();
		fd_btnCancel.top = new FormAttachment(100, -29);
		fd_btnCancel.bottom = new FormAttachment(100, -5);
		// Cancel is 80 pixels wide and 24 high, 5 pixels in from the bottom-right corner. Next and
		// Prev sit in turn 5 pixels to the left of the button before them.
		fd_btnCancel.left = new FormAttachment(100, -85);
		fd_btnCancel.right = new FormAttachment(100, -5);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("&Cancel");
		
		btnNext = new Button(shell, SWT.FLAT);
		FormData fd_btnNext = new FormData();
		fd_btnNext.top = new FormAttachment(100, -29);
		fd_btnNext.bottom = new FormAttachment(100, -5);
		fd_btnNext.left = new FormAttachment(btnCancel, -85, SWT.LEFT);
		fd_btnNext.right = new FormAttachment(btnCancel, -5, SWT.LEFT);
		btnNext.setLayoutData(fd_btnNext);
		btnNext.setText("&Next");
		
		btnPrev = new Button(shell, SWT.FLAT);
		FormData fd_btnPrev = new FormData();
		fd_btnPrev.top = new FormAttachment(100, -29);
		fd_btnPrev.bottom = new FormAttachment(100, -5);
		fd_btnPrev.left = new FormAttachment(btnNext, -85, SWT.LEFT);
		fd_btnPrev.right = new FormAttachment(btnNext, -5, SWT.LEFT);
		btnPrev.setLayoutData(fd_btnPrev);
		btnPrev.setText("&Prev");
		
		// 패널 생성
		panel[0] = new SelectGCommandType(shell, command, recordType);
		// Every page gets the same command instance, so a value set on one page is seen by the
		// next page when its initValue() runs.
		panel[1] = new FillGCommandValue(shell, command, recordType);
		panel[2] = new GCommandOption(shell, command);
		
		// 최소 생성창 사이즈 계산
		for (int i = 0; i < panel.length; i++) {
			// For example, if a page reports a minimum of 250 by 120, the size stays 400 by 300. A
			// page reporting 450 wide widens the shell to 450.
			preferredWidth = Math.max(panel[i].getMinSize().x, preferredWidth);
			preferredHeight = Math.max(panel[i].getMinSize().y, preferredHeight);
		}
		// The size must be set before setPageLayout(), because the pages compute their button
		// positions from the shell size in layout(), and they do so only once.
		shell.setSize(preferredWidth, preferredHeight);
		
		// layout 설정
		setPageLayout();
		addListener();
		// This runs after the pages and buttons exist, because it calls initValue() and then
		// lock() or unlock() on each page.
		setDefaultValue();
		
		// setPageLayout() hid every page, so only the page for the current level is shown.
		panel[level].setVisible(true);
		
		// 창을 가운데에 위치
		DialogOperator.setCenterOnDisplay(shell);
		
	}
	
	private void setDefaultValue() {
		shell.setBackground(Config.getTheme().getBgBase());
		btnCancel.setFont(Config.getTheme().getFontBold());
		btnNext.setFont(Config.getTheme().getFontBold());
		btnPrev.setFont(Config.getTheme().getFontBold());
		for (int i = 0; i < panel.length; i++) {
			panel[i].setBackground(Config.getTheme().getBgBase());
			panel[i].initValue();
			if (lockType) {
				panel[i].lock();
			}
			else {
				panel[i].unlock();
			}
		}
		// The wizard always opens at level 0, where there is no earlier page.
		btnPrev.setEnabled(false);
	}
	
	private void addListener() {
		
		// 창닫힘
		shell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
				// Closing by the window button, by Cancel or by Finish all land here. Only Finish
				// sets finished first, so every other way of closing makes open() return null.
				if (!finished) {
					command = null;
				}
			}
		});
		
		// 취소 버튼
		btnCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
		
		// 이후 버튼
		btnNext.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				
				// 완료버튼
				if (level == panel.length - 1) {
					// finished must be set before close(), because shellClosed reads it during the
					// close.
					finished = true;
					shell.close();
				}
				// 이후단계 버튼
				else {
					// 이후 페이지로 이동
					if (level < panel.length - 1) {
						// If the page rejects its input, the level does not change and an error
						// dialog is shown instead.
						if (panel[level].updateValue()) {
							panel[level].setVisible(false);
							level ++;
							panel[level].setVisible(true);
							// initValue() runs after the move, so the new page reflects earlier
							// choices, such as an action picked on the type page.
							panel[level].initValue();
						
							// 완료버튼으로 변경
							if (level == panel.length - 1) {
								btnNext.setText("&Finish");
							}
						}
						// update실패
						else {
							Messenger.error(shell, GlobalUpdate.messages.getString("VIEW_COMMAND"), GlobalUpdate.messages.getString("MESSAGE_ERROR_CREATECOMMAND"));
						}
					}
					// 이전페이지 버튼
					btnPrev.setEnabled(level > 0);
				}
				
			}
		});
		
		// 이전 버튼
		btnPrev.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// 이전 페이지로 이동
				if (level > 0) {
					if (panel[level].updateValue()) {
						panel[level].setVisible(false);
						level --;
						panel[level].setVisible(true);
						panel[level].initValue();
						// 명령타입 변경 방지
						if (lockType && level == 0) {
							// initValue() on the type page re-enables its buttons by record type,
							// so when a command is being edited the lock must be applied again.
							panel[level].lock();
						}
						// Stepping back always leaves the last page, so the Finish label goes back
						// to Next.
						btnNext.setText("&Next");
					}
				}
				btnPrev.setEnabled(level > 0);
			}
		});
		
	}
	
	private void setPageLayout() {
		
		for (int i = 0; i < panel.length; i++) {
			FormData fd_composite = new FormData();
			// Every page fills the same area: 5 pixels from the top, left and right edges, and 5
			// pixels above the top of Cancel. Only visibility tells them apart.
			fd_composite.bottom = new FormAttachment(btnCancel, -5, SWT.TOP);
			fd_composite.right = new FormAttachment(100, -5);
			fd_composite.top = new FormAttachment(0, 5);
			fd_composite.left = new FormAttachment(0, 5);
			panel[i].setLayoutData(fd_composite);
			panel[i].setVisible(false);
			panel[i].layout();
		}
		
	}

}
