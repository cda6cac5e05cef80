/*
 * Shows and edits the local DB2 connection settings (brand, driver, host, database name, user,
 * password) and the client's branch and location, beside an animated GIF and a caption.
 * Construction reads config/config.xml through ConfigFileLoader and fills the fields from it and
 * from the branch and location sets of BranchAndLocation. It then builds the JDBC connection
 * string. Edits to ip or name rebuild that string and its label. save writes the field values, the
 * string and any selected branch and location into the loader's record, then saves the file. A
 * daemon thread asks the UI thread to redraw the canvas, and the paint listener moves to the next
 * frame on each redraw.
 */
package com.lm.tools.configuration.ui;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.impl.ConfigFileLoader;
import com.lm.common.config.model.ConfigRecord;
import com.lm.common.lmoperator.text.FileOperator;
import com.lm.common.recordmetadata.BranchAndLocation;
import com.lm.management.admin.model.BranchRow;
import com.lm.management.admin.model.LocationRow;
import com.lm.tools.configuration.Configuration;
import com.lm.tools.configuration.ITabLoad;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

/**
 * The Class LocalConfigComposite.
 */
public class LocalConfigComposite extends Composite implements ITabLoad {
	
	/** The animated image. */
	private Canvas animatedImage;
	
	/** The text label. */
	private Label textLabel;
	
	/** The location. */
	private List location;
	
	/** The branch. */
	private List branch;
	
	/** The password. */
	private Text password;
	
	/** The username. */
	private Text username;
	
	/** The name. */
	private Text name;
	
	/** The driver. */
	private CCombo driver;
	
	/** The ip. */
	private Text ip;
	
	/** The brand. */
	private CCombo brand;
	
	/** The url connection string. */
	private String urlConnectionString;
	
	/** The parent compoisite. */
	private final Composite[] parentCompoisite = new Composite[1];
	
	/** The url connection. */
	private Label urlConnection;
	
	/** The program's settings file (config/config.xml), read and written as Config loads it. */
	private ConfigFileLoader configFile;

