/*
 * Groups the operation rows of one web service with the URL that is probed to check it.
 * WSMonitoring polls that single URL per cycle, and the answer decides the status of every
 * operation in the array.
 */
package com.lm.management.admin.adminsettings.task.webservice;

public class LMWebService {
	private String url;
	private String ip;
	private String name;
	private LMWSOperation[] operations;

	public LMWebService(String url, String ip, String name,
			LMWSOperation[] operations) {
		this.url = url;
		this.ip = ip;
		this.name = name;
		// Stores the caller's array reference without copying it, so later changes to its elements
		// show up in this service.
		setOperations(operations);
	}

	public LMWebService(String url, String ip, String name, String[] operations) {
		this.url = url;
		this.ip = ip;
		this.name = name;

		// Builds one row per operation name, using ip as the server column and name as the service
		// column. A null names array throws NullPointerException here.
		this.operations = new LMWSOperation[operations.length];
		for (int i = 0; i < operations.length; i++) {
			this.operations[i] = new LMWSOperation(ip, name, operations[i]);
		}
	}

	public String getUrl() {
		return url;
	}

	public String getIp() {
		return ip;
	}

	public String getName() {
		return name;
	}

	public LMWSOperation[] getOperations() {
		return operations;
	}

	public void setOperations(LMWSOperation[] operations) {
		this.operations = operations;
	}
}
