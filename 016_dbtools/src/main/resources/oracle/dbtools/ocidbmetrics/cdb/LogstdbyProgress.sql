select applied_scn, latest_scn, mining_scn from dba_logstdby_progress
