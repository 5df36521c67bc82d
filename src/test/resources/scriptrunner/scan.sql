begin
  null;
exception when others then null;
end;
/
select count(*) from dept;
select * from dept;
