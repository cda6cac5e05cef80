/*
 * Builds an SWT editor panel for a template: a header strip, a fixed-field strip, a vertically
 * scrolling area that stacks four field views, and Close and Save buttons along the bottom, all
 * placed with FormLayout attachments. Child views report height changes through
 * UpdateLayoutAdapter callbacks, and each callback rebuilds that child's FormData from its new
 * height and then lays out its parent again. The refresh method refreshes every child view in
 * turn, resizes the scroll content, and shows or hides Save according to the model's mode. The
 * buttons pass this view back to the model's close and save methods, and showMessage routes joined
 * text to a Messenger dialog chosen by a mode code.
 */
package com.lm.catalogue.template.editor.view;

import com.lm.catalogue.template.common.ITemplateEditorView;
import com.lm.catalogue.template.common.event.UpdateLayoutAdapter;
import com.lm.catalogue.template.editor.TemplateEditorModel;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.misc.Messenger;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class TemplateEditorView extends Composite implements ITemplateEditorView {
	/**
	 * Shared with every child view created below, and it is the target of the Close and Save
	 * actions.
	 */
	private TemplateEditorModel model;
	
	private TemplateEditorHeadView headView;
	private TemplateEditorFixFieldView fixFieldView;
	private ScrolledComposite scrolledComposite;
	private Composite fieldComposite;

	private Template008FieldView c008FieldView;
	private TemplateControlFieldView controlFieldView;
	private TemplateMarcFieldView marcFieldView;
	private TemplateNonMarcView nonMarcFieldView;

	private Button closeButton;
	private Button saveButton;
	
	public TemplateEditorView(Composite parent, TemplateEditorModel model) {
		super(parent, SWT.NONE);
		this.model = model;
		this.model.addView(this);	
		createContents();
		addController();
	}

	private void createContents() {	
		setLayout(new FormLayout());
		setBackground(Config.getTheme().getBgBase());
		
		headView = new TemplateEditorHeadView(this, model);
		FormData fdHeadView = new FormData();
		fdHeadView.top = new FormAttachment(0,0);
		// The header height is read once, here; no update callback is registered for the header,
		// so its strip keeps this height.
		fdHeadView.bottom = new FormAttachment(0,headView.getHeight());
		fdHeadView.left = new FormAttachment(0,0);
		fdHeadView.right = new FormAttachment(100,0);
		headView.setLayoutData(fdHeadView);
		
		fixFieldView = new TemplateEditorFixFieldView(this, model);
		// The fixed-field strip gets no layout data until this callback runs, and it then sits
		// directly under the header.
		fixFieldView.addUpdateParentLayout(new UpdateLayoutAdapter(){
			public void update() {
				FormData fdFixFieldView = new FormData();
				fdFixFieldView.top = new FormAttachment(headView,0, SWT.BOTTOM);
				// Both edges are offset from the header's bottom, so the strip is exactly
				// getHeight() pixels tall, e.g. 40 gives the band from header bottom to header
				// bottom plus 40.
				fdFixFieldView.bottom = new FormAttachment(headView,fixFieldView.getHeight(), SWT.BOTTOM);
				fdFixFieldView.left = new FormAttachment(0,0);
				fdFixFieldView.right = new FormAttachment(100,0);
				fixFieldView.setLayoutData(fdFixFieldView);
				
				layout();
				redraw();
			}
		});
		
		scrolledComposite=new ScrolledComposite(this,SWT.V_SCROLL | SWT.BORDER);
		FormData fdSC = new FormData();
		fdSC.top = new FormAttachment(fixFieldView,0, SWT.BOTTOM);
		// The buttons occupy the band from 29 to 5 pixels above the bottom, so -34 leaves a 5
		// pixel gap between this area and the buttons.
		fdSC.bottom = new FormAttachment(100,-34);
		fdSC.left = new FormAttachment(0,5);
		fdSC.right = new FormAttachment(100,-5);
		scrolledComposite.setLayoutData(fdSC);
		// The vertical bar stays visible, so refreshScolledComposite can subtract its width
		// whether or not the content overflows.
		scrolledComposite.setAlwaysShowScrollBars(true);
		scrolledComposite.setBackground(Config.getTheme().getBgBase());

		// set scrolled composite
		fieldComposite = new Composite(scrolledComposite,SWT.NONE);

		// set child composite's layout
		fieldComposite.setLayout(new FormLayout());
		// The content is not stretched by the scrolled composite; its size is set explicitly in
		// refreshScolledComposite.
		scrolledComposite.setContent(fieldComposite);
		
		// size the field composite once, on the first paint
		scrolledComposite.addPaintListener(new PaintListener(){
			// This flag belongs to the listener instance, so only the first paint sizes the
			// content, using the scrolled composite's size at that point rather than during
			// construction.
			boolean initial=false;
			public void paintControl(PaintEvent event) {
				if (!initial) {
					initial=true;				
					refreshScolledComposite();
				}
			}
		});

		// The four field views form a chain in this order: each one's top is attached to the
		// previous view's bottom, and the first is attached to the top of fieldComposite.
		c008FieldView = new Template008FieldView(fieldComposite,model);
		c008FieldView.addUpdateParentLayout(new UpdateLayoutAdapter(){
			public void update() {
				FormData fdView = new FormData();
				fdView.top = new FormAttachment(0, 0);
				fdView.bottom = new FormAttachment(0,c008FieldView.getHeight());
				fdView.left = new FormAttachment(0,0);
				fdView.right = new FormAttachment(100,0);
				c008FieldView.setLayoutData(fdView);
				
				// Only the inner composite is laid out here; the scroll content's total height
				// changes only when refreshScolledComposite runs.
				fieldComposite.layout();
				fieldComposite.redraw();
			}
		});
		
		controlFieldView = new TemplateControlFieldView(fieldComposite,model);
		controlFieldView.addUpdateParentLayout(new UpdateLayoutAdapter(){
			public void update() {
				FormData fdView = new FormData();
				fdView.top = new FormAttachment(c008FieldView,0, SWT.BOTTOM);
				fdView.bottom = new FormAttachment(c008FieldView,controlFieldView.getHeight(), SWT.BOTTOM);
				fdView.left = new FormAttachment(0,0);
				fdView.right = new FormAttachment(100,0);
				controlFieldView.setLayoutData(fdView);
				
				fieldComposite.layout();
				fieldComposite.redraw();
			}
		});
		
		marcFieldView = new TemplateMarcFieldView(fieldComposite,model);
		marcFieldView.addUpdateParentLayout(new UpdateLayoutAdapter(){
			public void update() {
				FormData fdView = new FormData();
				fdView.top = new FormAttachment(controlFieldView,0, SWT.BOTTOM);
				fdView.bottom = new FormAttachment(controlFieldView,marcFieldView.getHeight(), SWT.BOTTOM);
				fdView.left = new FormAttachment(0,0);
				fdView.right = new FormAttachment(100,0);
				marcFieldView.setLayoutData(fdView);
				
				fieldComposite.layout();
				fieldComposite.redraw();
			}
		});
		
		nonMarcFieldView = new TemplateNonMarcView(fieldComposite,model);
		nonMarcFieldView.addUpdateParentLayout(new UpdateLayoutAdapter(){
			public void update() {
				FormData fdView = new FormData();
				fdView.top = new FormAttachment(marcFieldView,0, SWT.BOTTOM);
				fdView.bottom = new FormAttachment(marcFieldView,nonMarcFieldView.getHeight(), SWT.BOTTOM);
				fdView.left = new FormAttachment(0,0);
				fdView.right = new FormAttachment(100,0);
				nonMarcFieldView.setLayoutData(fdView);
				
				fieldComposite.layout();
				fieldComposite.redraw();
			}
		});
		
		closeButton = new Button(this, SWT.FLAT);
		FormData formDataCloseButton = new FormData();
		formDataCloseButton.top = new FormAttachment(100,  - 29);
		formDataCloseButton.bottom = new FormAttachment(100,  - 5);
		// Close is 95 pixels wide and sits 5 pixels from the right edge; Save, below, is also 95
		// wide and ends 5 pixels left of Close.
		formDataCloseButton.left = new FormAttachment(100,  - 100);
		formDataCloseButton.right = new FormAttachment(100,  - 5);
		closeButton.setLayoutData(formDataCloseButton);
		closeButton.setText("&Close");

		saveButton = new Button(this, SWT.FLAT);
		FormData formDataSaveButton = new FormData();
		formDataSaveButton.top = new FormAttachment(100,  - 29);
		formDataSaveButton.bottom = new FormAttachment(100,  - 5);
		formDataSaveButton.left = new FormAttachment(100,  - 200);
		formDataSaveButton.right = new FormAttachment(100,  - 105);
		saveButton.setLayoutData(formDataSaveButton);
		saveButton.setText("&Save");
		
		// Runs last so that every child created above exists when it is called.
		ConfigGui.setControlProperties(this);		
	}
	
	private void addController() {
		closeButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){				
				model.close(TemplateEditorView.this);
			}
		});
		
		saveButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){				
				// The view is passed so the model can act on this particular editor.
				model.save(TemplateEditorView.this);
			}
		});
	}

	public Composite getComposite() {
		return this;
	}
	
	public void refresh() {
		// The wait cursor is on the shell for the whole sequence and is set back to the arrow at
		// the end.
		getShell().setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_WAIT));
		refreshHead();
		refreshFixField();
		// The content is sized from the heights the field views report before their own refresh
		// calls that follow.
		refreshScolledComposite();
		refresh008Field();
		refreshControlField();
		refreshMarcField();
		refreshNonMarcField();
		// the save button is hidden in view-only mode
		if (model.getMode() == 102) {
			saveButton.setVisible(false);
		}
		else {
			saveButton.setVisible(true);
		}
		getShell().setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_ARROW));
	}
	
	public int getHeight() {
		return 0;
	}

	public void refreshHead() {
		headView.refresh();
	}
	
	public void refreshFixField() {
		fixFieldView.refresh();
	}
	
	public void refreshScolledComposite() {
		// compute the height of field composite 
		int height = 0;		
		height += c008FieldView.getHeight();
		height += controlFieldView.getHeight();
		height += marcFieldView.getHeight();
		height += nonMarcFieldView.getHeight();

		// reset field composite's size
		fieldComposite.setSize(scrolledComposite.getSize().x-2*scrolledComposite.getBorderWidth()-scrolledComposite.getVerticalBar().getSize().x,height);
	}
	
	public void refresh008Field() {
		c008FieldView.refresh();
	}
	
	public void refreshControlField() {
		controlFieldView.refresh();
	}
	
	public void refreshMarcField() {
		marcFieldView.refresh();
	}
	
	public void refreshNonMarcField() {
		nonMarcFieldView.refresh();
	}
	/**
	 * Callbacks passed here are not stored.
	 */
	public void addUpdateParentLayout(UpdateLayoutAdapter e) {
		
	}
	
	public int showMessage(final int mode, final String message) {
		// Wraps the single message in a one-element list so both overloads share the dialog logic.
		return showMessage(mode, Arrays.asList(new String[]{new String(message)}));
	}
	
	public int showMessage(final int mode, final List messages) {
		// Messages are joined with the platform line separator, e.g. ["a", "b"] becomes "a",
		// separator, "b"; an empty list gives an empty body.
		StringBuffer message = new StringBuffer();
		for (int i = 0; i < messages.size(); i++) {
			if (i > 0) {
				message.append(System.getProperty("line.separator"));
			}
			message.append(messages.get(i));
		}
		String title = "Template Manager";
		// Codes map to dialogs as 201 info, 202 ask, 203 ask with cancel, 204 warn and 205 error,
		// and the Messenger result is returned unchanged.
		if (mode == 201) {
			return Messenger.info(getShell(), title, message.toString());	
		}
		else if (mode == 202) {
			return Messenger.ask(getShell(), title, message.toString());
		}
		else if (mode == 203) {
			return Messenger.askWithCancel(getShell(), title, message.toString());
		}
		else if (mode == 205) {
			return Messenger.error(getShell(), title, message.toString());
		}
		else if (mode == 204) {
			return Messenger.warn(getShell(), title, message.toString());
		}
		else {
			// Any other code shows no dialog and returns -1.
			return -1;
		}		
	}
}
