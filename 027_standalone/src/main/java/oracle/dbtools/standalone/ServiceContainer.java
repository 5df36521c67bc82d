/*
 * Builds and hands out plug-in service instances by reflection, answering the plug-in API's
 * instance and type lookups. A Registry, built once and shared by a root container and its
 * children, lists the service classes under each type they are offered as, sorted by priority.
 * make resolves each constructor parameter through argument, which draws on given instances, named
 * values, suppliers, configuration, setting defaults and other services, and calls make again for
 * each dependency. Instances are cached per container, application-scoped ones in the root, and
 * lookups of given instances and named values walk from a child up through its parents. A
 * per-thread stack of the classes being built turns dependency cycles into
 * TypeDependencyNotAvailableException, which canMake reports as false.
 */
package oracle.dbtools.standalone;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.function.Supplier;
import java.util.stream.Stream;

import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.di.InstanceLocator;
import oracle.dbtools.plugin.api.di.InstanceProvider;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.types.TypeDependencyNotAvailableException;
import oracle.dbtools.plugin.api.types.TypeLocator;
import oracle.dbtools.plugin.api.types.TypeProvider;
import oracle.dbtools.plugin.api.types.TypeQualifier;
import oracle.dbtools.plugin.api.types.TypeReflection;

/**
 * The plainest container of the plug-in services. It knows the classes marked {@link Provides}
 * (found in packages of the class path, or given), and makes them through their
 * {@link Inject} constructor (or a constructor without parameters):
 * <ul>
 * <li>a parameter of type <code>Iterable&lt;T&gt;</code> gets every service offered as T that can be made;</li>
 * <li>a {@link Named} parameter gets the named value given to the container, else the configuration's
 * value of that name, else the default of a {@link ConfigurationSetting} field of that name;</li>
 * <li>any other parameter gets a given instance of its type, else the service offered as its type with
 * the highest {@link Priority}, else an instance the container holds of that type, else, for a concrete
 * class, an instance of that class;</li>
 * <li>an {@link Optional} parameter gets <code>null</code> when nothing fits; else the service cannot be made.</li>
 * </ul>
 * A service marked {@link ApplicationScoped} is made once; others once per request container
 * ({@link #child()}).
 */
public final class ServiceContainer implements InstanceLocator, TypeLocator {
	/**
	 * The container this one was made from by child(), or null for the root; lookups of given
	 * values walk up this chain, and application-scoped instances live at its end.
	 */
	private final ServiceContainer parent;
	private final Registry registry;
	/**
	 * Instances by the exact class key they were given or made under: given instances, cached
	 * supplier results and made services, plus this container under ServiceContainer.class.
	 */
	private final Map<Class<?>, Object> instances = new ConcurrentHashMap<>();
	private final Map<String, Object> named = new ConcurrentHashMap<>();
	/**
	 * Keys are either a Class, for supplier(), or a String of "named:" plus the name, for
	 * namedSupplier(), so the two kinds never collide.
	 */
	private final Map<Object, Supplier<?>> suppliers = new ConcurrentHashMap<>();
	/**
	 * Holds the classes this thread is building in this container, innermost on top; make uses it
	 * to detect a class that needs itself.
	 */
	private final ThreadLocal<Deque<Class<?>>> making = ThreadLocal.withInitial(ArrayDeque::new);

	private ServiceContainer(ServiceContainer parent, Registry registry) {
		this.parent = parent;
		this.registry = registry;
		// Lets a service take ServiceContainer as a constructor parameter and receive the
		// container that builds it, which is the root for application-scoped services.
		instances.put(ServiceContainer.class, this);
	}

	/**
	 * @param classes the service classes
	 */
	public static ServiceContainer of(Collection<Class<?>> classes) {
		return new ServiceContainer(null, new Registry(classes));
	}

