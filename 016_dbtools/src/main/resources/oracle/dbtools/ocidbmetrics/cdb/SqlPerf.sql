select sql_id, executions, elapsed_time, cpu_time, buffer_gets from v$sql where executions > 0 order by elapsed_time desc fetch first 20 rows only
