/*
 * Builds an SWT form for creating, copying, editing or viewing one vendor, and moves data between
 * its widgets and a VendorRecord. The constructor lays out every widget with FormLayout, fills the
 * combos from record-field code lists and a currency table, applies the vendor-code config switch,
 * and then locks fields according to the mode. fillData pushes a record into the widgets and
 * selects combo items by matching stored codes. getDataFromUI reads the widgets back into a new
 * record. Each combo stores its codes as widget data keyed by the displayed text, and both
 * directions depend on that mapping.
 */
package com.lm.acquisition.vendor.management.ui;

import com.lm.acquisition.common.record.VendorRecord;
import com.lm.common.config.Config;
import com.lm.common.config.LmConfig;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.recordmetadata.RecFieldCodeRecord;
import com.lm.common.recordmetadata.SearchRecField;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The composite holds no record of its own, only widgets and the mode fixed at construction. A
 * caller wanting another mode has to build a new instance, and every button action is supplied
 * from outside through the add...Listener methods.
 */
public class NewEditComposite extends Composite {

	// 0: new (copy), 1: edit, 2: view
	private int mode;	

	/**
	 * Both groups sit in the same 50-pixel band just below info_group, so showing both at once
	 * would stack them. The constructor hides both; setViewMode reveals password_group, and
	 * showLengthGroupBtn reveals lenght_group.
	 */
	protected Group lenght_group, password_group;
	/**
	 * Sits at the left of that same band. Pressing it hides the button and shows lenght_group in
	 * its place. It starts hidden, and setViewMode hides it again.
	 */
	private Button showLengthGroupBtn; 

	/**
	 * Read-only. It holds "New" for a fresh vendor, the plain id for an existing one, or "Copy "
	 * followed by the id when copying. getDataFromUI parses this text back, so only the plain
	 * numeric form produces a real id.
	 */
	protected Text vendorID;
	/**
	 * Read-only combos whose items are descriptions. The code for each item is stored as widget
	 * data under the item's own text by loadComboItems.
	 */
	protected Combo vencode, vencode2, vendortype;
	/**
	 * country takes a typed country code. country_desc is the read-only description beside it,
	 * filled by fillData. deliver_len is one of the four day-count fields in lenght_group.
	 */
	protected Text country, country_desc, deliver_len;
	protected Combo currency;
	/**
	 * These and deliver_len are converted with Integer.valueOf in getDataFromUI, so each must hold
	 * a whole number by the time the record is read back.
	 */
	protected Text latelen, rushlen, repeatlen, discount;
	protected Combo language;

	protected Text vendorName;
	protected Text accountNum;
	protected Combo commPref;
	protected Text taxID, contactName, address1, address2;
	protected Text phone1, phone2, fax, email, url;
	protected Text note, internalNote;
	protected Button btnResetPassword;
	protected Button btnSave;
	protected Button btnCancel;

	/**
	 * Kept as fields because showHideVencodeCombo hides the two vendor-code labels and re-attaches
	 * lblCommPref after the layout has been built.
	 */
	Label lblUrl, lblVenCode1, lblVenCode2, lblCommPref;

	/**
	 * Display texts for the language combo. loadComboItems maps index 0 to code "t" and index 1 to
	 * "e", so reordering this array changes which code is saved for each text.
	 */
	private String[] language_items = new String[] { "ไทย", "English" };

