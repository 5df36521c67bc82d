select s.con_id, s.status, count(*) sessions from x$ksuse k join v$session s on s.saddr = k.addr group by s.con_id, s.status
