/*
 * Bundles the numeral display, holdings abbreviation, holdings issue and issue pattern test
 * classes into one JUnit 4 suite run.
 */
package com.lm.serials.holdings.common.test;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

@RunWith(Suite.class)
@Suite.SuiteClasses({ TestNumeralDisplay.class, TestHoldingsAbbreviation.class, TestHoldingsIssue.class,
		TestNumeralDisplay.class, TestIssuePattern.class })
public class AllTests {

}
