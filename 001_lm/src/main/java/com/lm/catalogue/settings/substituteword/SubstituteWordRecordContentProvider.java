/*
 * Reuses the inherited record content behaviour unchanged for the substitute-word table.
 */
package com.lm.catalogue.settings.substituteword;

import com.lm.catalogue.settings.DisplayRecordContentProvider;

public class SubstituteWordRecordContentProvider extends DisplayRecordContentProvider {
}
