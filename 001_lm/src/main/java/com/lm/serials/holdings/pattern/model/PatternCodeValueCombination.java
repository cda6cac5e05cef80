/*
 * A closed integer range from startValue to endValue, the combination form of a pattern code value
 * that parse builds from text such as "1/2", and toString prints as "(1/2)". It orders first by
 * start, then by end, and against a single value it compares only its start, so a sorted mixed
 * array keeps each range beside the singles near its start. Both match methods test containment
 * with inclusive bounds.
 */
package com.lm.serials.holdings.pattern.model;

public class PatternCodeValueCombination extends PatternCodeValue {

	private int startValue, endValue;
	
	public PatternCodeValueCombination (int startValue, int endValue) {
		this.startValue = startValue;
		this.endValue = endValue;
	}
	
	public int getStartValue() {
		return startValue;
	}

	public void setStartValue(int startValue) {
		this.startValue = startValue;
	}

	public int getEndValue() {
		return endValue;
	}

	public void setEndValue(int endValue) {
		this.endValue = endValue;
	}

	@Override
	public int compareTo(PatternCodeValue o) {
		if (o instanceof PatternCodeValueCombination) {
			PatternCodeValueCombination oc = (PatternCodeValueCombination)o;
			if (this.startValue != oc.startValue) {
				// When the start values differ, only the start decides, so (1/9) sorts before
				// (2/3).
				return new Integer(this.startValue).compareTo(new Integer(oc.startValue));
			} else {
				return new Integer(this.endValue).compareTo(new Integer(oc.endValue));
			}
		} else if (o instanceof PatternCodeValueSingle) {
			// Against a single, only the start counts, so (3/7) compared with 3 gives 0.
			return new Integer(this.startValue).compareTo(new Integer(((PatternCodeValueSingle)o).getValue()));
		} else {
			return -1;
		}
	}
	
	@Override
	public boolean isCombinationValue() {
		return true;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof PatternCodeValueCombination) {
			PatternCodeValueCombination oc = (PatternCodeValueCombination)o;
			if (this.startValue == oc.startValue && this.endValue == oc.endValue) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public String toString() {
		return new StringBuilder()
			.append("(")
			.append(this.startValue)
			.append("/")
			.append(this.endValue)
			.append(")")
			.toString();
	}

	@Override
	public int getValue() {
		// The start stands for the whole range, which is how merge compares a range with a single.
		return this.getStartValue();
	}

	@Override
	public boolean match(int input) {
		if (this.startValue <= input && input <= this.endValue) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public boolean match(PatternCodeValue input) {
		if (input instanceof PatternCodeValueSingle) {
			return match(((PatternCodeValueSingle)input).getValue());
		} else if (input instanceof PatternCodeValueCombination) {
			PatternCodeValueCombination inputComb = (PatternCodeValueCombination)input;
			// This tests containment, not overlap: (1/10) matches (2/5) but not (5/12).
			if (this.startValue <= inputComb.startValue &&
					inputComb.endValue <= this.endValue) {
				return true;
			} else {
				return false;
			}
		}
		
		return false;
	}
}
