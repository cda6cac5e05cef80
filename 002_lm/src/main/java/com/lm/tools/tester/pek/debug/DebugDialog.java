/*
 * Modal dialog holding five DebugComposite tabs over circulation-related tables, all reading one
 * shared filterIds array. The OK button is relabelled "Filter..." and opens a small nested dialog
 * that returns three ids joined by commas. Those ids are written into the shared array, the window
 * title is rebuilt, and the selected tab refreshes. Switching tabs refreshes the newly shown tab,
 * so other tabs pick up a new filter when shown, and Refresh calls initial on all five tabs.
 */
package com.lm.tools.tester.pek.debug;

import com.lm.common.config.ConfigGui;
import com.lm.common.misc.DialogSimple;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DebugDialog extends DialogSimple {

	protected Object result;
	private CTabFolder folder;
	
	/**
	 * This one array object is handed to every tab, so writing an element changes the filter that
	 * every tab reads in refresh. The value "-1" means no filter.
	 */
	private final String[]filterIds = {"-1","-1","-1"};
	
	public DebugDialog(Shell parent) {
		super(parent,  SWT.CLOSE | SWT.MAX | SWT.APPLICATION_MODAL);
	}

	@Override
	protected void createExtend() {
		folder = new CTabFolder(filledArea, SWT.FLAT|SWT.MULTI);
		
		CTabItem circtranItem = new CTabItem(folder,SWT.NULL);
		CTabItem reserveqItem = new CTabItem(folder,SWT.NULL);
		CTabItem circItem = new CTabItem(folder,SWT.NULL);
		CTabItem ruleItem = new CTabItem(folder,SWT.NULL);
		CTabItem oldCircdetailItem = new CTabItem(folder,SWT.NULL);
		
		// Each composite builds its own table and binds itself to its CTabItem inside the
		// DebugComposite constructor.
		final DebugComposite circtranDebug = new CirctranDebugComp(circtranItem,"Table CIRCTRAN", filterIds);
		final DebugComposite reserveqDebug = new ReserveqDebugComp(reserveqItem,"Table RESERVEQ",filterIds);
		final DebugComposite circitemDebug = new CircitemDebugComp(circItem,"Item ocurred in CIRCTRAN & RESERVEQ",filterIds);
		final DebugComposite loanruleDebug = new LoanruleDebugComp(ruleItem,"Table LOANRULE",filterIds);
		final DebugComposite oldCircdetail = new OldCircdetailFromPatron(oldCircdetailItem,"Table OLDCIRCDETAIL",filterIds);
		
		// The button sits on the dialog body, level with the OK button, ending 5 pixels to its
		// left and 80 pixels wide.
		final Button refreshButton = new Button(filledArea.getParent(), SWT.FLAT);
		FormData formRefresh = new FormData();
			formRefresh.top = new FormAttachment(okButton, 0, SWT.TOP);
			formRefresh.bottom = new FormAttachment(okButton, 0, SWT.BOTTOM);
			formRefresh.left  = new FormAttachment(okButton, -85, SWT.LEFT);
			formRefresh.right  = new FormAttachment(okButton, -5, SWT.LEFT);
		refreshButton.setLayoutData(formRefresh);
		
		okButton.setText("Filter...");
		cancelButton.setText("Close");
		refreshButton.setText("Refresh");
		
		// The cast assumes every tab's control is a DebugComposite.
		folder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				((DebugComposite)DebugDialog.this.folder.getSelection().getControl()).refresh();
			}	
		});
		
		final SelectionAdapter okSelect = new SelectionAdapter() {
			// Lays out three labels and three text fields in two columns of three rows. On OK the
			// result becomes "item,patron,circ"; on Cancel it is null.
			class FilterHighlight extends DialogSimple{

				public FilterHighlight(Shell parent) {
					super(parent,  SWT.CLOSE | SWT.APPLICATION_MODAL);
				}

				@Override
				protected void createExtend() {
					filledArea.setLayout(new FormLayout());
					
					Label itemidLabel = new Label(filledArea,SWT.NULL);
					layoutControl(itemidLabel,0,0);
					itemidLabel.setText("ITEMID");
					
					Label ptnidLabel = new Label(filledArea,SWT.NULL);
					layoutControl(ptnidLabel,0,1);
					ptnidLabel.setText("PTNID");
					
					Label circidLabel = new Label(filledArea,SWT.NULL);
					layoutControl(circidLabel,0,2);
					circidLabel.setText("CIRCID");
					
					final Text itemidText = new Text(filledArea,SWT.BORDER);
					layoutControl(itemidText,1,0);
					itemidText.setText("-1");
					
					final Text ptnidText = new Text(filledArea,SWT.BORDER);
					layoutControl(ptnidText,1,1);
					ptnidText.setText("-1");
					
					final Text circidText = new Text(filledArea,SWT.BORDER);
					layoutControl(circidText,1,2);
					circidText.setText("-1");
					
					addOkSelect(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							escape = false;
							// The caller splits on commas, so a comma typed inside a field shifts
							// which part is read as each id.
							result = itemidText.getText() + "," + ptnidText.getText() + "," + circidText.getText();
							shell.close();
						}
					});
					addCancelSelect(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							result = null;
							shell.close();
						}
					});
					
					ConfigGui.setControlProperties(filledArea);
					
					setTitle("Filter by ID (-1 to ignore)");
					
					setWidth(120);
					setHeight(150);
				}
				/**
				 * Cells are 50 pixels wide and 24 high with 5-pixel gaps. For example, col 1, row
				 * 2 spans x 60 to 110 and y 63 to 87.
				 */
				private void layoutControl(Control control, int col, int row){
					FormData formItemData = new FormData();
					formItemData.top = new FormAttachment(0, (row+1)*5 + row*24);
					formItemData.bottom = new FormAttachment(0, (row+1)*5 + (row+1)*24);
					formItemData.left = new FormAttachment(0, (col+1)*5 + col*50);
					formItemData.right = new FormAttachment(0, (col+1)*5 + (col+1)*50);
					
					control.setLayoutData(formItemData);
				}
				
			};
			@Override
			public void widgetSelected(SelectionEvent e) {
				FilterHighlight dialog = new FilterHighlight(shell);
				// A null result, from Cancel, leaves the filter and the title unchanged.
				String filter = dialog.open();
				if(filter != null){
					// Expects exactly three parts, in the order FilterHighlight joins them. An
					// emptied field means no filter, as -1 does.
					String []id = filter.split(",", -1);
					filterIds[0] = id[0].length() == 0 ? "-1" : id[0];
					filterIds[1] = id[1].length() == 0 ? "-1" : id[1];
					filterIds[2] = id[2].length() == 0 ? "-1" : id[2];
					// Each active id adds " Name = value," to the title, and the last character is
					// cut before display. Item 12 alone gives "Debug - filter by begin with :
					// ItemID = 12", and no ids gives "... : NONE" without the period.
					title ="Debug - filter by begin with :";
					if(filterIds[0].equals("-1") && filterIds[1].equals("-1")&& filterIds[2].equals("-1")){
						title+=" NONE.";
					} else {
						if(!filterIds[0].equals("-1")){
							title+=" ItemID = " + filterIds[0]+ ",";
						}
						if(!filterIds[1].equals("-1")){
							title+=" PatronID = " + filterIds[1]+ ",";
						}
						if(!filterIds[2].equals("-1")){
							title += " CircID = " + filterIds[2]+","; 
						}
					}
					shell.setText(title.substring(0,title.length()-1));
					((DebugComposite)folder.getSelection().getControl()).refresh();
					
				}
			}
		};
		final SelectionAdapter cancelSelect = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		};
		refreshButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// All five tabs are reloaded, not only the selected one.
				circtranDebug.initial();
				reserveqDebug.initial();
				circitemDebug.initial();
				loanruleDebug.initial();
				oldCircdetail.initial();
			}	
		});
		addOkSelect(okSelect);
		addCancelSelect(cancelSelect);
		
		setTitle("Debug - filter : NONE");
		setWidth(850);
		setHeight(500);
		
		ConfigGui.setControlProperties(refreshButton);
		ConfigGui.setCTabFolderOption(folder, 2);
		folder.setSelection(circtranItem);


	}
	
	
	
}
