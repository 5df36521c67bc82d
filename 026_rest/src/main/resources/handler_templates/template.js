(() => {
  const handler = {{handler_code}};
  const req = {
    uri: ords_uri,
    method: 'GET',
    content_type: ords_content_type,
    body: ords_body,
    query_parameters: JSON.parse(ords_query_parameters || '{}'),
    uri_parameters: JSON.parse(ords_uri_parameters || '{}'),
    current_user: ords_current_user,
    offset: ords_offset,
    limit: ords_limit
  };
  let status = 200;
  let contentType = 'application/json';
  let body = '';
  const resp = {
    status: (code) => { status = code; },
    content_type: (type) => { contentType = type; },
    json: (value) => { body = JSON.stringify(value); },
    write: (text) => { body += text; }
  };
  handler(req, resp);
  ords_status_out = status;
  ords_content_type_out = contentType;
  ords_body_out = body;
})();
