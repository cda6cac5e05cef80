/*
 * Holds the application-wide constants for a library system: one-character codes for record types,
 * history actions, field kinds, loan rules and material types, integer codes for editor modes, key
 * presses and operation results, catalogue tag lists for non-filing handling, and the permission
 * tables. The permission tables come in two parallel families, a main one and a recommendation
 * one, each indexed by the ID_ constants. Within a module, the order of Permission objects matches
 * the order of names in the matching components string. The class keeps no state beyond these
 * static finals and cannot be instantiated.
 */
package com.lm;

import com.lm.common.dboperator.bean.Permission;

import java.util.Locale;

public class LM {
    
    /**
     * Private, so nothing outside can create an instance; the class is only a holder of static
     * constants.
     */
    private LM() {    }

    public static final String DEFAULT_PATRON_PASSWORD = "lm"; //patron default password

    /**
     * Record-type codes. All eleven letters are distinct within this group, but several recur in
     * other groups ('c' is also HISTACTION_CREATE, CTL_FIELD and TYPE_MAT_COMPUTER_FILES), so a
     * char alone does not say which group it came from.
     */
    public static final char AUTHORTIY_RECORD = 'a';
    public static final char BIBLIOGRAPHIC_RECORD = 'b';
    public static final char HOLDING_RECORD = 'h';
    public static final char ITEM_RECORD = 'i';
    public static final char PATRON_RECORD = 'p';
    public static final char ORDER_RECORD = 'o';
    public static final char COURSE_RECORD = 'r';
    public static final char VENDER_RECORD = 'v';
    public static final char SERIAL_RECORD = 's';
    public static final char FUND_RECORD = 'f';
    public static final char CHECKIN_RECORD = 'c';
    
    /**
     * History action codes, distinct within this group; 'i', 'r' and 's' also appear as
     * record-type codes.
     */
    public static final char HISTACTION_CREATE = 'c';
    public static final char HISTACTION_DELETE = 'd';
    public static final char HISTACTION_EDIT = 'e';
    public static final char HISTACTION_IMPORT = 'i';
    public static final char HISTACTION_MERGED = 'm';
    public static final char HISTACTION_CLEAR = 'r';
    public static final char HISTACTION_SYS_ADJUST = 's';
    
    public static final int NO_RECORDID = 0;
    
    /**
     * Editor modes run from -1 to 3. COPY_MODE is the only negative one, so a test such as mode >=
     * NEW_MODE leaves out copying.
     */
    public static final int COPY_MODE = -1;
    public static final int NEW_MODE = 0;
    public static final int EDIT_MODE = 1;
    public static final int VIEW_MODE = 2;
    public static final int IMPORT_MODE = 3;
    
    public static final char RE_TMPL_VIEW = 't';
    public static final char RE_DETAIL_VIEW = 'd';
    public static final char RE_SUMMARY_VIEW = 's';   
    
    /**
     * Both values are negative, so neither can equal a zero-based index.
     */
    public static final int TMPL_SELECT_RE_DETAIL = -1;
    public static final int TMPL_SELECT_CANCEL = -2;
    
    public static final char FIXED_FIELD = 'f';
    public static final char VAR_FIELD = 'v';
    public static final char CTL_FIELD = 'c';
    public static final char DATA_FIELD = 'd';
    public static final char CTLPOS_FIELD = 'p';
    
    /**
     * SEPARATOR_TAG_AND_SUBFIELD is the same '|' that joins tag and subfield code in the NF_ tag
     * strings below, as in "245|a".
     */
    public static final String SEPARATOR_008_AND_POS = ",POS: ";
    public static final String SEPARATOR_BETWEEN_POS = "-";
    public static final String SEPARATOR_TAG_AND_SUBFIELD = "|";
    public static final String SEPARATOR_BRANCH_LIST = ", ";
    
    /**
     * Module indexes. ID_AUTHENTICATION through ID_ACQUISITION are positions 0-5 in
     * PERM_MAIN_CONTAINING, PERM_MODULE and components. The ID_REC values reuse 1-4 as positions
     * in PERM_MAIN_REC_CONTAINING and PERM_REC_MODULE, so the same number names a different module
     * depending on the array: 2 is ID_CATALOGUE in PERM_MODULE but ID_CONTENTBASED in
     * PERM_REC_MODULE.
     */
    public static final int ID_AUTHENTICATION = 0;
    public static final int ID_MANAGEMENT = 1;
    public static final int ID_CATALOGUE = 2;
    public static final int ID_CIRCULATION = 3;
    public static final int ID_SERIALS = 4;
    public static final int ID_ACQUISITION = 5;
    public static final int ID_RECMANAGEMENT = 1;
    public static final int ID_CONTENTBASED = 2;
    public static final int ID_COLLABBASED = 3;
    public static final int ID_RECREPORT = 4;
    
