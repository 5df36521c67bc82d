select con_id, count(*) active_sessions from v$session where status = 'ACTIVE' and type = 'USER' group by con_id
