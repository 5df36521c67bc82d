-- The OAuth store that JDBCOAuthProvider reads for POST /oauth/reset: the registered client
-- applications and the tokens issued to them. Run once by the pool's database user (the tables go
-- into the pool user's schema).
create table oauth_clients (
  client_id varchar2(128) primary key
);

create table oauth_tokens (
  token     varchar2(512) primary key,
  client_id varchar2(128) not null references oauth_clients (client_id)
);
