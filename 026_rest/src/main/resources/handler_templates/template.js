(async () => {
  const bindings = await import('mle-js-bindings');
  const handler = {{handler_code}};
  const req = {
    uri: bindings.importValue('ords_uri'),
    method: 'GET',
    content_type: bindings.importValue('ords_content_type'),
    body: bindings.importValue('ords_body'),
    query_parameters: JSON.parse(bindings.importValue('ords_query_parameters') || '{}'),
    uri_parameters: JSON.parse(bindings.importValue('ords_uri_parameters') || '{}'),
    current_user: bindings.importValue('ords_current_user'),
    offset: bindings.importValue('ords_offset'),
    limit: bindings.importValue('ords_limit')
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
  bindings.exportValue('ords_status_out', status);
  bindings.exportValue('ords_content_type_out', contentType);
  bindings.exportValue('ords_body_out', body);
})();
