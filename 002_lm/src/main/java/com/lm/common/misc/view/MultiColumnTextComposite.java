/*
 * Arranges labelled input controls in a grid on a FormLayout, with one label before each control.
 * Controls are added first, either through add or through the create methods. A later call to
 * layout sets the labels' text and places every label and control in rows and columns at fixed
 * pixel positions. That call also works out a preferred width and height, which callers can read
 * for sizing. FilterText entries are placed and enabled through their inner text control.
 */
package com.lm.common.misc.view;

import com.lm.common.config.Config;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class MultiColumnTextComposite extends Composite {
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;
	private int maxRow = 0;
	private int maxCol = 0;
	private boolean created = false;
	/**
	 * Holds Controls or FilterText objects, in the order used for placing them.
	 */
	private ArrayList<Object> children = new ArrayList<Object>();
	/**
	 * Labels matched to children by index.
	 */
	private ArrayList<Object> labeller = new ArrayList<Object>();
	private int preferredWidth = 0;
	private int preferredHeight = 0;
	/**
	 * Cap checked by add.
	 */
	private final int maxControl = 50;

	/**
	 * @param parent
	 * @param style
	 * @param maxCol
	 */
	public MultiColumnTextComposite(Composite parent, int style, int maxCol) {
		super(parent, style);
		this.maxCol = maxCol;
		FormLayout layout = new FormLayout();
		setLayout( layout );
	}

	private final int labelOffset = 6;
	private final int labelHeight = 23;
	private final int textOffset = 5;
	private final int textHeight = 24;
	private final int verticalGap = 5;

	/**
	 * Example with 5 children and maxCol 2: maxRow is 3. HORIZONTAL puts child 3 at row 1, column
	 * 1, while VERTICAL puts it at row 0, column 1. With label width 100 and text width 150,
	 * column 1's label spans x 265 to 365 and its control spans 370 to 520. In row 1 the label
	 * spans y 35 to 58 and the control spans 34 to 58.
	 */
	public void layout(int layoutDirection, String[] labelText,
			int labelColumnWidth, int textColumnWidth) {
		maxRow = (int) Math.ceil((double) children.size() / (double) maxCol);
		// Does nothing unless there is exactly one label string per child.
		if (created || children.size() <= 0 || maxCol <= 0 || labelText == null ||  labelText.length != children.size() ) return;
		// keep exactly one label per child
		if (labeller.size() < labelText.length ) {
			for( int i=labeller.size(); i<labelText.length; i++ ){
				createLabel();
			}
		} else {
			// Removes from the end so the indices still to be visited stay valid.
			for (int i = labeller.size() - 1; i >= labelText.length; i--) {
				((Label) labeller.get(i)).dispose();
				labeller.remove(i);
			}
		}
		int row = 0;
		int col = 0;
		for (int i = 0; i < children.size(); i++) {
			if (layoutDirection == HORIZONTAL) {
				row = (int) Math.floor((double) i / (double) maxCol);
				col = i % maxCol;
			} else {
				row = i % maxRow;
				col = (int) Math.floor((double) i / (double) maxRow);
			}

			int top = labelOffset + (textHeight + verticalGap) * row;
			int bottom = (textHeight + verticalGap) * (row + 1);
			int left = textOffset + col
					* (labelColumnWidth + textOffset + textColumnWidth + textOffset);
			int right = textOffset
					+ labelColumnWidth
					+ (textOffset + textColumnWidth + textOffset + labelColumnWidth)
					* col;
			Label label = (Label) labeller.get(i);
			FormData fd_label = new FormData();
			fd_label.top = new FormAttachment(0, top);
			fd_label.bottom = new FormAttachment(0, bottom);
			fd_label.left = new FormAttachment(0, left);
			fd_label.right = new FormAttachment(0, right);

			label.setLayoutData(fd_label);
			label.setToolTipText(labelText[i]);
			label.setText(labelText[i]);

			top = textOffset + (textHeight + verticalGap) * row;
			bottom = (textHeight + verticalGap) * (row + 1);
			left = textOffset + labelColumnWidth + textOffset
					+ (textOffset + labelColumnWidth + textOffset + textColumnWidth)
					* col;
			right = (textOffset + labelColumnWidth + textOffset + textColumnWidth)
					* (col + 1);
			Control control;
			// Matches the exact FilterText class, so a subclass falls through to the Control
			// branch.
			if( children.get( i ).getClass().equals( FilterText.class ) ){
				FilterText filterText = (FilterText) children.get( i ); 
				control = filterText.getTextControl();
				if( filterText.isAnySequence() ){
					label.setForeground( Config.getTheme().getColorTextInfo() );
				}
				else {
					label.setForeground( Config.getTheme().getColorTextInfo() );
				}
				
			}
			else{
				control = (Control) children.get( i );
				label.setForeground( Config.getTheme().getColorTextNorm() );
			}
			FormData fd_control = new FormData();
			fd_control.top = new FormAttachment(0, top);
			fd_control.bottom = new FormAttachment(0, bottom);
			fd_control.left = new FormAttachment(0, left);
			fd_control.right = new FormAttachment(0, right);
			control.setLayoutData(fd_control);
		}
		// Runs the FormLayout only after every label and control has new layout data.
		layout();
		// One column is offset plus label width plus offset plus text width; the right margin is
		// added once.
		preferredWidth = (textOffset + labelColumnWidth + textOffset + textColumnWidth) * maxCol + textOffset;
		preferredHeight = maxRow * (verticalGap + textHeight ) + textOffset;
	}

	public boolean add(Control control) {
		// Rejects null controls and any control beyond the 50-control cap, returning false.
		if (children.size() >= maxControl || control == null)
			return false;
		children.add(control);
		return true;
	}

	public Text createText(int style) {
		Text text = new Text(this, style);
		text.setBackground( Config.getTheme().getBgText() );
		children.add(text);
		return text;
	}
	
	public FilterText createFilterText( int style ){
		FilterText filterText = new FilterText( this, style );
		filterText.getTextControl().setBackground( Config.getTheme().getBgText() );
		children.add( filterText );
		return filterText;
	}

	public Combo createCombo(int style) {
		Combo combo = new Combo(this, style);
		combo.setBackground( Config.getTheme().getBgText() );
		children.add( combo );
		return combo;
	}
	
	public StyledText createStyledText( int style ){
		StyledText styledText = new StyledText( this, style );
		styledText.setBackground( Config.getTheme().getBgText() );
		children.add( styledText );
		return styledText;
	}
	
	private void createLabel() {
		Label label = new Label( this, SWT.NONE );
		labeller.add(label);
	}
	
	/**
	 * Creates labels ahead of time; layout later adds or removes labels to match the number of
	 * children.
	 */
	public void allocateLabel(int num) {
		for(int i = 0; i < num; i++) {
			createLabel();
		}
	}
	
	/**
	 * Gives every label the same background colour as the composite.
	 */
	public void setBackground( Color color){
		super.setBackground( color );
		for( int i=0; i<labeller.size(); i++ ){
			((Label)labeller.get( i )).setBackground( color );
		}
	}

	public int getPreferredWidth() {
		return preferredWidth;
	}

	public int getPreferredHeight() {
		return preferredHeight;
	}
	
	/**
	 * Sets FilterText entries through their inner text control, since they are not Controls in
	 * this list.
	 */
	public void setTextEnable( boolean enabled ){
		for( int i=0; i<children.size(); i++ ){
			Object object = children.get( i );
			if( object instanceof FilterText ){
				((FilterText) object).getTextControl().setEnabled( enabled );
			}
			else {
				((Control) object).setEnabled( enabled );
			}
		}
	}

}
