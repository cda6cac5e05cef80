package com.lm.inventory.v2;

import static org.junit.Assert.assertEquals;

import com.lm.inventory.common.InvProcessRecord;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * How the inventory program (job 86) reads a scan file: the shelf named by the file name
 * ("<n>-<n> <tail>.<ext>", Prepare Shelf) and the 14-digit barcode lines among the others.
 */
public class InvProcessRecordTest {

	@Test
	public void fileNameNamesTheShelfAndLinesAreCountedAsBarcodesOrNot() throws Exception {
		File dir = Files.createTempDirectory("inv").toFile();
		File scan = new File(dir, "12-3 A.txt");
		Files.write(scan.toPath(), "12345678901234\r\n 12345678901235 \r\nabc\r\n\r\n1234\r\n".getBytes(StandardCharsets.UTF_8));

		// Prepare Shelf lists the files by name: shelf "12-3"
		InvProcessRecord named = new InvProcessRecord(scan.getName());
		assertEquals("12", named.getGrp1());
		assertEquals("3", named.getGrp2());
		assertEquals(" A", named.getTail());
		assertEquals("txt", named.getExt());

		InvProcessRecord record = new InvProcessRecord(scan.getPath());
		assertEquals(5, record.getLine());
		// on opening, lines count as they are; reading trims them
		assertEquals(1, record.getMatch());
		assertEquals(3, record.getNon());
		record.read();
		assertEquals(Arrays.asList("12345678901234", "12345678901235"), record.getMatched());
		assertEquals(Arrays.asList("abc", "1234"), record.getNonMatched());

		InvProcessRecord unnamed = new InvProcessRecord("shelf.txt");
		assertEquals("", unnamed.getGrp1());
		assertEquals(0, unnamed.getLine());
	}
}