	/**
	 * Instantiates a new local config composite.
	 *
	 * @param parent the parent
	 * @param style the style
	 */
	public LocalConfigComposite(Composite parent, int style) {
		// Builds every control with fixed pixel attachments, then styles them, fills the settings,
		// adds listeners and starts the animation. Styling has to come after every control exists.
		// Listeners are added after the settings, so filling the fields fires none of them.
		super(parent, style);
		// Every child below is placed with FormData attachments: (0, n) means n pixels from the
		// top or left edge, (100, -n) means n pixels in from the bottom or right edge, and
		// (control, n, side) means n pixels from that side of another control.
		setLayout(new FormLayout());
		// The animation's runnable checks this parent, not the composite itself, to decide between
		// redrawing and stopping.
		parentCompoisite[0] = parent;
		
		// The canvas covers x 5 to 90 and y 5 to 90, so it is 85 by 85 pixels.
		animatedImage = new Canvas(this, SWT.NONE);
		FormData fd_animatedImage = new FormData();
		fd_animatedImage.bottom = new FormAttachment(0, 90);
		fd_animatedImage.right = new FormAttachment(0, 90);
		fd_animatedImage.top = new FormAttachment(0, 5);
		fd_animatedImage.left = new FormAttachment(0, 5);
		animatedImage.setLayoutData(fd_animatedImage);
		
		textLabel = new Label(this, SWT.NONE);
		// This placeholder caption stays until setText replaces it.
		textLabel.setText("540x305");
		FormData fd_textLabel = new FormData();
		// The caption spans the canvas's height and runs from 5 pixels right of it to 185 pixels
		// past its right edge, so it covers x 95 to 275.
		fd_textLabel.bottom = new FormAttachment(animatedImage, 0, SWT.BOTTOM);
		fd_textLabel.right = new FormAttachment(animatedImage, 185, SWT.RIGHT);
		fd_textLabel.top = new FormAttachment(animatedImage, 0, SWT.TOP);
		fd_textLabel.left = new FormAttachment(animatedImage, 5);
		textLabel.setLayoutData(fd_textLabel);
		
		Group grpDatabase = new Group(this, SWT.NONE);
		grpDatabase.setText("Database");
		FormData fd_grpDatabase = new FormData();
		// The Database group runs from x 5 to 275, under the canvas and caption, and from y 95
		// (canvas bottom 90 plus 5) down to y 275.
		fd_grpDatabase.right = new FormAttachment(textLabel, 0, SWT.RIGHT);
		fd_grpDatabase.top = new FormAttachment(animatedImage, 5, SWT.BOTTOM);
		fd_grpDatabase.bottom = new FormAttachment(0, 275);
		fd_grpDatabase.left = new FormAttachment(animatedImage, 0, SWT.LEFT);
		grpDatabase.setLayoutData(fd_grpDatabase);
		grpDatabase.setLayout(new FormLayout());
		
		Group grpClient = new Group(this, SWT.NONE);
		grpClient.setText("Client");
		FormData fd_grpClient = new FormData();
		// The Client group fills the rest of the width: from 5 pixels right of the Database group
		// (x 280) to 5 pixels in from the right edge, with the same bottom.
		fd_grpClient.top = new FormAttachment(0, 5);
		fd_grpClient.bottom = new FormAttachment(grpDatabase, 0, SWT.BOTTOM);
		fd_grpClient.right = new FormAttachment(100, -5);
		fd_grpClient.left = new FormAttachment(grpDatabase, 5, SWT.RIGHT);
		grpClient.setLayoutData(fd_grpClient);
		grpClient.setLayout(new FormLayout());
		
		// The location header below copies this header's top and its 20-pixel height, so the two
		// columns line up.
		Label branchLabel = new Label(grpClient, SWT.CENTER | SWT.BORDER);
		FormData fd_branchLabel = new FormData();
		fd_branchLabel.bottom = new FormAttachment(0, 25);
		fd_branchLabel.top = new FormAttachment(0, 5);
		fd_branchLabel.right = new FormAttachment(0, 125);
		fd_branchLabel.left = new FormAttachment(0, 5);
		branchLabel.setLayoutData(fd_branchLabel);
		branchLabel.setFont(Config.getTheme().getFontText());
		branchLabel.setBackground(Config.getTheme().getBgBase());
		branchLabel.setText("Branch");
		
		// The branch column is 120 pixels wide and stretches from under its header down to 5
		// pixels above the group's bottom.
		branch = new List(grpClient, SWT.BORDER | SWT.V_SCROLL);
		FormData fd_branch = new FormData();
		fd_branch.right = new FormAttachment(0, 125);
		fd_branch.top = new FormAttachment(branchLabel, 0, SWT.BOTTOM);
		fd_branch.left = new FormAttachment(0, 5);
		fd_branch.bottom = new FormAttachment(100, -5);
		branch.setLayoutData(fd_branch);
		
		// The location column runs from x 135 to 255, 10 pixels right of the branch column, which
		// ends at 125.
		Label locationLabel = new Label(grpClient, SWT.CENTER | SWT.BORDER);
		FormData fd_locationLabel = new FormData();
		fd_locationLabel.left = new FormAttachment(0, 135);
		fd_locationLabel.bottom = new FormAttachment(branchLabel, 20, SWT.TOP);
		fd_locationLabel.top = new FormAttachment(branchLabel, 0, SWT.TOP);
		fd_locationLabel.right = new FormAttachment(0, 255);
		locationLabel.setLayoutData(fd_locationLabel);
		locationLabel.setFont(Config.getTheme().getFontText());
		locationLabel.setBackground(Config.getTheme().getBgBase());
		locationLabel.setText("Location");
		
		location = new List(grpClient, SWT.BORDER | SWT.V_SCROLL);
		FormData fd_location = new FormData();
		fd_location.bottom = new FormAttachment(branch, 0, SWT.BOTTOM);
		fd_location.top = new FormAttachment(locationLabel, 0, SWT.BOTTOM);
		fd_location.right = new FormAttachment(locationLabel, 0, SWT.RIGHT);
		fd_location.left = new FormAttachment(locationLabel, 0, SWT.LEFT);
		location.setLayoutData(fd_location);
		
		// The label sits at y 285 to 305 and spans from the Database group's left edge to 5 pixels
		// in from the right edge. refreshConnectionString replaces this text once ip and name both
		// hold text.
		urlConnection = new Label(this, SWT.BORDER);
		FormData fd_urlConnection = new FormData();
		fd_urlConnection.bottom = new FormAttachment(0, 305);
		fd_urlConnection.right = new FormAttachment(100, -5);
		fd_urlConnection.top = new FormAttachment(0, 285);
		fd_urlConnection.left = new FormAttachment(grpDatabase, 0, SWT.LEFT);
		urlConnection.setLayoutData(fd_urlConnection);
		urlConnection.setText("Connection string");
		
		// Rows in the Database group are 20 pixels high with 5-pixel gaps: brand 5–25, driver
		// 30–50, IP 55–75, name 80–100, username 105–125, password 130–150. Labels are 100 pixels
		// wide; fields start at x 110 and end at x 260.
		Label brandLabel = new Label(grpDatabase, SWT.NONE);
		FormData fd_brandLabel = new FormData();
		fd_brandLabel.bottom = new FormAttachment(0, 25);
		fd_brandLabel.right = new FormAttachment(0, 105);
		fd_brandLabel.top = new FormAttachment(0, 5);
		fd_brandLabel.left = new FormAttachment(0, 5);
		brandLabel.setLayoutData(fd_brandLabel);
		brandLabel.setText("Brand");
		
		brand = new CCombo(grpDatabase, SWT.NONE);
		FormData fd_brand = new FormData();
		fd_brand.bottom = new FormAttachment(brandLabel, 0, SWT.BOTTOM);
		fd_brand.right = new FormAttachment(0, 260);
		fd_brand.top = new FormAttachment(brandLabel, 0, SWT.TOP);
		fd_brand.left = new FormAttachment(brandLabel, 5, SWT.RIGHT);
		brand.setLayoutData(fd_brand);
		
		Label driverLabel = new Label(grpDatabase, SWT.NONE);
		FormData fd_driverLabel = new FormData();
		fd_driverLabel.top = new FormAttachment(brandLabel, 5, SWT.BOTTOM);
		fd_driverLabel.left = new FormAttachment(brandLabel, 0, SWT.LEFT);
		fd_driverLabel.bottom = new FormAttachment(brandLabel, 25, SWT.BOTTOM);
		fd_driverLabel.right = new FormAttachment(brandLabel, 100, SWT.LEFT);
		driverLabel.setLayoutData(fd_driverLabel);
		driverLabel.setText("Driver");
		
		driver = new CCombo(grpDatabase, SWT.NONE);
		FormData fd_driver = new FormData();
		fd_driver.bottom = new FormAttachment(driverLabel, 20, SWT.TOP);
		fd_driver.top = new FormAttachment(driverLabel, 0, SWT.TOP);
		fd_driver.right = new FormAttachment(driverLabel, 155, SWT.RIGHT);
		fd_driver.left = new FormAttachment(driverLabel, 5, SWT.RIGHT);
		driver.setLayoutData(fd_driver);
		
		Label ipLabel = new Label(grpDatabase, SWT.NONE);
		FormData fd_ipLabel = new FormData();
		fd_ipLabel.left = new FormAttachment(driverLabel, 0, SWT.LEFT);
		fd_ipLabel.top = new FormAttachment(driverLabel, 5, SWT.BOTTOM);
		fd_ipLabel.bottom = new FormAttachment(driverLabel, 25, SWT.BOTTOM);
		fd_ipLabel.right = new FormAttachment(driverLabel, 100, SWT.LEFT);
		ipLabel.setLayoutData(fd_ipLabel);
		ipLabel.setText("IP");
		
		ip = new Text(grpDatabase, SWT.NONE);
		FormData fd_ip = new FormData();
		fd_ip.left = new FormAttachment(ipLabel, 5, SWT.RIGHT);
		fd_ip.bottom = new FormAttachment(ipLabel, 20, SWT.TOP);
		fd_ip.right = new FormAttachment(ipLabel, 155, SWT.RIGHT);
		fd_ip.top = new FormAttachment(ipLabel, 0, SWT.TOP);
		ip.setLayoutData(fd_ip);
		
		Label nameLabel = new Label(grpDatabase, SWT.NONE);
		FormData fd_nameLabel = new FormData();
		fd_nameLabel.left = new FormAttachment(ipLabel, 0, SWT.LEFT);
		fd_nameLabel.bottom = new FormAttachment(ipLabel, 25, SWT.BOTTOM);
		fd_nameLabel.top = new FormAttachment(ipLabel, 5, SWT.BOTTOM);
		fd_nameLabel.right = new FormAttachment(ipLabel, 100, SWT.LEFT);
		nameLabel.setLayoutData(fd_nameLabel);
		nameLabel.setText("Name");
		
		name = new Text(grpDatabase, SWT.NONE);
		FormData fd_name = new FormData();
		fd_name.bottom = new FormAttachment(nameLabel, 20, SWT.TOP);
		fd_name.top = new FormAttachment(nameLabel, 0, SWT.TOP);
		fd_name.right = new FormAttachment(nameLabel, 155, SWT.RIGHT);
		fd_name.left = new FormAttachment(nameLabel, 5, SWT.RIGHT);
		name.setLayoutData(fd_name);
		
		Label usernameLabel = new Label(grpDatabase, SWT.NONE);
		FormData fd_usernameLabel = new FormData();
		fd_usernameLabel.top = new FormAttachment(nameLabel, 5, SWT.BOTTOM);
		fd_usernameLabel.bottom = new FormAttachment(nameLabel, 25, SWT.BOTTOM);
		fd_usernameLabel.right = new FormAttachment(nameLabel, 100, SWT.LEFT);
		fd_usernameLabel.left = new FormAttachment(nameLabel, 0, SWT.LEFT);
		usernameLabel.setLayoutData(fd_usernameLabel);
		usernameLabel.setText("Username");
		
		username = new Text(grpDatabase, SWT.NONE);
		FormData fd_username = new FormData();
		fd_username.bottom = new FormAttachment(usernameLabel, 20, SWT.TOP);
		fd_username.top = new FormAttachment(usernameLabel, 0, SWT.TOP);
		fd_username.right = new FormAttachment(usernameLabel, 155, SWT.RIGHT);
		fd_username.left = new FormAttachment(usernameLabel, 5, SWT.RIGHT);
		username.setLayoutData(fd_username);
		
		Label passwordLabel = new Label(grpDatabase, SWT.NONE);
		FormData fd_passwordLabel = new FormData();
		fd_passwordLabel.bottom = new FormAttachment(usernameLabel, 25, SWT.BOTTOM);
		fd_passwordLabel.top = new FormAttachment(usernameLabel, 5, SWT.BOTTOM);
		fd_passwordLabel.right = new FormAttachment(usernameLabel, 100, SWT.LEFT);
		fd_passwordLabel.left = new FormAttachment(usernameLabel, 0, SWT.LEFT);
		passwordLabel.setLayoutData(fd_passwordLabel);
		passwordLabel.setText("Password");
		
		// SWT.PASSWORD hides the typed characters.
		password = new Text(grpDatabase, SWT.PASSWORD);
		FormData fd_password = new FormData();
		// The password row is placed from the username field, not its label, but the same offsets
		// put it on the same 130–150 row.
		fd_password.bottom = new FormAttachment(username, 25, SWT.BOTTOM);
		fd_password.top = new FormAttachment(username, 5, SWT.BOTTOM);
		fd_password.right = new FormAttachment(passwordLabel, 155, SWT.RIGHT);
		fd_password.left = new FormAttachment(passwordLabel, 5, SWT.RIGHT);
		password.setLayoutData(fd_password);
		
		// getChildren gives only direct children, so each group's controls are passed on their own
		// to reach the nested fields.
		ConfigGui.setControlProperties(this);
		ConfigGui.setControlProperties(getChildren());
		ConfigGui.setControlProperties(grpDatabase.getChildren());
		ConfigGui.setControlProperties(grpClient.getChildren());

		// The settings are filled in before addEvent, so filling ip and name here fires no listener.
		// prepareUI builds the connection string itself for that reason.
		prepareUI();
		addEvent();
		// This runs last because it needs the canvas and the display.
		runAnimated();
	}

