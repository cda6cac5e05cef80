/*
 * Builds the circulation screen and coordinates it. A tab folder holds three tabs: patron
 * circulation, main check-in and in-library-usage check-in, and the folder's composite becomes the
 * control of the context's parent tab. The constructor starts a new PatronSession, passes the
 * session to CirculationContent and then wires listeners. Patron search, item-barcode lookup and
 * smartcard reading all end by loading a patron into that shared session through
 * PatronSession.LoadPatron, then showing or hiding the content. The integer state field records
 * the result of the last operation: its sign decides whether content is shown, and its digits pick
 * a message key in reportState. Per-patron buttons act on the session's current patron record, and
 * the class also implements the LmComponent lifecycle of show, close, permission update and dirty
 * check.
 */
package com.lm.circulation.maincirc;

import com.lm.LmComponent;
import com.lm.LmComponentContext;
import com.lm.circulation.checkin.ui.CheckinComposite;
import com.lm.circulation.checkin.ui.InlibusageCheckinComposite;
import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.circulation.common.impl.PatronSession;
import com.lm.circulation.common.impl.ThaiIdCardConnector;
import com.lm.circulation.common.model.ItemTitleRecord;
import com.lm.circulation.common.model.PatronRecord;
import com.lm.circulation.common.model.PatronSessionRecord;
import com.lm.circulation.maincirc.impl.MainCircAction;
import com.lm.circulation.maincirc.impl.PatronSelectionDialog;
import com.lm.circulation.maincirc.ui.CirculationContent;
import com.lm.circulation.maincirc.ui.PatronNoteDialog;
import com.lm.circulation.maincirc.ui.SetDebitDialog;
import com.lm.circulation.maincirc.ui.SetPasswordDialog;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmConfig;
import com.lm.common.db.DbConfig;
import com.lm.common.dboperator.bean.Staff;
import com.lm.common.generalsearch.IGeneralSearch;
import com.lm.common.generalsearch.ISearchListener;
import com.lm.common.io.SmartcardReader;
import com.lm.common.lmoperator.text.UTF8tool;
import com.lm.common.lmoperator.view.ImageOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.dialog.ThreadWaitingDialog;
import com.lm.common.recordmetadata.SearchRecField;

import java.sql.ResultSet;
import java.util.ResourceBundle;

import javax.smartcardio.CardException;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * It's main class for circulation module. This class works as coordinator
 * beetween linked models.
 */
public class Circulation implements LmComponent {

    /**
     * Tab indexes that match the order in which the constructor creates the three tab items;
     * loadSession compares its fromTab argument against MAIN_CHECKIN_TAB to decide whether to
     * switch back to the patron tab.
     */
    public static final int PATRON_CIRC_TAB = 0;
    public static final int MAIN_CHECKIN_TAB = 1;
    public static final int INLIBUSAGE_CHECKIN_TAB = 2;

    /**
     * Session model taken from PatronSession right after startSession; every patron-specific
     * listener reads the current patron record through this reference.
     */
    private PatronSessionRecord patronSession;
    protected CirculationContent content = null;
    protected CheckinComposite checkin = null;
    protected InlibusageCheckinComposite inlibusageCheckin = null;
    /**
     * Photo cache kept in static fields, so every Circulation instance shares it: oldPhoto holds
     * the URL of the picture now held in image, which is already scaled to the viewer size.
     */
    private static String oldPhoto = "";
    private static Image image = null;
    /**
     * Result code of the last operation: positive for success, negative for failure. reportState
     * uses its absolute value as a message bundle key, and several listeners pass state > 0 to
     * showContent.
     */
    private int state = 320000;

    /**
     * Static, so each constructor call replaces the bundle that getResourceBundle, reportState and
     * the dialogs use for all instances.
     */
    protected static ResourceBundle messages = null;
    /**
     * Becomes true once close has run; isClosed reports it.
     */
    private boolean closed = false;

    private LmComponentContext context = null;

