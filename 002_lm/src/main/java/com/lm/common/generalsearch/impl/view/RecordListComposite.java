/*
 * Lays out one row of widgets for choosing a record list. An ID label and a read-only ID field are
 * pinned to the left edge, and a name label and read-only combo stretch across the middle. Size
 * and creator labels, each with a read-only field, are pinned to the right edge. Each
 * FormAttachment of the form (percent, offset) places an edge at that percent of the width plus
 * the offset, so the left group keeps fixed positions while the right group moves with the right
 * border. The widgets are protected so RecordListController can fill the fields and set the label
 * text.
 */
package com.lm.common.generalsearch.impl.view;

import com.lm.common.config.Config;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class RecordListComposite extends Composite {

	protected Text recordListIDText;
	protected Combo recordListNameCombo;
	protected Text recordListSizeText;
	protected Text creatorText;
	protected Label idLabel;
	protected Label nameLabel;
	protected Label sizeLabel;
	protected Label createByLabel;
	
	/**
	 * Create this composite.
	 */
	public RecordListComposite(Composite parent, int style) {
		super(parent, style);
		
		initial();
	}
	
	/**
	 * Define the layout for this composite.
	 */
	private void initial() {
		
		setBackground(Config.getTheme().getBgBase());
	    setLayout(new FormLayout());
	    
	    idLabel = new Label(this, SWT.NONE);
	    idLabel.setAlignment(SWT.RIGHT);
	    idLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
	    idLabel.setBackground(Config.getTheme().getBgBase());
	    idLabel.setFont(Config.getTheme().getFontText());
	    final FormData idLabelData = new FormData();
	    idLabelData.bottom = new FormAttachment(0, 24);
	    idLabelData.right = new FormAttachment(0, 30);
	    idLabelData.top = new FormAttachment(0, 3);
	    idLabelData.left = new FormAttachment(0, 5);
	    idLabel.setLayoutData(idLabelData);
	    idLabel.setText("ID");
	    
	    // The ID field is centred and read-only, so its value comes only from the controller when
	    // a list is chosen.
	    int styleTempText = SWT.CENTER|SWT.BORDER|SWT.READ_ONLY;
	    recordListIDText = new Text(this, styleTempText);
	    recordListIDText.setFont(Config.getTheme().getFontText());
	    recordListIDText.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
	    recordListIDText.setBackground(Config.getTheme().getBgBase());
	    // The ID field runs from x 35 to 65, 5 pixels right of the label that ends at 30, and is
	    // 24 pixels high.
	    final FormData idTextData = new FormData();
	    idTextData.right = new FormAttachment(0, 65);
	    idTextData.height = 24;
	    idTextData.bottom = new FormAttachment(0, 24);
	    idTextData.top = new FormAttachment(0, 0);
	    idTextData.left = new FormAttachment(0, 35);
	    recordListIDText.setLayoutData(idTextData);
	    
	    nameLabel = new Label(this, SWT.RIGHT);
	    nameLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
	    nameLabel.setBackground(Config.getTheme().getBgBase());
	    nameLabel.setFont(Config.getTheme().getFontText());
	    final FormData nameLabelData = new FormData();
	    nameLabelData.top = new FormAttachment(0, 3);
	    // The name label has no right or bottom edge set, so it keeps its own size and sits 5
	    // pixels to the right of the ID field.
	    nameLabelData.left = new FormAttachment(recordListIDText, 5, SWT.RIGHT);
	    nameLabel.setLayoutData(nameLabelData);
	    nameLabel.setText("Name");
	    
	    // Read-only here means the user can only pick among the combo's items, not type new text.
	    recordListNameCombo = new Combo(this, SWT.READ_ONLY);
	    recordListNameCombo.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
	    recordListNameCombo.setFont(Config.getTheme().getFontText());
	    recordListNameCombo.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
	    final FormData nameComboData = new FormData();
	    // The combo starts 5 pixels right of the name label and ends 236 pixels before the right
	    // border, 5 pixels short of the size label, so it absorbs any change in the composite's
	    // width.
	    nameComboData.right = new FormAttachment(100, -236);
	    nameComboData.width = 100;
	    nameComboData.bottom = new FormAttachment(0, 24);
	    nameComboData.top = new FormAttachment(0, 0);
	    nameComboData.left = new FormAttachment(nameLabel, 5, SWT.RIGHT);
	    recordListNameCombo.setLayoutData(nameComboData);
	    
	    sizeLabel = new Label(this, SWT.RIGHT);
	    sizeLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
	    sizeLabel.setBackground(Config.getTheme().getBgBase());
	    sizeLabel.setFont(Config.getTheme().getFontText());
	    final FormData sizeLabelData = new FormData();
	    // In a 600-pixel-wide composite the size label spans x 369 to 395, the size field 398 to
	    // 439, the creator label 445 to 504 and the creator field 509 to 595.
	    sizeLabelData.right = new FormAttachment(100, -205);
	    sizeLabelData.left = new FormAttachment(100, -231);
	    sizeLabelData.top = new FormAttachment(0, 3);
	    sizeLabel.setLayoutData(sizeLabelData);
	    sizeLabel.setText("Size");
	    
	    int styleSizeText = SWT.READ_ONLY | SWT.BORDER;
	    recordListSizeText = new Text(this, styleSizeText);
	    recordListSizeText.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
	    recordListSizeText.setFont(Config.getTheme().getFontText());
	    recordListSizeText.setBackground(Config.getTheme().getBgBase());
	    final FormData sizeTextData = new FormData();
	    sizeTextData.right = new FormAttachment(100, -161);
	    sizeTextData.width = 35;
	    // Vertically the size field is tied to the combo, ending at its bottom and starting 24
	    // pixels above it, so the two stay level even if the combo's height differs.
	    sizeTextData.bottom = new FormAttachment(recordListNameCombo, 0, SWT.BOTTOM);
	    sizeTextData.top = new FormAttachment(recordListNameCombo, -24, SWT.BOTTOM);
	    sizeTextData.left = new FormAttachment(100, -202);
	    recordListSizeText.setLayoutData(sizeTextData);
	    
	    createByLabel = new Label(this, SWT.RIGHT);
	    createByLabel.setBackground(Config.getTheme().getBgBase());
	    createByLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
	    createByLabel.setFont(Config.getTheme().getFontText());
	    final FormData createByLabelData = new FormData();
	    // The creator label is 16 pixels high, from y 3 to 19.
	    createByLabelData.bottom = new FormAttachment(0, 19);
	    createByLabelData.right = new FormAttachment(100, -96);
	    createByLabelData.top = new FormAttachment(0, 3);
	    createByLabelData.left = new FormAttachment(100, -155);
	    createByLabel.setLayoutData(createByLabelData);
	    createByLabel.setText("Create By");

	    int styleCreatorText = SWT.READ_ONLY | SWT.BORDER;
	    creatorText = new Text(this, styleCreatorText);
	    creatorText.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
	    creatorText.setFont(Config.getTheme().getFontText());
	    creatorText.setBackground(Config.getTheme().getBgBase());
	    final FormData creatorTextData = new FormData();
	    creatorTextData.right = new FormAttachment(100, -5);
	    creatorTextData.bottom = new FormAttachment(0, 24);
	    creatorTextData.top = new FormAttachment(0, 0);
	    creatorTextData.left = new FormAttachment(100, -91);
	    creatorText.setLayoutData(creatorTextData);
	}
	
}
