package oracle.dbtools.conf.rest;

import jakarta.inject.Inject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.common.zip.ZipBuilder;
import oracle.dbtools.conf.rest.ConfigurationSerializer.Updater;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.DisabledBy;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;

/**
 * A <code>ConfigurationsServlet</code> is a servlet that implements a REST API for
 * accessing Oracle Database listener configuration.
 * <p>
 * The servlet works by delegating the access of specific kinds of configuration
 * to a {@link ConfigurationSerializer}. It supports both retrieving and updating
 * of configuration.
 * <p>
 * The servlet path (endpoint) and user privileges needed to access the servlet
 * are defined using a {@link PathTemplate}.
 */
@Provides
@Dispatches(@PathTemplate(value="/_/conf",requiresPrivilege="oracle.dbtools.auth.privileges.builtin.Configurations"))
@DisabledBy("conf.servlet.disabled")
public class ConfigurationsServlet extends HttpServlet {
	private final Iterable<ConfigurationSerializer> serializers;

	private static final long serialVersionUID = -7132724599226454542L;

	/**
	 * Creates a new <code>ConfigurationsServlet</code>.
	 * @param serializers the collection of <code>ConfigurationSerializer</code>
	 */
	@Inject
	ConfigurationsServlet(Iterable<ConfigurationSerializer> serializers) {
	  this.serializers = serializers;
	}
	
    @Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// The whole archive is built before any header is set. The try block closes it after
		// copying.
		try (InputStream zipStream = compressedConfigurations()) {
			response.setContentType("application/zip");
			response.addHeader("Content-Disposition", "attachment; filename=confs.zip");
			OutputStream pw = response.getOutputStream();
			StreamCopy.drain(zipStream, pw);
			pw.flush();
			response.setStatus(200);
		}
	}
    
	@Override
	protected void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String contentType = request.getContentType();
		// This is an exact string match, so a type carrying parameters, such as "application/zip;
		// charset=x", also gets 415.
		if (!"application/zip".equals(contentType)) {
			response.setStatus(415);
			return;
		}
		// Every serializer starts its update before any entry is read.
		List<Updater> updaters = new ArrayList<>();
		for (ConfigurationSerializer serializer : serializers) {
			Updater updater = serializer.startUpdate();
			updaters.add(updater);
		}
		try (ZipInputStream zip = new ZipInputStream(request.getInputStream())) {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				// The entry stream ignores close, so an updater that closes it cannot close the
				// zip stream and end the loop early.
				InputStream entryContent = Closeables.ignoreClose(zip);
				// Backslash separators are turned into '/' so names match whatever separator the
				// archive was made with.
				String name = entry.getName().replace('\\', '/');
				for (Updater updater : updaters) {
					// Only the first updater that accepts an entry stores it. Entries no updater
					// accepts are skipped.
					if (updater.storeConfigurationResource(name, entryContent)) {
						break;
					}
				}
			}
			response.setStatus(204);
		} finally {
			// finish runs for every updater even if reading the archive fails part way.
			for (Updater updater : updaters) {
				updater.finish();
			}
		}
	}

	private InputStream compressedConfigurations() throws IOException {
		ZipBuilder zip = ZipBuilder.builder();
		for (ConfigurationSerializer serializer : serializers) {
			// All serializers add their entries to one shared archive, in iteration order.
			serializer.retrieveConfiguration(zip);
		}
		return zip.build();
	}
}
