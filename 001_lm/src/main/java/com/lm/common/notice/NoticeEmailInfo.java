/*
 * Holds the recipients, subject and body of a notice email. The To list starts empty, while CC and
 * BCC stay null until their first add creates a list.
 */
package com.lm.common.notice;

import java.util.ArrayList;

public class NoticeEmailInfo
{
	private ArrayList<String> toRecipientEmails = new ArrayList<String>();

	/**
	 * Null until addCcRecipientEmails or setCcRecipientEmails runs, so readers of the getter must
	 * allow for null.
	 */
	private ArrayList<String> ccRecipientEmails = null;

	private ArrayList<String> bccRecipientEmails = null;

	private String subject = "";

	private String body = "";

	public ArrayList<String> getToRecipientEmails()
	{
		return toRecipientEmails;
	}

	public void setToRecipientEmails(ArrayList<String> toRecipientEmails)
	{
		// Stores the caller's list itself, so later changes to it show here; null is accepted
		// because the add method recreates the list.
		this.toRecipientEmails = toRecipientEmails;
	}

	public void addToRecipientEmails(String toRecipientEmail)
	{
		// Creates the list on demand, e.g. after a null was set, so adding never needs a prior
		// setter call.
		if (toRecipientEmails == null) this.toRecipientEmails = new ArrayList<String>();
		this.toRecipientEmails.add(toRecipientEmail);
	}

	public ArrayList<String> getCcRecipientEmails()
	{
		return ccRecipientEmails;
	}

	public void setCcRecipientEmails(ArrayList<String> ccRecipientEmails)
	{
		this.ccRecipientEmails = ccRecipientEmails;
	}

	public void addCcRecipientEmails(String ccRecipientEmail)
	{
		if (ccRecipientEmails == null) this.ccRecipientEmails = new ArrayList<String>();
		this.ccRecipientEmails.add(ccRecipientEmail);
	}

	public ArrayList<String> getBccRecipientEmails()
	{
		return bccRecipientEmails;
	}

	public void setBccRecipientEmails(ArrayList<String> bccRecipientEmails)
	{
		this.bccRecipientEmails = bccRecipientEmails;
	}

	public void addBccRecipientEmails(String bccRecipientEmail)
	{
		if (bccRecipientEmails == null) this.bccRecipientEmails = new ArrayList<String>();
		this.bccRecipientEmails.add(bccRecipientEmail);
	}

	public String getSubject()
	{
		return subject;
	}

	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	public String getBody()
	{
		return body;
	}

	public void setBody(String body)
	{
		this.body = body;
	}
}
