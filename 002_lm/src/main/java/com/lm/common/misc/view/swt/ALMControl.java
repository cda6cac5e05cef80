/*
 * Wraps one SWT Control, which each subclass creates and stores in the shared control field, and
 * lets every wrapper place itself in a parent that uses FormLayout. The placement methods build a
 * fresh FormData from per-side numerators, offsets and alignments and install it, so each call
 * replaces any earlier placement rather than merging with it. The shorthand methods fix the
 * alignments for a common arrangement and lead into attachTo, either directly or through
 * attachDetailed. The rest pass state queries, listeners and simple property changes straight to
 * the wrapped control.
 */
package com.lm.common.misc.view.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Control;

public abstract class ALMControl {
	
	/**
	 * Assigned by every subclass constructor; each method below dereferences it, so none may run
	 * before it is set.
	 */
	protected Control control;
	
	/**
	 * Places the control by percentages of the parent: each side gets FormAttachment(numerator,
	 * offset), meaning numerator percent of the parent's extent plus offset pixels, and a
	 * numerator of -1 leaves that side to FormLayout's default. Example: top 0/10, bottom -1, left
	 * 50/0, right 100/-10 puts the top 10 px below the parent's top, spans from the middle to 10
	 * px short of the right edge, and takes its height from the preferred size.
	 */
	public void onPosition(int topNumurator, int topOffset, 
			int bottomNumurator, int bottomOffset, 
			int leftNumurator, int leftOffset, 
			int rightNumurator, int rightOffset) {
		FormData fd_control = new FormData();
		if(topNumurator != -1) {
			fd_control.top = new FormAttachment(topNumurator, topOffset);
		}
		if(bottomNumurator != -1) {
			fd_control.bottom = new FormAttachment(bottomNumurator, bottomOffset);
		}
		if(leftNumurator != -1) {
			fd_control.left = new FormAttachment(leftNumurator, leftOffset);
		}
		if(rightNumurator != -1) {
			fd_control.right = new FormAttachment(rightNumurator, rightOffset);
		}
		control.setLayoutData(fd_control);
	}
	/**
	 * Gives every side's alignment explicitly; an alignment only matters for a side whose relative
	 * wrapper is non-null.
	 */
	public void attachDetailed(ALMControl relativeTop, int topNumurator, int topOffset, int topAlignment, 
			ALMControl relativeBottom, int bottomNumurator, int bottomOffset, int bottomAlignment, 
			ALMControl relativeLeft, int leftNumurator, int leftOffset, int leftAlignment, 
			ALMControl relativeRight, int rightNumurator, int rightOffset, int rightAlignment) {
		attachTo(relativeTop, topNumurator, topOffset, topAlignment,
				relativeBottom, bottomNumurator, bottomOffset, bottomAlignment,
				relativeLeft, leftNumurator, leftOffset, leftAlignment,
				relativeRight, rightNumurator, rightOffset, rightAlignment);
	}
	private void attachTo(ALMControl relativeTop, int topNumurator, int topOffset, int topAlignment, 
			ALMControl relativeBottom, int bottomNumurator, int bottomOffset, int bottomAlignment, 
			ALMControl relativeLeft, int leftNumurator, int leftOffset, int leftAlignment, 
			ALMControl relativeRight, int rightNumurator, int rightOffset, int rightAlignment) {
		Control topControl = relativeTop == null ? null : relativeTop.control;
		Control bottomControl = relativeBottom == null ? null : relativeBottom.control;
		Control leftControl = relativeLeft == null ? null : relativeLeft.control;
		Control rightControl = relativeRight == null ? null : relativeRight.control;
		FormData fd_control = new FormData();
		// For each side the relative control wins; the numerator is used only when no relative is
		// given, and a null relative with numerator -1 leaves the side unattached.
		if(topControl != null) {
			fd_control.top = new FormAttachment(topControl, topOffset, topAlignment);
		}else if(topNumurator != -1) {
			fd_control.top = new FormAttachment(topNumurator, topOffset);
		}
		if(bottomControl != null) {
			fd_control.bottom = new FormAttachment(bottomControl, bottomOffset, bottomAlignment);
		}else if(bottomNumurator != -1) {
			fd_control.bottom = new FormAttachment(bottomNumurator, bottomOffset);
		}
		if(leftControl != null) {
			fd_control.left = new FormAttachment(leftControl, leftOffset, leftAlignment);
		}else if(leftNumurator != -1) {
			fd_control.left = new FormAttachment(leftNumurator, leftOffset);
		}
		if(rightControl != null) {
			fd_control.right = new FormAttachment(rightControl, rightOffset, rightAlignment);
		}else if(rightNumurator != -1) {
			fd_control.right = new FormAttachment(rightNumurator, rightOffset);
		}
		control.setLayoutData(fd_control);
	}
	
