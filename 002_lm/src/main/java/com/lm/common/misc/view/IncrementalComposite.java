/*
 * Builds a vertical list of composites that grows when the user presses a "+" button, each new
 * composite coming from the subclass's prepareAdd. When delete is enabled, each row also gets a
 * "-" button that disposes that row. After every add or delete, reLayout stacks the rows top to
 * bottom using their current heights and moves the "+" button below the last one. The children and
 * deleteButtons lists are kept index-aligned, so row i and its "-" button share position i. A
 * static main opens a shell holding a text field above a RelinkComposite and runs the event loop
 * until the shell closes.
 */
package com.lm.common.misc.view;

import com.lm.circulation.common.impl.CircSession;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.serials.common.ui.RelinkComposite;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public abstract class IncrementalComposite extends Composite {
	protected Composite container;
	/**
	 * Rows in display order; reLayout uses this order for vertical placement.
	 */
	protected ArrayList<Control> children = new ArrayList<Control>();
	/**
	 * Only filled when hasDelete is true, and kept at the same index as the row it removes.
	 */
	protected ArrayList<Button> deleteButtons = new ArrayList<Button>();

	private Button addButton;
	/**
	 * Kept so reLayout can move the "+" button by changing top.offset instead of building new
	 * layout data.
	 */
	private FormData fd_addButton;

	public static void main(String[] args) {
		try {
			// Setup failures are printed and ignored, so the window still opens.
			Config.initial('a');
			CommonMessage.initial();
			CircSession.LoadSession();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Display display = Display.getDefault();
		Shell shell = new Shell(display, SWT.CLOSE | SWT.MIN);
		shell.setSize(500, 500);
		shell.setLayout(new FormLayout());
		
		Text text = new Text(shell, SWT.BORDER);
		FormData fd = new FormData();
		fd.top = new FormAttachment( 0, 5 );
		fd.bottom = new FormAttachment( 0, 25 );
		fd.left = new FormAttachment( 0, 5 );
		fd.right = new FormAttachment( 100, -5 );
		text.setLayoutData( fd );
		text.setText( "This is outher text" );

		final RelinkComposite relinkCom = new RelinkComposite(shell, SWT.NONE, 1237121);
		FormData fd2 = new FormData();
		fd2.top = new FormAttachment( text, 5, SWT.BOTTOM );
		fd2.bottom = new FormAttachment( 100, -5 );
		fd2.left = new FormAttachment( 0, 5 );
		fd2.right = new FormAttachment( 100, -5 );
		relinkCom.setLayoutData(fd2);

		ConfigGui.setControlProperties( shell );
		shell.open();
		shell.layout();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}
	
	private final int SETTING_GAP = 5;
	private final int SETTING_DELETE_GAP = 20;
	private boolean hasDelete;
	
	/**
	 * With hasGroup, the widgets go inside a titled Group that fills this composite; otherwise
	 * they are placed on this composite directly.
	 */
	public IncrementalComposite(Composite parent, int style, boolean hasGroup, boolean hasDelete, String groupText) {
		super( parent, style );
		this.hasDelete = hasDelete;
		if( hasGroup ){
			setLayout( new FillLayout() );
			Group group = new Group( this, style );
			group.setText( groupText );
			container = group;
		}
		else container = this;
		container.setLayout( new FormLayout() );
		addButton = new Button( container, SWT.FLAT );
		fd_addButton = new FormData();
		// There are no rows yet at construction, so this yields the base offset of 5.
		int top = getButtonTop();
		fd_addButton.top = new FormAttachment( 0, top );
		fd_addButton.left = new FormAttachment( 0, SETTING_GAP );
		addButton.setLayoutData( fd_addButton );
		addButton.setText("+");
		addButton.addSelectionListener(
			new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					doAdd();
				}
			});
	}
	
	/**
	 * A null from prepareAdd means nothing was added, so no "-" button is created and no layout is
	 * done.
	 */
	protected void doAdd(){
		final Composite added = prepareAdd();
		if( added != null ){
			children.add( added );
			if( hasDelete ){
				final Button del = new Button(container, SWT.FLAT);
				del.addSelectionListener(
					new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							// The listener captures its own row and button, so it still finds the
							// right entries after other rows have been removed.
							children.remove( added );
							added.dispose();
							if( hasDelete ){
								deleteButtons.remove( del );
								del.dispose();
							}
							reLayout();
						}
					});
				del.setText("-");
				// Starts with an empty FormData, which reLayout later fills in by changing the
				// object it reads back.
				del.setLayoutData( new FormData() );
				deleteButtons.add( del );
			}
			reLayout();
		}
	}
	
	/**
	 * This should be created and return the added composite
	 * @return null if can't add more
	 */
	protected abstract Composite prepareAdd();
	
	/**
	 * Example with delete on and rows 30 and 40 pixels high: row 0 spans 5 to 35 and row 1 spans
	 * 40 to 80, both ending 25 pixels from the right edge. Each "-" button sits 5 pixels right of
	 * its row, and the "+" button goes to top 85.
	 */
	private void reLayout(){
		int offset = 0;
		int right_offset = -SETTING_GAP;
		if( hasDelete ) right_offset -= SETTING_DELETE_GAP;
		for( int i=0; i<children.size(); i++ ){
			Control child = children.get( i );
			FormData fd = new FormData();
			offset += SETTING_GAP;
			fd.top = new FormAttachment( 0, offset );
			// Uses the child's current height, so the row keeps whatever size it already has.
			offset += child.getSize().y;
			fd.bottom = new FormAttachment( 0, offset );
			fd.left = new FormAttachment( 0, SETTING_GAP );
			fd.right = new FormAttachment( 100, right_offset );
			child.setLayoutData( fd );
			if( hasDelete ){
				Button del = deleteButtons.get( i );
				FormData fd_del = (FormData) del.getLayoutData();
				fd_del.top = new FormAttachment( child, 0, SWT.TOP );
				fd_del.left = new FormAttachment( child, SETTING_GAP, SWT.RIGHT );
			}
		}
		fd_addButton.top.offset = offset + SETTING_GAP;
		container.layout();
	}
	
	public void addAddButtonSelectionListener( SelectionListener listener ){
		addButton.addSelectionListener( listener );
	}
	
	/**
	 * Adds 5 plus the height and gap of each existing row.
	 */
	private int getButtonTop(){
		int topOffset = 5;
		for( int i=0; i<children.size(); i++ ){
			topOffset += SETTING_GAP + children.get(i).getSize().y;
		}
		return topOffset;
	}
	
	/**
	 * Left empty so SWT allows this Composite to be subclassed.
	 */
	protected void checkSubclass() {}

}
