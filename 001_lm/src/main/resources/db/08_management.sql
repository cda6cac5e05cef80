-- LM schema, part 8: the Management module and its Administration tab (staff, login history,
-- OPAC display, code lists, fine report, lock monitor, union catalogue rules; branches,
-- calendar, notices, patron/item classes, item statuses, purge, loan rules, patron
-- communications, suggestions). Tables another part may also create are CREATE TABLE IF NOT
-- EXISTS; columns the code of this part needs on tables made elsewhere are ADD COLUMN IF NOT
-- EXISTS. Columns and types follow the code that reads and writes them.

-- ---------------------------------------------------------------- OPAC display (opacdisplay.DBConnector:
-- INSERT .. VALUES in column order; SUBFIELD_LIST is trimmed on reading)
CREATE TABLE LMINST.OPAC_DPY_BRF (
  FIELD_TYPE CHAR(1) NOT NULL,
  REC_TYPE CHAR(1) NOT NULL,
  FIELDID INTEGER DEFAULT -1 NOT NULL,
  TAG VARCHAR(3) DEFAULT '' NOT NULL,
  SUBFIELD_LIST VARCHAR(60) DEFAULT '' NOT NULL,
  "ORDER" INTEGER NOT NULL,
  SEARCH_IDX VARCHAR(30) DEFAULT '' NOT NULL,
  SHOW CHAR(1) DEFAULT 'a' NOT NULL,
  EN_DESC VARCHAR(255),
  TH_DESC VARCHAR(255)
);
CREATE TABLE LMINST.OPAC_DPY_FULL (
  FIELD_TYPE CHAR(1) NOT NULL,
  REC_TYPE CHAR(1) NOT NULL,
  FIELDID INTEGER DEFAULT -1 NOT NULL,
  "ORDER" INTEGER NOT NULL,
  SEARCH_IDX VARCHAR(30) DEFAULT '' NOT NULL,
  SHOW CHAR(1) DEFAULT 'a' NOT NULL,
  EN_DESC VARCHAR(255),
  TH_DESC VARCHAR(255)
);

-- ---------------------------------------------------------------- patron and item classes, loan rules: the editors
-- (PatronClassEditorImpl, ItemClassEditorImpl) show and update a fixed set of 255 classes, ids
-- 1..255; an empty name is an unused class. Classes another part has seeded stay as they are.
INSERT INTO LMINST.PATRONCLASS (PTNCLASSID, NAME)
 SELECT X, '' FROM SYSTEM_RANGE(1, 255) WHERE X NOT IN (SELECT PTNCLASSID FROM LMINST.PATRONCLASS);
INSERT INTO LMINST.ITEMCLASS (ITEMCLASSID, ICNAME)
 SELECT X, '' FROM SYSTEM_RANGE(1, 255) WHERE X NOT IN (SELECT ITEMCLASSID FROM LMINST.ITEMCLASS);
-- loan rules likewise (LoanRuleListImpl: "Add" fills a rule with an empty name, CIRLOANR.DELETELOANRULE
-- empties it again)
INSERT INTO LMINST.LOANRULE (RULEID, NAME, NOTE)
 SELECT X, '', '' FROM SYSTEM_RANGE(1, 255) WHERE X NOT IN (SELECT RULEID FROM LMINST.LOANRULE);

-- ---------------------------------------------------------------- permissions the Management screens check
-- (AdminAndSettingsTabImpl tasks, purge tabs) that no other part declares; staff 1 (admin) gets them.
INSERT INTO LMINST.PERMISSION (PERMID, EN_DESC, TH_DESC)
 SELECT P.ID, P.EN, P.EN FROM (VALUES
  (24, 'OPAC suggestions'),
  (26, 'Call-number groups'),
  (27, 'Shelves'),
  (43, 'Main circulation columns'),
  (44, 'Web-service monitoring'),
  (227, 'Purge heading changes'),
  (228, 'Long-term loans'),
  (311, 'Recall items'),
  (331, 'Reset year-to-date statistics'),
  (335, 'Purge old circulation and fine transactions'),
  (336, 'Send bunch notices'),
  (400, 'Purge OPAC statistics'),
  (517, 'Claim rules'),
  (518, 'Handling codes'),
  (519, 'Material conditions and binderies'),
  (622, 'Resource types')) P(ID, EN)
 WHERE P.ID NOT IN (SELECT PERMID FROM LMINST.PERMISSION);
