package com.lm.common.misc.view;

import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.misc.dialog.SelectMultiDialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Restrict for text which allows to insert given text elements. Class is
 * considered as {@code static algorithm} for {@link Text} controls which allows
 * to pass various types of text verify event.
 * 
 */

public class FilterText {
    
    /** Maximum possible length, after when not fill empty spaces. */
    private final int largeTextLimit = 5000;
    
    /** List of verifier data. */
    private final List verifier = new ArrayList();
    
    /** List of description for given verifier data. */
    private final List info = new ArrayList();
    
    /** Target text control. */
    private final Text text;
    
    /** List of assigned verify listener. */
    private final List listener = new ArrayList();
    
    /**
     * Contains all possible values for text. Used only for match text with all
     * supported values.
     */
    private StringBuffer pattern;
    
    /** Value, which define exact search length. Special type of text check. */
    private int lengthCheck = -1;
    
    /** 
     * True if new text value given by {@link SelectMultiDialog} window can
     * be completed by space symbols.
     */
    private boolean fillEmpty = true;
    
    /** Indicate, that text checks by any sequence of given values. */
    private boolean anySequence = false;
    
    /** Length of maximal String value in {@code verifier}. */
    private int verifierMaxLength;
    
    /** List of the drop down selection window. */
    private org.eclipse.swt.widgets.List patternList;
    
    /**
     * Constructor which method have all but parent parameter of {@link Text}.
     * 
     * @param parent parent of this {@code FilterText} object.
     * @param style style parameters of internal {@code Text} element.
     */
    public FilterText(Composite parent, int style) {
        // No filtering is active until one of the addVerify... setup methods is called.
        text = new Text(parent, style);
    }
    
    /**
     * Extract information from given method to following lists. Used to:
     * <ol>
     * <li>Allow prefilled values in runtime.</li>
     * <li>Prevent to add similar (later given) values to verifier.</li>
     * </ol>
     * 
     * @param data verifier data.
     * @param desc verifier description
     */
    private void addVerifier(final String data, final String desc) {
        
        // A null value is stored as "" and is added even when "" already exists. A duplicate
        // non-null value is skipped together with its description, so verifier and info stay
        // index-aligned.
        boolean add = false;
        if (data == null) {
            verifier.add("");
            add = true;
        } else if (verifier.indexOf(data) == -1) {
            verifier.add(data);
            add = true;
        }
        if (add) {
            if (desc == null) {
                info.add("");
            } else {
                info.add(desc);
            }
        }
    }
    
    /**
     * Method allows to add all data values from {@code beginDigit} to
     * {@code endDigit}.
     * 
     * @param beginDigit begin number for loop.
     * @param endDigit end number for loop.
     * @param descriptionByOrder descriptions of the values in order, used only
     *            if its size matches the number of values.
     */
    public void autoAddVerifyDigit(final int beginDigit, final int endDigit, final List descriptionByOrder) {
        
        // The bounds may be given in either order. For example, 3..1 adds 1, 2, 3.
        int begin = Math.min(endDigit, beginDigit);
        int end = Math.max(beginDigit, endDigit);
        
        // Descriptions are used only if there is exactly one per value; for 1..3 that is 3.
        // Otherwise the values get empty descriptions.
        if (descriptionByOrder != null && descriptionByOrder.size() == end - (begin - 1)) {
            
            // Description i belongs to value begin + i.
            for (int i = 0; i <= end - begin; i++) {
                addVerifyData(String.valueOf(i + begin), descriptionByOrder.get(i).toString());
            }
        } else {
            
            for (int i = begin; i <= end; i++) {
                addVerifyData(String.valueOf(i));
            }
        }
    }
    
    /**
     * Add new value for verifier.
     * 
     * @param data data which used in verify process.
     */
    public void addVerifyData(final String data) {
        addVerifier(data, "");
    }
    
    /**
     * Add new verifier value using {@code data, desc} parameters.
     * 
     * @param data data which used in verify process.
     * @param desc description of given {@code data} parameter.
     */
    public void addVerifyData(final String data, final String desc) {
        addVerifier(data, desc);
    }
    
    /** Clear from verifier and description all previously added elements. */
    public void clearVerifier() {
        // Exact-match listeners read verifier on every event. The any-sequence pattern and
        // verifierMaxLength are rebuilt only by the next addVerify... call.
        verifier.clear();
        info.clear();
    }
    
