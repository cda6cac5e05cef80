/*
 * Shows a column of patron status icons on a canvas, one 35-pixel row per entry, with a tooltip
 * for each row. add and addAll only change the list. Once a second a daemon thread posts a check
 * to the UI thread, which redraws when the list was just cleared or its size differs from the
 * count painted last. The paint listener stores that count in lastSize, and the next paint uses it
 * to blank the old rows first.
 */
package com.lm.common.misc.view;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.view.ImageOperator;
import com.lm.common.misc.model.PatronStatus;

import java.util.List;
import java.util.Vector;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * PatronStatusComposite, present patron status image vertically.
 */
public class PatronStatusComposite {
	
	/**
	 * Holds PatronStatus entries without duplicates; it is created after the listeners are
	 * registered but before the refresh thread starts.
	 */
	private List statusList = null;
	private Canvas imageArea = null;
	private int lastSize = 0;
	private boolean newSet = true;
	
	private PatronStatusComposite(Composite parent, int style) {
		imageArea = new Canvas(parent, style);
		imageArea.setBackground(Config.getTheme().getBgBase());
		imageArea.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent event) {
				if (statusList.size() > 0) {
					// Blanks the rows painted last time, then draws the current icons at y = i*35.
					event.gc.fillRectangle(0, 0, 35, 35*lastSize);
					
					for (int i=0;i<statusList.size();i++) {
						PatronStatus context = (PatronStatus) statusList.get(i);
						Image image = ImageOperator.loadCommonIcon(context.getImageName());
						
						event.gc.drawImage(image, 0, i*35);
					}
				}
				
				lastSize = statusList.size();
			}
		});
		imageArea.addMouseMoveListener(new MouseMoveListener() {
			@Override
			public void mouseMove(MouseEvent event) {
				if (statusList.size() > 0) {
					if (event.x < 35) {
						if (event.y < (statusList.size() * 35)) {
							// Finds the row under the pointer by integer division, so y 70 falls
							// in row 2, the third icon.
							int y = event.y;
							y = (int)Math.ceil(y/35);
							
							PatronStatus context = (PatronStatus) statusList.get(y);
							imageArea.setToolTipText(context.getTooltips());
						}
					}
				}
			}
		});
		
		statusList = new Vector();
		
		// Periodically triggers a repaint when the status list has changed.
		Thread operation = new Thread("OP") {
			@Override
			public void run() {
				// Loops until the parent is disposed; any exception, including an interrupted
				// sleep, is swallowed and the loop carries on.
				while (!parent.isDisposed()) {
					try {
						parent.getDisplay().asyncExec(new Runnable() {
							@Override
							public void run() {
								// Runs on the UI thread, the same thread as the paint listener
								// that writes lastSize.
								if (newSet || (lastSize != statusList.size())) {
									if ((imageArea != null) && ! imageArea.isDisposed()) {
										newSet = false;
										imageArea.redraw();
									}
								}
							}
						});
						
						sleep(1000);
					} catch (Exception ex) {
						
					}
				}
			}
		};
		operation.setDaemon(true);
		operation.start();
	}
	
	public static PatronStatusComposite createInstance(Composite parent, int style) {
		return new PatronStatusComposite(parent, style);
	}
	
	public Control getControl() {
		return imageArea;
	}
	
	public void setLayoutData(Object obj) {
		imageArea.setLayoutData(obj);
	}
	
	/**
	 * newSet forces the next timer check to redraw, because afterwards the list size and lastSize
	 * are both zero and would not differ.
	 */
	public void clear() {
		statusList.clear();
		
		newSet= true;
		lastSize = 0;
	}
	
	public void add(PatronStatus context) {
		if (context != null) {
			// Entries equal to one already present are dropped; the timer notices the new size
			// within about a second.
			int index = statusList.indexOf(context);
			if (index == -1)
				statusList.add(context);
		}
	}
	
	public void addAll(List<PatronStatus> context) {
		if (context != null) {
			for (int i=0;i<context.size();i++)
				add(context.get(i));
		}
	}
	
	/**
	 * Returns the live list itself, not a copy.
	 */
	public List getList() {
		return statusList;
	}
}
