/*
 * Builds and drives the main circulation screen for one patron session: a search row at the top, a
 * barcode row for check-in without a patron, and a patron panel with detail fields, action
 * buttons, a status strip and a tab folder of five working composites. The tab composites and the
 * patron detail fields all read the same PatronSessionRecord given to the constructor, so
 * refreshPatronInfo, refreshAll and refreshTab only re-read that shared record and repaint.
 * Outside code wires behaviour in through the add...Listener methods and switches between the
 * barcode row and the patron panel with showContent. updatePermission rebuilds the tab items for a
 * staff member and needs tabCurrent set before it runs. The lastPatronSearch flag records whether
 * the last lookup came from the general search or from the check-in barcode, and showContent uses
 * it to pick the opening tab.
 */
package com.lm.circulation.maincirc.ui;

import com.lm.circulation.checkedout.ui.CheckedoutTabComposite;
import com.lm.circulation.checkin.ui.CheckinTabComposite;
import com.lm.circulation.checkout.ui.CheckoutTabComposite;
import com.lm.circulation.common.CirculationMessage;
import com.lm.circulation.common.code.CircOverride;
import com.lm.circulation.common.impl.CircSession;
import com.lm.circulation.common.impl.PatronVerify;
import com.lm.circulation.common.model.CirculationRecord;
import com.lm.circulation.common.model.FineRecord;
import com.lm.circulation.common.model.ItemTitleRecord;
import com.lm.circulation.common.model.PatronRecord;
import com.lm.circulation.common.model.PatronSessionRecord;
import com.lm.circulation.fine.FineCalculation;
import com.lm.circulation.fine.ui.FineTabComposite;
import com.lm.circulation.maincirc.Circulation;
import com.lm.circulation.maincirc.ISessionRefresh;
import com.lm.circulation.reservation.tab.ReserveTabComposite;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmConfig;
import com.lm.common.config.LmSession;
import com.lm.common.dboperator.bean.PatronClassRecord;
import com.lm.common.dboperator.bean.Permission;
import com.lm.common.dboperator.bean.Staff;
import com.lm.common.generalsearch.IGeneralSearch;
import com.lm.common.generalsearch.ISearchListener;
import com.lm.common.generalsearch.impl.GeneralSearch;
import com.lm.common.generalsearch.impl.common.SearchExpression;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.model.PatronStatus;
import com.lm.common.misc.view.PatronStatusComposite;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class CirculationContent extends Composite implements ISessionRefresh {

	private Text bookCheckinText;
	private Label bookCheckinBarcodeLabel;
	
	/**
	 * Shared with every tab composite and read again on each refresh. The constructor stores it
	 * before CreateContents because the composites and refreshPatronInfo read it while the screen
	 * is being built.
	 */
	private PatronSessionRecord patronSession;
	
	/**
	 * Right-hand strip of warning and block entries; refreshPatronInfo clears and refills it on
	 * every call.
	 */
	private PatronStatusComposite statusViewer;
	
	private CTabFolder tabFolder;
	private CTabItem tabItemCheckOut;
	private CTabItem tabItemCheckedOut;
	private CTabItem tabItemCheckIn;
	private CTabItem tabItemFines;
	private CTabItem tabItemReserve;
	private CTabItem tabItemILL;

	/**
	 * Tab the user is working in. With bypass false, refreshTab refreshes only this tab, and
	 * updatePermission moves it onto the rebuilt item. If the staff member lacks permission for
	 * that tab, it can still refer to a disposed item.
	 */
	private CTabItem tabCurrent;
	/**
	 * These composites outlive their tab items: updatePermission disposes the items and attaches
	 * the same composites to new items with setControl.
	 */
	private MainCircTab comCheckOut;
	private MainCircTab comCheckedOut;
	private MainCircTab comCheckIn;
	private MainCircTab comFines;
	private MainCircTab comReservation;
	private Canvas lblPatronPhoto;
	private Button btnPrint;
	private Button btnDebit;
	private Button btnView;
	private Button btnEdit;
	private Button btnIntNote;
	private Button btnNote;
	private Button btnPassword;
	private Button btnThaiIdCard;
	private Button btnRelease;
	private Label lblIntNote;
	private Label lblNote;
	private Label lblPatronType;
	private Label lblExpDate;
	private Label lblBarcode;
	private Label lblPatron;

	private Label lblCirculation;
	private Label lblIntNoteD;
	private Label lblNoteD;
	private Label lblPatronTypeD;
	private Label lblExpDateD;
	/**
	 * Name and barcode values are read-only Text widgets, while the other values are Labels.
	 * CreateContents gives both the base theme background.
	 */
	private Text lblBarcodeD;
	private Text lblPatronD;
	private Composite generalSearchContainer;
	private Composite bookSearchContainer;
	private Button idcardSearchButton;
	private IGeneralSearch generalSearch;
	private Composite contentContainer;

	/**
	 * Loaded from Circulation.getResourceBundle at the start of CreateContents; every caption key
	 * in this class is looked up here.
	 */
	public ResourceBundle messages;

	/**
	 * Nothing in this class sets it to true or creates tabItemILL, so the ILL branches in initFont
	 * and initLabel do not run.
	 */
	private boolean ILLEnabled = false;
	
	/**
	 * Starts true. clearSearchValue sets it to true and getBookCheckinBarcode sets it to false.
	 * showContent opens the check-out tab when it is true and the check-in tab when it is false.
	 */
	private boolean lastPatronSearch = true;
	
	/**
	 * The session must be stored before CreateContents, which hands it to each tab composite and
	 * reads it through refreshPatronInfo.
	 */
	public CirculationContent(Composite parent, PatronSessionRecord patronSession) {
		super(parent, SWT.NONE);
		this.patronSession = patronSession;
		setLayout(new FormLayout());
		CreateContents();
	}

	public void dispose() {
		super.dispose();
	}
	protected void checkSubclass() {
	}
	/**
	 * Places every control with FormLayout, then runs the setup steps in a fixed order: tab items
	 * and composites first, then check-in as the current tab, then control properties and fonts,
	 * then labels (which also fill patron data and hide the patron panel), and permissions last.
	 */
	private void CreateContents() {
		messages = Circulation.getResourceBundle();
		
		lblCirculation = new Label(this, SWT.NONE);
		FormData formData_mainCirculationLabel = new FormData();
		formData_mainCirculationLabel.top = new FormAttachment(0, 5);
		formData_mainCirculationLabel.bottom = new FormAttachment(0, 29);
		formData_mainCirculationLabel.left = new FormAttachment(0, 5);
		formData_mainCirculationLabel.right = new FormAttachment(0, 185);
		lblCirculation.setLayoutData(formData_mainCirculationLabel);
		
		generalSearchContainer = new Composite(this, SWT.NONE);
		FormData formData_generalSearch = new FormData();
		// The general search area spans y 34 to 70. The barcode row sits 5 px below it, from y 75
		// to 99. Both start 55 px from the left and stop 5 px short of the right edge.
		formData_generalSearch.bottom = new FormAttachment(0, 70);
		formData_generalSearch.right = new FormAttachment(100, -5);
		formData_generalSearch.top = new FormAttachment(0, 34);
		formData_generalSearch.left = new FormAttachment(0, 55);
		generalSearchContainer.setLayoutData(formData_generalSearch);
		generalSearchContainer.setLayout(new FormLayout());
		
		bookSearchContainer = new Composite(this, SWT.NONE);
		FormData formData_bookSearch = new FormData();
		formData_bookSearch.left = new FormAttachment(0, 55);
		formData_bookSearch.right = new FormAttachment(100, -5);
		formData_bookSearch.top = new FormAttachment(generalSearchContainer, 5, SWT.BOTTOM);
		formData_bookSearch.bottom = new FormAttachment(generalSearchContainer, 29, SWT.BOTTOM);
		bookSearchContainer.setLayoutData(formData_bookSearch);
		bookSearchContainer.setLayout(new FormLayout());
		
		bookCheckinBarcodeLabel = new Label(bookSearchContainer, SWT.NONE);
		FormData fd_bookCheckinBarcodeLabel = new FormData();
		fd_bookCheckinBarcodeLabel.right = new FormAttachment(0, 120);
		fd_bookCheckinBarcodeLabel.bottom = new FormAttachment(100, 0);
		fd_bookCheckinBarcodeLabel.top = new FormAttachment(0, 2);
		fd_bookCheckinBarcodeLabel.left = new FormAttachment(0, 5);
		bookCheckinBarcodeLabel.setLayoutData(fd_bookCheckinBarcodeLabel);
		
		bookCheckinText = new Text(bookSearchContainer, SWT.BORDER);
		FormData fd_bookCheckinText = new FormData();
		// The barcode field's right edge is fixed at 500 px. The id-card search button follows 5
		// px to its right and has no right attachment, so it keeps its preferred width.
		fd_bookCheckinText.right = new FormAttachment(0, 500);
		fd_bookCheckinText.bottom = new FormAttachment(100, 0);
		fd_bookCheckinText.top = new FormAttachment(0, 0);
		fd_bookCheckinText.left = new FormAttachment(bookCheckinBarcodeLabel, 5, SWT.RIGHT);
		bookCheckinText.setLayoutData(fd_bookCheckinText);
		
		idcardSearchButton = new Button(bookSearchContainer, SWT.FLAT);
		FormData fd_idcardSearchButton = new FormData();
		fd_idcardSearchButton.bottom = new FormAttachment(100, 0);
		fd_idcardSearchButton.top = new FormAttachment(0, 0);
		fd_idcardSearchButton.left = new FormAttachment(bookCheckinText, 5, SWT.RIGHT);
		idcardSearchButton.setLayoutData(fd_idcardSearchButton);
		// Uses the same message key as btnThaiIdCard in the patron panel.
		idcardSearchButton.setText( messages.getString("btnThaiIdCard"));
		
		// Holds every patron-specific control and starts 5 px below the barcode row. After each
		// showContent call exactly one of this container and the barcode row is visible.
		contentContainer = new Composite(this, SWT.NONE);
		FormData fd_contentContainer = new FormData();
		fd_contentContainer.top = new FormAttachment(bookSearchContainer, 5, SWT.BOTTOM);
		fd_contentContainer.bottom = new FormAttachment(100, -5);
		fd_contentContainer.left = new FormAttachment(0, 5);
		fd_contentContainer.right = new FormAttachment(100, -5);
		contentContainer.setLayoutData(fd_contentContainer);
		contentContainer.setLayout(new FormLayout());
		
		// Caption rows stack down one column. Each row starts 5 px below the previous one and is
		// 24 px tall, so the six rows end at y 29, 58, 87, 116, 145 and 174.
		lblPatron = new Label(contentContainer, SWT.NONE);
		FormData formData_lblPatron = new FormData();
		formData_lblPatron.top = new FormAttachment(0, 5);
		formData_lblPatron.bottom = new FormAttachment(0, 29);
		formData_lblPatron.left = new FormAttachment(0, 55);
		formData_lblPatron.right = new FormAttachment(0, 165);
		lblPatron.setLayoutData(formData_lblPatron);
		
		lblBarcode = new Label(contentContainer, SWT.NONE);
		FormData formData_lblBarcode = new FormData();
		formData_lblBarcode.top = new FormAttachment(lblPatron, 5, SWT.BOTTOM);
		formData_lblBarcode.bottom = new FormAttachment(lblPatron, 29, SWT.BOTTOM);
		formData_lblBarcode.left = new FormAttachment(lblPatron, 0, SWT.LEFT);
		formData_lblBarcode.right = new FormAttachment(lblPatron, 0, SWT.RIGHT);
		lblBarcode.setLayoutData(formData_lblBarcode);
		
		lblExpDate = new Label(contentContainer, SWT.NONE);
		FormData formData_lblExpDate = new FormData();
		formData_lblExpDate.top = new FormAttachment(lblBarcode, 5, SWT.BOTTOM);
		formData_lblExpDate.bottom = new FormAttachment(lblBarcode, 29, SWT.BOTTOM);
		formData_lblExpDate.left = new FormAttachment(lblBarcode, 0, SWT.LEFT);
		formData_lblExpDate.right = new FormAttachment(lblBarcode, 0, SWT.RIGHT);
		lblExpDate.setLayoutData(formData_lblExpDate);
		
		lblPatronType = new Label(contentContainer, SWT.NONE);
		FormData formData_lblPatronType = new FormData();
		formData_lblPatronType.top = new FormAttachment(lblExpDate, 5, SWT.BOTTOM);
		formData_lblPatronType.bottom = new FormAttachment(lblExpDate, 29, SWT.BOTTOM);
		formData_lblPatronType.left = new FormAttachment(lblExpDate, 0, SWT.LEFT);
		formData_lblPatronType.right = new FormAttachment(lblExpDate, 0, SWT.RIGHT);
		lblPatronType.setLayoutData(formData_lblPatronType);
		
		lblNote = new Label(contentContainer, SWT.NONE);
		FormData formData_lblNote = new FormData();
		formData_lblNote.top = new FormAttachment(lblPatronType, 5, SWT.BOTTOM);
		formData_lblNote.bottom = new FormAttachment(lblPatronType, 29, SWT.BOTTOM);
		formData_lblNote.left = new FormAttachment(lblPatronType, 0, SWT.LEFT);
		formData_lblNote.right = new FormAttachment(lblPatronType, 0, SWT.RIGHT);
		lblNote.setLayoutData(formData_lblNote);
		
		lblIntNote = new Label(contentContainer, SWT.NONE);
		FormData formData_lblIntNote = new FormData();
		formData_lblIntNote.top = new FormAttachment(lblNote, 5, SWT.BOTTOM);
		formData_lblIntNote.bottom = new FormAttachment(lblNote, 29, SWT.BOTTOM);
		formData_lblIntNote.left = new FormAttachment(lblNote, 0, SWT.LEFT);
		formData_lblIntNote.right = new FormAttachment(lblNote, 0, SWT.RIGHT);
		lblIntNote.setLayoutData(formData_lblIntNote);
		
		// Each value sits 5 px right of its caption and matches the caption's top and bottom. The
		// name field is 355 px wide and the barcode field 205 px. Expiry and class values stretch
		// to the barcode field's right edge.
		lblPatronD = new Text(contentContainer, SWT.READ_ONLY);
		FormData formData_txtPatron = new FormData();
		formData_txtPatron.top = new FormAttachment(lblPatron, 0, SWT.TOP);
		formData_txtPatron.bottom = new FormAttachment(lblPatron, 0, SWT.BOTTOM);
		formData_txtPatron.left = new FormAttachment(lblPatron, 5, SWT.RIGHT);
		formData_txtPatron.right = new FormAttachment(lblPatron, 355, SWT.RIGHT);
		lblPatronD.setLayoutData(formData_txtPatron);
		
		lblBarcodeD = new Text(contentContainer, SWT.READ_ONLY);
		FormData formData_txtBarcode = new FormData();
		formData_txtBarcode.top = new FormAttachment(lblBarcode, 0, SWT.TOP);
		formData_txtBarcode.bottom = new FormAttachment(lblBarcode, 0, SWT.BOTTOM);
		formData_txtBarcode.left = new FormAttachment(lblBarcode, 5, SWT.RIGHT);
		formData_txtBarcode.right = new FormAttachment(lblBarcode, 205, SWT.RIGHT);
		lblBarcodeD.setLayoutData(formData_txtBarcode);
		
		lblExpDateD  = new Label(contentContainer, SWT.NONE);
		FormData formData_txtExpDate = new FormData();
		formData_txtExpDate.top = new FormAttachment(lblExpDate, 0, SWT.TOP);
		formData_txtExpDate.bottom = new FormAttachment(lblExpDate, 0, SWT.BOTTOM);
		formData_txtExpDate.left = new FormAttachment(lblExpDate, 5, SWT.RIGHT);
		formData_txtExpDate.right = new FormAttachment(lblBarcodeD, 0, SWT.RIGHT);
		lblExpDateD.setLayoutData(formData_txtExpDate);
		
		lblPatronTypeD = new Label(contentContainer, SWT.NONE);
		FormData formData_txtPatronType = new FormData();
		formData_txtPatronType.top = new FormAttachment(lblPatronType, 0, SWT.TOP);
		formData_txtPatronType.bottom = new FormAttachment(lblPatronType, 0, SWT.BOTTOM);
		formData_txtPatronType.left = new FormAttachment(lblPatronType, 5, SWT.RIGHT);
		formData_txtPatronType.right = new FormAttachment(lblBarcodeD, 0, SWT.RIGHT);
		lblPatronTypeD.setLayoutData(formData_txtPatronType);
		
		// The note value is 320 px wide, and the internal-note value copies its left and right
		// edges so the two align.
		lblNoteD  = new Label(contentContainer, SWT.NONE);
		FormData formData_txtNote = new FormData();
		formData_txtNote.top = new FormAttachment(lblNote, 0, SWT.TOP);
		formData_txtNote.bottom = new FormAttachment(lblNote, 0, SWT.BOTTOM);
		formData_txtNote.left = new FormAttachment(lblNote, 5, SWT.RIGHT);
		formData_txtNote.right = new FormAttachment(lblNote, 320, SWT.RIGHT);
		lblNoteD.setLayoutData(formData_txtNote);
		
		lblIntNoteD = new Label(contentContainer, SWT.NONE);
		FormData formData_txtIntNote = new FormData();
		formData_txtIntNote.top = new FormAttachment(lblIntNote, 0, SWT.TOP);
		formData_txtIntNote.bottom = new FormAttachment(lblIntNote, 0, SWT.BOTTOM);
		formData_txtIntNote.left = new FormAttachment(lblNoteD, 0, SWT.LEFT);
		formData_txtIntNote.right = new FormAttachment(lblNoteD, 0, SWT.RIGHT);
		lblIntNoteD.setLayoutData(formData_txtIntNote);
		
		// The photo canvas spans from the name row down to the internal-note row and is 150 px
		// wide (offsets 5 to 155). Its visibility is set at the end of CreateContents.
		lblPatronPhoto = new Canvas(contentContainer, SWT.CENTER);
		FormData formData_lblPatronPhoto = new FormData();
		formData_lblPatronPhoto.top = new FormAttachment(lblPatronD, 0, SWT.TOP);
		formData_lblPatronPhoto.bottom = new FormAttachment(lblIntNoteD, 0, SWT.BOTTOM);
		formData_lblPatronPhoto.left = new FormAttachment(lblPatronD, 5, SWT.RIGHT);
		formData_lblPatronPhoto.right = new FormAttachment(lblPatronD, 155, SWT.RIGHT);
		lblPatronPhoto.setLayoutData(formData_lblPatronPhoto);
		
		// The two note buttons are 30 px wide and sit just right of their note values.
		btnNote = new Button(contentContainer, SWT.FLAT);
		FormData formData_btnNote = new FormData();
		formData_btnNote.top = new FormAttachment(lblNoteD, 0, SWT.TOP);
		formData_btnNote.bottom = new FormAttachment(lblNoteD, 0, SWT.BOTTOM);
		formData_btnNote.left = new FormAttachment(lblNoteD, 5, SWT.RIGHT);
		formData_btnNote.right = new FormAttachment(lblNoteD, 35, SWT.RIGHT);
		btnNote.setLayoutData(formData_btnNote);
		
		btnIntNote = new Button(contentContainer, SWT.FLAT);
		FormData formData_btnIntNote = new FormData();
		formData_btnIntNote.top = new FormAttachment(lblIntNoteD, 0, SWT.TOP);
		formData_btnIntNote.bottom = new FormAttachment(lblIntNoteD, 0, SWT.BOTTOM);
		formData_btnIntNote.left = new FormAttachment(lblIntNoteD, 5, SWT.RIGHT);
		formData_btnIntNote.right = new FormAttachment(lblIntNoteD, 35, SWT.RIGHT);
		btnIntNote.setLayoutData(formData_btnIntNote);
		
		// The action buttons form an 80 px wide column right of the photo. Close is on the name
		// row and the id-card button on the barcode row. Edit sits on the expiry row, and View,
		// Debit and Print each follow 5 px below the one before.
		btnRelease = new Button(contentContainer, SWT.FLAT);
		FormData fd_btnRelease = new FormData();
		fd_btnRelease.top = new FormAttachment(lblPatronD, 0, SWT.TOP);
		fd_btnRelease.bottom = new FormAttachment(lblPatronD, 0, SWT.BOTTOM);
		fd_btnRelease.left = new FormAttachment(lblPatronPhoto, 5, SWT.RIGHT);
		fd_btnRelease.right = new FormAttachment(lblPatronPhoto, 85, SWT.RIGHT);
		btnRelease.setLayoutData(fd_btnRelease);
		
		// The password and id-card buttons are given the same position on the barcode row. The
		// password button is disabled and hidden, so only the id-card button appears there.
		btnPassword = new Button(contentContainer, SWT.FLAT);
		FormData formData_btnPassword = new FormData();
		formData_btnPassword.top = new FormAttachment(lblBarcodeD, 0, SWT.TOP);
		formData_btnPassword.bottom = new FormAttachment(lblBarcodeD, 0, SWT.BOTTOM);
		formData_btnPassword.left = new FormAttachment(lblPatronPhoto, 5, SWT.RIGHT);
		formData_btnPassword.right = new FormAttachment(lblPatronPhoto, 85, SWT.RIGHT);
		btnPassword.setLayoutData(formData_btnPassword);
		btnPassword.setEnabled(false);
		btnPassword.setVisible(false);
		
		btnThaiIdCard = new Button(contentContainer, SWT.FLAT);
		FormData formData_btnThaiIdCard = new FormData();
		formData_btnThaiIdCard.top = new FormAttachment(lblBarcodeD, 0, SWT.TOP);
		formData_btnThaiIdCard.bottom = new FormAttachment(lblBarcodeD, 0, SWT.BOTTOM);
		formData_btnThaiIdCard.left = new FormAttachment(lblPatronPhoto, 5, SWT.RIGHT);
		formData_btnThaiIdCard.right = new FormAttachment(lblPatronPhoto, 85, SWT.RIGHT);
		btnThaiIdCard.setLayoutData(formData_btnThaiIdCard);
		
		btnEdit = new Button(contentContainer, SWT.FLAT);
		FormData formData_btnEdit = new FormData();
		formData_btnEdit.top = new FormAttachment(lblExpDateD, 0, SWT.TOP);
		formData_btnEdit.bottom = new FormAttachment(lblExpDateD, 0, SWT.BOTTOM);
		formData_btnEdit.left = new FormAttachment(lblPatronPhoto, 5, SWT.RIGHT);
		formData_btnEdit.right = new FormAttachment(lblPatronPhoto, 85, SWT.RIGHT);
		btnEdit.setLayoutData(formData_btnEdit);
		
		btnView = new Button(contentContainer, SWT.FLAT);
		FormData formData_btnView = new FormData();
		formData_btnView.top = new FormAttachment(btnEdit, 5, SWT.BOTTOM);
		formData_btnView.bottom = new FormAttachment(btnEdit, 29, SWT.BOTTOM);
		formData_btnView.left = new FormAttachment(btnEdit, 0, SWT.LEFT);
		formData_btnView.right = new FormAttachment(btnEdit, 0, SWT.RIGHT);
		btnView.setLayoutData(formData_btnView);
		
		btnDebit = new Button(contentContainer, SWT.FLAT);
		FormData formData_btnDebit = new FormData();
		formData_btnDebit.top = new FormAttachment(btnView, 5, SWT.BOTTOM);
		formData_btnDebit.bottom = new FormAttachment(btnView, 29, SWT.BOTTOM);
		formData_btnDebit.left = new FormAttachment(btnView, 0, SWT.LEFT);
		formData_btnDebit.right = new FormAttachment(btnView, 0, SWT.RIGHT);
		btnDebit.setLayoutData(formData_btnDebit);
		
		btnPrint = new Button(contentContainer, SWT.FLAT);
		FormData formData_btnPrint = new FormData();
		formData_btnPrint.top = new FormAttachment(btnDebit, 5, SWT.BOTTOM);
		formData_btnPrint.bottom = new FormAttachment(btnDebit, 29, SWT.BOTTOM);
		formData_btnPrint.left = new FormAttachment(btnDebit, 0, SWT.LEFT);
		formData_btnPrint.right = new FormAttachment(btnDebit, 0, SWT.RIGHT);
		btnPrint.setLayoutData(formData_btnPrint);
		
		// The fixed top of 192 leaves an 18 px gap below the last caption row, which ends at 174.
		tabFolder = new CTabFolder(contentContainer, SWT.BORDER | SWT.FLAT);
		tabFolder.setSimple(false);
		ConfigGui.setCTabFolderOption(tabFolder, 2);
		FormData formData_tabFolder = new FormData();
		formData_tabFolder.top = new FormAttachment(0, 192);
		formData_tabFolder.bottom = new FormAttachment(100, 0);
		formData_tabFolder.left = new FormAttachment(0, 0);
		formData_tabFolder.right = new FormAttachment(100, 0);
		tabFolder.setUnselectedImageVisible(false);
		tabFolder.setUnselectedCloseVisible(false);
		tabFolder.setLayoutData(formData_tabFolder);
		 
		// Items are created in their final order. updatePermission later disposes and recreates
		// them, so these references get replaced.
		tabItemCheckOut = new CTabItem(tabFolder, SWT.NONE);
		
        tabItemCheckedOut = new CTabItem(tabFolder, SWT.NONE);
		
        tabItemCheckIn = new CTabItem(tabFolder, SWT.NONE);
		
        tabItemFines = new CTabItem(tabFolder, SWT.NONE);
		
        tabItemReserve = new CTabItem(tabFolder, SWT.NONE);

		// Each composite is built against its tab item and the shared session.
		comCheckOut = new CheckoutTabComposite(tabItemCheckOut, patronSession );
		comCheckedOut = new CheckedoutTabComposite(tabItemCheckedOut, patronSession );
		comCheckIn = new CheckinTabComposite(tabItemCheckIn, patronSession );
		comFines = new FineTabComposite(tabItemFines, patronSession );
		comReservation = new ReserveTabComposite(tabItemReserve, patronSession   );

		// The search widget reads its setup from the classpath resource named here.
		// changeRecordType('p') is called before any search runs.
		generalSearch =  GeneralSearch.createGeneralSearch(generalSearchContainer, SWT.NONE, "com/lm/circulation/maincirc/config.xml");
		generalSearch.changeRecordType('p');
		
		// Pinned to the right edge and 39 px wide, reaching from the top of the name row down to 5
		// px above the tab folder.
		statusViewer = PatronStatusComposite.createInstance(contentContainer, SWT.BORDER);
		FormData formData_statusViewer = new FormData();
		formData_statusViewer.bottom = new FormAttachment(tabFolder, -5, SWT.TOP);
		formData_statusViewer.left = new FormAttachment(100, -39);
		formData_statusViewer.right = new FormAttachment(100, 0);
		formData_statusViewer.top = new FormAttachment(lblPatronD, 0, SWT.TOP);
		statusViewer.setLayoutData(formData_statusViewer);
		
	
		// tabCurrent must be non-null before initLabel and updatePermission run, because
		// refreshTab and updatePermission both call tabCurrent.equals.
		setTabCurrent(tabItemCheckIn);
		tabFolder.setSelection(tabItemCheckIn);
		
		// Refreshes the check-in composite once at start-up, before any patron is shown.
		comCheckIn.refresh();
		
		

		// Runs after all controls exist, so this composite and each of its direct children receive
		// the configured properties.
		ConfigGui.setControlProperties(this);
		ConfigGui.setControlProperties(getChildren());

		lblCirculation.setFont(Config.getTheme().getFontHeader());
		// initLabel ends by filling patron values through refreshPatronInfo and hiding the patron
		// panel with showContent(false, false).
		initFont();
		initLabel();
		// Runs last: it disposes and rebuilds the tab items for the logged-in staff member, then
		// calls refreshAll to append counts to the titles.
		updatePermission( LmSession.getCurrentStaff());
		
		
		lblPatronD.setBackground(Config.getTheme().getBgBase());
		lblBarcodeD.setBackground(Config.getTheme().getBgBase());
		
		// The photo canvas is shown only when configuration value 8 equals "1". refreshPatronInfo
		// checks the same value before redrawing it.
		lblPatronPhoto.setVisible(LmConfig.getValue(8).equals("1"));
	}
	/**
	 * Applies the theme text font to the five tab items built in CreateContents.
	 */
	private void initFont() { 
		tabItemCheckOut.setFont(Config.getTheme().getFontText());
		tabItemCheckedOut.setFont(Config.getTheme().getFontText());
		tabItemCheckIn.setFont(Config.getTheme().getFontText());
		tabItemFines.setFont(Config.getTheme().getFontText());
		tabItemReserve.setFont(Config.getTheme().getFontText());
		if(ILLEnabled)
			tabItemILL.setFont(Config.getTheme().getFontText());
	} 
	private void initLabel() {
		lblCirculation.setText( messages.getString("lblCirculation"));
		lblPatron.setText( messages.getString("lblPatron"));
		lblBarcode.setText( messages.getString("lblBarcode"));
		lblExpDate.setText( messages.getString("lblExpDate"));
		lblPatronType.setText( messages.getString("lblPatronType"));
		lblNote.setText( messages.getString("lblNote"));
		lblIntNote.setText( messages.getString("lblIntNote"));
		btnNote.setText( messages.getString("btnNote"));
		btnIntNote.setText( messages.getString( "btnIntNote"));
		// The Close caption is a literal and not a bundle key. The ampersand marks the SWT
		// mnemonic letter.
		btnRelease.setText("&Close");
		btnPassword.setText( messages.getString("btnPassword"));
		btnThaiIdCard.setText( messages.getString("btnThaiIdCard"));
		btnEdit.setText( messages.getString("btnEdit"));
		btnView.setText( messages.getString("btnView"));
		btnDebit.setText( messages.getString("btnDebit"));
		btnPrint.setText( messages.getString("btnPrint"));
		// The barcode row takes the check-in tab's title as its caption.
		bookCheckinBarcodeLabel.setText( messages.getString("tabItemCheckIn"));
		 
		tabItemCheckOut.setText( messages.getString("tabItemCheckOut"));
        tabItemCheckedOut.setText( messages.getString("tabItemCheckedOut"));
        tabItemCheckIn.setText( messages.getString("tabItemCheckIn"));
        tabItemFines.setText( messages.getString("tabItemFines"));
        tabItemReserve.setText( messages.getString("tabItemReserve"));
		if(ILLEnabled)
			tabItemILL.setText( messages.getString("tabItemILL"));
		
		// Value fields are blanked first; refreshPatronInfo then refills them from the session.
		lblPatronD.setText("");
		lblBarcodeD.setText("");
		lblExpDateD.setText("");
		lblPatronTypeD.setText("");
		lblNoteD.setText("");
		lblIntNoteD.setText("");
		
		refreshPatronInfo();
		
		showContent(false, false);

	}
	/**
	 * Disposes every current tab item and recreates only those this staff member may use,
	 * reattaching the long-lived composites with setControl. New items are appended in the fixed
	 * order check-out, checked-out, check-in, fines, reservation. With a null staff the folder is
	 * left empty and no selection is made. refreshAll still runs and skips the disposed items.
	 */
	public void updatePermission( Staff staff ) {
		CTabItem[] tabs = tabFolder.getItems();
		for( int i = 0; i <tabs.length; i++ )
		{
			if( tabs[i]==null )
				continue;
			if( !tabs[i].isDisposed() )
				tabs[i].dispose();
		}
		
		if( staff!=null ){
		//check out
		if( staff.checkPermission(300)){
			// The check runs against the old, already disposed item before the field is
			// overwritten. If that item was current, tabCurrent moves to its replacement, so the
			// selection survives the rebuild.
			boolean selected = tabCurrent.equals(tabItemCheckOut);
			tabItemCheckOut = new CTabItem(tabFolder, SWT.NONE);
			tabItemCheckOut.setText( messages.getString("tabItemCheckOut"));
			tabItemCheckOut.setControl(comCheckOut );
			if( selected )
				tabCurrent = tabItemCheckOut;
		}
		//checked out
		if( staff.checkPermission(301)){
			boolean selected = tabCurrent.equals(tabItemCheckedOut);
			tabItemCheckedOut = new CTabItem(tabFolder, SWT.NONE);
		    tabItemCheckedOut.setText( messages.getString("tabItemCheckedOut"));
		    tabItemCheckedOut.setControl( comCheckedOut );
			if( selected )
				tabCurrent = tabItemCheckedOut;
		}
		//check in
		if( staff.checkPermission(306)){
			boolean selected = tabCurrent.equals(tabItemCheckIn);
			tabItemCheckIn = new CTabItem(tabFolder, SWT.NONE);
		    tabItemCheckIn.setText( messages.getString("tabItemCheckIn"));
		    tabItemCheckIn.setControl( comCheckIn );
			if( selected )
				tabCurrent = tabItemCheckIn;
		}
		//fineRecord
		if( staff.checkPermission( new Permission( new int[]{307, 308, 309, 310} ),false)){
			boolean selected = tabCurrent.equals(tabItemFines);
			tabItemFines = new CTabItem(tabFolder, SWT.NONE);
		    tabItemFines.setText( messages.getString("tabItemFines"));
		    tabItemFines.setControl( comFines );
			if( selected )
				tabCurrent = tabItemFines;
		}
		//reservation
		if( staff.checkPermission(312)){
			boolean selected = tabCurrent.equals(tabItemReserve);
			tabItemReserve = new CTabItem(tabFolder, SWT.NONE);
		    tabItemReserve.setText( messages.getString("tabItemReserve"));
		    tabItemReserve.setControl( comReservation );
			if( selected )
				tabCurrent = tabItemReserve;
		}
		
		// If the current tab was not recreated, the first remaining tab is selected instead. An
		// empty folder gets no selection.
		if( !tabCurrent.isDisposed()){
			tabFolder.setSelection( tabCurrent );
		}else
			if( tabFolder.getItemCount()>0 ) 
				tabFolder.setSelection(0);

		}
		refreshAll();
		
	}
	
	/**
	 * Copies the session's patron and patron class into the detail fields, runs PatronVerify on
	 * them and turns the returned override codes into block and warning entries in statusViewer.
	 * Codes b, u, m, e, f, r and o each add a block. When f, r or o is absent, a warning is added
	 * instead if the patron owes money, holds reservations or has overdue items. It then refreshes
	 * the current tab and enables buttons from permissions and the verify result.
	 */
	public void refreshPatronInfo( ) {
		 PatronRecord patron = patronSession.getPatronRecord();
		 PatronClassRecord ptnClass = patronSession.getPatronClassRecord();
		// bind field
		lblPatronD.setText( patron.getTitle()+" "+patron.getFname()+" "+patron.getLname());
		lblBarcodeD.setText( patron.getBarcode() );
		if( patron.getExp_date() != null )
			lblExpDateD.setText( DateOperator.toDateLocaleString( patron.getExp_date()) );
		else lblExpDateD.setText( "");
		// The patron type shows the class name followed by its id in parentheses.
		lblPatronTypeD.setText( ptnClass.getName()+"("+ptnClass.getPtnClassId()+")" );
		lblNoteD.setText( patron.getNote() );
		lblIntNoteD.setText( patron.getInt_note() );
		
		if(LmConfig.getValue(8).equals("1"))
			lblPatronPhoto.redraw();

		statusViewer.clear();
		ArrayList<PatronStatus> warnList = new ArrayList<PatronStatus>();
		ArrayList<PatronStatus> blockList = new ArrayList<PatronStatus>();
		
		// A null verify result shows an error dialog and logs it. The status strip then stays
		// empty, the current tab is not refreshed here, and the edit, view, debit and id-card
		// buttons are disabled.
		PatronVerify ptnVerify = new PatronVerify(new CirculationRecord( patron , ptnClass )) ;
		CircOverride verifyPatron = ptnVerify.verify();
		if( verifyPatron==null ){
			 StringBuffer error=  new StringBuffer("Cannot compute overdue fine and/or invalid patron class. ");
			 Messenger.error(getShell(),"Patron verify is null", error.toString() );
			 if( patron!=null )
				 error.append(patron.toString());
			 Logger.getLogger(getClass()).error( error.toString());
		}
		 else {

			if( verifyPatron.hasCode('b')){
					// Each block entry pairs its code with the override description plus the
					// figures behind it. For code m that is current checkouts over the class loan
					// limit, as in "5/5".
					blockList.add( new PatronStatus('b', CircOverride.getOverrideDescription('b')));
			 }
			 if( verifyPatron.hasCode('u')){
				blockList.add( new PatronStatus('u', CircOverride.getOverrideDescription('u')+" "+patron.getBlock_until()));
			 }
			 if( verifyPatron.hasCode('m')){
				blockList.add( new PatronStatus('m', CircOverride.getOverrideDescription('m')+" "+patron.getCur_chkout()+"/"+ptnClass.getMax_All_Loan()));
			 }
			 if( verifyPatron.hasCode('e')){
				blockList.add( new PatronStatus('e', CircOverride.getOverrideDescription('e')+" "+patron.getExp_date()));
			 }
			 // The total adds the owed amount to the overdue fine computed from the checked-out
			 // items and the session's 'o' circulation records. It is used only in the f block
			 // text. With 20 owed and 15 overdue, the text shows 35.0 followed by the class's fine
			 // block limit.
			 double totalfine = patron.getOwed()+
			 FineCalculation.getOverDueFine(patronSession.getCheckedOutItems(),
					patronSession.getCircTranRecords('o'));
			 
			 if( verifyPatron.hasCode('f')){
				blockList.add( new PatronStatus('f', CircOverride.getOverrideDescription('f')+" "+totalfine+"/"+ptnClass.getMax_Fine_Block() ));
			 }else 
				 if( patron.getOwed()>0){
					String tips = CirculationMessage.getCommonMessage("Patron.hasfine");
				 warnList.add( new PatronStatus( CircOverride.getPatronOverrideImageName('f').replaceAll("max",""),tips.replaceAll("\\?",String.valueOf( patron.getOwed() )) ));
				 }
			 if( verifyPatron.hasCode('r')){
				blockList.add( new PatronStatus('r', CircOverride.getOverrideDescription('r')+" "+patron.getCur_reserve()+"/"+ptnClass.getMax_Reserve() ));
			 }else
				 if( patron.getCur_reserve()>0){
						String tips = CirculationMessage.getCommonMessage("Patron.hasres");
				 warnList.add( new PatronStatus( CircOverride.getPatronOverrideImageName('r').replaceAll("max",""),tips.replaceAll("\\?",String.valueOf( patron.getCur_reserve() )) ));
				 }

			 // Without an o block, checked-out items are compared with the system date and each
			 // one due before now is counted. With three items of which two are past due, the
			 // warning text shows 2 in place of "?".
			 if( !verifyPatron.hasCode('o')){
				Timestamp currentDate = new Timestamp(CircSession.getSystemDate().getTime());
				ArrayList<ItemTitleRecord> items = patronSession.getCheckedOutItems(); 
				int countOdue = 0;
				for( int i = 0; i<items.size(); i++){
					if( items.get(i).getDue_date().before( currentDate ) )
						countOdue++;
				}
				if( countOdue>0){
					String tips = CirculationMessage.getCommonMessage("Patron.hasodue");
					 warnList.add( new PatronStatus( CircOverride.getPatronOverrideImageName('o').replaceAll("max",""),tips.replaceAll("\\?",String.valueOf( countOdue )) ));
				}
					
			 }else
				blockList.add( new PatronStatus('o', CircOverride.getOverrideDescription('o')+patron.getHigh_odue()+"/"+ptnClass.getMax_Odue_Block() ));
			 
			 // Warnings are added before blocks. If neither list produced an entry, a single OK
			 // status with a blank code is shown.
			 statusViewer.addAll(warnList);
			 statusViewer.addAll(blockList);
			 
			 if( statusViewer.getList().size()==0 )
				 statusViewer.add( new PatronStatus(' ' ,"OK" ) );
		if( tabCurrent != tabItemILL)
		refreshTab(false);
		 }
		 
		 // Edit, debit and id-card need permission 127, and view needs 126. All four also need a
		 // non-null verify result.
		 boolean editPatron127 = LmSession.hasPermission(127) && (verifyPatron!=null); 
		 
			btnThaiIdCard.setEnabled( editPatron127);
			btnEdit.setEnabled( editPatron127);
			btnView.setEnabled( LmSession.hasPermission(126) && (verifyPatron!=null));
			btnDebit.setEnabled( editPatron127);
		
	}
	
	/**
	 * Only records the tab; callers select it in the folder themselves.
	 */
	public void setTabCurrent(CTabItem tabCurrent) {
		this.tabCurrent = tabCurrent;
	}
	
	/**
	 * With bypass false, only the composite whose tab equals tabCurrent refreshes. With bypass
	 * true, every live tab's composite refreshes. tabIsValid skips items that updatePermission
	 * disposed and did not recreate.
	 */
	public void refreshTab( boolean bypass){
		
		if(tabIsValid(tabItemCheckOut) &&  (tabCurrent.equals( tabItemCheckOut ) || bypass )){
			comCheckOut.refresh();
		}
		if(tabIsValid(tabItemCheckedOut) && (tabCurrent.equals( tabItemCheckedOut ) || bypass )){
			comCheckedOut.refresh();
		}
		if(tabIsValid(tabItemCheckIn) && (tabCurrent.equals( tabItemCheckIn ) || bypass )){
			comCheckIn.refresh();
		}
		if(tabIsValid(tabItemFines) && (tabCurrent.equals( tabItemFines ) || bypass )){
			comFines.refresh();
		}
		if(tabIsValid(tabItemReserve) && (tabCurrent.equals( tabItemReserve ) || bypass )){
			comReservation.refresh();
		}
		 
	}
	
	
	/**
	 * This class attaches no handlers of its own to the action buttons. Each of these methods only
	 * adds the caller's listener to one control.
	 */
	public void addPrintSelectionListener(SelectionListener listener) {
		btnPrint.addSelectionListener(listener);
	}

	public void addDebitSelectionListener(SelectionListener listener) {
		btnDebit.addSelectionListener(listener);
	}

	public void addViewSelectionListener(SelectionListener listener) {
		btnView.addSelectionListener(listener);
	}

	public void addEditSelectionListener(SelectionListener listener) {
		btnEdit.addSelectionListener(listener);
	}

	public void addIntNoteSelectionListener(SelectionListener listener) {
		btnIntNote.addSelectionListener(listener);
	}

	public void addNoteSelectionListener(SelectionListener listener) {
		btnNote.addSelectionListener(listener);
	}

	public void addPasswordSelectionListener(SelectionListener listener) {
		btnPassword.addSelectionListener(listener);
	}

	public void addThaiIdCardSelectionListener(SelectionListener listener) {
		btnThaiIdCard.addSelectionListener(listener);
	}

	public void addReleaseSelectionListener(SelectionListener listener) {
		btnRelease.addSelectionListener(listener);
	}

	/**
	 * Search results reach the caller through listeners on the general search widget.
	 */
	public void addSearchListener(ISearchListener listener ){
		generalSearch.addSearchListener(listener);
	}
	 
    public void addFolderSelectionListener(SelectionListener listener){
        tabFolder.addSelectionListener(listener);
    }

	/**
	 * A selection listener on a single-line SWT Text receives widgetDefaultSelected when Enter is
	 * pressed in the field.
	 */
	public void addBookCheckinBarcodeListener(SelectionListener listener){
		bookCheckinText.addSelectionListener(listener);
	}
	
	public void addIdcardSearchButtonListener(SelectionListener listener){
		idcardSearchButton.addSelectionListener(listener);
	}
	
 
	/**
	 * Returns the photo canvas. This class draws nothing on it and only calls redraw from
	 * refreshPatronInfo.
	 */
	public Canvas getImageViewer( ) {
		return lblPatronPhoto;
	}
	
 
	
	/**
	 * Appends a figure to each tab title. The three item tabs get their item counts and the
	 * reservation tab its record count. The fines tab gets the sum of unpaid amounts, so unpaid
	 * 12.5 and 7.5 give 20, formatted by StringOperator.
	 */
	public void refreshAll() { 
		refreshTabTitle(tabItemCheckOut, String.valueOf(patronSession.getCheckOutItems().size() ));
		refreshTabTitle(tabItemCheckedOut, String.valueOf(patronSession.getCheckedOutItems().size() ));
		refreshTabTitle(tabItemCheckIn, String.valueOf(patronSession.getCheckInItems().size() ));
		ArrayList<FineRecord> fineList = patronSession.getFineRecordList();
		double fine = 0;
		for( int i =0 ; i<fineList.size(); i++){
			FineRecord record = fineList.get(i);
			fine = fine+record.getUnpaid();
		}
		 
		refreshTabTitle(tabItemFines, StringOperator.toDecimalString( fine, false));
		refreshTabTitle(tabItemReserve, String.valueOf(patronSession.getReservationRecordList().size() ));
	}
	/**
	 * False for null or disposed items. It guards tab access because updatePermission can dispose
	 * items without recreating them.
	 */
	private boolean tabIsValid(CTabItem tabitem){
		if( tabitem == null )
			return false;
		if( tabitem.isDisposed())
			return false;
		return true;
	}
	/**
	 * Cuts the title at its first '-' and appends '-' plus the value, so repeated calls replace
	 * the figure instead of stacking it. "Fines-0" with "20" becomes "Fines-20".
	 */
	private void refreshTabTitle(CTabItem tabitem,String size ){
		if(tabIsValid(tabitem))
			{	
			String prepare = tabitem.getText();
			int idx = prepare.indexOf('-');
			if( idx > -1 )
			prepare = prepare.substring(0,idx);
			 tabitem.setText( prepare+"-"+size );
			 
			
			}
	}
	
 
	/**
	 * Shows the patron panel when show is true, or the barcode row when it is false. When showing
	 * the panel, it selects check-out after a patron search or check-in after a barcode check-in,
	 * then switches to fines if showTabFine is set, and finally refreshes the selected tab. Each
	 * selection is skipped if that tab was removed for lack of permission.
	 */
	public void showContent(boolean show, boolean showTabFine){
		contentContainer.setVisible(show);
		bookSearchContainer.setVisible(!show);
		 
		if( !show){
			 // With the patron panel hidden, focus goes to the barcode field.
			 bookCheckinText.setFocus();
		}
		else{ 
			
			if( lastPatronSearch ){
				if( tabIsValid(tabItemCheckOut)){
					tabFolder.setSelection( tabItemCheckOut );
					setTabCurrent( tabItemCheckOut );
					comCheckOut.setFocus();
				}
			}else{
				if( tabIsValid(tabItemCheckIn)){
					tabFolder.setSelection( tabItemCheckIn );
					setTabCurrent( tabItemCheckIn );
					comCheckIn.setFocus();
				}
			}
			if( showTabFine ){
				if( tabIsValid(tabItemFines)){
					tabFolder.setSelection( tabItemFines );
					setTabCurrent( tabItemFines );
					comFines.setFocus();
				}
			}
			
			refreshTab(false);
		}
	}
 	 
	/**
	 * Clears the general search inputs and makes the next showContent(true) open the check-out
	 * tab.
	 */
	public void clearSearchValue(){
		generalSearch.clearSearchGUI();
		lastPatronSearch = true;
	}

	/**
	 * Returns the entered barcode and empties the field, so a second call returns an empty string
	 * until new text is typed. It also makes the next showContent(true) open the check-in tab.
	 */
	public String getBookCheckinBarcode(){
		String str   = bookCheckinText.getText();
		bookCheckinText.setText("");
		lastPatronSearch = false;
		return str; 
	}
	
	/**
	 * Runs an exact full-name search through the general search widget. The name is appended to
	 * the expression text as given.
	 */
	public void searchPatronFullname(String fullnameWithSpace){
		generalSearch.setSearchExpression( SearchExpression.createSearchExpression("p:INDEX:FULLNAME:EXACT:"+fullnameWithSpace));
		generalSearch.search();
	}
}
