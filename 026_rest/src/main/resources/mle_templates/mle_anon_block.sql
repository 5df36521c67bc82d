declare
  l_ctx dbms_mle.context_handle_t := dbms_mle.create_context({{env_name}});
  l_out clob;
begin
  dbms_mle.export_to_mle(l_ctx, 'ords_uri', :l_uri);
  dbms_mle.export_to_mle(l_ctx, 'ords_content_type', :l_content_type);
  dbms_mle.export_to_mle(l_ctx, 'ords_body', :l_ords_body);
  dbms_mle.export_to_mle(l_ctx, 'ords_query_parameters', :l_ords_qparams);
  dbms_mle.export_to_mle(l_ctx, 'ords_uri_parameters', :l_ords_uriparams);
  dbms_mle.export_to_mle(l_ctx, 'ords_current_user', :l_current_user);
  dbms_mle.export_to_mle(l_ctx, 'ords_offset', :l_offset);
  dbms_mle.export_to_mle(l_ctx, 'ords_limit', :l_limit);
  dbms_lob.createtemporary(l_out, true);
  dbms_mle.set_stdout_to_clob(l_ctx, l_out);
  dbms_mle.eval(l_ctx, '{{language}}', :l_ords_source);
  dbms_mle.import_from_mle(l_ctx, 'ords_status_out', :l_status_out);
  dbms_mle.import_from_mle(l_ctx, 'ords_content_type_out', :l_content_type_out);
  dbms_mle.import_from_mle(l_ctx, 'ords_body_out', :l_body_out);
  :l_ords_std_out := l_out;
  dbms_mle.drop_context(l_ctx);
end;