    /**
     * Ten entries, each a comma-separated list of screen names. Entries 0-5 line up with
     * PERM_MODULE rows 0-5, and entries 6-9 line up with PERM_REC_MODULE rows 1-4. Inside an
     * entry, the k-th name pairs with element k of that row. For example, components[3] split on
     * commas gives "Hold" at position 2, and PERM_CIRCULATION[2] is PERM_CIR_RESERVATION. Adding a
     * name without a Permission at the same position, or the reverse, shifts every later pairing.
     */
    public static final String[] components = new String[]{
        "Authentication", 
        "Staff Management,Login History,Opac Display,System Settings,Fine Report,Administration,LmLocker,Validation,Union Catalogue Management", 
        "New/Edit,Record List,RapidUpdateCat,GlobalUpdate,Customized,Template Manager,Import Export,Stat,Heading Changes,ReportCat,Union Catalogue", 
        "Patron Management,Main Circulation,Hold,RapidUpdateCirc,Course Reserve,Inventory Checking,Circ Report,Item Information,Circ Notice,OfflineSync,ReportCir,Admin Circulation",
        "CheckIn,Claim,Binding,ReportSer",
        "Fund,Request,Order,Vendor,AcqSummary,AcqClaim,AcqReport",
        "Metadata,Permission",
        "Content Create Patron Group,Content View Patron Group",
        "Collab Create Patron Group,Collab View Patron Group",
        "Recommendation Report"
    };

    /**
     * Top-level gates, one per module. Each Permission is built from a list of int codes, and the
     * authentication one is given none. Their order in PERM_MAIN_CONTAINING and
     * PERM_MAIN_REC_CONTAINING follows the ID_ constants.
     */
    private static final Permission PERM_MAIN_AUTHENTICATION = new Permission();
    private static final Permission PERM_MAIN_MANAGEMENT = new Permission(new int[]{30});
    private static final Permission PERM_MAIN_CATALOGUE = new Permission(new int[]{32});
    private static final Permission PERM_MAIN_CIRCULATION = new Permission(new int[]{33});
    private static final Permission PERM_MAIN_SERIALS = new Permission(new int[]{35});
    private static final Permission PERM_MAIN_ACQ = new Permission(new int[]{36});
    private static final Permission PERM_MAIN_REC_MANAGEMENT = new Permission(new int[]{50});
    private static final Permission PERM_MAIN_REC_CONTENT = new Permission(new int[]{51});
    private static final Permission PERM_MAIN_REC_COLLAB = new Permission(new int[]{52});
    private static final Permission PERM_MAIN_REC_REPORT = new Permission(new int[]{53});
    
    /**
     * Per-screen permissions for management. Staff management, login history and OPAC display
     * share the identical list {0, 213}; system settings, locker, validation and union catalogue
     * share {0}.
     */
    private static final Permission PERM_AUT_AUTHENTICATION = new Permission();
    private static final Permission PERM_MAN_STAFFMANAGEMENT = new Permission(new int[]{0, 213});
    private static final Permission PERM_MAN_LOGINHISTORY = new Permission(new int[]{0, 213});
    private static final Permission PERM_MAN_OPACDISPLAY = new Permission(new int[]{0, 213});
    private static final Permission PERM_MAN_SYSTEMSETTINGS = new Permission(new int[]{0});
    private static final Permission PERM_MAN_ADMINISTRATION = new Permission(new int[]{360, 361, 362, 363, 364, 365, 366});
    private static final Permission PERM_MAN_LMLOCKER = new Permission(new int[]{0});
    private static final Permission PERM_MAN_VALIDATION = new Permission(new int[]{0});
    private static final Permission PERM_MAN_FINEREPORT = new Permission(new int[]{310});
    private static final Permission PERM_MAN_UNIONCATALOGUE = new Permission(new int[]{0});
    
