package oracle.dbtools.rest.resource.generator.mle.mutators;

import jakarta.inject.Inject;

import java.io.IOException;

import oracle.dbtools.common.reflect.ClassLoaderResources;
import oracle.dbtools.common.resources.Resources;
import oracle.dbtools.common.resources.ResourcesContainer;
import oracle.dbtools.common.tash.TashTemplate;
import oracle.dbtools.common.tash.TashTemplates;
import oracle.dbtools.common.util.AssociativeArrays;
import oracle.dbtools.http.servlet.HttpRequests;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.io.IOStreams;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;

/**
 * Modify the content of the JS code;
 * - add a wrapper around the provided source
 *
 */
@Provides(JSMutator.class)
public class JSMutator implements Mutator {

    private final TashTemplates templates;
    private final String jsTemplateText;

    /**
     * Used when the content text is null or only whitespace, so the template always receives a
     * function expression.
     */
    public static final String DEFAULT_JS_CODE = "(req, resp) => {}";

    @Inject
    JSMutator(IOStreams outputs, TashTemplates templates, ClassLoaderResources classLoaderResources, HttpRequests requests) {
        this.templates = templates;

        Resources classResources = ResourcesContainer.builder(classLoaderResources).base("handler_templates/").build();
        try {
            // The template is read once per instance. An IOException makes construction fail with
            // IllegalStateException.
            jsTemplateText = outputs.asString(classResources.get("template.js").inputStream());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Modifies the JS handler content to a JS function
     *
     * @param metadata the original source metadata
     * @return the mutated JS source metadata
     */
    public ResourceGeneratorMetadata wrap(ResourceGeneratorMetadata metadata) {
        String mutatedJsCode = getWrappedSource(metadata);

        ResourceGeneratorMetadata.Builder<?> modified = metadata.modify();
        modified.content(mutatedJsCode);

        return modified.build();
    }


    /**
     * Wraps the JS handler content into a JS function
     *
     * @param metadata the original source metadata
     * @return the wrapped JS source, or an empty string when there is no content
     */
    public String getWrappedSource(ResourceGeneratorMetadata metadata) {
        // Missing metadata or content gives an empty string, not DEFAULT_JS_CODE, so wrap then
        // sets the content to "".
        if (metadata==null || metadata.content()==null) {
            return "";
        }
        // The template text is parsed again on every call.
        final TashTemplate template = this.templates.template(jsTemplateText, null);
        final AssociativeArrays.Builder<String, String> params = AssociativeArrays.builder();
        String rawCode = metadata.content().text();
        String jsCode = DEFAULT_JS_CODE;
        if (rawCode != null) {
            String trimmedCode = rawCode.trim();
            // The trimmed code is what gets substituted, so surrounding whitespace never reaches
            // the template.
            jsCode = trimmedCode.isEmpty() ? jsCode : trimmedCode;
        }
        params.add("handler_code", jsCode);
        String mutatedJsCode = template.render(params.build());
        return mutatedJsCode;
    }

}
