/*
 * Replaces a handler's content with an anonymous PL/SQL block rendered from the mle_anon_block.sql
 * template, and registers the ORDS bind parameters the block uses. The template text is read once
 * at construction and compiled again on each wrap. wrap derives the MLE language from the "mle/"
 * source type and quotes the environment name only when it matches a strict pattern. It then
 * replaces every bind listed in ORDSBinds and renders the template from just the env_name and
 * language values.
 */
package oracle.dbtools.rest.resource.generator.mle.wrappers;

import jakarta.inject.Inject;

import java.io.IOException;
import java.io.Reader;
import java.util.regex.Pattern;

import oracle.dbtools.common.reflect.ClassLoaderResources;
import oracle.dbtools.common.resources.Resources;
import oracle.dbtools.common.resources.ResourcesContainer;
import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.common.tash.TashTemplate;
import oracle.dbtools.common.tash.TashTemplates;
import oracle.dbtools.common.util.AssociativeArrays;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.http.servlet.HttpRequests;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.io.IOStreams;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameterImpl;
import oracle.dbtools.rest.resource.generator.mle.definitions.MLELanguage;
import oracle.dbtools.rest.resource.generator.mle.definitions.ORDSBinds;

/**
 * Builds the handler anonymous PL/SQL block for execution of the JS/MJS MLE source.
 *
 */
@Provides(PLSQLMLEWrapper.class)
public class PLSQLMLEWrapper {

    private final TashTemplates templates;
    private final String plsqlTemplateText;

