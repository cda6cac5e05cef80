package com.lm.common.recordmanager.recordeditor.commonui;

import com.lm.common.config.ConfigGui;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Composite holding a single tab folder. Each editor view is added to it as one tab.
 */
public class EditorView extends Composite {

	private ArrayList<CTabItem> cTabItemList;
	private CTabFolder REFolder;

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public EditorView(Composite parent, int style) {
		super(parent, style);
		setLayout(new FormLayout());

		cTabItemList = new ArrayList<CTabItem>();

		REFolder = new CTabFolder(this, SWT.FLAT | SWT.SINGLE);
		REFolder.setUnselectedCloseVisible(false);
		FormData fd_REFolder = new FormData();
		fd_REFolder.bottom = new FormAttachment(100, -5);
		fd_REFolder.right = new FormAttachment(100, -5);
		fd_REFolder.top = new FormAttachment(0, 5);
		fd_REFolder.left = new FormAttachment(0, 5);
		REFolder.setLayoutData(fd_REFolder);

		ConfigGui.setCTabFolderOption(REFolder, 2);

		// suppress the list of hidden tabs
		REFolder.addCTabFolder2Listener(new CTabFolder2Adapter() {

			public void showList(CTabFolderEvent event) {
				event.doit = false;
			}
		});
		// veto verify events on the folder
		REFolder.addListener(SWT.Verify, new Listener() {
			public void handleEvent(Event event) {
				event.doit = false;
			}
		});

		REFolder.addTraverseListener(new TraverseListener() {

			public void keyTraversed(TraverseEvent e) {
				// Arrow keys are vetoed and replaced. With three tabs, Next from tab 0 or 1
				// selects tab 0, and Previous from tab 1 or 2 selects tab 2.
				if(e.detail == SWT.TRAVERSE_ARROW_NEXT || e.detail == SWT.TRAVERSE_ARROW_PREVIOUS){
					e.doit=false;
				}
				
				if(e.detail == SWT.TRAVERSE_ARROW_NEXT){
					if(REFolder.getSelectionIndex() == 0)
						REFolder.setSelection(0);
					else if(REFolder.getSelectionIndex() == 1)
						REFolder.setSelection(0);
				}
				else if(e.detail == SWT.TRAVERSE_ARROW_PREVIOUS){
					if(REFolder.getSelectionIndex() == 2)
						REFolder.setSelection(2);
					else if(REFolder.getSelectionIndex() == 1)
						REFolder.setSelection(2);
				}
				
			}
		});
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	public CTabFolder getCTabFolder() {
		return REFolder;
	}

	/**
	 * The tab is given its control but no text.
	 */
	public void addTab(Composite view) {
		CTabItem item = new CTabItem(REFolder, SWT.NONE);
		item.setControl(view);
		cTabItemList.add(item);
	}

	/**
	 * change UI base on input
	 *
	 */
	public void show(Composite expectedView) {
		
		// The tab is found by its control: the folder's children also hold its chevron tool bar
		// once the tabs overflow, so a child's position is not its tab's index. If it is not
		// found, the selection is left unchanged.
		for (CTabItem item : REFolder.getItems()) {
			if (item.getControl() == expectedView) {
				REFolder.setSelection(item);
			}
		}
	}
}
