/*
 * Holds the settings of one Z39.50 server as plain fields filled through setters, with no checking
 * or parsing of any value; only the id and the name can be read back.
 */
package com.lm.common.generalsearch.data;

/**
 * A Z39.50 server that a record type can be searched on.
 */
public class Z3950Server {
	/**
	 * An int field, so it reads 0 until setId is called.
	 */
	private int id;
	private String name;
	private String ip;
	private int port;
	private String database;
	private String encoding;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIP(String ip) {
		this.ip = ip;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setDatabase(String database) {
		this.database = database;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
}
