select thread#, count(*) switches from v$log_history where first_time > sysdate - 1/24 group by thread#
