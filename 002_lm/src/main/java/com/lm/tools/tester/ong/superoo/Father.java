/*
 * Abstract base whose func1 prints "WASSUP" and returns the same string.
 */
package com.lm.tools.tester.ong.superoo;

public abstract  class Father {
	protected String func1(){
		String wassup = "WASSUP";
		System.out.println(wassup);
		return wassup;
	}
}
