/*
 * Runs a console loop that reads one search expression per line from standard input and parses it
 * into a SearchExpression. It passes the expression to a MainCompositeController, which is
 * configured from an XML file and uses Thai messages, then prints the criteria the controller
 * gives back. The loop stops on EXIT in any letter case or at end of input.
 */
package com.lm.common.generalsearch.test;

import com.lm.common.generalsearch.ISearchExpression;
import com.lm.common.generalsearch.impl.GeneralSearchConfig;
import com.lm.common.generalsearch.impl.common.SearchExpression;
import com.lm.common.generalsearch.impl.view.MainCompositeController;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.ResourceBundle;

public class TestMainController_Console {
	
	public TestMainController_Console() {
		super();
	}
	
	public static void main(String[] args) {
		ResourceBundle appLang = ResourceBundle.getBundle("com.lm.common.generalsearch.message.message", new Locale("th","TH"));
		GeneralSearchConfig gsConfig = new GeneralSearchConfig("com/lm/common/generalsearch/test/config.xml");
		char initialRecordType = gsConfig.getStartup_RecordType();
		MainCompositeController compCtrl = new MainCompositeController(initialRecordType, gsConfig);	
		compCtrl.setLanguage(appLang);
		
		BufferedReader keyboard = new BufferedReader(new InputStreamReader(System.in));
		
		String input = "";
		
		// input starts as an empty string so the first pass always runs; readLine returns null at
		// end of stream, which also ends the loop.
		while( input != null && ! input.equalsIgnoreCase("EXIT") ) {
			System.out.println("Input Expression:> ");
			try {
				input = keyboard.readLine();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if( input != null && ! input.equalsIgnoreCase("EXIT") ) {
				SearchExpression inputExp = SearchExpression.createSearchExpression(input);
				if( inputExp != null ) {
					System.out.println("INPUT===>" + inputExp);
					// Setting the criteria and then reading them back shows how the controller
					// turns the parsed input into its own expression.
					compCtrl.setCriteria(inputExp);
					ISearchExpression outputExp = compCtrl.getCriteria();
					if( outputExp != null ) {
						System.out.println("OUTPUT==>" + outputExp);
					} else {
						System.err.println("Cannot create output search expression.");
					}
				} else {
					System.err.println("Cannot create input search expression.");
				}
			}
		}
	}

}
