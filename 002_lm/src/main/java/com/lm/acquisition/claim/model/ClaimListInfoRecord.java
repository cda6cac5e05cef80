package com.lm.acquisition.claim.model;

import com.lm.common.config.Config;

import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This holds one claim with its vendor and six parallel lists, one entry per claim issue. Index i
 * in clmissueids, titles, lastSents, statuses, statusDescs and resTypeDescs describes the same
 * issue. Replacing a single list through its setter can break this alignment.
 */
public class ClaimListInfoRecord {

	/**
	 * { "y" : SUPPRESS "n" : UNSUPPRESS "o" : STATUS_INITIATE "s" :
	 * STATUS_SENT "c" : STATUS_CANCEL "r" : STATUS_REPLY "f" :
	 * STATUS_COMPLETE "m" : STATUS_MAXCLAIM "p" : STATUS_REPEATCLAIM }
	 */
	public static final char SUPPRESS = 'y';
	public static final char UNSUPPRESS = 'n';
	public static final char STATUS_INITIATE = 'o';
	public static final char STATUS_SENT = 's';
	public static final char STATUS_CANCEL = 'c';
	public static final char STATUS_REPLY = 'r';
	public static final char STATUS_COMPLETE = 'f';
	public static final char STATUS_MAXCLAIM = 'm';
	public static final char STATUS_REPEATCLAIM = 'p';

	private int claimid;
	private char claimLevel;
	private int vendorId;
	private String vendorName;
	private ArrayList<Integer> clmissueids;
	private ArrayList<String> titles;
	private ArrayList<String> lastSents;
	private ArrayList<Character> statuses;
	private ArrayList<String> statusDescs;
	private ArrayList<String> resTypeDescs;
	private ResourceBundle messages;
	{
		// The bundle is loaded for each instance from the configured language and country, before
		// the constructor body runs. A missing bundle throws MissingResourceException.
		messages = ResourceBundle.getBundle(
				"com.lm.acquisition.claim.message.MessageClaimResources",
				new Locale(Config.getLanguage(), Config.getCountry()));
	}

	public ClaimListInfoRecord() {
		claimid = -1;
		// The level stays at vendor level 'v' until setClaimLevel is called.
		claimLevel = 'v';
		vendorId = -1;
		vendorName = "";
		clmissueids = new ArrayList<Integer>();
		titles = new ArrayList<String>();
		lastSents = new ArrayList<String>();
		statuses = new ArrayList<Character>();
		statusDescs = new ArrayList<String>();
		resTypeDescs = new ArrayList<String>();
	}

	/**
	 * @return the claimid
	 */
	public int getClaimid() {
		return claimid;
	}

	/**
	 * @param claimid
	 *            the claimid to set
	 */
	public void setClaimid(int claimid) {
		this.claimid = claimid;
	}

	/**
	 * @return the claimLevel
	 */
	public char getClaimLevel() {
		return claimLevel;
	}

	/**
	 * @param claimLevel
	 *            the claimLevel to set
	 */
	public void setClaimLevel(char claimLevel) {
		this.claimLevel = claimLevel;
	}

	/**
	 * @return the vendorId
	 */
	public int getVendorId() {
		return vendorId;
	}

	/**
	 * @param vendorId
	 *            the vendorId to set
	 */
	public void setVendorId(int vendorId) {
		this.vendorId = vendorId;
	}

	/**
	 * @return the vendorName
	 */
	public String getVendorName() {
		return vendorName;
	}

	/**
	 * @param vendorName
	 *            the vendorName to set
	 */
	public void setVendorName(String vendorName) {
		this.vendorName = vendorName;
	}

	/**
	 * @return the clmissueids
	 */
	public ArrayList<Integer> getClmissueids() {
		return clmissueids;
	}

	/**
	 * @param clmissueids
	 *            the clmissueids to set
	 */
	public void setClmissueids(ArrayList<Integer> clmissueids) {
		this.clmissueids = clmissueids;
	}

	/**
	 * The single-list adders are private, so lists only grow together through addClaimItem.
	 */
	private void addClmissueid(int clmissueid) {
		this.clmissueids.add(clmissueid);
	}

	/**
	 * @return the titles
	 */
	public ArrayList<String> getTitles() {
		return titles;
	}

	/**
	 * @param titles
	 *            the titles to set
	 */
	public void setTitles(ArrayList<String> titles) {
		this.titles = titles;
	}

	private void addTitle(String title) {
		this.titles.add(title);
	}

	/**
	 * @return the lastSents
	 */
	public ArrayList<String> getLastSents() {
		return lastSents;
	}

	/**
	 * @param lastSents
	 *            the lastSents to set
	 */
	public void setLastSents(ArrayList<String> lastSents) {
		this.lastSents = lastSents;
	}

	private void addLastSent(String lastSent) {
		this.lastSents.add(lastSent);
	}

	/**
	 * @return the statuses
	 */
	public ArrayList<Character> getStatuses() {
		return statuses;
	}

	/**
	 * @param statuses
	 *            the statuses to set
	 */
	public void setStatuses(ArrayList<Character> statuses) {
		this.statuses = statuses;
	}

	private void addStatus(char status) {
		statuses.add(status);
	}

	/**
	 * This appends one issue to every list in the same order, so all six lists grow by one
	 * together.
	 */
	public void addClaimItem(int clmissueid, String title, String lastsent,
			char status, String resTypeDesc) {
		addClmissueid(clmissueid);
		addTitle(title);
		addLastSent(lastsent);
		addStatus(status);
		addResTypeDescs(resTypeDesc);
		// Sent, cancelled, 'n' and any unlisted status get an empty description, which still keeps
		// the description list aligned.
		String statusDesc = "";
		// The case letters match the constants declared above. A key missing from the bundle
		// throws MissingResourceException.
		switch (status) {
		case 'o':
			statusDesc = messages.getString("Status.NotClaim");
			break;
		case 's':
			break;
		case 'c':
			break;
		case 'r':
			statusDesc = messages.getString("Status.Replied");
			break;
		case 'f':
			statusDesc = messages.getString("Status.Received");
			break;
		case 'm':
			statusDesc = messages.getString("Status.MaxClaim");
			break;
		case 'p':
			statusDesc = messages.getString("Status.RepeatClaim");
			break;
		case 'y':
			statusDesc = messages.getString("Status.Suppress");
			break;
		}
		addStatusDesc(statusDesc);
	}

	/**
	 * @return the statusDescs
	 */
	public ArrayList<String> getStatusDescs() {
		return statusDescs;
	}

	/**
	 * @param statusDescs
	 *            the statusDescs to set
	 */
	public void setStatusDescs(ArrayList<String> statusDescs) {
		this.statusDescs = statusDescs;
	}

	private void addStatusDesc(String statusDesc) {
		this.statusDescs.add(statusDesc);
	}

	/**
	 * @return the resTypeDescs
	 */
	public ArrayList<String> getResTypeDescs() {
		return resTypeDescs;
	}

	/**
	 * @param resTypeDescs
	 *            the resTypeDescs to set
	 */
	public void setResTypeDescs(ArrayList<String> resTypeDescs) {
		this.resTypeDescs = resTypeDescs;
	}

	private void addResTypeDescs(String resTypeDesc) {
		this.resTypeDescs.add(resTypeDesc);
	}
}
