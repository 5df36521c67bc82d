select snap_id, begin_interval_time, error_count from dba_hist_snapshot where error_count > 0
