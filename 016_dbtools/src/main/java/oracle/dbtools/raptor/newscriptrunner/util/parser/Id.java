package oracle.dbtools.raptor.newscriptrunner.util.parser;

/**
 * Names a command, option, parameter or grammar rule (usually an enum constant).
 */
public interface Id {
}
