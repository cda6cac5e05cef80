/*
 * Asks, in a modal dialog, how a template should be chosen, and returns the answer as a String.
 * createContents builds three radio buttons. Each button's listener stores the string form of one
 * constant in result. The first button is pre-selected and result is seeded with "0". open then
 * runs the event loop until the shell is disposed and returns whatever result holds at that
 * moment. OK only closes the shell, so closing through the title bar returns the same current
 * choice as pressing OK.
 */
package com.lm.common.recordmanager.recordeditor.commonui;

import com.lm.common.config.Config;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class HowSelectTemplateDialog extends Dialog {

	private Button useTheOldButton;
	
	private Button openTemplateSelectorButton;
	
	private Button alwaysUseTheButton;

	/**
	 * Loaded once per dialog instance, at construction, for the configured language and country.
	 * The question and the three options come from this bundle; the title and the OK text are
	 * literals.
	 */
	private ResourceBundle messages = ResourceBundle.getBundle("com.lm.common.recordmanager.recordeditor.message.MessagesBundleREView", new Locale(Config.getLanguage(), Config.getCountry()));
	
	/**
	 * 3 possible outcome, as a string of the constant's value:
	 * USE_CURRENT_TEMPLATE
	 * OPEN_TEMP_SELECTOR
	 * USE_CURRENT_TEMP_DONT_ASK_AGAIN
	 */
	protected Object result;
	/**
	 * The constants are ints, but result carries their decimal strings ("0", "1", "2"). Callers
	 * must compare against Integer.toString of a constant or parse the value.
	 */
	public static final int USE_CURRENT_TEMPLATE = 0;
	public static final int OPEN_TEMP_SELECTOR = 1;
	public static final int USE_CURRENT_TEMP_DONT_ASK_AGAIN = 2;
	protected Shell shell;

	/**
	 * @wbp.parser.constructor
	 */
	public HowSelectTemplateDialog(Shell parent, int style) {
		super(parent, style);
	}

	public HowSelectTemplateDialog(Shell parent) {
		// Passes USE_CURRENT_TEMPLATE, whose value is 0, as the SWT style bits for the parent
		// Dialog.
		this(parent, USE_CURRENT_TEMPLATE);
	}

	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	public Object open() {
		// Widgets are rebuilt on every call, so result is reset to "0" each time the dialog opens.
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Blocks the caller by pumping events until the shell is disposed, either by OK or by the
		// window's close control.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents() {
		// APPLICATION_MODAL blocks input to the application's other shells while this one is open.
		// The size is fixed in pixels.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setSize(408, 184);
		shell.setText("How do you select template?");
		
		CLabel questionLabel = new CLabel(shell, SWT.NONE);
		questionLabel.setFont(Config.getTheme().getFontBold());
		FormData fd_questionLabel = new FormData();
		// Offsets against 0% are absolute pixels, so the label spans x 5..260 and y 5..30.
		fd_questionLabel.bottom = new FormAttachment(0, 30);
		fd_questionLabel.right = new FormAttachment(0, 260);
		fd_questionLabel.top = new FormAttachment(0, 5);
		fd_questionLabel.left = new FormAttachment(0, 5);
		questionLabel.setLayoutData(fd_questionLabel);
		questionLabel.setText(messages.getString("msgBoxHowSelectTemplate"));
		
		Button okButton = new Button(shell, SWT.FLAT);
		okButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Closing is all OK does, because the choice was already stored by a radio
				// listener.
				shell.close();
			}
		});
		okButton.setFont(Config.getTheme().getFontBold());
		FormData fd_okButton = new FormData();
		fd_okButton.bottom = new FormAttachment(100, -5);
		fd_okButton.right = new FormAttachment(0, 235);
		fd_okButton.top = new FormAttachment(100, -30);
		fd_okButton.left = new FormAttachment(0, 160);
		okButton.setLayoutData(fd_okButton);
		okButton.setText("OK");
		
		// The radio buttons share the shell as parent, so SWT groups them and selecting one clears
		// the other two.
		useTheOldButton = new Button(shell, SWT.RADIO);
		useTheOldButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				result = Integer.toString(USE_CURRENT_TEMPLATE);
			}
		});
		useTheOldButton.setFont(Config.getTheme().getFontText());
		FormData fd_useTheOldButton = new FormData();
		fd_useTheOldButton.right = new FormAttachment(0, 300);
		// Each radio is 25 pixels tall and starts 5 pixels below the widget above it, which stacks
		// the options under the question.
		fd_useTheOldButton.bottom = new FormAttachment(questionLabel, 30, SWT.BOTTOM);
		fd_useTheOldButton.top = new FormAttachment(questionLabel, 5, SWT.BOTTOM);
		fd_useTheOldButton.left = new FormAttachment(questionLabel, 0, SWT.LEFT);
		useTheOldButton.setLayoutData(fd_useTheOldButton);
		useTheOldButton.setText(messages.getString("optionUseCurrentTemplate"));
		
		openTemplateSelectorButton = new Button(shell, SWT.RADIO);
		openTemplateSelectorButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				result = Integer.toString(OPEN_TEMP_SELECTOR);
			}
		});
		openTemplateSelectorButton.setFont(Config.getTheme().getFontText());
		FormData fd_openTemplateSelectorButton = new FormData();
		fd_openTemplateSelectorButton.bottom = new FormAttachment(useTheOldButton, 30, SWT.BOTTOM);
		fd_openTemplateSelectorButton.right = new FormAttachment(useTheOldButton, 0, SWT.RIGHT);
		fd_openTemplateSelectorButton.top = new FormAttachment(useTheOldButton, 5, SWT.BOTTOM);
		fd_openTemplateSelectorButton.left = new FormAttachment(useTheOldButton, 0, SWT.LEFT);
		openTemplateSelectorButton.setLayoutData(fd_openTemplateSelectorButton);
		openTemplateSelectorButton.setText(messages.getString("optionOpenTemplateSelector"));
		
		alwaysUseTheButton = new Button(shell, SWT.RADIO);
		alwaysUseTheButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				result = Integer.toString(USE_CURRENT_TEMP_DONT_ASK_AGAIN);
			}
		});
		alwaysUseTheButton.setFont(Config.getTheme().getFontText());
		FormData fd_alwaysUseTheButton = new FormData();
		// This option reaches x 385, wider than the two above it (x 300), and its left edge is
		// fixed at 5 rather than attached to a sibling.
		fd_alwaysUseTheButton.right = new FormAttachment(0, 385);
		fd_alwaysUseTheButton.bottom = new FormAttachment(openTemplateSelectorButton, 30, SWT.BOTTOM);
		fd_alwaysUseTheButton.top = new FormAttachment(openTemplateSelectorButton, 5, SWT.BOTTOM);
		fd_alwaysUseTheButton.left = new FormAttachment(0, 5);
		alwaysUseTheButton.setLayoutData(fd_alwaysUseTheButton);
		alwaysUseTheButton.setText(messages.getString("optionAlwaysUseCurrentTemplate"));
		
		// default choice: use the current template
		useTheOldButton.setSelection(true);
		// setSelection does not fire selection listeners, so the default is written directly. "0"
		// equals Integer.toString(USE_CURRENT_TEMPLATE).
		result = "0";
	}
}