	/**
	 * Adds the event.
	 */
	private void addEvent() {
		// Each change to ip or name rebuilds the connection string. Clearing either field keeps
		// the last complete string, because refreshConnectionString only writes when both fields
		// hold text.
		ip.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent arg0) {
				refreshConnectionString();
			}
		});

		name.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent arg0) {
				refreshConnectionString();
			}
		});
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	@Override
	public void dispose() {
		// The frame images are released by the canvas's dispose listener in runAnimated, not here.
		super.dispose();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Widget#checkSubclass()
	 */
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/* (non-Javadoc)
	 * @see com.lm.tools.configuration.ITabLoad#refresh()
	 */
	@Override
	public void refresh() {
		// Reloads the global Config, not this tab's fields. Any exception prints the stack trace
		// and ends the whole process with status 0, so the call does not return after a failed
		// load.
		try {
			Config.initial('a');
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(0);
		}
		
		// These debug lines show the loaded information, options, modules and theme only when this
		// class's logger has debug enabled.
		Logger.getLogger(getClass()).debug(Config.getInformation());
		Logger.getLogger(getClass()).debug(">> Options <<\n" + Config.getOptionRE().toString());
		Logger.getLogger(getClass()).debug(">> Modules <<\n" + Config.getModule().toString());
		Logger.getLogger(getClass()).debug(">>  Theme  <<\n" + Config.getTheme().toString());
	}
	
	/**
	 * Sets the text.
	 *
	 * @param text the new text
	 */
	public void setText(String text) {
		// Replaces the caption next to the animation, which starts as the placeholder set in the
		// constructor.
		this.textLabel.setText(text);
	}
	
	/**
	 * Run animated.
	 */
	private void runAnimated() {
		final ImageLoader loader = new ImageLoader();
		// The finally block closes the stream whether loading succeeds or throws. The null check
		// covers a resource that is not found.
		final InputStream gifStream = getClass().getResourceAsStream(
				"/com/lm/resources/images/globalupdateThreadAnimated.gif");
		final ImageData[] animatedArray;
		try {
			animatedArray = loader.load(gifStream);
		} finally {
			if (gifStream != null) {
				try {
					gifStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// One Image is made per frame, and each frame is stretched to the GIF's logical screen
		// size. For example, a 40x40 frame in an 80x80 GIF is drawn at 80x80.
		final Image[] animatedImages = new Image[animatedArray.length];
		int width = loader.logicalScreenWidth;
		int height = loader.logicalScreenHeight;

		for (int i = 0; i < animatedImages.length; i++) {
			animatedImages[i] = new Image(getDisplay(), animatedArray[i].scaledTo(width, height));
		}
		
		// Images hold OS resources. This listener frees every frame when the canvas is disposed,
		// and the isDisposed test keeps any image from being disposed twice.
		animatedImage.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				for (int i = 0; i < animatedImages.length; i++) {
					if (animatedImages[i] != null && !animatedImages[i].isDisposed()) {
						animatedImages[i].dispose();
					}
				}
			}
		});
		
		final int maxnumber = animatedImages.length;
		// The counter lives in the listener. Every paint draws the current frame and then
		// advances, wrapping after the last one: with 8 frames it shows 0 to 7, then 0 again. Any
		// other repaint, such as the window being uncovered, also advances a frame.
		animatedImage.addPaintListener(new PaintListener() {
			int imagenumber = 0;

			public void paintControl(PaintEvent event) {
				// Filling with the GC's background first clears the previous frame, so its pixels
				// don't show through the new one.
				event.gc.fillRectangle(0, 0, loader.logicalScreenWidth, loader.logicalScreenHeight);
				event.gc.drawImage(animatedImages[imagenumber], 0, 0);
				imagenumber++;
				if (imagenumber >= maxnumber)
					imagenumber = 0;
			}
		});

		// Widgets can only be touched on the UI thread. This thread therefore posts a redraw
		// through asyncExec and sleeps 100 ms between posts, for as long as the canvas is not
		// disposed.
		Thread t = new Thread() {
			public void run() {
				while (animatedImage.isDisposed() == false) {
					try {
						getDisplay().asyncExec(new Runnable() {
							public void run() {
								// If the parent is disposed, the runnable interrupts the animation
								// thread instead of redrawing. The loop itself ends only when the
								// canvas reports it is disposed.
								if (parentCompoisite[0].isDisposed() == false)
								{
									animatedImage.redraw();
								}
								else
								{
									interrupt();
								}
							}
						});
						sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		// As a daemon, the thread does not keep the JVM running once the other threads end.
		t.setDaemon(true);
		t.start();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The tab's title is read from Configuration under the key "General".
		return Configuration.getString("General");
	}

	/* (non-Javadoc)
	 * @see com.lm.tools.configuration.ITabLoad#save()
	 */
	public boolean save() {
		// Uses configFile, which prepareUI created during construction. The record's other values
		// are left as they are here.
		ConfigRecord config = configFile.getConfig();
		config.setDbType(brand.getText());
		config.setDbDriver(driver.getText());
		// Only the built connection string is stored, not ip and name on their own. If either
		// field is blank, the last complete string is saved.
		config.setDbAccessName(urlConnectionString);
		config.setDbUser(username.getText());
		config.setDbPassword(password.getText());
		// Branch and location are written only when a row is selected; otherwise the record's
		// value is not set here.
		if (branch.getSelectionCount() > 0) {
			config.setClientBranch(branch.getSelection()[0]);
		}
		if (location.getSelectionCount() > 0) {
			config.setClientLocation(location.getSelection()[0]);
		}
		// The tab reports the loader's save result as its own success.
		return configFile.save();
	}

	/**
	 * Prepare ui.
	 */
	private void prepareUI() {
		// initial() is called before getConfig reads the record.
		configFile = new ConfigFileLoader(FileOperator.correctPath("./config/config.xml"));
		configFile.initial();
		ConfigRecord config = configFile.getConfig();
		// DB2 is the only entry in the list. The CCombo is not read-only, so setText can show any
		// stored value, even one that is not in the list.
		brand.add("DB2");
		brand.setText(config.getDbType());
		
		driver.add("com.ibm.db2.jcc.DB2Driver");
		driver.setText(config.getDbDriver());
		
		// The database name of the settings is "jdbc:db2://" + ip + "/" + name.
		String url = config.getDbAccessName().substring("jdbc:db2://".length());
		ip.setText(url.substring(0, url.indexOf('/')));
		name.setText(url.substring(url.indexOf('/') + 1));
		
		username.setText(config.getDbUser());
		password.setText(config.getDbPassword());
		
		// Clearing first means that filling the list again does not duplicate entries.
		branch.removeAll();
		BranchRow[] branches = BranchAndLocation.getBranchSet().getDataSet();
		for (int i = 0; i < branches.length; i++) {
			// Branch ids "???" and "zzz" are never offered.
			if (!branches[i].getBranchId().equals("???")
				&& !branches[i].getBranchId().equals("zzz")) {
				branch.add(branches[i].getBranchId());
			}
		}
		// The branch of the settings is selected; one not listed leaves no selection.
		branch.select(branch.indexOf(config.getClientBranch()));

		location.removeAll();
		LocationRow[] locs = BranchAndLocation.getLocationSet().getDataSet();
		for (int i = 0; i < locs.length; i++) {
			// Every location id is added, with no filtering.
			location.add(locs[i].getLocId());
		}
		location.select(location.indexOf(config.getClientLocation()));
		
		// Builds urlConnectionString and its label from the split ip and name.
		refreshConnectionString();
	}
	
	/**
	 * Refresh connection string.
	 */
	private void refreshConnectionString() {
		if (ip.getText().length() > 0 && name.getText().length() > 0) {
			StringBuffer buff = new StringBuffer("jdbc:db2://");
			buff.append(ip.getText());
			buff.append("/" + name.getText());
			this.urlConnectionString = buff.toString();
			urlConnection.setText("URL Connection : " + urlConnectionString);
		}
	}
	
	/**
	 * Gets the uRL connection.
	 *
	 * @return the uRL connection
	 */
	public String getURLConnection() {
		// Returns the last string built, which construction first sets from the settings.
		return urlConnectionString;
	}

	/**
	 * The tab's default focus is the driver combo.
	 */
	@Override
	public void focusDefault() {
		driver.setFocus();
	}
}