    /**
     * Catalogue screens. STAT and REPORTCAT share {222, 223}, RAPIDUPDATE uses 10 like
     * PERM_CIR_RAPIDUPDATE, and 111 here is also the single code of PERM_CIR_ITEMINFOMATION.
     */
    private static final Permission PERM_CAT_NEWEDIT = new Permission(new int[]{100, 101, 102, 103, 105, 106, 107, 108, 110, 111, 112, 113});
    private static final Permission PERM_CAT_RECORDLIST = new Permission(new int[]{15, 16, 17});
    private static final Permission PERM_CAT_RAPIDUPDATE = new Permission(new int[]{10});
    private static final Permission PERM_CAT_GLOBALUPDATE = new Permission(new int[]{11});
    private static final Permission PERM_CAT_CUSTOMIZED = new Permission(new int[]{22, 23, 25, 211});
    private static final Permission PERM_CAT_TEMPLATEMANAGER = new Permission(new int[]{150, 151, 152});
    private static final Permission PERM_CAT_IMPORTEXPORT = new Permission(new int[]{12, 13});
    private static final Permission PERM_CAT_STAT = new Permission(new int[]{222, 223});
    private static final Permission PERM_CAT_HEADINGCHANGES = new Permission(new int[]{225});
    private static final Permission PERM_CAT_REPORTCAT = new Permission(new int[]{222, 223});
    private static final Permission PERM_CAT_UNIONCATALOGUE = new Permission(new int[]{37});
    
    /**
     * Circulation screens. RESERVATION and REQUEST share {312, 313}, and REPORT, INVENTORYCHECKING
     * and REPORTCIR all use {334}.
     */
    private static final Permission PERM_CIR_PATRONMANAGEMENT = new Permission(new int[]{125, 126, 127, 128});
    private static final Permission PERM_CIR_MAINCIRCULATION = new Permission(new int[]{300, 301, 302, 303, 304, 305, 306});
    private static final Permission PERM_CIR_RESERVATION = new Permission(new int[]{312, 313});
    private static final Permission PERM_CIR_REQUEST = new Permission(new int[]{312, 313});
    private static final Permission PERM_CIR_RAPIDUPDATE = new Permission(new int[]{10});
    private static final Permission PERM_CIR_ITEMINFOMATION = new Permission(new int[]{111});
    private static final Permission PERM_CIR_COURSERESERVE = new Permission(new int[]{315, 316, 318, 319});
    private static final Permission PERM_CIR_REPORT = new Permission(new int[]{334});
    private static final Permission PERM_CIR_INVENTORYCHECKING = new Permission(new int[]{334});
    private static final Permission PERM_CIR_CIRCNOTICE = new Permission(new int[]{322, 337});
    private static final Permission PERM_CIR_OFFLINESYNC = new Permission(new int[]{338});
    private static final Permission PERM_CIR_REPORTCIR = new Permission(new int[]{334});
    private static final Permission PERM_CIR_ADMINISTRATION = new Permission(new int[]{370});
    
    /**
     * PERM_SER_CHECKIN uses 35, the same code as PERM_MAIN_SERIALS.
     */
    private static final Permission PERM_SER_CHECKIN = new Permission(new int[]{35});
    private static final Permission PERM_SER_CLAIM = new Permission(new int[]{511});
    private static final Permission PERM_SER_BINDERY = new Permission(new int[]{514});
    private static final Permission PERM_SER_REPORTSER = new Permission(new int[]{521});
    
    private static final Permission PERM_ACQ_FUND = new Permission(new int[]{601});
    private static final Permission PERM_ACQ_REQUEST = new Permission(new int[]{603});
    private static final Permission PERM_ACQ_ORDER = new Permission(new int[]{115, 116, 117, 118});
    private static final Permission PERM_ACQ_VENDOR = new Permission(new int[]{634});
    private static final Permission PERM_ACQ_SUMMARY = new Permission(new int[]{610});
    private static final Permission PERM_ACQ_CLAIM = new Permission(new int[]{607});
    private static final Permission PERM_ACQ_REPORT = new Permission(new int[]{621});
    
    /**
     * Recommendation screen codes lie in the 700s, apart from the 50-53 codes of the
     * recommendation main gates.
     */
    private static final Permission PERM_REC_METADATA = new Permission(new int[]{700});
    private static final Permission PERM_REC_PERMISSION = new Permission(new int[]{701});
    private static final Permission PERM_REC_CONTENT_CREATE = new Permission(new int[]{710});
    private static final Permission PERM_REC_CONTENT_VIEW = new Permission(new int[]{711});
    private static final Permission PERM_REC_COLLAB_CREATE = new Permission(new int[]{720});
    private static final Permission PERM_REC_COLLAB_VIEW = new Permission(new int[]{721});
    private static final Permission PERM_REC_REPORT = new Permission(new int[]{730});

