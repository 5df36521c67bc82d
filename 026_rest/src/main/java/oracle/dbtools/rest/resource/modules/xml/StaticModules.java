/*
 * Reads the module files once, in the constructor, through XMLResourceModules.read, and keeps them
 * as an unmodifiable list. Metadata, an inner class tied to this instance, later hands that list
 * and the route patterns to a new StaticModulesServlet. Modules keep the order of their sorted
 * file paths, and StaticModulesServlet builds its routes in that order.
 */
package oracle.dbtools.rest.resource.modules.xml;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import oracle.dbtools.common.util.Files;
import oracle.dbtools.http.servlet.DispatchableServlet;
import oracle.dbtools.http.servlet.DispatchableServletDependencies;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.rest.resource.generator.ResourceGenerators;
import oracle.dbtools.rest.resource.modules.ResourceModulePatterns;

/**
 * The resource modules defined in the XML files of the folder <code>global/modules</code> of the
 * configuration folder, read at startup. A file that cannot be read is logged and skipped.
 */
@Provides
@ApplicationScoped
public class StaticModules {
	private static final String FOLDER = "global/modules";

	final XMLResourceModules xml;
	private final ResourceModulePatterns routes;
	private final List<XMLResourceModule> modules;

	@Inject
	public StaticModules(Log log, XMLResourceModules xml, ResourceModulePatterns routes,
			@Optional @Named("conf-folder") Path confFolder) {
		this.xml = xml;
		this.routes = routes;
		// Unmodifiable, so callers of modules() and the servlet share one list that none of them
		// can change.
		this.modules = Collections.unmodifiableList(read(log, xml, confFolder));
	}

	private static List<XMLResourceModule> read(Log log, XMLResourceModules xml, Path confFolder) {
		List<XMLResourceModule> modules = new ArrayList<>();
		// Without a configuration folder, or when global/modules does not exist, the list of
		// modules is empty.
		Path folder = confFolder == null ? null : confFolder.resolve(FOLDER);
		if (folder == null || !Files.exists(folder)) {
			return modules;
		}
		List<Path> files;
		try (Stream<Path> list = java.nio.file.Files.list(folder)) {
			// Only names ending exactly in .xml, with case counted, are read; sorting makes the
			// order stable from run to run.
			files = list.filter(p -> p.toString().endsWith(".xml")).sorted().collect(Collectors.toList());
		} catch (IOException e) {
			log.warning(e);
			return modules;
		}
		for (Path file : files) {
			try (InputStream in = Files.inputStream(file)) {
				modules.add(xml.read(in));
			} catch (IOException | RuntimeException e) {
				log.warning("The resource module " + file + " cannot be read: " + e.getMessage());
			}
		}
		return modules;
	}

	public List<XMLResourceModule> modules() {
		return modules;
	}

	public Metadata metadata() {
		return new Metadata();
	}

	/**
	 * Makes the servlet serving the modules.
	 */
	public final class Metadata {
		private Metadata() {
		}

		/**
		 * Each call builds a new servlet over the same modules.
		 */
		public DispatchableServlet dispatcher(DispatchableServletDependencies deps, ResourceGenerators generators) {
			return new StaticModulesServlet(deps, routes, modules, generators);
		}
	}
}
