select backup_type, count(*) sets, max(completion_time) last_completion from v$backup_set group by backup_type
