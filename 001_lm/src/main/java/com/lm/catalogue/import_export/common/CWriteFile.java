/*
 * Appends text lines to a named file.
 */
package com.lm.catalogue.import_export.common;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class CWriteFile {


	private String fileName="text.txt";
	private FileWriter outFile=null;
	private PrintWriter out;

	public CWriteFile(String FName) {

		fileName=FName;
		
		
	}
	
	/**
	 * Each call opens the file in append mode, writes Data and a line break, then closes the file.
	 * An IOException is printed and not rethrown.
	 */
	public void writeFile(String Data){
		try {
		outFile = new FileWriter (fileName, true);
		out = new PrintWriter (outFile);

		out.println(Data);
		out.close();

	} catch (IOException e) {
		e.printStackTrace();
		
	}
	}
	
}
