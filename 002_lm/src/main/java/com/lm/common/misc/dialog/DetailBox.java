/*
 * Shows a message box with an icon, a wrapped read-only message, a collapsible detail pane and two
 * image buttons, and blocks until the box closes. Callers set the message, detail and title before
 * open(), because createContents() reads them once, when it builds the shell. The icon style given
 * to the constructor picks both the icon image and the detail text colour, through setIconType()
 * and isStyle(). Clicking the detail toggle grows or shrinks the detail pane and repacks the
 * shell. Clicking OK stores SWT.OK in result and closes the shell, which ends the event loop in
 * open().
 */
package com.lm.common.misc.dialog;

import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.lmoperator.view.ImageOperator;
import com.swtdesigner.SWTResourceManager;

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

public class DetailBox extends Dialog {

	protected int result;
	protected Shell shell;

	private String detail = "";;
	private String message = "";;
	private String title = "";;
	private int iconStyle;
	/**
	 * Added to messageGap, this gives the message a top offset of 13 pixels.
	 */
	private int upperTorlerance = 10;
	private int messageGap = 3;
	/**
	 * The icon is a square of this size placed at controlMargin, so it covers 10 to 60 pixels on
	 * both axes.
	 */
	private int iconSize = 50;
	private int controlMargin = 10;
	private int buttonWidth = 80;
	private int buttonHeight = 30;
	private Label icon;
	/**
	 * False means the detail pane is collapsed to zero height; each click on the detail label
	 * flips it.
	 */
	private boolean showdetail = false;

	private final Color baseColor = SWTResourceManager.getColor(208, 208, 208);
	private final Color redColor = SWTResourceManager.getColor(255, 0, 0);
	private final Color blueColor = SWTResourceManager.getColor(0, 0, 255);
	private final Color yellowColor = SWTResourceManager.getColor(200, 200, 0);