    /**
     * Adds listener for text element of this class.
     * 
     * @param anySequence for any sequence of data set true. For accept only
     *            exactly same values - false.
     * @param enableDoubleClick true if double click in text control opens
     *            separate window with selectable elements.
     */
    public void addVerifySequence(final boolean anySequence, final boolean enableDoubleClick) {
        
        // Removes the previous mode's listeners first, so repeated calls don't stack handlers.
        clearListener();
        
        if (anySequence) {
            addVerifyListenerMatchAny(enableDoubleClick);
        } else {
            addVerifyListenerMatchExact();
        }
        
        FocusAdapter focusAdapter = new FocusAdapter() {
            public void focusGained(final FocusEvent e) {
                text.selectAll();
            }
        };
        
        MouseAdapter mouseAdapter = new MouseAdapter() {
            public void mouseDown(final MouseEvent e) {
                if (e.button == 1) {
                    text.selectAll();
                }
            }
        };
        
        // The list order matters. Entries 0-2 are the mode listeners, 3 is the focus listener and
        // 4 is the mouse listener. clearListener removes them by these positions.
        listener.add(focusAdapter);
        listener.add(mouseAdapter);
        
        text.addFocusListener(focusAdapter);
        
        text.addMouseListener(mouseAdapter);
        
        // Assigned only after clearListener, because clearListener uses the previous value to know
        // which listener types it stored.
        this.anySequence = anySequence;
        
        verifierMaxLength = 0;
        for (int i = 0; i < verifier.size(); i++) {
            Object o = verifier.get(i);
            if (o != null) {
                verifierMaxLength = Math.max(verifierMaxLength, o.toString().length());
            }
        }
    }
    
    /**
     * Adds listener which accepts a repetition of one of the first four
     * verifier characters, or digits only.
     */
    public void addVerifyDigitSequence() {
        
        // Builds the pattern from the first character of each verifier value. The verifier needs
        // at least four values, each non-empty, or charAt throws.
        clearListener();
        
        pattern = new StringBuffer();
        for (int i = 0; i < verifier.size(); i++) {
            pattern.append(verifier.get(i).toString().charAt(0));
        }
        
        text.setToolTipText(pattern.toString() + "123456789");
        
        VerifyListener vListener = new VerifyListener() {
            public void verifyText(final VerifyEvent e) {
                
                String before = text.getText();
                // The text that would result if the edit were applied: the range e.start..e.end
                // replaced by e.text.
                String after = before.substring(0, e.start) + e.text + before.substring(e.end);
                
                // Accepts only text made of one repeated pattern character (for example "AAA"),
                // digits only, or empty text. Setting doit to false cancels the edit.
                e.doit = consistsOf(after, String.valueOf(pattern.toString().charAt(0)))
                        || consistsOf(after, String.valueOf(pattern.toString().charAt(1)))
                        || consistsOf(after, String.valueOf(pattern.toString().charAt(2)))
                        || consistsOf(after, String.valueOf(pattern.toString().charAt(3)))
                        || after.matches("[\\d]+") 
                        || after.length() == 0;
            }
        };
        
        DisposeListener disposeListener = new DisposeListener() {
            public void widgetDisposed(final DisposeEvent e) {
                pattern.delete(0, pattern.length());
            }
        };
        
        listener.add(vListener);
        listener.add(disposeListener);
        
        text.addVerifyListener(vListener);
        
        text.addDisposeListener(disposeListener);
        
        FocusAdapter focusAdapter = new FocusAdapter() {
            public void focusGained(final FocusEvent e) {
                text.selectAll();
            }
        };
        
        MouseAdapter mouseAdapter = new MouseAdapter() {
            public void mouseDown(final MouseEvent e) {
                if (e.button == 1) {
                    text.selectAll();
                }
            }
        };
        
        listener.add(focusAdapter);
        listener.add(mouseAdapter);
        
        text.addFocusListener(focusAdapter);
        
        text.addMouseListener(mouseAdapter);
        
        anySequence = true;
        verifierMaxLength = 0;
        for (int i = 0; i < verifier.size(); i++) {
            Object o = verifier.get(i);
            if (o != null) {
                verifierMaxLength = Math.max(verifierMaxLength, o.toString().length());
            }
        }
    }
    
