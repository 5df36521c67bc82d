/*
 * Read-only view of a handler parameter, with a Builder. StaticModulesServlet passes name,
 * aliasing, kind and access on to the resource generator and maps type to a Java class, using
 * String when the name is not recognized.
 */
package oracle.dbtools.rest.resource.modules.xml;

import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;
import oracle.dbtools.rest.resource.modules.ResourceParameter;

/**
 * A bind parameter of a handler of an XML resource module.
 */
public interface XMLResourceParameter {
	ParameterAccess access();

	String aliasing();

	ResourceGeneratorParameter.Kind kind();

	String name();

	/**
	 * @return the type name, e.g. <code>String</code>
	 */
	String type();

	ResourceParameter.TypeSystem typeSystem();

	interface Builder {
		Builder access(ParameterAccess access);

		Builder aliasing(String aliasing);

		Builder kind(ResourceGeneratorParameter.Kind kind);

		Builder typeSystem(ResourceParameter.TypeSystem typeSystem);

		Builder name(String name);

		Builder type(String type);

		XMLResourceParameter build();
	}
}
