/*
 * A single integer pattern code value. It orders against another single by value and against a
 * combination by that range's start. match is plain equality for an int, and for a range it holds
 * when the value lies inside the range.
 */
package com.lm.serials.holdings.pattern.model;

public class PatternCodeValueSingle extends PatternCodeValue {
	
	private int value;
	
	public PatternCodeValueSingle(int value) {
		this.value = value;
	}
	
	@Override
	public int getValue() {
		return this.value;
	}
	
	public void setValue(int value) {
		this.value = value;
	}
	
	@Override
	public int compareTo(PatternCodeValue other) {
		if (other instanceof PatternCodeValueSingle) {
			return new Integer(this.value).compareTo(new Integer(((PatternCodeValueSingle)other).value));
		} else if (other instanceof PatternCodeValueCombination) {
			// A tie with a range's start gives 0, so 4 and (4/9) compare as equal, as they do from
			// the range's side.
			return new Integer(this.value).compareTo(new Integer(((PatternCodeValueCombination)other).getStartValue()));
		} else {
			return -1;
		}
	}
	
	@Override
	public boolean isCombinationValue() {
		return false;
	}
	
	@Override
	public boolean equals(Object other) {
		if (other instanceof PatternCodeValueSingle) {
			if (this.value == ((PatternCodeValueSingle)other).value) {
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public String toString() {
		return new StringBuilder()
			.append(this.value)
			.toString();
	}

	@Override
	public boolean match(int input) {
		if (this.value == input) {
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
			// The range's own containment test is reused, so single 3 matches (1/5) just as (1/5)
			// matches 3.
			return inputComb.match(this);
		}
		
		return false;
	}
	
	
}
