-- Script-runner example: run from the repository root with
--   java -cp "target/classes:target/lib/*" oracle.dbtools.raptor.newscriptrunner.ScriptRunner @src/test/resources/016_dbtools/scriptrunner/example.sql KING
connect scott/tiger@//localhost:1521/freepdb1
show connection
create table emp (empno number primary key, ename varchar2(20));
insert into emp values (7839, 'KING');
insert into emp values (7369, 'SMITH');
alias emps=select empno, ename from emp order by empno;
argument 1 default 'SMITH'
select empno from emp where ename = '&1';
shwo user
set tns src/test/resources/016_dbtools/scriptrunner
show tns
show tnsping
codescan -path src/test/resources/016_dbtools/scriptrunner -format text
disconnect
show linesize
