package com.lm.catalogue.globalupdate.wizard.ui;

import com.lm.catalogue.globalupdate.model.GCommand;
import com.lm.common.config.Config;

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
 * 배치작업 설정
 */
public class GCommandOption extends CommandWizardPanel {
	
	// creation size
	private int buttonHeight = 24;
	private int buttonWidth = 200;
	
	// Button
	private Button[] button = new Button[GCommand.getMaxOption()];
	
	/**
	 * @param parent
	 * @param command
	 */
	public GCommandOption(Composite parent, GCommand command) {
		
		// Creates one check box per option. The command must already hold its action, since
		// initValue reads it here.
		super(parent, command);
		setLayout(new FormLayout());
		
		for (int type = 0; type < button.length; type++) {
			createButton(type);
		}
		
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
	 * 옵션 버튼 생성
	 * @param index
	 */
	private void createButton(final int index) {
		
		// option 값 계산
		final int option = (int) Math.pow(2, index);
		
		// button 객체 생성
		button[index] = new Button(this, SWT.CHECK);
		
		// font 설정
		button[index].setFont(Config.getTheme().getFontText());
		
		// text 설정
		button[index].setText(GCommand.getOptionDisplayLong(index));
		
		// listener 설정
		button[index].addSelectionListener(new SelectionAdapter() {
			// Each check box owns one bit, 2 to the power of its index: index 0 is 1 and index 2
			// is 4. The bit is written to the command at once.
			public void widgetSelected(SelectionEvent e) {
				if (button[index].getSelection()) {
					command.addOption(option);
				}
				else {
					command.removeOption(option);
				}
			}
		});
		
		// background 설정
		button[index].setBackground(Config.getTheme().getBgBase());
		
	}
	
	/* (non-Javadoc)
	 * @see com.lm.catalogue.globalupdate.wizard.ui.CommandWizardPanel#initValue()
	 * 생성된 버튼에 command의 값을 설정
	 */
	public void initValue() {
		
		// TYPE_INSERT_TAG, TYPE_UPDATE_TAG008 and TYPE_UPDATE_FIXED take no options, so their
		// boxes are disabled and their selection is left as it was. For other actions the boxes
		// mirror the command's bits.
		for (int i = 0; i < button.length; i++) {
			// 일부 명령은 옵션을 사용할 수 없다
			if (command.getAction() == GCommand.TYPE_INSERT_TAG ||
					command.getAction() == GCommand.TYPE_UPDATE_FIXED ||
					command.getAction() == GCommand.TYPE_UPDATE_TAG008) {
				button[i].setEnabled(false);
			}
			else {
				button[i].setEnabled(true);
				int option = (int) Math.pow(2, i);
				if (command.hasOption(option)) {
					button[i].setSelection(true);
				}
				else {
					button[i].setSelection(false);
				}
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.lm.catalogue.globalupdate.wizard.ui.CommandWizardPanel#updateValue()
	 */
	public boolean updateValue() {
		// Nothing to collect, because the check box listeners already store every option.
		return true;
	}
	
	/**
	 * 변경 방지
	 * @param isLock
	 */
	private void lock(boolean isLock) {
		for (int i = 0; i < button.length; i++) {
			// Unlocking never enables the boxes for TYPE_INSERT_TAG, TYPE_UPDATE_TAG008 and
			// TYPE_UPDATE_FIXED.
			if (command.getAction() == GCommand.TYPE_INSERT_TAG ||
					command.getAction() == GCommand.TYPE_UPDATE_FIXED ||
					command.getAction() == GCommand.TYPE_UPDATE_TAG008) {
				button[i].setEnabled(false);
			}
			else {
				button[i].setEnabled(!isLock);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.lm.catalogue.globalupdate.wizard.ui.CommandWizardPanel#lock()
	 */
	public void lock() {
		lock(true);
	}
	
	/* (non-Javadoc)
	 * @see com.lm.catalogue.globalupdate.wizard.ui.CommandWizardPanel#unlock()
	 */
	public void unlock() {
		lock(false);
	}
	
	/* (non-Javadoc)
	 * @see com.lm.catalogue.globalupdate.wizard.ui.CommandWizardPanel#getMinSize()
	 */
	public Point getMinSize() {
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
			// Positions are computed once, from the shell size at the first call, so later resizes
			// do not move the buttons. Each button is 24 high with a 5 pixel gap above it. With a
			// 400 wide shell, left is (400 - 10) / 2 - 100 = 95.
			isLayout = true;
			for (int type = 0; type < button.length; type++) {
				Point size = getShell().getSize();
				int topStart = (size.y - 25 - 39 - 15 - ((5 + buttonHeight) * (GCommand.getMaxCommandType()))) / 2 ;
				int left = (size.x - 10) / 2 - buttonWidth / 2;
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
