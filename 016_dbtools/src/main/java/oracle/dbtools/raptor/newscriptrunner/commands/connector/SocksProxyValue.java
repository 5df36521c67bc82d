/*
 * Holds a SOCKS5 proxy URI that passed validation in create. It turns that URI into the Oracle Net
 * SOCKS host, port and remote-DNS connection properties.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Properties;
import java.util.function.Consumer;

public class SocksProxyValue {

	private final URI uri;

	public static SocksProxyValue create(String uriRep, Consumer<String> errorConsumer) {

		SocksProxyValue socksProxy =  null;
		try {
			URI uri = new URI(uriRep);
			String scheme = uri.getScheme();
			String host = uri.getHost();
			int port = uri.getPort();

			if (scheme == null || !(scheme.equals("socks5") || scheme.equals("socks5h"))) {
				throw new URISyntaxException(uri.toString(), "protocol");
			} else if (host == null) {
				throw new URISyntaxException(uri.toString(), "host");
			} else if (port < 0) {
				throw new URISyntaxException(uri.toString(), "port");				
			}
			socksProxy =  new SocksProxyValue(uri);
		} catch (URISyntaxException ex) {
			// The exception message, which includes the input and the failed part, goes to the
			// consumer, and null is returned.
			errorConsumer.accept(ex.getMessage());
		}

		return socksProxy;
	}	

	public URI getURI() {
		return uri;
	}

	public void setSocksProperties(Properties props) {
		props.put("oracle.net.socksProxyHost", uri.getHost());
		props.put("oracle.net.socksProxyPort", Integer.toString(uri.getPort()));
		// socks5 sets remote DNS to false, while socks5h sets it to true so that names are
		// resolved by the proxy.
		props.put("oracle.net.socksRemoteDNS", uri.getScheme().equals("socks5") ? "false" : "true");		
	}	

	@Override
	public String toString() {
		return uri.toString();
	}

	/**
	 * Instances come only from create, so setSocksProperties can rely on a scheme, a host and a
	 * port being present.
	 */
	private SocksProxyValue(URI uri) {
		this.uri = uri;
	}

}
