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

-- ---------------------------------------------------------------- patron and item classes: the editors
-- (PatronClassEditorImpl, ItemClassEditorImpl) show and update a fixed set of 255 classes, ids
-- 1..255; an empty name is an unused class. Classes another part has seeded stay as they are.
INSERT INTO LMINST.PATRONCLASS (PTNCLASSID, NAME)
 SELECT X, '' FROM SYSTEM_RANGE(1, 255) WHERE X NOT IN (SELECT PTNCLASSID FROM LMINST.PATRONCLASS);
INSERT INTO LMINST.ITEMCLASS (ITEMCLASSID, ICNAME)
 SELECT X, '' FROM SYSTEM_RANGE(1, 255) WHERE X NOT IN (SELECT ITEMCLASSID FROM LMINST.ITEMCLASS);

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
