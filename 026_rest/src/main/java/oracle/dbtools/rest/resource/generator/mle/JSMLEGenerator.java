/*
 * Registers the JavaScript MLE resource generator under the name "mle/javascript". Its annotation
 * supplies the translatable label, the description and an example handler. It adds no behaviour of
 * its own: the constructor hands every dependency, including the JavaScript mutator, to
 * MLEGeneratorBase. service forwards unchanged, so the base class's version check, request
 * rewriting, PL/SQL call and response copying all apply.
 */
package oracle.dbtools.rest.resource.generator.mle;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.http.servlet.HttpRequests;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.rest.resource.generator.ResourceGenerator;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorDescription;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMessages;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorSQLDependencies;
import oracle.dbtools.rest.resource.generator.mle.mutators.JSMutator;
import oracle.dbtools.rest.resource.generator.mle.requests.JSONRequests;
import oracle.dbtools.rest.resource.generator.mle.wrappers.PLSQLMLEWrapper;
import oracle.dbtools.rest.resource.jdbc.JDBCResources;

/**
 * The example handler is an arrow function taking (req, resp). It reads req.uri_parameters, runs a
 * bound query through session.execute and answers through resp.content_type and resp.json.
 */
@Provides
@Named("mle/javascript")
@ResourceGeneratorDescription(label = @TranslatableText(type = ResourceGeneratorMessages.class, id = "MLE_JS_LABEL"),
description = @TranslatableText(type = ResourceGeneratorMessages.class, id = "MLE_JS_DESCRIPTION"),
example = "(req, resp) => {  \n" +
"    const query = 'select employee_id, first_name, salary from employees where employee_id = :1';\n" +
"    const options = { fetchInfo: { SALARY: { type: oracledb.ORACLE_NUMBER } } };\n" +
"    const res = session.execute(query, [req.uri_parameters.emp_id_uri], options);\n\n" +
"    const l_salary = res.rows[0].SALARY.add(new OracleNumber(7));\n" +
"    magic_salary = l_salary;\n\n" +
"    resp.content_type('application/json');\n" +
"    resp.json({your_inflated_salary: magic_salary.toNumber()});\n    \n}"
)
public class JSMLEGenerator extends MLEGeneratorBase implements ResourceGenerator {

  /**
   * printDebugToScreen is bound from the "debug.printDebugToScreen" setting. It decides whether
   * script standard output is logged at info or at fine.
   */
  @Inject
  JSMLEGenerator(
      JDBCResources jdbc,
      Log log, 
      ResourceGeneratorSQLDependencies sqlDeps,
      HttpRequests requests,
      JSMutator mutator, 
      PLSQLMLEWrapper plsqlWrapper, 
      JSONRequests jsonRequests,
      @Named("debug.printDebugToScreen") boolean printDebugToScreen) {
    super(jdbc, log, sqlDeps, requests, mutator, plsqlWrapper, jsonRequests, printDebugToScreen);
  }

  /**
   * Kept as an explicit override so JavaScript-specific handling has a place to go. For now it
   * only delegates.
   */
  @Override
  public void service(ResourceGeneratorMetadata metadata, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    super.service(metadata, request, response);
  }

}
