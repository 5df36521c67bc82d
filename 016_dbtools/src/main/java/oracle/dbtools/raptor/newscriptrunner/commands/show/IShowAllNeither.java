package oracle.dbtools.raptor.newscriptrunner.commands.show;

/**
 * Left out of both SHOW ALL forms whatever inShowAll says.
 */
public interface IShowAllNeither {
}