	/**
	 * @param packages packages whose classes marked {@link Provides} are the services, e.g. <code>oracle.dbtools.auth</code>
	 */
	public static ServiceContainer scan(ClassLoader loader, String... packages) throws IOException {
		List<Class<?>> classes = new ArrayList<>();
		for (String pkg : packages) {
			for (String name : classNames(loader, pkg)) {
				try {
					// Loads without initializing, so the static initializers of classes that are
					// not services do not run just to check the annotation.
					Class<?> type = Class.forName(name, false, loader);
					if (type.isAnnotationPresent(Provides.class)) {
						classes.add(type);
					}
				} catch (ClassNotFoundException | LinkageError e) {
					// a class that cannot be loaded cannot be a service
				}
			}
		}
		return of(classes);
	}

	/**
	 * @return a container of one request: it makes its own instances of the services that are not
	 *         application scoped and shares the others with this one
	 */
	public ServiceContainer child() {
		// The child shares the registry, so priorities and setting defaults are the same; its
		// caches start empty apart from itself.
		return new ServiceContainer(this, registry);
	}

	/**
	 * Gives the instance for its type, its class's types and interfaces.
	 */
	public <T> ServiceContainer instance(Class<? super T> type, T instance) {
		// Stored under this key only; a lookup for another type the instance also has finds it
		// only through the scan of all held instances in instanceOf.
		instances.put(type, instance);
		return this;
	}

	/**
	 * Gives the instance of the type the supplier makes when it is first needed.
	 */
	public <T> ServiceContainer supplier(Class<T> type, Supplier<? extends T> supplier) {
		suppliers.put(type, supplier);
		return this;
	}

	/**
	 * Gives the {@link Named} value the supplier makes when it is first needed.
	 */
	public ServiceContainer namedSupplier(String name, Supplier<?> supplier) {
		suppliers.put("named:" + name, supplier);
		return this;
	}

	/**
	 * Gives a {@link Named} value.
	 */
	public ServiceContainer named(String name, Object value) {
		named.put(name, value);
		return this;
	}

	// ---------------------------------------------------------------- TypeLocator

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public <T> Set<TypeReflection<? extends T>> selectType(TypeQualifier<T> qualifier) {
		// A LinkedHashSet keeps the registry's highest-priority-first order.
		Set<TypeReflection<? extends T>> types = new LinkedHashSet<>();
		for (Class<?> type : registry.classes(qualifier)) {
			types.add(new Reflection(type));
		}
		return types;
	}

	// ---------------------------------------------------------------- InstanceLocator

	@Override
	public <T> InstanceProvider<T> select(TypeQualifier<T> qualifier) {
		return new Provider<>(qualifier);
	}

	private final class Provider<T> implements InstanceProvider<T> {
		private final TypeQualifier<T> qualifier;

		Provider(TypeQualifier<T> qualifier) {
			this.qualifier = qualifier;
		}

		@Override
		public boolean isAvailable() {
			// first() tries to make each candidate, so asking whether a service is available can
			// construct and cache it.
			return given(qualifier.type()) != null || first() != null;
		}

		@Override
		public boolean dependenciesSatisfied() {
			return isAvailable();
		}

		@Override
		public T get() {
			T given = given(qualifier.type());
			if (given != null) {
				return given;
			}
			Class<?> type = first();
			if (type == null) {
				throw new TypeDependencyNotAvailableException("No service of " + qualifier);
			}
			// make returns the instance that first() already built and cached, so the service is
			// not constructed twice.
			return qualifier.type().cast(make(type));
		}

		/**
		 * Returns the highest-priority registered class that can be made now, or null when none
		 * can; a class that fails is skipped, not reported.
		 */
		private Class<?> first() {
			for (Class<?> type : registry.classes(qualifier)) {
				if (canMake(type)) {
					return type;
				}
			}
			return null;
		}

		@Override
		public Iterator<T> iterator() {
			// The given instance comes first, then each makeable registered class in priority
			// order; an object already in the list, such as a given instance that make also
			// returns for the same class, is added once.
			List<T> all = new ArrayList<>();
			T given = given(qualifier.type());
			if (given != null) {
				all.add(given);
			}
			for (Class<?> type : registry.classes(qualifier)) {
				if (canMake(type)) {
					Object made = make(type);
					if (!all.contains(made)) {
						all.add(qualifier.type().cast(made));
					}
				}
			}
			return all.iterator();
		}
	}