	/**
	 * Create the dialog.
	 * @param parent
	 * @param iconStyle
	 */
	public DetailBox(Shell parent, int iconStyle) {
		// The iconStyle bits are kept for isStyle(); the shell built in createContents() uses its
		// own style flags, not getStyle().
		super(parent, SWT.DIALOG_TRIM);
		this.iconStyle = iconStyle;
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public int open() {
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Runs the event loop until the OK handler closes the shell, then returns whatever result
		// holds by then.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		return result;
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		// The 500x375 size is only provisional, because shell.pack() at the end resizes the shell
		// to its preferred size.
		shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.TITLE);
		FormLayout formLayout = new FormLayout();
		shell.setLayout(formLayout);
		shell.setSize(500, 375);
		shell.setText(title);

		icon = new Label(shell, SWT.NONE);
		FormData fd_icon = new FormData();
		fd_icon.bottom = new FormAttachment(0, controlMargin + iconSize);
		fd_icon.right = new FormAttachment(0, controlMargin + iconSize);
		fd_icon.top = new FormAttachment(0, controlMargin);
		fd_icon.left = new FormAttachment(0, controlMargin);
		icon.setLayoutData(fd_icon);

		final StyledText textMessage = new StyledText(shell, SWT.READ_ONLY);
		textMessage.setWordWrap(true);
		textMessage.setEditable(false);
		// Disabled as well as read-only, so the message can be neither focused nor selected.
		textMessage.setEnabled(false);
		final FormData form_labelMessage = new FormData();
		// The left edge at 80 clears the icon, which ends at 60.
		form_labelMessage.top = new FormAttachment(0, messageGap + upperTorlerance);
		form_labelMessage.left = new FormAttachment(0, 80);
		form_labelMessage.right = new FormAttachment(100, -controlMargin);
		textMessage.setLayoutData(form_labelMessage);
		textMessage.setText(message);
		textMessage.pack();

		final StyledText textDetail = new StyledText(shell, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
		textDetail.setWordWrap(true);
		textDetail.setEditable(false);
		textDetail.setEnabled(true);
		final FormData form_labelDetail = new FormData();
		// Top and bottom are both attached 5 pixels under the message, so the detail pane starts
		// collapsed at zero height.
		form_labelDetail.top = new FormAttachment(textMessage, 5, SWT.BOTTOM);
		form_labelDetail.left = new FormAttachment(0, 80);
		form_labelDetail.bottom = new FormAttachment(textMessage, 5, SWT.BOTTOM);
		form_labelDetail.right = new FormAttachment(textMessage, 0, SWT.RIGHT);
		textDetail.setLayoutData(form_labelDetail);
		textDetail.setText(detail);

		// The name "RETRY" selects the images msg_retry_a.gif and msg_retry_b.gif; this label acts
		// as the detail toggle.
		final Label labelDETAIL = createLabel("RETRY", SWT.BOTTOM);
		final FormData fd_labelDETAIL = new FormData();
		fd_labelDETAIL.top = new FormAttachment(textDetail, 5, SWT.BOTTOM);
		fd_labelDETAIL.bottom = new FormAttachment(textDetail, buttonHeight + 5, SWT.BOTTOM);
		// These offsets give 100% minus 87 to 100% minus 7, which makes the button 80 pixels wide
		// and 7 pixels from the right edge.
		fd_labelDETAIL.left = new FormAttachment(100, -(controlMargin + buttonWidth - 3));
		fd_labelDETAIL.right = new FormAttachment(100, -(controlMargin - 3));
		labelDETAIL.setLayoutData(fd_labelDETAIL);
		labelDETAIL.setToolTipText("View Detail");
		labelDETAIL.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				showdetail = !showdetail;
				System.err.println(showdetail);
				// A fresh FormData is built on each click; only the bottom offset differs, 105
				// against 5, so the expanded pane is 100 pixels tall.
				final FormData form_labelDetail = new FormData();
				form_labelDetail.top = new FormAttachment(textMessage, 5, SWT.BOTTOM);
				form_labelDetail.left = new FormAttachment(0, 80);
				form_labelDetail.right = new FormAttachment(textMessage, 0, SWT.RIGHT);
				if (showdetail) {
					form_labelDetail.bottom = new FormAttachment(textMessage, 105, SWT.BOTTOM);
				} else {
					form_labelDetail.bottom = new FormAttachment(textMessage, 5, SWT.BOTTOM);
				}
				textDetail.setLayoutData(form_labelDetail);
				// The layout runs before the pack so the new attachment is used when the shell
				// recomputes its size to grow or shrink.
				shell.layout();
				shell.pack();
			}
		});
		final Label labelOK = createLabel("OK", SWT.OK);
		final FormData fd_labelOK = new FormData();
		fd_labelOK.top = new FormAttachment(textDetail, 5, SWT.BOTTOM);
		fd_labelOK.bottom = new FormAttachment(textDetail, buttonHeight + 5, SWT.BOTTOM);
		// Attached to the detail label's left edge, so OK spans from 87 to 7 pixels left of it: 80
		// pixels wide with a 7-pixel gap.
		fd_labelOK.left = new FormAttachment(labelDETAIL, -(controlMargin + buttonWidth - 3), SWT.LEFT);
		fd_labelOK.right = new FormAttachment(labelDETAIL, -(controlMargin - 3), SWT.LEFT);
		labelOK.setLayoutData(fd_labelOK);
		labelOK.setToolTipText("OK");
		labelOK.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				result = SWT.OK;
				shell.close();
			}
		});
		// The padding markers below are anchored to this button.
		Label lastButton = labelDETAIL;

		// Counts lines and the longest line length. For example, "ab\ncde" yields messageLine 2
		// and messageSize 3.
		final int NEW_LINE_KEY = message.indexOf("\n");
		int lastIndex = 0;
		int messageSize = 0;
		int messageLine = 1;
		String aLine = message;
		if (NEW_LINE_KEY > -1) {
			int index = NEW_LINE_KEY;
			while (index > -1) {
				messageLine++;
				aLine = message.substring(lastIndex, index);
				messageSize = Math.max(messageSize, aLine.length());
				lastIndex = index + 1;
				index = message.indexOf("\n", lastIndex);
			}
			aLine = message.substring(lastIndex);
			messageSize = Math.max(messageSize, aLine.length());
		} else {
			messageSize = message.length();
			// A single-line message is stretched down to the icon's bottom edge.
			form_labelMessage.bottom = new FormAttachment(icon, 0, SWT.BOTTOM); // dont't
																				// care
																				// messageGap
		}
		// Must run after the icon label exists, because it sets that label's image; the returned
		// colour is used for the detail text.
		Color color = setIconType();
		// An empty 10-pixel spacer under the buttons, so that pack() leaves a bottom margin.
		Label bottomMarker = new Label(shell, SWT.NONE);
		final FormData fd_bottomMarker = new FormData();
		fd_bottomMarker.bottom = new FormAttachment(lastButton, controlMargin, SWT.BOTTOM);
		fd_bottomMarker.right = new FormAttachment(100, -5);
		fd_bottomMarker.top = new FormAttachment(lastButton, 0, SWT.BOTTOM);
		fd_bottomMarker.left = new FormAttachment(0, 0);
		bottomMarker.setLayoutData(fd_bottomMarker);

		// An empty 10-pixel-wide spacer right of the buttons, so that pack() leaves a right
		// margin.
		Label bottomRMarker = new Label(shell, SWT.NONE);
		final FormData fd_bottomRMarker = new FormData();
		fd_bottomRMarker.bottom = new FormAttachment(bottomMarker, 0, SWT.BOTTOM);
		fd_bottomRMarker.right = new FormAttachment(lastButton, controlMargin, SWT.RIGHT);
		fd_bottomRMarker.top = new FormAttachment(0, 0);
		fd_bottomRMarker.left = new FormAttachment(lastButton, 0, SWT.RIGHT);
		bottomRMarker.setLayoutData(fd_bottomRMarker);

		// Centring comes after pack(), so it uses the final size.
		shell.pack();

		DialogOperator.setCenterOnDisplay(shell);
		shell.setBackground(baseColor);
		icon.setBackground(baseColor);
		textMessage.setBackground(baseColor);
		bottomMarker.setBackground(baseColor);
		bottomRMarker.setBackground(baseColor);
		textDetail.setForeground(color);
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * True only when every bit of the given mask is set in iconStyle; a match also writes SWT.OK
	 * into result.
	 */
	private boolean isStyle(int iconStyle) {
		if ((this.iconStyle & iconStyle) == iconStyle) {
			result = SWT.OK;
			return true;
		}
		return false;
	}

	/**
	 * Builds an image button that shows the "_a" image and swaps to the "_b" image while hovered;
	 * fixStyle does not affect it.
	 */
	private Label createLabel(String icon, int fixStyle) {
		final Label label = new Label(shell, SWT.NONE);
		final Image imageA = ImageOperator.loadCommonIcon(new StringBuilder("msg_").append(icon.toLowerCase()).append("_a")
				.append(".gif").toString());
		final Image imageB = ImageOperator.loadCommonIcon(new StringBuilder("msg_").append(icon.toLowerCase()).append("_b")
				.append(".gif").toString());
		label.setImage(imageA);
		// Both images are disposed together with the label.
		label.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent arg0) {
				imageA.dispose();
				imageB.dispose();
			}
		});
		label.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseEnter(MouseEvent arg0) {
				if (!label.isDisposed())
					label.setImage(imageB);
			}

			@Override
			public void mouseExit(MouseEvent arg0) {
				if (!label.isDisposed())
					label.setImage(imageA);
			}
		});
		return label;
	}

	/**
	 * Information is tested before error, so a style with both bits shows information. With
	 * neither bit, the information icon is shown with yellow text.
	 */
	private Color setIconType() {
		if (isStyle(SWT.ICON_INFORMATION)) {
			icon.setImage(ImageOperator.loadCommonIcon("i_icon_information.gif"));
			return blueColor;
		} else if (isStyle(SWT.ICON_ERROR)) {
			icon.setImage(ImageOperator.loadCommonIcon("i_icon_error.gif"));
			return redColor;
		} else {
			icon.setImage(ImageOperator.loadCommonIcon("i_icon_information.gif"));
			return yellowColor;
		}
	}

}
