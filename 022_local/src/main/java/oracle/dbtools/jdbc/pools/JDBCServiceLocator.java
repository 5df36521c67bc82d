/*
 * A locator that derives a per-service pool from a template locator. It keeps the template's name
 * and folder state, extends its id with the service name, and overlays the service name on its
 * settings. Its own host context replaces the template's. Equality covers only the template and
 * the service name, so host context never tells two locators apart.
 */
package oracle.dbtools.jdbc.pools;

import java.util.LinkedHashSet;
import java.util.Set;

import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.conf.HostContext;

/**
 * A pool made from a template pool for one database service: the template's settings with
 * <code>db.servicename</code> set to the service, and <code>db.serviceNameSuffix</code> appended to it.
 */
public final class JDBCServiceLocator implements JDBCPoolLocator {
	private final JDBCPoolLocator template;
	private final String serviceName;
	private final HostContext hostContext;

	private JDBCServiceLocator(JDBCPoolLocator template, String serviceName, HostContext hostContext) {
		this.template = template;
		this.serviceName = serviceName;
		this.hostContext = hostContext;
	}

	public static JDBCServiceLocator of(JDBCPoolLocator template, String serviceName, HostContext hostContext) {
		return new JDBCServiceLocator(template, serviceName, hostContext);
	}

	@Override
	public String name() {
		return template.name();
	}

	@Override
	public String id() {
		// Template id db1 with service sales gives "db1|sales", so each service is told apart in
		// messages.
		return template.id() + "|" + serviceName;
	}

	@Override
	public Configuration conf() {
		// The template's configuration is fetched again on every call, and the service value is
		// fixed when the overlay is made. For example, service sales with suffix _svc gives
		// sales_svc, and with no suffix it stays sales.
		Configuration base = template.conf();
		String service = serviceName + base.get("db.serviceNameSuffix", "");
		return new Configuration() {
			@Override
			public String get(String name) {
				// Only this one key is replaced, and every other key, passwords included, reads
				// through to the template's settings.
				return "db.servicename".equals(name) ? service : base.get(name);
			}

			@Override
			public String getPassword(String name) {
				return base.getPassword(name);
			}

			@Override
			public Iterable<String> propertyNames() {
				Set<String> names = new LinkedHashSet<>();
				base.propertyNames().forEach(names::add);
				// The set keeps the template's order and adds the service key last, unless the key
				// is already listed, in which case it keeps its first position and is not listed
				// twice.
				names.add("db.servicename");
				return names;
			}
		};
	}

	@Override
	public boolean isPoolFolder() {
		return template.isPoolFolder();
	}

	@Override
	public HostContext hostContext() {
		return hostContext;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof JDBCServiceLocator && ((JDBCServiceLocator) obj).template.equals(template)
				&& ((JDBCServiceLocator) obj).serviceName.equals(serviceName);
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals, so equal locators hash alike, whatever their host
		// context.
		return template.hashCode() * 31 + serviceName.hashCode();
	}

	@Override
	public String toString() {
		return "JDBCServiceLocator [" + id() + "]";
	}
}
