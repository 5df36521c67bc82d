/*
 * Connect property KRB5CCNAME with short name KRB5CC that names a Kerberos credential cache;
 * matchesNull returns true and its set type is SETTABLE.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.SetType;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.StringProperty;

public enum Krb5CCNameProperty implements StringProperty {
    KRB5CCNAME;

    @Override
    public String getShortName() {
        return "KRB5CC";
    }

    @Override
    public boolean matchesNull() {
        return true;
    }

    @Override
    public SetType getSetType() {
        return SetType.SETTABLE;
    }
}
