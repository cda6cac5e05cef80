/*
 * Persists single ISSUE rows and builds display text for an issue and one of its copies. save
 * follows the same prior/current pairing and 1/0/-1 results as the other operators in this
 * package. On insert it pushes the generated ISSUEID into the record and all of its copies, so
 * IssueListOperator can insert those copies next. getIssueDisplay lays out the same fields either
 * as a multi-line box or as a single line, chosen by viewmode, and formats dates with a
 * per-instance formatter in the session locale. The static colours give each issue state a fixed
 * colour.
 */
package com.lm.serials.common.operator;

import com.lm.common.config.Config;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.serials.common.IssueCopyRecord;
import com.lm.serials.common.IssueListSession;
import com.lm.serials.common.IssueRecord;
import com.swtdesigner.SWTResourceManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;

import org.apache.log4j.Logger;
import org.eclipse.swt.graphics.Color;

public class IssueOperator {
	
	/**
	 * The colours come from SWTResourceManager and are created when the class loads. colorLATE and
	 * colorLATENOCLAIM are the same red.
	 */
	private static final Color blue = SWTResourceManager.getColor(200, 200, 255);
	private static final Color yellow = SWTResourceManager.getColor(255, 255, 200);
	private static final Color green = SWTResourceManager.getColor(200, 255, 200);
	private static final Color red = SWTResourceManager.getColor(255, 200, 200);
	private static final Color cyan = SWTResourceManager.getColor(200, 255, 255);
	private static final Color brown = SWTResourceManager.getColor(200, 150, 100);
	private static final Color orange = SWTResourceManager.getColor(255, 160, 50);
	public static final Color colorBLACK = SWTResourceManager.getColor(0, 0, 0);

	public static final Color colorSELECTED = yellow;
	public static final Color colorEXPECTED = blue;
	public static final Color colorARRIVE = green;
	public static final Color colorLATE = red;
	public static final Color colorLATENOCLAIM = red;
	public static final Color colorBOUND = cyan;
	public static final Color colorTOBIND = brown;
	public static final Color colorCLAIM = orange;
	
	/**
	 * Layout codes for getIssueDisplay: VIEW_BOX gives a multi-line block, and any other viewmode
	 * value falls through to the single-line layout.
	 */
	public static final int VIEW_LINE = 1;
	public static final int VIEW_BOX = 0;
	
	/**
	 * The pattern dd MMM yyyy renders a date as the day, the abbreviated month name in the session
	 * locale, and the four-digit year.
	 */
	private SimpleDateFormat issueDateFormatting = new SimpleDateFormat ("dd MMM yyyy", IssueListSession.getSessionLocale());
	private int viewmode = VIEW_BOX;
	private DbParam db;

	public int getViewmode() {
		return viewmode;
	}

	public void setViewmode(int viewmode) {
		this.viewmode = viewmode;
	}

	public IssueOperator(DbParam db) {
		super();
		this.db = db;
	}

