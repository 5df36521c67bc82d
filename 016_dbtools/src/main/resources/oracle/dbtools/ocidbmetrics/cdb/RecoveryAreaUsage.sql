select file_type, percent_space_used, percent_space_reclaimable, number_of_files from v$recovery_area_usage