	@SuppressWarnings("unchecked")
	private <T> T given(Class<T> type) {
		// Checks this container first, then each parent, so a child's value hides a parent's; at
		// each level an eager instance wins over a supplier, and the supplier's result is cached
		// on the level that holds it.
		for (ServiceContainer c = this; c != null; c = c.parent) {
			Object exact = c.instances.get(type);
			if (exact == null && c.suppliers.containsKey(type)) {
				exact = c.supplied(type, type);
			}
			if (exact != null) {
				return (T) exact;
			}
		}
		return null;
	}

	/**
	 * @return the supplier's value, made once and kept as an instance (or named value)
	 */
	private synchronized Object supplied(Object key, Class<?> type) {
		// Re-checked under the container's lock so threads racing on one container do not both run
		// the supplier; named keys carry the prefix, which is stripped to find the name.
		Object made = type != null ? instances.get(type) : named.get(((String) key).substring("named:".length()));
		if (made != null) {
			return made;
		}
		Supplier<?> supplier = suppliers.get(key);
		// A null result is not cached, so the supplier is asked again on the next lookup.
		made = supplier == null ? null : supplier.get();
		if (made != null) {
			if (type != null) {
				instances.put(type, made);
			} else {
				named.put(((String) key).substring("named:".length()), made);
			}
		}
		return made;
	}

	// ---------------------------------------------------------------- making instances

	private final class Reflection<T> implements TypeReflection<T> {
		private final Class<T> type;

		Reflection(Class<T> type) {
			this.type = type;
		}

		@Override
		public Class<T> type() {
			return type;
		}

		@Override
		public Instantiator<T> instantiator() {
			return () -> type;
		}

		@Override
		public TypeProvider<T> using(InstanceLocator locator) {
			// Any other kind of locator is ignored and this reflection's own container builds the
			// instance.
			ServiceContainer container = locator instanceof ServiceContainer ? (ServiceContainer) locator
					: ServiceContainer.this;
			return new TypeProvider<T>() {
				@Override
				public boolean dependenciesSatisfied() {
					return container.canMake(type);
				}

				@Override
				public T get() {
					return type.cast(container.make(type));
				}
			};
		}

		@Override
		public boolean equals(Object obj) {
			// Equality by class alone, so selectType's set holds each class once.
			return obj instanceof Reflection && ((Reflection<?>) obj).type.equals(type);
		}

		@Override
		public int hashCode() {
			return type.hashCode();
		}

		@Override
		public String toString() {
			return type.getName();
		}
	}

	/**
	 * @return whether an instance of the class can be made now
	 */
	boolean canMake(Class<?> type) {
		// Tests by building: on success the instance stays cached and a later make returns it;
		// only TypeDependencyNotAvailableException counts as failure, other exceptions reach the
		// caller.
		try {
			make(type);
			return true;
		} catch (TypeDependencyNotAvailableException e) {
			return false;
		}
	}

	/**
	 * @return the instance of the class for this container, made on first use
	 * @throws TypeDependencyNotAvailableException when it cannot be made
	 */
	Object make(Class<?> type) {
		boolean applicationScoped = type.isAnnotationPresent(ApplicationScoped.class);
		// An application-scoped class is cached and built in the root, so every child shares one
		// instance and its dependencies resolve from the root, never from a request's own values;
		// other classes are cached in this container only.
		ServiceContainer owner = applicationScoped ? root() : this;
		Object existing = owner.instances.get(type);
		if (existing != null) {
			return existing;
		}
		Deque<Class<?>> stack = making.get();
		// Example: A needs B and B needs A; make(A) pushes A, building A calls make(B), which
		// pushes B, and B's constructor reaches make(A), finds A on the stack and fails instead of
		// recursing forever.
		if (stack.contains(type)) {
			throw new TypeDependencyNotAvailableException("Dependency cycle: " + stack + " -> " + type.getName());
		}
		stack.push(type);
		try {
			Object made = owner.construct(type);
			// Construction runs without a lock, so two threads may both build the class;
			// putIfAbsent keeps the first stored and both callers return that one.
			Object raced = owner.instances.putIfAbsent(type, made);
			return raced == null ? made : raced;
		} finally {
			// Popped even on failure so a failed attempt does not look like a cycle on the next
			// try.
			stack.pop();
		}
	}

