select n.name event, m.wait_count, m.time_waited from v$eventmetric m join v$event_name n on n.event# = m.event#
