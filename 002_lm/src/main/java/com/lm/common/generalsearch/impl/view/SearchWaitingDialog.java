/*
 * Shows a modal "Please wait" dialog with an eight-frame animation while a search thread runs, and
 * blocks the caller by pumping SWT events until that thread ends, the shell is disposed or a stop
 * request sets the interrupt flag. open builds the widgets through createContents, starts the
 * query thread and runs the event loop. Closing the shell, disposing it and pressing stop each
 * call stopQuery on the thread as a SearchThread and set the flag; close and dispose also null
 * animatedThread. A background thread posts a canvas redraw to the UI thread every 100 ms, and
 * each paint draws the next frame.
 */
package com.lm.common.generalsearch.impl.view;

import com.lm.common.config.Config;
import com.lm.common.generalsearch.SearchThread;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class SearchWaitingDialog extends Dialog {
	/**
	 * Set by the stop handlers on the UI thread and read by the loop in open, which exits as soon
	 * as it is true.
	 */
	private boolean hasInterupt = false;
	protected Thread queryThread;
	/**
	 * Volatile because the animation thread reads it while UI handlers set it to null, and null is
	 * the signal that ends the animation loop.
	 */
	protected volatile Thread animatedThread;
	protected Shell shell;
	Label messageLabel;
	Button stopButton;
	Canvas canvas;

	/**
	 * Static, so one value is shared by every dialog, and it is read only when the label is built,
	 * so a later change does not alter a dialog already open.
	 */
	public static String waitText = "Searching is in progress...";

	public SearchWaitingDialog(Shell parent, int style) {
		super(parent, style);
	}

	public SearchWaitingDialog(Shell parent) {
		this(parent, SWT.NONE);
	}

	/**
	 * The thread must not have been started yet, since Thread.start throws on a second start, and
	 * the stop handlers cast it to SearchThread. The method always returns null.
	 */
	public Object open(final Thread queryThread) {

		createContents(queryThread);

		shell.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_WAIT));
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Cleared before the search starts so a flag left over from an earlier run cannot end the
		// new wait loop at once.
		hasInterupt = false;

		// Daemon, so a search still running cannot keep the JVM alive after the application exits.
		queryThread.setDaemon(true);
		queryThread.start();

		// Blocks the caller yet keeps the UI responsive, and display.sleep idles until the next
		// event arrives.
		while (!shell.isDisposed() && queryThread.isAlive() && !hasInterupt) {
			if (!display.readAndDispatch())
				display.sleep();
		}

		if (canvas != null || !canvas.isDisposed()) {
			canvas.dispose();
		}
		if (shell != null || !shell.isDisposed()) {
			shell.dispose();
		}

		return null;
	}

	protected void createContents(final Thread queryThread) {
		shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		shell.addShellListener(new ShellAdapter() {

			@Override
			public void shellClosed(ShellEvent e) {
				// Stops the search only while it is still running, so closing after it has
				// finished just resets the animation and cursor.
				if (queryThread.isAlive()) {
					try {
						((SearchThread) queryThread).stopQuery();
						hasInterupt = true;
					} catch (Exception ex) {
						Logger.getLogger(SearchWaitingDialog.class).fatal("Try to stop searching.", ex);
					}
				}

				// Ends the animation thread's loop, which checks this field on each pass.
				animatedThread = null;
				shell.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_ARROW));
			}
		});
		// Repeats the close logic for disposal, so the search is also stopped when the shell goes
		// away without a close event.
		shell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (queryThread.isAlive()) {
					try {
						((SearchThread) queryThread).stopQuery();
						hasInterupt = true;
					} catch (Exception ex) {
						Logger.getLogger(SearchWaitingDialog.class).fatal("Try to stop searching.", ex);
					}
				}

				animatedThread = null;
				shell.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_ARROW));
			}
		});

		shell.setBackground(Config.getTheme().getBgBase());
		shell.setSize(238, 113);
		shell.setText("Please wait");

		messageLabel = new Label(shell, SWT.NONE);
		messageLabel.setBackground(Config.getTheme().getBgBase());
		messageLabel.setText(waitText);
		messageLabel.setBounds(94, 12, 130, 20);

		Button stopButton = new Button(shell, SWT.FLAT);
		stopButton.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
		stopButton.setBackground(Config.getTheme().getBgBase());
		stopButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Unlike the shell handlers, this calls stopQuery without checking isAlive.
				try {
					((SearchThread) queryThread).stopQuery();
					hasInterupt = true;
				} catch (Exception ex) {
					Logger.getLogger(SearchWaitingDialog.class).fatal("Try to stop searching.", ex);
				}
			}
		});
		stopButton.setText("stop");
		stopButton.setBounds(119, 44, 84, 25);

		canvas = new Canvas(shell, SWT.NONE);
		canvas.setBackground(Config.getTheme().getBgBase());
		canvas.setBounds(5, 2, 80, 60);

		final ImageLoader loader = new ImageLoader();
		final ImageData[] imageDataArray = new ImageData[8];

		// Loads book_1 to book_8 into slots 0 to 7, keeping only the first frame that each file
		// yields.
		for (int i = 1; i <= 8; i++) {
			InputStream in = this.getClass().getResourceAsStream("/com/lm/resources/images/book_" + i + ".gif");
			try {
				imageDataArray[i - 1] = loader.load(in)[0];
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						// Ignore close failure
					}
				}
			}
		}

		// The logical screen size of the last file loaded, and every frame is scaled to it.
		final int width = loader.logicalScreenWidth;
		final int height = loader.logicalScreenHeight;
		canvas.addPaintListener(new PaintListener() {
			// Frame index for this listener: after frame 7 it becomes 8, reaches maxnumber and
			// wraps to 0, so the eight frames cycle.
			int imagenumber = 0;
			int maxnumber = 8;

			@Override
			public void paintControl(PaintEvent event) {
				// Fills the canvas with the background colour to erase the previous frame before
				// drawing.
				event.gc.fillRectangle(0, 0, loader.logicalScreenWidth, loader.logicalScreenHeight);
				Image image = new Image(shell.getDisplay(), imageDataArray[imagenumber].scaledTo(width, height));

				event.gc.drawImage(image, 0, 0);
				// A new OS-backed image is made on each paint, so it is disposed right after
				// drawing.
				image.dispose();
				imagenumber += 1;
				if (imagenumber >= maxnumber)
					imagenumber = 0;
			}
		});

		// Redraws the canvas periodically until the dialog is closed
		animatedThread = new Thread("Animating Thread") {
			@Override
			public void run() {
				while (animatedThread != null && !shell.isDisposed()) {
					try {
						shell.getDisplay().asyncExec(new Runnable() {
							@Override
							public void run() {
								// Checked because the shell can be disposed between posting this
								// task and the UI thread running it.
								if (canvas != null && !canvas.isDisposed()) {
									canvas.redraw();
								}
							}
						});
						// 100 ms per redraw gives about ten frames a second, so one cycle of eight
						// frames takes about 0.8 s.
						sleep(100);
					} catch (Exception e) {
						// Do nothing
					}
				}
			}
		};
		animatedThread.setDaemon(true);
		animatedThread.start();
	}

}
