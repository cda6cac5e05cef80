package com.lm.serials.holdings.display.test;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * JUnit test suite aggregate
 */
@RunWith(value=Suite.class)
@Suite.SuiteClasses(value={
					com.lm.serials.holdings.display.test.TestHoldingsDisplay.class})
public class AllTests {
	
}