	private ServiceContainer root() {
		ServiceContainer c = this;
		while (c.parent != null) {
			c = c.parent;
		}
		return c;
	}

	private Object construct(Class<?> type) {
		if (type.isInterface() || Modifier.isAbstract(type.getModifiers())) {
			throw new TypeDependencyNotAvailableException(type.getName() + " cannot be instantiated");
		}
		Constructor<?> constructor = constructor(type);
		Type[] parameters = constructor.getGenericParameterTypes();
		Annotation[][] annotations = constructor.getParameterAnnotations();
		Object[] arguments = new Object[parameters.length];
		for (int i = 0; i < parameters.length; i++) {
			// Every argument is resolved before the constructor runs, so a missing dependency
			// fails without creating a partly built object.
			arguments[i] = argument(type, parameters[i], annotations[i]);
		}
		try {
			constructor.setAccessible(true);
			return constructor.newInstance(arguments);
		} catch (InvocationTargetException e) {
			// The constructor's own exception is unwrapped and rethrown as the checked type, so
			// canMake also counts a constructor that throws as not makeable.
			throw new TypeDependencyNotAvailableException(type.getName() + " failed: " + e.getCause(), e.getCause());
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new TypeDependencyNotAvailableException(type.getName() + " failed: " + e, e);
		}
	}

	private static Constructor<?> constructor(Class<?> type) {
		Constructor<?> noArguments = null;
		// getDeclaredConstructors has no defined order, so with several @Inject constructors which
		// one wins is not fixed; with none, the no-argument one is used even if private.
		for (Constructor<?> c : type.getDeclaredConstructors()) {
			if (c.isAnnotationPresent(Inject.class)) {
				return c;
			}
			if (c.getParameterCount() == 0) {
				noArguments = c;
			}
		}
		if (noArguments == null) {
			throw new TypeDependencyNotAvailableException(type.getName() + " has no @Inject constructor");
		}
		return noArguments;
	}

	private Object argument(Class<?> owner, Type parameter, Annotation[] annotations) {
		boolean optional = false;
		String name = null;
		for (Annotation a : annotations) {
			optional |= a instanceof Optional;
			if (a instanceof Named) {
				name = ((Named) a).value();
			}
		}
		Class<?> raw = raw(parameter);
		Object value;
		if (name != null) {
			value = namedValue(name, raw);
		} else if (raw == Iterable.class || raw == Collection.class || raw == List.class) {
			// Only the raw class of the first type argument is used; a wildcard or type variable
			// resolves to Object.
			Class<?> element = raw(((ParameterizedType) parameter).getActualTypeArguments()[0]);
			List<Object> all = new ArrayList<>();
			select(TypeQualifier.provides(element)).forEach(all::add);
			value = all;
		} else {
			value = instanceOf(raw);
		}
		if (value == null && !optional) {
			throw new TypeDependencyNotAvailableException(
					owner.getName() + " needs " + (name == null ? raw.getName() : "the setting " + name));
		}
		// An optional primitive cannot take null, so it still fails.
		if (value == null && raw.isPrimitive()) {
			throw new TypeDependencyNotAvailableException(owner.getName() + " needs " + name);
		}
		return value;
	}

	/**
	 * Resolves an unnamed parameter in this order: a given or supplied instance under this exact
	 * key, the highest-priority registered service that can be made, any held instance of the type
	 * in this container or a parent, then the class itself when concrete.
	 */
	private Object instanceOf(Class<?> type) {
		Object given = given(type);
		if (given != null) {
			return given;
		}
		for (Class<?> candidate : registry.classes(TypeQualifier.provides(type))) {
			if (canMake(candidate)) {
				// canMake has just built and cached it, so make returns that same instance.
				return make(candidate);
			}
		}
		for (ServiceContainer c = this; c != null; c = c.parent) {
			// Map iteration order is unspecified, so when several held instances fit, any one of
			// them may be returned.
			for (Object instance : c.instances.values()) {
				if (type.isInstance(instance)) {
					return instance;
				}
			}
		}
		// Unregistered concrete classes are built directly, but not JDK classes under java. or
		// javax., so a String or HashMap parameter is never constructed this way.
		if (!type.isInterface() && !Modifier.isAbstract(type.getModifiers()) && !type.isPrimitive()
				&& !type.getName().startsWith("java.") && !type.getName().startsWith("javax.") && canMake(type)) {
			return make(type);
		}
		return null;
	}

