/*
 * Test panel for trying shared GUI pieces. It holds a PatronStatusComposite showing status icons,
 * a text field with a "Show Message" button that opens a Messenger dialog and then a DetailBox,
 * and an icon button loaded through ImageOperator. Status changes are logged to the TesterConsole
 * passed in. Double-clicking the panel's own background toggles the status viewer between empty
 * and a single "Manual block" entry.
 */
package com.lm.tools.tester.pek.ui;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.view.ImageOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.dialog.DetailBox;
import com.lm.common.misc.model.PatronStatus;
import com.lm.common.misc.view.PatronStatusComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class TesterGUITool extends Composite {
	private TesterConsole console = null;
	
	public TesterGUITool(final Composite parent, TesterConsole console) {
		super(parent, SWT.NONE);
		setLayout(new FormLayout());
		this.console = console;
		
		final PatronStatusComposite viewer = PatronStatusComposite.createInstance(this, SWT.BORDER);
		FormData formViewer = new FormData();
		formViewer.top = new FormAttachment(0, 5);
		formViewer.bottom = new FormAttachment(0, 135);
		formViewer.left = new FormAttachment(0, 5);
		// The status viewer is a narrow column in the top-left corner, 39 px wide and 130 px tall.
		formViewer.right = new FormAttachment(0, 44);
		viewer.setLayoutData(formViewer);
				
		final Text txtMsg = new Text(this, SWT.BORDER);
		FormData formTxtMsg = new FormData();
		// The message field is 24 px high and 95 px wide at the bottom left; the button follows 5
		// px to its right and is 80 px wide.
		formTxtMsg.top = new FormAttachment(100, -29);
		formTxtMsg.bottom = new FormAttachment(100, -5);
		formTxtMsg.left = new FormAttachment(0, 5);
		formTxtMsg.right = new FormAttachment(0, 100);
		txtMsg.setLayoutData(formTxtMsg);
			

		
		Button btnMsg = new Button(this, SWT.FLAT | SWT.PUSH);
		FormData formBtnMsg = new FormData();
		formBtnMsg.top = new FormAttachment(txtMsg, 0, SWT.TOP);
		formBtnMsg.bottom = new FormAttachment(txtMsg, 0, SWT.BOTTOM);
		formBtnMsg.left = new FormAttachment(txtMsg, 5, SWT.RIGHT);
		formBtnMsg.right = new FormAttachment(txtMsg, 85, SWT.RIGHT);
		btnMsg.setLayoutData(formBtnMsg);
		btnMsg.setText("Show Message");

		// Icon-only button, 30 px wide, near the top right; no listener is attached to it here.
		Button btns = new Button(this, SWT.PUSH);
		FormData formBtns = new FormData();
		formBtns.top = new FormAttachment(0, 5);
		formBtns.bottom = new FormAttachment(0, 29);
		formBtns.left = new FormAttachment(100, -80);
		formBtns.right = new FormAttachment(100, -50);
		btns.setLayoutData(formBtns);
		btns.setImage(ImageOperator.loadNavigationMenu("StaffManagement", "Up"));
		
		this.console.appendln("Add status 'y' with i_mblock.gif");
		// The viewer starts with two entries, so the first double-click clears it.
		viewer.add(new PatronStatus("i_mblock.gif", "Manual block"));	
		viewer.add(new PatronStatus("i_ublock.gif", "Block until"));
		// Registered on this composite, so double-clicks on child controls do not reach it.
		addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent arg0) {
				// An empty list gets one "Manual block" entry; otherwise every entry is cleared.
				// Each branch logs to the console first.
				if(viewer.getList().size() == 0) {
					TesterGUITool.this.console.appendln("Add status 'y' with i_mblock.gif");
					viewer.add(new PatronStatus("i_mblock.gif", "Manual block"));					
				} else {
					TesterGUITool.this.console.appendln("Clear status");
					viewer.clear();
				}
			}
		});
		
		btnMsg.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				String s = txtMsg.getText();
				// An empty field is replaced by ten lines of long text, numbered 0 to 9, each
				// ending in a newline.
				if(s.length() == 0) {
					for(int i=0;i<10;i++) {
						s+="Message AAAAAAAAAAAAAAAAAAAAAAAAAA....................................."+i+" \n";
					}
				}
				// Whatever showCustom returns, turned into a string, replaces the field's text, so
				// the next click shows that value instead of the original message.
				txtMsg.setText(Messenger.showCustom(parent.getShell(), 
									SWT.ICON_INFORMATION | SWT.OK | SWT.CANCEL, 
												"Title", s)+"");
				
				DetailBox det = new DetailBox(parent.getShell(), SWT.ICON_WARNING);
				det.setMessage(s);
				det.setText("Title");
				// The DetailBox gets the same message and title plus a fixed detail text; the
				// value its open returns is printed to standard error.
				det.setDetail("1234567890\nXENON");
				System.err.println(det.open());
			}
		});

		// The background comes from the current theme and is set after all children are created.
		setBackground(Config.getTheme().getBgBase());				
	}
	
	public void dispose() {
		super.dispose();
	}
	@Override
	protected void checkSubclass() {
	}
	
}
