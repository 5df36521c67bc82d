/*
 * Decides how a request body is exposed to a statement as implicit parameters. requestBodyParsing
 * picks a mode from the implicit body parameter the statement references. Each bind method then
 * puts either one multipart FileItem or the whole servlet request into an immutable map keyed by
 * parameter name. AUTOMATIC adds nothing, so its map is empty.
 */
package oracle.dbtools.rest.requests;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.util.Text;

import org.apache.commons.fileupload.FileItem;

public enum RequestBodyParsing {
  BINARY, TEXT, JSON, AUTOMATIC;
  
  public Map<String,Object> bind(FileItem upload)
  throws IOException
  {
    ImmutableMap.Builder<String,Object> parameters = Immutables.maps().builder();
    switch (this)
    {
      case BINARY:
        parameters.add(ImplicitParameter.CONTENT_TYPE.parameterName(),
                       upload.getContentType());
        parameters.add(ImplicitParameter.BODY.parameterName(),
                       upload.getInputStream());
        break;
      case TEXT:
        parameters.add(ImplicitParameter.CONTENT_TYPE.parameterName(),
                       upload.getContentType());
        // The part's bytes are decoded with Text.defaultCharset(), not with any charset the part's
        // content type declares.
        parameters.add(ImplicitParameter.BODY_TEXT.parameterName(),
                       new BufferedReader(
                        new InputStreamReader(upload.getInputStream(),
                                              Text.defaultCharset())));
        break;
      // The key joins the field name and the item's hashCode, so a field "file" becomes "file_"
      // plus that number and parts sharing a field name usually get distinct keys. No separate
      // content-type entry is added; the type travels inside the RequestFileParameter.
      case JSON:
        parameters.add(upload.getFieldName()+"_"+upload.hashCode(),
                       new RequestFileParameter(upload.getFieldName(),
                                                upload.getName(),
                                                upload.getContentType(),
                                                upload.getInputStream()));
        break;
      case AUTOMATIC: //fallthrough
      default:
        break;
    }    
    
    return parameters.build();
  }
  
  public Map<String,Object> bind(HttpServletRequest request) 
  throws IOException
  {
    ImmutableMap.Builder<String,Object> parameters = Immutables.maps().builder();
    switch (this)
    {
      case BINARY:
        parameters.add(ImplicitParameter.CONTENT_TYPE.parameterName(),
                       request.getContentType());
        parameters.add(ImplicitParameter.BODY.parameterName(),
                       request.getInputStream());
        break;
      case TEXT:
        parameters.add(ImplicitParameter.CONTENT_TYPE.parameterName(),
                       request.getContentType());
        // Only one of getReader or getInputStream is called per mode, since the servlet API
        // forbids using both on one request; getReader decodes with the request's character
        // encoding.
        parameters.add(ImplicitParameter.BODY_TEXT.parameterName(),
                       request.getReader());
        break;
      case JSON:
        parameters.add(ImplicitParameter.CONTENT_TYPE.parameterName(),
                       request.getContentType());
        parameters.add(ImplicitParameter.BODY_JSON.parameterName(),
                       request.getReader());
        break;
      case AUTOMATIC: //fallthrough
      default:
        break;
    }    
    
    return parameters.build();
  }
  
  /**
   * The checks run in a fixed order, so a statement that uses both BODY and BODY_TEXT gets BINARY.
   */
  public static RequestBodyParsing requestBodyParsing(Statement stmt)
  {
    if (stmt.usesParameter(ImplicitParameter.BODY.parameterName()))
      return BINARY;
    if (stmt.usesParameter(ImplicitParameter.BODY_TEXT.parameterName()))
      return TEXT;
    if (stmt.usesParameter(ImplicitParameter.BODY_JSON.parameterName()))
      return JSON;
    
    return AUTOMATIC;
  }
}
