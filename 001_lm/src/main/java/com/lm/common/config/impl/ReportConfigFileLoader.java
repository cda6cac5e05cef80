/*
 * Builds a report configuration by starting from placeholder defaults and letting an operator
 * override each value on standard input. convertValue clears the inherited mapping and fills it
 * with defaults. It then asks for five values in a fixed order (logo path, banner path,
 * organization title, organization address, barcode title), each stored under a key such as
 * "ImagesPath-Logo". loadValue then copies those five keys into a new ReportConfigRecord, which
 * getConfig returns; until loadValue has run, getConfig returns null.
 */
package com.lm.common.config.impl;

import com.lm.common.config.AttributeFile;
import com.lm.common.config.model.ReportConfigRecord;

import java.util.Scanner;
import java.util.Set;

/*****************************************************************************
 * ReportConfigFileLoader.java
 * 報表設定讀取的實作class
 * *****************************************************************************/
public class ReportConfigFileLoader extends AttributeFile{

	private ReportConfigRecord reportConfig;
	
	public ReportConfigFileLoader(String filepath) {
		super(filepath);
		keyPhrase = "";
	}

	@Override
	protected boolean convertValue() {
		// Create default value
		mapping.clear();	
		// Defaults go in first so that each of the five keys exists even when a prompt gets no
		// value; loadValue calls toString on every lookup and would throw NullPointerException on
		// a missing key.
		defaultValue();
		
		String logoFilePath = "";
		String bannerFilePath = "";
		String orgTitle = "";
		String orgAddress = "";
		String barcodeTitle = "";

		Scanner userInput = new Scanner(System.in);
		String input ="";
		System.out.println("Please logo file path:\n");
			// When standard input has no further token, input becomes empty and the default for
			// this key stays in place; the same pattern repeats for the other four prompts.
			if(userInput.hasNext())
			{
				input= userInput.nextLine();  
			}
			else
			{
				input="";
			}
			// An empty line leaves the default in place; any other line, taken whole including
			// inner spaces, replaces it.
			if(input.equals("")==false)
			{
				logoFilePath=input;
				mapping.put("ImagesPath-Logo", logoFilePath);
			}	
		
		System.out.println("Please input banner file path:\n");
			if(userInput.hasNext())
			{
				input= userInput.nextLine();  
			}
			else
			{
				input="";
			}
			if(input.equals("")==false)
			{
				bannerFilePath=input;
				mapping.put("ImagesPath-Banner", bannerFilePath);
			}		
			
		System.out.println("Please input organization title:\n");
			if(userInput.hasNext())
			{
				input= userInput.nextLine();  
			}
			else
			{
				input="";
			}
			if(input.equals("")==false)
			{
				orgTitle=input;
				mapping.put("Organization-OrgTitle", orgTitle);
			}		
			
		System.out.println("Please input organization address:\n");
			if(userInput.hasNext())
			{
				input= userInput.nextLine();  
			}
			else
			{
				input="";
			}
			if(input.equals("")==false)
			{
				orgAddress=input;
				mapping.put("Organization-OrgAddress", orgAddress);
			}		
		System.out.println("Please input barcode title:\n");
			if(userInput.hasNext())
			{
				input= userInput.nextLine();  
			}
			else
			{
				input="";
			}
			if(input.equals("")==false)
			{
				barcodeTitle=input;
				mapping.put("Barcode-BarcodeTitle", barcodeTitle);
			}		
		userInput.close();
		
		return true;
	}
	
	private void defaultValue(){
		mapping.put("ImagesPath-Logo", "Logo file paht");
		mapping.put("ImagesPath-Banner", "Banner file paht");
		mapping.put("Organization-OrgTitle", "OrgTitle");
	    mapping.put("Organization-OrgAddress", "OrgAddress");
		mapping.put("Barcode-BarcodeTitle", "BarcodeTitle");
	}
	@Override
	protected boolean loadValue() {
		// put value to ReportConfig
		reportConfig = new ReportConfigRecord();
		reportConfig.setLogoPathFile(mapping.get("ImagesPath-Logo").toString());
		reportConfig.setBannerPathFile(mapping.get("ImagesPath-Banner").toString());
		reportConfig.setOrgTitle(mapping.get("Organization-OrgTitle").toString());
		reportConfig.setOrgAddress(mapping.get("Organization-OrgAddress").toString());
		reportConfig.setBarcodeTitle(mapping.get("Barcode-BarcodeTitle").toString());
		
		return true;
	}

	/***************************************************
	 * @return the report config
	 */
	public ReportConfigRecord getConfig() {
		return reportConfig;
	}
	
	/*****************************************************
	 * Keys of ReportConfig
	 */
	private String configKeys = "ImagesPath-Logo,ImagesPath-Banner,Organization-OrgTitle,Organization-OrgAddress,Barcode-BarcodeTitle";

	@Override
	public String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append("---Configuration---");
		
		Set mapKey = this.mapping.keySet();
		String[] keys = this.configKeys.split(",");
		// ModifiedDate is printed only when the mapping holds it; nothing in this class puts it
		// there.
		if (mapKey.contains("ModifiedDate")){
			buff.append("\nModifiedDate:"+ this.mapping.get("ModifiedDate"));
		}
		// The loop stops at the first key of configKeys that is absent from the mapping, so later
		// keys are not printed even if present; after convertValue all five are present, giving
		// lines such as "\nImagesPath-Logo:Logo file paht".
		for (int i = 0; (i < keys.length) && mapKey.contains(keys[i]); i++) {
			buff.append("\n" + keys[i] + ":" + this.mapping.get(keys[i]));
		}
		return buff.toString();
	}
}
