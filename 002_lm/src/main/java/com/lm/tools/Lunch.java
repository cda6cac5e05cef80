/*
 * SWT window that shows a fixed list of twelve lunch places and, on each button press, shows one
 * picked at random in a large label. The constructor fills the place list before building the
 * widgets, because createContents copies it into the list widget and the button handler reads it.
 * A text field logs to standard output whether each typed character is Escape or punctuation. main
 * runs the usual SWT loop until the shell is closed.
 */
package com.lm.tools;

import com.swtdesigner.SWTResourceManager;

import java.util.ArrayList;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class Lunch extends Shell {
	private StyledText styledText;
	private Text text;
	private List list;
	/**
	 * Must be filled before createContents runs, or the list widget would start empty.
	 */
	private java.util.List<String> place = new ArrayList<String>();
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		try {
			Display display = Display.getDefault();
			Lunch shell = new Lunch(display, SWT.SHELL_TRIM);
			shell.open();
			shell.layout();
			while (!shell.isDisposed()) {
				// readAndDispatch returns false when no events are pending, so the thread sleeps
				// until the next one.
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the shell.
	 */
	public Lunch(Display display, int style) {
		super(display, style);
		place.add("ตามสั่ง ร้านหนึ่ง");
		place.add("ข้าวมันไก่ ร้านสอง");
		place.add("เป็ดพะโล้ ร้านสาม");
		place.add("เตี๋ยวเป็ด คอช้าง");
		place.add("ส้มตำ");
		place.add("สุกี้ โอชิน");
		place.add("ส้ม");
		place.add("คอฟฟี่ปาร์ค");
		place.add("ก๋วยเตี๋ยวต้มยำไข่");
		place.add("เวียดนาม ร้านสี่");
		place.add("ผัดไท ซอย24");
		place.add("เซี้ย Jusco");
		createContents();
	}

	/**
	 * Create contents of the shell.
	 */
	protected void createContents() {
		// The title is the date and time the window was built.
		setText("" + new Date());
		setSize(428, 260);
		setLayout(new FormLayout());
		
		list = new List(this, SWT.BORDER);
		FormData fd_list = new FormData();
		// FormAttachment(numerator, offset) is a percentage of the parent plus pixels, so (100,-5)
		// is 5 px above the bottom edge. The list spans x 5 to 175 px.
		fd_list.bottom = new FormAttachment(100, -5);
		fd_list.top = new FormAttachment(0, 5);
		fd_list.right = new FormAttachment(0, 175);
		fd_list.left = new FormAttachment(0, 5);
		list.setLayoutData(fd_list);

		final Label label = new Label(this, SWT.CENTER | SWT.BORDER);
		label.setFont(SWTResourceManager.getFont("", 14, SWT.NORMAL));
		FormData fd_label = new FormData();
		fd_label.bottom = new FormAttachment(0, 200);
		fd_label.right = new FormAttachment(100, -5);
		// The label starts at the list's top and 5 px right of it, and runs to 200 px down and 5
		// px from the right edge.
		fd_label.top = new FormAttachment(list, 0, SWT.TOP);
		fd_label.left = new FormAttachment(list, 5, SWT.RIGHT);
		label.setLayoutData(fd_label);
		// Leading newlines push the text toward the middle of the tall label.
		label.setText("\n\n.....");

		Button button = new Button(this, SWT.FLAT);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Math.random is in [0,1), so with 12 places 0.95*12 = 11.4 truncates to 11, the
				// last index. An empty list would give get(0) and throw.
				int result = (int)(Math.random()*place.size());
				label.setText("\n...??...\n\n"+place.get(result));
			}
		});
		FormData fd_button = new FormData();
		fd_button.bottom = new FormAttachment(100, -5);
		fd_button.right = new FormAttachment(0, 340);
		// The button is 23 px tall, 28 to 5 px above the bottom, and 80 px wide.
		fd_button.top = new FormAttachment(100, -28);
		fd_button.left = new FormAttachment(0, 260);
		button.setLayoutData(fd_button);
		button.setText("กดเลย");
		
		for (int i=0; i < place.size(); i++){
			list.add(place.get(i).toString());
		}
		
		text = new Text(this, SWT.BORDER);
		text.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				// The listener never sets e.doit, so nothing is blocked. "\e" matches the Escape
				// character and \p{Punct} matches ASCII punctuation.
				String typed = String.valueOf(e.character);
				System.out.print("[Escape:"+typed.matches("\\e")+"]");
System.out.println("[Punct:"+typed.matches("\\p{Punct}")+"]"+typed);
			}
		});
		FormData fd_text = new FormData();
		// The text sits below the label, ends 5 px left of the button and shares its bottom edge.
		fd_text.bottom = new FormAttachment(button, 0, SWT.BOTTOM);
		fd_text.right = new FormAttachment(button, -5, SWT.LEFT);
		fd_text.top = new FormAttachment(label, 5, SWT.BOTTOM);
		fd_text.left = new FormAttachment(label, 0, SWT.LEFT);
		text.setLayoutData(fd_text);

		styledText = new StyledText(this, SWT.BORDER);
		FormData fd_styledText = new FormData();
		fd_styledText.bottom = new FormAttachment(100, -5);
		fd_styledText.right = new FormAttachment(100, -5);
		// The styled text fills the strip right of the button down to the bottom corner.
		fd_styledText.top = new FormAttachment(button, 0, SWT.TOP);
		fd_styledText.left = new FormAttachment(button, 5, SWT.RIGHT);
		styledText.setLayoutData(fd_styledText);

	}

	/**
	 * Shell.checkSubclass throws for subclasses outside SWT, so constructing Lunch would fail
	 * without this empty override.
	 */
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