    /** Clear from all text, keyboard and focus used here listener. */
    private void clearListener() {
        // Exact mode registered untyped Listener objects, so they are removed by event type. Any
        // mode used typed listeners. In both cases the order of the listener list decides what is
        // removed.
        if (listener.size() > 0) {
            if (!anySequence) {
                text.removeListener(SWT.Verify, (Listener)listener.get(0));
                text.removeListener(SWT.KeyDown, (Listener)listener.get(1));
                text.removeListener(SWT.MouseDoubleClick, (Listener)listener.get(2));
                
            } else {
                text.removeVerifyListener((VerifyListener)listener.get(0));
                text.removeDisposeListener((DisposeListener)listener.get(1));
                if (listener.size() > 4) {
                    text.removeMouseListener((MouseListener)listener.get(2));
                }
            }
            text.removeFocusListener((FocusListener)listener.get(listener.size() - 2));
            text.removeMouseListener((MouseListener)listener.get(listener.size() - 1));
            listener.clear();
            
            // The tooltip is reset only when listeners were present.
            text.setToolTipText("");
        }
    }
    
    /**
     * Add verify listener which provide match to any combination of given
     * values.
     * 
     * @param enableDoubleClick true if double click in text control opens
     *            separate window with selectable elements.
     */
    private void addVerifyListenerMatchAny(final boolean enableDoubleClick) {
        
        // All verifier values are merged into one set of allowed characters. For example, "A" and
        // "BC" accept any string of A, B and C in any order.
        pattern = new StringBuffer();
        for (int i = 0; i < verifier.size(); i++) {
            pattern.append(verifier.get(i).toString());
        }
        
        text.setToolTipText(pattern.toString());
        
        VerifyListener vListener = new VerifyListener() {
            public void verifyText(VerifyEvent e) {
                
                String before = text.getText();
                String after = before.substring(0, e.start) + e.text + before.substring(e.end);
                
                // Empty text is allowed so the field can be cleared.
                e.doit = consistsOf(after, pattern.toString());
            }
        };
        
        DisposeListener disposeListener = new DisposeListener() {
            public void widgetDisposed(final DisposeEvent e) {
                pattern.delete(0, pattern.length());
            }
        };
        
        MouseAdapter mouseAdapter = new MouseAdapter() {
            public void mouseDoubleClick(final MouseEvent e) {
                
                if (enableDoubleClick) {
                    
                    String currentValueWithLength = text.getText();
                    
                    // Padding applies only when the text limit is below largeTextLimit and
                    // fillEmpty is set. With the default unlimited text limit, the current text is
                    // passed unchanged.
                    if (text.getTextLimit() < largeTextLimit && fillEmpty) {
                        currentValueWithLength = StringOperator.fillBehind(' ', text.getText(), text.getTextLimit());
                    }
                    
                    SelectMultiDialog ssml = new SelectMultiDialog(text.getShell(), SWT.TITLE,
                            currentValueWithLength);
                    // info and verifier are index-aligned, so each description is paired with its
                    // value.
                    ssml.setValue((String[])info.toArray(new String[info.size()]), (String[])verifier
                            .toArray(new String[verifier.size()]), true);
                    text.setText(ssml.open().toString());
                }
            }
        };
        
        listener.add(vListener);
        listener.add(disposeListener);
        listener.add(mouseAdapter);
        
        text.addVerifyListener(vListener);
        
        text.addDisposeListener(disposeListener);
        
        text.addMouseListener(mouseAdapter);
    }
    
    /** True if every character of {@code value} occurs in {@code chars} (so also for empty text). */
    private static boolean consistsOf(final String value, final String chars) {
        for (int i = 0; i < value.length(); i++) {
            if (chars.indexOf(value.charAt(i)) < 0) {
                return false;
            }
        }
        return true;
    }
    
    /** Add verify listener which provide match to given input data. */
    private void addVerifyListenerMatchExact() {
        
        /*
         * Keyboard verifying. Accepts the new text only if some verifier value
         * starts with it.
         */
        Listener vListener = new Listener() {
            // Accepts the edit only if some verifier value starts with the resulting text. With
            // "AB" and "CD", typing "A" passes and "AC" is rejected. An empty verifier rejects
            // every edit, including clearing.
            public void handleEvent(final Event event) {
                String before = text.getText();
                String after = before.substring(0, event.start) + event.text + before.substring(event.end);
                
                boolean avail = false;
                List codes = new ArrayList(verifier);
                for (int i = 0; i < codes.size(); i++) {
                    if (codes.get(i).toString().indexOf(after) == 0) {
                        avail = true;
                        break;
                    }
                }
                event.doit = avail;
                codes.clear();
            }
        };
        
        Listener kListener = new Listener() {
            public void handleEvent(final Event event) {
                // Ctrl+Space opens the selection of matching values.
                if (event.stateMask == SWT.CTRL && event.keyCode == ' ') {
                    List codes = new ArrayList(verifier);
                    List description = new ArrayList(info);
                    
                    // Offers only the values that start with the current text.
                    removeNoMatchFromBegin(codes, description, text.getText());
                    
                    if (codes.size() > 0) {
                        createMenuSelection(codes, description, event, false);
                    }
                    event.doit = false;
                }
            }
        };
        
        /* Double-click opens the selection of matching values. */
        Listener mListener = new Listener() {
            public void handleEvent(final Event event) {
                
                List codes = new ArrayList(verifier);
                List description = new ArrayList(info);
                
                removeNoMatchFromBegin(codes, description, text.getText());
                
                if (codes.size() > 0) {
                    createMenuSelection(codes, description, event, false);
                }
            }
        };
        
        listener.add(vListener);
        listener.add(kListener);
        listener.add(mListener);
        
        text.addListener(SWT.Verify, vListener);
        
        text.addListener(SWT.KeyDown, kListener);
        
        text.addListener(SWT.MouseDoubleClick, mListener);
    }
    
