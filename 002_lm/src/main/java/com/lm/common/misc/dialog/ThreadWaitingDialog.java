/*
 * Shows a small modal window with a looping image animation and a stop button while a thread
 * supplied by the caller runs, and keeps the caller in an SWT event loop until that thread ends,
 * the window closes or stop is pressed. createContents builds the widgets and starts a daemon
 * thread that asks the UI thread to repaint the canvas every 100 ms; open then starts the worker
 * as a daemon and pumps events. Closing or disposing the shell while the worker is alive
 * interrupts it and turns the Boolean returned by open from true to false.
 */
package com.lm.common.misc.dialog;

import com.lm.common.config.Config;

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

public class ThreadWaitingDialog extends Dialog {
	/**
	 * Set by close, disposal or stop; it ends the loop in open.
	 */
	private boolean hasInterupt = false;
	protected Thread processingThread;
	/**
	 * Volatile because the animation loop polls it; setting it to null ends that loop.
	 */
	protected volatile Thread animatedThread;
	protected Shell shell;
	protected Label messageLabel;
	protected Button stopButton;
	protected Canvas canvas;
	private Boolean finished = new Boolean(true);
	private static final int ANIMATED_INTERVAL = 100;
	private String title = "";
	private String waitText = "Searching is in progress...";
	/**
	 * Frame resources, one file per frame, shown in order.
	 */
	private String[] IMAGE_RES_NAMES = {
			"/com/lm/resources/images/book_1.gif",
			"/com/lm/resources/images/book_2.gif",
			"/com/lm/resources/images/book_3.gif",
			"/com/lm/resources/images/book_4.gif",
			"/com/lm/resources/images/book_5.gif",
			"/com/lm/resources/images/book_6.gif",
			"/com/lm/resources/images/book_7.gif",
			"/com/lm/resources/images/book_8.gif"
	};

	/**
	 * Create the dialog
	 * 
	 * @param parent
	 *            Shell
	 */
	public ThreadWaitingDialog(Shell parent, String title, String waitText) {
		super(parent, SWT.TITLE | SWT.APPLICATION_MODAL);
		this.title = title;
		this.waitText = waitText;
	}
	
	/**
	 * Must be called before open, because the frames are loaded in createContents.
	 */
	public void setImageResources(final String[] resourceFilenames) {
		IMAGE_RES_NAMES = resourceFilenames;
	}

