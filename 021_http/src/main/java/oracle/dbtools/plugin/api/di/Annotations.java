/*
 * Builds annotation instances at run time by collecting member values in a Builder and backing the
 * result with a dynamic proxy. build resolves each member to its set value or its declared
 * default. The proxy answers annotationType, equals, hashCode and toString itself, and returns a
 * member's value for any other call. Array values are copied on each read, so changing a returned
 * array never changes later reads.
 */
package oracle.dbtools.plugin.api.di;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Creates annotation instances at run time.
 */
public final class Annotations {

	public <A extends Annotation> Builder<A> create(Class<A> type) {
		return new Builder<>(type);
	}

	/**
	 * Sets the annotation's members; a member not set takes its declared default.
	 */
	public static final class Builder<A extends Annotation> {
		private final Class<A> type;
		private final Map<String, Object> properties = new LinkedHashMap<>();

		private Builder(Class<A> type) {
			this.type = type;
		}

		public Builder<A> property(String name, Object value) {
			try {
				// Checks only that a member of that name exists, not the value's type, so a
				// mismatch shows up as a ClassCastException when the member is read.
				type.getMethod(name);
			} catch (NoSuchMethodException e) {
				throw new IllegalArgumentException(type.getName() + " has no member " + name);
			}
			properties.put(name, value);
			return this;
		}

		/**
		 * @throws IllegalStateException when a member without default is not set
		 */
		public A build() {
			Map<String, Object> values = new LinkedHashMap<>();
			// Only the elements the annotation type declares are listed, so methods inherited from
			// Annotation never enter the map.
			for (Method member : type.getDeclaredMethods()) {
				Object value = properties.containsKey(member.getName()) ? properties.get(member.getName())
						: member.getDefaultValue();
				// An explicitly set null fails too, so property("name", null) makes build throw.
				if (value == null) {
					throw new IllegalStateException(type.getName() + "." + member.getName() + " is not set");
				}
				values.put(member.getName(), value);
			}
			Object proxy = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
					(self, method, args) -> {
						switch (method.getName()) {
						case "annotationType":
							return type;
						case "hashCode":
							// equals and hashCode follow the Annotation contract, so a built
							// instance can equal an annotation read from a class.
							return hashCode(values);
						case "equals":
							return equal(values, args[0]);
						case "toString":
							return "@" + type.getName() + values;
						default:
							// Each read of an array member returns a fresh copy.
							return copy(values.get(method.getName()));
						}
					});
			return type.cast(proxy);
		}

		private static Object copy(Object value) {
			if (value != null && value.getClass().isArray()) {
				int length = Array.getLength(value);
				Object copy = Array.newInstance(value.getClass().getComponentType(), length);
				System.arraycopy(value, 0, copy, 0, length);
				return copy;
			}
			return value;
		}

		// as java.lang.annotation.Annotation.hashCode defines it
		private static int hashCode(Map<String, Object> values) {
			int hash = 0;
			for (Map.Entry<String, Object> entry : values.entrySet()) {
				Object value = entry.getValue();
				// For an array, deepHashCode of a one-element wrapper is 31 plus the array's
				// element-wise hash, so subtracting 31 leaves the hash the contract asks for.
				int valueHash = value.getClass().isArray() ? Arrays.deepHashCode(new Object[] { value }) - 31
						: value.hashCode();
				// Each member adds 127 times its name's hash, XOR its value's hash, and summing
				// makes the result independent of member order.
				hash += (127 * entry.getKey().hashCode()) ^ valueHash;
			}
			return hash;
		}

		private boolean equal(Map<String, Object> values, Object other) {
			// Anything that is not an instance of the annotation type, null included, is unequal.
			if (!type.isInstance(other)) {
				return false;
			}
			try {
				for (Map.Entry<String, Object> entry : values.entrySet()) {
					Object theirs = type.getMethod(entry.getKey()).invoke(other);
					// Wrapping both sides in one-element arrays lets deepEquals compare primitive
					// arrays, object arrays and plain values alike.
					if (!Arrays.deepEquals(new Object[] { entry.getValue() }, new Object[] { theirs })) {
						return false;
					}
				}
				return true;
			} catch (ReflectiveOperationException e) {
				// An instance whose member read throws counts as unequal rather than failing.
				return false;
			}
		}
	}
}
