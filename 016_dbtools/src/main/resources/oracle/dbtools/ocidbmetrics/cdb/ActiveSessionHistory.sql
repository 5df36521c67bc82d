select con_id, session_state, count(*) samples from v$active_session_history where sample_time > sysdate - 1/24 group by con_id, session_state