    /**
     * Per-module rows, each listing its screens in the same order as its components entry.
     * PERM_AUTHENTICATION is shared as row 0 by both PERM_MODULE and PERM_REC_MODULE.
     */
    private static final Permission[] PERM_AUTHENTICATION = new Permission[]{
        PERM_AUT_AUTHENTICATION
    };
    private static final Permission[] PERM_MANAGEMENT = new Permission[]{
        PERM_MAN_STAFFMANAGEMENT, PERM_MAN_LOGINHISTORY, PERM_MAN_OPACDISPLAY, PERM_MAN_SYSTEMSETTINGS, PERM_MAN_FINEREPORT, PERM_MAN_ADMINISTRATION, PERM_MAN_LMLOCKER, PERM_MAN_VALIDATION,  PERM_MAN_UNIONCATALOGUE
    };
    private static final Permission[] PERM_CATALOGUE = new Permission[]{
        PERM_CAT_NEWEDIT, PERM_CAT_RECORDLIST, PERM_CAT_RAPIDUPDATE, PERM_CAT_GLOBALUPDATE, PERM_CAT_CUSTOMIZED, PERM_CAT_TEMPLATEMANAGER, PERM_CAT_IMPORTEXPORT, PERM_CAT_STAT, PERM_CAT_HEADINGCHANGES, PERM_CAT_REPORTCAT, PERM_CAT_UNIONCATALOGUE 
    };
    private static final Permission[] PERM_CIRCULATION = new Permission[]{
        PERM_CIR_PATRONMANAGEMENT, PERM_CIR_MAINCIRCULATION, PERM_CIR_RESERVATION, PERM_CIR_RAPIDUPDATE, PERM_CIR_COURSERESERVE, PERM_CIR_INVENTORYCHECKING, PERM_CIR_REPORT, PERM_CIR_ITEMINFOMATION, PERM_CIR_CIRCNOTICE, PERM_CIR_OFFLINESYNC, PERM_CIR_REPORTCIR, PERM_CIR_ADMINISTRATION
    };
    private static final Permission[] PERM_SERIALS = new Permission[]{
        PERM_SER_CHECKIN, PERM_SER_CLAIM, PERM_SER_BINDERY, PERM_SER_REPORTSER
    };
    private static final Permission[] PERM_ACQ = new Permission[]{
        PERM_ACQ_FUND, PERM_ACQ_REQUEST, PERM_ACQ_ORDER, PERM_ACQ_VENDOR, PERM_ACQ_SUMMARY, PERM_ACQ_CLAIM, PERM_ACQ_REPORT
    };
    private static final Permission[] PERM_REC_MANAGEMENT_GROUP = new Permission[]{
        PERM_REC_METADATA, PERM_REC_PERMISSION
    };
    private static final Permission[] PERM_REC_CONTENT_GROUP = new Permission[]{
        PERM_REC_CONTENT_CREATE, PERM_REC_CONTENT_VIEW
    };
    private static final Permission[] PERM_REC_COLLAB_GROUP = new Permission[]{
        PERM_REC_COLLAB_CREATE, PERM_REC_COLLAB_VIEW
    };
    private static final Permission[] PERM_REC_REPORT_GROUP = new Permission[]{
        PERM_REC_REPORT
    };

