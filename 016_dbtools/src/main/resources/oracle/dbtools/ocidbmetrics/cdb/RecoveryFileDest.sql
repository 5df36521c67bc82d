select name, space_limit, space_used, space_reclaimable, number_of_files from v$recovery_file_dest
