/*
 * Unit tests for pattern code values. They check that PatternCodeValue.parse turns a plain number
 * into a PatternCodeValueSingle and a slash-separated pair into a PatternCodeValueCombination, and
 * that parsed and directly constructed values compare equal. They also check the getters, setters,
 * compareTo and toString. Unparseable text, and null or empty input to the int-array factory, are
 * expected to give null.
 */
package com.lm.serials.holdings.pattern.test;

import com.lm.serials.holdings.pattern.model.PatternCodeValue;
import com.lm.serials.holdings.pattern.model.PatternCodeValueCombination;
import com.lm.serials.holdings.pattern.model.PatternCodeValueSingle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TestPatternCodeValue {
  @Test
  public void testPatternCodeValueSingle() {
    PatternCodeValue p1 = PatternCodeValue.parse("11");
    PatternCodeValue p2 = new PatternCodeValueSingle (11);
    
    // Parsed and directly constructed values must match by equals, not by identity.
    assertTrue("PatternCodeValue.parse(\"11\") != new PatternCodeValueSingle(11)", p1.equals(p2));
    
    // The cast depends on parse returning the single subtype for a plain number; a
    // ClassCastException here would mean parse chose the wrong type.
    PatternCodeValueSingle p3 = (PatternCodeValueSingle)p1;
    assertTrue("getValue() != 11", (11 == p3.getValue()));
    p3.setValue(13);
    assertTrue("getValue() != 13", (13 == p3.getValue()));

    // After setValue(13), comparing 13 with 11 must return exactly 1, not just any positive
    // number.
    assertEquals("compare 13 with 11 != 1", 1, p3.compareTo(p2));
    
    assertEquals("13.toString != \"13\"", "13", p3.toString());
  }

  @Test
  public void testPatternCodeValueCombination() {
    PatternCodeValue p1 = PatternCodeValue.parse("1/3");
    PatternCodeValue p2 = new PatternCodeValueCombination (1, 3);
    
    assertTrue("PatternCodeValue.parse(\"1/3\") != new PatternCodeValueCombination(1,3)", p1.equals(p2));
    
    // p3 and p1 are the same object, so the setters below change p1 as well, while p2 stays 1/3
    // for the comparisons.
    PatternCodeValueCombination p3 = (PatternCodeValueCombination)p1;
    assertTrue("getStartValue() != 1", (1 == p3.getStartValue()));
    assertTrue("getEndValue() != 3", (3 == p3.getEndValue()));

    assertEquals("compare 1/3 with 1/3 != 0", 0, p3.compareTo(p2));
    
    p3.setEndValue(4);
    assertTrue("getEndValue() != 4", (4 == p3.getEndValue()));
    // With equal start values the end value decides, so 1/4 against 1/3 gives 1.
    assertEquals("compare 1/4 with 1/3 != 1", 1, p3.compareTo(p2));
    
    p3.setStartValue(2);
    assertTrue("getStartValue() != 2", (2 == p3.getStartValue()));
    assertEquals("compare 2/4 with 1/3 != 1", 1, p3.compareTo(p2));
    
    // Unlike a single value, a combination prints inside parentheses with the slash kept.
    assertEquals("2/4.toString != \"(2/4)\"", "(2/4)", p3.toString());
  }

  @Test
  public void testPatternCodeValue() {
    PatternCodeValue p;

    p = PatternCodeValue.parse("1");
    assertTrue("\"1\" instanceof PatternCodeValue", (p instanceof PatternCodeValue));
    assertTrue("\"1\" instanceof PatternCodeValueSingle", (p instanceof PatternCodeValueSingle));
    assertFalse("\"1\" instanceof PatternCodeValueCombination", (p instanceof PatternCodeValueCombination));
    
    p = PatternCodeValue.parse("1/2");
    assertTrue("\"1/2\" instanceof PatternCodeValue", (p instanceof PatternCodeValue));
    assertFalse("\"1/2\" instanceof PatternCodeValueSingle", (p instanceof PatternCodeValueSingle));
    assertTrue("\"1/2\" instanceof PatternCodeValueCombination", (p instanceof PatternCodeValueCombination));
    
    // Empty text, non-numeric text and comma-separated lists must all be rejected with null rather
    // than an exception.
    assertNull("test null: parse(\"\")", PatternCodeValue.parse(""));
    assertNull("test null: parse(\"asdf\")", PatternCodeValue.parse("asdf"));
    assertNull("test null: parse(\"1,2\")", PatternCodeValue.parse("1,2"));
  }

  @Test
  public void testCreateFromIntArray() {
    int[] input = new int[] {1, 3, 4, 7, 9};
    
    PatternCodeValue[] result = PatternCodeValue.createPatternCodeValueSingleArrayFromIntArray(input);
    assertNotNull("result from createPatternCodeValueSingleArrayFromIntArray is null", result);
    for (int i = 0; i < result.length; i++)
    {
      assertEquals("value in array at #" + i + " is not as expected"
                  , input[i]
                  , ((PatternCodeValueSingle)(result[i])).getValue());
    }
    
    // Null and empty arrays both give null, not an empty array, so callers must check for null.
    assertNull("result from null input is not null", PatternCodeValue.createPatternCodeValueSingleArrayFromIntArray(null));
    assertNull("result from empty array input is not null", PatternCodeValue.createPatternCodeValueSingleArrayFromIntArray(new int[0]));
  }
}
