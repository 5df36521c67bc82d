select tablespace_name, count(*) free_extents, max(bytes) largest_free from cdb_free_space group by tablespace_name
