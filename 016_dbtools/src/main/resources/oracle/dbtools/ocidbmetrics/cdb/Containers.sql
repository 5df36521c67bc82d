select con_id, name, open_mode, restricted from v$containers