	private static String sqlText(Object value) {
		return String.valueOf(value).replace("'", "''");
	}
	public int save(IssueRecord oldRecord, IssueRecord newRecord) {

		String sql = "";
		ResultSet rs = null;
		try {
			if (oldRecord == null && newRecord != null) {
				// Insert
				sql = new StringBuilder("INSERT INTO ").append(Config.getSchema())
				.append(".ISSUE(CHKINID,UNIT_TYPE,NUM_COPY,NUM_RECEIVED,ORDER,MARC_86X")
				.append(",ENUM,ALTENUM,CHRONO,SHOW,EXPECTED,LINK_SF8")
				.append(",SEQ_SF8,URL)")
				.append(" VALUES(").append(newRecord.getChkinid())
				.append(",'").append(sqlText(newRecord.getUnit_type())).append("',")
				.append(newRecord.getNum_copy()).append(",")
				.append(newRecord.getNum_received()).append(",")
				.append(newRecord.getOrder()).append(",'")
				.append(sqlText(newRecord.getMarc_86x())).append("'")
				.append(",'").append(sqlText(newRecord.getNormEnum())).append("','")
				.append(sqlText(newRecord.getAltEnum())).append("','")
				.append(sqlText(newRecord.getChrono())).append("','")
				.append(sqlText(newRecord.getShow())).append("','")
				.append(DateOperator.toDateString(newRecord.getExpected())).append("',")
				.append(newRecord.getLink_sf8()).append(",")
				.append(newRecord.getSeq_sf8()).append(",'")
				.append(sqlText(newRecord.getUrl())).append("')")
				.toString();
				// The generated ISSUEID is copied to the record and to every entry of
				// getIssuecopies, so that list must be non-null even for an issue with no copies.
				rs = db.retrieveResultSet(new StringBuilder("SELECT ISSUEID FROM NEW TABLE (").append(sql).append(")").toString());
				int issueid = -1;
				if (rs.next()) {
					issueid = rs.getInt(1);
					newRecord.setIssueid(issueid);
					for (int i=0;i<newRecord.getIssuecopies().size();i++) {
						newRecord.getIssuecopies().get(i).setIssueid(issueid);
					}
				}
				if (issueid>0) {
					return 1;
				}
				return -1;
			}
			if (oldRecord != null && newRecord != null &&
					!oldRecord.equals(newRecord)) {
				// Update
				sql = new StringBuilder("UPDATE ").append(Config.getSchema()).append(".ISSUE SET ")
				.append("CHKINID = ").append(newRecord.getChkinid())
				.append(",UNIT_TYPE = '").append(sqlText(newRecord.getUnit_type()))
				.append("',NUM_COPY = ").append(newRecord.getNum_copy())
				.append(",NUM_RECEIVED = ").append(newRecord.getNum_received())
				.append(",ORDER = ").append(newRecord.getOrder())
				.append(",MARC_86X = '").append(sqlText(newRecord.getMarc_86x())).append("'")
				.append(",ENUM = '").append(sqlText(newRecord.getNormEnum()))
				.append("',ALTENUM = '").append(sqlText(newRecord.getAltEnum()))
				.append("',CHRONO = '").append(sqlText(newRecord.getChrono()))
				.append("',SHOW = '").append(sqlText(newRecord.getShow()))
				.append("',EXPECTED = '")
				.append(DateOperator.toDateString(newRecord.getExpected()))
				.append("',LINK_SF8 = ").append(newRecord.getLink_sf8())
				.append(",SEQ_SF8 = ").append(newRecord.getSeq_sf8())
				.append(",URL ='").append(sqlText(newRecord.getUrl())).append("'")
				.append(" WHERE ISSUEID = ").append(oldRecord.getIssueid())
				.toString();
				int updateCount = db.updateRecord(sql);
				if (updateCount>0) {
					return 1;
				}
				return -1;
			}
			// Reached when both records are null, or when both are present and equal; no SQL runs.
			if (oldRecord == null || newRecord != null) {
				// Nothing to do
				return 0;
			}
			// Delete
			sql = new StringBuilder("DELETE FROM ")
			.append(Config.getSchema())
			.append(".ISSUE WHERE ISSUEID = ")
			.append(oldRecord.getIssueid()).toString();
			// The row count is ignored, so the method returns 1 even if no row matched.
			db.updateRecord(sql);
		} catch(SQLException e) {
			Logger.getLogger(getClass()).error(
					new StringBuilder("Cannot save ISSUE with sql '").append(sql)
					.append("'").toString(), e);
			return -1;
		} finally {
			db.releaseStatement(rs);
		}
		return 1;
	}

	/**
	 * issue.getChrono() must be non-null, and an empty chrono is skipped. When claimSuppress is
	 * given, it replaces the claim-sent note in box mode and is appended after the status in line
	 * mode.
	 */
	public String getIssueDisplay(String shelf, IssueRecord issue, IssueCopyRecord issueCopy, String claimSuppress) {
			StringBuffer sb = new StringBuffer();
			if (viewmode==VIEW_BOX) {
				if (shelf!=null) {
					sb.append(shelf);
					sb.append("\n");
				}
				if (issue.getChrono().length()>0) {
					sb.append(issue.getChrono());
					sb.append("\n");
				}
				sb.append(issue.getNormEnum());
				if (issue.getNum_copy()>1 && issueCopy!=null) {
					sb.append(" C.").append(issueCopy.getCopy_num());
				}
				if (issueCopy!=null) {
					sb.append("\n");
					sb.append(issueCopy.getStatusDisplay());
					if (claimSuppress!=null) {
						sb.append(claimSuppress);  // NOCLAIM
					} else {
						// Only a copy whose status code is 'c' shows its claim-sent value in
						// brackets, and only when no claimSuppress text is given.
						if (issueCopy.getStatus()=='c') {
							sb.append("(").append(issueCopy.getClaimSent()).append(")");
						}
					}
					sb.append("\n");
					sb.append(issueDateFormatting.format(issueCopy.getShowdate()));
				}
			} else {
				// Line mode example: shelf A1, chrono 2021, status text Arrived, and copy 2 of a
				// two-copy issue with enum v.3 give "A1 2021 Arrived on 05 Mar 2021 v.3 C.2", with
				// the month name following the session locale.
				if (shelf!=null) {
					sb.append(shelf);
					sb.append(" ");
				}
				if (issue.getChrono().length()>0) {
					sb.append(issue.getChrono());
					sb.append(" ");
				}
				String status="";
				String date = "";
				String normenum = " "+issue.getNormEnum();
				String copy= "";
				// Without a copy, the status, date and copy number stay empty, so only the shelf,
				// chrono and enum appear.
				if (issueCopy!=null) {
					status = issueCopy.getStatusDisplay();
					date = " on "+issueDateFormatting.format(issueCopy.getShowdate());
					copy = " C."+issueCopy.getCopy_num();
				}
				sb.append(status);
				if (claimSuppress!=null) {
					sb.append(claimSuppress);
				}
				sb.append(date);
				sb.append(normenum);
				// The copy number shows only for issues with more than one copy, matching the box
				// layout.
				if (issue.getNum_copy()>1) {
					sb.append(copy);
				}
			}
			return sb.toString();
	}
}
