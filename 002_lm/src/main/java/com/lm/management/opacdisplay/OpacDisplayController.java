/*
 * Hosts an OPAC display editor made of two tabs, a brief display and a full display, inside the
 * tab that the component context supplies, and saves both tabs to the database. The constructor
 * loads the message bundle, builds the view and its two tabs, and wires the view's Save button to
 * a confirm-then-addData path. close asks the same question with a Cancel option and disposes the
 * parent tab unless the user cancels. addData writes each tab's bib and item tables through
 * DBConnector, then calls the configured OPAC refresh URL and logs its reply.
 */
package com.lm.management.opacdisplay;

import com.lm.LmComponent;
import com.lm.LmComponentContext;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.dboperator.bean.Staff;
import com.lm.common.misc.Messenger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

public class OpacDisplayController implements LmComponent {
	// COMPONENT DATA
	private boolean closed = false;
	private LmComponentContext context = null;
	private OpacDisplayView view = null;
	private ScrollableBrief briefDisplay;
	private ScrollableFull fullDisplay;
	/**
	 * Static and assigned in the constructor, so every instance shares the bundle that the most
	 * recent constructor loaded.
	 */
	static ResourceBundle messages;
	/**
	 * Static, so it is shared by all instances; addData sets it to true, and while it is true
	 * neither the Save button nor close asks to save.
	 */
	static boolean isSave = false;
	private Composite parent;

	public OpacDisplayController(final Composite parent,
			final LmComponentContext context) {
		this.context = context;
		this.parent = parent;
		// Loaded before the tabs are built because createBriefTab and createFullTab read their tab
		// labels from this bundle.
		messages = ResourceBundle.getBundle(
				"com.lm.management.opacdisplay.message.MessagesBundle",
				new Locale(Config.getLanguage(), Config.getCountry()));
		view = new OpacDisplayView(parent, SWT.NONE);
		createBriefTab();
		createFullTab();
		// Index 0 is the brief tab, since createBriefTab adds its item to the folder first.
		view.getMainFolder().setSelection(0);
		view.addSaveSelectionListenner(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				if ((briefDisplay.isChange() || fullDisplay.isChange())
						&& !isSave) {
					final int response = Messenger.showCustom(null, SWT.ICON_QUESTION
							| SWT.YES | SWT.NO, messages
							.getString("TITLE_MSG_CONFIRM"), messages
							.getString("MSG_CONFIRMSAVE"));
					if (response == SWT.YES) {
						addData();
					}
				}
			}
		});
		this.context.getParentTab().setControl(view);
	}

	private void createBriefTab() {
		final CTabItem briefTabItem = new CTabItem(view.getMainFolder(),
				SWT.NONE);
		briefTabItem.setText(messages.getString("label_briefDisplay"));
		briefDisplay = new ScrollableBrief(view.getMainFolder(),
				SWT.V_SCROLL);
		briefTabItem.setControl(briefDisplay);
	}

	private void createFullTab() {
		final CTabItem fullTabItem = new CTabItem(view.getMainFolder(),
				SWT.NONE);
		fullTabItem.setText(messages.getString("label_fullDisplay"));
		fullDisplay = new ScrollableFull(view.getMainFolder(),
				SWT.V_SCROLL);
		fullTabItem.setControl(fullDisplay);
	}

	/********************************* LmComponent Interface ****************************/

	@Override
	public void show() {
		context.getParentTab().getParent()
				.setSelection(context.getParentTab());
		context.getParentTab().getParent().showSelection();

	}

	/**
	 * Returns -1 when the user cancels, which leaves the tab open, and 1 otherwise; on Yes the
	 * data is saved before the tab is disposed, and on No the changes are dropped.
	 */
	@Override
	public int close() {
		int saveConfirm = 0;
		if (!isSave && (briefDisplay.isChange() || fullDisplay.isChange())) {
			saveConfirm = Messenger.showCustom(parent.getShell(),
					SWT.YES | SWT.CANCEL | SWT.NO | SWT.ICON_QUESTION,
					messages.getString("TITLE_MSG_CONFIRM"), messages
							.getString("MSG_CONFIRMSAVE"));
			if (saveConfirm == SWT.CANCEL) {
				closed = false;
				saveConfirm = -1;
			} else {
				if (saveConfirm == SWT.YES) {
					addData();
				}
				closed = true;
				saveConfirm = 1;
			}
		} else {
			closed = true;
			saveConfirm = 1;
		}
		// The isDisposed check stops a second call to close from disposing the tab again.
		if (closed && !context.getParentTab().isDisposed()) {
			context.getParentTab().dispose();
		}
		return saveConfirm;
	}

	@Override
	public boolean isClosed() {
		return closed;
	}

	@Override
	public void updatePermission(final Staff staff) {
	}

	@Override
	public boolean checkDirty() {
		return false;
	}

	/**
	 * Add data to database
	 */
	private void addData() {
		if (LmSession.hasPermission(213)) {
			isSave = true;
			// The first argument selects which display the rows belong to: "b" for the brief tab
			// and "f" for the full tab, each followed by that tab's bib and item table data.
			DBConnector.setOpacDisplay("b", briefDisplay.composite.bibComposite
					.getTableData(),
					briefDisplay.composite.itemComposite.getTableData());
			DBConnector.setOpacDisplay("f", fullDisplay.composite.bibComposite
					.getTableData(),
					fullDisplay.composite.itemComposite.getTableData());
			Messenger.showCustom(null, SWT.ICON_INFORMATION | SWT.OK, messages.getString("TITLE_MSG_CONFIRM"), messages
					.getString("MSG_SAVECOMPLETE"));
		} else {
			Messenger.showCustom(null, SWT.ICON_INFORMATION | SWT.OK, messages.getString("TITLE_MSG_WARNING"), messages
					.getString("MSG_DONTPERMIT"));
		}
		// This refresh request runs after either branch above, whether or not the save was
		// permitted; the connect timeout of 15000 ms limits the wait, and each line of the reply
		// is only logged at debug level.
		try {
			final URL aURL = new URL(Config.getOptionOpac()
					.getPathRefreshMetadata());
			final URLConnection urlConn = aURL.openConnection();
			urlConn.setConnectTimeout(15000);

			final BufferedReader in = new BufferedReader(new InputStreamReader(
					urlConn.getInputStream()));

			try {
				String inputLine;
				while ((inputLine = in.readLine()) != null) {
					Logger.getLogger(this.getClass()).debug(inputLine);
				}
			} finally {
				// Closing in finally releases the stream even when readLine throws, and that
				// IOException then reaches the catch below.
				in.close();
			}
		} catch (final MalformedURLException e) {
			final String msg = messages.getString("MSG_REFRESH_OPAC_ERROR");
			Logger.getLogger(this.getClass()).error(msg, e);
			Messenger.error(parent.getShell(), msg);
		} catch (final IOException e) {
			final String msg = messages.getString("MSG_REFRESH_OPAC_ERROR");
			Logger.getLogger(this.getClass()).error(msg, e);
			Messenger.error(parent.getShell(), msg);
		}
	}
}