    /**
     * Remove from verifyListener and their info values which do not started on
     * given {@code text} value.
     * 
     * @param codes list with verification data.
     * @param description list with description of verification data.
     * @param text value which used for comparing.
     */
    private void removeNoMatchFromBegin(List codes, List description, String text) {
        
        // Removes the same index from both lists to keep them aligned. i-- rechecks the element
        // that shifted into place. description must be at least as long as codes.
        for (int i = 0; i < codes.size(); i++) {
            if (codes.get(i).toString().indexOf(text) != 0) {
                codes.remove(i);
                description.remove(i);
                i--;
            }
        }
    }
    
    /**
     * Create menu which allows to select any available value.
     * 
     * @param codes verify data for selection.
     * @param description description of verify data.
     * @param event {@link Event} when is required show menu.
     * @param activeMenu true if menu used for selection activate in text
     *            widget.
     */
    private void createMenuSelection(final List codes, final List description, final Event event, boolean activeMenu) {
        
        if (activeMenu) {
            
            /* Selection element which is activate in text widget. */
            Menu menu = new Menu(text.getShell(), SWT.POP_UP | SWT.FLAT);
            
            for (int i = 0; i < codes.size(); i++) {
                
                final String str = codes.get(i).toString();
                
                MenuItem item = new MenuItem(menu, SWT.PUSH);
                item.setText(str);
                item.addSelectionListener(new SelectionAdapter() {
                    
                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        text.setText(str);
                    }
                    
                });
            }
            
            menu.setLocation(event.x, event.y);
            menu.setVisible(true);
            
        } else {
            
            // A trimless popup shell; FillLayout makes the list fill it.
            final Shell s = new Shell(text.getShell(), SWT.NONE);
            s.setLayout(new FillLayout());
            
            patternList = new org.eclipse.swt.widgets.List(s, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
            patternList.addFocusListener(new FocusAdapter() {
                
                @Override
                public void focusLost(FocusEvent e) {
                    // patternList is set to null while no popup is open, so getPatternList returns
                    // null then.
                    s.close();
                    patternList = null;
                }
            });
            patternList.addKeyListener(new KeyAdapter() {
                
                @Override
                public void keyPressed(KeyEvent e) {
                    if (e.character == SWT.CR && patternList.getSelectionCount() > 0) {
                        // List rows are added in codes order, so the selection index maps straight
                        // to the code. The original value is inserted, without the # substitution.
                        final String code = codes.get(patternList.getSelectionIndex()).toString();
                        text.setText(code);
                        text.setFocus();
                    }
                }
            });
            
            patternList.addMouseListener(new MouseAdapter() {
                
                @Override
                public void mouseDoubleClick(MouseEvent e) {
                    
                    if (patternList.getSelectionCount() > 0) {
                        final String code = codes.get(patternList.getSelectionIndex()).toString();
                        text.setText(code);
                        text.setFocus();
                    }
                }
            });
            
            // Packs to the content size, then enlarges by 100 x 50 pixels.
            s.pack();
            s.setSize(s.getSize().x + 100, s.getSize().y + 50);
            final Composite shell = text.getShell();
            int x = 0;
            int y = 0;
            // Adds up the parent offsets up to the shell, giving the text's position relative to
            // the shell. The fixed offsets below shift the popup right and down from there.
            for (Composite current = text.getParent(); current != shell; current = current.getParent()) {
                x += current.getLocation().x;
                y += current.getLocation().y;
            }
            s.setLocation(text.getShell().getLocation().x + x + text.getLocation().x + 5,
                    text.getShell().getLocation().y + y + text.getLocation().y + 45);
            
            for (int i = 0; i < codes.size(); i++) {
                
                final Object desc = description.get(i);
                // Spaces are shown as # so they are visible in the list.
                final String data = codes.get(i).toString().replaceAll(" ", "#");
                
                if (desc != null && desc.toString().length() > 0) {
                    patternList.add(data + " - " + desc.toString());
                } else {
                    patternList.add(data);
                }
            }
            
            patternList.select(0);
            s.open();
        }
    } // end method createMenuSelection.
    
