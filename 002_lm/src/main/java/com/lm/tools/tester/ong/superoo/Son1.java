/*
 * Son1 runs the parent's func1 first, then prints and returns "eiei"; main prints WASSUP then
 * eiei.
 */
package com.lm.tools.tester.ong.superoo;

public class Son1 extends Father {
	@Override
	protected String func1(){		
		super.func1();	//super class method first
		System.out.println("eiei");
		return "eiei";
	}
	
	public static void main(String[] args) {
		Son1 s = new Son1();
		s.func1();
	}	
}
