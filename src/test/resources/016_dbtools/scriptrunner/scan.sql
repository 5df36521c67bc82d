begin
  null;
exception when others then null;
end;
/
