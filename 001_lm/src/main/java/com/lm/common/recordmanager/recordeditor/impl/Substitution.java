/*
 * Holds two parallel code-to-phrase tables and resolves codes against them. The global table is
 * loaded from the SUBSTITUTE table, and the user table is seeded with empty %a% to %z% entries.
 * The single instance is built lazily by getInstance, so the database is read only when it is
 * first requested. Lookups and replacements always try global codes before user codes.
 */
package com.lm.common.recordmanager.recordeditor.impl;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Marc Editor substitute characters, global and user defined - Operated As
 * Singleton
 */

public class Substitution {
	/**
	 * Global codes are stored as "%" + SUBID + "%", and subword holds the matching phrase at the
	 * same index; the two user lists pair up the same way.
	 */
	private ArrayList subcode;

	private ArrayList subword;

	private ArrayList subcodeusr;

	private ArrayList subwordusr;

	private static Substitution instance = null;

	private Substitution() {
		loadSubstitute();
	}

	public static Substitution getInstance() {
		if (instance == null) {
			instance = new Substitution();
		}
		return instance;
	}

	private void loadSubstitute() {
		DbParam dbms = DbConfig.getInstance();
		List outparam = new ArrayList();
		outparam.add(new Integer(-1));

		subcode = new ArrayList();
		subword = new ArrayList();
		subcodeusr = new ArrayList();
		subwordusr = new ArrayList();

		ResultSet rs = null;
		int i = 0;
		try {
			rs = dbms.retrieveResultSet(
					"SELECT \"SUBID\",\"PHRASE\" FROM " + Config.getSchema() + ".SUBSTITUTE ORDER " + "BY \"SUBID\"");
			while (rs.next()) {
				subcode.add("%" + rs.getString("SUBID") + "%");
				subword.add(rs.getString("PHRASE"));
				i++;
			}
		} catch (SQLException e) {
			// On failure the global lists keep whatever rows were read before the error, possibly
			// none, and loading still goes on to seed the user codes.
			Logger.getLogger(getClass()).error("Can't load a data", e);
		} finally {
			dbms.releaseStatement(rs);
		}

		// empty user substitute characters %a% to %z%
		for (char i1 = 'a'; i1 < 'a' + 26; i1++)
			setLocalSubstitute("%" + i1 + "%", "");
	}

	/**
	 * Replaces the whole user table, including the seeded %a% to %z% entries; subbword needs at
	 * least as many elements as subkey.
	 */
	public void setAllLocalSubstitute(String[] subkey, String[] subbword) {
		subwordusr.clear();
		subcodeusr.clear();
		for (int i = 0; i < subkey.length; i++) {
			subcodeusr.add(subkey[i]);
			subwordusr.add(subbword[i]);
		}
	}

	public void setLocalSubstitute(String key, String word) {
		boolean Setted = false;
		// Every entry equal to key is overwritten; a new pair is appended only when no entry
		// matched.
		for (int i = 0; i < subcodeusr.size(); i++) {
			if (((String) subcodeusr.get(i)).equals(key)) {
				subwordusr.set(i, word);
				Setted = true;
			}
		}
		if (!Setted) {
			subcodeusr.add(key);
			subwordusr.add(word);
		}
	}

	public String getSubstituteWord(String key) {
		for (int i = 0; i < subcode.size(); i++) {
			if (((String) subcode.get(i)).equals(key)) {
				return (String) subword.get(i);
			}
		}
		for (int i = 0; i < subcodeusr.size(); i++) {
			if (((String) subcodeusr.get(i)).equals(key)) {
				return (String) subwordusr.get(i);
			}
		}
		return key;
	}

	public String convertTextWithSubstitute(String text) {
		// Only the first code found is replaced, at all its occurrences, and any other codes in
		// the text are left as they are. With a global code %x% mapped to "foo", "%x% and %x%"
		// becomes "foo and foo".
		for (int j = 0; j < subcode.size(); j++) {
			if (text.indexOf(subcode.get(j).toString()) > -1)
				return text.replace(subcode.get(j).toString(), subword.get(j).toString());
		}
		for (int i = 0; i < subcodeusr.size(); i++) {
			if (text.indexOf(subcodeusr.get(i).toString()) > -1)
				return text.replace(subcodeusr.get(i).toString(), subwordusr.get(i).toString());
		}
		return text;
	}

	public String[] getGlobalCodeList() {
		String[] output = new String[subcode.size()];
		for (int i = 0; i < subcode.size(); i++) {
			output[i] = (String) subcode.get(i);
		}
		return output;
	}

	public String[] getLocalCodeList() {
		String[] output = new String[subcodeusr.size()];
		for (int i = 0; i < subcodeusr.size(); i++) {
			output[i] = (String) subcodeusr.get(i);
		}
		return output;
	}
}
