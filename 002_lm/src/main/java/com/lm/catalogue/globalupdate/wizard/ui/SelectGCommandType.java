/*
 * Shows one toggle button per command type and writes the chosen type into the shared command as
 * its action. Pressing a toggle clears the command, sets the new action, makes that toggle the
 * only one selected and puts the type's long name in the shell title. The toggle that is selected
 * is disabled, so it cannot be pressed off. enableByType() limits the types that can be chosen by
 * record type. lock() disables every toggle, and unlock() reapplies the record-type rules.
 */
package com.lm.catalogue.globalupdate.wizard.ui;

import com.lm.catalogue.globalupdate.model.GCommand;
import com.lm.common.config.Config;
import com.lm.common.recordmanager.RecordOperator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/*
 * 배치작업 타입 선택
 */
public class SelectGCommandType extends CommandWizardPanel {
	
	// creation size
	private int buttonHeight = 24;
	/**
	 * The width is used both to centre the buttons in layout() and in the minimum size reported to
	 * the wizard.
	 */
	private int buttonWidth = 220;
	
	// Button
	private Button[] button = new Button[GCommand.getMaxCommandType()];
	
	// recordType
	private char recordType;
	
	/**
	 * @param parent
	 * @param command
	 * @param recordType
	 */
	public SelectGCommandType(Composite parent, GCommand command, char recordType) {
		
		super(parent, command);
		setLayout(new FormLayout());
		
		this.recordType = recordType;
		
		for (int type = 0; type < button.length; type++) {
			createButton(type);
		}
		
		// The wizard calls initValue() again after construction, so the toggles are set again
		// against the command at that time.
		initValue();
		
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	public void dispose() {
		super.dispose();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Composite#checkSubclass()
	 */
	protected void checkSubclass() {
	}
	
	/**
	 * 명령어 타입 버튼 생성
	 * @param type
	 */
	private void createButton(final int type) {
		
		// button 객체 생성
		button[type] = new Button(this, SWT.FLAT | SWT.TOGGLE);
		
		// font 설정
		button[type].setFont(Config.getTheme().getFontBold());
		
		// text 설정
		button[type].setText(GCommand.getTypeDisplayLong(type));
		
		// listener 설정
		button[type].addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Only a press that leaves the toggle selected changes the command. The selected
				// toggle is disabled, so a press that clears it cannot happen through the UI.
				if (button[type].getSelection()) {
					command.clear();
					command.setAction(type);
					selectButton(type);
					// title 수정
					getShell().setText(GCommand.getTypeDisplayLong(command.getAction()));
				}
			}
		});
		
	}
	
	/**
	 * 타입 선택
	 * @param type
	 */
	private void selectButton(int type) {
		// 버튼 선택/활성화
		button[type].setSelection(true);
		// Only the toggle that was selected before is deselected and enabled again. The others
		// keep the enabled state that enableByType() gave them.
		for (int i = 0; i < button.length; i++) {
			if (i != type) {
				if (button[i].getSelection()) {
					button[i].setSelection(false);
					button[i].setEnabled(true);
				}
			}
		}
		// Disabling the chosen toggle is what keeps one type always selected.
		button[type].setEnabled(false);
	}
	
	/* (non-Javadoc)
	 * @see com.lm.catalogue.globalupdate.wizard.ui.CommandWizardPanel#initValue()
	 */
	public void initValue() {
		// Record-type enabling runs first, so selectButton() can then disable the command's
		// current action.
		enableByType();
		selectButton(command.getAction());
	}
	
	/* (non-Javadoc)
	 * @see com.lm.catalogue.globalupdate.wizard.ui.CommandWizardPanel#updateValue()
	 */
	public boolean updateValue() {
		// do nothing;
		return true;
	}
	
	/**
	 * recordType 에 따라서 사용 가능한 command 버튼 처리
	 */
	private void enableByType() {
		// MARC Record
		button[0].setEnabled(RecordOperator.isMarcRecord(recordType));
		// Types 0, 1, 2 and 4 can be chosen only when RecordOperator.isMarcRecord accepts the
		// record type, and type 3 only for record type 'b'. Types 5 and 6 are always enabled.
		button[1].setEnabled(RecordOperator.isMarcRecord(recordType));
		button[2].setEnabled(RecordOperator.isMarcRecord(recordType));
		button[4].setEnabled(RecordOperator.isMarcRecord(recordType));
		// record type 'b' 전용
		button[3].setEnabled(recordType == 'b');
		// 모든 record type
		button[5].setEnabled(true);
		button[6].setEnabled(true);
	}
	
	/* (non-Javadoc)
	 * @see com.lm.catalogue.globalupdate.wizard.ui.CommandWizardPanel#lock()
	 */
	public void lock() {
		for (int i = 0; i < button.length; i++) {
			// Every toggle is disabled, including the selected one. The type cannot be changed
			// while a command is being edited.
			button[i].setEnabled(false);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.lm.catalogue.globalupdate.wizard.ui.CommandWizardPanel#unlock()
	 */
	public void unlock() {
		enableByType();
		// The current action's toggle stays disabled after unlocking, the same as after
		// selectButton().
		button[command.getAction()].setEnabled(false);
	}
	
	/* (non-Javadoc)
	 * @see com.lm.catalogue.globalupdate.wizard.ui.CommandWizardPanel#getMinSize()
	 */
	public Point getMinSize() {
		// The size covers the width and height of a single button plus the tolerances inherited
		// from the panel. The wizard compares it with its own preferred size.
		return new Point (
				buttonWidth + widthTolerence,
				buttonHeight + heightTolerence
		);
	}
	
	/* (non-Javadoc)
	 * @see com.lm.catalogue.globalupdate.wizard.ui.CommandWizardPanel#layout()
	 */
	public void layout() {
		
		// 버튼제원에 따라 전체 창 크기에 수직 방향으로 배치
		if (!isLayout) {
			// The flag is set first, so later layout() calls keep the positions fixed from the
			// shell size at the first call.
			isLayout = true;
			for (int type = 0; type < button.length; type++) {
				Point size = getShell().getSize();
				// Buttons are stacked in steps of 29 pixels. For example, with a 300-pixel-high
				// shell and seven types, topStart is (300 - 79 - 203) / 2 = 9, so button 0 spans
				// 14 to 38 and button 1 spans 43 to 67.
				int topStart = (size.y - 25 - 39 - 15 - ((5 + buttonHeight) * (GCommand.getMaxCommandType()))) / 2 ;
				// With a 400-pixel-wide shell, left is 195 - 110 = 85, so each button spans 85 to
				// 305.
				int left = (size.x - 10 ) / 2 - buttonWidth / 2;
				FormData fd_button = new FormData();
				fd_button.top = new FormAttachment(0, topStart + 5 + (type * (5 + buttonHeight)));
				fd_button.bottom = new FormAttachment(0, topStart + ((type + 1) * (5 + buttonHeight)));
				fd_button.left = new FormAttachment(0, left);
				fd_button.right = new FormAttachment(0, left + buttonWidth);
				button[type].setLayoutData(fd_button);
			}
		}
		
	}

}