    /**
     * The main family has 6 entries and the recommendation family has 5, so ID_ACQUISITION (5) is
     * past the end of PERM_MAIN_REC_CONTAINING and PERM_REC_MODULE.
     */
    public static final Permission[] PERM_MAIN_CONTAINING = new Permission[]{
        PERM_MAIN_AUTHENTICATION, PERM_MAIN_MANAGEMENT, PERM_MAIN_CATALOGUE, PERM_MAIN_CIRCULATION, PERM_MAIN_SERIALS, PERM_MAIN_ACQ 
    };
    public static final Permission[] PERM_MAIN_REC_CONTAINING = new Permission[]{
        PERM_MAIN_AUTHENTICATION, PERM_MAIN_REC_MANAGEMENT, PERM_MAIN_REC_CONTENT, PERM_MAIN_REC_COLLAB, PERM_MAIN_REC_REPORT
    };
    /**
     * PERM_MODULE[i][k] pairs with name k of components[i]; for example,
     * PERM_MODULE[ID_SERIALS][1] is PERM_SER_CLAIM, named "Claim".
     */
    public static final Permission[][] PERM_MODULE = new Permission[][]{
        PERM_AUTHENTICATION, PERM_MANAGEMENT, PERM_CATALOGUE, PERM_CIRCULATION, PERM_SERIALS, PERM_ACQ
    };
    /**
     * PERM_REC_MODULE[j][k] pairs with name k of components[j + 5] for j from 1 to 4; for example,
     * PERM_REC_MODULE[ID_COLLABBASED][0] is PERM_REC_COLLAB_CREATE, named "Collab Create Patron
     * Group" in components[8].
     */
    public static final Permission[][] PERM_REC_MODULE = new Permission[][]{
        PERM_AUTHENTICATION, PERM_REC_MANAGEMENT_GROUP, PERM_REC_CONTENT_GROUP, PERM_REC_COLLAB_GROUP, PERM_REC_REPORT_GROUP
    };
    
    /**
     * Without flags, Java's \w is [a-zA-Z0-9_]. When checked against the whole string, a value
     * with spaces, punctuation or non-ASCII letters such as Thai characters fails, and the +
     * rejects an empty value.
     */
    public static final String regexAuthenticationLogin = "\\w+";
    public static final String regexAuthenticationPassword = "\\w+";
    
    /**
     * Matches a '|' followed by a lowercase letter or digit, unless that '|' is itself preceded by
     * '|'. In "245|aTitle" it finds "|a". In "||a" it finds nothing: the first '|' is followed by
     * '|', and the second is preceded by one.
     */
    public static final String regexMatchSubfield = "(?<!\\|)\\|[a-z0-9]";
    
    /**
     * 127, 13 and 8 are the ASCII control codes for delete, carriage return and backspace.
     */
    public static final int KEYCODE_DELETE = 127;
    public static final int KEYCODE_RETURN1 = 13;
    public static final int KEYCODE_RETURN2 = 16777296;
    public static final int KEYCODE_BACKSPACE = 8;
    /**
     * Each modifier is a single bit (262144 = 2^18, 65536 = 2^16, 131072 = 2^17), so the three
     * never overlap and each can be tested with a bitwise AND against a combined state mask.
     */
    public static final int KEYCODE_CTRL = 262144;
    public static final int KEYCODE_ALT = 65536;
    public static final int KEYCODE_SHIFT = 131072;
    /**
     * The four arrow keys are consecutive, from 16777217 to 16777220.
     */
    public static final int KEYCODE_UP_ARROW = 16777217;
    public static final int KEYCODE_DOWN_ARROW = 16777218;
    public static final int KEYCODE_LEFT_ARROW = 16777219;
    public static final int KEYCODE_RIGHT_ARROW = 16777220;
    
    /**
     * COMPLETE_ERROR and COMPLETE are positive, NOCHANGE is zero, and every other status is
     * negative. Several names share a value (-2 for DUPLICATED, CANNOT_CREATE_SAVEPOINT,
     * ALREADY_SIGHIN, IDNOTFOUND and LOCKED; -3 for INVALIDSLOT and SQLERROR), so a returned
     * number is only meaningful together with the operation that produced it.
     */
    public static final int STATUS_COMPLETE_ERROR = 2;       
    public static final int STATUS_COMPLETE = 1;
    public static final int STATUS_NOCHANGE = 0;
    public static final int STATUS_INCOMPLETE = -1;
    public static final int STATUS_INDEXCOUNT_OVERFLOW_NEW = -4131;
    public static final int STATUS_INDEXCOUNT_OVERFLOW_DELETE = -4132;
    public static final int STATUS_DUPLICATED = -2;
    public static final int STATUS_CANNOT_CREATE_SAVEPOINT = -2;
    public static final int STATUS_ALREADY_SIGHIN = -2;
    public static final int STATUS_IDNOTFOUND = -2;
    public static final int STATUS_INVALIDSLOT = -3;
    public static final int STATUS_SQLERROR = -3;
    public static final int STATUS_EXCEPTION = -4;
    public static final int STATUS_LOCKED = -2;
    
    public static final int SEARCH_FOUND = 1;
    public static final int SEARCH_NOTFOUND = 0;
    
