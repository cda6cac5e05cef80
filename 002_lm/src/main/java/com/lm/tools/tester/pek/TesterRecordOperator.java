/*
 * Declares a class whose single package-private `execute` method has an empty body.
 */
package com.lm.tools.tester.pek;

public class TesterRecordOperator {
	
	void execute() {
	}
}
