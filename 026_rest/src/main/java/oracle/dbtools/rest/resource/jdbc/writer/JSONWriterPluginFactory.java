package oracle.dbtools.rest.resource.jdbc.writer;

import java.sql.SQLException;

import oracle.dbtools.common.util.Iterables;

/**
 * Factory for creating {@linkplain JSONItemWriterPlugin} objects.
 */
public class JSONWriterPluginFactory
{
	/**
	 * No-arg constructor.
	 */
	private JSONWriterPluginFactory()
	{
	}

	/**
	 * Return a top-level {@linkplain JSONItemWriterPlugin} object
	 * that will determine the correct writer to use for a particular value.
	 * 
	 * @param context Associated context
	 * @return {@linkplain JSONItemWriterPlugin} object
	 */
	public JSONItemWriterPlugin getJSONItemWriterPlugin(JSONItemWriterPlugin.Context context)
	{
		// A new top-level writer, with its own child plugins bound to this context, is created on
		// each call.
		return new JSONTopLevelWriter(context);
	}

	/**
	 * Get the instance of this factory.
	 *
	 * @return Singleton instance
	 */
	public static JSONWriterPluginFactory getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Singleton instance of this factory.
	 */
	private static final JSONWriterPluginFactory INSTANCE = new JSONWriterPluginFactory();

	/**
	 * @see #getJSONItemWriterPlugin(JSONItemWriterPlugin.Context)
	 */
	private class JSONTopLevelWriter extends JSONAbstractWriterPlugin
	{
		/**
		 * Default plugin
		 */
		private final JSONItemWriterPlugin defaultPlugin;

		/**
		 * List of plugins 
		 */
		private final Iterable<JSONItemWriterPlugin> plugins;

		/**
		 * Constructor.
		 */
		JSONTopLevelWriter(JSONItemWriterPlugin.Context context)
		{
			// Child plugins are built from the same context, so all of them write to the same JSON
			// writer.
			super(context);

			defaultPlugin = new JSONDefaultWriter(context);

			JSONDataValueWriter dataValueWriter = new JSONDataValueWriter(context);
			InlineJSONWriter inlineJSONWriter = new InlineJSONWriter(context);
			OracleJsonValueWriter oracleJsonObjectWriter =new OracleJsonValueWriter(context);

			// Order decides precedence: the first plugin whose support check accepts a value
			// handles it, so the default plugin is consulted before the specialised ones.
			plugins = Iterables.iterable(defaultPlugin, dataValueWriter, inlineJSONWriter,oracleJsonObjectWriter);
		}

		/**
		 * @see JSONItemWriterPlugin#getHyperlinkValue(Object)
		 */
		@Override
		public String getHyperlinkValue(Object value)
		{
			for (JSONItemWriterPlugin plugin : plugins) {
				if (plugin.isSupportedHyperlinkValue(value)) {
					return plugin.getHyperlinkValue(value);
				}
			}

			// When no plugin accepts the value, the default plugin is given null rather than the
			// original value.
			return defaultPlugin.getHyperlinkValue(null);
		}

		/**
		 * @see JSONItemWriterPlugin#isSupportedHyperlinkValue(Object)
		 */
		@Override
		public boolean isSupportedHyperlinkValue(Object value)
		{
			for (JSONItemWriterPlugin plugin : plugins) {
				if (plugin.isSupportedHyperlinkValue(value)) {
					return true;
				}
			}

			return false;
		}

		/**
		 * @see JSONItemWriterPlugin#isSupportedValue(Object)
		 */
		@Override
		public boolean isSupportedValue(Object value)
		{
			for (JSONItemWriterPlugin plugin : plugins) {
				if (plugin.isSupportedValue(value)) {
					return true;
				}
			}

			return false;
		}

		/**
		 * @see JSONItemWriterPlugin#writeValue(Object)
		 */
		@Override
		public void writeValue(Object value)
				throws SQLException
		{
			for (JSONItemWriterPlugin plugin : plugins) {
				if (plugin.isSupportedValue(value)) {
					plugin.writeValue(value);
					// Only the first matching plugin writes; later plugins never see the value.
					return;
				}
			}

			// Revert to default plugin
			defaultPlugin.writeValue(null);
		}
	}
}
