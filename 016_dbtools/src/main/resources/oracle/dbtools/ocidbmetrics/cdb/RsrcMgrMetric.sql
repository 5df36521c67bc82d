select con_id, consumer_group_name, cpu_consumed_time, avg_running_sessions from v$rsrcmgrmetric