	/**
	 * Named values and named suppliers from this container up through its parents come first, then
	 * the given Configuration, then the default of a static setting field; the first non-null one
	 * is converted to the parameter's type.
	 */
	private Object namedValue(String name, Class<?> type) {
		for (ServiceContainer c = this; c != null; c = c.parent) {
			Object value = c.named.get(name);
			if (value == null && c.suppliers.containsKey("named:" + name)) {
				value = c.supplied("named:" + name, null);
			}
			if (value != null) {
				return convert(value, type);
			}
		}
		Configuration conf = given(Configuration.class);
		String text = conf == null ? null : conf.get(name);
		if (text != null) {
			return convert(text, type);
		}
		ConfigurationSetting setting = registry.settings.get(name);
		return setting == null || setting.defaultValue() == null ? null : convert(setting.defaultValue(), type);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object convert(Object value, Class<?> type) {
		Class<?> boxed = box(type);
		if (boxed.isInstance(value)) {
			return value;
		}
		// Example: the value "8080" for an int parameter boxes to Integer, is not an Integer
		// already, and becomes Integer.valueOf("8080"), that is 8080.
		String text = value.toString().trim();
		if (boxed == String.class) {
			return text;
		}
		if (boxed == Boolean.class) {
			// Boolean.valueOf gives true only for "true" in any letter case; any other text gives
			// false.
			return Boolean.valueOf(text);
		}
		if (boxed == Integer.class) {
			// Malformed text throws NumberFormatException here rather than
			// TypeDependencyNotAvailableException.
			return Integer.valueOf(text);
		}
		if (boxed == Long.class) {
			return Long.valueOf(text);
		}
		if (boxed == Path.class) {
			return Paths.get(text);
		}
		if (boxed.isEnum()) {
			// Enum constants match by upper-cased name, so " debug " becomes DEBUG.
			return Enum.valueOf((Class<Enum>) boxed, text.toUpperCase());
		}
		throw new TypeDependencyNotAvailableException("Cannot make a " + type.getName() + " of " + text);
	}

	/**
	 * Only boolean, int and long are boxed; other primitives stay as they are, and convert has no
	 * case for them.
	 */
	private static Class<?> box(Class<?> type) {
		if (type == boolean.class) {
			return Boolean.class;
		}
		if (type == int.class) {
			return Integer.class;
		}
		if (type == long.class) {
			return Long.class;
		}
		return type;
	}

	private static Class<?> raw(Type type) {
		if (type instanceof Class) {
			return (Class<?>) type;
		}
		if (type instanceof ParameterizedType) {
			return (Class<?>) ((ParameterizedType) type).getRawType();
		}
		// Type variables, wildcards and generic array types fall back to Object.
		return Object.class;
	}

	// ---------------------------------------------------------------- registry

	/**
	 * The service classes by the types they are offered as, highest priority first, and the
	 * settings they declare.
	 */
	private static final class Registry {
		private final Map<Class<?>, List<Class<?>>> offered = new HashMap<>();
		private final Map<String, ConfigurationSetting> settings = new HashMap<>();

		Registry(Collection<Class<?>> classes) {
			for (Class<?> type : classes) {
				Provides provides = type.getAnnotation(Provides.class);
				Set<Class<?>> as = new LinkedHashSet<>();
				if (provides != null && provides.value().length > 0) {
					Collections.addAll(as, provides.value());
				} else {
					supertypes(type, as);
				}
				as.add(type);
				for (Class<?> t : as) {
					offered.computeIfAbsent(t, k -> new ArrayList<>()).add(type);
				}
				readSettings(type);
			}
			for (List<Class<?>> list : offered.values()) {
				// List.sort is stable, so equal priorities keep the order the classes were given;
				// example: A with @Priority(10) and B without one (0), both offered as X, give X
				// -> [A, B].
				list.sort((a, b) -> Integer.compare(priority(b), priority(a)));
			}
		}

		private static void supertypes(Class<?> type, Set<Class<?>> into) {
			for (Class<?> t = type; t != null && t != Object.class; t = t.getSuperclass()) {
				into.add(t);
				interfaces(t, into);
			}
		}

		private static void interfaces(Class<?> type, Set<Class<?>> into) {
			for (Class<?> i : type.getInterfaces()) {
				// add returns false for an interface already seen, so a shared superinterface is
				// walked once.
				if (into.add(i)) {
					interfaces(i, into);
				}
			}
		}

		private static int priority(Class<?> type) {
			Priority priority = type.getAnnotation(Priority.class);
			return priority == null ? 0 : priority.value();
		}

		private void readSettings(Class<?> type) {
			for (Field field : type.getDeclaredFields()) {
				Named name = field.getAnnotation(Named.class);
				if (name != null && Modifier.isStatic(field.getModifiers())
						&& field.getType() == ConfigurationSetting.class) {
					try {
						field.setAccessible(true);
						// Reading the static field initializes the class; a later class with a
						// setting of the same name replaces the earlier one.
						settings.put(name.value(), (ConfigurationSetting) field.get(null));
					} catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
						// a setting that cannot be read has no default
					}
				}
			}
		}

		/**
		 * An exact qualifier yields its own type even when no service class is registered as it;
		 * otherwise the shared sorted list is returned, which callers only read.
		 */
		List<Class<?>> classes(TypeQualifier<?> qualifier) {
			if (qualifier.exact()) {
				return Collections.singletonList(qualifier.type());
			}
			return offered.getOrDefault(qualifier.type(), Collections.emptyList());
		}
	}