	/**
	 * Top and bottom align with the relatives' top and bottom edges, while left and right both
	 * hang off their relatives' right edges, so the control sits to the right with width
	 * rightOffset minus leftOffset.
	 */
	public void attachDetailedRightOf(ALMControl relativeTop, int topNumurator, int topOffset,  
			ALMControl relativeBottom, int bottomNumurator, int bottomOffset, 
			ALMControl relativeLeft, int leftNumurator, int leftOffset, 
			ALMControl relativeRight, int rightNumurator, int rightOffset) {
		attachDetailed(relativeTop, topNumurator, topOffset, SWT.TOP, 
				relativeBottom, bottomNumurator, bottomOffset, SWT.BOTTOM, 
				relativeLeft, leftNumurator, leftOffset, SWT.RIGHT, 
				relativeRight, rightNumurator, rightOffset, SWT.RIGHT);
	}
	/**
	 * Example: offsets 0, 0, 5, 105 give a control as tall as relative, starting 5 px past its
	 * right edge and 100 px wide. If relative is null, every side falls back to FormAttachment(0,
	 * offset), measured from the parent's top and left edges.
	 */
	public void attachRightOf(ALMControl relative,  
			int topOffset, int bottomOffset, int leftOffset, int rightOffset) {
		attachDetailed(relative, 0, topOffset, SWT.TOP, 
				relative, 0, bottomOffset, SWT.BOTTOM, 
				relative, 0, leftOffset, SWT.RIGHT, 
				relative, 0, rightOffset, SWT.RIGHT);
	}
	/**
	 * Left and right both align to the relatives' left edges, so negative offsets put the control
	 * to the left of them.
	 */
	public void attachDetailedLeftOf(ALMControl relativeTop, int topNumurator, int topOffset,  
			ALMControl relativeBottom, int bottomNumurator, int bottomOffset, 
			ALMControl relativeLeft, int leftNumurator, int leftOffset, 
			ALMControl relativeRight, int rightNumurator, int rightOffset) {
		attachDetailed(relativeTop, topNumurator, topOffset, SWT.TOP, 
				relativeBottom, bottomNumurator, bottomOffset, SWT.BOTTOM, 
				relativeLeft, leftNumurator, leftOffset, SWT.LEFT, 
				relativeRight, rightNumurator, rightOffset, SWT.LEFT);
	}
	/**
	 * Example: leftOffset -85, rightOffset -5 give an 80 px wide control ending 5 px before
	 * relative's left edge, level with its top and bottom.
	 */
	public void attachLeftOf(ALMControl relative,  
			int topOffset, int bottomOffset, int leftOffset, int rightOffset) {
		attachTo(relative, 0, topOffset, SWT.TOP, 
				relative, 0, bottomOffset, SWT.BOTTOM, 
				relative, 0, leftOffset, SWT.LEFT, 
				relative, 0, rightOffset, SWT.LEFT);
	}
	/**
	 * Top and bottom both align to the relatives' top edges, while the sides line up with theirs,
	 * stacking the control above.
	 */
	public void attachDetailedTopOf(ALMControl relativeTop, int topNumurator, int topOffset,  
			ALMControl relativeBottom, int bottomNumurator, int bottomOffset, 
			ALMControl relativeLeft, int leftNumurator, int leftOffset, 
			ALMControl relativeRight, int rightNumurator, int rightOffset) {
		attachDetailed(relativeTop, topNumurator, topOffset, SWT.TOP, 
				relativeBottom, bottomNumurator, bottomOffset, SWT.TOP, 
				relativeLeft, leftNumurator, leftOffset, SWT.LEFT, 
				relativeRight, rightNumurator, rightOffset, SWT.RIGHT);
	}
	/**
	 * Example: topOffset -30, bottomOffset -5 give a 25 px tall control whose bottom sits 5 px
	 * above relative's top.
	 */
	public void attachTopOf(ALMControl relative,  
			int topOffset, int bottomOffset, int leftOffset, int rightOffset) {
		attachTo(relative, 0, topOffset, SWT.TOP, 
				relative, 0, bottomOffset, SWT.TOP, 
				relative, 0, leftOffset, SWT.LEFT, 
				relative, 0, rightOffset, SWT.RIGHT);
	}
	public void attachDetailedBottomOf(ALMControl relativeTop, int topNumurator, int topOffset,  
			ALMControl relativeBottom, int bottomNumurator, int bottomOffset, 
			ALMControl relativeLeft, int leftNumurator, int leftOffset, 
			ALMControl relativeRight, int rightNumurator, int rightOffset) {
		attachDetailed(relativeTop, topNumurator, topOffset, SWT.BOTTOM, 
				relativeBottom, bottomNumurator, bottomOffset, SWT.BOTTOM, 
				relativeLeft, leftNumurator, leftOffset, SWT.LEFT, 
				relativeRight, rightNumurator, rightOffset, SWT.RIGHT);
	}
	/**
	 * Both vertical sides align to relative's bottom edge; topOffset 5, bottomOffset 30 gives a 25
	 * px tall control starting 5 px under it.
	 */
	public void attachBottomOf(ALMControl relative,  
			int topOffset, int bottomOffset, int leftOffset, int rightOffset) {
		attachTo(relative, 0, topOffset, SWT.BOTTOM, 
				relative, 0, bottomOffset, SWT.BOTTOM, 
				relative, 0, leftOffset, SWT.LEFT, 
				relative, 0, rightOffset, SWT.RIGHT);
	}
	
	public boolean getVisible() {
		return control.getVisible();
	}
	
	public boolean getEnabled() {
		return control.getEnabled();
	}
	
	public String getToolTipText() {
		return control.getToolTipText();
	}
	
	public void addDisposeListener(DisposeListener listener) {
		control.addDisposeListener(listener);
	}
	
	public void addFocusListener(FocusListener listener) {
		control.addFocusListener(listener);
	}
	
	public void addKeyListener(KeyListener listener) {
		control.addKeyListener(listener);
	}
	
	public void addMenuDetectListener(MenuDetectListener listener) {
		control.addMenuDetectListener(listener);
	}
	
	public void addMouseListener(MouseListener listener) {
		control.addMouseListener(listener);
	}
	
	public void setBackground(Color color)
	{
		control.setBackground(color);
	}
	
	public void setVisible(boolean visible)
	{
		control.setVisible(visible);
	}
	
	public void setEnabled(boolean enabled)
	{
		control.setEnabled(enabled);
	}
	
	/**
	 * Exposes the raw widget for SWT calls the wrapper lacks, such as using it directly as a
	 * FormAttachment target.
	 */
	public Control getControl()
	{
		return control;
	}
	
}
