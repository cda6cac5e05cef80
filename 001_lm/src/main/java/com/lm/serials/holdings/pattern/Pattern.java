package com.lm.serials.holdings.pattern;

import com.lm.serials.holdings.common.HoldingsIssue;
import com.lm.serials.holdings.common.IssuePattern;
import com.lm.serials.holdings.common.RegularityPattern;
import com.lm.serials.holdings.pattern.model.PatternCode;
import com.lm.serials.holdings.pattern.model.PatternCodeValue;
import com.lm.serials.holdings.pattern.model.PatternCodeValueCombination;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Predicts the issues that follow a given issue from its IssuePattern.
 * 
 * The dates come from the frequency ($w, see IssuePattern.translateToPatternCode) and the
 * regularity patterns ($y):
 * <ul>
 * <li>The increment of the frequency sets the period of one issue, e.g. a month for monthly. When
 * the pattern fixes values on the level of the increment (the months of quarterly, the days of
 * three times a month), each such value starts a period; otherwise a period is the increment
 * counted from the start of the unit the previous issue falls in (the year for biennial, the week
 * for weekly).</li>
 * <li>The next issue is the first publishing date on or after the start of the next period. An
 * issue whose lowest enumeration level combines numbers, e.g. "51/52", stands for as many periods
 * as it holds numbers.</li>
 * <li>Publishing dates match the fixed values of the frequency, or the published ($yp...) codes
 * when there are any. A published code that also names the month or year is preferred, for that
 * month or year, over codes that do not. Omitted ($yo...) dates are skipped, and so are the later
 * parts of combined ($yc...) dates, e.g. August of "cm07/08". A numeric frequency ($w5) takes only
 * that many publishing dates from the start of each year.</li>
 * <li>A fixed day that a month does not have, e.g. the 31st in April or February, falls on the
 * last day of that month, so a monthly published on the 31st keeps one issue a month.</li>
 * </ul>
 * The enumeration and chronology of each predicted issue come from
 * HoldingsIssue.generateNextIssue(Date).
 */
public class Pattern {

	/**
	 * The farthest, in days, that a search for a date or a period start goes.
	 */
	private static final int MAX_SEARCH_DAYS = 4000;

	private Pattern() {}

	/**
	 * Predicts the issues following startIssue, which must carry its published date and
	 * enumeration.
	 * 
	 * @param startIssue the last known issue
	 * @param numberOfIssues how many issues to predict
	 * @return up to numberOfIssues issues after startIssue, in order. The list is shorter only when
	 *         the pattern gives no further date (e.g. completely irregular).
	 */
	public static List<HoldingsIssue> predict(HoldingsIssue startIssue, int numberOfIssues) {
		List<HoldingsIssue> result = new ArrayList<HoldingsIssue>();
		if ((startIssue == null) || (startIssue.getPublishedDate() == null))
			return result;

		Schedule schedule = new Schedule(startIssue.getIssuePattern(), true);
		HoldingsIssue currentIssue = startIssue;
		Date currentDate = startOfDay(startIssue.getPublishedDate());
		for (int i = 0; i < numberOfIssues; i++) {
			Date nextDate = schedule.nextIssueDate(currentDate, getSpan(currentIssue));
			if (nextDate == null)
				break;
			HoldingsIssue nextIssue = currentIssue.generateNextIssue(nextDate);
			result.add(nextIssue);
			currentIssue = nextIssue;
			currentDate = nextDate;
		}
		return result;
	}

	/**
	 * Returns the date of the issue before an issue published on the given date, from the
	 * frequency alone (regularity patterns are not applied). When the frequency gives no date
	 * before it, the given date is returned.
	 */
	public static Date predictPreviousIssueDateByBasic(IssuePattern issuePattern, Date date) {
		Date day = startOfDay(date);
		Date previous = new Schedule(issuePattern, false).previousIssueDate(day);
		return (previous != null) ? previous : day;
	}

	/**
	 * The number of issues an issue stands for: 3 for a lowest enumeration level of "4/6", else 1.
	 */
	private static int getSpan(HoldingsIssue issue) {
		String[] enumeration = issue.getEnumerationAsArray();
		if (enumeration.length == 0)
			return 1;
		String lowest = enumeration[enumeration.length - 1];
		if ((lowest != null) && lowest.matches("\\d+/\\d+")) {
			String[] parts = lowest.split("/");
			int span = Integer.parseInt(parts[1]) - Integer.parseInt(parts[0]) + 1;
			if (span > 1)
				return span;
		}
		return 1;
	}

	private static Calendar calendarOf(Date date) {
		Calendar calendar = Calendar.getInstance(Locale.US);
		calendar.setTime(date);
		return calendar;
	}

