/*
 * Shows a system-modal splash window with an animated GIF, a progress bar and a status label while
 * the task thread held by a ThreadProgress runs. open stores that progress object, builds the
 * window through createContents, starts the task thread and pumps SWT events until the task ends,
 * the shell is disposed or the user closes it. createContents starts a daemon thread that every
 * 100 ms queues a UI update reading progress and message from the shared progress object and
 * repainting the canvas, which advances one frame per paint. Clearing animatedThread when the
 * shell is disposed ends that thread.
 */
package com.lm.common.config;

import com.lm.common.misc.model.ThreadProgress;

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
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public class LmSplash {

  /**
   * Shared by the UI and the animating thread; it must be set before createContents, which reads
   * its maximum progress, image path and image name.
   */
  private ThreadProgress pObject = null;

  protected Shell shell;
  private Label messageLabel;
  private ProgressBar progressBar;
  private Canvas animatedImage;
  /**
   * Volatile so the animating thread sees the null written by the dispose listener and leaves its
   * loop.
   */
  protected volatile Thread animatedThread;
  protected int progress = 0;
  private String lastMessage = "";
  /**
   * Set when the user closes the window while the task is alive; it ends the event loop in open.
   */
  private boolean interrupted = false;

  public void createContents() {

    shell = new Shell(SWT.SYSTEM_MODAL);
    shell.setLayout(new FormLayout());

    messageLabel = new Label(shell, SWT.BORDER);
    FormData formData = new FormData();
    formData.left = new FormAttachment(0, 5);
    formData.right = new FormAttachment(100, -5);
    // The label fills a 15-pixel strip ending 5 pixels above the bottom, the progress bar the 10
    // pixels above it, and the canvas everything above the last 35 pixels.
    formData.top = new FormAttachment(100, -20);
    formData.bottom = new FormAttachment(100, -5);
    messageLabel.setLayoutData(formData);

    progressBar = new ProgressBar(shell, SWT.SMOOTH);
    formData = new FormData();
    formData.left = new FormAttachment(0, 5);
    formData.right = new FormAttachment(100, -5);
    formData.top = new FormAttachment(100, -30);
    formData.bottom = new FormAttachment(100, -20);
    progressBar.setLayoutData(formData);

    animatedImage = new Canvas(shell, SWT.NONE);
    formData = new FormData();
    formData.left = new FormAttachment(0, 0);
    formData.right = new FormAttachment(100, 0);
    formData.top = new FormAttachment(0, 0);
    formData.bottom = new FormAttachment(100, -35);
    animatedImage.setLayoutData(formData);

    progressBar.setMinimum(0);
    progressBar.setMaximum(pObject.getMaxProgress());

    final ImageLoader loader = new ImageLoader();
    ImageData[] imageDataArray = loader.load(this.getClass()
	.getResourceAsStream(
	    pObject.getImagePath() + "/" + pObject.getImageName() + ".gif"));

    // One Image per GIF frame, each scaled to the GIF's logical screen size so every frame draws
    // at the same extent.
    final Image[] animatedImages = new Image[imageDataArray.length];

    int width = loader.logicalScreenWidth;
    int height = loader.logicalScreenHeight;

    for (int i = 0; i < imageDataArray.length; i++) {
      animatedImages[i] = new Image(shell.getDisplay(), imageDataArray[i]
	  .scaledTo(width, height));
    }
    // Frame images hold native resources, so they are freed together with the shell.
    shell.addDisposeListener(new DisposeListener() {
      public void widgetDisposed(DisposeEvent e) {
	for (Image image : animatedImages)
	  image.dispose();
      }
    });
    final Rectangle displayRect = Display.getDefault().getMonitors()[0]
	.getBounds();
    // Centres the window on the first monitor, counting the 35-pixel strip: a 1920x1080 monitor
    // and a 400x300 GIF give x=760, y=372.
    final int x = (displayRect.width - width) / 2;
    final int y = (displayRect.height - (height + 35)) / 2;
    shell.setLocation(x, y);
    shell.setSize(width, height + 35);
    imageDataArray = null;

    /*
     * Draws the next frame of the animation on every repaint; the animating
     * thread below triggers the repaints.
     */
    animatedImage.addPaintListener(new PaintListener() {
      // The frame index survives between paints and wraps to 0 after the last frame.
      int imagenumber = 0, maxnumber = animatedImages.length;

      public void paintControl(PaintEvent e) {
	// Clearing first keeps transparent parts of a frame from showing the previous one.
	e.gc.fillRectangle(0, 0, loader.logicalScreenWidth,
	    loader.logicalScreenHeight);
	e.gc.drawImage(animatedImages[imagenumber], 0, 0);
	imagenumber++;
	if (imagenumber >= maxnumber)
	  imagenumber = 0;
      }

    });

    imageDataArray = null;

    animatedThread = new Thread("Animating Thread") {
      public void run() {
	while (animatedThread != null) {
	  try {
	    // Widgets may only be touched on the UI thread, so the update is queued with asyncExec.
	    shell.getDisplay().asyncExec(new Runnable() {
	      public void run() {
		// Converts to a percentage, e.g. progress 30 of maximum 120 gives 25.
		float fProcess = (float) (pObject.getProgress() * 100 / pObject
		    .getMaxProgress());
		int process = Math.round(fProcess);
		// The queued update may run after the shell is gone, hence the dispose checks.
		if (progress != process && !progressBar.isDisposed()) {
		  progress = process;
		  progressBar.setSelection(process);
		}
		if (!lastMessage.equalsIgnoreCase(pObject.getMessage())
		    && !messageLabel.isDisposed()) {
		  lastMessage = pObject.getMessage();

		  // A 50-character message shows as its first 42 characters plus "..", followed by the
		  // percentage.
		  if (lastMessage.length() > 42) {
		    lastMessage = lastMessage.substring(0, 42) + "..";
		  }

		  messageLabel.setText(lastMessage + " " + progress + "%");
		}
		if (animatedImage != null && !animatedImage.isDisposed())
		  animatedImage.redraw();
	      }
	    });
	    sleep(100);
	  } catch (Exception ex) {
	  }
	}
      }
    };
    // Daemon so the animation never keeps the JVM alive.
    animatedThread.setDaemon(true);
    animatedThread.start();
  }

  public Object open(ThreadProgress threadProgress) {
    pObject = threadProgress;
    createContents();

    shell.addShellListener(new ShellAdapter() {
      public void shellClosed(ShellEvent e) {
	// Closing the window interrupts a running task; the flag ends the event loop below.
	if (threadProgress.getBlinker().isAlive()) {
	  threadProgress.getBlinker().interrupt();
	  interrupted = true;
	}
	shell.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_ARROW));
      }
    });
    shell.addDisposeListener(new DisposeListener() {

      public void widgetDisposed(DisposeEvent e) {
	animatedThread = null;

      }

    });

    shell.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_WAIT));
    shell.open();
    shell.layout();
    Display display = Display.getDefault();
    // Start the long running operation in its own thread
    pObject.getBlinker().setDaemon(true);
    // The task runs in its own daemon thread while this thread keeps dispatching events.
    pObject.getBlinker().start();

    while (!shell.isDisposed() && pObject.getBlinker() != null
	&& pObject.getBlinker().isAlive() && !interrupted) {
      if (!display.readAndDispatch())
	display.sleep();
    }
    if (animatedImage != null && !animatedImage.isDisposed())
      animatedImage.dispose();

    if ((shell != null) || (!shell.isDisposed())) {
      shell.dispose();
    }

    return null;
  }

}
