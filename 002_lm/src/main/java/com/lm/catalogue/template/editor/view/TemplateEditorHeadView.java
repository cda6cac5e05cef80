/*
 * A header panel for a template editor: it shows the template's record type and material type as
 * read-only labels, and lets the user edit the name, two descriptions and a shareable flag. The
 * constructor builds the widgets with a FormLayout and then attaches listeners. The listeners
 * write edited values into the shared TemplateEditorModel, while refresh and refreshHead copy
 * model values back into the widgets. Verify listeners cap each text field at a length measured by
 * UTF8tool before the text is accepted. refresh also switches editing on or off according to the
 * model's mode.
 */
package com.lm.catalogue.template.editor.view;

import com.lm.catalogue.template.common.ITemplateEditorView;
import com.lm.catalogue.template.common.TypeMatParam;
import com.lm.catalogue.template.common.event.UpdateLayoutAdapter;
import com.lm.catalogue.template.editor.TemplateEditorModel;
import com.lm.catalogue.template.messagehandler.TemplateMessageHandler;
import com.lm.common.config.Config;
import com.lm.common.lmoperator.text.UTF8tool;
import com.lm.common.misc.RecordType;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Other ITemplateEditorView methods that concern record fields or messages are empty here, because
 * this panel only handles the template's head data.
 */
public class TemplateEditorHeadView extends Composite implements ITemplateEditorView {
	
	private Label recordTypeTagLabel;
	private Label typeMatTagLabel;
	private Label templateNameTagLabel;
	private Label enDescTagLabel;
	private Label recordTypeLabel;
	private Label typeMatLabel;
	private Text templateNameText;
	private Text enDescText;
	private Text thDescText;
	private Button shareableCheckbox;
	
	/**
	 * Shared with the rest of the editor: it is read in refresh and refreshHead, and written by
	 * the listeners set up in addController.
	 */
	private TemplateEditorModel model;
	
	public TemplateEditorHeadView(Composite parent, TemplateEditorModel model) {
		super(parent, SWT.NONE);
		this.model = model;
		// createContents must run before addController, because the listeners are attached to the
		// widget fields, which are still null until createContents creates them.
		createContents();
		addController();
	}