	/**
	 * Shared layout sizes in pixels: the gap between rows and columns, the standard label width,
	 * and the row height. Every ordinary row is text_height tall with v_spacing between rows.
	 */
	private int v_spacing = 5;
	private int h_spacing = 5;
	private int text_lenght = 120;
	private int text_height = 23;

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public NewEditComposite(Composite parent, int style, int mode, ResourceBundle messages) {
		// mode is expected to be 0, 1 or 2. Any other value skips both setViewMode and setEditMode
		// and leaves every field editable, as in mode 0. messages must contain every Text.* key
		// used below, because ResourceBundle.getString throws MissingResourceException for an
		// absent key.
		super(parent, style);
		this.mode = mode;

		// The composite uses FormLayout so that info_group, the optional groups and the buttons
		// can be positioned relative to one another's edges instead of fixed coordinates.
		this.setLayout(new FormLayout());

		// info_group
		Group info_group = new Group(this, SWT.NONE);
		info_group.setLayout(new FormLayout());
		FormData fd_info_group = new FormData();
		// info_group has a fixed height. Its top is 7 pixels and its bottom 490 pixels from the
		// composite's top, and it is inset 5 pixels on each side; FormAttachment(100, -5) means
		// the full width minus 5.
		fd_info_group.top = new FormAttachment(0, 7);
		fd_info_group.bottom = new FormAttachment(0, 490);
		fd_info_group.left = new FormAttachment(0, 5);
		fd_info_group.right = new FormAttachment(100, -5);
		info_group.setLayoutData(fd_info_group);
		info_group.setText(messages.getString("Text.VendorInfo"));

		// lenght_group
		lenght_group = new Group(this, SWT.NONE);
		lenght_group.setLayout(new FormLayout());
		FormData fd_lenght_group = new FormData();
		// Top is 7 pixels and bottom 57 pixels below info_group's bottom edge, giving a 50-pixel
		// band that password_group also uses.
		fd_lenght_group.top = new FormAttachment(info_group, 7, SWT.BOTTOM);
		fd_lenght_group.bottom = new FormAttachment(info_group, 57, SWT.BOTTOM);
		fd_lenght_group.left = new FormAttachment(0, 5);
		fd_lenght_group.right = new FormAttachment(100, -5);
		lenght_group.setLayoutData(fd_lenght_group);
		lenght_group.setText(messages.getString("Text.ClaimLenght"));
		lenght_group.setVisible(false);
		
		// 27 pixels tall (7 to 34 below info_group) and spanning x = 5 to x = 110, in the top-left
		// corner of the band that lenght_group fills once shown.
		showLengthGroupBtn = new Button(this, SWT.NONE);
		FormData fd_showLengthGroupBtn = new FormData();
		fd_showLengthGroupBtn.top = new FormAttachment(info_group, 7, SWT.BOTTOM);
		fd_showLengthGroupBtn.bottom = new FormAttachment(info_group, 34, SWT.BOTTOM);
		fd_showLengthGroupBtn.left = new FormAttachment(0, 5);
		fd_showLengthGroupBtn.right = new FormAttachment(0, 110);
		showLengthGroupBtn.setLayoutData(fd_showLengthGroupBtn);
		showLengthGroupBtn.setText("Show Length");
		showLengthGroupBtn.setVisible(false);

		// password_group
		password_group = new Group(this, SWT.NONE);
		password_group.setLayout(new FormLayout());
		FormData fd_password_group = new FormData();
		// Same attachments as lenght_group, so the reset-password band replaces the length band in
		// view mode rather than adding a second row.
		fd_password_group.top = new FormAttachment(info_group, 7, SWT.BOTTOM);
		fd_password_group.bottom = new FormAttachment(info_group, 57, SWT.BOTTOM);
		fd_password_group.left = new FormAttachment(0, 5);
		fd_password_group.right = new FormAttachment(100, -5);
		password_group.setLayoutData(fd_password_group);
		password_group.setText(messages.getString("Text.WebPassword"));
		password_group.setVisible(false);

		// ------------- Left Column -------------------------
		// ------------- Vendor ID -------------------------
		Label lblId = new Label(info_group, SWT.NONE);
		FormData fd_lblId  = new  FormData();
		// First row of the left column, measured from the group's client area. Example: top at
		// v_spacing = 5, bottom at text_height + v_spacing = 28, left at 5, right at text_lenght +
		// h_spacing = 125.
		fd_lblId.top = new  FormAttachment(0, v_spacing);
		fd_lblId.bottom = new  FormAttachment(0,  text_height + v_spacing);
		fd_lblId.left = new  FormAttachment(0, h_spacing);
		fd_lblId.right = new  FormAttachment(0,  text_lenght + h_spacing);
		lblId.setLayoutData(fd_lblId);
		lblId.setText(messages.getString("Text.VendorID"));

		vendorID = new Text(info_group, SWT.BORDER);
		vendorID.setEditable(false);
		FormData fd_vendorID = new FormData();
		// Each input copies its label's top and bottom, so a label and its field always share one
		// row height; the field starts h_spacing to the right of the label.
		fd_vendorID.top = new  FormAttachment(lblId, 0, SWT.TOP);
		fd_vendorID.bottom = new  FormAttachment(lblId, 0, SWT.BOTTOM);
		fd_vendorID.left = new  FormAttachment(lblId, h_spacing, SWT.RIGHT);
		// The left column ends 10 pixels before the group's midpoint. The right column's labels
		// start 10 pixels after it, leaving a 20-pixel gutter between the columns.
		fd_vendorID.right = new  FormAttachment(50,  - 10);
		vendorID.setLayoutData(fd_vendorID);
		vendorID.setText("New");

		// ------------- Tax ID -------------------------
		Label lblTaxPayerId = new Label(info_group, SWT.NONE);
		FormData fd_lblTaxPayerId = new FormData();
		fd_lblTaxPayerId.top = new  FormAttachment(lblId, 0, SWT.TOP);
		fd_lblTaxPayerId.bottom = new  FormAttachment(lblId, 0, SWT.BOTTOM);
		// Right-column labels span from the midpoint + 10 to the midpoint + 130, matching the
		// 120-pixel width of the left labels.
		fd_lblTaxPayerId.left = new  FormAttachment(50, + 10);
		fd_lblTaxPayerId.right = new  FormAttachment(50,  text_lenght + 10);
		lblTaxPayerId.setLayoutData(fd_lblTaxPayerId);
		lblTaxPayerId.setText(messages.getString("Text.TaxID"));

		taxID = new Text(info_group, SWT.BORDER);
		FormData fd_taxID = new  FormData();
		fd_taxID.top = new  FormAttachment(lblTaxPayerId, 0, SWT.TOP);
		fd_taxID.bottom = new  FormAttachment(lblTaxPayerId, 0, SWT.BOTTOM);
		fd_taxID.left = new  FormAttachment(lblTaxPayerId, h_spacing, SWT.RIGHT);
		fd_taxID.right = new  FormAttachment(100,  - h_spacing);
		taxID.setLayoutData(fd_taxID);

		// ------------- Name -------------------------
		Label lblName = new Label(info_group, SWT.NONE);
		FormData fd_lblName = new  FormData();
		// Each later left-column label hangs from the label above: top v_spacing below it and
		// bottom text_height + v_spacing below it. This gives 23-pixel rows with 5-pixel gaps, and
		// changing one row shifts every row beneath it.
		fd_lblName.top = new  FormAttachment(lblId, v_spacing, SWT.BOTTOM);
		fd_lblName.bottom = new  FormAttachment(lblId, text_height + v_spacing, SWT.BOTTOM);
		fd_lblName.left = new  FormAttachment(lblId, 0, SWT.LEFT);
		fd_lblName.right = new  FormAttachment(lblId, 0, SWT.RIGHT);
		lblName.setLayoutData(fd_lblName);
		lblName.setText(messages.getString("Text.Name"));

		vendorName = new Text(info_group, SWT.BORDER);
		FormData fd_vendorName = new  FormData();
		fd_vendorName.top = new  FormAttachment(lblName, 0, SWT.TOP);
		fd_vendorName.bottom = new  FormAttachment(lblName, 0, SWT.BOTTOM);
		// Left-column fields reuse vendorID's left and right edges through the chain of fields
		// above them, so resizing vendorID resizes the whole column.
		fd_vendorName.left = new  FormAttachment(vendorID, 0, SWT.LEFT);
		fd_vendorName.right = new  FormAttachment(vendorID, 0, SWT.RIGHT);
		vendorName.setLayoutData(fd_vendorName);

		// ------------- Vendor Type -------------------------

		Label lblVendorType = new Label(info_group, SWT.NONE);
		FormData fd_lblVendorType = new  FormData();
		// Right-column labels take their top and bottom from the left label in the same row, and
		// their left and right edges from the right-column label above.
		fd_lblVendorType.top = new  FormAttachment(lblName, 0, SWT.TOP);
		fd_lblVendorType.bottom = new  FormAttachment(lblName, 0, SWT.BOTTOM);
		fd_lblVendorType.left = new  FormAttachment(lblTaxPayerId,0, SWT.LEFT);
		fd_lblVendorType.right = new  FormAttachment(lblTaxPayerId, 0, SWT.RIGHT);
		lblVendorType.setLayoutData(fd_lblVendorType);
		lblVendorType.setText(messages.getString("Text.Type"));

		// Read-only, so the user can only pick one of the descriptions that loadComboItems adds.
		// setViewMode disables it rather than relying on this style.
		vendortype = new Combo(info_group, SWT.BORDER | SWT.READ_ONLY);

		FormData fd_vendortype = new  FormData();
		fd_vendortype.top = new  FormAttachment(lblVendorType, 0, SWT.TOP);
		fd_vendortype.bottom = new  FormAttachment(lblVendorType, 0, SWT.BOTTOM);
		fd_vendortype.right = new  FormAttachment(taxID, 0, SWT.RIGHT);
		fd_vendortype.left = new  FormAttachment(taxID, 0, SWT.LEFT);
		vendortype.setLayoutData(fd_vendortype);

		// ------------- Country -------------------------
		Label lblContry = new Label(info_group, SWT.NONE);
		FormData fd_lblContry = new  FormData();
		fd_lblContry.top = new  FormAttachment(lblName, v_spacing, SWT.BOTTOM);
		fd_lblContry.bottom = new  FormAttachment(lblName, text_height + v_spacing, SWT.BOTTOM);
		fd_lblContry.left = new  FormAttachment(lblName, 0, SWT.LEFT);
		fd_lblContry.right = new  FormAttachment(lblName, 0, SWT.RIGHT);
		lblContry.setLayoutData(fd_lblContry);
		lblContry.setText(messages.getString("Text.Country"));

		country = new Text(info_group, SWT.BORDER);
		FormData fd_country = new  FormData();
		fd_country.top = new  FormAttachment(lblContry, 0, SWT.TOP);
		fd_country.bottom = new  FormAttachment(lblContry, 0, SWT.BOTTOM);
		fd_country.left = new  FormAttachment(vendorName, 0, SWT.LEFT);
		// country is only 33 pixels wide, measured from vendorName's left edge. The rest of the
		// row is left for country_desc.
		fd_country.right = new  FormAttachment(vendorName, 33, SWT.LEFT);
		country.setLayoutData(fd_country);

		// Description shown next to the code. It cannot be typed into; fillData and the caller's
		// country listeners are what change it.
		country_desc = new Text(info_group, SWT.BORDER | SWT.READ_ONLY);
		FormData fd_country_desc = new  FormData();
		fd_country_desc.top = new  FormAttachment(lblContry, 0, SWT.TOP);
		fd_country_desc.bottom = new  FormAttachment(lblContry, 0, SWT.BOTTOM);
		fd_country_desc.left = new  FormAttachment(country, h_spacing, SWT.RIGHT);
		fd_country_desc.right = new  FormAttachment(vendorName, 0, SWT.RIGHT);
		country_desc.setLayoutData(fd_country_desc);

		// ------------- Currency -------------------------
		Label lblCurrency = new Label(info_group, SWT.NONE);
		FormData fd_lblCurrency = new  FormData();
		fd_lblCurrency.top = new  FormAttachment(lblContry, 0, SWT.TOP);
		fd_lblCurrency.bottom = new  FormAttachment(lblContry, 0, SWT.BOTTOM);
		fd_lblCurrency.left = new  FormAttachment(lblVendorType, 0, SWT.LEFT);
		fd_lblCurrency.right = new  FormAttachment(lblVendorType, 0, SWT.RIGHT);
		lblCurrency.setLayoutData(fd_lblCurrency);
		lblCurrency.setText(messages.getString("Text.Currency"));

		currency = new Combo(info_group, SWT.READ_ONLY);
		FormData fd_currency = new  FormData();
		fd_currency.top = new  FormAttachment(lblCurrency, 0, SWT.TOP);
		fd_currency.bottom = new  FormAttachment(lblCurrency, 0, SWT.BOTTOM);
		fd_currency.left = new  FormAttachment(vendortype, 0, SWT.LEFT);
		fd_currency.right = new  FormAttachment(vendortype, 0, SWT.RIGHT);
		currency.setLayoutData(fd_currency);

		// Gives the read-only currency combo a white background. System colors belong to the
		// Display and are not created or disposed here.
		Color color = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
		currency.setBackground(color);

		// ------------- Contact Name -------------------------
		Label lblContactName = new Label(info_group, SWT.NONE);
		FormData fd_lblContactName = new  FormData();
		fd_lblContactName.top = new  FormAttachment(lblContry, v_spacing, SWT.BOTTOM);
		fd_lblContactName.bottom = new  FormAttachment(lblContry, text_height + v_spacing, SWT.BOTTOM);
		fd_lblContactName.left = new  FormAttachment(lblContry, 0, SWT.LEFT);
		fd_lblContactName.right = new  FormAttachment(lblContry, 0, SWT.RIGHT);
		lblContactName.setLayoutData(fd_lblContactName);
		lblContactName.setText(messages.getString("Text.ContactName"));

		contactName = new Text(info_group, SWT.BORDER);
		FormData fd_contactName = new  FormData();
		fd_contactName.top = new  FormAttachment(lblContactName, 0, SWT.TOP);
		fd_contactName.bottom = new  FormAttachment(lblContactName, 0, SWT.BOTTOM);
		fd_contactName.left = new  FormAttachment(country, 0, SWT.LEFT);
		fd_contactName.right = new  FormAttachment(country_desc, 0, SWT.RIGHT);
		contactName.setLayoutData(fd_contactName);

		// ------------- Language -------------------------
		Label lblLanguage = new Label(info_group, SWT.NONE);
		FormData fd_lblLanguage = new  FormData();
		fd_lblLanguage.top = new  FormAttachment(lblContactName, 0, SWT.TOP);
		fd_lblLanguage.bottom = new  FormAttachment(lblContactName, 0, SWT.BOTTOM);
		fd_lblLanguage.left = new  FormAttachment(lblCurrency, 0, SWT.LEFT);
		fd_lblLanguage.right = new  FormAttachment(lblCurrency, 0, SWT.RIGHT);
		lblLanguage.setLayoutData(fd_lblLanguage);
		lblLanguage.setText(messages.getString("Text.Language"));

		language = new Combo(info_group, SWT.READ_ONLY);
		FormData fd_language = new  FormData();
		fd_language.top = new  FormAttachment(lblLanguage, 0, SWT.TOP);
		fd_language.bottom = new  FormAttachment(lblLanguage, 0, SWT.BOTTOM);
		fd_language.left = new FormAttachment(currency, 0, SWT.LEFT);
		fd_language.right = new FormAttachment(currency, 0, SWT.RIGHT);
		language.setLayoutData(fd_language);

		// Same white background for the language combo.
		Color color2 = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
		language.setBackground(color2);

		// ------------- Address 1 -------------------------
		Label lblAddress1 = new Label(info_group, SWT.NONE);
		FormData fd_lblAddress1 = new  FormData();
		fd_lblAddress1.top = new FormAttachment(lblContactName, v_spacing, SWT.BOTTOM);
		// The address row is 50 pixels taller than a normal row. With a top 5 below the contact
		// row and a bottom 78 below it, the multi-line address fields are 73 pixels high.
		fd_lblAddress1.bottom = new FormAttachment(lblContactName, text_height + v_spacing + 50, SWT.BOTTOM);
		fd_lblAddress1.left = new FormAttachment(lblContactName, 0, SWT.LEFT);
		fd_lblAddress1.right = new FormAttachment(lblContactName, 0, SWT.RIGHT);
		lblAddress1.setLayoutData(fd_lblAddress1);
		lblAddress1.setText(messages.getString("Text.Address") + "1:");

		// Multi-line with a vertical scrollbar, so addresses with line breaks fit in the taller
		// row.
		address1 = new Text(info_group, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		FormData fd_Address1 = new  FormData();
		fd_Address1.top = new FormAttachment(lblAddress1, 0, SWT.TOP);
		fd_Address1.bottom = new FormAttachment(lblAddress1, 0, SWT.BOTTOM);
		fd_Address1.left = new FormAttachment(contactName, 0, SWT.LEFT);
		fd_Address1.right = new FormAttachment(contactName, 0, SWT.RIGHT);
		address1.setLayoutData(fd_Address1);

		// ------------- Address 2-------------------------
		Label lblAddress2 = new Label(info_group, SWT.NONE);
		FormData fd_lblAddress2 = new  FormData();
		// Address 2 copies address 1's top and bottom, so both columns share the taller row.
		fd_lblAddress2.top = new FormAttachment(lblAddress1, 0, SWT.TOP);
		fd_lblAddress2.bottom = new FormAttachment(lblAddress1, 0, SWT.BOTTOM);
		fd_lblAddress2.left = new FormAttachment(lblLanguage, 0, SWT.LEFT);
		fd_lblAddress2.right = new FormAttachment(lblLanguage, 0, SWT.RIGHT);
		lblAddress2.setLayoutData(fd_lblAddress2);
		lblAddress2.setText(messages.getString("Text.Address") + "2:");

		address2 = new Text(info_group, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		FormData fd_Address2 = new  FormData();
		fd_Address2.top = new FormAttachment(address1, 0, SWT.TOP);
		fd_Address2.bottom = new FormAttachment(address1, 0, SWT.BOTTOM);
		fd_Address2.left = new FormAttachment(language, 0, SWT.LEFT);
		fd_Address2.right = new FormAttachment(language, 0, SWT.RIGHT);
		address2.setLayoutData(fd_Address2);

		// ------------- Phone 1-------------------------
		Label lblPhone_1 = new Label(info_group, SWT.NONE);
		FormData fd_lblPhone_1 = new  FormData();
		// Phone rows attach below lblAddress1, so they follow the taller address row
		// automatically.
		fd_lblPhone_1.top = new FormAttachment(lblAddress1, v_spacing, SWT.BOTTOM);
		fd_lblPhone_1.bottom = new FormAttachment(lblAddress1, text_height + v_spacing, SWT.BOTTOM);
		fd_lblPhone_1.left = new FormAttachment(lblAddress1, 0, SWT.LEFT);
		fd_lblPhone_1.right = new FormAttachment(lblAddress1, 0, SWT.RIGHT);
		lblPhone_1.setLayoutData(fd_lblPhone_1);
		lblPhone_1.setText(messages.getString("Text.Phone") + "1:");

		phone1 = new Text(info_group, SWT.BORDER);
		FormData fd_phone1 = new  FormData();
		fd_phone1.top = new  FormAttachment(lblPhone_1, 0, SWT.TOP);
		fd_phone1.bottom = new  FormAttachment(lblPhone_1, 0, SWT.BOTTOM);
		fd_phone1.left = new  FormAttachment(address1, 0, SWT.LEFT);
		fd_phone1.right = new  FormAttachment(address1, 0, SWT.RIGHT);
		phone1.setLayoutData(fd_phone1);

		// ------------- Phone 2-------------------------
		Label lblPhone_2 = new Label(info_group, SWT.NONE);
		FormData fd_lblPhone_2 = new  FormData();
		fd_lblPhone_2.top = new  FormAttachment(lblPhone_1, 0, SWT.TOP);
		fd_lblPhone_2.bottom = new  FormAttachment(lblPhone_1, 0, SWT.BOTTOM);
		fd_lblPhone_2.left = new  FormAttachment(lblAddress2, 0, SWT.LEFT);
		fd_lblPhone_2.right = new  FormAttachment(lblAddress2, 0, SWT.RIGHT);
		lblPhone_2.setLayoutData(fd_lblPhone_2);
		lblPhone_2.setText(messages.getString("Text.Phone") + "2:");

		phone2 = new Text(info_group, SWT.BORDER);
		FormData fd_phone2 = new  FormData();
		fd_phone2.top = new  FormAttachment(lblPhone_2, 0, SWT.TOP);
		fd_phone2.bottom = new  FormAttachment(lblPhone_2, 0, SWT.BOTTOM);
		fd_phone2.left = new  FormAttachment(address2, 0, SWT.LEFT);
		fd_phone2.right = new  FormAttachment(address2, 0, SWT.RIGHT);
		phone2.setLayoutData(fd_phone2);

		// ------------- Email-------------------------
		Label lblEmail = new Label(info_group, SWT.NONE);
		FormData fd_lblEmail = new  FormData();
		// Continues the left-column chain below the phone row. Its left and right edges come from
		// lblAddress1, which has the same edges as lblPhone_1.
		fd_lblEmail.top = new  FormAttachment(lblPhone_1, v_spacing, SWT.BOTTOM);
		fd_lblEmail.bottom = new  FormAttachment(lblPhone_1, text_height + v_spacing, SWT.BOTTOM);
		fd_lblEmail.left = new  FormAttachment(lblAddress1, 0, SWT.LEFT);
		fd_lblEmail.right = new  FormAttachment(lblAddress1, 0, SWT.RIGHT);
		lblEmail.setLayoutData(fd_lblEmail);
		lblEmail.setText(messages.getString("Text.Email"));

		email = new Text(info_group, SWT.BORDER);
		FormData fd_email = new  FormData();
		fd_email.top = new  FormAttachment(lblEmail, 0, SWT.TOP);
		fd_email.bottom = new  FormAttachment(lblEmail, 0, SWT.BOTTOM);
		fd_email.left = new  FormAttachment(phone1, 0, SWT.LEFT);
		fd_email.right = new  FormAttachment(phone1, 0, SWT.RIGHT);
		email.setLayoutData(fd_email);

		// ------------- Fax-------------------------
		Label lblFax = new Label(info_group, SWT.NONE);
		FormData fd_lblFax = new  FormData();
		fd_lblFax.top = new  FormAttachment(lblEmail, 0, SWT.TOP);
		fd_lblFax.bottom = new  FormAttachment(lblEmail, 0, SWT.BOTTOM);
		fd_lblFax.left = new  FormAttachment(lblPhone_2, 0, SWT.LEFT);
		fd_lblFax.right = new  FormAttachment(lblPhone_2, 0, SWT.RIGHT);
		lblFax.setLayoutData(fd_lblFax);
		lblFax.setText(messages.getString("Text.Fax"));

		fax = new Text(info_group, SWT.BORDER);
		FormData fd_fax = new  FormData();
		fd_fax.top = new  FormAttachment(lblEmail, 0, SWT.TOP);
		fd_fax.bottom = new  FormAttachment(lblEmail, 0, SWT.BOTTOM);
		fd_fax.left = new  FormAttachment(phone2, 0, SWT.LEFT);
		fd_fax.right = new  FormAttachment(phone2, 0, SWT.RIGHT);
		fax.setLayoutData(fd_fax);

		// ------------- Url-------------------------
		lblUrl = new Label(info_group, SWT.NONE);
		FormData fd_lblUrl = new  FormData();
		// The URL row is the one that lblCommPref moves up to when showHideVencodeCombo hides the
		// vendor-code row.
		fd_lblUrl.top = new  FormAttachment(lblEmail, v_spacing, SWT.BOTTOM);
		fd_lblUrl.bottom = new  FormAttachment(lblEmail,  text_height + v_spacing, SWT.BOTTOM);
		fd_lblUrl.left = new  FormAttachment(lblEmail, 0, SWT.LEFT);
		fd_lblUrl.right = new  FormAttachment(lblEmail, 0, SWT.RIGHT);
		lblUrl.setLayoutData(fd_lblUrl);
		lblUrl.setText(messages.getString("Text.URL"));

		url = new Text(info_group, SWT.BORDER);
		FormData fd_url = new  FormData();
		fd_url.top = new  FormAttachment(lblUrl, 0, SWT.TOP);
		fd_url.bottom = new  FormAttachment(lblUrl, 0, SWT.BOTTOM);
		fd_url.left = new  FormAttachment(email, 0, SWT.LEFT);
		fd_url.right = new  FormAttachment(email, 0, SWT.RIGHT);
		url.setLayoutData(fd_url);

		// ------------- Discount-------------------------
		Label lblDiscount = new Label(info_group, SWT.NONE);
		FormData fd_lblDiscount = new  FormData();
		fd_lblDiscount.top = new  FormAttachment(lblUrl, 0, SWT.TOP);
		fd_lblDiscount.bottom = new  FormAttachment(lblUrl, 0, SWT.BOTTOM);
		fd_lblDiscount.left = new  FormAttachment(lblFax, 0, SWT.LEFT);
		fd_lblDiscount.right = new  FormAttachment(lblFax, 0, SWT.RIGHT);
		lblDiscount.setLayoutData(fd_lblDiscount);
		lblDiscount.setText(messages.getString("Text.Discount"));

		discount = new Text(info_group, SWT.BORDER);
		FormData fd_discount = new  FormData();
		fd_discount.top = new  FormAttachment(lblDiscount, 0, SWT.TOP);
		fd_discount.bottom = new  FormAttachment(lblDiscount, 0, SWT.BOTTOM);
		fd_discount.left = new  FormAttachment(fax, 0, SWT.LEFT);
		fd_discount.right = new  FormAttachment(fax, 0, SWT.RIGHT);
		discount.setLayoutData(fd_discount);

		// ------------- Vendor Code 1-------------------------
		lblVenCode1 = new Label(info_group, SWT.NONE);
		FormData fd_lblVenCode1 = new  FormData();
		// The vendor-code row. Its label and combo may be hidden after construction, but the row
		// keeps its position in the chain.
		fd_lblVenCode1.top = new  FormAttachment(lblUrl, v_spacing, SWT.BOTTOM);
		fd_lblVenCode1.bottom = new  FormAttachment(lblUrl, text_height + v_spacing, SWT.BOTTOM);
		fd_lblVenCode1.left = new  FormAttachment(lblUrl, 0, SWT.LEFT);
		fd_lblVenCode1.right = new  FormAttachment(lblUrl, 0, SWT.RIGHT);
		lblVenCode1.setLayoutData(fd_lblVenCode1);
		lblVenCode1.setText(messages.getString("Text.VendorCode") + " * :" );

		// Read-only combo whose data for an empty code is a single space, as set in
		// loadComboItems.
		vencode = new Combo(info_group, SWT.BORDER | SWT.READ_ONLY);
		FormData fd_venCode = new  FormData();
		fd_venCode.top = new  FormAttachment(lblVenCode1, 0, SWT.TOP);
		fd_venCode.bottom = new  FormAttachment(lblVenCode1, 0, SWT.BOTTOM);
		fd_venCode.left = new  FormAttachment(url, 0, SWT.LEFT);
		fd_venCode.right = new  FormAttachment(url, 0, SWT.RIGHT);
		vencode.setLayoutData(fd_venCode);

		// ------------- Vendor Code 2-------------------------
		lblVenCode2 = new Label(info_group, SWT.NONE);
		FormData fd_lblVenCode2 = new  FormData();
		fd_lblVenCode2.top = new  FormAttachment(lblVenCode1, 0, SWT.TOP);
		fd_lblVenCode2.bottom = new  FormAttachment(lblVenCode1, 0, SWT.BOTTOM);
		fd_lblVenCode2.left = new  FormAttachment(lblDiscount, 0, SWT.LEFT);
		fd_lblVenCode2.right = new  FormAttachment(lblDiscount, 0, SWT.RIGHT);
		lblVenCode2.setLayoutData(fd_lblVenCode2);
		lblVenCode2.setText(messages.getString("Text.VendorCode") + "2 * :");

		vencode2 = new Combo(info_group, SWT.BORDER | SWT.READ_ONLY);
		FormData fd_vencode2 = new  FormData();
		fd_vencode2.top = new  FormAttachment(lblVenCode2, 0, SWT.TOP);
		fd_vencode2.bottom = new  FormAttachment(lblVenCode2, 0, SWT.BOTTOM);
		fd_vencode2.left = new  FormAttachment(discount, 0, SWT.LEFT);
		fd_vencode2.right = new  FormAttachment(discount, 0, SWT.RIGHT);
		vencode2.setLayoutData(fd_vencode2);

		// ------------- Communication Preference-------------------------
		lblCommPref = new Label(info_group, SWT.NONE);
		FormData fd_lblCommPref = new  FormData();
		// These attachments are provisional. showHideVencodeCombo replaces top and bottom to hang
		// this row from either lblVenCode1 or lblUrl, depending on the config switch.
		fd_lblCommPref.top = new  FormAttachment(lblVenCode1, v_spacing, SWT.BOTTOM);
		fd_lblCommPref.bottom = new  FormAttachment(lblVenCode1, text_height + v_spacing, SWT.BOTTOM);
		fd_lblCommPref.left = new  FormAttachment(lblVenCode1, 0, SWT.LEFT);
		fd_lblCommPref.right = new  FormAttachment(lblVenCode1, 0, SWT.RIGHT);
		lblCommPref.setLayoutData(fd_lblCommPref);

		lblCommPref.setText(messages.getString("Text.CommPref"));

		commPref = new Combo(info_group, SWT.BORDER | SWT.READ_ONLY);
		FormData fd_commPref = new  FormData();
		fd_commPref.top = new  FormAttachment(lblCommPref, 0, SWT.TOP);
		fd_commPref.bottom = new  FormAttachment(lblCommPref, 0, SWT.BOTTOM);
		fd_commPref.left = new  FormAttachment(vencode, 0, SWT.LEFT);
		fd_commPref.right = new  FormAttachment(vencode, 0, SWT.RIGHT);
		commPref.setLayoutData(fd_commPref);

		// ------------- ACCT_NUM-------------------------
		Label lblAcctNum = new Label(info_group, SWT.NONE);
		FormData fd_lblAcctNum = new  FormData();
		// The account label shares lblCommPref's top, and its bottom is 50 pixels below
		// lblCommPref's bottom, making it 73 pixels tall. Because this label and every row after
		// it hang from lblCommPref, moving lblCommPref moves the whole lower block.
		fd_lblAcctNum.top = new  FormAttachment(lblCommPref, 0, SWT.TOP);
		fd_lblAcctNum.bottom = new  FormAttachment(lblCommPref, 50, SWT.BOTTOM);
		fd_lblAcctNum.left = new  FormAttachment(lblVenCode2, 0, SWT.LEFT);
		fd_lblAcctNum.right = new  FormAttachment(lblVenCode2, 0, SWT.RIGHT);
		lblAcctNum.setLayoutData(fd_lblAcctNum);
		lblAcctNum.setText(messages.getString("Text.BankAccount"));

		// Multi-line so it can take several bank account lines in the 73-pixel row.
		accountNum = new Text(info_group, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		FormData fd_accountNum = new  FormData();
		fd_accountNum.top = new  FormAttachment(lblAcctNum, 0, SWT.TOP);
		fd_accountNum.bottom = new  FormAttachment(lblAcctNum, 0, SWT.BOTTOM);
		fd_accountNum.left = new  FormAttachment(vencode2, 0, SWT.LEFT);
		fd_accountNum.right = new  FormAttachment(vencode2, 0, SWT.RIGHT);
		accountNum.setLayoutData(fd_accountNum);

		// ------------- Internal Note-------------------------
		Label lblInternalNote = new Label(info_group, SWT.NONE);
		FormData fd_lblInternalNote = new  FormData();
		// Internal-note row: top 5 pixels below the account label, height text_height + 50 = 73
		// pixels. Its left and right edges come from lblCommPref, so it lines up with the left
		// column.
		fd_lblInternalNote.top = new  FormAttachment(lblAcctNum, v_spacing, SWT.BOTTOM);
		fd_lblInternalNote.bottom = new  FormAttachment(lblAcctNum, text_height + v_spacing + 50, SWT.BOTTOM);
		fd_lblInternalNote.left = new  FormAttachment(lblCommPref, 0, SWT.LEFT);
		fd_lblInternalNote.right = new  FormAttachment(lblCommPref, 0, SWT.RIGHT);
		lblInternalNote.setLayoutData(fd_lblInternalNote);
		lblInternalNote.setText(messages.getString("Text.InternalNote"));

		// Also receives the "Copy from" prefix that fillData adds when a vendor is copied.
		internalNote = new Text(info_group, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		FormData fd_internalNote = new  FormData();
		fd_internalNote.top = new  FormAttachment(lblInternalNote, 0, SWT.TOP);
		fd_internalNote.bottom = new  FormAttachment(lblInternalNote, 0, SWT.BOTTOM);
		fd_internalNote.left = new  FormAttachment(vencode, 0, SWT.LEFT);
		fd_internalNote.right = new  FormAttachment(vencode, 0, SWT.RIGHT);
		internalNote.setLayoutData(fd_internalNote);

		// ------------- Note-------------------------
		Label lblNote = new Label(info_group, SWT.NONE);
		FormData fd_lblNote = new  FormData();
		fd_lblNote.top = new  FormAttachment(lblInternalNote, 0, SWT.TOP);
		fd_lblNote.bottom = new  FormAttachment(lblInternalNote , 0, SWT.BOTTOM);
		fd_lblNote.left = new  FormAttachment(lblVenCode2, 0, SWT.LEFT);
		fd_lblNote.right = new  FormAttachment(lblVenCode2, 0, SWT.RIGHT);
		lblNote.setLayoutData(fd_lblNote);
		lblNote.setText(messages.getString("Text.Note"));

		// Public note, paired in the same tall row with the internal note and placed under the
		// right column's edges.
		note = new Text(info_group, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		FormData fd_note = new  FormData();
		fd_note.top = new  FormAttachment(lblNote, 0, SWT.TOP);
		fd_note.bottom = new  FormAttachment(lblNote, 0, SWT.BOTTOM);
		fd_note.left = new  FormAttachment(vencode2, 0, SWT.LEFT);
		fd_note.right = new  FormAttachment(vencode2, 0, SWT.RIGHT);
		note.setLayoutData(fd_note);

		// ------------- Lenght Delivery -------------------------
		Label lblDelivery = new Label(lenght_group, SWT.NONE);
		FormData fd_lblDelivery = new  FormData();
		// Rows inside lenght_group are measured from the group's own client area. The captions
		// here are 60 pixels wide instead of text_lenght so that four counts fit on one line.
		fd_lblDelivery.top = new  FormAttachment(0, v_spacing);
		fd_lblDelivery.bottom = new  FormAttachment(0, text_height + v_spacing);
		fd_lblDelivery.left = new  FormAttachment(0, h_spacing);
		fd_lblDelivery.right = new  FormAttachment(0, 60 + h_spacing);
		lblDelivery.setLayoutData(fd_lblDelivery);
		lblDelivery.setText( messages.getString("Text.Delivery"));

		deliver_len = new Text(lenght_group, SWT.BORDER);
		FormData fd_delivery_len = new  FormData();
		fd_delivery_len.top = new  FormAttachment(lblDelivery, 0, SWT.TOP);
		fd_delivery_len.bottom = new  FormAttachment(lblDelivery, 0, SWT.BOTTOM);
		fd_delivery_len.left = new  FormAttachment(lblDelivery, h_spacing, SWT.RIGHT);
		// Each day field is 35 pixels wide and each unit label 30 pixels. The next caption starts
		// 60 pixels right of the previous unit label and ends 120 pixels right of it, so it is
		// also 60 pixels wide.
		fd_delivery_len.right = new  FormAttachment(lblDelivery, 35 + h_spacing, SWT.RIGHT);
		deliver_len.setLayoutData(fd_delivery_len);
		// Default of 50 days. It stays in place for a new vendor unless fillData overwrites it;
		// the same default is used for rush, late and repeat.
		deliver_len.setText("50");

		Label lblDeliveryUnit = new Label(lenght_group, SWT.NONE);
		FormData fd_lblDeliveryUnit = new  FormData();
		fd_lblDeliveryUnit.top = new  FormAttachment(lblDelivery, 0, SWT.TOP);
		fd_lblDeliveryUnit.bottom = new  FormAttachment(lblDelivery, 0, SWT.BOTTOM);
		fd_lblDeliveryUnit.left = new  FormAttachment(deliver_len, h_spacing, SWT.RIGHT);
		fd_lblDeliveryUnit.right = new  FormAttachment(deliver_len, 30 + h_spacing, SWT.RIGHT);
		lblDeliveryUnit.setLayoutData(fd_lblDeliveryUnit);
		lblDeliveryUnit.setText(messages.getString("Text.Days"));

		// ------------- Lenght Rush -------------------------
		Label lblRush = new Label(lenght_group, SWT.NONE);
		FormData fd_lblRush = new  FormData();
		fd_lblRush.top = new  FormAttachment(lblDelivery, 0, SWT.TOP);
		fd_lblRush.bottom = new  FormAttachment(lblDelivery, 0, SWT.BOTTOM);
		// The Rush block copies the Delivery row's top and bottom, and its horizontal position
		// chains off lblDeliveryUnit. Late and Repeat chain off the block before them in the same
		// way.
		fd_lblRush.left = new  FormAttachment(lblDeliveryUnit, 60, SWT.RIGHT);
		fd_lblRush.right = new  FormAttachment(lblDeliveryUnit, 120, SWT.RIGHT);
		lblRush.setLayoutData(fd_lblRush);
		lblRush.setText(messages.getString("Text.Rush"));

		rushlen = new Text(lenght_group, SWT.BORDER);
		FormData fd_rushlen = new  FormData();
		fd_rushlen.top = new  FormAttachment(lblDelivery, 0, SWT.TOP);
		fd_rushlen.bottom = new  FormAttachment(lblDelivery, 0, SWT.BOTTOM);
		fd_rushlen.left = new  FormAttachment(lblRush, h_spacing, SWT.RIGHT);
		fd_rushlen.right = new  FormAttachment(lblRush, 35 + h_spacing, SWT.RIGHT);
		rushlen.setLayoutData(fd_rushlen);
		rushlen.setText("50");

		Label lblRushUnit = new Label(lenght_group, SWT.NONE);
		FormData fd_lblRushUnit = new  FormData();
		fd_lblRushUnit.top = new  FormAttachment(lblDelivery, 0, SWT.TOP);
		fd_lblRushUnit.bottom = new  FormAttachment(lblDelivery, 0, SWT.BOTTOM);
		fd_lblRushUnit.left = new  FormAttachment(rushlen, h_spacing, SWT.RIGHT);
		fd_lblRushUnit.right = new  FormAttachment(rushlen, 30 + h_spacing, SWT.RIGHT);
		lblRushUnit.setLayoutData(fd_lblRushUnit);
		lblRushUnit.setText(messages.getString("Text.Days"));

		// ------------- Lenght Late -------------------------
		Label lblLate = new Label(lenght_group, SWT.NONE);
		FormData fd_lblLate = new  FormData();
		fd_lblLate.top = new  FormAttachment(lblDelivery, 0, SWT.TOP);
		fd_lblLate.bottom = new  FormAttachment(lblDelivery, 0, SWT.BOTTOM);
		fd_lblLate.left = new  FormAttachment(lblRushUnit, 60, SWT.RIGHT);
		fd_lblLate.right = new  FormAttachment(lblRushUnit, 120, SWT.RIGHT);
		lblLate.setLayoutData(fd_lblLate);
		lblLate.setText(messages.getString("Text.Late"));

		latelen = new Text(lenght_group, SWT.BORDER);
		FormData fd_latelen = new  FormData();
		fd_latelen.top = new  FormAttachment(lblDelivery, 0, SWT.TOP);
		fd_latelen.bottom = new  FormAttachment(lblDelivery, 0, SWT.BOTTOM);
		fd_latelen.left = new  FormAttachment(lblLate, h_spacing, SWT.RIGHT);
		fd_latelen.right = new  FormAttachment(lblLate, 35 + h_spacing, SWT.RIGHT);
		latelen.setLayoutData(fd_latelen);
		latelen.setText("50");

		Label lblLateUnit = new Label(lenght_group, SWT.NONE);
		FormData fd_lblLateUnit = new  FormData();
		fd_lblLateUnit.top = new  FormAttachment(lblDelivery, 0, SWT.TOP);
		fd_lblLateUnit.bottom = new  FormAttachment(lblDelivery, 0, SWT.BOTTOM);
		fd_lblLateUnit.left = new  FormAttachment(latelen, h_spacing, SWT.RIGHT);
		fd_lblLateUnit.right = new  FormAttachment(latelen, 30 + h_spacing, SWT.RIGHT);
		lblLateUnit.setLayoutData(fd_lblLateUnit);
		lblLateUnit.setText(messages.getString("Text.Days"));

		// ------------- Lenght Repeat -------------------------
		Label lblRepeat = new Label(lenght_group, SWT.NONE);
		FormData fd_lblRepeat = new  FormData();
		fd_lblRepeat.top = new  FormAttachment(lblDelivery, 0, SWT.TOP);
		fd_lblRepeat.bottom = new  FormAttachment(lblDelivery, 0, SWT.BOTTOM);
		fd_lblRepeat.left = new  FormAttachment(lblLateUnit, 60, SWT.RIGHT);
		fd_lblRepeat.right = new  FormAttachment(lblLateUnit, 120, SWT.RIGHT);
		lblRepeat.setLayoutData(fd_lblRepeat);
		lblRepeat.setText(messages.getString("Text.Repeat"));

		repeatlen = new Text(lenght_group, SWT.BORDER);
		FormData fd_repeatlen = new  FormData();
		fd_repeatlen.top = new  FormAttachment(lblDelivery, 0, SWT.TOP);
		fd_repeatlen.bottom = new  FormAttachment(lblDelivery, 0, SWT.BOTTOM);
		fd_repeatlen.left = new  FormAttachment(lblRepeat, h_spacing, SWT.RIGHT);
		fd_repeatlen.right = new  FormAttachment(lblRepeat, 35 + h_spacing, SWT.RIGHT);
		repeatlen.setLayoutData(fd_repeatlen);
		repeatlen.setText("50");

		Label lblRepeatUnit = new Label(lenght_group, SWT.NONE);
		FormData fd_lblRepeatUnit = new  FormData();
		fd_lblRepeatUnit.top = new  FormAttachment(lblDelivery, 0, SWT.TOP);
		fd_lblRepeatUnit.bottom = new  FormAttachment(lblDelivery, 0, SWT.BOTTOM);
		fd_lblRepeatUnit.left = new  FormAttachment(repeatlen, h_spacing, SWT.RIGHT);
		fd_lblRepeatUnit.right = new  FormAttachment(repeatlen, 30 + h_spacing, SWT.RIGHT);
		lblRepeatUnit.setLayoutData(fd_lblRepeatUnit);
		lblRepeatUnit.setText(messages.getString("Text.Days"));

		// ------------- Reset Password Button-------------------------

		btnResetPassword = new Button(password_group, SWT.NONE);
		FormData fd_btnResetPassword = new  FormData();
		fd_btnResetPassword.top = new  FormAttachment(0, v_spacing);
		fd_btnResetPassword.bottom = new  FormAttachment(0,  text_height + v_spacing);
		fd_btnResetPassword.left = new  FormAttachment(0, h_spacing);
		fd_btnResetPassword.right = new  FormAttachment(0,  150 + h_spacing);
		btnResetPassword.setLayoutData(fd_btnResetPassword);
		btnResetPassword.setText("&Reset Password");

		// ------------- Save Button-------------------------
		btnSave = new Button(this, SWT.NONE);
		FormData fd_btnSave = new  FormData();
		// Save and Cancel sit 15 to 45 pixels below info_group and are 60 pixels wide each. They
		// mirror each other about the centre with a 20-pixel gap: Save spans centre − 70 to centre
		// − 10, and Cancel spans centre + 10 to centre + 70.
		fd_btnSave.top = new  FormAttachment(info_group, 15, SWT.BOTTOM);
		fd_btnSave.bottom = new  FormAttachment(info_group, 45, SWT.BOTTOM);
		fd_btnSave.left = new  FormAttachment(50, - 70);
		fd_btnSave.right = new  FormAttachment(50,  - 10);
		btnSave.setLayoutData(fd_btnSave);
		btnSave.setText("&Save");

		// ------------- Cancel Button-------------------------
		btnCancel = new Button(this, SWT.NONE);
		// In view mode, setViewMode gives Cancel a new FormData, so these attachments only hold in
		// new and edit modes.
		FormData fd_btnCancel = new  FormData();
		fd_btnCancel.top = new  FormAttachment(info_group, 15, SWT.BOTTOM);
		fd_btnCancel.bottom = new  FormAttachment(info_group, 45, SWT.BOTTOM);
		fd_btnCancel.left = new  FormAttachment(50, 10);
		fd_btnCancel.right = new  FormAttachment(50, 70);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("&Cancel");

		// Swaps the button for the group it reveals. No extra layout call is made, because both
		// controls already have their positions and only their visibility changes.
		showLengthGroupBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				showLengthGroupBtn.setVisible(false);
				lenght_group.setVisible(true);
			}
		});
		
		// Combos are filled before the mode is applied and before any fillData call, because
		// setComboSelect and getDataFromUI look up the codes stored here. showHideVencodeCombo
		// then decides where the communication-preference row sits.
		loadComboItems();
		showHideVencodeCombo();
		
		// Mode 0 takes neither branch, so new and copy forms keep every field editable.
		if(mode == 2) {
			setViewMode();
		}
		else if(mode == 1) {
			setEditMode();
		}
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that Prevents subclassing of SWT components
	}

	/**
	 * Locks every input widget. Text fields use setEditable(false), which keeps their contents
	 * selectable; combos use setEnabled(false), because a read-only combo still lets the user
	 * change the selection. Save and the length controls are hidden, and password_group takes
	 * their band.
	 */
	private void setViewMode() {
		taxID.setEditable(false);
		vendorName.setEditable(false);
		vendortype.setEnabled(false);
		country.setEditable(false);
		currency.setEnabled(false);
		contactName.setEditable(false);
		language.setEnabled(false);
		address1.setEditable(false);
		address2.setEditable(false);
		phone1.setEditable(false);
		phone2.setEditable(false);
		email.setEditable(false);
		fax.setEditable(false);
		url.setEditable(false);
		discount.setEditable(false);
		vencode.setEnabled(false);
		vencode2.setEnabled(false);
		commPref.setEnabled(false);
		accountNum.setEditable(false);
		internalNote.setEditable(false);
		note.setEditable(false);
		deliver_len.setEditable(false);
		rushlen.setEditable(false);
		latelen.setEditable(false);
		repeatlen.setEditable(false);
		btnSave.setVisible(false);
		showLengthGroupBtn.setVisible(false);
		lenght_group.setVisible(false);
		
		password_group.setVisible(true);
		// Cancel gets a fresh FormData so that it sits 15 to 45 pixels below password_group
		// instead of info_group. It is centred and 60 pixels wide (centre − 30 to centre + 30).
		// Its label changes to Close, while any listeners added to it stay attached.
		FormData fd_btnCancel = new FormData();
		fd_btnCancel.top = new  FormAttachment(password_group, 15, SWT.BOTTOM);
		fd_btnCancel.bottom = new  FormAttachment(password_group, 45, SWT.BOTTOM);
		fd_btnCancel.left = new  FormAttachment(50, - 30);
		fd_btnCancel.right = new  FormAttachment(50, 30);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("&Close");
	}
	
	/**
	 * In edit mode only the tax id and name are locked. Every other field, combo and the Save
	 * button stay usable.
	 */
	private void setEditMode() {
		taxID.setEditable(false);
		vendorName.setEditable(false);
	}

	private void showHideVencodeCombo() {
		// Vendor codes are shown unless the first character of config entry 25 is '0'; any other
		// first character keeps them visible.
		boolean show = true;

		// config value 25 switches the vendor code combos on or off
		if (LmConfig.getValue(25).charAt(0) == '0') {
			show = false;
		}

		lblVenCode1.setVisible(show);
		vencode.setVisible(show);
		lblVenCode2.setVisible(show);
		vencode2.setVisible(show);

		// Reuses the FormData already on lblCommPref and replaces only top and bottom, so its left
		// and right attachments to lblVenCode1 stay. When the codes are shown, the row sits under
		// the vendor-code row. When they are hidden, it moves up under the URL row and takes the
		// freed row.
		if(show) {
			FormData fd_lblCommPref = (FormData)lblCommPref.getLayoutData();
			fd_lblCommPref.top = new  FormAttachment(lblVenCode1, v_spacing, SWT.BOTTOM);
			fd_lblCommPref.bottom = new  FormAttachment(lblVenCode1, text_height + v_spacing, SWT.BOTTOM);
			lblCommPref.setLayoutData(fd_lblCommPref);
		}
		else {
			FormData fd_lblCommPref = (FormData)lblCommPref.getLayoutData();
			fd_lblCommPref.top = new  FormAttachment(lblUrl, v_spacing, SWT.BOTTOM);
			fd_lblCommPref.bottom = new  FormAttachment(lblUrl, text_height + v_spacing, SWT.BOTTOM);
			lblCommPref.setLayoutData(fd_lblCommPref);
		}
		
	}

	/**
	 * Fills vendortype, vencode, vencode2 and commPref from record-field code lists, currency from
	 * the CURRENCY_RATE table, and language from language_items. An item's text is its description
	 * in the current language ("th" selects Thai, any other setting English). setData(description,
	 * code) stores the code under that same text, so two entries with identical descriptions share
	 * one data slot, and the later code replaces the earlier.
	 */
	private void loadComboItems() {
		RecFieldCodeRecord[] rfcs = SearchRecField.getInstance().getRecFieldCodeList('v', "VENDOR_TYPE");
		for(int i=0; i<rfcs.length; i++) {
			String desc = rfcs[i].getEngDesc();
			if(Config.getLanguage().equals("th")) {
				desc = rfcs[i].getThaiDesc();
			}
			vendortype.add(desc);
			vendortype.setData(desc, rfcs[i].getCode());
		}
		
		rfcs = SearchRecField.getInstance().getRecFieldCodeList('v', "VEN_CODE");
		for(int i=0; i<rfcs.length; i++) {
			String desc = rfcs[i].getEngDesc();
			if(Config.getLanguage().equals("th")) {
				desc = rfcs[i].getThaiDesc();
			}
			vencode.add(desc);
			// An empty code is stored as a single space. getDataFromUI's charAt(0) then yields ' '
			// instead of throwing, and setComboSelect matches a record whose code is ' ', since
			// String.valueOf(' ') is " ".
			vencode.setData(desc, (rfcs[i].getCode().length() != 0 ? rfcs[i].getCode():" "));
		}

		rfcs = SearchRecField.getInstance().getRecFieldCodeList('v', "VEN_CODE2");
		for(int i=0; i<rfcs.length; i++) {
			String desc = rfcs[i].getEngDesc();
			if(Config.getLanguage().equals("th")) {
				desc = rfcs[i].getThaiDesc();
			}
			vencode2.add(desc);
			vencode2.setData(desc, (rfcs[i].getCode().length() != 0 ? rfcs[i].getCode():" "));
		}
		
		rfcs = SearchRecField.getInstance().getRecFieldCodeList('v', "COMM_PREF");
		for(int i=0; i<rfcs.length; i++) {
			String desc = rfcs[i].getEngDesc();
			if(Config.getLanguage().equals("th")) {
				desc = rfcs[i].getThaiDesc();
			}
			commPref.add(desc);
			commPref.setData(desc, rfcs[i].getCode());
		}
		
		// Selects which description column the query returns. The column is aliased to DESC so the
		// loop below reads it by one name in both languages.
		String desc_col = "EN_DESC";
		if (Config.getLanguage().equals("th")) {
			desc_col = "TH_DESC";
		}
		
		DbParam db = DbConfig.getInstance();
		String sql = 
				"SELECT CURRENCYCODE, "+desc_col+" AS DESC FROM "
				+Config.getSchema()+".CURRENCY_RATE";
		ResultSet rs = null;
		try {
			// Each row adds its description as an item and the currency code as that item's data.
			// On SQLException the error is logged and the combo keeps whatever rows were added
			// before the failure. releaseStatement runs in every case, even if retrieval threw and
			// rs is still null.
			rs = db.retrieveResultSet(sql);
			while(rs.next()) {
				String code = rs.getString("CURRENCYCODE");
				String desc = rs.getString("DESC");
				currency.add(desc);
				currency.setData(desc, code);
			}
			
		} catch(SQLException e) {
			Logger.getLogger(getClass()).error("Error while loading currency data.", e);
		} finally {
			db.releaseStatement(rs);
		}
		
		// setItems replaces the combo's contents with the two entries, after which their codes are
		// attached by item text.
		language.setItems(language_items);
		language.setData(language_items[0], "t");
		language.setData(language_items[1], "e");
	}
	
	/**
	 * Copies a record into the widgets. It must run after construction, because it needs the
	 * combos to be filled already. String values go straight to Text.setText, which in SWT throws
	 * IllegalArgumentException for null, so the record's string getters used here must return
	 * non-null values.
	 */
	public void fillData(VendorRecord vendorRecord) {

		String vendorCountry      = "";
		// Looks up the country description by the record's country code. Here English is chosen
		// only for the setting "en" and Thai otherwise, whereas loadComboItems chooses Thai only
		// for "th".
		RecFieldCodeRecord country_rfc =
				SearchRecField.getInstance().getRecFieldCodeRecord(
						'v',"COUNTRY",String.valueOf(vendorRecord.getCountry()));
		if(Config.getLanguage().equals("en")) {
			vendorCountry = country_rfc.getEngDesc();
		}
		else {
			vendorCountry = country_rfc.getThaiDesc();
		}

		String intNote = vendorRecord.getInt_note();
		// Ids of 0 or below leave vendorID at "New". For example, venid 42 in mode 0 shows "Copy
		// 42" and prefixes the internal note with "Copy from 42.\n". In modes 1 and 2 it shows
		// "42" and leaves the note as it is.
		if(vendorRecord.getVenid() > 0) {
			String venid = String.valueOf(vendorRecord.getVenid());
			String showVenid = "";
			String copyIntNote = "";
			// new mode with an existing record: the vendor is being copied
			if(mode == 0) {
				showVenid = "Copy ";
				copyIntNote = "Copy from "+venid+".\n";
			}
			vendorID.setText(showVenid + venid);
			intNote = copyIntNote + intNote;
		}
		// Set outside the id check, so the internal note is filled whether or not the record has
		// an id.
		internalNote.setText( intNote );

		taxID.setText( vendorRecord.getTax_number() );
		vendorName.setText( vendorRecord.getName() );
		country.setText( vendorRecord.getCountry() );
		country_desc.setText( vendorCountry );
		contactName.setText( vendorRecord.getContact_name() );
		address1.setText( vendorRecord.getAddress1() );
		address2.setText( vendorRecord.getAddress2() );
		phone1.setText( vendorRecord.getPhone1() );
		phone2.setText( vendorRecord.getPhone2() );
		email.setText( vendorRecord.getEmail() );
		fax.setText( vendorRecord.getFax() );
		url.setText( vendorRecord.getUrl() );
		// Numbers are shown through String.valueOf, which produces the plain digits that
		// getDataFromUI parses back with Integer.valueOf.
		discount.setText( String.valueOf(vendorRecord.getDiscount()) );
		accountNum.setText( vendorRecord.getAcct_num() );
		note.setText( vendorRecord.getNote() );
		deliver_len.setText( String.valueOf(vendorRecord.getDeliver_len()) );
		rushlen.setText( String.valueOf(vendorRecord.getRush_len()) );
		latelen.setText( String.valueOf(vendorRecord.getLate_len()) );
		repeatlen.setText( String.valueOf(vendorRecord.getRepeat_len()) );

		// Combo selections are applied last and only select existing items; nothing is added for
		// an unknown code.
		setComboSelect(vendorRecord);
	}

	/**
	 * For each combo, scans the items in order and selects the first whose stored code equals the
	 * record's value as a string. For example, a vendor type of 'B' is compared as "B". If no item
	 * matches, the combo keeps its current selection, which on a fresh form is none.
	 */
	private void setComboSelect( VendorRecord vendorRecord ) {
		//VEN_TYPE
		String[] vendor_type_items = vendortype.getItems();
		for(int i=0; i<vendor_type_items.length ;i++) {
			if(vendortype.getData(vendor_type_items[i]).equals(String.valueOf(vendorRecord.getVen_type()))) {
				vendortype.select(i);
				break;
			}
		}

		//VEN_CODE
		String[] vendor_code_items = vencode.getItems();
		for(int i=0; i<vendor_code_items.length ;i++) {
			if(vencode.getData(vendor_code_items [i]).equals(String.valueOf(vendorRecord.getVen_code()))) {
				vencode.select(i);
				break;
			}
		}

		//VEN_CODE2
		String[] vendor_code2_items = vencode2.getItems();
		for(int i=0; i<vendor_code2_items.length ;i++) {
			if(vencode2.getData(vendor_code2_items [i]).equals(String.valueOf(vendorRecord.getVen_code2()))) {
				vencode2.select(i);
				break;
			}
		}

		//COMM_PREF
		String[] comm_pref_items = commPref.getItems();
		for(int i=0; i<comm_pref_items.length ;i++) {
			if(commPref.getData(comm_pref_items[i]).equals(String.valueOf(vendorRecord.getComm_pref()))) {
				commPref.select(i);
				break;
			}
		}

		//LANG
		String[] lang_items = language.getItems();
		for(int i=0; i<lang_items.length ;i++) {
			if(language.getData(lang_items[i]).equals(String.valueOf(vendorRecord.getLang()))) {
				language.select(i);
				break;
			}
		}

		//CURRENCY
		String[] currency_items = currency.getItems();
		for(int i=0; i<currency_items.length ;i++) {
			if(currency.getData(currency_items[i]).equals(String.valueOf(vendorRecord.getCurrencyType()))) {
				currency.select(i);
				break;
			}
		}
	}

	/**
	 * Builds a new VendorRecord from the widgets and trims every text field. The vendor id is
	 * parsed from vendorID: "42" gives 42, while "New" or "Copy 42" throws NumberFormatException,
	 * which is caught and turned into -1. As a result, new and copied vendors both come back with
	 * id -1.
	 */
	protected VendorRecord getDataFromUI() {
		int vendorid = -1;
		try {
			vendorid = Integer.valueOf(vendorID.getText().trim());
		}
		catch(NumberFormatException e) {
			vendorid = -1;
		}
		
		VendorRecord vendorRecord = new VendorRecord();
		vendorRecord.setAcct_num(accountNum.getText().trim());
		vendorRecord.setAddress1(address1.getText().trim());
		vendorRecord.setAddress2(address2.getText().trim());
		vendorRecord.setContact_name(contactName.getText().trim());
		vendorRecord.setCountry(country.getText().trim());
		// Each combo code is read by taking the selected item's text and then the data stored
		// under it. With no selection, getSelectionIndex returns -1 and getItem(-1) throws
		// IllegalArgumentException, so every combo, including the hidden vendor-code combos, needs
		// a selection before this is called.
		vendorRecord.setCurrencyType(((String)currency.getData(currency.getItem(currency.getSelectionIndex()))).trim());
		// The day counts and the discount go through Integer.valueOf. Unlike the vendor id, an
		// empty or non-numeric value here throws NumberFormatException out of this method.
		vendorRecord.setDeliver_len(Integer.valueOf(deliver_len.getText().trim()));
		vendorRecord.setDiscount(Integer.valueOf(discount.getText().trim()));
		vendorRecord.setEmail(email.getText().trim());
		vendorRecord.setFax(fax.getText().trim());
		vendorRecord.setInt_note(internalNote.getText().trim());
		// Stores 't' or 'e', the first character of the code attached to the chosen language item.
		vendorRecord.setLang(((String)language.getData(language.getItem(language.getSelectionIndex()))).trim().charAt(0));
		vendorRecord.setLate_len(Integer.valueOf(latelen.getText().trim()));
		vendorRecord.setName(vendorName.getText().trim());
		vendorRecord.setNote(note.getText().trim());
		vendorRecord.setPhone1(phone1.getText().trim());
		vendorRecord.setPhone2(phone2.getText().trim());
		vendorRecord.setRepeat_len(Integer.valueOf(repeatlen.getText().trim()));
		vendorRecord.setRush_len(Integer.valueOf(rushlen.getText().trim()));
		vendorRecord.setTax_number(taxID.getText().trim());
		// commPref, vencode and vencode2 take charAt(0) without trimming, so a code stored as " "
		// yields ' '. vendortype and language trim their code first.
		vendorRecord.setComm_pref(((String)commPref.getData(commPref.getItem(commPref.getSelectionIndex()))).charAt(0));
		vendorRecord.setUrl(url.getText().trim());
		vendorRecord.setVen_code(((String)vencode.getData(vencode.getItem(vencode.getSelectionIndex()))).charAt(0));
		vendorRecord.setVen_code2(((String)vencode2.getData(vencode2.getItem(vencode2.getSelectionIndex()))).charAt(0));

		vendorRecord.setVendor_type( ((String)vendortype.getData(vendortype.getItem(vendortype.getSelectionIndex()))).trim().charAt(0) );
		// The id is set last from the value parsed at the start, so a copied or new vendor carries
		// -1 here.
		vendorRecord.setVenid(vendorid);

		return vendorRecord;
	}

	/**
	 * The composite adds no handlers of its own to the country field, so any code lookup or
	 * description update on click or focus comes from listeners added here.
	 */
	public void addCountryTextMouseListener(MouseListener l) {
		country.addMouseListener(l);
	}

	public void addCountryTextFocusListener(FocusListener l) {
		country.addFocusListener(l);
	}

	/**
	 * The reset button exists in every mode, but password_group is made visible only in view mode.
	 */
	public void addResetPasswordButtonSelectionListener(SelectionListener l) {
		btnResetPassword.addSelectionListener(l);
	}

	/**
	 * Save and Cancel have no handlers of their own. Everything they do comes from listeners added
	 * through these two methods, and Cancel keeps them after setViewMode relabels it Close.
	 */
	public void addSaveButtonSelectionListener(SelectionListener l) {
		btnSave.addSelectionListener(l);
	}

	public void addCancelButtonSelectionListener(SelectionListener l) {
		btnCancel.addSelectionListener(l);
	}

	/**
	 * swt_color is an SWT.COLOR_* constant. Both country widgets receive the same Display system
	 * color, which belongs to the Display and is not disposed here.
	 */
	public void setCountryBG(int swt_color) {
		country.setBackground(Display.getCurrent().getSystemColor(swt_color));
		country_desc.setBackground(Display.getCurrent().getSystemColor(swt_color));
	}
}
