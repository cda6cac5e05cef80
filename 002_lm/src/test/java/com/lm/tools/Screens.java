package com.lm.tools;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/** Finding and pressing the controls of a window in the tools' tests. */
public final class Screens {

	private Screens() {
	}

	/** Every control under root, root first, in creation order. */
	public static <T extends Control> List<T> all(Control root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		collect(root, type, found);
		return found;
	}

	private static <T extends Control> void collect(Control control, Class<T> type, List<T> found) {
		if (type.isInstance(control)) {
			found.add(type.cast(control));
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				collect(child, type, found);
			}
		}
	}

	/** The button labelled text. */
	public static Button button(Control root, String text) {
		for (Button b : all(root, Button.class)) {
			if (text.equals(b.getText())) {
				return b;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** Presses the button as a click does. */
	public static void click(Button button) {
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** Runs the display's events until the condition holds (at most 60 s). */
	public static void waitFor(Display display, java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			if (!display.readAndDispatch()) {
				display.timerExec(50, () -> { });
				display.sleep();
			}
		}
	}

	/** Hands action, on the display's thread, the window titled title once it is open. */
	public static void whenOpen(final Display display, final String title, final Consumer<Shell> action) {
		display.asyncExec(new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (title.equals(shell.getText()) && shell.isVisible()) {
						action.accept(shell);
						return;
					}
				}
				display.asyncExec(this);
			}
		});
	}
}
