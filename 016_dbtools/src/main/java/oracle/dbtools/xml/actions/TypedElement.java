/*
 * Common view of items and folders that ActionFile groups by type.
 */
package oracle.dbtools.xml.actions;

public interface TypedElement {
	public String getType();
	public String getGlobalResource();
}
