select con_id, file#, name, status, bytes from v$datafile
