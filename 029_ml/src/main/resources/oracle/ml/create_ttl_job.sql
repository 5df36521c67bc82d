DECLARE
  v_ttl    NUMBER         := ?;
  v_path   VARCHAR2(4000) := ?;
  v_index  VARCHAR2(128)  := ?;
  v_schema VARCHAR2(128)  := ?;
  v_table  VARCHAR2(128)  := ?;
  v_column VARCHAR2(128)  := ?;
BEGIN
  DBMS_SCHEDULER.CREATE_JOB(
    job_name        => DBMS_ASSERT.ENQUOTE_NAME(v_schema, FALSE) || '.'
                       || DBMS_ASSERT.ENQUOTE_NAME(SUBSTR('TTL$' || v_index, 1, 128), FALSE),
    job_type        => 'PLSQL_BLOCK',
    job_action      => 'BEGIN DELETE FROM ' || DBMS_ASSERT.ENQUOTE_NAME(v_schema, FALSE) || '.'
                       || DBMS_ASSERT.ENQUOTE_NAME(v_table, FALSE) || ' t WHERE JSON_VALUE(t.'
                       || DBMS_ASSERT.ENQUOTE_NAME(v_column, FALSE) || ', ''$.'
                       || REPLACE(v_path, '''', '''''')
                       || ''' RETURNING TIMESTAMP) < SYS_EXTRACT_UTC(SYSTIMESTAMP) - NUMTODSINTERVAL('
                       || v_ttl || ', ''SECOND''); COMMIT; END;',
    repeat_interval => 'FREQ=MINUTELY',
    enabled         => TRUE);
END;
