/*
 * Shows a modal message box whose buttons are image labels chosen from SWT style bits, with an
 * icon at the left and the message text beside it. setText and setMessage must be called before
 * open, because createContents reads both fields; a null message fails at the indexOf call. open
 * builds the shell, presets result to SWT.CANCEL and runs the event loop. Clicking a button stores
 * that button's SWT constant in result and closes the shell, and open then returns it. Each loaded
 * image is disposed by a dispose listener on the label that shows it.
 */
package com.lm.common.misc.dialog;

import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.lmoperator.view.ImageOperator;
import com.swtdesigner.SWTResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class MessageBox extends Dialog {

	protected int result;
	
	protected Shell shell;
	
	private String message = "";
	
	private String text = "";

	private int style;
	
	private int upperTorlerance = 10;
	
	private int messageGap = 3;
	
	private int iconSize = 50;
	
	private int controlMargin = 10;
	
	private int buttonWidth = 80;
	
	private int buttonHeight = 30;
	
	private Label label;
	
	private final Color baseColor = SWTResourceManager.getColor(0xd0, 0xd0,
			0xd0);
	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 * @param style
	 */
	public MessageBox(Shell parent, int style) {
		// The caller's style only chooses buttons and icon. The superclass gets SWT.DIALOG_TRIM,
		// and the shell is created later with its own APPLICATION_MODAL | TITLE style.
		super(parent, SWT.DIALOG_TRIM);
		this.style = style;
	}

	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	public int open() {
		createContents();
		// Set after createContents and before the loop, so closing the shell without a button
		// click returns SWT.CANCEL.
		result = SWT.CANCEL;
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents() {
		shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.TITLE);
		shell.setLayout(new FormLayout());
		// This size is only a start, because the shell is packed to its children later in this
		// method.
		shell.setSize(500, 375);
		shell.setText(text);
		label = new Label(shell, SWT.NONE);
		final FormData fd_label = new FormData();
		// The icon label fills a 50×50 box whose corner is 10 px from the top and left edges,
		// spanning 10 to 60 on both axes.
		fd_label.bottom = new FormAttachment(0, controlMargin + iconSize);
		fd_label.right = new FormAttachment(0, controlMargin + iconSize);
		fd_label.top = new FormAttachment(0, controlMargin);
		fd_label.left = new FormAttachment(0, controlMargin);
		label.setLayoutData(fd_label);

		StyledText labelMessage = new StyledText(shell, SWT.READ_ONLY);
		labelMessage.setWordWrap(true);
		labelMessage.setEditable(false);
		// The message view is read-only and disabled, so it takes no focus or typing and serves
		// only to show wrapped text.
		labelMessage.setEnabled(false);
		final FormData form_labelMessage = new FormData();
		// The message area ends 36 px above the shell bottom (30 + 3*2), starts 13 px from the top
		// (3 + 10) and runs from x = 80 to 10 px short of the right edge.
		form_labelMessage.bottom = new FormAttachment(100, -buttonHeight - messageGap * 2 );
		form_labelMessage.right = new FormAttachment(100, -controlMargin);
		form_labelMessage.top = new FormAttachment(0, messageGap + upperTorlerance);
		form_labelMessage.left = new FormAttachment(0, 80);
		labelMessage.setLayoutData(form_labelMessage);
		labelMessage.setText( message );

		
		List list = createButtons();
		if (list.size() > 3) {
			style = SWT.OK | SWT.ICON_INFORMATION;
			list = createButtons();
		}
		

		
		int indexOfNewLine = message.indexOf("\n");
		int lastIndex = 0;
		
		int messageSize = 0;
		int messageLine = 1;
		
		String aLine = message;
		
		if (indexOfNewLine > -1) {
			while (indexOfNewLine > -1) {
				messageLine ++;
				aLine = message.substring(lastIndex, indexOfNewLine);
				messageSize = Math.max(messageSize, aLine.length() );
				lastIndex = indexOfNewLine + 1;
				indexOfNewLine = message.indexOf("\n", lastIndex);
			}			
			aLine = message.substring(lastIndex);
			messageSize = Math.max(messageSize, aLine.length() );
		}
		else {
			messageSize = message.length();
			// A message with no newline has its bottom pinned to the bottom of the icon label, at
			// y = 60, so a single line lines up with the icon.
			form_labelMessage.bottom = new FormAttachment (label, 0, SWT.BOTTOM); 
		}

		// Puts the icon image into the icon label, chosen from the style bits as they stand now.
		setIconType();

		Label lastButton = null;
		
		// Each button is 30 px high and sits 5 px below the message area. Its horizontal place is
		// offset from the center line and depends on how many buttons there are.
		for (int i = 0; i < list.size(); i++) {
			final Label btn = (Label) list.get(i);
			final FormData form = new FormData();
			
			form.top = new FormAttachment( labelMessage, 5, SWT.BOTTOM);
			
			form.bottom = new FormAttachment(labelMessage, buttonHeight + 5, SWT.BOTTOM);
			
			// With three buttons and buttonWidth 80, button 0 spans 50% -130 to -50 and button 2
			// spans +50 to +130. The middle one (i == 1) goes to the last branch and spans -40 to
			// +40.
			if( list.size() == 3 && i != 1) {
				if (i == 0) {
					form.left = new FormAttachment(50, -(controlMargin + buttonWidth * 3 /2) );
					form.right = new FormAttachment(50, -(controlMargin + buttonWidth /2) );				
				}
				else {
					form.left = new FormAttachment(50, controlMargin + buttonWidth /2);
					form.right = new FormAttachment(50, controlMargin + buttonWidth * 3 /2);			
				}
			}
			else
			if( list.size() == 2) {
				// With two buttons, button 0 spans 50% -87 to -7 (-(10 + 80 - 3) to -(10 - 3)) and
				// button 1 spans +8 to +88.
				if (i == 0) {
					form.left = new FormAttachment(50, -(controlMargin + buttonWidth - 3) );
					form.right = new FormAttachment(50, -(controlMargin - 3) );				
				}
				else {
					form.left = new FormAttachment(50, controlMargin - 2);
					form.right = new FormAttachment(50, controlMargin + buttonWidth - 2);			
				}
				
			}
			else {
				form.left = new FormAttachment(50, -buttonWidth /2);
				form.right = new FormAttachment(50, buttonWidth /2);
			}
			btn.setLayoutData(form);
			
			lastButton = btn;
		}
		// Each branch of createButtons adds at least one label, so lastButton is set here. This
		// marker starts at the bottom of the last button and is 10 px tall, so pack leaves that
		// much margin below the buttons.
		Label bottomMarker = new Label(shell, SWT.NONE);
		FormData fd_bottomMarker = new FormData();
		fd_bottomMarker.bottom = new FormAttachment(lastButton, controlMargin, SWT.BOTTOM);
		fd_bottomMarker.right = new FormAttachment(100, -5);
		fd_bottomMarker.top = new FormAttachment(lastButton, 0, SWT.BOTTOM);
		fd_bottomMarker.left = new FormAttachment(0, 0);
		bottomMarker.setLayoutData(fd_bottomMarker);

		// A 10 px wide marker right of the last button, running from the shell top to the bottom
		// marker. It gives pack a right margin past the buttons.
		Label bottomRMarker = new Label(shell, SWT.NONE);
		FormData fd_bottomRMarker = new FormData();
		fd_bottomRMarker.bottom = new FormAttachment(bottomMarker, 0, SWT.BOTTOM);
		fd_bottomRMarker.right = new FormAttachment(lastButton, controlMargin, SWT.RIGHT);
		fd_bottomRMarker.top = new FormAttachment(0, 0);
		fd_bottomRMarker.left = new FormAttachment(lastButton, 0, SWT.RIGHT);
		bottomRMarker.setLayoutData(fd_bottomRMarker);

		//Pack them together

		shell.pack();
		
		// Called after pack, so the shell is centered using its final packed size.
		DialogOperator.setCenterOnDisplay(shell);

		shell.setBackground(baseColor);
		label.setBackground(baseColor);
		labelMessage.setBackground(baseColor);
		bottomMarker.setBackground(baseColor);
		bottomRMarker.setBackground(baseColor);
	}
	
	
	

	public String getMessage() {
		return message;
	}


	public String getText() {
		return text;
	}



	public void setMessage(String message) {
		this.message = message;
	}


	public void setText(String text) {
		this.text = text;
	}



	/**
	 * Builds the button labels in the order they appear. OK is tested first, then ABORT, then YES,
	 * and the first match decides the group. With no match, a single OK is used. For example, YES
	 * | NO | CANCEL gives three labels, and OK | YES gives only OK.
	 */
	private List createButtons() {
		List list = new ArrayList();

		if (isStyle(SWT.OK)) {
			Label label = createLabel("OK", SWT.OK);
			list.add(label);
			if (isStyle(SWT.CANCEL)) {
				label = createLabel("CANCEL", SWT.CANCEL);
				list.add(label);
			}
		} else if (isStyle(SWT.ABORT)) {
			// The ABORT button shows the CANCEL images and tooltip, but clicking it returns
			// SWT.ABORT.
			Label label = createLabel("CANCEL", SWT.ABORT);
			list.add(label);
			if (isStyle(SWT.RETRY)) {
				label = createLabel("RETRY", SWT.RETRY);
				list.add(label);
				if (isStyle(SWT.CANCEL)) {
					label = createLabel("CANCEL", SWT.CANCEL);
					list.add(label);
				}
			}
		} else if (isStyle(SWT.YES)) {
			// The YES button shows the OK images, but clicking it returns SWT.YES.
			Label label = createLabel("OK", SWT.YES);
			list.add(label);
			if (isStyle(SWT.NO)) {
				label = createLabel("NO", SWT.NO);
				list.add(label);
			}
			if (isStyle(SWT.CANCEL)) {
				label = createLabel("CANCEL", SWT.CANCEL);
				list.add(label);
			}
		} else {
			Label label = createLabel("OK", SWT.OK);
			list.add(label);
		}
		return list;
	}

	/** True if every bit of style0 is set in the dialog's style. */
	private boolean isStyle(int style0) {
		// All bits of style0 must be set. For example, with style OK | CANCEL, isStyle(SWT.OK) is
		// true and isStyle(SWT.OK | SWT.YES) is false.
		if ((style & style0) == style0) {
			return true;
		} else
			return false;
	}

	/**
	 * icon picks the image files and the tooltip, and fixStyle is the value open returns when this
	 * label is clicked. The _a image is shown normally and the _b image while the mouse is over
	 * the label.
	 */
	private Label createLabel(String icon, final int fixStyle) {
		final Label label = new Label(shell, SWT.NONE);

		final Image imageA = ImageOperator.loadCommonIcon("msg_"
				+ icon.toLowerCase() + "_a" + ".gif");
		final Image imageB = ImageOperator.loadCommonIcon("msg_"
				+ icon.toLowerCase() + "_b" + ".gif");
		label.setImage(imageA);

		label.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				imageA.dispose();
				imageB.dispose();
			}
		});

		label.addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseEnter(MouseEvent e) {
				if (!label.isDisposed())
					label.setImage(imageB);
			}
			public void mouseExit(MouseEvent e) {
				if (!label.isDisposed())
					label.setImage(imageA);
			}
		});

		label.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				// result is set before close, so the loop in open ends and returns this button's
				// value.
				result = fixStyle;
				shell.close();
			}
		});
		label.setToolTipText(icon);
		return label;
	}

	private void setIconType() {
		final Image icon;
		// The information icon wins when both icon bits are set, and it is also used when neither
		// is set. Only ICON_ERROR without ICON_INFORMATION shows the error icon.
		if (isStyle(SWT.ICON_INFORMATION)) {
			icon = ImageOperator.loadCommonIcon("i_icon_information.gif");
		} else if (isStyle(SWT.ICON_ERROR)) {
			icon = ImageOperator.loadCommonIcon("i_icon_error.gif");
		} else {
			icon = ImageOperator.loadCommonIcon("i_icon_information.gif");
		}
		label.setImage(icon);
		label.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				icon.dispose();
			}
		});
	}
}