	private void createContents() {
		// FormData edges are either fixed pixel offsets from the panel's top or left
		// (FormAttachment(0, n)) or offsets from a sibling widget's edge, so moving one widget
		// shifts every widget attached to it.
		this.setLayout(new FormLayout());
		this.setBackground(Config.getTheme().getBgBase());
		
		recordTypeTagLabel = new Label(this, SWT.NONE);
		FormData formDataRecordTypeTagLabel = new FormData();
		// The first row runs from y=7 to y=29, so every widget in it is 22 px tall.
		formDataRecordTypeTagLabel.top = new FormAttachment(0, 7);
		formDataRecordTypeTagLabel.bottom = new FormAttachment(0, 29);
		formDataRecordTypeTagLabel.left = new FormAttachment(0, 5);
		formDataRecordTypeTagLabel.right = new FormAttachment(0, 140);
		recordTypeTagLabel.setLayoutData(formDataRecordTypeTagLabel);
		recordTypeTagLabel.setBackground(Config.getTheme().getBgBase());
		recordTypeTagLabel.setFont(Config.getTheme().getFontText());
		recordTypeTagLabel.setText(TemplateMessageHandler.editor().getMessage(300));
		
		recordTypeLabel = new Label(this, SWT.NONE);
		FormData formDataRecordTypeLabel = new FormData();
		formDataRecordTypeLabel.top = new FormAttachment(0, 7);
		formDataRecordTypeLabel.bottom = new FormAttachment(0, 29);
		// Starts 5 px right of the tag label and ends 130 px past it, which makes the value label
		// 125 px wide.
		formDataRecordTypeLabel.left = new FormAttachment(recordTypeTagLabel, 5, SWT.RIGHT);
		formDataRecordTypeLabel.right = new FormAttachment(recordTypeTagLabel, 130, SWT.RIGHT);
		recordTypeLabel.setLayoutData(formDataRecordTypeLabel);
		recordTypeLabel.setBackground(Config.getTheme().getBgBase());
		recordTypeLabel.setFont(Config.getTheme().getFontText());
		
		typeMatTagLabel = new Label(this, SWT.NONE);
		FormData formDataTypeMatTagLabel = new FormData();
		formDataTypeMatTagLabel.top = new FormAttachment(0, 7);
		formDataTypeMatTagLabel.bottom = new FormAttachment(0, 29);
		formDataTypeMatTagLabel.left = new FormAttachment(recordTypeLabel, 30, SWT.RIGHT);
		formDataTypeMatTagLabel.right = new FormAttachment(recordTypeLabel, 150, SWT.RIGHT);
		typeMatTagLabel.setLayoutData(formDataTypeMatTagLabel);
		typeMatTagLabel.setBackground(Config.getTheme().getBgBase());
		typeMatTagLabel.setFont(Config.getTheme().getFontText());
		typeMatTagLabel.setText(TemplateMessageHandler.editor().getMessage(301));
		
		typeMatLabel = new Label(this, SWT.NONE);
		FormData formDataTypeMatLabel = new FormData();
		formDataTypeMatLabel.top = new FormAttachment(0, 7);
		formDataTypeMatLabel.bottom = new FormAttachment(0, 29);
		formDataTypeMatLabel.left = new FormAttachment(typeMatTagLabel, 5, SWT.RIGHT);
		formDataTypeMatLabel.right = new FormAttachment(typeMatTagLabel, 200, SWT.RIGHT);
		typeMatLabel.setLayoutData(formDataTypeMatLabel);
		typeMatLabel.setBackground(Config.getTheme().getBgBase());
		typeMatLabel.setFont(Config.getTheme().getFontText());
		
		templateNameTagLabel = new Label(this, SWT.NONE);
		FormData formDataTemplateNameTagLabel = new FormData();
		// The second row starts 7 px below the first row's bottom of 29, so it spans y=36 to y=58.
		formDataTemplateNameTagLabel.top = new FormAttachment(recordTypeTagLabel, 7, SWT.BOTTOM);
		formDataTemplateNameTagLabel.bottom = new FormAttachment(recordTypeTagLabel, 29, SWT.BOTTOM);
		formDataTemplateNameTagLabel.left = new FormAttachment(0, 5);
		formDataTemplateNameTagLabel.right = new FormAttachment(0, 140);
		templateNameTagLabel.setLayoutData(formDataTemplateNameTagLabel);
		templateNameTagLabel.setBackground(Config.getTheme().getBgBase());
		templateNameTagLabel.setFont(Config.getTheme().getFontText());
		templateNameTagLabel.setText(TemplateMessageHandler.editor().getMessage(302));
		
		templateNameText = new Text(this, SWT.SINGLE | SWT.BORDER);
		FormData formDataTemplateNameText = new FormData();
		// The top is 5 px below recordTypeLabel (y=34) and the bottom is 29 px below the tag label
		// (y=58), so this text box is 2 px taller than its 22 px tag label.
		formDataTemplateNameText.top = new FormAttachment(recordTypeLabel, 5, SWT.BOTTOM);
		formDataTemplateNameText.bottom = new FormAttachment(recordTypeTagLabel, 29, SWT.BOTTOM);
		formDataTemplateNameText.left = new FormAttachment(templateNameTagLabel, 5, SWT.RIGHT);
		formDataTemplateNameText.right = new FormAttachment(templateNameTagLabel, 130, SWT.RIGHT);
		templateNameText.setLayoutData(formDataTemplateNameText);
		templateNameText.setBackground(Config.getTheme().getBgText());
		templateNameText.setFont(Config.getTheme().getFontText());
		
		enDescTagLabel = new Label(this, SWT.NONE);
		FormData formDataDescriptionTagLabel = new FormData();
		// This label shares the left and right edges of the name tag label, so all tag labels in
		// the left column have the same width.
		formDataDescriptionTagLabel.right = new FormAttachment(templateNameTagLabel, 0, SWT.RIGHT);
		formDataDescriptionTagLabel.bottom = new FormAttachment(templateNameTagLabel, 27, SWT.BOTTOM);
		formDataDescriptionTagLabel.top = new FormAttachment(templateNameTagLabel, 5, SWT.BOTTOM);
		formDataDescriptionTagLabel.left = new FormAttachment(templateNameTagLabel, 0, SWT.LEFT);
		enDescTagLabel.setLayoutData(formDataDescriptionTagLabel);
		enDescTagLabel.setBackground(Config.getTheme().getBgBase());
		enDescTagLabel.setFont(Config.getTheme().getFontText());
		enDescTagLabel.setText(TemplateMessageHandler.editor().getMessage(303));
		
		enDescText = new Text(this, SWT.BORDER);
		FormData formDataDescriptionText = new FormData();
		// Offset -5 at 100% keeps the right edge 5 px inside the panel, so the field grows and
		// shrinks with the panel's width.
		formDataDescriptionText.right = new FormAttachment(100, -5);
		formDataDescriptionText.bottom = new FormAttachment(templateNameText, 29, SWT.BOTTOM);
		formDataDescriptionText.top = new FormAttachment(templateNameText, 5, SWT.BOTTOM);
		formDataDescriptionText.left = new FormAttachment(enDescTagLabel, 5, SWT.RIGHT);
		enDescText.setLayoutData(formDataDescriptionText);
		enDescText.setBackground(Config.getTheme().getBgText());
		enDescText.setFont(Config.getTheme().getFontText());
		
		shareableCheckbox = new Button(this, SWT.CHECK);
		FormData formDataShareableCheckbox = new FormData();
		// The checkbox sits in the second row, level with the name tag's top. It is placed under
		// the material-type tag column and is 120 px wide.
		formDataShareableCheckbox.bottom = new FormAttachment(templateNameTagLabel, 22, SWT.TOP);
		formDataShareableCheckbox.top = new FormAttachment(templateNameTagLabel, 0, SWT.TOP);
		formDataShareableCheckbox.right = new FormAttachment(typeMatTagLabel, 120, SWT.LEFT);
		formDataShareableCheckbox.left = new FormAttachment(typeMatTagLabel, 0, SWT.LEFT);
		shareableCheckbox.setLayoutData(formDataShareableCheckbox);
		shareableCheckbox.setForeground(Config.getTheme().getColorTextNorm());
		shareableCheckbox.setBackground(Config.getTheme().getBgBase());
		shareableCheckbox.setFont(Config.getTheme().getFontText());
		shareableCheckbox.setText(TemplateMessageHandler.editor().getMessage(304));
		
		// This label is kept as a local because nothing changes it after it is created.
		Label thDescTagLabel = new Label(this, SWT.NONE);
		FormData fd_thDescTagLabel = new FormData();
		fd_thDescTagLabel.bottom = new FormAttachment(enDescText, 30, SWT.BOTTOM);
		fd_thDescTagLabel.right = new FormAttachment(enDescText, -5, SWT.LEFT);
		fd_thDescTagLabel.top = new FormAttachment(enDescTagLabel, 5, SWT.BOTTOM);
		fd_thDescTagLabel.left = new FormAttachment(enDescTagLabel, 0, SWT.LEFT);
		thDescTagLabel.setLayoutData(fd_thDescTagLabel);
		thDescTagLabel.setBackground(Config.getTheme().getBgBase());
		thDescTagLabel.setFont(Config.getTheme().getFontText());
		thDescTagLabel.setText(TemplateMessageHandler.editor().getMessage(318));
		
		thDescText = new Text(this, SWT.BORDER);
		FormData fd_thDescText = new FormData();
		fd_thDescText.bottom = new FormAttachment(enDescText, 30, SWT.BOTTOM);
		// The right edge matches enDescText, so both description fields are always the same width.
		fd_thDescText.right = new FormAttachment(enDescText, 0, SWT.RIGHT);
		fd_thDescText.top = new FormAttachment(enDescText, 5, SWT.BOTTOM);
		fd_thDescText.left = new FormAttachment(thDescTagLabel, 5, SWT.RIGHT);
		thDescText.setLayoutData(fd_thDescText);
		thDescText.setBackground(Config.getTheme().getBgText());
		thDescText.setFont(Config.getTheme().getFontText());
	}

