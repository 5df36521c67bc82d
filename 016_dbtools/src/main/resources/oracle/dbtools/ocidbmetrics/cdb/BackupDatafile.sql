select con_id, file#, max(completion_time) last_backup from v$backup_datafile group by con_id, file#
