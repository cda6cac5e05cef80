/*
 * Shows that SomeClass shares the AnyClass object it is given. main prints "p : 1", then "a : 2"
 * for both objects after SomeClass's constructor changes it, then "g : 5" through b after the
 * setters.
 */
package com.lm.tools.tester.ong;

public class AnyClass 
{
	private char recType = 'p';
	private int mode = 1;
	
	public char getRecType() 
	{
		return recType;
	}

	public void setRecType(char recType) 
	{
		this.recType = recType;
	}

	public int getMode() 
	{
		return mode;
	}

	public void setMode(int mode) 
	{
		this.mode = mode;
	}
	
	@Override
	public String toString()
	{
		return new StringBuilder(String.valueOf(recType)).append(" : ").append(mode).toString();
	}

	public static void main(String[] args)
	{
		AnyClass a = new AnyClass();
		System.out.println(a.toString());
		
		SomeClass b = new SomeClass(a);
		System.out.println(a.toString());
		System.out.println(b.toString());
		
		a.setMode(5);
		a.setRecType('g');
		System.out.println(b.toString());
	}
}
