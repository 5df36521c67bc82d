package oracle.dbtools.raptor.newscriptrunner.util.help;

import java.util.Optional;

import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;

/**
 * An abstraction to look up title, messages, and other strings to be in the construction of
 * help pages.
 */
public interface HelpContainer {

    /**
     * Gets the name of this container, mainly in order to have a human friendly name for
     * error messages.
     * @return the name of this container.
     */
    String getContainerName();

    /**
     * Gets the value of a key for a container. The key, or relative key, is specific to
     * container instance.
     * @param key the key of the string being looked up
     * @param env the environment information, which will inclue the look at least the {@code Locale}.
     * @return the value of the given key.
     */
    Optional<String> get(String key, Environment env);

}
