/*
 * Groups the three pattern test classes into one JUnit suite so they run together.
 */
package com.lm.serials.holdings.pattern.test;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

@RunWith(Suite.class)
@Suite.SuiteClasses({ TestPattern.class, TestPatternCode.class, TestPatternCodeValue.class })
public class AllTests {

}
