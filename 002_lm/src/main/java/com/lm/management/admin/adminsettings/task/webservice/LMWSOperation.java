/*
 * Holds one row of web service monitoring data, meaning one operation of one service, and hands it
 * to a table through ITableFiller. getValue maps a column index to one of six text fields, and
 * getBackground picks the row colour from the status alone. WSMonitoring's polling thread rewrites
 * the status and the two time strings through the setters on each cycle.
 */
package com.lm.management.admin.adminsettings.task.webservice;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.ITableFiller;

import org.eclipse.swt.graphics.Color;

public class LMWSOperation implements ITableFiller {

	/**
	 * Status values that getBackground compares against while ignoring case, so "ACTIVE" or "Dead"
	 * match as well.
	 */
	public final static String STATUS_DEAD = "dead";
	public final static String STATUS_ACTIVE = "active";
	public final static String STATUS_SLOW = "slow";

	private String server;
	private String serviceName;
	private String operation;

	private String status;
	private String lastCheck;
	private String lastActive;

	public LMWSOperation(String server, String serviceName, String operation) {
		this.server = server;
		this.serviceName = serviceName;
		this.operation = operation;

		// A new operation reads as dead, with blank check and active times, until the first
		// polling cycle fills them in.
		status = STATUS_DEAD;
		lastCheck = "";
		lastActive = "";

	}

	/**
	 * Indexes 0 to 5 follow the six headers after "#" in the monitoring table. Any other index,
	 * including a negative one, yields an empty string rather than an exception.
	 */
	public String getValue(int column) {
		switch (column) {
		case 0:
			return getServer();
		case 1:
			return getServiceName();
		case 2:
			return getOperation();
		case 3:
			return getStatus();
		case 4:
			return getLastCheck();
		case 5:
			return getLastActive();
		default:
			return "";
		}
	}

	public int getMaxColumn() {
		return 6;
	}

	/**
	 * Rows keep no checked state: setting it has no effect and isChecked always answers false.
	 */
	public void setChecked(boolean isChecked) {
	}

	public boolean isChecked() {
		return false;
	}

	/**
	 * The row argument is ignored and the colour depends only on status. For example, "slow" gives
	 * the warning text background, and any value outside the three constants gives the
	 * non-selectable row colour. A null status throws NullPointerException here.
	 */
	public Color getBackground(int row) {
		if (status.equalsIgnoreCase(LMWSOperation.STATUS_ACTIVE))
			return Config.getTheme().getBgRowPlain();
		else if (status.equalsIgnoreCase(LMWSOperation.STATUS_SLOW))
			return Config.getTheme().getBgTextWarn();
		else if (status.equalsIgnoreCase(LMWSOperation.STATUS_DEAD))
			return Config.getTheme().getBgRowAlert();
		else
			return Config.getTheme().getBgRowNonSelectable();
	}

	public Color[] getBackgrounds() {
		return null;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getLastCheck() {
		return lastCheck;
	}

	public void setLastCheck(String lastCheck) {
		this.lastCheck = lastCheck;
	}

	public String getLastActive() {
		return lastActive;
	}

	public void setLastActive(String lastActive) {
		this.lastActive = lastActive;
	}
}
