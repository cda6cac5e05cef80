/*
 * Holds one login-history entry: a number, an honorific and names, sign-in and sign-out
 * Timestamps, a mode char, an IP address and a branch. The full constructor decodes the IP from a
 * coded String, while the no-argument constructor relies on clear for its starting values. As an
 * ITableFiller it fills six columns through getValue and reports no check state and no background
 * colours.
 */
package com.lm.common.dboperator.bean;

import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.text.Crypto;
import com.lm.common.lmoperator.text.DateOperator;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Timestamp;

import org.apache.log4j.Logger;
import org.eclipse.swt.graphics.Color;

public class LoginHistoryRecord implements ITableFiller {
	private int number;
	private String honorific;
	private String firstName;
	private String lastName;
	private Timestamp signingIn;
	private Timestamp signingOut;
	char mode;
	private InetAddress ip;
	private String staffBranch;

	public LoginHistoryRecord() {
		clear();
	}

	public LoginHistoryRecord(int number, String honorific, String fname,
			String lname, Timestamp signin, Timestamp signout, char mode,
			String codeIpStr, String branch) {
		this.number = number;
		this.honorific = honorific;
		this.firstName = fname;
		this.lastName = lname;
		this.signingIn = signin;
		this.signingOut = signout;
		this.mode = mode;
		// Crypto.strIPtoBytes turns the coded String into bytes, and getByAddress turns those
		// bytes into an InetAddress. If getByAddress throws UnknownHostException, the error is
		// logged, ip stays null and the record is still built.
		try {
			this.ip = InetAddress.getByAddress(Crypto.strIPtoBytes(codeIpStr));
		} catch (UnknownHostException e) {
			Logger.getLogger(getClass()).error(
					"Cannot parse ip for " + codeIpStr, e);
		}
		this.staffBranch = branch;
	}

	/**
	 * @return signingOut
	 */
	public final Timestamp getSigningOut() {
		return signingOut;
	}

	/**
	 * Resets the number, the names, both times and the branch, but not honorific, mode or ip.
	 * After the no-argument constructor, honorific is still null, and toString prints it as
	 * "null".
	 */
	public void clear() {
		number = 0;
		firstName = "";
		lastName = "";
		signingIn = null;
		signingOut = null;
		staffBranch = "";
	}
	
	public String toString(){
		  StringBuffer buffer = new StringBuffer();
		  buffer.append("[Name:");
		  buffer.append(honorific);buffer.append(' ');
		  buffer.append(firstName);buffer.append(' ');
		  buffer.append(lastName);buffer.append(']');
		  buffer.append("[Branch '");buffer.append(staffBranch);buffer.append("']");
		  buffer.append("\n[Time in '");
		  if(signingIn != null)
			  buffer.append(signingIn);
		  else buffer.append("null");
		  buffer.append("'][Time out '");
		  if(signingOut != null)
			  buffer.append(signingOut);
		  else buffer.append("null");
		  buffer.append("']");
		  buffer.append(" Mode : ");buffer.append(mode);
		  if(ip != null)
		  {buffer.append(" IP : ");buffer.append(ip.getHostAddress());}
		  return buffer.toString();
	}

	public int getMaxColumn() {
		return 6;
	}

	public boolean isChecked() {
		return false;
	}

	public void setChecked(boolean isChecked) {
		return;
	}

	/**
	 * Columns 0 to 5 match getMaxColumn. Column 4 shows an empty String while signingOut is null,
	 * but column 3 passes signingIn on even when it is null. Any other index returns an empty
	 * String.
	 */
	public String getValue(int column) {
		switch (column) {
		case 0:
			return number + "";
		case 1:
			return firstName;
		case 2:
			return lastName;
		case 3:
			return DateOperator.toDateTimeString(signingIn);
		case 4:
			if (signingOut == null) {
				return "";
			}
			return DateOperator.toDateTimeString(signingOut);
		case 5:
			return staffBranch;
		default:
			return "";
		}
	}

	public Color getBackground(int index) {
		return null;
	}

	public Color[] getBackgrounds() {
		return null;
	}
}
