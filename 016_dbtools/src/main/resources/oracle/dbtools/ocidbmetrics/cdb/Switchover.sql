select database_role, switchover_status from v$database
