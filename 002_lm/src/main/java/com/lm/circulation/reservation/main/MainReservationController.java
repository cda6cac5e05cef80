/*
 * Lets the user pick a record from a search dialog and then switches the reservation screen to its
 * detail form for that record. The constructor wires two view buttons: search opens a
 * RecordSearchDlg whose action button hands the chosen record ID back through the bibid field, and
 * back returns the view to its task screen. After the search dialog closes, a chosen ID is pushed
 * into the shared model before the detail view is refreshed, so the detail view reads data that is
 * already loaded.
 */
package com.lm.circulation.reservation.main;

import com.lm.circulation.reservation.common.RecordSearchDlg;
import com.lm.circulation.reservation.common.ReservationMessages;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.misc.Messenger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Controller class for the MVC pattern.
 */
public class MainReservationController {

	// Model
	private ReservationDetailCompositeModel model;
	// View
	private MainReservationComposite view;
	/**
	 * Recreated on every search click, so each search starts from a fresh dialog.
	 */
	private RecordSearchDlg searchDlgView;
	
	// Record ID
	private int bibid = -1;


	/**
	 * Constructor
	 * @param model Model for MVC pattern
	 * @param view  View for MVC pattern
	 * @param reservationDetailMaintView View for Reservation Detail Maintenance
	 * @param reservationDetailMaintController Controller for Reservation Detail Maintenance
	 */
	public MainReservationController(ReservationDetailCompositeModel model, MainReservationComposite view,
			ReservationDetailComposite reservationDetailMaintView,
			ReservationDetailController reservationDetailMaintController) {
		this.model = model;
		this.view = view;
		
		// The remaining constructor parameters are not used by the code shown.
		view.addSearchSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				searchDlgView = new RecordSearchDlg(view.getShell(), SWT.NONE, 'b');
				searchDlgView.addActionButtonListener(new SelectionAdapter() {

					@Override
					public void widgetSelected(SelectionEvent e) {
						// With no selection the dialog stays open and shows a warning, so the user
						// can pick a row or cancel.
						if (searchDlgView.getSelectedRecordId() == -1) {
							showMessage(CommonMessage.getString("Title.Error"), //$NON-NLS-1$
									ReservationMessages.getString("NotSelected Text"), //$NON-NLS-1$
									SWT.ICON_WARNING);
							return;
						}

						bibid = searchDlgView.getSelectedRecordId();
						searchDlgView.close();
					}
				});
				// Reset before opening, so a search cancelled without a choice does not reuse the
				// ID from an earlier search.
				bibid = -1;
				searchDlgView.open();

				// This check relies on open() returning only once the dialog has closed; -1 means
				// it closed without a choice.
				if (bibid != -1) {
					// The model is loaded before the detail view calls setData(), so the view
					// shows this record.
					model.setBibid(bibid);
					model.setPtnItemQorderList(bibid);
					view.getReservationDetailView().setTabFolder(0);
					view.getReservationDetailView().setData();
					view.getReservationDetailView().setButtonDisable();
					view.setShowFormDetail();
				}
			}
		});

		view.addBackSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				view.setShowTask();
			}
		});
	}

	/**
	 * show Message
	 * @param messageTitle
	 * @param messageText
	 * @param messageType
	 */
	public int showMessage(String messageTitle, String messageText, int messageType) {
		// Returns Messenger's result unchanged; the search handler ignores it.
		return Messenger.showCustom(view.getShell(), messageType, messageTitle, messageText);
	}	
}