	// ---------------------------------------------------------------- class path scanning

	private static Set<String> classNames(ClassLoader loader, String pkg) throws IOException {
		String folder = pkg.replace('.', '/');
		Set<String> names = new LinkedHashSet<>();
		// A package may span several roots, such as folders and jars; each is scanned, and the set
		// drops names found twice.
		Enumeration<URL> roots = loader.getResources(folder);
		while (roots.hasMoreElements()) {
			URL root = roots.nextElement();
			if ("file".equals(root.getProtocol())) {
				try {
					Path base = Paths.get(root.toURI());
					try (Stream<Path> files = java.nio.file.Files.walk(base)) {
						files.filter(p -> p.toString().endsWith(".class")).forEach(p -> {
							// Subfolders are walked too, so subpackages are included; example:
							// base oracle/dbtools/auth and file sub/A.class give sub.A.class, then
							// oracle.dbtools.auth.sub.A.
							String relative = base.relativize(p).toString().replace(File.separatorChar, '.');
							names.add(pkg + "." + relative.substring(0, relative.length() - ".class".length()));
						});
					}
				} catch (URISyntaxException e) {
					throw new IOException(e);
				}
			} else if ("jar".equals(root.getProtocol())) {
				URLConnection connection = root.openConnection();
				if (connection instanceof JarURLConnection) {
					JarFile jar = ((JarURLConnection) connection).getJarFile();
					for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements();) {
						String entry = entries.nextElement().getName();
						// Nested entries match as well, so subpackages and inner classes such as
						// Outer$Inner are listed; roots with other URL protocols are not scanned.
						if (entry.startsWith(folder + "/") && entry.endsWith(".class")) {
							names.add(entry.substring(0, entry.length() - ".class".length()).replace('/', '.'));
						}
					}
				}
			}
		}
		return names;
	}

	@Override
	public String toString() {
		Map<String, Integer> sizes = new LinkedHashMap<>();
		sizes.put("offered types", registry.offered.size());
		sizes.put("instances", instances.size());
		return "ServiceContainer " + sizes;
	}
}