	private static Date startOfDay(Date date) {
		Calendar calendar = calendarOf(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	private static Date addDays(Date date, int days) {
		Calendar calendar = calendarOf(date);
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTime();
	}

	/**
	 * The value of a date on a PatternCode level: the year, the month 1-12, the week of the month,
	 * the day of the month or the day of week (Sunday 1 to Saturday 7).
	 */
	private static int valueOfLevel(Calendar calendar, int level) {
		switch (level) {
			case PatternCode.LEVEL_YEAR:
				return calendar.get(Calendar.YEAR);
			case PatternCode.LEVEL_MONTH:
				return PatternCode.translateJavaMonthToPatternCodeMonth(calendar.get(Calendar.MONTH));
			case PatternCode.LEVEL_WEEK:
				return calendar.get(Calendar.WEEK_OF_MONTH);
			case PatternCode.LEVEL_DAY:
				return calendar.get(Calendar.DAY_OF_MONTH);
			case PatternCode.LEVEL_DAYOFWEEK:
				return calendar.get(Calendar.DAY_OF_WEEK);
			default:
				return -1;
		}
	}

	/**
	 * Tests a date against the fixed values of one level. A combination matches its whole range,
	 * or with startOnly its first value only. Week 0 is every week, and weeks 97-99 count back from
	 * the last week of the month. A single day past the month's end matches its last day.
	 */
	private static boolean matchesValues(PatternCodeValue[] values, int level, Calendar calendar, boolean startOnly) {
		int dateValue = valueOfLevel(calendar, level);
		for (PatternCodeValue value : values) {
			if (value == null)
				continue;
			if (level == PatternCode.LEVEL_WEEK) {
				if (!value.isCombinationValue() && (value.getValue() == 0))
					return true;
				value = PatternCode.convertWeekCodeToActualWeekNumber(value, calendar.getTime());
			}
			if (value.isCombinationValue()) {
				PatternCodeValueCombination combination = (PatternCodeValueCombination) value;
				if (startOnly ? (combination.getStartValue() == dateValue) : combination.match(dateValue))
					return true;
			} else if (value.match(dateValue) || ((level == PatternCode.LEVEL_DAY) && (value.getValue() > dateValue)
					&& (dateValue == calendar.getActualMaximum(Calendar.DAY_OF_MONTH)))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Tests a date against the fixed values of the given levels of a code; levels without fixed
	 * values match every date.
	 */
	private static boolean matchesLevels(PatternCode code, Calendar calendar, int fromLevel, int toLevel, boolean startOnly) {
		for (int level = fromLevel; level <= toLevel; level++) {
			PatternCodeValue[] values = code.getFixedValuesByLevel(level);
			if ((values != null) && (values.length > 0) && !matchesValues(values, level, calendar, startOnly))
				return false;
		}
		return true;
	}

	private static boolean matchesCode(PatternCode code, Calendar calendar, boolean startOnly) {
		return matchesLevels(code, calendar, PatternCode.LEVEL_DAYOFWEEK, PatternCode.LEVEL_YEAR, startOnly);
	}

	/**
	 * The dates of one IssuePattern: its frequency and, when asked, its regularity patterns.
	 */
	private static class Schedule {
		private static final int MODE_NONE = 0;      // no date can be predicted
		private static final int MODE_NEXT_DATE = 1; // no increment: each publishing date is a period
		private static final int MODE_PERIOD = 2;    // fixed values on the increment level start the periods
		private static final int MODE_STRIDE = 3;    // periods are the increment from the start of a unit

		private final PatternCode basic;
		private final List<PatternCode> published = new ArrayList<PatternCode>();
		private final List<PatternCode> omitted = new ArrayList<PatternCode>();
		private final List<PatternCode> combined = new ArrayList<PatternCode>();
		private final int incrementLevel;
		private final int increment;
		private final PatternCodeValue[] periodValues;
		private final int mode;

		Schedule(IssuePattern issuePattern, boolean withRegularity) {
			basic = issuePattern.translateToPatternCode();
			if (withRegularity) {
				for (RegularityPattern regularity : issuePattern.getRegularityPatternList()) {
					for (PatternCode code : regularity.translateToPatternCode()) {
						// Empty codes and enumeration codes do not shape dates.
						int detail = code.getDetailLevel();
						if ((detail == PatternCode.LEVEL_NONE) || (detail == PatternCode.LEVEL_ENUM))
							continue;
						// Nor do years given by their last digits only ("yyy1/yyy2" gives 1/2),
						// which name no calendar year.
						if (code.hasYearFixed() && hasPartialYear(code.getYearFixed()))
							continue;
						switch (regularity.getPublicationCode()) {
							case 'p': published.add(code); break;
							case 'o': omitted.add(code); break;
							case 'c': combined.add(code); break;
						}
					}
				}
			}

			incrementLevel = basic.getIncrementLevel();
			switch (incrementLevel) {
				case PatternCode.LEVEL_YEAR: increment = basic.getYearIncrement(); break;
				case PatternCode.LEVEL_MONTH: increment = basic.getMonthIncrement(); break;
				case PatternCode.LEVEL_WEEK: increment = basic.getWeekIncrement(); break;
				case PatternCode.LEVEL_DAY: increment = basic.getDayIncrement(); break;
				case PatternCode.LEVEL_DAYOFWEEK: increment = basic.getDayOfWeekIncrement(); break;
				default: increment = 0;
			}

			PatternCodeValue[] values = null;
			if (incrementLevel != PatternCode.LEVEL_NONE) {
				// Published codes on the level of the increment replace the frequency's values
				// there, e.g. "pd01,10,20" for three times a month.
				for (PatternCode code : published) {
					if (code.getDetailLevel() == incrementLevel)
						values = (values == null) ? code.getFixedValuesByLevel(incrementLevel)
								: PatternCode.mergePatternCodeValueArray(values, code.getFixedValuesByLevel(incrementLevel));
				}
				if (values == null)
					values = basic.getFixedValuesByLevel(incrementLevel);
			}
			periodValues = ((values != null) && (values.length > 0)) ? values : null;

			if (incrementLevel == PatternCode.LEVEL_NONE) {
				mode = ((basic.getDetailLevel() != PatternCode.LEVEL_NONE) || !published.isEmpty()) ? MODE_NEXT_DATE : MODE_NONE;
			} else if (periodValues != null) {
				mode = MODE_PERIOD;
			} else {
				mode = (increment > 0) ? MODE_STRIDE : MODE_NONE;
			}
		}

		private static boolean hasPartialYear(PatternCodeValue[] years) {
			for (PatternCodeValue year : years) {
				if ((year == null) || (year.getValue() < 1000))
					return true;
			}
			return false;
		}

		/**
		 * The date of the issue after one published on prev that stands for span issues, or null.
		 */
		Date nextIssueDate(Date prev, int span) {
			Date target;
			switch (mode) {
				case MODE_NEXT_DATE:
					target = prev;
					for (int i = 0; i < span; i++) {
						target = firstSlotOnOrAfter(addDays(target, 1));
						if (target == null)
							return null;
					}
					break;
				case MODE_PERIOD:
					target = periodStartOnOrBefore(prev);
					for (int i = 0; i < span; i++) {
						target = nextPeriodStart(target);
						if (target == null)
							return null;
					}
					break;
				case MODE_STRIDE:
					target = addUnits(unitStart(prev), increment * span);
					break;
				default:
					return null;
			}
			if (!target.after(prev))
				target = addDays(prev, 1);
			return firstIssueDateOnOrAfter(target);
		}

		/**
		 * The date of the issue before one published on date, or null.
		 */
		Date previousIssueDate(Date date) {
			Date candidate = null;
			switch (mode) {
				case MODE_PERIOD:
					Date periodStart = periodStartOnOrBefore(date);
					candidate = firstIssueDateOnOrAfter(periodStartOnOrBefore(addDays(periodStart, -1)));
					break;
				case MODE_STRIDE:
					candidate = firstIssueDateOnOrAfter(addUnits(unitStart(date), -increment));
					break;
				case MODE_NEXT_DATE:
					break;
				default:
					return null;
			}
			if ((candidate != null) && candidate.before(date))
				return candidate;
			for (int i = 1; i <= MAX_SEARCH_DAYS; i++) {
				Date day = addDays(date, -i);
				if (isIssueDate(day))
					return day;
			}
			return null;
		}

		/**
		 * The start of the increment's unit holding the date: 1 January, the 1st of the month, the
		 * first day of the week, or the day itself.
		 */
		private Date unitStart(Date date) {
			Calendar calendar = calendarOf(date);
			switch (incrementLevel) {
				case PatternCode.LEVEL_YEAR:
					calendar.set(Calendar.DAY_OF_YEAR, 1);
					break;
				case PatternCode.LEVEL_MONTH:
					calendar.set(Calendar.DAY_OF_MONTH, 1);
					break;
				case PatternCode.LEVEL_WEEK:
					while (calendar.get(Calendar.DAY_OF_WEEK) != calendar.getFirstDayOfWeek())
						calendar.add(Calendar.DAY_OF_MONTH, -1);
					break;
			}
			return calendar.getTime();
		}

		private Date addUnits(Date date, int units) {
			Calendar calendar = calendarOf(date);
			switch (incrementLevel) {
				case PatternCode.LEVEL_YEAR:
					calendar.add(Calendar.YEAR, units);
					break;
				case PatternCode.LEVEL_MONTH:
					calendar.add(Calendar.MONTH, units);
					break;
				case PatternCode.LEVEL_WEEK:
					calendar.add(Calendar.DAY_OF_MONTH, 7 * units);
					break;
				default:
					calendar.add(Calendar.DAY_OF_MONTH, units);
			}
			return calendar.getTime();
		}

		/**
		 * True on the first day of a unit of the increment's level whose value starts a period.
		 */
		private boolean isPeriodStart(Date date) {
			Calendar calendar = calendarOf(date);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			switch (incrementLevel) {
				case PatternCode.LEVEL_YEAR:
					if (calendar.get(Calendar.DAY_OF_YEAR) != 1)
						return false;
					break;
				case PatternCode.LEVEL_MONTH:
					if (day != 1)
						return false;
					break;
				case PatternCode.LEVEL_WEEK:
					if ((day != 1) && (calendar.get(Calendar.DAY_OF_WEEK) != calendar.getFirstDayOfWeek()))
						return false;
					break;
			}
			return matchesValues(periodValues, incrementLevel, calendar, true);
		}

		private Date periodStartOnOrBefore(Date date) {
			for (int i = 0; i <= MAX_SEARCH_DAYS; i++) {
				Date day = addDays(date, -i);
				if (isPeriodStart(day))
					return day;
			}
			return date;
		}

		private Date nextPeriodStart(Date date) {
			for (int i = 1; i <= MAX_SEARCH_DAYS; i++) {
				Date day = addDays(date, i);
				if (isPeriodStart(day))
					return day;
			}
			return null;
		}

		private Date firstSlotOnOrAfter(Date date) {
			for (int i = 0; i <= MAX_SEARCH_DAYS; i++) {
				Date day = addDays(date, i);
				if (isSlot(calendarOf(day)))
					return day;
			}
			return null;
		}

		private Date firstIssueDateOnOrAfter(Date date) {
			for (int i = 0; i <= MAX_SEARCH_DAYS; i++) {
				Date day = addDays(date, i);
				if (isIssueDate(day))
					return day;
			}
			return null;
		}

		private boolean isIssueDate(Date date) {
			Calendar calendar = calendarOf(date);
			return isSlot(calendar) && !isDropped(calendar) && isWithinYearlyCount(calendar);
		}

		/**
		 * A publishing date by the published codes, or by the frequency when there are none.
		 */
		private boolean isSlot(Calendar calendar) {
			if (published.isEmpty())
				return matchesCode(basic, calendar, true);

			// Of the codes whose month and year (above their own detail) fit the date, only those
			// naming the most of them count, e.g. "pw0402th" in April over "pw02we".
			List<PatternCode> applicable = new ArrayList<PatternCode>();
			int mostContext = -1;
			for (PatternCode code : published) {
				int detail = code.getDetailLevel();
				int context = 0;
				if ((detail < PatternCode.LEVEL_YEAR) && code.hasYearFixed())
					context++;
				if ((detail < PatternCode.LEVEL_MONTH) && code.hasMonthFixed())
					context++;
				if ((context > 0) && !matchesLevels(code, calendar, Math.max(detail + 1, PatternCode.LEVEL_MONTH), PatternCode.LEVEL_YEAR, false))
					continue;
				if (context > mostContext) {
					applicable.clear();
					mostContext = context;
				}
				if (context == mostContext)
					applicable.add(code);
			}
			for (PatternCode code : applicable) {
				int detail = code.getDetailLevel();
				// Below the code's own levels the frequency's values still apply: the day of a
				// published month, the day of week of a published week.
				int basicTo = (detail == PatternCode.LEVEL_WEEK) ? PatternCode.LEVEL_DAYOFWEEK
						: (detail >= PatternCode.LEVEL_MONTH) ? detail - 1 : PatternCode.LEVEL_NONE;
				if (matchesCode(code, calendar, true)
						&& matchesLevels(basic, calendar, PatternCode.LEVEL_DAYOFWEEK, basicTo, true))
					return true;
			}
			return false;
		}

		/**
		 * Omitted dates, and dates covered by a combined date before them.
		 */
		private boolean isDropped(Calendar calendar) {
			for (PatternCode code : omitted) {
				if (matchesCode(code, calendar, false))
					return true;
			}
			for (PatternCode code : combined) {
				if (matchesCode(code, calendar, false) && !matchesCode(code, calendar, true))
					return true;
			}
			return false;
		}

		/**
		 * For a numeric frequency ($w5), true while the date is among the first that many
		 * publishing dates of its year.
		 */
		private boolean isWithinYearlyCount(Calendar calendar) {
			int perYear = basic.getFrequencyPerYear();
			if (perYear <= 0)
				return true;
			Calendar day = (Calendar) calendar.clone();
			day.set(Calendar.DAY_OF_YEAR, 1);
			int count = 0;
			while (!day.after(calendar)) {
				if (isSlot(day) && !isDropped(day))
					count++;
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
			return count <= perYear;
		}
	}
}
