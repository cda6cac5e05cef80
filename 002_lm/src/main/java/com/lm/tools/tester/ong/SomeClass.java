/*
 * Holds an AnyClass reference, sets it to 'a' and 2 on construction, and prints its live values.
 */
package com.lm.tools.tester.ong;

class SomeClass 
{

	AnyClass a ;
	
	public SomeClass(AnyClass a)
	{
		this.a = a;
		a.setMode(2);
		a.setRecType('a');
	}
	
	@Override
	public String toString()
	{
		return new StringBuilder(String.valueOf(a.getRecType())).append(" : ").append(a.getMode()).toString();
	}
	

}
