select originating_timestamp, message_text from x$dbgalertext where originating_timestamp > systimestamp - interval '1' hour and message_text like '%ORA-%'