INSERT INTO LMINST.STAFFPERMISSION (STAFFID, PERMID, SCOPE)
 SELECT 1, PERMID, 'a' FROM LMINST.PERMISSION WHERE PERMID NOT IN (SELECT PERMID FROM LMINST.STAFFPERMISSION WHERE STAFFID = 1);

-- ---------------------------------------------------------------- patron code fields
-- The code-value lists (SystemSettingView) show, for each record type a/b/h/i/p, the fields entered
-- 'l'ocally of FIELD_TYPE 'f' and DATA_TYPE 'c'; patron records need theirs too. Added only where no
-- other part has declared the field; new field ids follow the highest one in use.
INSERT INTO LMINST.RECFIELD (FIELDID, REC_TYPE, RFNAME, EN_DESC, TH_DESC, HELP, ENTERED, FIELD_TYPE, DATA_TYPE, DATA_SIZE, NULLABLE)
 SELECT (SELECT COALESCE(MAX(FIELDID), 0) FROM LMINST.RECFIELD) + ROW_NUMBER() OVER (ORDER BY F.N),
        'p', F.NAME, F.EN, F.EN, '', 'l', 'f', 'c', 1, 'y'
 FROM (VALUES (1, 'PTN_CODE', 'Patron code'), (2, 'PTN_CODE2', 'Patron code 2')) F(N, NAME, EN)
 WHERE NOT EXISTS (SELECT 1 FROM LMINST.RECFIELD R WHERE R.REC_TYPE = 'p' AND R.RFNAME = F.NAME);

-- ---------------------------------------------------------------- item statuses: the status list
-- (DefineStatusSubTabImpl) shows each CIRCITEMSTATUS row with the description of its code in
-- RECFIELDCODE of ('i', ITEM_STATUS); 'b' (being shelved, circulation) has none yet.
INSERT INTO LMINST.RECFIELDCODE (FIELDID, CODE, EN_DESC, TH_DESC, EDITABLE)
 SELECT R.FIELDID, 'b', 'Being shelved', 'Being shelved', 'y' FROM LMINST.RECFIELD R
 WHERE R.REC_TYPE = 'i' AND R.RFNAME = 'ITEM_STATUS'
   AND EXISTS (SELECT 1 FROM LMINST.CIRCITEMSTATUS WHERE ITEM_STATUS = 'b')
   AND NOT EXISTS (SELECT 1 FROM LMINST.RECFIELDCODE C WHERE C.FIELDID = R.FIELDID AND C.CODE = 'b');

-- ---------------------------------------------------------------- code lists edited in fixed slots
-- The code-list screens of Administration (ATableListComposite with an empty column: acquisition
-- methods, payment types, reasons, resource types, material conditions, handling codes, claim
-- rules, call-number groups) never insert: "Add" fills an empty slot, "Delete" empties it again. Slots 1..20 exist;
-- an empty slot has empty texts (ACQMETHOD/PAYMENT_TYPE state 'e', RESOURCE_TYPE publication
-- type ' '). Slots another part filled stay as they are.
CREATE TABLE IF NOT EXISTS LMINST.MATCONDITION (
  CONDCODE INTEGER NOT NULL PRIMARY KEY,
  EN_DESC VARCHAR(255) DEFAULT '' NOT NULL,
  TH_DESC VARCHAR(255) DEFAULT '' NOT NULL,
  EDITABLE CHAR(1) DEFAULT 'y' NOT NULL
);
INSERT INTO LMINST.ACQMETHOD (ACQMTHID, EN_DESC, TH_DESC, STATE)
 SELECT X, '', '', 'e' FROM SYSTEM_RANGE(1, 20) WHERE X NOT IN (SELECT ACQMTHID FROM LMINST.ACQMETHOD);
