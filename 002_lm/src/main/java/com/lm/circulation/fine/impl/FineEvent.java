/*
 * Wires the fine tab's table and buttons to fine operations. These cover a right-click menu with
 * item and payment details, a running total of unpaid amounts for the selected rows, and buttons
 * to collect, waive, add, adjust and view fines. Collect and waive both open CollectFineDialog and
 * pass the result to FineAction.collectFine. The change is then committed or rolled back through
 * DatabaseCommit.finish, and the returned state code is reported. The selected-fine list read by
 * the collect, waive and adjust handlers is rebuilt by the table selection listener. printReport
 * turns the collected records into a slip, formatted in the patron's language.
 */
package com.lm.circulation.fine.impl;

import com.lm.LM;
import com.lm.circulation.common.CirculationMessage;
import com.lm.circulation.common.impl.CircSession;
import com.lm.circulation.common.impl.DatabaseCommit;
import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.circulation.common.impl.PatronSession;
import com.lm.circulation.common.model.FinePaidTranRecord;
import com.lm.circulation.common.model.FineRecord;
import com.lm.circulation.common.model.ItemTitleRecord;
import com.lm.circulation.common.model.PatronRecord;
import com.lm.circulation.common.model.PatronSessionRecord;
import com.lm.circulation.fine.ui.AddMauallyChargeDialog;
import com.lm.circulation.fine.ui.AdjustFineDialog;
import com.lm.circulation.fine.ui.CollectFineDialog;
import com.lm.circulation.fine.ui.FineTabComposite;
import com.lm.circulation.fine.ui.PaymentHistoryDialog;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.dboperator.LocationOperator;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.report.ReportBuilder;
import com.lm.management.finereport.FineDetailDialog;

import java.util.ArrayList;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Handle all GUI events for fine usecase.
 */
public class FineEvent {

	/**
	 * Prevents instantiation.
	 */
	private FineEvent() {

	}

