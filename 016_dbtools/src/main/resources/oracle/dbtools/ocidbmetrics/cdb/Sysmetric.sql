select con_id, metric_name, value, metric_unit from v$sysmetric where group_id = 2
