select sql_id, executions, elapsed_time, cpu_time from v$sqlstats order by elapsed_time desc fetch first 20 rows only