    /**
     * Get internal {@link Text} widget.
     * 
     * @return internal {@link Text} widget.
     */
    public Text getTextControl() {
        return text;
    }
    
    /**
     * Get text of this element.
     * 
     * @return text previously inserted in this element.
     */
    public String getText() {
        return text.getText();
    }
    
    /**
     * True if checks of given text verifier data is in any sequence (order). If
     * <tt>false</tt> then checks only for exactly same values from
     * {@code verifier} field.
     * 
     * @return indicator if data checked in any or exactly same sequence.
     */
    public boolean isAnySequence() {
        return anySequence;
    }
    
    /** True if all values from verifier are allowed to text to be empty. */
    private boolean canBeEmpty = true;
    
    /**
     * If all data from {@code verifier} are allowed to be null - set true.
     * Otherwise set to false.
     * 
     * @param canBeEmpty indicates if text can fully empty.
     */
    public void setCanBeEmpty(boolean canBeEmpty) {
        this.canBeEmpty = canBeEmpty;
    }
    
    /**
     * Get max length of verify data values.
     * 
     * @return the max length of verifierData field.
     */
    public int getVerifierMaxLength() {
        return verifierMaxLength;
    }
    
    /**
     * True if value in this text control is correctly written.
     * 
     * @return status of correctness.
     */
    public boolean isCorrect() {
        
        String str = text.getText();
        // With canBeEmpty (the default) any content counts as correct. lengthCheck is applied only
        // when the verifier is empty and in any-sequence mode. Exact mode requires an equal
        // verifier value, and any-sequence mode accepts empty text.
        boolean hasLength = str.length() > 0 ? true : false;
        boolean lengthVerify = true;
        if (lengthCheck > 0)
            lengthVerify = str.length() == lengthCheck;
        
        if (canBeEmpty) {
            return true;
        } else if (verifier.size() == 0) {
            return hasLength & lengthVerify;
        } else if (anySequence) {
            return consistsOf(text.getText(), pattern.toString()) & lengthVerify;
        } else {
            for (int i = 0; i < verifier.size(); i++) {
                if (text.getText().equals(verifier.get(i).toString())) {
                    return true;
                }
            }
            return false;
        }
    }
    
    /**
     * The maximum number of characters that can be entered into a text widget.
     * <p>
     * Note that this limit can be specified in the native widget toolkit. This
     * may have the side effect of preventing the entry of additional
     * characters, and in some cases may prevent the application from showing a
     * value set using <code>setText()</code>.
     * <p>
     * A value of <code>0</code> specifies the maximum possible limit. The
     * default value is <code>0</code>.
     * </p>
     * 
     * @param limit the new text limit.
     * @exception IllegalArgumentException <ul>
     *                <li>ERROR_CANNOT_BE_ZERO - if the limit is zero</li>
     *                </ul>
     * 
     * @exception SWTException <ul>
     *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
     *                disposed</li>
     *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
     *                thread that created the receiver</li>
     *                </ul>
     */
    public void setTextLimit(int limit) {
        text.setTextLimit(limit);
    }
    
    /**
     * Indicates how the text input should be handled. It depends only if used
     * check for correctness. Default value is {@code -1}.
     * 
     * @param lengthCheck the length for checking text input.
     */
    public void setLengthCheck(int lengthCheck) {
        this.lengthCheck = lengthCheck;
    }
    
    /**
     * Indicate if the value passed to the selection window is padded with
     * spaces up to the text limit.
     * 
     * @return the fillEmpty
     */
    public boolean isFillEmpty() {
        return fillEmpty;
    }
    
    /**
     * Set if the value passed to the selection window is padded with spaces up
     * to the text limit.
     * 
     * @param fillEmpty the fillEmpty to set
     */
    public void setFillEmpty(boolean fillEmpty) {
        this.fillEmpty = fillEmpty;
    }
    
    /**
     * Current active pattern for select.
     * 
     * @return patternList current list for selection.
     */
    public org.eclipse.swt.widgets.List getPatternList() {
        return patternList;
    }
}
