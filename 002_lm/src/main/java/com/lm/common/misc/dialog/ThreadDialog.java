/*
 * Shows a modal SWT progress window while the worker thread held by a ThreadProgress model runs,
 * and keeps the caller in an event loop until that worker ends, the window closes or the user
 * stops it. open checks the model, builds the widgets through createContents, starts the worker as
 * a daemon and pumps events. createContents lays out the optional animated GIF canvases, a status
 * line, a progress bar and an optional detail table. When the model reports a positive maximum
 * progress, it also starts a daemon refresher thread. Every refreshSpeed milliseconds that thread
 * posts an asyncExec task that copies the model's percent, message and queued detail lines into
 * the widgets on the UI thread. The refresher runs for as long as the volatile animatedThread
 * field is non-null, and the shell's dispose listener clears that field.
 */
package com.lm.common.misc.dialog;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.misc.model.ThreadProgress;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ThreadDialog extends Dialog {
	private Canvas animatedBanner;
	private ThreadProgress pObject = null;
	/**
	 * Volatile because the refresher loop polls it from its own thread; setting it to null is the
	 * only thing that ends that loop.
	 */
	protected volatile Thread animatedThread;
	/**
	 * Last formatted percent shown in the title, so the title is rewritten only when the text
	 * changes.
	 */
	protected String titlePercent = "";
	/**
	 * Last rounded percent pushed to the progress bar; -1 forces the next tick to update the
	 * selection.
	 */
	protected int roundPercent = 0;
	protected Shell shell;
	private Label statusLabel;
	private Label messageLabel;
	private String lastMessage = "";
	private Canvas animatedImage;
	private Table detailBox;
	private ProgressBar progressBar;
	/**
	 * When false, the close request is vetoed, so the window stays open until the worker ends.
	 */
	private boolean allowStop = true;
	/**
	 * Set by the close handler; it ends the event loop in open.
	 */
	private boolean interrupted = false;
	private int refreshSpeed = 100;
	
	/**
	 * These pixel sizes feed both the FormData attachments and the starting shell size computed in
	 * createContents.
	 */
	private final int messageHeight = 20;
	private final int progressHeight = 15;
	private final int detailHeight = 100;
	private int imageHeight = 65;
	private int imageWidth = 65;
	private int bannerHeight = 65;
	private int bannerWidth = 320;

	private String title = "Please wait";

	public ThreadDialog(Shell parent, boolean allowStop) {
		super(parent, SWT.NONE);
		this.allowStop = allowStop;
	}

	/**
	 * Returns null on every path. It also returns at once, without building any window, when the
	 * model has no worker thread.
	 */
	public Object open(ThreadProgress pObj) {
		if (pObj.getBlinker() == null)
			return null;
		pObject = pObj;
		createContents();

		// With allowStop, closing interrupts a live worker and flags interrupted; without it,
		// e.doit = false cancels the close.
		shell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
				if (allowStop) {
					if (pObject.getBlinker().isAlive()) {
						pObject.getBlinker().interrupt();
						interrupted = true;
					}
					shell.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_ARROW));
				} else
					e.doit = false;
			}
		});

		// Clearing animatedThread here makes the refresher loop exit after its current sleep;
		// otherwise it would keep going after the window is gone.
		shell.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				animatedThread = null;
				animatedBanner = null;
			}
		});

		shell.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_WAIT));
		DialogOperator.setCenterOnDisplay(shell);
		shell.open();
		shell.layout();

		Display display = getParent().getDisplay();
		// setDaemon has to come before start, and it keeps the worker from holding the JVM open.
		pObject.getBlinker().setDaemon(true);
		pObject.getBlinker().start();
		// Standard SWT modal loop: dispatch pending events, sleep when there are none, and stop
		// once the shell is disposed, the worker has finished, or a close was requested.
		while (!shell.isDisposed() && pObject.getBlinker() != null
				&& pObject.getBlinker().isAlive() && !interrupted) {
			if (!display.readAndDispatch())
				display.sleep();
		}

		// The close handler already interrupted the worker; this interrupts it again if it is
		// still alive after the loop.
		if (interrupted)
			if (pObj.getBlinker() != null && pObj.getBlinker().isAlive())
				pObj.getBlinker().interrupt();

		// Disposing the canvases fires their dispose listeners, which release the GIF frame
		// images.
		if (animatedImage != null && !animatedImage.isDisposed())
			animatedImage.dispose();

		if (animatedBanner != null && !animatedBanner.isDisposed())
			animatedBanner.dispose();

		if (shell != null || !shell.isDisposed())
			shell.dispose();

		return null;
	}

	/**
	 * Reads pObject, so it must run after open has set it. With the defaults, the starting width
	 * is 65 + 320 + 15 = 400 and the height is 30 + 65 + 10 + 20 + 15 + 5 = 145, which grows to
	 * 250 when the detail table is used.
	 */
	protected void createContents() {
		shell = new Shell(getParent(), SWT.CLOSE | SWT.SYSTEM_MODAL);
		shell.setLayout(new FormLayout());
		shell.setBackground(Config.getTheme().getBgBase());

		int minShellWidth = imageWidth + bannerWidth + 15;
		int minShellHeight = 30 + bannerHeight + 10 + messageHeight + progressHeight + 5;

		shell.setText(title);

		// canvas image
		animatedImage = new Canvas(shell, SWT.NONE);
		FormData form_animated = new FormData();
		form_animated.top = new FormAttachment(0, 5);
		form_animated.bottom = new FormAttachment(0, 5 + imageHeight);
		animatedBanner = new Canvas(shell, SWT.NONE);
		
		FormData form_animatedBanner = new FormData();
		form_animatedBanner.top = new FormAttachment(0, 5);
		form_animatedBanner.bottom = new FormAttachment(0, 5 + bannerHeight);
		form_animatedBanner.left = new FormAttachment(0, 5);

		// With an image name, the image canvas is pinned 65 px wide at the right edge and the
		// banner fills the space to its left. Without one, the image canvas collapses to zero
		// width and is hidden, and the banner spans the full width.
		if (pObject.getImageName() != null && pObject.getImageName().length() > 0) {
			form_animated.left = new FormAttachment(100, -(5 + imageWidth));
			form_animated.right = new FormAttachment(100, -5);
			form_animatedBanner.right = new FormAttachment(animatedImage, 0, SWT.LEFT);
		} else {
			form_animated.left = new FormAttachment(100, -5);
			form_animated.right = new FormAttachment(100, -5);
			form_animatedBanner.right = new FormAttachment(100, -5);
			animatedImage.setVisible(false);
		}
		
		animatedImage.setLayoutData(form_animated);
		animatedImage.setBackground(Config.getTheme().getBgBase());
		
		animatedBanner.setLayoutData(form_animatedBanner);
		animatedBanner.setBackground(Config.getTheme().getBgBase());

		// label status
		statusLabel = new Label(shell, SWT.NONE);
		FormData form_status = new FormData();
		form_status.top = new FormAttachment(animatedBanner, 10, SWT.BOTTOM);
		form_status.bottom = new FormAttachment(animatedBanner, 30, SWT.BOTTOM);
		form_status.left = new FormAttachment(0, 5);
		// The status caption is a fixed 45 px wide, and the message label starts 5 px to its
		// right.
		form_status.right = new FormAttachment(0, 50);
		statusLabel.setLayoutData(form_status);
		statusLabel.setBackground(Config.getTheme().getBgBase());
		statusLabel.setText("Status :");

		// label message
		messageLabel = new Label(shell, SWT.NONE);
		FormData form_messageLabel = new FormData();
		form_messageLabel.top = new FormAttachment(statusLabel, 0, SWT.TOP);
		form_messageLabel.bottom = new FormAttachment(statusLabel, 0, SWT.BOTTOM);
		form_messageLabel.left = new FormAttachment(statusLabel, 5, SWT.RIGHT);
		form_messageLabel.right = new FormAttachment(100, -5);
		messageLabel.setLayoutData(form_messageLabel);
		messageLabel.setBackground(Config.getTheme().getBgBase());
		messageLabel.setText(" ");

		// progressbar
		progressBar = new ProgressBar(shell, SWT.SMOOTH);
		progressBar.setBackground(Config.getTheme().getBgBase());
		FormData form_progressBar = new FormData();
		form_progressBar.top = new FormAttachment(statusLabel, 0, SWT.BOTTOM);
		form_progressBar.bottom = new FormAttachment(statusLabel, progressHeight, SWT.BOTTOM);
		form_progressBar.left = new FormAttachment(0, 5);
		form_progressBar.right = new FormAttachment(100, -5);
		progressBar.setLayoutData(form_progressBar);
		progressBar.setMinimum(0);
		progressBar.setMaximum(100);

		// detail table
		if (pObject.isUseDetail()) {
			detailBox = new Table(shell, SWT.BORDER | SWT.V_SCROLL);

			FormData form_detail = new FormData();
			form_detail.left = new FormAttachment(0, 5);
			form_detail.right = new FormAttachment(100, -5);
			form_detail.top = new FormAttachment(progressBar, 5, SWT.BOTTOM);
			form_detail.bottom = new FormAttachment(100, -5);
			detailBox.setLayoutData(form_detail);
			detailBox.setBackground(Config.getTheme().getBgTable());

			TableColumn tc = new TableColumn(detailBox, SWT.NONE);
			detailBox.setHeaderVisible(false);
			detailBox.setLinesVisible(false);
			tc.setWidth(minShellWidth - 30);

			minShellHeight += 5 + detailHeight;
		}

		// Frames are turned into Image objects once and reused on every paint; each canvas's
		// dispose listener frees its own set.
		ImageLoader loader = new ImageLoader();
		if (pObject.getImageName() != null && pObject.getImageName().length() > 0) {
			// The resource path is image path + "/" + name + ".gif", read from the classpath.
			ImageData[] imageDataArray = loadImageData(loader, pObject.getImagePath() + "/" + pObject.getImageName() + ".gif");
			final Image[] animatedImages = new Image[imageDataArray.length];
			int width = loader.logicalScreenWidth;
			int height = loader.logicalScreenHeight;
			for (int i = 0; i < imageDataArray.length; i++) {
				animatedImages[i] = new Image(shell.getDisplay(), imageDataArray[i].scaledTo(width, height));
			}
			imageDataArray = null;
			animatedImage.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					for (Image img : animatedImages)
						img.dispose();
				}
			});
			// Each paint clears the area, draws the current frame and moves to the next one,
			// wrapping to 0 after the last. The animation therefore advances one frame per redraw,
			// and the refresher asks for a redraw each tick.
			animatedImage.addPaintListener(new PaintListener() {
				int imagenumber = 0;
				int maxnumber = animatedImages.length;
				final Image[] image = animatedImages;
				
				public void paintControl(PaintEvent event) {
					if (image != null && image.length > 0) {
						event.gc.fillRectangle(0, 0, loader.logicalScreenWidth, loader.logicalScreenHeight);
						event.gc.drawImage(image[imagenumber], 0, 0);
						imagenumber++;
						if (imagenumber >= maxnumber)
							imagenumber = 0;
					}
				}
			});
		}
		
		// The banner frames are drawn the same way. The refresher redraws the banner only on its
		// first tick, so it advances only then, on the redraw below and on system repaints.
		if (pObject.getDetailImageName() != null && pObject.getDetailImageName().length() > 0) {
			ImageData[] imageDataArray = loadImageData(loader, pObject.getImagePath() + "/" + pObject.getDetailImageName() + ".gif");
			final Image[] detailImages = new Image[imageDataArray.length];
			int width = loader.logicalScreenWidth;
			int height = loader.logicalScreenHeight;
			for (int i = 0; i < imageDataArray.length; i++) {
				detailImages[i] = new Image(shell.getDisplay(), imageDataArray[i].scaledTo(width, height));
			}
			imageDataArray = null;
			animatedBanner.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					for (Image img : detailImages)
						img.dispose();
				}
			});
			animatedBanner.addPaintListener(new PaintListener() {
				int imagenumber = 0;
				int maxnumber = detailImages.length;
				final Image[] image = detailImages;
				
				public void paintControl(PaintEvent event) {
					if (image != null && image.length > 0) {
						event.gc.fillRectangle(0, 0, loader.logicalScreenWidth, loader.logicalScreenHeight);
						event.gc.drawImage(image[imagenumber], 0, 0);
						imagenumber++;
						if (imagenumber >= maxnumber)
							imagenumber = 0;
					}
				}
			});
		}
		
		if (animatedBanner != null && !animatedBanner.isDisposed())
			animatedBanner.redraw();
		
		Label separator = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);
		FormData form_separator = new FormData();
		form_separator.top = new FormAttachment(messageLabel, -5, SWT.TOP);
		form_separator.left = new FormAttachment(0, 5);
		form_separator.right = new FormAttachment(100, -5);
		separator.setLayoutData(form_separator);

		shell.setSize(minShellWidth, minShellHeight);

		// create animate thread
		if (pObject.getMaxProgress() > 0) {
			animatedThread = new Thread("Animating Thread") {
				public void run() {
					// One-element arrays let the Runnable, which is created anew each tick, read
					// and update state kept across ticks, because captured locals must be
					// effectively final.
					final int[] lastMaxProgress = new int[1];
					final boolean[] isUseDetail = new boolean[1];
					final boolean[] refreshDetail = new boolean[1];
					refreshDetail[0] = true;
					isUseDetail[0] = pObject.isUseDetail();
					lastMaxProgress[0] = pObject.getMaxProgress();					
					
					while (animatedThread != null) {
						try {
							// Widgets may be touched only on the UI thread, so this thread only
							// posts tasks and sleeps. The posts are not awaited, so a busy UI can
							// queue several ticks.
							shell.getDisplay().asyncExec(new Runnable() {
								public void run() {
									if (shell != null && !shell.isDisposed()) {										
										// When the model's maximum changes, the bar follows it and
										// roundPercent = -1 forces the selection update below.
										if (progressBar != null
												&& !progressBar.isDisposed()
												&& lastMaxProgress[0] != pObject
														.getMaxProgress()) {
											System.err.println("set new max progress");
											progressBar.setMaximum(pObject
													.getMaxProgress());
											lastMaxProgress[0] = pObject
													.getMaxProgress();
											roundPercent = -1;
										}

										// set progress bar percent
										float calActualPercent = pObject
												.getPercent();
										// The percent is read on a 0–100 scale and mapped onto the
										// bar's maximum: 37.4% with a maximum of 250 gives
										// round(93.5) = 94.
										int calRoundedPercent = Math
												.round(calActualPercent);

										// set shell title percent
										String calTitlePercent = StringOperator
												.toDecimalString(
														calActualPercent, false);
										if (!titlePercent
												.equalsIgnoreCase(calTitlePercent)) {
											titlePercent = calTitlePercent;
											shell.setText(title + " "
													+ titlePercent + " %");
										}

										// set message text

										if (!lastMessage
												.equalsIgnoreCase(trim(pObject
														.getMessage()))) {
											lastMessage = trim(pObject
													.getMessage());
											if (messageLabel != null
													&& !messageLabel
															.isDisposed())
												messageLabel
														.setText(lastMessage);
										}
										if (roundPercent != calRoundedPercent) {
											roundPercent = calRoundedPercent;											
											if (progressBar != null
													&& !progressBar
															.isDisposed())
												progressBar
														.setSelection(Math.round(calActualPercent * progressBar.getMaximum() / 100f));
										}

										// set detail box
										if (detailBox != null
												&& !detailBox.isDisposed()	&& isUseDetail[0]	&& pObject.isRemainDetail()) {
											String str = pObject.pullDetail();
											System.err.println("set 4");
											if (str != null) {
												System.err.println("set 4.1");
												// Once the table holds getMaxDetail rows, the oldest
												// row is dropped first, keeping a rolling window.
												if (detailBox.getItemCount() == pObject
														.getMaxDetail()) {
													detailBox.remove(0);
												}
												TableItem ti = new TableItem(
														detailBox, SWT.NONE);
												// The first character of each detail string is a
												// status code and is not shown: 'e' shows in the
												// alert colour and anything else in the normal
												// colour, so "eDisk full" shows as "Disk full" in
												// the alert colour. Strings must therefore be at
												// least one character long.
												ti.setText(str.substring(1));
												
												// color code status
												if (str.charAt(0) == 'e')
													ti.setForeground(Config.getTheme().getColorTextAlert());
												else
													ti.setForeground(Config.getTheme().getColorTextNorm());
												// set auto scroll to show item
												detailBox.showItem(ti);
											}
										}
										
										// set animated image
										if (animatedImage != null && !animatedImage.isDisposed()) {
											animatedImage.redraw();
										
											// refreshDetail limits the banner redraw to the first
											// tick.
											if (refreshDetail[0] && animatedBanner != null && !animatedBanner.isDisposed()) {
												animatedBanner.redraw();
												refreshDetail[0] = false;
											}
										}
									} else
										Logger.getLogger(getClass())
												.error(
														"Shell is null or disposed.");
								}
							});

							// Any exception, including an interrupt of the sleep, is logged and
							// the loop goes on, so only a null animatedThread stops it.
							sleep(refreshSpeed);
						} catch (Exception e) {
							Logger.getLogger(getClass()).error(
									"Error occur in animated thread of ThreadDialog.",
									e);
						}
					}
				}

				// Expects a non-null message. Anything over 42 characters becomes its first 42
				// plus "..", so a 50-character message shows as 44 characters.
				private String trim(String message) {
					if (message.length() > 42)
						message = message.substring(0, 42) + "..";
					return message;
				}
			};
		}

		if (animatedThread != null) {
			animatedThread.setDaemon(true);
			animatedThread.start();
		}
	}

	/**
	 * Loads every frame of a classpath resource and closes the stream even when loading fails; an
	 * error while closing is logged, not thrown.
	 */
	private ImageData[] loadImageData(ImageLoader loader, String path) {
		InputStream in = this.getClass().getResourceAsStream(path);
		try {
			return loader.load(in);
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
					Logger.getLogger(getClass()).error("Cannot close image stream.", e);
				}
		}
	}

	public int getRefreshSpeed() {
		return refreshSpeed;
	}

	/**
	 * Values of zero or less are ignored, so the refresher interval stays positive.
	 */
	public void setRefreshSpeed(int refreshSpeed) {
		if (refreshSpeed > 0)
			this.refreshSpeed = refreshSpeed;
	}

	/**
	 * The window text is set from this at creation, and every later percent update uses it as the
	 * prefix, so calling this after open affects only those updates.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

}
