-- Stand-in for DB2 (see standin.db2.Server): the parts of DB2's catalog and functions that LM
-- uses and H2 lacks. Runs once, before the schema scripts, when the database is new.

-- DB2 keeps declared temporary tables in schema SESSION (the driver declares them there).
CREATE SCHEMA IF NOT EXISTS SESSION;

-- Catalog views as LM reads them: "select count(NAME) from sysibm.systables where CREATOR =
-- 'LMINST' and type = 'T' and NAME = 'MARC'" (StatementCache) and "SELECT count(*) FROM
-- SYSIBM.TABLES WHERE table_name = 'RECLIST..'" (RecordListManager).
CREATE SCHEMA IF NOT EXISTS SYSIBM;
CREATE OR REPLACE VIEW SYSIBM.SYSTABLES AS
  SELECT TABLE_NAME AS NAME, TABLE_SCHEMA AS CREATOR,
         CASE TABLE_TYPE WHEN 'VIEW' THEN 'V' WHEN 'BASE TABLE' THEN 'T' ELSE 'G' END AS TYPE
  FROM INFORMATION_SCHEMA.TABLES;
CREATE OR REPLACE VIEW SYSIBM.TABLES AS
  SELECT TABLE_CATALOG, TABLE_SCHEMA, TABLE_NAME, TABLE_TYPE FROM INFORMATION_SCHEMA.TABLES;

-- DB2 scalar functions H2 has no form of (standin.db2.Functions).
CREATE ALIAS IF NOT EXISTS DATE FOR 'standin.db2.Functions.date';
CREATE ALIAS IF NOT EXISTS BIGINT FOR 'standin.db2.Functions.bigint';

