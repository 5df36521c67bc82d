package oracle.dbtools.raptor.newscriptrunner.commands.show;

/**
 * Takes the SHOW commands no other subcommand took (looked up last).
 */
public interface IEndOfShowCommand {
}