	private void addController() {
		// The model gets the name only when the field loses focus, not on each keystroke.
		templateNameText.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				model.setTemplateName(templateNameText.getText());
			}
		});
		
		// 限制文本框，只允许输入8个字节
		templateNameText.addVerifyListener(new VerifyListener() {
			// The candidate text is built by replacing the range e.start..e.end of the current
			// text with e.text. Example: if the current text measures 8 and one more character is
			// typed at the end, the candidate measures 9, so doit is set to false and the whole
			// edit (keystroke or paste) is dropped rather than truncated.
			public void verifyText(VerifyEvent e) {
				String text = templateNameText.getText();
				if (UTF8tool.getEncodedLength(text.substring(0, e.start) + e.text + text.substring(e.end)) > 8) {
					e.doit = false;
					return;
				}
				// SWT also sends verify events for Text.setText, so this limit applies to values
				// loaded in refreshHead as well as to typing.
				e.doit = true;
			}
		});
		
		enDescText.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				model.setTemplateDescription(enDescText.getText());
			}
		});
		
		// 限制文本框，只允许输入64个字节
		enDescText.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				String text = enDescText.getText();
				// Same replace-and-measure check as the name field, with a limit of 64.
				if (UTF8tool.getEncodedLength(text.substring(0, e.start) + e.text + text.substring(e.end)) > 64) {
					e.doit = false;
					return;
				}
				e.doit = true;
			}
		});
		
		// The model gets this description only on focus loss, using its own setter, separate from
		// the other description.
		thDescText.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				model.setTemplateThDesc(thDescText.getText());
			}
		});
		
		// 限制文本框，只允许输入192个字节
		thDescText.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				String text = thDescText.getText();
				// Same check as the other fields, but with the largest limit, 192.
				if (UTF8tool.getEncodedLength
					(text.substring(0, e.start) + e.text + text.substring(e.end)) > 192) {
					e.doit = false;
					return;
				}
				e.doit = true;
			}
		});
		
		// Unlike the text fields, the model gets the checked state as soon as the box is toggled.
		shareableCheckbox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				model.setTemplateShareable(shareableCheckbox.getSelection());
			}
		});
	}
	
	/**
	 * Returns the panel itself so the surrounding editor can place it.
	 */
	public Composite getComposite() {
		return this;
	}
	
	public int getHeight() {
		// 123 px is a fixed height that fits the three rows: thDescText ends at y=117 (row two
		// ends at 58, enDescText spans 63 to 87, thDescText spans 92 to 117), which leaves a 6 px
		// bottom margin.
		return 123;
	}

	/**
	 * The fields are reloaded first, and then editability is set. Mode 102 disables all four
	 * editable controls and gives both description fields the base background. Any other mode
	 * enables them and restores the text background. The name field's background is not changed in
	 * either branch.
	 */
	public void refresh() {
		refreshHead();
		if(model.getMode() == 102) {
			this.templateNameText.setEnabled(false);
			this.enDescText.setEnabled(false);
			this.enDescText.setBackground(Config.getTheme().getBgBase());
			this.thDescText.setEnabled(false);
			this.thDescText.setBackground(Config.getTheme().getBgBase());
			this.shareableCheckbox.setEnabled(false);
		} else {
			this.templateNameText.setEnabled(true);
			this.enDescText.setEnabled(true);
			this.enDescText.setBackground(Config.getTheme().getBgText());
			this.thDescText.setEnabled(true);
			this.thDescText.setBackground(Config.getTheme().getBgText());
			this.shareableCheckbox.setEnabled(true);
		}
	}
	
	/**
	 * Left empty: this panel shows no field data, so this and the other refresh hooks below do
	 * nothing.
	 */
	public void refreshFixField() {
		
	}
	
	public void refresh008Field() {
		
	}
	
	public void refreshControlField() {
		
	}
	
	public void refreshMarcField() {
		
	}
	
	public void refreshNonMarcField() {
		
	}
	
	/**
	 * Left empty, so the listener is not stored and this panel never asks its parent to lay out
	 * again.
	 */
	public void addUpdateParentLayout(UpdateLayoutAdapter e) {
		
	}

	public void refreshHead() {
		recordTypeLabel.setText(String.valueOf(RecordType.getDescriptionFull(model.getTemplateRecordType())));
		// The material-type row is shown only for record type 'b'. In the other case its label
		// keeps its old text but is hidden, and FormLayout still reserves its space.
		if(model.getTemplateRecordType() == 'b') {
			typeMatLabel.setText(TypeMatParam.getDescription(model.getTemplateTypeMat()));
			typeMatTagLabel.setVisible(true);
			typeMatLabel.setVisible(true);
		} else {
			typeMatTagLabel.setVisible(false);
			typeMatLabel.setVisible(false);
		}
		// These setText calls go through the verify listeners above, but they do not fire
		// focusLost, so loading values does not write them back to the model.
		templateNameText.setText(model.getTemplateName());
		enDescText.setText(model.getTemplateDescription());
		thDescText.setText(model.getTemplateThDesc());
		// setSelection does not send a selection event, so mirroring the model's flag here does
		// not call setTemplateShareable again.
		if(model.getTemplateShareable()) {
			shareableCheckbox.setSelection(true);
		} else {
			shareableCheckbox.setSelection(false);
		}
	}

	/**
	 * Shows nothing and always returns 0, whatever the mode or message list.
	 */
	public int showMessage(int mode, List messages) {
		return 0;
	}

	/**
	 * Same as the list overload: nothing is shown and 0 is returned.
	 */
	public int showMessage(int mode, String message) {
		return 0;
	}
}
