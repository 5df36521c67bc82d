select dest_id, status, gap_status, error from v$archive_dest_status where status <> 'INACTIVE'
