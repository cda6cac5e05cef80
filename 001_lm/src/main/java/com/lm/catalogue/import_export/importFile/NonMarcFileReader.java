/*
 * Iterates over NonMarcImportRecord values, where hasNext reports whether next can return another.
 */
package com.lm.catalogue.import_export.importFile;

public interface NonMarcFileReader {
	public boolean hasNext();
	public NonMarcImportRecord next();
}
