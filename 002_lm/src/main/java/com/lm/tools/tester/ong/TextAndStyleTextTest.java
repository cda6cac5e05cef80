/*
 * Opens an SWT window for trying input filtering on a Text and a StyledText. main initializes
 * Config, and open then builds the widgets and runs the event loop until the shell is disposed.
 * Both fields cancel any insertion that contains a character without a numeric value, and
 * keystrokes and verify events are logged to standard output. A button repeats an error dialog for
 * as long as it answers retry.
 */
package com.lm.tools.tester.ong;

import com.lm.common.config.Config;
import com.lm.common.misc.Messenger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class TextAndStyleTextTest
{
	private final int textLimitSize = 5;
	private StyledText styledText;
	protected Shell shell;
	private Text text;

	public static void main(String[] args)
	{
		try
		{
			Config.Initial();
			TextAndStyleTextTest window = new TextAndStyleTextTest();
			window.open();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Open the window.
	 */
	public void open()
	{
		Display display = Display.getDefault();
		createContents();
		shell.open();
		shell.layout();
		// open returns only after the shell is disposed; between events the thread sleeps whenever
		// readAndDispatch finds nothing to do.
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents()
	{
		shell = new Shell();
		shell.setSize(500, 375);
		shell.setText("SWT Application");

		text = new Text(shell, SWT.BORDER);
		text.setBounds(27, 22, 225, 19);

		styledText = new StyledText(shell, SWT.BORDER);
		styledText.setBounds(27, 94, 225, 26);

		text.addKeyListener(new KeyListener()
		{
			public void keyReleased(KeyEvent e)
			{

			}

			public void keyPressed(KeyEvent e)
			{
				System.out.println(new StringBuilder().append("code : ").append(e.keyCode).append(", ")
						.append("state : ").append(e.stateMask)
						.append(" letterOrDigit: ").append(Character.isLetterOrDigit(e.character))
						.append(" value:").append(Character.getNumericValue(e.character)));
			}
		});

		text.addVerifyListener(new VerifyListener()
		{
			public void verifyText(VerifyEvent e)
			{
				// reject characters without a numeric value, except control characters
				for (char c : e.text.toCharArray())
				{
					// Letters also pass, since getNumericValue gives 'a' the value 10. '!' gives
					// -1 and cancels the whole insertion, pasted text included. A deletion has
					// empty text, so it is always allowed.
					if (Character.getNumericValue(c) == -1
							&& !java.lang.Character.isISOControl(c))
					{
						e.doit = false;
					}
				}
			}
		});

		// This text is set before the verify listener is added, so it is not filtered; selecting
		// all of it means the first accepted keystroke replaces it.
		styledText.setText("อ");
		styledText.setSelection(0,styledText.getText().length());

		styledText.addVerifyListener(new VerifyListener()
		{
			public void verifyText(VerifyEvent e)
			{
				System.out.println(new StringBuilder().append("code : ").append(e.keyCode).append(", ")
						.append("state : ").append(e.stateMask)
						.append(" letterOrDigit: ").append(Character.isLetterOrDigit(e.character))
						.append(" value:").append(Character.getNumericValue(e.character)));
				for (char c : e.text.toCharArray())
				{
					if (Character.getNumericValue(c) == -1
							&& !java.lang.Character.isISOControl(c))
					{
						e.doit = false;
					}
				}
			}
		});

		Button retryButton = new Button(shell, SWT.NONE);
		retryButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Starting at SWT.RETRY makes the dialog show at least once, and it reopens for as
				// long as it returns SWT.RETRY.
				int ans = SWT.RETRY;
				while(ans == SWT.RETRY)
					ans = Messenger.error(shell, "Yo", "Retry?");
			}
		});
		retryButton.setText("button");
		retryButton.setBounds(47, 250, 71, 26);

		Button checkButton = new Button(shell, SWT.CHECK);
		checkButton.setText("Check Button");
		checkButton.setBounds(148, 168, 85, 16);
		checkButton.setEnabled(false);
	}
}