INSERT INTO LMINST.PAYMENT_TYPE (PAYTYPEID, EN_DESC, TH_DESC, STATE)
 SELECT X, '', '', 'e' FROM SYSTEM_RANGE(1, 20) WHERE X NOT IN (SELECT PAYTYPEID FROM LMINST.PAYMENT_TYPE);
-- the expired-patron purge list shows a patron's department as it is (PurgeExpiredPatronTab)
ALTER TABLE LMINST.PATRON ALTER COLUMN DEPT SET DEFAULT '';
-- reasons share the acquisition code-list editor, which reads and writes their STATE as well
ALTER TABLE LMINST.REASON ADD COLUMN IF NOT EXISTS STATE CHAR(1) DEFAULT 'n' NOT NULL;
INSERT INTO LMINST.REASON (REASONID, EN_DESC, TH_DESC, STATE)
 SELECT X, '', '', 'e' FROM SYSTEM_RANGE(1, 20) WHERE X NOT IN (SELECT REASONID FROM LMINST.REASON);
INSERT INTO LMINST.RESOURCE_TYPE (RESTYPECODE, PUB_TYPE, EN_DESC, TH_DESC)
 SELECT X, ' ', '', '' FROM SYSTEM_RANGE(1, 20) WHERE X NOT IN (SELECT RESTYPECODE FROM LMINST.RESOURCE_TYPE);
INSERT INTO LMINST.MATCONDITION (CONDCODE)
 SELECT X FROM SYSTEM_RANGE(1, 20) WHERE X NOT IN (SELECT CONDCODE FROM LMINST.MATCONDITION);
INSERT INTO LMINST.HANDLING (HANDLINGCODE, DESCRIPTION, EN_MSG, TH_MSG)
 SELECT X, '', '', '' FROM SYSTEM_RANGE(1, 20) WHERE X NOT IN (SELECT HANDLINGCODE FROM LMINST.HANDLING);
-- call-number range groups (ScatTableDialog edits them through a pop-up menu, UPDATE only)
INSERT INTO LMINST.CALLGROUP (CALLGRPID, DESCRIPTION, CALL_FROM, NCALL_FROM, CALL_TO, NCALL_TO)
 SELECT X, '', '', '', '', '' FROM SYSTEM_RANGE(1, 20) WHERE X NOT IN (SELECT CALLGRPID FROM LMINST.CALLGROUP);
INSERT INTO LMINST.CLAIMRULE (CLAIMRULEID, NAME)
 SELECT X, '' FROM SYSTEM_RANGE(1, 20) WHERE X NOT IN (SELECT CLAIMRULEID FROM LMINST.CLAIMRULE);

-- ---------------------------------------------------------------- long-term loans (LongTermImpl): an item lent
-- to another location; LOANTO NULL while it is out, ORILOCID/ORIITEMCLASSID what it had before
CREATE TABLE IF NOT EXISTS LMINST.LONGTERMLOAN (
  ITEMID INTEGER NOT NULL,
  ORILOCID VARCHAR(10),
  ORIITEMCLASSID INTEGER,
  LOANLOCID VARCHAR(10),
  LOANFROM DATE,
  LOANTO DATE
);

-- ---------------------------------------------------------------- OPAC suggestions and patron messages, written
-- by the OPAC; Administration lists, marks, answers and deletes them (GeneralSuggestionComposite,
-- DBConnectorForPatronCommn). MSG_TYPE c comment, q question, p photocopy request, l interlibrary
-- loan request; STATUS u unread, p pending, r replied, c complete.
CREATE TABLE IF NOT EXISTS LMINST.SUGGESTION (
  ID INTEGER GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY,
  SUGGESTION VARCHAR(2000),
  SUBMIT_BY VARCHAR(100),
  SUBMIT_TIME TIMESTAMP,
  STATUS CHAR(1) DEFAULT 'n' NOT NULL
);
CREATE TABLE IF NOT EXISTS LMINST.PATRONCOMMN (
  MSGID INTEGER GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY,
  PTNID INTEGER,
  STAFFID INTEGER,
  DATE_RECV TIMESTAMP,
  SUBJECT_RECV VARCHAR(255),
  MSG_RECV VARCHAR(2000),
  DATE_REPLY TIMESTAMP,
  SUBJECT_REPLY VARCHAR(255),
  MSG_REPLY VARCHAR(2000),
  MSG_TYPE CHAR(1) DEFAULT 'c' NOT NULL,
  STATUS CHAR(1) DEFAULT 'u' NOT NULL
);

