-- Script-runner example: run from the repository root with
--   java -cp "target/classes:target/lib/*" oracle.dbtools.raptor.newscriptrunner.ScriptRunner @src/test/resources/scriptrunner/example.sql KING
connect scott/tiger@//localhost:1521/freepdb1
show connection
create table emp (empno number primary key, ename varchar2(20));
insert into emp values (7839, 'KING');
insert into emp values (7369, 'SMITH');
alias emps=select empno, ename from emp order by empno;
create table dept (deptno number, dname varchar2(14));
insert into dept values (10, 'ACCOUNTING');
insert into dept values (20, 'RESEARCH');
alias depts=select dname from dept where deptno = :1;
depts 10
depts 20
argument 1 default 'SMITH'
argument two default 'x'
select empno from emp where ename = '&1';
shwo user
set tns src/test/resources/scriptrunner
show tns
show tnsping
set proxy http://h:8080
show proxy
codescan -path src/test/resources/scriptrunner -format text
disconnect
show linesize
