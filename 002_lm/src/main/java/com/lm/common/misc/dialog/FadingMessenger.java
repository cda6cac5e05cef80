package com.lm.common.misc.dialog;

import com.lm.common.misc.model.ThreadProgress;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows each message in turn on a borderless shell, each for its own delay, and closes once the
 * sequence ends or the label is clicked.
 */
public class FadingMessenger extends Dialog {
	public static final int TIME_SHORT = 1000;
	public static final int TIME_MEDIUM = 2000;
	public static final int TIME_LONG = 5000;

	private Font font;
	private Color bgColor;
	private Color fgColor;

	private int inputHeight = 0;
	private int inputWidth = 0;

	// a Label Used as a Role of Message View
	private Label label;

	private boolean done = false;

	private volatile Thread displayThread;
	/**
	 * the dialog window
	 */
	protected Shell shell;

	/**
	 * FadingMessenger : Main Constructor
	 * <p>
	 * Specify three preferences, including size of window, color, and font
	 * 
	 * @param parent
	 *            Main <code>Shell</code> attached to the message window
	 * @param msgs
	 *            a String array contains messages with newline characters '\n'
	 *            (junction)
	 * @param delayInMilliseconds
	 *            interval time between each consecutive message
	 * @param positionX
	 *            the horizontal position of the message window; if not
	 *            positive (i.e. -1) --> set to current mouse position
	 * @param positionY
	 *            the vertical position of the message window; if not
	 *            positive (i.e. -1) --> set to current mouse position
	 * @param width
	 *            width of the message window, if set to a negative --> auto
	 *            adjust
	 * @param height
	 *            height of the message window, if set to a negative --> auto
	 *            adjust
	 * @param backgroundColor
	 *            a <code>Color</code> object set to the message's background
	 *            color (light yellow if null)
	 * @param foregroundColor
	 *            a <code>Color</code> object set to the message's text color
	 *            (black if null)
	 * @param font
	 *            a <code>Font</code> object set to the message's font
	 */
	public FadingMessenger(Shell parent, String[] msgs,
			int[] delayInMilliseconds, int positionX, int positionY,
			int width, int height, Color backgroundColor, Color foregroundColor,
			Font font) {
		super(parent, SWT.APPLICATION_MODAL);

		shell = new Shell(parent, SWT.NONE);

		Display display = Display.getCurrent();
		Point cursor = display.getCursorLocation();

		// Only values above zero override the cursor position, so 0 behaves like -1.
		if (positionX > 0)
			cursor.x = positionX;
		if (positionY > 0)
			cursor.y = positionY;
		shell.setLocation(cursor);
		inputWidth = width;
		inputHeight = height;
		shell.setSize(inputWidth, inputHeight);

		if (backgroundColor != null)
			bgColor = backgroundColor;
		else
			bgColor = SWTResourceManager.getColor(255, 255, 200);
		
		if (foregroundColor != null)
			fgColor = foregroundColor;
		else
			fgColor = SWTResourceManager.getColor(0, 0, 0);

		if (font != null)
			this.font = font;
		else
			this.font = SWTResourceManager.getFont("Microsoft Sans Serif", 10, SWT.NORMAL);

		// msgs needs at least one entry, or msgs[0] throws, and delayInMilliseconds needs at least
		// as many entries as msgs.
		threadObject = new ThreadProgress();
		threadObject.setMaxProgress( msgs.length );
		threadObject.setMessage(msgs[0]);

		final Thread controllingThread = new Thread() {
			@Override
			public void run() {
				try {
					// The message is set before the progress rises, so by the time the display
					// thread sees the new count the new text is already in place.
					for (int i = 0; i < msgs.length; i++) {
						threadObject.setMessage(msgs[i]);
						threadObject.incProgress(1);
						// Sleeping after the last message keeps it on screen for its own delay.
						sleep(delayInMilliseconds[i]);
					}
				} catch (InterruptedException x) {
					System.out.println("Message box was interrupted by mouse-click");
				}
				// A null blinker tells the display thread to close the shell and ends the event
				// loop in open().
				threadObject.setBlinker(null);
			}
		};
		// The thread is only registered here; open() starts it.
		threadObject.setBlinker(controllingThread);
	}// FadingMessenger

	public FadingMessenger(Shell parent, String[] msgs,
			int[] delayInMilliseconds, int positionX, int positionY,
			int width, int height) {
		this(parent, msgs, delayInMilliseconds, positionX, positionY, width,
				height, null, null, null);
	}

	public FadingMessenger(Shell parent, String msgs[],
			int delayInMilliseconds[]) {
		this(parent, msgs, delayInMilliseconds, -1, -1, -1, -1,
				null, null, null);
	}