-- ---------------------------------------------------------------- OPAC statistics the OPAC writes and the purge
-- tabs list and delete (PurgeOpacSearchStatTab, PurgeOpacExportStatTab)
CREATE TABLE IF NOT EXISTS LMINST.OPACSRCHSTAT (
  SEARCH_MODE CHAR(1) NOT NULL,
  SEARCH_TYPE CHAR(1) NOT NULL,
  SEARCH_INDEX CHAR(1) NOT NULL,
  SEARCH_VALUE VARCHAR(1000),
  RESULT_SIZE INTEGER DEFAULT 0,
  "TIMESTAMP" TIMESTAMP NOT NULL
);
CREATE TABLE IF NOT EXISTS LMINST.OPACEXPSTAT (
  EXPORT_FORMAT CHAR(1) NOT NULL,
  EXPORT_TO CHAR(1) NOT NULL,
  NUM_REC INTEGER DEFAULT 0,
  "TIMESTAMP" TIMESTAMP NOT NULL
);

-- ---------------------------------------------------------------- calendar: the hours editor writes hh:mm:ss
ALTER TABLE LMINST.HOURSOPEN ALTER COLUMN OPEN SET DATA TYPE VARCHAR(8);
ALTER TABLE LMINST.HOURSOPEN ALTER COLUMN CLOSE SET DATA TYPE VARCHAR(8);

-- ---------------------------------------------------------------- procedures of this part
CREATE ALIAS CIRADMIN.INSERTHOURSOPEN FOR 'com.lm.common.db.procedures.CIRADMIN.INSERTHOURSOPEN';
CREATE ALIAS CIRADMIN.UPDATEHOURSOPEN FOR 'com.lm.common.db.procedures.CIRADMIN.UPDATEHOURSOPEN';
CREATE ALIAS CIRADMIN.DELETEHOURSOPEN FOR 'com.lm.common.db.procedures.CIRADMIN.DELETEHOURSOPEN';
CREATE ALIAS CIRADMIN.UPDATEORDERHOURSOPEN FOR 'com.lm.common.db.procedures.CIRADMIN.UPDATEORDERHOURSOPEN';
CREATE ALIAS CIRADMIN.INSERTDAYSCLOSED FOR 'com.lm.common.db.procedures.CIRADMIN.INSERTDAYSCLOSED';
CREATE ALIAS CIRADMIN.DELETEDAYSCLOSED FOR 'com.lm.common.db.procedures.CIRADMIN.DELETEDAYSCLOSED';
CREATE ALIAS CIRADMIN.RESET_YTD FOR 'com.lm.common.db.procedures.CIRADMIN.RESET_YTD';
CREATE ALIAS CIRADMIN.BUNCHNOTICES FOR 'com.lm.common.db.procedures.CIRADMIN.BUNCHNOTICES';
CREATE ALIAS CIRADMIN.SELECT_PHOTOCOPY FOR 'com.lm.common.db.procedures.CIRADMIN.SELECT_PHOTOCOPY';
CREATE ALIAS CIRADMIN.SELECT_ITEMSTATUS_CHANGE FOR 'com.lm.common.db.procedures.CIRADMIN.SELECT_ITEMSTATUS_CHANGE';
CREATE ALIAS CIRLOANR.DELETERULEASSIGN FOR 'com.lm.common.db.procedures.CIRLOANR.DELETERULEASSIGN';
CREATE ALIAS CIRLOANR.UPDATEORDERRULEASSIGN FOR 'com.lm.common.db.procedures.CIRLOANR.UPDATEORDERRULEASSIGN';
CREATE ALIAS CIRLOANR.DELETELOANRULE FOR 'com.lm.common.db.procedures.CIRLOANR.DELETELOANRULE';