	/**
	 * Open the dialog
	 * 
	 * @return Object
	 */
	public Object open(Thread processingThread) {
		this.processingThread = processingThread;
		createContents();
		setText(title);
		shell.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_WAIT));
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		hasInterupt = false;
		// Daemon status has to be set before start.
		this.processingThread.setDaemon(true);
		this.processingThread.start();
		// Exits when the shell is gone, the worker has finished, or an interrupt was requested.
		while (!shell.isDisposed() && processingThread.isAlive()
				&& !hasInterupt) {
			if (!display.readAndDispatch())
				display.sleep();
		}

		if (canvas != null || !canvas.isDisposed())
			canvas.dispose();

		if (shell != null || !shell.isDisposed())
			shell.dispose();

		return finished;
	}

	/**
	 * Create contents of the dialog
	 */
	private void createContents() {

		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		// Marks the run unfinished only if the worker was still alive, then stops the animation
		// thread.
		shell.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent e) {
				if (processingThread.isAlive())
					try {
						processingThread.interrupt();
						finished = false;
						hasInterupt = true;
					} catch (Exception ex) {
						Logger.getLogger(ThreadWaitingDialog.class).fatal(
								"Try to stop process.", ex);
					}

				animatedThread.interrupt();
				animatedThread = null;
				
				shell.setCursor(Display.getCurrent().getSystemCursor(
						SWT.CURSOR_ARROW));
			}
		});

		// open disposes the shell after its loop, so a worker still alive at that point, for
		// example just after stop, is interrupted here and the result becomes false.
		shell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (processingThread.isAlive())
					try {
						processingThread.interrupt();
						finished = false;
						hasInterupt = true;
					} catch (Exception ex) {
						Logger.getLogger(ThreadWaitingDialog.class).fatal(
								"Try to stop process.", ex);
					}

				// already cleared when the shell was closed by the user
				if (animatedThread != null)
					animatedThread.interrupt();
				animatedThread = null;
				
				shell.setCursor(Display.getCurrent().getSystemCursor(
						SWT.CURSOR_ARROW));
			}
		});

		shell.setBackground(Config.getTheme().getBgBase());
		shell.setSize(238, 113);
		shell.setText(title);

		messageLabel = new Label(shell, SWT.NONE);
		messageLabel.setBackground(Config.getTheme().getBgBase());
		messageLabel.setText(waitText);
		messageLabel.setBounds(94, 12, 130, 20);

		final Button stopButton = new Button(shell, SWT.FLAT);
		stopButton.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
		stopButton.setBackground(Config.getTheme().getBgBase());
		// Stop interrupts both threads and ends the loop but leaves finished unchanged; only
		// disposal can still set it to false.
		stopButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					animatedThread.interrupt();
					processingThread.interrupt();
					hasInterupt = true;
				} catch (Exception ex) {
					Logger.getLogger(ThreadWaitingDialog.class).fatal(
							"Try to stop process.", ex);
				}
			}
		});
		stopButton.setText("stop");
		stopButton.setBounds(119, 44, 84, 25);

		canvas = new Canvas(shell, SWT.NONE);
		canvas.setBackground(Config.getTheme().getBgBase());
		canvas.setBounds(5, 2, 80, 60);

		ImageLoader loader = new ImageLoader();
		// Only the first frame of each resource is kept.
		ImageData[] imageDataArray = new ImageData[IMAGE_RES_NAMES.length];
		for (int i = 0; i < IMAGE_RES_NAMES.length; i++)
			try (InputStream in = this.getClass().getResourceAsStream(
					IMAGE_RES_NAMES[i])) {
				imageDataArray[i] = loader.load(in)[0];
			} catch (IOException e) {
				Logger.getLogger(ThreadWaitingDialog.class).warn(
						"Could not close image resource.", e);
			}
		// Every frame is scaled to the logical size of the last resource loaded.
		final int width = loader.logicalScreenWidth; // original logical screen
														// size
		final int height = loader.logicalScreenHeight;
		canvas.addPaintListener(new PaintListener() {
			int imagenumber = 0;
			int maxnumber = imageDataArray.length;

			// Each paint builds an Image from the current frame, draws it and disposes it at once,
			// so no image outlives the paint; the index wraps after the last frame.
			public void paintControl(PaintEvent event) {
				event.gc.fillRectangle(0, 0, loader.logicalScreenWidth,
						loader.logicalScreenHeight);
				Image image = new Image(shell.getDisplay(),
						imageDataArray[imagenumber].scaledTo(width, height));
				event.gc.drawImage(image, 0, 0);
				image.dispose();
				imagenumber++;
				if (imagenumber >= maxnumber)
					imagenumber = 0;
			}
		});

		// Posts a canvas redraw every 100 ms through asyncExec. An interrupt is logged and the
		// loop goes on until animatedThread is null.
		animatedThread = new Thread("Animating Thread") {
			public void run() {
				while (animatedThread != null) {
					try {
							shell.getDisplay().asyncExec(new Runnable() {
								public void run() {
									if (canvas != null && !canvas.isDisposed())
										canvas.redraw();
								}
							});	
							sleep(ANIMATED_INTERVAL);
					} catch (Exception e) {
						Logger.getLogger(ThreadWaitingDialog.class).warn(
								"AnimatedThread was Interrupted.", e);
					}
				}
			}
		};
		animatedThread.setDaemon(true);
		animatedThread.start();
	}
}