	// Constructors handling customized colors
	public FadingMessenger(Shell parent, String[] msgs,
			int[] delayInMilliseconds, Color backgroundColor,
			Color foregroundColor, Font font) {
		this(parent, msgs, delayInMilliseconds, -1, -1, -1, -1, backgroundColor,
				foregroundColor, font);
	}

	/**
	 * Open the dialog window.
	 */
	public void open() {

		createContents();

		// Handling shell closing (after that, status is set to 'done')
		shell.addShellListener(new ShellAdapter() {
			// This only acts while the message thread still runs; done ends the loop in open()
			// even before the thread has died.
			public void shellClosed(ShellEvent e) {
				Thread blinker = threadObject.getBlinker();
				if (blinker != null
						&& blinker.isAlive()) {
					blinker.interrupt();
					done = true;
				}
			}
		});

		
		shell.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed( DisposeEvent e ) {
				displayThread = null; //!! setting it to null so that time displaying thread can be destroy.
			}
		});

		shell.open();
		shell.layout();
		
		Display display = shell.getDisplay();
		
		//!! start putting status message to the label.
		threadObject.getBlinker().setDaemon(true);
		threadObject.getBlinker().start();

		// The loop exits once the message thread clears the blinker, so the shell may still be
		// open on return; the close queued by the display thread then runs in the caller's event
		// loop.
		while (!shell.isDisposed() &&
				isBlinkerAlive() && !done) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}// of open

	private boolean isBlinkerAlive() {
		Thread blinker = threadObject.getBlinker();
		return blinker != null && blinker.isAlive();
	}

	/**
	 * Shared by the UI thread, the message thread and the display thread.
	 */
	private ThreadProgress threadObject;
	/**
	 * Starts at -1, so a progress of 0 already counts as new on the first tick.
	 */
	private int lastProgress = -1;

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		shell.setLayout(new FillLayout());
		label = new Label(shell, SWT.NONE);

		// handling mouseclick (before the end of display process --> interupt
		// involving)
		label.addMouseListener(new MouseAdapter() {
			// Closing fires shellClosed, which interrupts the message thread.
			public void mouseDown(MouseEvent e) {
				if (shell.isDisposed())
					return;
				shell.close();
			}
		});

		label.setBackground(bgColor);
		label.setForeground(fgColor);
		label.setFont(font);

		// waiting for interrupt calling via a mouse event
		done = false;

		// Polls every 100 ms; all widget access goes through asyncExec because this is not the UI
		// thread.
		displayThread = new Thread("Active Thread") {
			@Override
			public void run() {
				while (displayThread != null) {
					try {
						shell.getDisplay().asyncExec(new Runnable() {
							public void run() {

								// Runs on the UI thread: redraws only when progress has advanced,
								// otherwise checks whether the sequence has ended.
								if (label.isDisposed())
									return;
								if (lastProgress < threadObject.getProgress()) {
									
									lastProgress = threadObject.getProgress();

									String msg = threadObject.getMessage();
									
									if (msg != null)
										label.setText(msg);
									else
										label.setText("N/A - Input object is null.");

									// auto size the window when no size was given
									if (inputHeight < 0 || inputWidth < 0)
										shell.pack();
								}
								else {
									// Closes only after the message thread has cleared the
									// blinker, whether the last delay ran out or was interrupted.
									if ( threadObject.getBlinker() == null &&
											!shell.isDisposed() )									
										shell.close();
								}
							}
						});
						// A new message appears up to 100 ms after it is set.
						sleep(100); // 0.1 second
					
					} catch (Exception e) {
					}
				}
			}// of run()
		};// of a new Thread
		displayThread.setDaemon(true);
		displayThread.start();
	}// createContents

	// //////////// T E S T - D R I V E R //////////////////////////////////////
	public static void main(String[] args) {
		// Setting the main header title
		final Shell mainShell = new Shell();
		mainShell.setSize(300, 300);
		mainShell.setText("Double-click an empty area to TEST");

		// ///// Testing adding the mouse adapter for calling test message
		mainShell.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				// Three messages, each shown for 1 second.
				FadingMessenger tempMessage = new FadingMessenger(mainShell,
						new String[] { "Message 1xx\n111", "Message 2",
								"Message 3\n+\n+\n+\n-\n-\n-\nAAAAA" }, new int[] {
								FadingMessenger.TIME_SHORT, FadingMessenger.TIME_SHORT,
								FadingMessenger.TIME_SHORT });
				tempMessage.open();
			}
		});

		mainShell.setLayout(new FormLayout());

		Display display = Display.getDefault();

		mainShell.setLocation(200, 200);
		mainShell.open();
		mainShell.layout();

		while (!mainShell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}// of main
}// end of class
