select dest_id, dest_name, status, destination from v$archive_dest where status <> 'INACTIVE'
