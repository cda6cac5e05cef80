/*
 * Checks the UPDATE text FindParam builds. Assignments appear in the order they were set, quoted
 * or bare, followed by a BIB_STATUS. That status comes from the NOTE location's suffix, from
 * MAT_TYPE and BIB_LVL, or from the control fields given to parseControlTag.
 */
package com.lm.tools.marc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.marc4j.marc.MarcFactory;

/**
 * The UPDATE that MarcToFieldSQLPrepare writes for a loaded record: the mapped fields and
 * the BIB_STATUS derived from the location suffix, the leader and the control fields.
 */
public class FindParamTest {

	/**
	 * Builds a parameter set the way a loaded record would give it; a null note leaves NOTE unset,
	 * so the status has to come from something else.
	 */
	private static FindParam param(String note, String matType, String bibLvl) {
		FindParam p = new FindParam();
		p.setParam("BRANCHID", "MAI", true);
		if (note != null) {
			p.setParam("NOTE", note, true);
		}
		p.setParam("MAT_TYPE", matType, true);
		p.setParam("BIB_LVL", bibLvl, true);
		return p;
	}

	@Test
	public void statusFollowsTheLocationSuffixThenTheLeader() {
		assertEquals("BRANCHID='MAI',NOTE='maipro',MAT_TYPE='a',BIB_LVL='m',BIB_STATUS='s'", param("maipro", "a", "m").getUpdateSQL());
		assertEquals("BIB_STATUS='t'", tail(param("maithe", "g", "m").getUpdateSQL()));
		assertEquals("BIB_STATUS='j'", tail(param("maijuv", "a", "m").getUpdateSQL()));
		assertEquals("BIB_STATUS='r'", tail(param("mairsh", "a", "m").getUpdateSQL()));
		// A six-character location with no known suffix leaves BIB_LVL to decide: 's' gives 'p'
		// and 'm' gives 'm'.
		assertEquals("BIB_STATUS='p'", tail(param("MAI001", "a", "s").getUpdateSQL()));
		assertEquals("BIB_STATUS='m'", tail(param("MAI001", "a", "m").getUpdateSQL()));
		// a location id of another length leaves the status unknown
		assertEquals("BIB_STATUS='u'", tail(param("MAI", "a", "m").getUpdateSQL()));
	}

	@Test
	public void withoutALocationTheControlFieldsDecide() {
		MarcFactory f = MarcFactory.newInstance();
		FindParam computerFile = param(null, "a", "m");
		// parseControlTag takes its fields by position, with the unused ones null; an 006 starting
		// with 'm' yields 'c'.
		computerFile.parseControlTag(f.newControlField("006", "m     o  d        "), null, null);
		assertEquals("BIB_STATUS='c'", tail(computerFile.getUpdateSQL()));

		FindParam government = param(null, "a", "m");
		// The pattern pads the text to 28 characters, puts 'f' at index 28 and 11 spaces after it,
		// giving a 40-character 008.
		government.parseControlTag(null, null, f.newControlField("008", String.format("%-28sf%11s", "200101s2020    th", "")));
		assertEquals("BIB_STATUS='b'", tail(government.getUpdateSQL()));
	}

	@Test
	public void quotesAreDoubledAndNothingMappedGivesNoUpdate() {
		FindParam p = new FindParam();
		assertNull(p.getUpdateSQL());
		p.setParam("NOTE", "O'Brien", true);
		// The third argument decides quoting: true writes NOTE='O''Brien' with the quote doubled,
		// false writes REVISION=2 bare.
		p.setParam("REVISION", "2", false);
		assertEquals("NOTE='O''Brien',REVISION=2,BIB_STATUS='u'", p.getUpdateSQL());
	}

	/**
	 * Keeps what follows the last comma, which is the BIB_STATUS assignment as long as no value
	 * holds a comma.
	 */
	private static String tail(String sql) {
		return sql.substring(sql.lastIndexOf(',') + 1);
	}
}
