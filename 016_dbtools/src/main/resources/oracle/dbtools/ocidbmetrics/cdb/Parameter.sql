select con_id, name, value from v$system_parameter where isdefault = 'FALSE'