    /**
     * Person, title and added-entry tags for bibliographic records. Together they form the same 17
     * tags as the union of the two bibliographic indicator lists below.
     */
    public static final String[] NF_tagPerson_Bib = new String[]{"100|a", "600|a", "700|a", "800|a"};
    public static final String[] NF_tagTitle_Bib = new String[]{"130|a", "222|a", "240|a", "242|a", "243|a", "245|a", "440|a", "630|a", "730|a", "740|a", "830|a"};
    public static final String[] NF_tagAddedEntry_Bib = new String[]{"210|a", "247|a"};
    
    /**
     * For authority records, the person tags equal NF_tagNonFillingInd1_Auth exactly, and the
     * title tags equal NF_tagNonFillingInd2_Auth.
     */
    public static final String[] NF_tagPerson_Auth = new String[]{"100|a", "400|a", "500|a", "700|a"};
    public static final String[] NF_tagTitle_Auth = new String[]{"130|a", "430|a", "530|a"};
    
    /**
     * Tags whose non-filing count sits in indicator 1 or indicator 2. "242|a" is the only tag
     * present in both bibliographic lists.
     */
    public static final String[] NF_tagNonFillingInd1_Bib = new String[]{"100|a", "130|a", "210|a", "242|a", "247|a", "600|a", "630|a", "700|a", "730|a", "740|a", "800|a"};
    public static final String[] NF_tagNonFillingInd2_Bib = new String[]{"222|a", "240|a", "242|a", "243|a", "245|a", "440|a", "830|a"};
    
    public static final String[] NF_tagNonFillingInd1_Auth = new String[]{"100|a", "400|a", "500|a", "700|a"};
    public static final String[] NF_tagNonFillingInd2_Auth = new String[]{"130|a", "430|a", "530|a"};
    
    /**
     * Each pattern ends in a space, so a prefix test hits only a whole leading word: "The Hobbit"
     * begins with "The " (4 characters), but "Theory" does not.
     */
    public static final String[] NF_nonFillingPattern = new String[]{"A ", "An ", "The "};
    
    public static final String ORGANIZATION_NAME = "Zz-ExampleLib";
    public static final String NOT_AVAILABLE = "N/A";
    
    /**
     * These match the language and country of LOCALE_ENG.
     */
    public static final String DEFAULT_LANGUAGE = "en";
    public static final String DEFAULT_COUNTRY = "US";
    
    /**
     * Loan-rule type codes, distinct within this group.
     */
    public static final char LOANRULE_TYPE_DAY_LOAN = 'd';
    public static final char LOANRULE_TYPE_HOURLY_LOAN = 'h';
    public static final char LOANRULE_TYPE_IN_LIBRARY_HOURLY_LOAN = 'i';
    public static final char LOANRULE_TYPE_OVERNIGHT_HOURLY_LOAN = 'o';
    
    /**
     * Away-branch policy codes: all branches, a listed set of branches, or no away loans.
     */
    public static final char LOANRULE_IN_AWAY_BRANCH_ALL_BRANCHES = 'a';
    public static final char LOANRULE_IN_AWAY_BRANCH_BRANCHES_LIST = 'p';
    public static final char LOANRULE_IN_AWAY_BRANCH_NO_AWAY = 'n';

    /**
     * Negative, so it cannot equal a zero-based message index.
     */
    public static final int CIRCNOTICE_NO_MESSAGE_DISPLAY = -1;

    /**
     * Material-type codes, distinct within this group, though 'c', 's' and 'v' also appear as
     * record-type codes.
     */
    public static final char TYPE_MAT_BOOKS = 'b';
    public static final char TYPE_MAT_COMPUTER_FILES = 'c';
    public static final char TYPE_MAT_MAPS = 'm';
    public static final char TYPE_MAT_MUSICS = 'u';
    public static final char TYPE_MAT_CONTINUING_RESOURCES = 's';
    public static final char TYPE_MAT_VISUAL_MATERIALS = 'v';
    public static final char TYPE_MAT_MIXED_MATERIALS = 'x';

    /**
     * Two fixed locales; LOCALE_ENG carries the same parts as DEFAULT_LANGUAGE and
     * DEFAULT_COUNTRY.
     */
    public static final Locale LOCALE_THAI = new Locale("th", "TH");
    public static final Locale LOCALE_ENG = new Locale("en", "US");
}
