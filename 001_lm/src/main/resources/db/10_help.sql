-- Codes the help window lists (HelpOnline: Country and Language tabs, DbHelpVerify), MARC 21 codes
INSERT INTO LMINST.RECFIELDCODE (FIELDID, CODE, EN_DESC, TH_DESC, EDITABLE)
SELECT F.FIELDID, C.CODE, C.EN_DESC, C.EN_DESC, 'y'
  FROM LMINST.RECFIELD F, (VALUES ('th ', 'Thailand'), ('xxu', 'United States'), ('xxk', 'United Kingdom'),
       ('ja ', 'Japan'), ('cc ', 'China')) C(CODE, EN_DESC)
 WHERE F.REC_TYPE = 'b' AND F.RFNAME = 'COUNTRY'
   AND NOT EXISTS (SELECT 1 FROM LMINST.RECFIELDCODE R WHERE R.FIELDID = F.FIELDID AND R.CODE = C.CODE);
INSERT INTO LMINST.RECFIELDCODE (FIELDID, CODE, EN_DESC, TH_DESC, EDITABLE)
SELECT F.FIELDID, C.CODE, C.EN_DESC, C.EN_DESC, 'y'
  FROM LMINST.RECFIELD F, (VALUES ('tha', 'Thai'), ('eng', 'English'), ('fre', 'French'),
       ('jpn', 'Japanese'), ('chi', 'Chinese')) C(CODE, EN_DESC)
 WHERE F.REC_TYPE = 'b' AND F.RFNAME = 'LANG'
   AND NOT EXISTS (SELECT 1 FROM LMINST.RECFIELDCODE R WHERE R.FIELDID = F.FIELDID AND R.CODE = C.CODE);
