select s.con_id, s.name, a.name active_name from cdb_services s left join v$active_services a on a.name = s.name and a.con_id = s.con_id
