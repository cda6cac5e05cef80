package com.ibm.db2.jcc;

/**
 * Stands in for the class name of IBM's DB2 JDBC driver, which code loads by name
 * (Class.forName("com.ibm.db2.jcc.DB2Driver"), e.g. MarcExport): loading it registers the DB2
 * stand-in driver (standin.db2.Driver), which serves the jdbc:db2:// URLs.
 */
public class DB2Driver extends standin.db2.Driver {
}
