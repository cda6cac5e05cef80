/*
 * Declares an empty public class with no fields or methods.
 */
package com.lm.catalogue.import_export.importFile;

public class ImportFile {
}
