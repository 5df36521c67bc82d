/*
 * Lists the MLE languages that an "mle/" handler source type can name.
 */
package oracle.dbtools.rest.resource.generator.mle.definitions;

public enum MLELanguage {
    JAVASCRIPT,
    PYTHON,
    R,
    RUBY;
}
