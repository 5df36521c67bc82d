package oracle.dbtools.raptor.newscriptrunner.commands.show;

/**
 * In SHOW ALL, the subcommand's name is printed on a line of its own before its output.
 */
public interface IShowPrefixNameNewline {
}
