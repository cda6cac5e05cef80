/*
 * Builds an accordion-style panel: each createComposite call adds a child composite and a
 * toggle-button headline, both placed directly in this FormLayout panel. Clicking a headline calls
 * redrawChildren with that child's index, which opens the child or, if it is already open, closes
 * it. Headlines up to and including the open child stack from the top, later ones stack against
 * the bottom edge, and the open composite fills the gap between them. Every other composite stays
 * collapsed through hideComposite, and lastSelected keeps the open index between calls, with -1
 * meaning none.
 */
package com.lm.common.misc.view;

import com.lm.common.config.Config;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class OverlapComposite extends Composite {
	public static final int TYPE_VERTICAL = 1;
	public static final int TYPE_HORIZONTAL = 2;

	/**
	 * Pixel height of one headline row; every headline offset is a multiple of it.
	 */
	private final int HEADLINE_HEIGHT = 22;
	
	private ArrayList<OverlapObject> children;
	private int type = 1;
	private int lastSelected = -1;
	
	public OverlapComposite(Composite parent, int style, int type) {
		super(parent, style);
		
		children = new ArrayList<OverlapObject>();
		
		this.setLayout(new FormLayout());
	}
	
	/**
	 * Children are only ever appended, so the index handed to OverlapObject stays equal to the
	 * child's position in children.
	 */
	public Composite createComposite(String controlDisplayName, int compositeStyle) {
		OverlapObject object = new OverlapObject(this, compositeStyle, controlDisplayName, children.size());
		children.add(object);
		
		return object.composite;
	}
	
	public void redrawChildren(int selectedIndex) {
		// Passing the index that is already open closes it, giving -1; any other index becomes the
		// open one.
		int currentIndex = lastSelected;
		if (currentIndex == selectedIndex)
			currentIndex = -1;
		else
			currentIndex = selectedIndex;
		
		if (type == TYPE_VERTICAL) {
			for (int i=0;i<children.size();i++) {
				OverlapObject obj = children.get(i);
				layoutHeadline(obj.headline, i, currentIndex);
			}
		}

		// This call compares selectedIndex against the previous lastSelected, so it has to run
		// before lastSelected is updated below.
		layoutComposite(selectedIndex);

		lastSelected = currentIndex;
		
		this.layout();
	}
	
	private void layoutComposite(int newSelectedIndex) {
		if (lastSelected != -1)
			this.hideComposite(children.get(lastSelected).composite);
		
		if (newSelectedIndex != -1) {
			if (newSelectedIndex != lastSelected) {
				OverlapObject obj = children.get(newSelectedIndex);

				FormData data = new FormData();
				// The open composite runs from the bottom of its own headline to the top of the
				// next headline; for the last child it reaches the panel's bottom edge.
				data.top = new FormAttachment(obj.headline, 0, SWT.BOTTOM);
				if (newSelectedIndex < children.size()-1)
					data.bottom = new FormAttachment(children.get(newSelectedIndex+1).headline, 0, SWT.TOP);
				else
					data.bottom = new FormAttachment(100,0);
				data.left = new FormAttachment(0,0);
				data.right = new FormAttachment(100,0);
					
				obj.composite.setLayoutData(data);
			} else {
				this.hideComposite(children.get(newSelectedIndex).composite);
			}
		}
	}
	
	// Collapses the composite to zero size at the bottom-right corner.
	private void hideComposite(Composite composite) {
		FormData data = new FormData();
		data.top = new FormAttachment(100,0);
		data.bottom = new FormAttachment(100,0);
		data.left = new FormAttachment(100,0);
		data.right = new FormAttachment(100,0);
		
		composite.setLayoutData(data);
	}
	
	private void layoutHeadline(Button button, int index, int compositeIndex) {
		FormData data = new FormData();
		
		if (type == TYPE_VERTICAL) {
			if ((compositeIndex != -1) && (index > compositeIndex)) {
				// Example with 4 children and index 1 open: index 2 gets top -44 and bottom -22
				// from the bottom edge, index 3 gets -22 and 0, and indexes 0 and 1 sit at 0-22
				// and 22-44 from the top.
				int lastOffset = -(children.size() - index)*HEADLINE_HEIGHT;
				
				data.top = new FormAttachment(100, lastOffset);
				lastOffset += HEADLINE_HEIGHT;
				data.bottom = new FormAttachment(100, lastOffset);
			} else {
				data.top = new FormAttachment(0, index*HEADLINE_HEIGHT);
				data.bottom = new FormAttachment(0, (index+1)*HEADLINE_HEIGHT);
			}
			data.left = new FormAttachment(0,0);
			data.right = new FormAttachment(100,0);
		}
		
		button.setLayoutData(data);
		// Only the open child's toggle button is shown pressed.
		button.setSelection(index == compositeIndex);
	}
	
	/**
	 * Pairs a child composite with its headline. The composite starts collapsed, and the headline
	 * has no layout data until redrawChildren runs; with lastSelected at -1, redrawChildren(-1)
	 * stacks every headline at the top and opens none.
	 */
	class OverlapObject {
		String objectName;
		Composite composite;
		Button headline;
		
		public OverlapObject(Composite parent, int compositeStyle, String objectName, final int objectIndex) {
			this.objectName = objectName;
			
			composite = new Composite(parent, compositeStyle);
			hideComposite(composite);
			
			headline = new Button(parent, SWT.TOGGLE|SWT.FLAT|SWT.LEFT);
			headline.setFont(Config.getTheme().getFontBold());
			headline.setText(objectName);
			
			headline.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					redrawChildren(objectIndex);
				}
			});
		}
	}
}
