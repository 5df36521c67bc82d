select resource_name, current_utilization, max_utilization, limit_value from v$resource_limit
