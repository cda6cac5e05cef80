package com.lm.common.generalsearch.impl.view;

import com.lm.common.config.Config;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * RangeComposite allows user enter the start and end ID numbers that user want
 * to search within the range. This is a low level class.
 * 
 */
public class RangeComposite extends Composite {
	protected Text beginIDText; // beginID text box
	protected Text endIDText; // endID text box
	protected Label beginLabel;
	protected Label endLabel;

	/**
	 * Constructor method for creating an instance of this class
	 * 
	 * @param parent
	 *            a Composite control which will be the parent of the new
	 *            instance (cannot be null)
	 * @param style
	 *            the SWT style(s) bit for the widget
	 */
	public RangeComposite(Composite parent, int style) {
		// Must be constructed on the UI thread, because initial() uses Display.getCurrent(), which
		// is null elsewhere.
		super(parent, style);
		initial();
	}

	/**
	 * Initial the GUI
	 */
	private void initial() {

		beginLabel = new Label(this, SWT.NONE);
		beginLabel.setAlignment(SWT.RIGHT);
		beginLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		FormData beginLabelData = new FormData();
		// Labels start 3 and 5 px lower than the text boxes, which span 0 to 24 px.
		beginLabelData.bottom = new FormAttachment(0, 27);
		beginLabelData.top = new FormAttachment(0, 3);
		// The Begin label takes 0 to 35 px. The End label starts at the middle and is 30 px wide.
		beginLabelData.right = new FormAttachment(0, 35);
		beginLabelData.left = new FormAttachment(0, 0);
		beginLabel.setLayoutData(beginLabelData);
		beginLabel.setBackground(Config.getTheme().getBgBase());
		beginLabel.setFont(Config.getTheme().getFontText());
		// Default text; setLanguage replaces it with RANGE_BEGIN.
		beginLabel.setText("Begin");

		endLabel = new Label(this, SWT.NONE);
		endLabel.setAlignment(SWT.RIGHT);
		endLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		FormData endLabelData = new FormData();
		endLabelData.right = new FormAttachment(50, 30);
		endLabelData.bottom = new FormAttachment(0, 29);
		endLabelData.top = new FormAttachment(0, 5);
		endLabelData.left = new FormAttachment(50, 0);
		endLabel.setLayoutData(endLabelData);
		endLabel.setBackground(Config.getTheme().getBgBase());
		endLabel.setFont(Config.getTheme().getFontText());
		endLabel.setText("End");
		beginIDText = new Text(this, SWT.BORDER);
		beginIDText.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		beginIDText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		FormData beginIDTextData = new FormData();
		beginIDTextData.height = 24;
		beginIDTextData.bottom = new FormAttachment(0, 24);
		beginIDTextData.top = new FormAttachment(0, 0);
		// The Begin box fills from 5 px right of the Begin label to 5 px left of the End label.
		beginIDTextData.right = new FormAttachment(endLabel, -5, SWT.LEFT);
		beginIDTextData.left = new FormAttachment(beginLabel, 5, SWT.DEFAULT);
		beginIDText.setLayoutData(beginIDTextData);
		beginIDText.setFont(Config.getTheme().getFontText());
		// 20 characters can exceed the range of long, which holds at most 19 digits. Such input
		// fails parsing in RangeController.
		beginIDText.setTextLimit(20);

		this.setBackground(Config.getTheme().getBgBase());
		// Setting the layout after the first widgets is harmless, because FormData is applied only
		// when layout runs.
		this.setLayout(new FormLayout());

		endIDText = new Text(this, SWT.BORDER);
		endIDText.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		endIDText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		FormData endIDTextData = new FormData();
		endIDTextData.height = 24;
		endIDTextData.bottom = new FormAttachment(0, 24);
		endIDTextData.top = new FormAttachment(0, 0);
		endIDTextData.right = new FormAttachment(100, 0);
		endIDTextData.left = new FormAttachment(endLabel, 5, SWT.RIGHT);
		endIDText.setLayoutData(endIDTextData);
		endIDText.setTextLimit(20);
		endIDText.setFont(Config.getTheme().getFontText());

	}

}
