package com.lm.serials.holdings.pattern.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents both a single and combination value. 
 */
public abstract class PatternCodeValue implements Comparable<PatternCodeValue>{

	protected PatternCodeValue() {
		
	}
	
	/**
	 * Returns null when the text is neither all digits nor holds a digit pair split by a slash.
	 * The combination pattern is not anchored, so "(3/7)" as printed by toString parses back as
	 * 3/7. Start and end are kept as given, even when start is larger. Digits beyond the int range
	 * throw NumberFormatException.
	 */
	public static PatternCodeValue parse(String value) {
		String regex = null;
		Matcher m = null;
		
		// first try to find a single value
		regex = "^\\d+$";
		m = Pattern.compile(regex).matcher(value);
		if (m.find()) {
			return new PatternCodeValueSingle(Integer.parseInt(m.group(0)));
		}
		
		// combination value
		regex = "(\\d+)/(\\d+)";
		m = Pattern.compile(regex).matcher(value);
		if (m.find()) {
			return new PatternCodeValueCombination(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
		}
		
		return null;
	}
	
	/**
	 * Create an array of single {@link PatternCodeValue}s from an array of int numbers.
	 * Returns null for a null or empty input.
	 */
	public static PatternCodeValue[] createPatternCodeValueSingleArrayFromIntArray(int[] values) {
		if (values == null || values.length == 0) {
			return null;
		}
		
		PatternCodeValue[] result = new PatternCodeValue[values.length];
		for (int i=0; i<values.length; i++) {
			result[i] = new PatternCodeValueSingle(values[i]);
		}
		return result;
	}
	
	public abstract boolean isCombinationValue();
	
	// get value for comparison
	public abstract int getValue();
	
	/**
	 * Compare whether the input value matches the value one. For example,
	 * 1/2 matches 1. 
	 */
	public abstract boolean match(int input);
	
	/**
	 * Compare whether the input value matches the value one. For example,
	 * 1/2 matches 1/2.
	 */
	public abstract boolean match(PatternCodeValue input);
	
	/**
	 * Return true if this {@link PatternCodeValue} array contains only single value
	 * without combination value.
	 */
	public static boolean isAllSingleValue(PatternCodeValue[] patternCodeValueArray) {
		boolean isAllSingle = true;
		// An empty array counts as all single. A null array or element throws.
		for (PatternCodeValue eachValue : patternCodeValueArray) {
			if (eachValue.isCombinationValue()) {
				isAllSingle = false;
				break;
			}
		}
		return isAllSingle;
	}
	
	/**
	 * Return true if this {@link PatternCodeValue} array contains only combination value. 
	 */
	public static boolean isAllCombinationValue(PatternCodeValue[] patternCodeValueArray) {
		boolean isAllCombination = true;
		// An empty array counts as all combination.
		for (PatternCodeValue eachValue : patternCodeValueArray) {
			if (!eachValue.isCombinationValue()) {
				isAllCombination = false;
				break;
			}
		}
		return isAllCombination;
	}
	
	/**
	 * <p> Merges two sets of {@link PatternCodeValue}s into a new one.
	 * 
	 * <p> When both sets contain only single values, they are just concatenated
	 * without sorting, e.g. (1,3,5) and (2,4,6) give (1,3,5,2,4,6).
	 * 
	 * <p> Otherwise copies of both sets are sorted and merged as follows:
	 *  1. Two pointers, pointing to the first values in the two sets.
	 *  2. Get the current value in each set, calling them v1, v2.
	 *  3. Compare v1 and v2:
	 *     a. Both are combinations: if the overlapping size <= sum of individual sizes, 
	 *        merge them and move both pointers, else add the one with the smaller
	 *        start value and move its pointer.
	 *     b. Both are single values: add the smaller one and move its pointer;
	 *        if equal, add one and move both pointers.
	 *     c. One is combination and one is single: if the single is located inside 
	 *        the combination, leave out the single and move its pointer.
	 *        Otherwise, add the smaller one to the result and move its pointer.
	 *  4. The rest of the set not yet exhausted is appended.
	 */
	public static PatternCodeValue[] merge(PatternCodeValue[] first, PatternCodeValue[] second) {

		// put the firsts and second into the array, no order required
		if (isAllSingleValue(first) && isAllSingleValue(second)) {
			// This path keeps duplicates and input order, so (1,3) and (3) give (1,3,3).
			PatternCodeValue[] result = new PatternCodeValue[first.length+second.length];
			
			for (int i1=0; i1<result.length; i1++) {
				if (i1 < first.length) {
					result[i1] = first[i1];
				} else {
					result[i1] = second[i1-first.length];
				}
			}
			
			return result;
		} 
		
		// add valid values in first and second arrays into the list
		ArrayList<PatternCodeValue> resultList = new ArrayList<PatternCodeValue>();
		
		// the pointer of the first array
		int i = 0;
		// the pointer of the second array
		int j = 0;
		
		// clone array before sort
		first = first.clone();
		// Sorting copies keeps the callers' arrays in their order. The elements themselves are
		// shared with the result.
		second = second.clone();
		// The sort relies on compareTo, which orders a combination against a single by its start
		// value.
		Arrays.sort(first);
		Arrays.sort(second);
		
		while (i<first.length && j<second.length) {
			PatternCodeValue firstVal = first[i];
			PatternCodeValue secondVal = second[j];
			
			
			if (!firstVal.isCombinationValue() && !secondVal.isCombinationValue()) {
				// a pair of single
				if (firstVal.getValue() < secondVal.getValue()) {
					resultList.add(firstVal);
					i++;
				} else if (secondVal.getValue() < firstVal.getValue()) {
					resultList.add(secondVal);
					j++;
				} else {
					// same, pick the first one
					resultList.add(firstVal);
					i++;
					j++;
				}
				
			} else if (firstVal.isCombinationValue() && secondVal.isCombinationValue()) {
				// a pair of combination
				PatternCodeValueCombination firstValComb = (PatternCodeValueCombination)firstVal;
				PatternCodeValueCombination secondValComb = (PatternCodeValueCombination)secondVal;
				
				// get the overlapping size
				int overlapSize = Math.max(Math.abs(secondValComb.getEndValue() - firstValComb.getStartValue()) + 1, 
						Math.abs(firstValComb.getEndValue() - secondValComb.getStartValue()) + 1);
				// get the sum of individual size
				int sumIndividualSize = 
						(firstValComb.getEndValue()-firstValComb.getStartValue()+1) +
						(secondValComb.getEndValue()-secondValComb.getStartValue()+1);
				// if not larger than the sum size, then just merge it 
				if (overlapSize <= sumIndividualSize) {
					// The merged range is not compared again with later values of either array.
					int min = Math.min(firstValComb.getStartValue(), secondValComb.getStartValue());
					int max = Math.max(firstValComb.getEndValue(), secondValComb.getEndValue());
					PatternCodeValueCombination overlapValComb = new PatternCodeValueCombination(min, max);
					resultList.add(overlapValComb);
					i++;
					j++;
				} else {
					// no overlapping, just move the point that is pointing to the
					// small one
					if (firstValComb.getStartValue() < secondValComb.getStartValue()) {
						resultList.add(firstValComb);
						i++;
					} else {
						resultList.add(secondValComb);
						j++;
					}
				}
				
			} else {
				// a pair of single and combination
				PatternCodeValueCombination combVal = null;
				if (firstVal.isCombinationValue()) {
					combVal = (PatternCodeValueCombination)firstVal;
					if (secondVal.getValue() < combVal.getStartValue()) {
						resultList.add(secondVal);
						j++;
					} else if (combVal.getEndValue() < secondVal.getValue()) {
						resultList.add(firstVal);
						i++;
					} else {
						// The single lies inside the range and is dropped. The combination stays
						// current so it can absorb the singles that follow.
						j++;
					}
				} else {
					combVal = (PatternCodeValueCombination)secondVal;
					if (firstVal.getValue() < combVal.getStartValue()) {
						resultList.add(firstVal);
						i++;
					} else if (combVal.getEndValue() < firstVal.getValue()) {
						resultList.add(secondVal);
						j++;
					} else {
						i++;
					}
				}
			}
		}
		
		// pointer move to the end of array but not another pointer
		if (i == first.length && j< second.length) {
			for (; j<second.length; j++) {
				resultList.add(second[j]);
			}
		} else if (i < first.length && j == second.length) {
			for (; i<first.length; i++) {
				resultList.add(first[i]);
			}
		}
		
		return resultList.toArray(new PatternCodeValue[0]);
	}
}
