/*
 * Re-colours the text on every edit. Each modification clears all style ranges and then runs three
 * regex highlights in a fixed order: leader line (magenta), tag codes (green) and subfield markers
 * (yellow), all with bold black text. highlight asks getMatcher for the offsets of each match and
 * applies one StyleRange per match. Where ranges overlap, the later call to setStyleRange replaces
 * the earlier style for the overlapping characters. The listener is registered through the
 * inherited addModifiedListener, which keeps only one modify listener, so a later call to it on
 * this object replaces the highlighting listener.
 */
package com.lm.common.misc.view.swt;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

public class LMMARCText extends LMStyledText {
    protected ModifyListener mod = null;
    protected VerifyKeyListener ver = null;

    public LMMARCText(Composite parent, int style) {
        super(parent, style);
        this.addStyledCheck();
    }

    private void addStyledCheck() {
        addModifiedListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // Clearing first stops ranges left from the previous text from covering characters
                // that have since moved or been deleted.
                styledText.setStyleRanges(new StyleRange[0]);
                highlightLeader(styledText);
                highlightTag(styledText);
                highlightSubfield(styledText);
            }

        });

    }

    private void highlightTag(StyledText txtData) {
        // A tag must follow a newline, so a tag on the very first line never matches. The range
        // includes that newline and the trailing space: "\n245 " styles 5 characters.
        String regex = "\\n\\d{3} ";
        highlight(txtData, regex, txtData.getShell().getDisplay().getSystemColor(SWT.COLOR_BLACK),
                txtData.getShell().getDisplay().getSystemColor(SWT.COLOR_GREEN), SWT.BOLD);

    }

    private void highlightLeader(StyledText txtData) {
        // Five digits, then any 19 characters on the same line, because "." does not cross a
        // newline, then the line break. That makes a 25-character range, and it can match on any
        // line, not only the first.
        String regex = "\\d{5}.{19}\\n";
        highlight(txtData, regex, txtData.getShell().getDisplay().getSystemColor(SWT.COLOR_BLACK),
                txtData.getShell().getDisplay().getSystemColor(SWT.COLOR_MAGENTA), SWT.BOLD);
    }

    private void highlightSubfield(StyledText txtData) {
        // A pipe followed by a lowercase letter or digit, unless that pipe comes right after
        // another pipe. "|a" styles 2 characters, while "||a" matches at neither pipe.
        String regex = "(?<!\\|)\\|[a-z0-9]";
        highlight(txtData, regex, txtData.getShell().getDisplay().getSystemColor(SWT.COLOR_BLACK),
                txtData.getShell().getDisplay().getSystemColor(SWT.COLOR_YELLOW), SWT.BOLD);
    }

    /**
     * Applies the given colours and font style to every match of regex in the widget's current
     * text, one StyleRange per match.
     */
    private void highlight(StyledText txtData, String regex, Color foreground, Color background, int fontStyle) {
        ArrayList<Object> matcher = this.getMatcher(regex, txtData.getText());
        // A null result means there were no matches, so nothing is styled.
        if (matcher != null) {
            Object[] match = (Object[]) matcher.get(0);
            Object[] start = (Object[]) matcher.get(1);
            Object[] end = (Object[]) matcher.get(2);
            for (int i = 0; i < match.length; i++) {
                StyleRange styleRange = new StyleRange();
                styleRange.foreground = foreground;
                styleRange.background = background;
                styleRange.start = (Integer) start[i];
                // The length comes from the end offset, which is exclusive. A match at 10..15
                // gives start 10 and length 5.
                styleRange.length = (Integer) end[i] - (Integer) start[i];
                styleRange.fontStyle = fontStyle;
                txtData.setStyleRange(styleRange);
            }
        }

    }

    // Returns [matched texts, start offsets, end offsets] as arrays, or null when nothing matches
    private ArrayList<Object> getMatcher(String regEx, String input) {
        // These are three parallel lists, filled in match order, so index i in each refers to the
        // same match.
        ArrayList<String> match = new ArrayList<String>(0);
        ArrayList<Integer> start = new ArrayList<Integer>(0);
        ArrayList<Integer> end = new ArrayList<Integer>(0);

        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(input);
        while (matcher.find()) {
            match.add(matcher.group());
            start.add(new Integer(matcher.start()));
            end.add(new Integer(matcher.end()));
        }
        // Null rather than empty arrays is what tells highlight to skip.
        if (match.size() == 0) {
            return null;
        }
        ArrayList<Object> result = new ArrayList<Object>(0);
        result.add(match.toArray());
        result.add(start.toArray());
        result.add(end.toArray());
        return result;
    }

}
