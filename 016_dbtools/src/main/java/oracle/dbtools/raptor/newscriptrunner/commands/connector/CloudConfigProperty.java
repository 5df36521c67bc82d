/*
 * Property for the cloud configuration location, settable and shown under the short name CC. Its
 * value is a WalletValue built by reading the content that the raw location resolves to. PROXY is
 * listed as its option, so setting this property also takes a proxy option.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.Property;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.PropertyValues;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.RawPropertyValues;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.SetType;

/**
 * The property of the location of the cloud configuration zip.
 */
public enum CloudConfigProperty implements Property<WalletValue> {
	CLOUDCONFIG;

	@Override
	public String getShortName() {
		return "CC";
	}
	@Override
	public SetType getSetType() {
		return SetType.SETTABLE;
	}
	@Override
	public List<Property<?>> getOptions() {
		return Arrays.asList(ProxyProperty.PROXY);
	}

	@Override
	public WalletValue createValue(ScriptRunnerContext ctx, RawPropertyValues rawValues, Consumer<String> errorConsumer) {
		WalletValue walletValue = null;
		String rawCloudConfig = rawValues.get(getName());
		// Null or empty input gives no value and no error.
		if (rawCloudConfig != null && !rawCloudConfig.isEmpty()) {
			// try to resolve the URLConnection
			URLConnection fUrl = FileUtils.getFile(ctx, rawCloudConfig);
			try (InputStream contents = fUrl.getInputStream()) {
				walletValue = WalletValue.create(ctx, rawCloudConfig, contents, errorConsumer);
			} catch (IOException ex) {
	        	errorConsumer.accept(MessageFormat.format(Messages.getString(Messages.Key.CLOUD_INVALID), rawCloudConfig));
			}
		}
		return walletValue;
	}

	@Override
	public String asString(PropertyValues properties) {
		String result;
		WalletValue walletValue = properties.getValueOf(this);
		// With no wallet set, an empty string is returned, which SHOW treats as unset.
		if (walletValue != null) {
			result = walletValue.getLocation();
		} else {
			result = "";
		}
		return result;
	}

}
