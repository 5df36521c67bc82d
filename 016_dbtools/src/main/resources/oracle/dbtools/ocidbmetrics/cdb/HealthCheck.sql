select i.instance_name, i.status, i.database_status, d.open_mode from v$instance i cross join v$database d
