select thread#, max(next_time) last_backup from v$backup_redolog group by thread#
