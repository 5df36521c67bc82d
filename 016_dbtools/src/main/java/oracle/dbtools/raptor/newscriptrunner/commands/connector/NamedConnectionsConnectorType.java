/*
 * Connector type selected as STORE (short form ST) that builds a NamedConnectionsConnector from a
 * saved connection name. It accepts the name together with user, password, role and edition
 * properties, and its selector is not mandatory. While parsing it checks that the name is present,
 * refers to a saved definition, and is not combined with a connect string.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.Connector;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorArgs;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ParseConnectionSpecArgs;

public class NamedConnectionsConnectorType extends StandardFormConnectorType
{
  private static final String SHORT_NAME = "ST";

  final static String STORE = "STORE";

  public NamedConnectionsConnectorType()
  {
    // The trailing false is passed to StandardFormConnectorType unchanged.
    super(createSelectorProperty(STORE, SHORT_NAME), false);
    addProperty(NamedConnectionProperty.NAME);
    addProperty(UserProperty.USER);
    addProperty(PasswordProperty.PASSWORD);
    addProperty(RoleProperty.ROLE);
    addProperty(EditionProperty.EDITION);
  }

  @Override
  public void parseConnectionSpec(ParseConnectionSpecArgs args)
  {
    // The checks form an else-if chain, so at most one error is added, in this order: missing
    // name, unknown name, then a name given together with a connect spec.
    String name = args.getPropertyValue(NamedConnectionProperty.NAME);
    if (!ModelUtil.hasLength(name)) {
      args.addError("Connection name required");
    } else if (NamedConnectionsConnector.lookupDefinition(name) == null) {
      args.addError("Unknown connection " + name);
    } else if (ModelUtil.hasLength(args.getConnectionSpec())) {
      args.addError("Connection spec cannot be used with connection name");
    }
  }

  @Override
  public String getName()
  {
    return STORE;
  }

  @Override
  public String getShortName()
  {
    return SHORT_NAME;
  }

  @Override
  protected boolean isSelectorMandatory()
  {
    return false;
  }

  @Override
  public Connector createConnector(ConnectorArgs args)
  {
    return new NamedConnectionsConnector(args);
  }

}
