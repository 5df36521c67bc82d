select name, db_unique_name, database_role, open_mode, log_mode from v$database
