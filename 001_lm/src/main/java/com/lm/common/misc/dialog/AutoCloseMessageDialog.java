package com.lm.common.misc.dialog;

import com.lm.common.config.Config;
import com.lm.common.config.LmConfig;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Show a message dialog.
 * The time is elapsing and would be close at the end of the counter.
 * message will automatically updated depending on the second counter
 */

public class AutoCloseMessageDialog {

	private Display display;

	protected Shell shell;
	private Text label;

	/**
	 * Set only by close(). Once true, the countdown thread and the event loop in open() both stop.
	 */
	private boolean[] exitStatus;
	//the parent to link this dialog to
	private Shell parent = null;
	//the style of the dialog box (OR-together SWT values)
	private int style;
	//the remaining countdown time in milliseconds
	private int closeTimeInMillisec;
	//the custom message of the dialog.
	private String message;
	private boolean alert;
	private final int millisecCount = 1000;
	private static final int BORDER_WIDTH = 10;
	
	/**
	 * Parsed when the class loads, so a non-numeric config value fails class initialisation with
	 * NumberFormatException.
	 */
	public static final int LONG_TIME = Integer.parseInt(LmConfig.getValue(92));
	public static final int SHORT_TIME = Integer.parseInt(LmConfig.getValue(91));
	
	/**
	 * Show a message dialog.
	 * The time is elapsing and would be close at the end of the counter.
	 * message will automatically updated depending on the second countdown
	 * @param parent parent shell of the dialog
	 * @param style swt style of the dialog shell
	 * @param alert is true when the message is to be shown with the alert background else the info background
	 * @param message string variable which would show in the message area
	 * @param closeTimeInMillisec the initial countdown time in millisecond
	 */
	public AutoCloseMessageDialog(Shell parent, int style, boolean alert, String message, int closeTimeInMillisec){
		this.parent 	= parent;
		this.style 		= style;
		this.alert 		= alert;
		this.exitStatus = new boolean[1];
		this.message 	= message;
		this.closeTimeInMillisec = closeTimeInMillisec;
		// The dialog must be built on the SWT UI thread. Elsewhere display is null and the loop in
		// open() dispatches nothing.
		this.display 	= Display.getCurrent();
	}

	/**
	 * helper method to Centre a Shell on its monitor
	 */
	private void setCenterOnDisplay (Shell shell){
		if (shell != null && !shell.isDisposed()) {
			Point s = shell.getSize ();
			Rectangle m = shell.getMonitor ().getBounds ();
			// For a 1920-pixel-wide monitor at the origin and a 450-pixel shell, x = 960 - 225 = 735.
			// A shell larger than the monitor is clamped to the monitor's top-left corner.
			int x = m.x + (m.width / 2) - (s.x / 2);
			int y = m.y + (m.height / 2) - (s.y / 2);
			if (x < m.x)
				x = m.x;
			if (y < m.y)
				y = m.y;
			shell.setLocation (new Point (x, y));
		}
	}

	/**
	 * Opens an instance of the Dialog
	 */
	public int open(){
		shell = new Shell(parent, style);
		shell.setSize(450, 100);
		FormLayout fl_shell = new FormLayout();
		shell.setLayout(fl_shell);

		label = new Text(shell, SWT.CENTER);
		FormData fd_form = new FormData();
		fd_form.top 	= new FormAttachment(0, BORDER_WIDTH);
		fd_form.bottom 	= new FormAttachment(100, -BORDER_WIDTH);
		fd_form.left 	= new FormAttachment(0, BORDER_WIDTH);
		fd_form.right 	= new FormAttachment(100, -BORDER_WIDTH);
		label.setLayoutData(fd_form);
		label.setFont(Config.getTheme().getFontHeader()); //setting font to make It bigger
		if(alert){
			label.setBackground(Config.getTheme().getBgTextAlert());
		}else{
			label.setBackground(Config.getTheme().getBgTextInfo());
		}
		
		label.setText(message + " -- ");

		label.addMouseListener(new MouseAdapter(){
			public void mouseDown(MouseEvent event){
				close();
			}
		});

		setCenterOnDisplay(shell);

		shell.open();
		shell.layout();
		// The countdown uses whole seconds by integer division. For example 2500 ms shows "2s",
		// "1s" and "0s", then closes after about 3 seconds.
		new Thread(){
			public void run(){
				try{
					System.out.println("thread start");
					while( closeTimeInMillisec > 0 && !exitStatus[0]){
						update(message + " -- " + (closeTimeInMillisec/millisecCount) + "s");
						closeTimeInMillisec -= millisecCount;
						Thread.sleep(millisecCount);
					}
					// forceLayout posts to the display, which wakes display.sleep() so the loop in
					// open() rechecks the flag.
					close();
					forceLayout();
				}catch(InterruptedException exp){
					exp.printStackTrace();
					close();
				}

			}
		}.start();

		while (!shell.isDisposed() && !exitStatus[0]) {
			// checks if the event queue has any events to dispatch, when no event it sleeps.
			if (display != null && !display.readAndDispatch())
				display.sleep ();
		}
		
		Logger.getLogger(getClass()).info("will be closed");
		// close the dialog if it is still open once the countdown or a click has ended it
		if(exitStatus[0] && !shell.isDisposed()){
			shell.close();
		}
		// The result is SWT.OK whether the dialog timed out or was clicked.
		return SWT.OK;
	}

	/**
	 * this function is invoked to close the message shell so when the user decides to close from mouse click or automatically through the countdown
	 */
	private void close(){
		exitStatus[0] = true;
	}

	/**
	 * this function is to update the message and countdown time for each second elapsed.
	 * Controlled and invoked by the countdown thread started in open()
	 * @param value the new value containing the message and updated countdown time
	 */
	private synchronized void update(String value){
		// Widgets may only be touched on the UI thread, so the text change is posted with
		// asyncExec. Updates stop once close() has run.
		if(!exitStatus[0]){
			if(display != null && !display.isDisposed()){
				display.asyncExec(
						new Runnable () {
							public void run () {
								label.setText(value);
								shell.layout();
							}
						}
				);
			}else{
				return;
			}
		}
	}

	/**
	 * this function is called so the active shell would layout everything again
	 */
	private synchronized void forceLayout(){
		display.asyncExec(
				new Runnable () {
					public void run () {
						Shell s = display.getActiveShell();
						if(s != null && !s.isDisposed() ){
							s.layout();
						}
					}
				}
		);
	}

}
