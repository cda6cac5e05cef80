/*
 * Hosts the system validation screen inside the component's parent tab. The constructor loads a
 * message bundle for the language and country from Config, creates one SetOfValidation and then
 * builds a MainComposite on it. Every label lookup through getString reads that bundle, so the
 * bundle must be loaded before any view is created. close() disposes the parent tab if it is still
 * live and returns 1.
 */
package com.lm.management.validation;

import com.lm.LmComponent;
import com.lm.LmComponentContext;
import com.lm.common.config.Config;
import com.lm.common.dboperator.bean.Staff;
import com.lm.management.validation.model.SetOfValidation;
import com.lm.management.validation.ui.MainComposite;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.widgets.Composite;

public class SystemValidation implements LmComponent {

	private boolean closed = false;
	private LmComponentContext context = null;

	// Resource Bundle
	private static ResourceBundle messages = null;

	private Composite parent;

	private MainComposite view;

	private SetOfValidation validations;

	public SystemValidation(Composite parent, LmComponentContext context) {

		// The bundle is static, so each new instance replaces it for every caller of getString.
		messages = ResourceBundle.getBundle(
				"com.lm.management.validation.message.Message", new Locale(
						Config.getLanguage(), Config.getCountry()));
		this.parent = parent;
		this.context = context;
		// This one set is shared with the view, whose start listener clears and refills its result
		// and summary lists.
		this.validations = new SetOfValidation();
		// Must run last, because it needs parent, context and validations to be assigned.
		this.createContents();
	}

	@Override
	public int close() {
		closed = true;
		if (closed) {
			if (!context.getParentTab().isDisposed()) {
				context.getParentTab().dispose();
			}
			return 1;
		} else {
			return -1;
		}
	}

	@Override
	public boolean isClosed() {
		return closed;
	}
	@Override
	public void updatePermission(Staff staff) {

	}
	@Override
	public void show() {
		context.getParentTab().getParent().setSelection(context
				.getParentTab());
		context.getParentTab().getParent().showSelection();
	}

	private void createContents() {
		this.view = new MainComposite(this.parent, this.validations);
		context.getParentTab().setControl(this.view);
	}

	@Override
	public boolean checkDirty() {
		return false;
	}

	/**
	 * This method returns the message in the Message.properties according to
	 * the given String.
	 * 
	 * @param key
	 *            The String to get the proper message from Message.properties.
	 * @return The instructive message of data type java.lang.String
	 */
	public static String getString(String key) {
		// messages stays null until a SystemValidation has been constructed, and ResourceBundle
		// throws MissingResourceException for an unknown key.
		return messages.getString(key);
	}
}