    /**
     * A missing or unreadable template is rethrown as IllegalStateException, so the failure
     * surfaces when the wrapper is created, not on first use.
     */
    @Inject
    PLSQLMLEWrapper(IOStreams outputs, TashTemplates templates, ClassLoaderResources classLoaderResources, HttpRequests requests) {
        this.templates = templates;

        // Resource lookups are resolved relative to the mle_templates/ base.
        Resources classResources = ResourcesContainer.builder(classLoaderResources).base("mle_templates/").build();
        try {
            plsqlTemplateText = outputs.asString(classResources.get("mle_anon_block.sql").inputStream());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Modifies the PL/SQL handler content to a PL/SQL anonymous block.
     * This also adds the ORDS built-in template parameters, see addBuiltInParameters.
     *
     * @param metadata
     * @return the modified metadata
     */
    public ResourceGeneratorMetadata wrap(ResourceGeneratorMetadata metadata) {
        // The builder starts from the existing metadata, so fields not changed below carry over
        // into the result.
        ResourceGeneratorMetadata.Builder<?> modified = metadata.modify();

        MLELanguage lang = getMLELanguage(metadata);

        // Yields either a single-quoted name or an empty string, which is passed to the template
        // as is.
        String envName = getSanitizedEnvName(metadata.mleEnvironment());

        addBuiltInParameters(modified);

        addPLSQLSource(modified, envName, lang);

        return modified.build();
    }

    /**
     * Determines the MLELanguage to be used in the PL/SQL anon block
     * @param metadata the source metadata
     * @return the corresponding @see MLELanguage
     */
    private MLELanguage getMLELanguage(ResourceGeneratorMetadata metadata) {
        // Source types without the "mle/" prefix default to JAVASCRIPT; sourceType must not be
        // null, since startsWith is called on it.
        MLELanguage mleLanguage = MLELanguage.JAVASCRIPT;
        String sourceType = metadata.sourceType();
        if (sourceType.startsWith(MLE_SOURCE_TYPE_PREFIX)) {
            // For "mle/python", the prefix is stripped to "python" and upper-cased to PYTHON. A
            // suffix that matches no constant, such as "mle/go", makes valueOf throw
            // IllegalArgumentException.
            mleLanguage = MLELanguage.valueOf(sourceType.replace(MLE_SOURCE_TYPE_PREFIX, "").toUpperCase());
        }
        return mleLanguage;
    }

    /**
     * Built-in ORDS_METADATA handler parameters to MLE host anon PL/SQL wrapper block
     * See {@link ORDSBinds} for the list of parameter names
     *
     * @param builder the metadata builder receiving the parameters
     */
    private void addBuiltInParameters(ResourceGeneratorMetadata.Builder<?> builder) {
        String bindLiteral = ORDSBinds.L_ORDS_SOURCE.toLowerCase();
        // Each bind is registered as a URI-kind parameter whose name and alias are both the
        // lower-case bind name. The nine inputs are IN CharSequence parameters.
        ResourceGeneratorParameter.Builder parameter = ResourceGeneratorParameterImpl.builder()
        .kind(ResourceGeneratorParameter.Kind.URI).access(ParameterAccess.IN)
        .name(bindLiteral)
        .aliasing(bindLiteral).type(CharSequence.class);
        // Any parameter already registered under this name is removed first, so the built-in
        // definition takes its place rather than sitting beside it.
        builder.remove(bindLiteral);
        builder.add(parameter.build());

        bindLiteral = ORDSBinds.L_CURRENT_USER.toLowerCase();
        parameter = ResourceGeneratorParameterImpl.builder()
        .kind(ResourceGeneratorParameter.Kind.URI).access(ParameterAccess.IN)
        .name(bindLiteral)
        .aliasing(bindLiteral).type(CharSequence.class);
        builder.remove(bindLiteral);
        builder.add(parameter.build());

        bindLiteral = ORDSBinds.L_OFFSET.toLowerCase();
        parameter = ResourceGeneratorParameterImpl.builder()
        .kind(ResourceGeneratorParameter.Kind.URI).access(ParameterAccess.IN)
        .name(bindLiteral)
        .aliasing(bindLiteral).type(CharSequence.class);
        builder.remove(bindLiteral);
        builder.add(parameter.build());

        bindLiteral = ORDSBinds.L_LIMIT.toLowerCase();
        parameter = ResourceGeneratorParameterImpl.builder()
        .kind(ResourceGeneratorParameter.Kind.URI).access(ParameterAccess.IN)
        .name(bindLiteral)
        .aliasing(bindLiteral).type(CharSequence.class);
        builder.remove(bindLiteral);
        builder.add(parameter.build());

        bindLiteral = ORDSBinds.L_CONTENT_TYPE.toLowerCase();
        parameter = ResourceGeneratorParameterImpl.builder()
        .kind(ResourceGeneratorParameter.Kind.URI).access(ParameterAccess.IN)
        .name(bindLiteral)
        .aliasing(bindLiteral).type(CharSequence.class);
        builder.remove(bindLiteral);
        builder.add(parameter.build());

        bindLiteral = ORDSBinds.L_URI.toLowerCase();
        parameter = ResourceGeneratorParameterImpl.builder()
        .kind(ResourceGeneratorParameter.Kind.URI).access(ParameterAccess.IN)
        .name(bindLiteral)
        .aliasing(bindLiteral).type(CharSequence.class);
        builder.remove(bindLiteral);
        builder.add(parameter.build());

        bindLiteral = ORDSBinds.L_ORDS_BODY.toLowerCase();
        parameter = ResourceGeneratorParameterImpl.builder()
        .kind(ResourceGeneratorParameter.Kind.URI).access(ParameterAccess.IN)
        .name(bindLiteral)
        .aliasing(bindLiteral).type(CharSequence.class);
        builder.remove(bindLiteral);
        builder.add(parameter.build());

        bindLiteral = ORDSBinds.L_ORDS_QPARAMS.toLowerCase();
        parameter = ResourceGeneratorParameterImpl.builder()
        .kind(ResourceGeneratorParameter.Kind.URI).access(ParameterAccess.IN)
        .name(bindLiteral)
        .aliasing(bindLiteral).type(CharSequence.class);
        builder.remove(bindLiteral);
        builder.add(parameter.build());

        bindLiteral = ORDSBinds.L_ORDS_URIPARAMS.toLowerCase();
        parameter = ResourceGeneratorParameterImpl.builder()
        .kind(ResourceGeneratorParameter.Kind.URI).access(ParameterAccess.IN)
        .name(bindLiteral)
        .aliasing(bindLiteral).type(CharSequence.class);
        builder.remove(bindLiteral);
        builder.add(parameter.build());

        bindLiteral = ORDSBinds.L_ORDS_STD_OUT.toLowerCase();
        // The output binds are OUT parameters: standard output, content type and body are read
        // back as Reader values.
        parameter = ResourceGeneratorParameterImpl.builder()
        .kind(ResourceGeneratorParameter.Kind.URI).access(ParameterAccess.OUT)
        .name(bindLiteral)
        .aliasing(bindLiteral).type(Reader.class);
        builder.remove(bindLiteral);
        builder.add(parameter.build());

        bindLiteral = ORDSBinds.L_STATUS_OUT.toLowerCase();
        // The status output is the only Integer bind and carries the response status set by the
        // block.
        parameter = ResourceGeneratorParameterImpl.builder()
        .kind(ResourceGeneratorParameter.Kind.URI).access(ParameterAccess.OUT)
        .name(bindLiteral)
        .aliasing(bindLiteral).type(Integer.class);
        builder.remove(bindLiteral);
        builder.add(parameter.build());

        bindLiteral = ORDSBinds.L_CONTENT_TYPE_OUT.toLowerCase();
        parameter = ResourceGeneratorParameterImpl.builder()
        .kind(ResourceGeneratorParameter.Kind.URI).access(ParameterAccess.OUT)
        .name(bindLiteral)
        .aliasing(bindLiteral).type(Reader.class);
        builder.remove(bindLiteral);
        builder.add(parameter.build());

        bindLiteral = ORDSBinds.L_BODY_OUT.toLowerCase();
        // The thirteen registrations cover every constant in ORDSBinds, one each.
        parameter = ResourceGeneratorParameterImpl.builder()
        .kind(ResourceGeneratorParameter.Kind.URI).access(ParameterAccess.OUT)
        .name(bindLiteral)
        .aliasing(bindLiteral).type(Reader.class);
        builder.remove(bindLiteral);
        builder.add(parameter.build());
    }

    private void addPLSQLSource(ResourceGeneratorMetadata.Builder<?> modified, String envName, MLELanguage language) {
        // The template is compiled from the stored text on every call, and only the rendered
        // result is stored.
        final TashTemplate template = this.templates.template(plsqlTemplateText, null);
        final AssociativeArrays.Builder<String, String> params = AssociativeArrays.builder();
        // The keys must match the placeholder names in mle_anon_block.sql; envName may be empty
        // when no usable environment was given.
        params.add(TEMPLATE_ENV_NAME_PARAM, envName);
        // The constant name is passed in upper case, for example "PYTHON".
        params.add(TEMPLATE_LANGUAGE_PARAM, language.name());
        String mutatedPLSQLCode = template.render(params.build());
        modified.content(mutatedPLSQLCode);
    }

    /**
     * Produces the secure expression of the MLE handler environment name
     *
     * @param envName the MLE environment for the handler
     * @return the mapped PL/SQL MLE host expression
     */
    private String getSanitizedEnvName(String envName) {
        // Null or empty names, and names failing the pattern, both yield an empty string; for
        // example "my_env-1" becomes "'my_env-1'" while "env'x" becomes "".
        String sanitizedEnvName = "";
        if (NullOrEmpty.nullOrEmpty(envName)) {
            sanitizedEnvName = "";
        } else if (isSafeEnvName(envName)) {
            sanitizedEnvName = singleQuoteEnv(envName);
        }
        return sanitizedEnvName;
    }

    // Turns some text (assumed to be a safe literal) to a SQL single quoted string
    private String singleQuoteEnv(String envName) {
        // Quote characters cannot pass the pattern, so wrapping in single quotes always gives a
        // well-formed SQL literal.
        return "'".concat(envName).concat("'");
    }

    // Accepts a letter followed by letters, digits, underscores or hyphens
    private boolean isSafeEnvName(String envName) {
        // matches() tests the whole name, so "env-1" passes while "9env" and "env x" do not.
        return MIXED_BASIC_LITERAL.matcher(envName).matches();
    }

    /**
     * The name must start with an ASCII letter, followed by zero or more ASCII letters, digits,
     * underscores or hyphens; a single letter such as "a" is accepted.
     */
    private static final Pattern MIXED_BASIC_LITERAL = Pattern.compile("^\\p{Alpha}[\\p{Alnum}_-]*$");
    /**
     * Marks a source type as MLE, and its suffix names the language; replace removes every
     * occurrence of this text, not only the leading one.
     */
    private static final String MLE_SOURCE_TYPE_PREFIX = "mle/";
    private static final String TEMPLATE_ENV_NAME_PARAM = "env_name";
    private static final String TEMPLATE_LANGUAGE_PARAM = "language";
}