	/**
	 * Register all GUI components and program logics.
	 * 
	 * @param fineCompObj object inside client
	 */
	public static void eventRegister(FineTabComposite fineCompObj) {
		// assign control component with its event

		final Listener menuListener = new Listener() {
			// Popup built by the previous right-click; it is disposed before a new one is made so
			// menus do not pile up on the shell.
			private Menu lastMenu;

			@Override
			public void handleEvent(Event e) {
				// -1 means no row is selected, and then no menu is shown at all.
				int selectedItems = fineCompObj.getSelectedIndex();
				if (selectedItems != -1) {
					if (lastMenu != null && !lastMenu.isDisposed()) {
						lastMenu.dispose();
					}
					Menu menu = new Menu(fineCompObj.getShell(), SWT.POP_UP);
					lastMenu = menu;
					// print fine-paid details to menu
					FineRecord displayRecord = fineCompObj.getPatronSession()
							.getFineRecordList().get(selectedItems);
					// Payments already made against this fine; each one becomes its own menu line
					// below the summary.
					ArrayList<FinePaidTranRecord> relatedRecords = displayRecord
							.getFinePaidList();

					MenuItem item = new MenuItem(menu, SWT.PUSH);
					// The item is looked up in the patron session; a null result gets the fallback
					// text instead of item details.
					ItemTitleRecord obj = fineCompObj.getPatronSession().getItem(displayRecord.getItemid());
					if (obj!=null) {
						item.setText("Item Location : "+obj.getLocid()+", Call # : "+obj.getCall_num()+", Accession : "+obj.getAccession()+", Barcode : "+obj.getBarcode()+", ItemStatus : "+obj.getItem_status());
					} else {
						item.setText("No item info.");
					}
					
					item = new MenuItem(menu, SWT.PUSH);
					// Summary line: payment count, then paid over total, where paid is amt minus
					// unpaid; for amt 100 and unpaid 30 it shows 70 paid of 100.
					item.setText(CommonMessage.getString("Text.total") + " " //$NON-NLS-1$
							+ relatedRecords.size()
							+ " (" //$NON-NLS-1$
							+ StringOperator.toDecimalString(
									displayRecord.getAmt()
											- displayRecord.getUnpaid(), true)
							+ "/" + StringOperator.toDecimalString( //$NON-NLS-1$
									displayRecord.getAmt(), true) + ")"); //$NON-NLS-1$ //$NON-NLS-2$

					StringBuffer buffer;
					// Lines are numbered from 1; getValue indices 0 to 3 are printed under the
					// payment type, amount, date paid and staff id labels.
					for (int i = 0; i < relatedRecords.size(); i++) {
						buffer = new StringBuffer();
						buffer.append(i + 1).append(
								") " //$NON-NLS-1$
										+ CirculationMessage
												.getFineMessage("PaymentTypeColumnTxt") //$NON-NLS-1$
										+ " : " //$NON-NLS-1$
										+ relatedRecords.get(i).getValue(0));
						buffer.append(",  " //$NON-NLS-1$
								+ CirculationMessage
										.getFineMessage("AmountColumnTxt") //$NON-NLS-1$
								+ " : " //$NON-NLS-1$
								+ relatedRecords.get(i).getValue(1));
						buffer.append(", " //$NON-NLS-1$
								+ CirculationMessage
										.getFineMessage("DatePaidColumnTxt") //$NON-NLS-1$
								+ " : " //$NON-NLS-1$
								+ relatedRecords.get(i).getValue(2));
						buffer.append(", " //$NON-NLS-1$
								+ CirculationMessage
										.getFineMessage("StaffIdColumnTxt") //$NON-NLS-1$
								+ " : " //$NON-NLS-1$
								+ relatedRecords.get(i).getValue(3));
						item = new MenuItem(menu, SWT.PUSH);
						item.setText(buffer.toString());
					}
					
					// Opens the fine detail dialog for the row selected at click time, re-read
					// from the composite rather than the index captured when the menu was built.
					MenuItem menuCheckin = new MenuItem(menu, SWT.PUSH);
					menuCheckin.setText("View fine detail.");
					menuCheckin.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							FineDetailDialog dlg = new FineDetailDialog(fineCompObj.getShell());
							FineRecord selFine = fineCompObj.getPatronSession().getFineRecordList().get(fineCompObj.getSelectedIndex());
					        dlg.open(String.valueOf(selFine.getFineid()));
						}
					});

					// Places the popup at the event coordinates carried by the menu-detect event.
					menu.setLocation(e.x, e.y);
					menu.setVisible(true);
				}
			}
		};
		fineCompObj.addTableMenuDetectListener(menuListener);

		fineCompObj.addTableSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The selected-id list is cleared and refilled on every selection change, so it
				// always mirrors the current table selection; two rows with unpaid 20 and 15.5
				// show a total of 35.5.
				int[] ids = fineCompObj.getSelectionIndices();
				fineCompObj.getSelectedIds().clear();
				double selectedUnpaid = 0;
				FineRecord fine;
				for (int i = 0; i < ids.length; i++) {
					fine = fineCompObj.getPatronSession().getFineRecordList()
							.get(ids[i]);
					fineCompObj.getSelectedIds().add(fine);
					selectedUnpaid += fine.getUnpaid();
				}
				fineCompObj.setUnpaid(StringOperator.toDecimalString(
						selectedUnpaid, false));
				// Passes the number of selected rows back to the composite.
				fineCompObj.itemSelection(ids.length);
			}
		});

		fineCompObj
				.addCollectFineSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						// A selection is required; with none, only an error message is shown.
						if(fineCompObj.getSelectedIndex()!=-1){
						    // When confirmMissing returns false, no collection happens, but patron
						    // info is still refreshed below.
						    if ( FineAction.confirmMissing(fineCompObj.getSelectedIds()) ) {
			
								CollectFine collectFine = newDialogCollectFine(
										fineCompObj.getShell(), fineCompObj.getSelectedIds(),
										fineCompObj.getPatronSession().getPatronRecord(), fineCompObj.getPatronSession());
								// A null result means the dialog returned nothing, so the table is
								// left as it is.
								if(collectFine!=null) {
									// After user Collect Fine(s). 
									fineCompObj.refresh();
								}
						    }
							PatronSession.refreshPatronInfo();
						}else {
							Messenger
							.error(
									fineCompObj.getShell(),
									CirculationMessage
											.getFineMessage("AtLeast1FineSelected"));
						}
					}
				});

		fineCompObj
				.addWaiveFineSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {

						// The selection is checked on the table widget itself here, while the
						// collect handler uses the composite's selected index.
						if (fineCompObj.getTableFine().getSelectionIndex() > -1) {
							if ( FineAction.confirmMissing(fineCompObj.getSelectedIds()) ) {
								// Waiving goes through the same collect path as a payment, with a
								// zero amount paid.
								CollectFine collectFine = waiveFine(fineCompObj
										.getShell(), fineCompObj.getSelectedIds(),
										fineCompObj.getPatronSession().getPatronRecord(), 
										fineCompObj.getPatronSession());
								if(collectFine!=null) {
									// After user Waive Fine(s). 
									fineCompObj.refresh();
								}
							}
							PatronSession.refreshPatronInfo();
						} else {
							Messenger
									.error(fineCompObj.getShell(),
											CirculationMessage
													.getFineMessage("AtLeast1FineSelected"));
						}
						
					}
				});

		fineCompObj
				.addAddFineSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						// Permission 354 gates both manual charges and adjustments.
						if(LmSession.hasPermission(354)) {
						newDialogAddMauallyCharge(fineCompObj);
						PatronSession.refreshPatronInfo();
						fineCompObj.refresh();
						} else {
							Messenger.error(fineCompObj.getShell(), "No permission");
						}
					}
				});

		fineCompObj
				.addAdjustFineSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
					if(LmSession.hasPermission(354)) {
						// Only the first entry of the selected-fine list is adjusted.
						FineRecord fine = newDialogAdjust(fineCompObj.getShell(), fineCompObj.getSelectedIds().get(0).getFineid());
						
						// A commit is attempted only when a fine came back with a real id. If the
						// commit itself returns false, the else branch runs and rolls back; an
						// error shows only if that rollback also fails.
						if (fine != null && fine.getFineid()!=-1 && DatabaseCommit.finish(true, true) ) {
							// update fine list in patron session
							FineRecord foundFine=PatronSession.getSession().getFineRecord(fine.getCircid(),' ');
							if(foundFine!=null) {
								foundFine.setFine(fine.getFine());
								foundFine.setProc_fee(fine.getProc_fee());
								foundFine.setBill_fee(fine.getBill_fee());
								foundFine.setOther_fee(fine.getOther_fee());
								foundFine.setUnpaid(fine.getUnpaid());
								foundFine.setAmt(fine.getAmt());
								foundFine.setNote(fine.getNote());
							}
						} else if (!DatabaseCommit.finish(false, true)) {
							Messenger.error(fineCompObj
											.getShell(), "circulation.fine", CommonMessage //$NON-NLS-2$
											.getString("UnexpectedSQLException"));
						}
						PatronSession.refreshPatronInfo();
						fineCompObj.refresh();
					} else {
						Messenger.error(fineCompObj.getShell(), "No permission");
					}
					}
				});

		fineCompObj
				.addViewFineSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						newDialogPaymentHistory(fineCompObj);
					}
				});
	}

	/**
	 * Show the dialog UI to collect fine.
	 * 
	 * @param currentShell
	 *            the shell
	 * @param fineRecords
	 *            the fine record
	 * @param byPatron
	 *            the patron record
	 * @param normalSession
	 *            the patron session
	 * 
	 * @return {@link CollectFine} the object that struct of data after close Fine
	 *         Collection
	 */
	private static CollectFine newDialogCollectFine(Shell currentShell,
			ArrayList<FineRecord> fineRecords, PatronRecord byPatron, PatronSessionRecord normalSession) {
		// The dialog is seeded with the total of the selected fines.
		CollectFineDialog DialogObj = new CollectFineDialog(currentShell,
				SWT.NONE, FineAction.getSelectedTOT_FINE(fineRecords));
		// false opens the dialog in collect mode; waiveFine passes true.
		CollectFine collectFine = DialogObj.open(false);
		String note = DialogObj.getNote();
		int state = 0;

		if (collectFine != null) {
			collectFine.setNote(note);

			// State 324200 is the only value treated as success below.
			state = FineAction.collectFine(fineRecords, collectFine, normalSession);
			
			// amount the patron paid beyond what was collected
			double overCollected = collectFine.getPatronPaid() - collectFine.getCollected();
			// The commit is tried only on success. If the commit returns false, the else branch
			// rolls back and reports the state without the over-collection note.
			if (state == 324200 && DatabaseCommit.finish(true, true)) { 
				if (collectFine.isWithPrint()) {
					// The slip uses the first selected fine's item for its labels.
					ItemTitleRecord item=ModelDbConnector.retrieveItem(fineRecords.get(0).getItemid());
					printReport(currentShell, byPatron, item, collectFine);
				}
				// Passing the over-collected amount lets reportState add a warning; paid 100
				// against 80 collected gives 20.
				reportState(currentShell, state, overCollected);
			} else {
				if (!DatabaseCommit.finish(false, true)) {
					Messenger.error(
							currentShell,
							"circulation.fine", CommonMessage.getString("UnexpectedSQLException")); //$NON-NLS-2$
				}
				// -1 suppresses the over-collection part of the message.
				reportState(currentShell, state, -1);

			}
		}
		return collectFine;
	}

	/**
	 * Show the dialog UI to add charge manually.
	 * 
	 * @param fineCompObj the fine tab composite
	 */
	private static void newDialogAddMauallyCharge(FineTabComposite fineCompObj) {
		// Modal child shell that hosts the manual-charge dialog.
		Shell chidShell = new Shell(fineCompObj.getShell(), SWT.APPLICATION_MODAL
				| SWT.CLOSE);
		chidShell.setLayout(new FormLayout());
		chidShell.setSize(825, 615);
		AddMauallyChargeDialog DialogObj = new AddMauallyChargeDialog(
				chidShell, SWT.NONE, fineCompObj);

		// FormData
		FormData formData = new FormData();
		formData.left = new FormAttachment(0, 100, 0);
		formData.right = new FormAttachment(100, 100, 0);
		formData.top = new FormAttachment(0, 100, 0);
		formData.bottom = new FormAttachment(100, 100, 0);

	
		// A null record means nothing to add.
		FineRecord record = DialogObj.open();
		if(record!=null) {
			// The commit is attempted only if addFineManually succeeds; on success, the record is
			// appended to the session list so the table shows it without reloading.
			if( FineAction.addFineManually(record, fineCompObj.getPatronSession()) && DatabaseCommit.finish(true, true) ) {
				// update fine of patron session
				fineCompObj.getPatronSession().getFineRecordList().add(record);
				Messenger.info(
							fineCompObj.getShell(), CommonMessage.getString("Info.AddComplete")); //$NON-NLS-1$;
				fineCompObj.refresh();
			} else {
				if (!DatabaseCommit.finish(false, true)) {
					Messenger.error(
							fineCompObj
									.getShell(), "circulation.fine", CommonMessage.getString("UnexpectedSQLException")); //$NON-NLS-2$
				}
				
				// The add-incomplete error appears on every failure path, after the SQL error when
				// the rollback also fails.
				Messenger.error(
							fineCompObj
									.getShell(), CommonMessage.getString("Error.AddInComplete")); //$NON-NLS-1$
			}
		}

	}

	/**
	 * Show the dialog UI to adjust fine transaction.
	 * 
	 * @param currentShell the shell
	 * @param fineid the fine to adjust
	 * @return {@link FineRecord}
	 */
	public static FineRecord newDialogAdjust(Shell currentShell, int fineid) {
		// Returns whatever the dialog yields; the adjust handler treats null or fineid -1 as
		// nothing to save.
		AdjustFineDialog adjustDialog = new AdjustFineDialog(
				currentShell, SWT.NONE, fineid);
		FineRecord fine = adjustDialog.open();
		return fine;
	}

	/**
	 * Show the dialog UI to view payment history.
	 * 
	 * @param fineCompObj the fine tab composite
	 */
	private static void newDialogPaymentHistory(FineTabComposite fineCompObj) {
		
		// Modal child shell for the history dialog, which is keyed by the patron id from the
		// composite.
		Shell chidShell = new Shell(fineCompObj.getShell(), SWT.APPLICATION_MODAL
				| SWT.CLOSE);
		chidShell.setLayout(new FormLayout());
		chidShell.setSize(825, 615);
		PaymentHistoryDialog DialogObj = new PaymentHistoryDialog(chidShell,
				fineCompObj.getPatronId());
		FormData formData = new FormData();
		formData.left = new FormAttachment(0, 100, 0);
		formData.right = new FormAttachment(100, 100, 0);
		formData.top = new FormAttachment(0, 100, 0);
		formData.bottom = new FormAttachment(100, 100, 0);

		DialogObj.open();
	}

	/**
	 * Builds a waiver instead of a payment: patronPaid 0 and maxLimit equal to the selected total.
	 * It returns null when the waive box was not confirmed, so the caller skips its refresh.
	 */
	private static CollectFine waiveFine(Shell currentShell,
			ArrayList<FineRecord> fineRecords, PatronRecord byPatron, PatronSessionRecord normalSession) {

		boolean confirm = false;
		CollectFineDialog dialog = new CollectFineDialog(currentShell,
				SWT.NONE, FineAction.getSelectedTOT_FINE(fineRecords));
		// true opens the dialog in waive mode; only the note and the waive check box are read from
		// it afterwards.
		dialog.open(true);
		String note = dialog.getNote();
		confirm = dialog.getcheckWaive();
		CollectFine collectFine = null;
		if (confirm) {
			collectFine = new CollectFine();
			collectFine.setWithWaive(true);
			collectFine.setWithPrint(false);
			double collect = FineAction.getSelectedTOT_FINE(fineRecords);
			collectFine.setMaxLimit(collect);
			collectFine.setPatronPaid(0);
			collectFine.setNote(note);
			int state = FineAction.collectFine(fineRecords, collectFine, normalSession);
			// Same commit, rollback and report sequence as newDialogCollectFine.
			if (state == 324200 && DatabaseCommit.finish(true, true)) { 
				if (collectFine.isWithPrint()) {
					ItemTitleRecord item=ModelDbConnector.retrieveItem(fineRecords.get(0).getItemid());
					printReport(currentShell, byPatron, item, collectFine);
				}
				// Waivers never report an over-collected amount.
				reportState(currentShell, state, -1);
			} else {
				if (!DatabaseCommit.finish(false, true)) {
					Messenger.error(
							currentShell,
							"circulation.fine", CommonMessage.getString("UnexpectedSQLException")); //$NON-NLS-2$
				}

				reportState(currentShell, state, -1);

			}
		}

		return collectFine;
	}

	/**
	 * Show information dialog for reporting state of any methods.
	 * 
	 * @param parent
	 *            parent shell
	 * @param state
	 *            current state, nothing is shown if 0, failed if less than 0
	 * @param overCollected
	 *            over-collected amount, appended to the message if greater than 0
	 */
	private static void reportState(Shell parent, int state, double overCollected) {
		// State 0 means there is nothing to report.
		if (state == 0) {
			return;
		}

		int style = SWT.ICON_INFORMATION | SWT.OK;
		String code = String.valueOf(state);
		String title = CirculationMessage
				.getFineMessage("infoTitle"); //$NON-NLS-1$
		// Negative states are errors; the minus sign is dropped so the same message key is used,
		// for example -5 looks up "5" with an error icon.
		if (state < 0) {
			// error
			code = code.substring(1);
			style = SWT.ICON_ERROR | SWT.OK;
			title = CirculationMessage
					.getFineMessage("errorTitle"); //$NON-NLS-1$
		}
		
		// Ignore message CODE 8XXXXX
		if (code.indexOf('8') == 0 && !Config.isDebug()) {
			// Codes whose digits start with 8 are hidden unless debug mode is on; a negative code
			// is checked after its sign is removed.
			return;
		}

		// Debug mode adds the raw code to the title.
		if (Config.isDebug()) {
			title += " : debug code " + code;
		}
		String message = CirculationMessage
				.getFineMessage(code);
		
		// An over-collection turns the icon into a warning and puts the amount in place of the
		// first "?" in the OverCollected text.
		if(overCollected>0) {
			style=SWT.ICON_WARNING | SWT.OK;
			message+=" " + CirculationMessage.getFineMessage("OverCollected").replaceFirst("\\?", StringOperator.toDecimalString(overCollected, false));
		}
		
		Messenger.showCustom(parent, style, title, message);
	}
	
	/**
	 * Print the fine-collected information.
	 * 
	 * @param shell
	 *            parent shell
	 * @param patron
	 *            the patron printed on the slip
	 * @param item
	 *            the item used for the printed labels
	 * @param collectedInfo
	 *            the invoice to get detailed information[s]
	 */
	public static void printReport(Shell shell, PatronRecord patron,
			ItemTitleRecord item, CollectFine collectedInfo) {
		// temporary objects
		Table table = new Table(shell, SWT.NONE);
		// Five columns, matching setText indices 0 to 4 in the loop below.
		TableColumn tblcolumn = new TableColumn(table, SWT.NONE);
		tblcolumn = new TableColumn(table, SWT.NONE);
		tblcolumn = new TableColumn(table, SWT.NONE);
		tblcolumn = new TableColumn(table, SWT.NONE);
		tblcolumn = new TableColumn(table, SWT.NONE);

		// prepare slip
		ReportBuilder rptBuilder = new ReportBuilder();
		// The template path is relative to the working directory.
		rptBuilder.setJasperFile("./reporttemplate/circulation/FineSlip.jrxml");
		// export collected records
		String patronInfo=patron.getTitle() + " " + patron.getFname() + " " + patron.getLname();
		// A null or empty university id is printed as a marker instead of an id.
		if(patron.getUnivid()!=null && patron.getUnivid().length()>0) {
			patronInfo+=" ("+patron.getUnivid()+")";
		} else {
			patronInfo+=" (Invalid UNIVID)";
		}
		
		rptBuilder.setTemplateParam("PatronName", patronInfo);
		rptBuilder.setTemplateParam("StaffId", LmSession.getCurrentStaff()
				.getFullName() + " (" + LmSession.getCurrentStaff().getStaffId()
				+ ")");
		rptBuilder.setTemplateParam("LocId",
			    LocationOperator.getDescription(Config.getLocation()) + " (" + Config.getLocation() + ")");

		double sumPaid = 0;
		// totAmt is the selected total; debitUsed stays 0 here, so Cash always equals SumPaid.
		double totAmt = collectedInfo.getMaxLimit(), debitUsed = 0;
		TableItem ti;
		for (int i = 0; i < collectedInfo.getUpdatedList().size(); i++) {

			ti = new TableItem(table, SWT.NONE);
			ti.setText(0, collectedInfo.getUpdatedList().get(i).getLabelForPrint(item));
			ti.setText(1, collectedInfo.getUpdatedList().get(i).getValueForPrint(0));
			ti.setText(2, collectedInfo.getUpdatedList().get(i).getValueForPrint(1));
			ti.setText(3, collectedInfo.getUpdatedList().get(i).getValueForPrint(2));
			ti.setText(4, collectedInfo.getUpdatedList().get(i).getValueForPrint(3));
			// Only the latest payment on each updated record counts toward the slip's paid sum.
			sumPaid += collectedInfo.getUpdatedList().get(i).getAmountOfLastPayment();
		}

		// A slip is produced only when something was paid or the operation was a waiver; otherwise
		// nothing is shown.
		if (sumPaid > 0 || collectedInfo.isWithWaive()) {
			Locale saveLocale = Config.getLocale();
			// The locale is switched to the patron's language ('t' selects Thai, anything else
			// English) and StringOperator is re-initialised so numbers and dates follow it. Both
			// are restored after the preview.
			if (patron.getLang() == 't') {
				Config.setLocale(LM.LOCALE_THAI);
			} else {
				Config.setLocale(LM.LOCALE_ENG);
			}
			StringOperator.initial();
			rptBuilder.setTemplateParam("SumPaid", StringOperator
					.toDecimalString(sumPaid, true));
			rptBuilder.setTemplateParam("Cash", StringOperator
					.toDecimalString(sumPaid-debitUsed, true));
			if(collectedInfo.isWithWaive()){
				// Waived amount is the total minus what was paid; a pure waiver of 50 with nothing
				// paid shows 50.
				rptBuilder.setTemplateParam("Waive", StringOperator
						.toDecimalString((totAmt - sumPaid), true));
			}else {
				rptBuilder.setTemplateParam("Waive", StringOperator
						.toDecimalString(0, true));
			}
			rptBuilder.setTemplateParam("DebitUsed", StringOperator
					.toDecimalString(debitUsed, true));
			rptBuilder.setTemplateParam("DebitRemain", StringOperator
					.toDecimalString(collectedInfo.getNewPatronInfo().getDebit(), true));
			rptBuilder.setTemplateParam("CurrentDate", DateOperator
					.toDateTimeLocaleString(CircSession.getSystemDate()));
			rptBuilder.generateJPReport(table);
			// show preview
			rptBuilder.showReportDlg(shell);

			Config.setLocale(saveLocale);
			StringOperator.initial();
		} else {
			rptBuilder = null;
		}
		// The table only carries rows into the report, so it is disposed on both branches.
		table.dispose();
	}
}
