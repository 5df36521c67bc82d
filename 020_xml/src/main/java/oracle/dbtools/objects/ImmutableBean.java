package oracle.dbtools.objects;

/**
 * Marks a class whose instances do not change once made, so they may be shared and cached.
 */
public interface ImmutableBean {
}
