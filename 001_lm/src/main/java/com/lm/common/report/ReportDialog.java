/*
 * Displays a filled JasperReports print in a modal SWT window, one page at a time as an image,
 * with buttons to step through pages, print, or save as PDF. open builds the widgets, shows page 0
 * and runs its own event loop until the shell is disposed, so it returns only after the window
 * closes. showPage renders the chosen page to PNG bytes, sets them on the label as an SWT Image
 * and disposes the previous one. The label's dispose listener frees the last image.
 */
package com.lm.common.report;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows a filled report page by page, and prints it or saves it as PDF.
 */
public class ReportDialog extends Dialog {
	private JasperPrint jasperPrint;
	private Shell shell;
	private Label pageLabel;
	private Label pageNumber;
	private ScrolledComposite scroll;
	/**
	 * Zero-based index of the page shown; the page counter shows it plus one, e.g. "1 / 3".
	 */
	private int page = 0;

	public ReportDialog(Shell parent, JasperPrint jasperPrint) {
		super(parent, SWT.NONE);
		this.jasperPrint = jasperPrint;
	}

	public void open() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
		shell.setText(jasperPrint.getName());
		// The five columns take, in creation order, the two arrows, the page counter, Print and
		// PDF; the scrolled area spans all five on the next row.
		shell.setLayout(new GridLayout(5, false));

		Button previous = createButton("<", new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				showPage(page - 1);
			}
		});
		Button next = createButton(">", new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				showPage(page + 1);
			}
		});
		// Created between the arrows and the action buttons so it lands in the third column and
		// takes the spare width.
		pageNumber = new Label(shell, SWT.NONE);
		pageNumber.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		createButton("Print", new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					// The true argument makes JasperReports show the print dialog before printing.
					JasperPrintManager.printReport(jasperPrint, true);
				} catch (JRException ex) {
					Logger.getLogger(ReportDialog.class).error("Cannot print report", ex);
				}
			}
		});
		createButton("PDF", new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(shell, SWT.SAVE);
				dialog.setFilterExtensions(new String[] { "*.pdf" });
				String file = dialog.open();
				// FileDialog.open returns null when the user cancels, so nothing is written.
				if (file != null) {
					try {
						JasperExportManager.exportReportToPdfFile(jasperPrint, file);
					} catch (JRException ex) {
						Logger.getLogger(ReportDialog.class).error("Cannot save report " + file, ex);
					}
				}
			}
		});
		// With one page or none, both arrows are disabled; showPage would ignore their requests
		// anyway.
		previous.setEnabled(jasperPrint.getPages().size() > 1);
		next.setEnabled(jasperPrint.getPages().size() > 1);

		scroll = new ScrolledComposite(shell, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		scroll.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
		pageLabel = new Label(scroll, SWT.NONE);
		// the page image goes with the label (after the shell is closed the label can't be asked)
		pageLabel.addListener(SWT.Dispose, e -> {
			if (pageLabel.getImage() != null) {
				pageLabel.getImage().dispose();
			}
		});
		scroll.setContent(pageLabel);
		// Needs pageNumber, pageLabel and the shell already built; for a report with no pages it
		// returns at once and the label stays empty.
		showPage(0);

		shell.setSize(700, 800);
		shell.open();
		Display display = getParent().getDisplay();
		// Nested event loop that keeps open blocked until the dialog's shell is disposed.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	private Button createButton(String text, SelectionAdapter action) {
		Button button = new Button(shell, SWT.PUSH);
		button.setText(text);
		button.addSelectionListener(action);
		return button;
	}

	private void showPage(int index) {
		int pages = jasperPrint.getPages().size();
		// Out-of-range requests, e.g. pressing < on page 0, leave the page and the counter
		// unchanged.
		if (index < 0 || index >= pages) {
			return;
		}
		page = index;
		pageNumber.setText((page + 1) + " / " + pages);
		try {
			BufferedImage image = (BufferedImage) JasperPrintManager.printPageToImage(jasperPrint, page, 1f);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			// The AWT image goes through PNG bytes because the SWT Image constructor reads an
			// input stream.
			ImageIO.write(image, "png", png);
			Image old = pageLabel.getImage();
			pageLabel.setImage(new Image(shell.getDisplay(), new ByteArrayInputStream(png.toByteArray())));
			// The old image is disposed only after the label holds the new one, so the label never
			// shows a disposed image.
			if (old != null) {
				old.dispose();
			}
			// Resizes the label to the new image so the scrolled composite can scroll over the
			// whole page.
			pageLabel.pack();
		} catch (JRException | IOException e) {
			Logger.getLogger(ReportDialog.class).error("Cannot show report page " + page, e);
		}
	}
}
