/*
 * Builds an SWT panel of up to three chronology inputs (year, month or season, day) from an
 * issue-pattern string, and keeps an expected-date field in step with what is typed. Each input's
 * modify listener checks the text, records a range separator in splitter and a validity flag in
 * correct, and may rewrite the text into its canonical form. Losing focus runs correction on
 * invalid input. computeExpectedDate then reads getValue for each level and writes the shifted
 * date to the external text. prepareFilter must fill the month and season lists before any
 * listener or lookup reads them.
 */
package com.lm.serials.common.ui;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.recordmanager.MarcTagDb;
import com.lm.serials.common.IssueListSession;
import com.lm.serials.holdings.common.HoldingsIssue;
import com.lm.serials.holdings.common.IssuePattern;
import com.lm.serials.holdings.common.util.HoldingsAbbreviation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ChronoComposite extends Composite {
	/**
	 * Locale of U.S.
	 */
	public static final int LOCALE_US = 0;

	/**
	 * Locale of Thailand
	 */
	public static final int LOCALE_TH = 1;

	/**
	 * Gap in pixels used as the label inset and as the space between each label and its input.
	 */
	private final int OFFSET = 10;

	private final int LABEL_HEIGHT = 20;

	private final int TEXT_HEIGHT = 24;

	/**
	 * Fixed height reported by getPossibleHeight; layout code does not read it.
	 */
	private final int possibleHeight = 52;

	/**
	 * Printable captions of each Chronology
	 */
	public String[] innerCaption;

	/**
	 * Holdings issue of this composite
	 */
	private HoldingsIssue holdingsIssue;

	/**
	 * <code>true</code> if this composite has chronology part
	 */
	private boolean hasChronology;

	/**
	 * Input text array (up to 3 inputs)
	 */
	public Text[] text;

	/**
	 * The expected date text
	 */
	private Text expectedDateText;

	/**
	 * The days to shift from basic pattern expected date calculation
	 */
	private int shiftDays;

	/**
	 * Per-level validity flag, indexed by level minus one, set by the modify listener; getValue
	 * and isCorrect return null or false while it is false.
	 */
	private boolean[] correct;

	/**
	 * Per-level range separator, either "-", "/" or "" for a single value, detected on every edit;
	 * correction and getValue split the text on it.
	 */
	private String[] splitter;

	/**
	 * When true, only inputs up to the pattern's chronology level count are enabled, and isCorrect
	 * passes when the pattern has no chronology.
	 */
	private boolean chronologyOnly;

	/**
	 * Instance of Calendar <code>java.util.Calendar</code>
	 */
	private Calendar cal;

	private ArrayList<String> seasonList = new ArrayList<String>();

	private ArrayList<String> seasonValueList = new ArrayList<String>();

	private ArrayList<String> monthList = new ArrayList<String>();

	private ArrayList<String> monthValueList = new ArrayList<String>();

	/**
	 * Holds the twelve month abbreviations followed by the four season names; index i matches the
	 * code at index i of valueList.
	 */
	private final ArrayList<String> verifierList = new ArrayList<String>();

	/**
	 * Codes parallel to verifierList: "1" to "12" for months, then "21" to "24" for seasons. For
	 * example, index 12 pairs "Spring" with "21".
	 */
	private final ArrayList<String> valueList = new ArrayList<String>();

	/**
	 * Initialises configuration, opens a small shell holding one text field, and runs the SWT
	 * event loop until the shell is disposed.
	 */
	public static void main(String[] args) {
		try {
			Config.initial('a');
			Display display = Display.getDefault();
			Shell shell = new Shell(display, SWT.CLOSE | SWT.MIN);
			shell.setSize(400, 200);
			shell.setLayout(new FormLayout());

			Text text = new Text(shell, SWT.BORDER);
			FormData fd = new FormData();
			fd.top = new FormAttachment(text, 0, SWT.BOTTOM);
			fd.bottom = new FormAttachment(100, 0);
			fd.left = new FormAttachment(0, 0);
			fd.right = new FormAttachment(100, 0);

			shell.open();
			shell.layout();
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The 85x pattern decides the captions and the level count. expectedDateText may be null, in
	 * which case dates are computed but not shown.
	 */
	public ChronoComposite(Composite parent, String marcdata85x, Text expectedDateText, int shiftDays, boolean chronologyOnly) {
		super(parent, SWT.NONE);
		setLayout(new FormLayout());
		text = new Text[3];
		correct = new boolean[3];
		splitter = new String[] { "", "", "" };

		IssuePattern issuePattern = IssuePattern.parseIssuePatternFromString(marcdata85x);
		this.holdingsIssue = HoldingsIssue.createHoldingsIssue(issuePattern);

		// A pattern with no chronology levels gets placeholder captions wrapped in parentheses,
		// which createTextLabel strips before display.
		if (holdingsIssue.getLevelsOfChronology() == 0) {
			innerCaption = new String[] { "(year)", "(month)", "(day)" };
			hasChronology = false;
		} else {
			innerCaption = this.holdingsIssue.getChronologyCaptions();
			hasChronology = true;
		}

		this.expectedDateText = expectedDateText;
		this.shiftDays = shiftDays;
		this.chronologyOnly = chronologyOnly;

		// The month and season lists must be filled before the listeners attached in
		// createcontents can look input up in them.
		prepareFilter();

		// Time fields are zeroed so that only the date parts change between computations.
		cal = Calendar.getInstance(Locale.US);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		createcontents();

		ConfigGui.setControlProperties(this.getShell());
	}

	private void createcontents() {
		for (int i = 0; i < innerCaption.length; i++) {
			Label chronologyCaption = createTextLabel(i + 1);
			text[i] = createTextInput(i + 1, chronologyCaption);
			// Without chronologyOnly every input is enabled; with it, only levels up to
			// getLevelsOfChronology are. For example, two levels enable year and month but not
			// day.
			text[i].setEnabled(!chronologyOnly ? true : (chronologyOnly && (i + 1) <= holdingsIssue.getLevelsOfChronology()) ? true : false);
			addListener(i);
		}
		ConfigGui.setControlProperties(this);
	}

	private Label createTextLabel(int levelOfChronologyInput) {
		String caption = innerCaption[levelOfChronologyInput - 1];

		Label label = new Label(this, SWT.NONE);
		FormData fd_label = new FormData();
		fd_label.top = new FormAttachment(0, 0);
		fd_label.bottom = new FormAttachment(0, LABEL_HEIGHT);
		// Each label takes one third of the width: level 1 spans 0 to 33 percent, level 2 spans 33
		// to 66, and level 3 spans 66 to 99, with the left edge inset by OFFSET.
		fd_label.left = new FormAttachment((levelOfChronologyInput - 1) * 33, OFFSET);
		fd_label.right = new FormAttachment(levelOfChronologyInput * 33, 0);
		label.setLayoutData(fd_label);
		if (!hasChronology) {
			// Removes the first and last characters, so "(month)" is shown as "month".
			label.setText(caption.substring(1, caption.length() - 1));
		} else {
			label.setText(caption);
		}
		return label;
	}

	private Text createTextInput(int levelOfChronologyInput, Control topControl) {
		Text text = new Text(this, SWT.BORDER);
		FormData fd_text = new FormData();
		// The input sits OFFSET pixels below its label, is TEXT_HEIGHT tall, and shares the
		// label's left and right edges.
		fd_text.top = new FormAttachment(topControl, OFFSET, SWT.BOTTOM);
		fd_text.bottom = new FormAttachment(topControl, OFFSET + TEXT_HEIGHT, SWT.BOTTOM);
		fd_text.left = new FormAttachment(topControl, 0, SWT.LEFT);
		fd_text.right = new FormAttachment(topControl, 0, SWT.RIGHT);
		text.setLayoutData(fd_text);

		// Year allows 9 characters, enough for a range such as "2000-2001"; day allows 5, as in
		// "01-31"; level 2 has no limit.
		if (levelOfChronologyInput == 1) {
			text.setTextLimit(9);
		} else if (levelOfChronologyInput == 3) {
			text.setTextLimit(5);
		}
		return text;
	}

	private void prepareFilter() {
		String lang = "";
		// Any session locale other than Locale.US selects the Thai abbreviations.
		if (IssueListSession.getSessionLocale().equals(Locale.US)) {
			lang = "en";
		} else {
			lang = "th";
		}
		HoldingsAbbreviation.setLanguage(lang);

		monthList.clear();
		String value;
		for (int i = 1; i <= 12; i++) {
			value = String.valueOf(i);
			monthValueList.add(value);
			monthList.add(HoldingsAbbreviation.getMonthAbbreviate(i));
		}

		seasonList.clear();
		seasonList.add("Spring");
		seasonList.add("Summer");
		seasonList.add("Autumn");
		seasonList.add("Winter");
		seasonValueList.add(String.valueOf(21));
		seasonValueList.add(String.valueOf(22));
		seasonValueList.add(String.valueOf(23));
		seasonValueList.add(String.valueOf(24));

		// Months are added before seasons, so partial matches in verifyFromList find a month
		// before a season.
		verifierList.addAll(monthList);
		verifierList.addAll(seasonList);
		valueList.addAll(monthValueList);
		valueList.addAll(seasonValueList);
	}

	private void addListener(final int textIndex) {
		ModifyListener mListener = new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				String data = text[textIndex].getText();
				String[] splittedData = null;
				boolean hasSingle = true;

				// A hyphen is checked before a slash, so text containing both is split on "-".
				if (data.indexOf("-") != -1) {
					splitter[textIndex] = "-";
					splittedData = data.split("-");
					hasSingle = false;
				} else if (data.indexOf("/") != -1) {
					splitter[textIndex] = "/";
					splittedData = data.split("/");
					hasSingle = false;
				} else {
					splitter[textIndex] = "";
					hasSingle = true;
				}

				// For level 2, a case-insensitive match is replaced by the list's spelling, for
				// example "summer" becomes "Summer". That setText fires this listener again, which
				// then sees an exact match (an empty result) and leaves the text alone.
				if (hasSingle) {
					if (textIndex == 1) {
						String newText = verifyFromList(data, verifierList, true);
						if (newText == null) {
							correct[textIndex] = false;
						} else {
							correct[textIndex] = true;
							if (newText.length() > 0) {
								text[textIndex].setText(newText);
							}
						}
					} else if (textIndex == 0 || textIndex == 2) {
						// Year and day must be digits only, so empty text is flagged incorrect. A
						// day above 31 is rewritten to "31", which re-enters this listener.
						correct[textIndex] = data.matches("\\d+");
						if (textIndex == 2 && correct[textIndex]) {
							int day = Integer.parseInt(data);
							if (day > 31) {
								text[textIndex].setText("31");
							}
						}
					}
					computeExpectedDate();
				} else {
					if (textIndex == 1) {
						// String.split drops trailing empty parts, so "Spring-" yields one part
						// and is flagged incorrect.
						if (splittedData.length != 2) {
							correct[textIndex] = false;
						} else {
							String newText1 = verifyFromList(splittedData[0], verifierList, true);
							String newText2 = verifyFromList(splittedData[1], verifierList, true);
							if ((newText1 == null) || (newText2 == null)) {
								correct[textIndex] = false;
							} else {
								correct[textIndex] = true;
								if (newText1.length() == 0 && newText2.length() == 0) {
									// no change
								} else {
									if (newText1.length() > 0) {
										splittedData[0] = newText1;
									}
									if (newText2.length() > 0) {
										splittedData[1] = newText2;
									}
									// The text is rebuilt only when at least one side changed
									// spelling, keeping the original separator.
									text[textIndex].setText(splittedData[0] + splitter[textIndex] + splittedData[1]);
								}
							}
						}
					} else if (textIndex == 0 || textIndex == 2) {
						if (splittedData.length != 2) {
							correct[textIndex] = false;
						} else {
							// A range counts as correct when both sides are all digits.
							correct[textIndex] = (splittedData[0].matches("\\d+") && splittedData[1].matches("\\d+"));
						}
					}
					computeExpectedDate();
				}

				// Every edit logs the combined values at debug level.
				Logger.getLogger(ChronoComposite.class).debug(getValues());
			}
		};
		text[textIndex].addModifyListener(mListener);

		FocusListener fListener = new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				// Only inputs flagged incorrect are corrected; setText inside correction re-runs
				// the modify listener, which refreshes the flag.
				if (!correct[textIndex]) {
					correction(textIndex);
				}
				computeExpectedDate();
			}
		};
		text[textIndex].addFocusListener(fListener);
	}

	/**
	 * For level 2, digits are mapped to a month or season name, and other text goes to an exact or
	 * case-insensitive match, then to a substring match. For year and day, each side goes through
	 * StringOperator.getNumber. If any side of a level 2 range has no match, or a range does not
	 * split into two parts, the text is left unchanged.
	 */
	private void correction(int textIndex) {
		String data = text[textIndex].getText();

		if (textIndex == 1) {
			if (splitter[textIndex].length() > 0) {
				// The separator is passed as a regular expression; neither "-" nor "/" is special
				// there.
				String[] splittedData = data.split(splitter[textIndex]);
				if (splittedData.length == 2) {
					String[] expectedData = new String[2];
					for (int i = 0; i < 2; i++) {
						if (splittedData[i].matches("\\d+")) {
							expectedData[i] = getCorrectLv2Digits(innerCaption[textIndex], splittedData[i]);
						} else {
							String matched = verifyFromList(splittedData[i], verifierList, true);
							if (matched == null) {
								// Falls back to the first list entry containing the typed text,
								// ignoring case.
								matched = verifyFromList(splittedData[i], verifierList, false);
								if (matched == null) {
									return;
								}
							} else {
								// An empty result means the text already matched exactly, so the
								// typed side is kept as is.
								if (matched.length() == 0) {
									matched = splittedData[i];
								}
							}
							expectedData[i] = matched;
						}
					}
					text[textIndex].setText(expectedData[0] + splitter[textIndex] + expectedData[1]);
					return;
				}
			} else {
				if (data.matches("\\d+")) {
					text[textIndex].setText(getCorrectLv2Digits(innerCaption[textIndex], data));
				} else {
					String matched = verifyFromList(data, verifierList, false);
					if (matched == null) {
						return;
					} else {
						text[textIndex].setText(matched);
					}
				}
			}
		} else if (textIndex == 0 || textIndex == 2) {
			if (splitter[textIndex].length() > 0) {
				String[] splittedData = data.split(splitter[textIndex]);
				if (splittedData.length == 2) {
					String[] expectedData = new String[2];
					for (int i = 0; i < 2; i++) {
						expectedData[i] = StringOperator.getNumber(splittedData[i]);
					}
					text[textIndex].setText(expectedData[0] + splitter[textIndex] + expectedData[1]);
					return;
				}
			} else {
				text[textIndex].setText(StringOperator.getNumber(data));
			}
		}
	}

	/**
	 * Starts from 1 January 2000 and overlays each level that has a valid value, so a missing year
	 * leaves 2000 and a missing month leaves January. The loop runs over all captions when there
	 * is no chronology, and otherwise over the pattern's level count.
	 */
	private void computeExpectedDate() {
		cal.set(Calendar.YEAR, 2000);
		cal.set(Calendar.MONTH, cal.JANUARY);
		cal.set(Calendar.DATE, 1);

		int chronologyLevel = 1;
		String curLvl;
		while ((!hasChronology && chronologyLevel <= innerCaption.length) || (hasChronology && chronologyLevel <= holdingsIssue.getLevelsOfChronology())) {
			curLvl = getValue(chronologyLevel);
			// levels without a valid value are skipped
			if (curLvl != null) {
				if (splitter[chronologyLevel - 1].length() > 0) {
					// For a range, only the start is used; "2000-2001" gives "2000".
					curLvl = curLvl.substring(0, curLvl.indexOf(splitter[chronologyLevel - 1]));
				}
				if (chronologyLevel == 1) {
					// The session's year offset from IssueListSession.addToUSYear is subtracted
					// from the typed year before it is stored.
					int year = Integer.parseInt(curLvl) - IssueListSession.addToUSYear();
					cal.set(Calendar.YEAR, year);
				} else if (chronologyLevel == 2) {
					// Under a caption containing "season", codes 21 to 24 set the Calendar month
					// field to 3, 6, 9 and 12 on day 1; any other code leaves it at 0.
					if (innerCaption[chronologyLevel - 1].toLowerCase().indexOf("season") != -1) {
						int month = 0;
						switch (Integer.parseInt(curLvl)) {
						case 21:
							month = 3;
							break;
						case 22:
							month = 6;
							break;
						case 23:
							month = 9;
							break;
						case 24:
							month = 12;
							break;
						}
						cal.set(cal.MONTH, month);
						cal.set(java.util.Calendar.DATE, 1);
					} else {
						// Calendar months are zero-based, so code "3" sets month index 2, which is
						// March.
						cal.set(cal.MONTH, Integer.parseInt(curLvl) - 1);
					}
				} else if (chronologyLevel == 3) {
					cal.set(java.util.Calendar.DATE, Integer.parseInt(curLvl));
				} else {
					return;
				}
			}
			chronologyLevel++;
		}
		// The shift is applied after all levels. For example, 15 March 2000 with shiftDays 7 gives
		// 22 March 2000.
		cal.add(cal.DAY_OF_YEAR, shiftDays);
		if (expectedDateText != null) {
			expectedDateText.setText(DateOperator.toDateString(cal.getTime(), IssueListSession.getSessionLocale(), '/'));
		}
	}

	/**
	 * Undoes the old shift on the stored calendar and applies the new one without rereading the
	 * inputs. For example, 8 January with a shift of 7 becomes 4 January with a new shift of 3.
	 */
	public void changeShiftDays(int shiftDays) {
		cal.add(cal.DAY_OF_YEAR, -this.shiftDays);
		this.shiftDays = shiftDays;
		cal.add(cal.DAY_OF_YEAR, this.shiftDays);
		if (expectedDateText != null) {
			expectedDateText.setText(DateOperator.toDateString(cal.getTime(), IssueListSession.getSessionLocale(), '/'));
		}
	}

	/**
	 * 
	 * @param caption
	 *            caption of inputDigits
	 * @param inputDigits
	 *            a digits which is available in level 2 of chronology
	 * @return the matched season caption or the matched month abbreviation
	 */
	private String getCorrectLv2Digits(String caption, String inputDigits) {
		// Digits reach here only after matching \d+, so parseInt receives no sign or letters.
		int secondLevel = Integer.parseInt(inputDigits);
		String findMonth, findSeason;
		// Caption tests are case-sensitive, so "Month" falls through to the mixed branch.
		if (caption.indexOf("month") != -1) {
			// Out-of-range digits are clamped. For example, 15 gives the December abbreviation and
			// 0 gives the January abbreviation.
			if (secondLevel > 12) {
				return monthList.get(11);
			} else if (secondLevel < 1) {
				return monthList.get(0);
			} else {
				// Looks the digits up as a code, so "5" finds index 4 in valueList and returns the
				// fifth month abbreviation.
				findMonth = verifierList.get(valueList.indexOf(String.valueOf(secondLevel)));
				return findMonth;
			}
		} else if (caption.indexOf("season") != -1) {
			// Out-of-range season digits are clamped: above 24 gives "Winter" and below 21 gives
			// "Spring".
			if (secondLevel > 24) {
				return "Winter";
			} else if (secondLevel < 21) {
				return "Spring";
			} else {
				findSeason = verifierList.get(valueList.indexOf(String.valueOf(secondLevel)));
				return findSeason;
			}
		} else {
			// With any other caption, 1 to 12 give a month, 13 to 20 clamp to December, 21 to 24
			// give a season, and anything higher gives "Winter".
			if (secondLevel < 1) {
				return monthList.get(0);
			} else if (secondLevel >= 1 && secondLevel <= 12) {
				findMonth = verifierList.get(valueList.indexOf(String.valueOf(secondLevel)));
				return findMonth;
			} else if (secondLevel > 12 && secondLevel < 21) {
				return monthList.get(11);
			} else if (secondLevel >= 21 && secondLevel <= 24) {
				findSeason = verifierList.get(valueList.indexOf(String.valueOf(secondLevel)));
				return findSeason;
			} else {
				return "Winter";
			}
		}
	}

	/**
	 * In full-word mode the result is "" when an exact match exists, meaning no change is needed;
	 * the list's spelling when only a case-insensitive match exists; and null otherwise. Partial
	 * mode returns the first entry containing data, ignoring case; empty data matches the first
	 * entry.
	 */
	private String verifyFromList(String data, ArrayList<String> verifierList, boolean fullWordMatch) {
		if (fullWordMatch) {
			int index = indexOf(data, verifierList, false);
			int indexIg = indexOf(data, verifierList, true);

			if (indexIg != -1 && index == -1) {
				return verifierList.get(indexIg);
			} else if (indexIg != -1 && index != -1) {
				return "";
			} else {
				return null;
			}
		} else {
			int index;
			for (int i = 0; i < verifierList.size(); i++) {
				index = verifierList.get(i).toLowerCase().indexOf(data.toLowerCase());
				if (index != -1) {
					return verifierList.get(i);
				}
			}
			return null;
		}
	}

	/**
	 * Linear search returning the first matching index, or -1.
	 */
	private int indexOf(String data, ArrayList<String> list, boolean ignoreCase) {
		for (int i = 0; i < list.size(); i++) {
			if (ignoreCase) {
				if (data.equalsIgnoreCase(list.get(i))) {
					return i;
				}
			} else {
				if (data.equals(list.get(i))) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Set the data of subfields in <code>marc86x</code> to the suitable textbox
	 * 
	 * @param marc86x
	 *            the marc86x string
	 */
	public void setValueToTextbox(String marc86x) {
		// Wraps the subfield string as field 863 with blank indicators. Subfields i, j and k fill
		// levels 1 to 3, up to the pattern's level count.
		MarcTagDb mdb = new MarcTagDb(MarcTagDb.prepareDataField("863", ' ', ' ', marc86x));

		String[] subfields = { "i", "j", "k" };
		for (int i = 0; i < holdingsIssue.getLevelsOfChronology(); i++) {
			text[i].setText(mdb.getData(subfields[i]));
			// setText has already fired the modify listener; non-empty values also pass through
			// correction so that digits or partial names are normalised.
			if (text[i].getText().length() > 0) {
				this.correction(i);
			}
		}
	}

	/**
	 * Get chronology caption of specified level. <br>
	 * The <code>levelOfChronology</code> should not be smaller than one.
	 * 
	 * @return chronology caption if valid level.
	 * @return <code>null</code> if levelOfChronology is invalid.
	 */
	public String getCaption(int levelOfChronology) {
		if (!isValidLevel(levelOfChronology)) {
			return null;
		} else {
			return innerCaption[levelOfChronology - 1];
		}
	}

	/**
	 * Get editable text of specified level. <br>
	 * The <code>levelOfChronology</code> should not be smaller than one.
	 * 
	 * @return Editable text if valid level.<br>
	 *         if the text has no input, it returns empty string.
	 * @return <code>null</code> if levelOfChronology is invalid.
	 */
	public String getText(int levelOfChronology) {
		if (!isValidLevel(levelOfChronology)) {
			return null;
		} else {
			return text[levelOfChronology - 1].getText();
		}
	}

	/**
	 * Check whether it has chronology part
	 */
	public boolean hasChronology() {
		return hasChronology;
	}

	/**
	 * Get value of specified level. <br>
	 * 
	 * @param levelOfChronology
	 *            level of chronology that we want to get value
	 * 
	 * @return value of specified level.<br>
	 *         if level is month, Jan is converted to String "1"
	 * @return <code>null</code>
	 *         <ul>
	 *         <li>if the input of the level is not correct</li>
	 *         <li>if text of input box has no input, it returns null</li>
	 *         </ul>
	 */
	public String getValue(int levelOfChronology) {
		// Level 2 is turned back into its code through an exact lookup, which relies on correct
		// being true only for exact entries. For example, "Mar/Jun" gives "3/6" when the first two
		// month abbreviations are as listed. Years and days are returned as typed, ranges
		// included.
		if (!correct[levelOfChronology - 1]) {
			return null;
		} else {
			if (splitter[levelOfChronology - 1].length() == 0) {
				if ((levelOfChronology == 1) || (levelOfChronology == 3)) {
					return text[levelOfChronology - 1].getText();
				} else if (levelOfChronology == 2) {
					int index = indexOf(text[levelOfChronology - 1].getText(), verifierList, false);
					return valueList.get(index);
				} else {
					return null;
				}
			} else {
				if ((levelOfChronology == 1) || (levelOfChronology == 3)) {
					return text[levelOfChronology - 1].getText();
				} else if (levelOfChronology == 2) {
					String[] splitted = text[levelOfChronology - 1].getText().split(splitter[levelOfChronology - 1]);
					String combinedValue = valueList.get(indexOf(splitted[0], verifierList, false)) + splitter[levelOfChronology - 1]
							+ valueList.get(indexOf(splitted[1], verifierList, false));
					return combinedValue;
				} else {
					return null;
				}
			}
		}
	}

	/**
	 * get combined string of all chronologies
	 */
	public String getValues() {
		StringBuffer buff = new StringBuffer();
		for (int i = 0; i < innerCaption.length; i++) {
			// Levels with no valid value appear as the word null, for example "2000 3 null ".
			buff.append(getValue(i + 1) + " ");
		}
		return buff.toString();
	}

	private boolean isValidLevel(int levelOfChronology) {
		// Valid levels run from 1 to the number of captions.
		if ((levelOfChronology > innerCaption.length) || (levelOfChronology < 1)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * It is true, if all inputs correctly.
	 */
	public boolean isCorrect() {
		// A chronology-only panel for a pattern without chronology counts as correct, whatever the
		// inputs hold.
		if (this.chronologyOnly && !this.hasChronology) {
			return true;
		}
		for (int i = 0; i < innerCaption.length; i++) {
			if (!isCorrect(i + 1)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * It is true, if input correctly, default is true.
	 * 
	 * @param level
	 *            level of chronology
	 * @return true, if input correctly, default is true
	 */
	public boolean isCorrect(int level) {
		// Levels above the caption count are treated as correct.
		if (level <= innerCaption.length) {
			if (!correct[level - 1]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the same Calendar that computeExpectedDate and changeShiftDays keep changing, not a
	 * snapshot.
	 */
	public Calendar getCalendar() {
		return cal;
	}

	public int getPossibleHeight() {
		return possibleHeight;
	}
}
