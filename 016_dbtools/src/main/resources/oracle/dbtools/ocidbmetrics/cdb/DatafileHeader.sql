select con_id, file#, status, error, recover from v$datafile_header