    /**
     * It's main tab folder used as tab control.
     */
    private CTabFolder tabFolder;
    /**
     * It's patron-circulation tab item used as tab control.
     */
    private CTabItem patronTabItem;
    /**
     * It's main checkin tab item used as tab control.
     */
    private CTabItem checkinTabItem;
    /**
     * It's in lib usage checkin tab item used as tab control.
     */
    private CTabItem inlibusageCheckinTabItem;

    /**
     * It's a constructor for this class. It create a {@link PatronSession} and
     * set a tab for this module.
     * 
     * @param context
     *            the context reference that maintain by coordinator. This
     *            reference will use for store reference for add listener at some
     *            point.
     */
    public Circulation(Composite parent, LmComponentContext context) {
        // Kept for later use, because reportState, show and close all reach the parent tab and its
        // folder through this context.
        this.context = context;

        // Loaded before anything else, since PatronSelectionDialog, reportState and the card
        // listeners read keys from messages; the locale comes from Config.
        messages = ResourceBundle.getBundle(
                "com.lm.circulation.maincirc.message.ResourceBundle",
                Config.getLocale());

        // Reset PatronSession for start a new session.
        PatronSession.startSession();

        // Set reference for Patron Session model.
        this.patronSession = PatronSession.getSession();

        // Create Composite & set layout - Form
        Composite mainComposite = new Composite(parent, SWT.NONE);
        mainComposite.setLayout(new FormLayout());

        // Create tab folder - It's must wrapped by composite - Form
        tabFolder = new CTabFolder(mainComposite, SWT.FLAT | SWT.BORDER);
        // Both sides are attached at 0% and 100% with zero offset, so the tab folder fills the
        // whole main composite.
        FormData fd_tab = new FormData();
        fd_tab.top = new FormAttachment(0, 0);
        fd_tab.bottom = new FormAttachment(100, 0);
        fd_tab.left = new FormAttachment(0, 0);
        fd_tab.right = new FormAttachment(100, 0);
        tabFolder.setLayoutData(fd_tab);

        // Non-simple mode draws curved tabs; images and close buttons appear only on the selected
        // tab, and ConfigGui then applies the shared folder options.
        tabFolder.setSimple(false);
        tabFolder.setUnselectedImageVisible(false);
        tabFolder.setUnselectedCloseVisible(false);
        ConfigGui.setCTabFolderOption(tabFolder, 1);

        // Body
        patronTabItem = new CTabItem(tabFolder, SWT.NONE);
        // Items are created in the order given by PATRON_CIRC_TAB, MAIN_CHECKIN_TAB and
        // INLIBUSAGE_CHECKIN_TAB; the labels are fixed English text, not bundle keys.
        patronTabItem.setText("Patron-Circulation");

        checkinTabItem = new CTabItem(tabFolder, SWT.NONE);
        checkinTabItem.setText("Main-Checkin");

        inlibusageCheckinTabItem = new CTabItem(tabFolder, SWT.NONE);
        inlibusageCheckinTabItem.setText("In Lib Usage-Checkin");

        // Selecting the check-in tab refreshes that composite and gives it focus. The listener
        // reads the checkin field, which is assigned further down in this constructor.
        tabFolder.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (tabFolder.getSelection().equals(checkinTabItem)) {
                    checkin.refresh();
                    checkin.setFocus();
                }
            }
        });

        // Create body
        this.content = new CirculationContent(tabFolder, this.patronSession); // patron-circulation
        // Each composite is created with the tab folder as parent and then bound to its item; the
        // check-in composite also receives this Circulation instance.
        patronTabItem.setControl(content);

        this.checkin = new CheckinComposite(tabFolder, this); // main-checkin
        checkinTabItem.setControl(checkin);

        this.inlibusageCheckin = new InlibusageCheckinComposite(tabFolder); // inlibusage-checkin
        inlibusageCheckinTabItem.setControl(inlibusageCheckin);

        // Add references to context.
        context.addChildReference(this.content);
        context.addChildReference(this.checkin);
        context.addChildReference(this.inlibusageCheckin);

        // Add action listener
        addSelectionListener();

        // Set updater for this session.
        PatronSession.setViewRelated(this.content);
        // The session's related view is set before the first full refresh, so refreshAll runs
        // against the content just created for this session.
        this.content.refreshAll();

        // Force a refresh of the current tab.
        refreshTab(true);

        // At the end of constructor set control for parent component as
        // CTabFolder.
        context.getParentTab().setControl(mainComposite);
    }

    /**
     * Get current message bundle.
     * 
     * @return message bundle.
     */
    public static ResourceBundle getResourceBundle() {
        // Returns the bundle loaded by the most recent constructor call, or null if no Circulation
        // has been built yet.
        return messages;
    }

    /**
     * It's added action listeners to all element maintain in this view.
     */
    private void addSelectionListener() {

        // Records the inner tab the user picked in the content, then refreshes according to that
        // tab instead of forcing a refresh.
        content.addFolderSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                content.setTabCurrent((CTabItem) e.item);
                refreshTab(false);
            }
        });

        content.addSearchListener(new ISearchListener() {

            @Override
            public void searchBegin(IGeneralSearch currentGeneralSearch) {
                Logger.getLogger(this.getClass()).info("SEARCH BEGIN");
                Logger.getLogger(this.getClass()).info(
                        "EXPRESSION=>"
                                + currentGeneralSearch.getSearchExpression());
                // Holds a failure code while the search runs; searchDone or searchError always
                // replaces it.
                state = -320010;
            }

            @Override
            public void searchDone(IGeneralSearch currentGeneralSearch) {// Retrieve
                                                                         // result
                Logger.getLogger(this.getClass()).info("SEARCH DONE");
                ResultSet rs = currentGeneralSearch.getResultSet();
                // A null result set is stored as the positive code 320001, so the showContent call
                // below receives true.
                if (rs == null) { // Result null => Result empty.
                    state = 320001;
                } else {
                    PatronSelectionDialog ptnSelect = new PatronSelectionDialog(
                            content.getShell(), rs, messages);
                    String ptnid = ptnSelect.open();
                    // Only a purely numeric id is parsed. Null from a cancelled dialog, or text
                    // such as "12a", sets a failure code and leaves the session untouched.
                    if ((ptnid == null) || (!ptnid.matches("\\d+"))) {
                        // Selection cancelled or no valid patron id.
                        state = -320001;
                    } else {
                        // PATRON_CIRC_TAB is passed, so loadSession does not switch tabs or call
                        // showContent itself; the showContent call below handles display.
                        state = loadSession(
                                Integer.parseInt(ptnid), PATRON_CIRC_TAB);
                    }
                }
                // showMessage is false, so no dialog appears; the outcome shows only through the
                // content being shown or hidden.
                reportState(state, false);
                content.clearSearchValue();
                // Show or hide content base on circulation result are success
                // or failed.
                content.showContent(state > 0, false);
                // The statement behind the result set is released only after the selection dialog
                // has finished reading it.
                DbConfig.getInstance().releaseStatement(rs);
            }

            @Override
            public void searchError(IGeneralSearch currentGeneralSearch,
                    String errorMessage) {
                Logger.getLogger(this.getClass()).error(errorMessage);
                state = -320002;
                // Shown as an error dialog: the minus sign is dropped, so the bundle key looked up
                // is "320002".
                reportState(state, true);
            }
        });

        content.addBookCheckinBarcodeListener(new SelectionAdapter() {
            public void widgetDefaultSelected(SelectionEvent e) {
                ItemTitleRecord record;
                // Starts from the failure code; only a found item whose patron loads successfully
                // replaces it with the success code.
                state = -320003;
                record = ModelDbConnector
                        .retrieveItem(content.getBookCheckinBarcode());
                if (record != null) {
                    // The patron attached to the scanned item becomes the session patron, so
                    // scanning a loaned item's barcode opens its borrower.
                    if (PatronSession.LoadPatron(record.getPtnid())) {
                        // Setup message
                        PatronSession.refreshPatronInfo();

                        int ptnMsg = PatronSession.getSession()
                                .getPatronRecord().getPtn_msg();

                        // PTN_MSG -1 means the patron has no message, so no popup is shown.
                        if (ptnMsg != -1) {
                            // Any other code is turned into text with getRecFieldCodeEngDesc for
                            // field PTN_MSG of record type 'p' and shown as an information popup.
                            Messenger.info(content.getShell(),
                                    SearchRecField.getInstance()
                                            .getRecFieldCodeEngDesc('p',
                                                    "PTN_MSG",
                                                    String.valueOf(ptnMsg)));
                        }

                        // Success code, so the showContent call below shows the loaded patron.
                        state = 320000;
                    }
                }
                content.showContent(state > 0, false);
                reportState(state, false);
            }
        });

        content.addIdcardSearchButtonListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                String NOCARD = "No card present";
                // Single-element arrays let the reader thread write results that this handler
                // reads after the dialog returns; a slot still equal to NOCARD means that value
                // was never read.
                final String[] patronFullname = new String[] { NOCARD };
                final String[] patronCardId = new String[] { NOCARD };
                final String[] patronAddress = new String[] { NOCARD };
                // Card reading runs on its own thread while ThreadWaitingDialog shows a progress
                // message; the thread only fills the arrays and touches no widgets.
                Thread cardSearchThread = new Thread() {
                    public void run() {
                        SmartcardReader reader = null;
                        try {
                            reader = new SmartcardReader();
                            // Get name
                            patronFullname[0] = reader.getCitizenTHName().trim();
                            // Counts the spaces in the name; with more than one, everything up to
                            // and including the first space is dropped. For example "A B C"
                            // becomes "B C", while "B C" is kept.
                            if (patronFullname[0].replaceAll("[^ ]", "")
                                    .length() > 1) {
                                patronFullname[0] = patronFullname[0]
                                        .substring(patronFullname[0]
                                                .indexOf(" ") + 1);
                            }
                            // Get citizen id
                            patronCardId[0] = reader.getCitizenID().trim();
                            // Get address
                            patronAddress[0] = reader.getCitizenAddress().trim();
                        } catch (CardException ex) {
                            // A CardException leaves the values not yet read at NOCARD; the
                            // finally block still disconnects the reader.
                            Logger.getLogger(Circulation.class).error(
                                    "Card may has some problem,", ex);
                        } finally {
                            if (reader != null) {
                                try {
                                    // Disconnect errors are only logged, so a read that already
                                    // succeeded still counts.
                                    reader.cardDisconnect();
                                } catch (Exception ex) {
                                    Logger.getLogger(Circulation.class).error(
                                            "Card may has some problem,", ex);
                                }
                            }
                        }
                    }
                };
                ThreadWaitingDialog dialog = new ThreadWaitingDialog(
                        content.getShell(), "ID Card", "Smartcard reading...");
                // The dialog result is unboxed to decide whether the lookup below runs.
                boolean end = (Boolean) dialog.open(cardSearchThread);
                Logger.getLogger(Circulation.class).debug("Card read END");
                // Checked before end: if no citizen id was read, the user sees an error and
                // nothing else happens, whatever the dialog returned.
                if (patronCardId[0].equals(NOCARD)) {
                    Messenger.error(content.getShell(),
                            messages.getString("MSG_ERROR_NO_CARD"));
                    return;
                }
                if (end) {
                    boolean openSession = false;
                    // The card id is tried first; a match opens the session with no further
                    // questions.
                    int ptnId = ThaiIdCardConnector
                            .findPatronIdByCardId(patronCardId[0]);
                    if (ptnId != -1) {
                        // ID Card found, open session immediately.
                        openSession = true;
                    } else {
                        // Find patron by name.
                        ptnId = ThaiIdCardConnector
                                .findPatronIdByFullname(patronFullname[0]);
                        // If neither the card id nor the trimmed name matches, the user is told,
                        // and openSession stays false.
                        if (ptnId == -1) {
                            // Not found.
                            Messenger.info(content.getShell(), messages
                                    .getString("MSG_INFO_CARD_NOTFOUND")
                                    + patronFullname[0]);
                        } else {
                            // Found patron ID
                            int ask = Messenger.askWithCancel(
                                    content.getShell(), "",
                                    patronFullname[0]
                                            + messages
                                                    .getString("MSG_ASK_CARD_NOTREGISTERED"));
                            // CANCEL opens the session without registering the card. YES and NO
                            // both register it, and only YES also stores the card's address.
                            if (ask == SWT.CANCEL) {
                                openSession = true;
                            } else {
                                if (ThaiIdCardConnector.registerCard(ptnId,
                                        patronCardId[0])) {
                                    // The address is stored only if the answer was YES and the
                                    // address was actually read, meaning it is non-empty and not
                                    // the NOCARD sentinel.
                                    if (ask == SWT.YES
                                            && patronAddress[0] != null
                                            && patronAddress[0].length() > 0
                                            && !patronAddress[0].equals(NOCARD)) {
                                        if (ThaiIdCardConnector.registerUpdateAddress(ptnId,
                                                UTF8tool.getString(patronAddress[0], 512))) {
                                            openSession = true;
                                        } else {
                                            // A failed address update keeps the session closed
                                            // even though the card was registered.
                                            openSession = false;
                                        }
                                    } else {
                                        openSession = true;
                                    }
                                } else {
                                    Messenger.error(
                                            content.getShell(),
                                            messages.getString("MSG_ERROR_CARD_NOTREGISTERED"));
                                    // A failed card registration is reported but the found
                                    // patron's session still opens.
                                    openSession = true;
                                }
                            }
                        }
                    }
                    // Open session when conditions are met.
                    if (openSession) {
                        // Same load sequence as the barcode path: load the patron, refresh the
                        // session's patron info, show the patron message unless it is -1, then set
                        // the success code.
                        if (PatronSession.LoadPatron(ptnId)) {
                            // Setup message
                            PatronSession.refreshPatronInfo();
                            int ptnMsg = PatronSession.getSession().getPatronRecord().getPtn_msg();
                            if (ptnMsg != -1) {
                                Messenger.info(
                                        content.getShell(),
                                        SearchRecField.getInstance()
                                                .getRecFieldCodeEngDesc('p',
                                                        "PTN_MSG",
                                                        String.valueOf(ptnMsg)));
                            }
                            state = 320000;
                        } else {
                            // Failure code, so the content is hidden.
                            state = -320003;
                        }
                        // Show or hide content base on circulation result are
                        // success
                        // or failed.
                        content.showContent(state > 0, false);
                        reportState(state, false);
                    }
                }
            }
        });

        content.addNoteSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                PatronRecord pr = patronSession.getPatronRecord();
                // A null record or patron id 0 counts as no patron loaded, so the button does
                // nothing; the other patron buttons use the same guard.
                if (pr == null || pr.getPtnid() == 0) {
                    return;
                }
                // The same dialog is opened in mode "EditNote" here and "EditIntNote" in the next
                // listener.
                new PatronNoteDialog(content.getShell(), "EditNote",
                        PatronSession.getSession().getPatronRecord()).open();
            }
        });
        content.addIntNoteSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                PatronRecord pr = patronSession.getPatronRecord();
                if (pr == null || pr.getPtnid() == 0) {
                    return;
                }
                new PatronNoteDialog(content.getShell(), "EditIntNote",
                        PatronSession.getSession().getPatronRecord()).open();
            }
        });

        content.addEditSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                PatronRecord pr = patronSession.getPatronRecord();
                if (pr == null || pr.getPtnid() == 0) {
                    return;
                }
                // After the edit dialog closes, the patron is reloaded by id and the session info
                // refreshed, so the view shows the edited values.
                MainCircAction.editPatron(content.getShell(), pr);
                PatronSession.LoadPatron(pr.getPtnid());
                PatronSession.refreshPatronInfo();
            }
        });

        content.addViewSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                PatronRecord pr = patronSession.getPatronRecord();
                if (pr == null || pr.getPtnid() == 0) {
                    return;
                }
                MainCircAction.viewPatron(content.getShell(), patronSession
                        .getPatronRecord());
            }
        });

        content.addDebitSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                PatronRecord pr = patronSession.getPatronRecord();
                if (pr == null || pr.getPtnid() == 0) {
                    return;
                }
                // The debit dialog works from the patron id alone, not the whole record.
                SetDebitDialog sd = new SetDebitDialog(content.getShell(),
                        pr.getPtnid());
                sd.open();
                reportState(state, false);
            }
        });

        // Draw the patron photo, scaled to the image viewer, when photos are
        // enabled.
        if (LmConfig.getValue(8).equals("1")) {
            // The paint listener is added only if config value 8 is "1" when the screen is built;
            // changing the value later does not add or remove it.
            content.getImageViewer().addPaintListener(new PaintListener() {

                @Override
                public void paintControl(PaintEvent e) {
                    PatronRecord pr = patronSession.getPatronRecord();
                    if (pr != null && pr.getPhoto_url() != null
                            && pr.getPhoto_url().trim().length() != 0) {
                        Logger.getLogger(Circulation.class).debug(
                                "try to load image");
                        try {
                            // The picture is reloaded and rescaled only when the URL changes. A
                            // later resize of the viewer keeps the old scale until another
                            // patron's photo is loaded.
                            if (!oldPhoto.equals(pr.getPhoto_url())) {
                                oldPhoto = pr.getPhoto_url();
                                if (image != null) {
                                    image.dispose();
                                    image = null;
                                }
                                Image loaded = ImageOperator.getImage(pr.getPhoto_url());
                                // The pixel data is copied and the loaded image disposed at once.
                                // The copy is scaled to the viewer's current bounds without
                                // keeping aspect ratio, so a 120x160 viewer always gets a 120x160
                                // image.
                                ImageData t = loaded.getImageData();
                                loaded.dispose();
                                image = new Image(content.getDisplay(), t
                                        .scaledTo(content.getImageViewer()
                                                .getBounds().width, content
                                                .getImageViewer().getBounds().height));
                            }
                            if (image != null) {
                                // Checked again on every paint, so the image is drawn only while
                                // the config value is still "1".
                                if (LmConfig.getValue(8)
                                        .equals("1")) {
                                    content.getImageViewer().setVisible(true);
                                    e.gc.drawImage(image, 0, 0);
                                }
                            }
                        } catch (Exception e1) {
                            // A failed load is printed and nothing is drawn. oldPhoto already
                            // holds the new URL, so the next paint does not retry that URL.
                            e1.printStackTrace();
                        }
                    } else {
                        // With no patron or no photo URL, the cached image is disposed and
                        // oldPhoto reset, so the next photo is always reloaded.
                        if (image != null) {
                            image.dispose();
                        }
                        image = null;
                        oldPhoto = "";
                        // The viewer is hidden when no record exists or a patron with a positive
                        // id has no photo; a record with id 0 leaves visibility as it is.
                        if (pr == null || pr.getPtnid() > 0) {
                            content.getImageViewer().setVisible(false);
                        }
                    }
                }
            });
        }

        content.addPrintSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                PatronRecord pr = patronSession.getPatronRecord();
                if (pr == null || pr.getPtnid() == 0) {
                    return;
                }
                Messenger.info(content.getShell(), "SelectionEvent",
                        "Print.");
            }
        });

        content.addPasswordSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                PatronRecord pr = patronSession.getPatronRecord();
                if (pr == null || pr.getPtnid() == 0) {
                    return;
                }
                // The password dialog gets the current session record, read again from
                // patronSession.
                SetPasswordDialog sp = new SetPasswordDialog(content.getShell(),
                        patronSession.getPatronRecord());
                sp.open();
            }
        });

        content.addThaiIdCardSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Unlike the search-panel card button, this one needs a loaded patron, because the
                // card is registered to that patron.
                PatronRecord pr = patronSession.getPatronRecord();
                if (pr == null || pr.getPtnid() == 0) {
                    return;
                }
                String NOCARD = "No card present";
                final String[] patronFullname = new String[] { NOCARD };
                final String[] patronCardId = new String[] { NOCARD };
                final String[] patronAddress = new String[] { NOCARD };
                Thread cardSearchThread = new Thread() {
                    public void run() {
                        SmartcardReader reader = null;
                        try {
                            reader = new SmartcardReader();
                            // Get name
                            patronFullname[0] = reader.getCitizenTHName().trim();
                            if (patronFullname[0].replaceAll("[^ ]", "")
                                    .length() > 1) {
                                patronFullname[0] = patronFullname[0]
                                        .substring(patronFullname[0]
                                                .indexOf(" ") + 1);
                            }
                            // Get citizen id
                            patronCardId[0] = reader.getCitizenID().trim();
                            // Get address
                            patronAddress[0] = reader.getCitizenAddress().trim();
                        } catch (CardException ex) {
                            Logger.getLogger(Circulation.class).error(
                                    "Card may has some problem,", ex);
                        } finally {
                            if (reader != null) {
                                try {
                                    reader.cardDisconnect();
                                } catch (Exception ex) {
                                    Logger.getLogger(Circulation.class).error(
                                            "Card may has some problem,", ex);
                                }
                            }
                        }
                    }
                };
                ThreadWaitingDialog dialog = new ThreadWaitingDialog(
                        content.getShell(), "ID Card", "Smartcard reading...");
                boolean end = (Boolean) dialog.open(cardSearchThread);
                Logger.getLogger(Circulation.class).debug("Card read END");
                if (patronCardId[0].equals(NOCARD)) {
                    Messenger.error(content.getShell(),
                            messages.getString("MSG_ERROR_NO_CARD"));
                    return;
                }
                if (end) {
                    int ptnId = ThaiIdCardConnector
                            .findPatronIdByCardId(patronCardId[0]);
                    // Registration is offered only when the card is unknown and its name equals
                    // the patron's first and last name joined by one space. First "A" and last "B"
                    // need the card name "A B" after the trimming done in the reader thread.
                    if (ptnId == -1
                            && patronFullname[0] != null
                            && (pr.getFname() + " " + pr.getLname())
                                    .equals(patronFullname[0])) {
                        // Card not registered yet, register it for the current
                        // patron session.
                        int ask = Messenger.askWithCancel(
                                content.getShell(), "", patronFullname[0]
                                        + messages
                                                .getString("MSG_ASK_CARD_REGISTER"));
                        // Cancelling leaves the card unregistered and shows nothing.
                        if (ask == SWT.CANCEL) {
                            // pass
                        } else {
                            if (ThaiIdCardConnector.registerCard(
                                    pr.getPtnid(), patronCardId[0])) {
                                // YES also saves the card's address; NO registers the card only.
                                if (ask == SWT.YES
                                        && patronAddress[0].length() > 0
                                        && !patronAddress[0].equals(NOCARD)) {
                                    if (ThaiIdCardConnector.registerUpdateAddress(
                                            pr.getPtnid(),
                                            UTF8tool.getString(patronAddress[0], 512))) {
                                        Messenger
                                                .info(content.getShell(),
                                                        messages.getString("MSG_INFO_CARD_REGISTERED"));
                                    } else {
                                        Messenger.error(content
                                                .getShell(), messages
                                                .getString("MSG_ERROR_CARD_NOTREGISTERED"));
                                    }
                                } else {
                                    Messenger.info(content.getShell(),
                                            messages.getString("MSG_INFO_CARD_REGISTERED"));
                                }
                            } else {
                                Messenger.error(content.getShell(),
                                        messages.getString("MSG_ERROR_CARD_NOTREGISTERED"));
                            }
                        }
                    } else if (ptnId != -1 && ptnId != pr.getPtnid()) {
                        // The card is already registered to a different patron, so the user is
                        // only warned and nothing changes.
                        Messenger.warn(content.getShell(), messages
                                .getString("MSG_INFO_CARD_REGISTEREDANOTHER"));
                    } else if (ptnId == pr.getPtnid()) {
                        // The card already belongs to this patron; answering YES refreshes the
                        // stored address from the card.
                        int ask = Messenger.ask(
                                content.getShell(),
                                messages.getString("MSG_ASK_ALREADY_REGISTERED"));
                        if (ask == SWT.YES && patronAddress[0] != null
                                && patronAddress[0].length() > 0
                                && !patronAddress[0].equals(NOCARD)) {
                            if (ThaiIdCardConnector.registerUpdateAddress(
                                    ptnId,
                                    UTF8tool.getString(patronAddress[0], 512))) {
                                Messenger
                                        .info(content.getShell(),
                                                messages.getString("MSG_INFO_CARD_REGISTERED"));
                            } else {
                                Messenger.info(content.getShell(),
                                        messages.getString("MSG_ERROR_CARD_NOTREGISTERED"));
                            }
                        }
                    }
                }
            }
        });

        content.addReleaseSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Ends the session by clearing the session and its patron and patron-class records
                // in place, so the same objects stay shared with the content, then hides the
                // content.
                patronSession.clear();
                patronSession.getPatronRecord().clear();
                patronSession.getPatronClassRecord().clear();
                content.showContent(false, false);
            }
        });
    }

    /**
     * Load patron's record and its patron-classes for new session
     * 
     * @param ptnid
     *            patron id for load patron model
     * @param fromTab
     *            from tab who invoke this function.
     * @return state of this operation
     */
    public int loadSession(int ptnid, int fromTab) {
        // Loads the patron into the shared session. On success it refreshes the patron info and
        // shows the patron message unless the code is -1.
        if (PatronSession.LoadPatron(ptnid)) {
            // Setup message
            PatronSession.refreshPatronInfo();

            int ptnMsg = PatronSession.getSession().getPatronRecord()
                    .getPtn_msg();

            if (ptnMsg != -1) {
                Messenger
                        .info(content.getShell(), SearchRecField.getInstance()
                                .getRecFieldCodeEngDesc('p', "PTN_MSG",
                                        String.valueOf(ptnMsg)));
            }

            state = 320000;
            // When called for the main check-in tab, the content is shown and the patron tab
            // selected.
            if (fromTab == MAIN_CHECKIN_TAB) {
                content.showContent(true, true);
                tabFolder.setSelection(patronTabItem);
            }
        } else {
            state = -320003;
        }
        // The result is stored in the state field and also returned, so callers and later
        // listeners see the same code.
        return state;
    }

    /**
     * It's deligate method to refresh tab in specific conditions.
     * 
     * @param bypass
     *            true is forcing refresh current tab, otherwise is refresh
     *            according to current tab's index.
     */
    private void refreshTab(boolean bypass) {
        // Passes the call to CirculationContent, which decides what to refresh.
        content.refreshTab(bypass);
    }

    /**
     * Show the state of this execution in a message box when showMessage is
     * true.
     * 
     * @param state
     *            state of execution.
     * @param showMessage
     *            show state of execution as message.
     */
    private void reportState(int state, boolean showMessage) {

        // With showMessage false this method has no effect.
        if (showMessage) {
            int style = SWT.ICON_INFORMATION | SWT.OK;
            String code = String.valueOf(state);
            if (state < 0) {
                // A negative code loses its minus sign and gets an error icon, so -320002 and
                // 320002 look up the same key "320002"; a missing key makes getString throw
                // MissingResourceException.
                code = code.substring(1);
                style = SWT.ICON_ERROR | SWT.OK;
            }
            // The dialog's parent is the shell of the folder that holds this module's tab.
            Messenger.showCustom(context.getParentTab().getParent()
                    .getShell(), style, "",
                    messages.getString(code));
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lm.LmComponent#show()
     */
    @Override
    public void show() {
        // Brings this module's tab to the front of its folder, scrolls it into view, then
        // refreshes by the current inner tab.
        context.getParentTab().getParent().setSelection(context.getParentTab());
        context.getParentTab().getParent().showSelection();
        refreshTab(false);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lm.LmComponent#close()
     */
    @Override
    public int close() {
        closed = true;
        if (closed) {
            // The parent tab is disposed only if it still exists, so calling close twice still
            // returns 1.
            if (!context.getParentTab().isDisposed()) {
                context.getParentTab().dispose();
            }

            return 1;
        }

        return 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lm.LmComponent#isClosed()
     */
    @Override
    public boolean isClosed() {
        // True only after close has been called.
        return closed;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lm.LmComponent#updatePermission(Staff)
     */
    @Override
    public void updatePermission(Staff staff) {
        // Permission changes go to CirculationContent.
        content.updatePermission(staff);
    }

    @Override
    public boolean checkDirty() {
        // Reports no unsaved changes.
        return false;
    }
}
