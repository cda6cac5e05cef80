/*
 * Shows the outcome of a global update as a modal SWT dialog, with radio buttons that filter the
 * inputs taken from gObject.getListOfId() into categories. Each radio calls a show method, which
 * clears and refills the shared result list with rows numbered from 1 and then calls refresh.
 * refresh resets the virtual table's item count so its rows are drawn again from that same list,
 * which was handed to TableOperator when the table was built. open runs an event loop until the
 * shell is disposed, then returns the list if Save was pressed and null for any other close.
 * Double-clicking a row shows its validation message, and Print builds a Jasper report from the
 * table.
 */
package com.lm.catalogue.globalupdate.ui;

import com.lm.catalogue.globalupdate.GlobalUpdate;
import com.lm.catalogue.globalupdate.model.GUpdateObject;
import com.lm.catalogue.globalupdate.model.IGlobalUpdateInput;
import com.lm.catalogue.globalupdate.model.UpdateStatisticDetail;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.DialogSimpleText;
import com.lm.common.report.ReportBuilder;
import com.lm.common.validator.bean.ValidateResultRecord;

import java.util.ArrayList;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class SaveResultDialog extends Dialog {
	private Button allButton;
	private Button completedButton;
	private Button mismatchButton;
	private Button noChangeButton;
	private Button failButton;
	private Button loadErrorButton;
	private Button validationErrorButton;
	private Table resultTable;
	/**
	 * Every input of the update, in the order gObject supplied them; each filter reads this list
	 * and never changes it.
	 */
	private ArrayList<IGlobalUpdateInput> inputList;
	/**
	 * The rows of the current filter; this one list object is handed to the table's data listener
	 * and returned by open, so the show methods mutate it in place and never replace it.
	 */
	private ArrayList<UpdateStatisticDetail> result;
	protected Shell shell;
	private GUpdateObject gObject;
	/**
	 * Set only by the Save button, just before closing; the shell-close listener reads it to
	 * decide whether open returns the list or null.
	 */
	private boolean ok = false;
	/**
	 * Width in pixels of each filter radio; each radio is placed 5 px after its left neighbour, so
	 * one row of four spans 110 to 705 inside the 750 px shell.
	 */
	private final int radioWidth = 145;
	private Button printButton;
	/**
	 * Create the dialog.
	 * @param parent
	 * @param gObject
	 */
	public SaveResultDialog(Shell parent, GUpdateObject gObject) {
		super(parent, SWT.NONE);
		// The inputs come from gObject once, here; later changes to gObject's list are not picked
		// up by a dialog already built.
		this.inputList = gObject.getListOfId();
		this.gObject = gObject;
		result = new ArrayList<UpdateStatisticDetail>();
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public ArrayList<UpdateStatisticDetail> open() {
		// The widgets must exist before the shell is opened, and createContents also fills the
		// table with the completed rows.
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Blocks the caller until the shell is disposed, whether through Save, Cancel or the
		// window's close button.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents() {
		shell = new Shell(getParent(), SWT.CLOSE | SWT.APPLICATION_MODAL);
		shell.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent e) {
				// Every close passes through here; any close not started by Save sets result to
				// null, so open reports a cancel as null rather than as a list.
				if (!ok )
					result = null;
			}
		});
		shell.setLayout(new FormLayout());
		shell.setSize(750, 500);
		
		Label reportLabel = new Label(shell, SWT.NONE);
		FormData fd_reportLable = new FormData();
		fd_reportLable.bottom = new FormAttachment(0, 29);
		fd_reportLable.right = new FormAttachment(0, 105);
		fd_reportLable.top = new FormAttachment(0, 7);
		fd_reportLable.left = new FormAttachment(0, 5);
		reportLabel.setLayoutData(fd_reportLable);
		
		// Each radio's left edge is 5 px past its neighbour's right edge, and its right edge is
		// radioWidth + 5 past it, giving a width of 145; with the label at 5..105 the first row
		// sits at 110..255, 260..405, 410..555 and 560..705.
		allButton = new Button(shell, SWT.RADIO);
		allButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				showAll();
			}
		});
		FormData fd_allButton = new FormData();
		fd_allButton.right = new FormAttachment(reportLabel, radioWidth + 5, SWT.RIGHT);
		fd_allButton.bottom = new FormAttachment(reportLabel, 0, SWT.BOTTOM);
		fd_allButton.top = new FormAttachment(reportLabel, 0, SWT.TOP);
		fd_allButton.left = new FormAttachment(reportLabel, 5, SWT.RIGHT);
		allButton.setLayoutData(fd_allButton);
		
		completedButton = new Button(shell, SWT.RADIO);
		completedButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				showComplete();
			}
		});
		FormData fd_completedButton = new FormData();
		fd_completedButton.bottom = new FormAttachment(allButton, 0, SWT.BOTTOM);
		fd_completedButton.right = new FormAttachment(allButton, radioWidth + 5, SWT.RIGHT);
		fd_completedButton.top = new FormAttachment(allButton, 0, SWT.TOP);
		fd_completedButton.left = new FormAttachment(allButton, 5, SWT.RIGHT);
		completedButton.setLayoutData(fd_completedButton);
		
		mismatchButton = new Button(shell, SWT.RADIO);
		mismatchButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				showMismatch();
			}
		});
		FormData fd_mismatchButton = new FormData();
		fd_mismatchButton.right = new FormAttachment(completedButton, radioWidth + 5, SWT.RIGHT);
		fd_mismatchButton.bottom = new FormAttachment(completedButton, 0, SWT.BOTTOM);
		fd_mismatchButton.left = new FormAttachment(completedButton, 5, SWT.RIGHT);
		fd_mismatchButton.top = new FormAttachment(completedButton, 0, SWT.TOP);
		mismatchButton.setLayoutData(fd_mismatchButton);
		
		noChangeButton = new Button(shell, SWT.RADIO);
		noChangeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				showNochange();
			}
		});
		FormData fd_noChangeButton = new FormData();
		fd_noChangeButton.right = new FormAttachment(mismatchButton, radioWidth + 5, SWT.RIGHT);
		fd_noChangeButton.bottom = new FormAttachment(mismatchButton, 0, SWT.BOTTOM);
		fd_noChangeButton.left = new FormAttachment(mismatchButton, 5, SWT.RIGHT);
		fd_noChangeButton.top = new FormAttachment(mismatchButton, 0, SWT.TOP);
		noChangeButton.setLayoutData(fd_noChangeButton);
		
		// Starts the second row at x = 260, under completedButton, with a top 7 px below that
		// button's bottom and a height of 22 px; the next two radios chain to its right as in the
		// first row.
		failButton = new Button(shell, SWT.RADIO);
		failButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				showIncomplete();
			}
		});
		FormData fd_failButton = new FormData();
		fd_failButton.right = new FormAttachment(allButton, radioWidth + 5, SWT.RIGHT);
		fd_failButton.bottom = new FormAttachment(completedButton, 29, SWT.BOTTOM);
		fd_failButton.top = new FormAttachment(completedButton, 7, SWT.BOTTOM);
		fd_failButton.left = new FormAttachment(allButton, 5, SWT.RIGHT);
		failButton.setLayoutData(fd_failButton);
		
		loadErrorButton = new Button(shell, SWT.RADIO);
		loadErrorButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				showLoadError();
			}
		});
		FormData fd_loadErrorButton = new FormData();
		fd_loadErrorButton.bottom = new FormAttachment(failButton, 0, SWT.BOTTOM);
		fd_loadErrorButton.right = new FormAttachment(failButton, radioWidth + 5, SWT.RIGHT);
		fd_loadErrorButton.top = new FormAttachment(failButton, 0, SWT.TOP);
		fd_loadErrorButton.left = new FormAttachment(failButton, 5, SWT.RIGHT);
		loadErrorButton.setLayoutData(fd_loadErrorButton);
		
		validationErrorButton = new Button(shell, SWT.RADIO);
		validationErrorButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				showValidationError();
			}
		});
		FormData fd_validationErrorButton = new FormData();
		fd_validationErrorButton.right = new FormAttachment(loadErrorButton, radioWidth + 5, SWT.RIGHT);
		fd_validationErrorButton.bottom = new FormAttachment(loadErrorButton, 0, SWT.BOTTOM);
		fd_validationErrorButton.left = new FormAttachment(loadErrorButton, 5, SWT.RIGHT);
		fd_validationErrorButton.top = new FormAttachment(loadErrorButton, 0, SWT.TOP);
		validationErrorButton.setLayoutData(fd_validationErrorButton);
		
		// SWT.VIRTUAL means items are created on demand; the data listener registered next is
		// given the result list, which refresh relies on when it resets the item count.
		resultTable = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
		TableOperator.addListenerSetData(resultTable, result);
		// In debug mode, hovering over a cell sets the table tooltip to the validation message of
		// that row.
		if (Config.isDebug()) {
			resultTable.addMouseMoveListener(new MouseMoveListener() {
				public void mouseMove(MouseEvent e) {
					Rectangle clientArea = resultTable.getClientArea();
					Point pt = new Point(e.x, e.y);
					// Walks rows from the first visible one; a row with no cell intersecting the
					// client area lies below the view, so the loop returns there instead of
					// scanning every item.
					int index = resultTable.getTopIndex();
					while (index < resultTable.getItemCount()) {
						boolean visible = false;
						final TableItem item = resultTable.getItem(index);
						for (int i = 0; i < resultTable.getColumnCount(); i++) {
							Rectangle rect = item.getBounds(i);
							if (rect.contains(pt)) {
								// A first cell reading "???" gets an empty tooltip; any other row
								// looks up its detail by the same index in result, so the table
								// and the list must stay in the same order.
								if (item.getText(0).equals("???")) {
									resultTable.setToolTipText("");
								} else {
									UpdateStatisticDetail input = result.get(index);
									resultTable.setToolTipText(ValidateResultRecord.getValidationMessage(input.getInput().getValidateResult()));
								}
							}
							if (!visible && rect.intersects(clientArea)) {
								visible = true;
							}
						}
						if (!visible)
							return;
						index++;
					}
				}
			});
		}
		resultTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				if (resultTable.getSelectionCount() > 0) {
					// Column 1 holds the record id as text; it is parsed and matched against each
					// detail's id, and a message dialog opens for every detail that matches.
					int id = Integer.parseInt(resultTable.getItem(resultTable.getSelectionIndex()).getText(1));
					for (int i = 0; i < result.size(); i++) {
						UpdateStatisticDetail input = result.get(i);
						if (id == input.getId()) {
							DialogSimpleText dlg = new DialogSimpleText(shell, SWT.CLOSE);
							dlg.setEditable(false);
							dlg.setWrap(true);
							dlg.setBgColor(Config.getTheme().getBgText());
							dlg.setInput(ValidateResultRecord.getValidationMessage(input.getInput().getValidateResult()));
							dlg.setWidth(500);
							dlg.setHeight(300);
							dlg.open();
						}
					}
				}
			}
		});
		FormData fd_resultTable = new FormData();
		fd_resultTable.top = new FormAttachment(validationErrorButton, 5, SWT.BOTTOM);
		// The table stretches to 34 px above the shell's bottom, which leaves a 29 px strip for
		// the Print, Save and Cancel buttons.
		fd_resultTable.bottom = new FormAttachment(100, -34);
		fd_resultTable.right = new FormAttachment(100, -5);
		fd_resultTable.left = new FormAttachment(0, 5);
		resultTable.setLayoutData(fd_resultTable);
		resultTable.setLinesVisible(true);
		resultTable.setHeaderVisible(true);
		Button cancelButton = new Button(shell, SWT.FLAT);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
		FormData fd_cancelButton = new FormData();
		fd_cancelButton.bottom = new FormAttachment(100, -5);
		fd_cancelButton.right = new FormAttachment(100, -5);
		fd_cancelButton.top = new FormAttachment(resultTable, 5, SWT.BOTTOM);
		// Cancel takes the last 80 px at the right edge; Save and Print are each 80 px wide and
		// chained leftwards with 5 px gaps.
		fd_cancelButton.left = new FormAttachment(100, -85);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText("&Cancel");
		
		Button saveButton = new Button(shell, SWT.FLAT);
		saveButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The flag has to be set before close, because the close listener runs during
				// shell.close and reads it then.
				ok = true;
				shell.close();
			}
		});
		FormData fd_saveButton = new FormData();
		fd_saveButton.bottom = new FormAttachment(100, -5);
		fd_saveButton.right = new FormAttachment(cancelButton, -5, SWT.LEFT);
		fd_saveButton.top = new FormAttachment(resultTable, 5, SWT.BOTTOM);
		fd_saveButton.left = new FormAttachment(cancelButton, -85, SWT.LEFT);
		saveButton.setLayoutData(fd_saveButton);
		saveButton.setText("&Save");
		
		printButton = new Button(shell, SWT.FLAT);
		printButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ReportBuilder rptBuilder = new ReportBuilder();
				// The template path is relative to the process working directory; the report is
				// generated from the table widget, so it holds only the rows of the current
				// filter.
				rptBuilder.setJasperFile("./reporttemplate/catalogue/GblUpdResult.jrxml");
				rptBuilder.generateJPReport(resultTable);
				rptBuilder.showReportDlg(shell);
			}
		});
		FormData fd_printButton = new FormData();
		fd_printButton.bottom = new FormAttachment(100, -5);
		fd_printButton.right = new FormAttachment(saveButton, -5, SWT.LEFT);
		fd_printButton.top = new FormAttachment(resultTable, 5, SWT.BOTTOM);
		fd_printButton.left = new FormAttachment(saveButton, -85, SWT.LEFT);
		printButton.setLayoutData(fd_printButton);
		printButton.setText("&Print");
		
		TableColumn tblclmnNumber = new TableColumn(resultTable, SWT.NO_REDRAW_RESIZE);
		tblclmnNumber.setWidth(40);
		tblclmnNumber.setText("#");
		
		TableColumn tblclmnId = new TableColumn(resultTable, SWT.NO_REDRAW_RESIZE);
		tblclmnId.setWidth(100);
		tblclmnId.setText(CommonMessage.getString("Text.recordid"));
		
		TableColumn tblclmnName = new TableColumn(resultTable, SWT.NO_REDRAW_RESIZE);
		tblclmnName.setWidth(400);
		tblclmnName.setText(CommonMessage.getString("Text.display"));
		
		TableColumn tblclmnStatus = new TableColumn(resultTable, SWT.NO_REDRAW_RESIZE);
		tblclmnStatus.setWidth(120);
		tblclmnStatus.setText(CommonMessage.getString("Text.status"));

		// The initial radio and the showComplete call at the end must agree; the call comes last
		// because refresh needs both the table and printButton to exist.
		completedButton.setSelection(true);
		ConfigGui.setControlProperties(shell);
		ResourceBundle messages = GlobalUpdate.messages;
		shell.setText(messages.getString("StatisticText.Title"));
		reportLabel.setText(messages.getString("StatisticText.Report"));
		allButton.setText(messages.getString("StatisticText.All"));
		completedButton.setText(messages.getString("StatisticText.Complete"));
		failButton.setText(messages.getString("StatisticText.Fail"));
		loadErrorButton.setText(messages.getString("StatisticText.Loaderror"));
		validationErrorButton.setText(messages.getString("StatisticText.Validationerror"));
		mismatchButton.setText(messages.getString("StatisticText.Mismatch"));
		noChangeButton.setText(messages.getString("StatisticText.Nochange"));
		showComplete();
	}

	/**
	 * Adds every input that isSelected accepts. Numbers come from result.size() + 1, so the first
	 * row added is 1 and numbering has no gaps after filtering.
	 */
	private void showAll() {
		result.clear();
		for (int i = 0; i < inputList.size(); i++) {
			IGlobalUpdateInput input = inputList.get(i);
			if (isSelected(input))
				result.add(new UpdateStatisticDetail(result.size() +1, input));
		}
		refresh();
	}
	
	/**
	 * Keeps inputs with a save status of 1; unlike the other filters, it does not consult
	 * isSelected.
	 */
	private void showComplete() {
		result.clear();
		for (int i = 0; i < inputList.size(); i++) {
			IGlobalUpdateInput input = inputList.get(i);
			if (input.getSaveStatus() == 1)	
				result.add(new UpdateStatisticDetail(result.size() + 1, input));
		}
		refresh();
	}

	/**
	 * An input counts here when it is selected, matched and changed but its save status is not 1,
	 * so it is the complement of showComplete among the changed, matched inputs.
	 */
	private void showIncomplete() {
		result.clear();
		for (int i = 0; i < inputList.size(); i++) {
			IGlobalUpdateInput input = inputList.get(i);
			if (isSelected(input) && input.isMatched() && input.hasChanged() && input.getSaveStatus() != 1)	
				result.add(new UpdateStatisticDetail(result.size() + 1, input));
		}
		refresh();
	}
	
	/**
	 * Unmatched inputs with no delta; the presence of a delta is what separates these from
	 * showMismatch.
	 */
	private void showLoadError() {
		result.clear();
		for (int i = 0; i < inputList.size(); i++) {
			IGlobalUpdateInput input = inputList.get(i);
			if (isSelected(input) && (!input.isMatched() && input.getDelta() == null))
				result.add(new UpdateStatisticDetail(result.size() +1, input));
		}
		refresh();
	}

	/**
	 * Any selected input that carries a validation result is listed, whatever its match or save
	 * state, so a row can also appear under other filters.
	 */
	private void showValidationError() {
		result.clear();
		for (int i = 0; i < inputList.size(); i++) {
			IGlobalUpdateInput input = inputList.get(i);
			if (isSelected(input) && input.getValidateResult() != null)
				result.add(new UpdateStatisticDetail(result.size() +1, input));
		}
		refresh();
	}

	private void showMismatch() {
		result.clear();
		for (int i = 0; i < inputList.size(); i++) {
			IGlobalUpdateInput input = inputList.get(i);
			if (isSelected(input) && !input.isMatched() && input.getDelta() != null)	
				result.add(new UpdateStatisticDetail(result.size() +1, input));
		}
		refresh();
	}

	/**
	 * getDelta is checked for null before hasChanged is called on it; matched inputs without a
	 * delta are left out.
	 */
	private void showNochange() {
		result.clear();
		for (int i = 0; i < inputList.size(); i++) {
			IGlobalUpdateInput input = inputList.get(i);
			if (isSelected(input) && input.isMatched() && input.getDelta() != null && !input.getDelta().hasChanged())	
				result.add(new UpdateStatisticDetail(result.size() +1, input));
		}
		refresh();
	}

	private boolean isSelected(IGlobalUpdateInput input) {
		// When gObject reports input range 1, every input counts as selected and the per-input
		// flag is ignored.
		if (gObject.isInputRange(1) || input.isSelected())
			return true;
		return false;
	}
	
	private void refresh() {
		// Setting the count to 0 first discards the virtual items already built, so rows are
		// fetched again even when the new filter has the same number of rows as the old one.
		resultTable.setItemCount(0);
		resultTable.setItemCount(result.size());
		// Print is disabled when a filter leaves no rows.
		printButton.setEnabled(result.size() > 0);
	}
}
