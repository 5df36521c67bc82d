/*
 * Turns a Typesafe Config into an implementation of a getter-only interface by reading every value
 * once, up front. createProxy first checks the interface's getter names, parameters and return
 * types recursively. It then calls each declared instance getter on a temporary proxy whose
 * InternalConfigProxy handler parses the value from the Config, covering leaf types, enums, lists,
 * maps and nested interfaces. The results are stored by method name in an immutable map, and the
 * returned handler answers every later call from that map. As a result, parse and type errors
 * surface when the proxy is built, not when a getter is first used.
 */
package com.oracle.pic.commons.configuration;

import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.oracle.pic.commons.configuration.exception.ConfigurationException;
import com.oracle.pic.commons.configuration.exception.ConfigurationParseException;
import com.oracle.pic.commons.configuration.exception.InvalidConfigurationMethodException;
import com.oracle.pic.commons.configuration.exception.InvalidConfigurationReturnTypeException;
import com.oracle.pic.commons.configuration.exception.MissingConfigurationException;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigException;
import com.typesafe.config.ConfigValue;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An implementation of {@link InvocationHandler} that can be used to create a JDK dynamic proxy instance that
 * implements an interface with getter methods of any return types.
 * <p>
 * The implementation is minimal: It eagerly calls all getter methods to extract data from the config file, and
 * then extracts them from a map upon proxy method invocation.
 */
public class TypeSafeConfigProxy implements InvocationHandler {

    private static final Logger log = LoggerFactory.getLogger(TypeSafeConfigProxy.class);

    /**
     * Keyed by getter method name. An empty Optional records a getter whose loaded value, from the
     * Config or a default method, was null, because the Guava immutable map cannot hold nulls.
     */
    private final ImmutableMap<String, Optional<Object>> configObjects;
    /**
     * Used only to name the interface in the error raised by invoke.
     */
    private final Class<?> configClass;

    private TypeSafeConfigProxy(Class<?> serviceConfig, ImmutableMap<String, Optional<Object>> configObjects) {
        this.configObjects = configObjects;
        this.configClass = serviceConfig;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // A missing entry means the method was not among those read by createProxy, which are the
        // non-static methods declared directly on configClass.
        Object object = configObjects.get(method.getName());
        if (object == null) {
            throw new IllegalStateException("Configulator screwed up, config value was not loaded for: "
                    + method.getName() + " of " + configClass.getSimpleName());
        }
        // Unwraps the stored Optional, giving null for a getter whose loaded value was null.
        return configObjects.get(method.getName()).orElse(null);
    }

    public static TypeSafeConfigProxy createProxy(Class<?> configClass, Config config) {
        // Create an internal proxy and call the methods of it.
        Object proxy = Proxy.newProxyInstance(configClass.getClassLoader(),
                new Class<?>[]{configClass},
                new InternalConfigProxy(configClass, config));

        // Runs before any getter is invoked, so a non-get method, a getter with parameters or an
        // unsupported return type aborts creation before the Config is read.
        validateInterface(configClass);

        ImmutableMap.Builder<String, Optional<Object>> mapBuilder = ImmutableMap.builder();
        // Each getter is called exactly once on the internal proxy, which parses its value. A
        // getter returning an interface calls createProxy recursively, so the whole tree of nested
        // configs is loaded here.
        for (Method method : getInstanceMethods(configClass)) {
            try {
                // Reflective invocation wraps whatever the handler throws, hence the root-cause
                // unwrapping in the catch below.
                Object obj = method.invoke(proxy);
                // ImmutableMap rejects null values, so a null is stored as an empty Optional and
                // turned back into null by invoke.
                Optional<Object> valObj = Optional.ofNullable(obj);
                mapBuilder.put(method.getName(), valObj);
            } catch (Throwable e) {
                Throwable t = Throwables.getRootCause(e);
                if (t instanceof ConfigurationException) {
                    // internal proxy method will throw a ConfigurationException if a value needed to be parsed somehow
                    throw (ConfigurationException) t;
                } else {
                    // we shouldn't really get here assuming the internal proxy threw correctly typed exceptions
                    throw new ConfigurationException(t);
                }
            }
        }
        // The result is only a handler, not a proxy. Callers pass it to Proxy.newProxyInstance for
        // the same interface, as parseObject does for nested configs.
        return new TypeSafeConfigProxy(configClass, mapBuilder.build());
    }

    /**
     * Validates a method of our configuration, the concept is an intermediate return object
     *
     * @param configClass the root class
     * @param method      the method call that we are currently looking at
     * @param returnType  the type of the object, since the method may return a generified type, we must store the type
     *                    of the return object rather than just the type of the method
     */
    private static void validateObject(Class<?> configClass, Method method, Type returnType) {
        // Stays null for a non-generic type, which lets the branches below tell a raw Map or List
        // apart from a parameterized one.
        Type[] parameterTypes = null;
        Type rawType = returnType;
        if (returnType instanceof ParameterizedType) {
            ParameterizedType paraType = (ParameterizedType) returnType;
            rawType = paraType.getRawType();
            parameterTypes = paraType.getActualTypeArguments();
        }
        // Only the exact raw types Map and List count as collections. A class such as HashMap
        // falls to the last branch and fails the invocationMap lookup.
        if (rawType == Map.class) {
            validateMapReturnType(configClass, method, returnType, parameterTypes);
        } else if (rawType == List.class) {
            validateListReturnType(configClass, method, returnType, parameterTypes);
        } else {
            if (parameterTypes != null) {
                // Only Map and List may be generic
                throw new InvalidConfigurationReturnTypeException(configClass, returnType, method);
            }
            // A nested interface is validated recursively, with itself reported as the root class
            // in any error.
            if (((Class<?>) rawType).isInterface()) {
                validateInterface((Class<?>) rawType);
            } else if (((Class<?>) rawType).isEnum()) {
                // enums are always accepted
            } else if (null == InternalConfigProxy.invocationMap.get(rawType)) {
                // Anything else must be a leaf type with a Config getter in invocationMap, such as
                // int or String. A type like Float or short is rejected here.
                throw new InvalidConfigurationReturnTypeException(configClass, returnType, method);
            }
        }
    }

    private static void validateMapReturnType(Class<?> configClass, Method method, Type originalType,
            Type[] parameterTypes) {
        // A raw Map has no type arguments, so parameterTypes is null and the method is rejected.
        if (parameterTypes == null || parameterTypes.length != 2) {
            throw new InvalidConfigurationReturnTypeException(configClass, originalType, method);
        }
        Type keyType = parameterTypes[0];
        // Keys must be String or an enum class, matching how parseMap reads each entry's key path
        // with parseObject.
        if (keyType != String.class && !(keyType instanceof Class && ((Class<?>) keyType).isEnum())) {
            throw new InvalidConfigurationReturnTypeException(configClass, originalType, method);
        }
        // The value type is checked recursively, so Map<String, List<Integer>> checks List and
        // then Integer.
        validateObject(configClass, method, parameterTypes[1]);
    }

    private static void validateListReturnType(Class<?> configClass, Method method, Type originalType,
            Type[] parameterTypes) {
        if (parameterTypes == null || parameterTypes.length != 1) {
            throw new InvalidConfigurationReturnTypeException(configClass, originalType, method);
        }
        // The element type is checked recursively, e.g. List<Map<String, Long>> goes on to
        // validateMapReturnType.
        validateObject(configClass, method, parameterTypes[0]);
    }

    /**
     * This method validates the whole config class, ensuring that every method has an allowable structure, and
     * recursively validating any child configs or stored types.
     *
     * @param configClass the root class that we are looking at
     */
    private static void validateInterface(Class<?> configClass) {
        for (Method method : getInstanceMethods(configClass)) {
            // Default methods must also be get-prefixed, because getFieldName derives the config
            // path from that prefix when they are invoked.
            if (!method.getName().startsWith("get")) {
                throw new InvalidConfigurationMethodException(configClass, method);
            }
            if (method.getParameterCount() != 0) {
                throw new InvalidConfigurationMethodException(configClass, method);
            }
            validateObject(configClass, method, method.getGenericReturnType());
        }
    }

    /**
     * Static interface methods are dropped because they cannot be invoked through a proxy
     * instance. Default methods stay in the list.
     */
    private static Iterable<Method> getInstanceMethods(Class<?> configClass) {
        return Arrays.stream(configClass.getDeclaredMethods())
                .filter(m -> !Modifier.isStatic(m.getModifiers()))
                .collect(Collectors.toList());
    }

    /**
     * Strips the get prefix and lowercases the next character. For example, getUseCollectd becomes
     * useCollectd, and getURL becomes uRL.
     */
    private static String getFieldName(String methodName) {
        if (!methodName.startsWith("get")) {
            throw new UnsupportedOperationException(
                    "Non \"get\" methods are not supported by ConfigProxy: " + methodName);
        }
        char[] c = methodName.toCharArray();
        c[3] = Character.toLowerCase(c[3]);
        return new String(c, 3, c.length - 3);
    }

    /**
     * An internal implementation of {@link InvocationHandler} of internal proxy.
     * <p>
     * Used internally to parse config file at startup.
     */
    private static class InternalConfigProxy implements InvocationHandler {
        /**
         * Path of the key inside each map entry object, e.g. { key = a, value = 1 }.
         */
        private static final String MAP_ID_FIELD = "key";
        /**
         * Path of the value inside each map entry. parseList also wraps each list element under
         * this key so that it can be read by path.
         */
        private static final String MAP_VALUE_FIELD = "value";
        /**
         * Maps each supported leaf return type to the Config getter that takes a path.
         * validateObject uses the key set to accept leaf types, and parseObject invokes the mapped
         * method reflectively.
         */
        private static final ImmutableMap<Class, Method> invocationMap;

        static {
            try {
                invocationMap = ImmutableMap.<Class, Method>builder()
                        .put(int.class, Config.class.getDeclaredMethod("getInt", String.class))
                        .put(long.class, Config.class.getDeclaredMethod("getLong", String.class))
                        .put(double.class, Config.class.getDeclaredMethod("getDouble", String.class))
                        .put(boolean.class, Config.class.getDeclaredMethod("getBoolean", String.class))
                        .put(byte.class, Config.class.getDeclaredMethod("getBytes", String.class))
                        .put(Integer.class, Config.class.getDeclaredMethod("getInt", String.class))
                        .put(Long.class, Config.class.getDeclaredMethod("getLong", String.class))
                        .put(Double.class, Config.class.getDeclaredMethod("getDouble", String.class))
                        .put(String.class, Config.class.getDeclaredMethod("getString", String.class))
                        .put(Boolean.class, Config.class.getDeclaredMethod("getBoolean", String.class))
                        .put(Byte.class, Config.class.getDeclaredMethod("getBytes", String.class))
                        .put(Number.class, Config.class.getDeclaredMethod("getNumber", String.class))
                        .build();
            } catch (NoSuchMethodException e) {
                log.error("Configuration Problem, no method mapping exists: ", e);
                // Failing here aborts class initialization, so the error surfaces on the first
                // createProxy call.
                throw new IllegalStateException(e);
            }
        }

        /**
         * The subtree holding this interface's values. Nested interfaces get their own handler
         * over config.getConfig(fieldName).
         */
        private final Config baseConfig;
        private final Class<?> configClass;

        public InternalConfigProxy(Class<?> configClass, Config config) {
            baseConfig = config;
            this.configClass = configClass;
        }

        /**
         * We handle invoking methods for Config objects by extracting them using TypeSafeConfig interface, and
         * handling leaf type cases ourselves.
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // validateInterface has already rejected non-get methods before this handler is
            // called, so the prefix check here does not fail for validated interfaces.
            String fieldName = getFieldName(method.getName());

            // A path that is absent, or set to null in Typesafe Config, is not an error at this
            // point. callDefault runs the interface's default method, or reports a missing setting
            // if there is none.
            if (!baseConfig.hasPath(fieldName)) {
                // no value in the config, fall back to the interface's default method
                return callDefault(proxy, method, args);
            }

            // The generic return type is passed so that List and Map element types reach the
            // parsers.
            return parseObject(baseConfig, method, fieldName, method.getGenericReturnType());
        }

        /**
         * Dispatches on the raw class of returnType and recurses for list elements, map keys and
         * values, and nested interfaces. For those elements, config is a small wrapper object
         * rather than baseConfig.
         */
        private Object parseObject(Config config, Method method, String fieldName, Type returnType) throws Throwable {
            Type[] parameterTypes = null;
            Class<?> returnClass;
            if (returnType instanceof ParameterizedType) {
                ParameterizedType paraType = (ParameterizedType) returnType;
                returnClass = (Class<?>) paraType.getRawType();
                parameterTypes = paraType.getActualTypeArguments();
            } else {
                returnClass = (Class<?>) returnType;
            }

            if (returnClass == List.class) {
                return parseList(config, method, fieldName, parameterTypes);
            } else if (returnClass == Map.class) {
                return parseMap(config, method, fieldName, parameterTypes);
            } else if (returnClass.isInterface()) {
                // A nested interface gets its own eagerly loaded TypeSafeConfigProxy over the
                // sub-object at fieldName, wrapped in a real proxy, so the parent stores a
                // finished object.
                return Proxy.newProxyInstance(returnClass.getClassLoader(),
                        new Class<?>[]{returnClass},
                        createProxy(returnClass, config.getConfig(fieldName)));
            } else if (returnClass.isEnum()) {
                // Well this is unchecked because Java
                Class<? extends Enum> enumClass = (Class<? extends Enum>) returnClass;
                // Enum.valueOf needs the exact constant name, so matching is case-sensitive. An
                // unknown name throws IllegalArgumentException, which createProxy wraps in a
                // ConfigurationException.
                String value = config.getString(fieldName);
                return Enum.valueOf(enumClass, value);
            } else {
                Method configMethod;
                // The condition also assigns configMethod, which ends up as the Config getter for
                // a supported leaf type, or null.
                if (null != (configMethod = invocationMap.get(returnClass))) {
                    try {
                        Object value = configMethod.invoke(config, fieldName);
                        // Config.getBytes returns a Long, so the value is narrowed with byteValue
                        // to match a byte or Byte return type.
                        if (returnClass == byte.class || returnClass == Byte.class) {
                            return ((Number) value).byteValue();
                        }
                        return value;
                    } catch (Throwable e) {
                        Throwable t = Throwables.getRootCause(e);
                        // A value of the wrong kind, such as text for an int getter, becomes a
                        // ConfigurationParseException carrying the raw string. Other failures are
                        // rethrown unchanged.
                        if (t instanceof com.typesafe.config.ConfigException.WrongType) {
                            throw new ConfigurationParseException(configClass,
                                    method,
                                    returnClass,
                                    config.getString(fieldName));
                        } else {
                            throw t;
                        }
                    }
                } else {
                    throw new InvalidConfigurationReturnTypeException(configClass, returnClass, method);
                }
            }
        }

        /**
         * Expects fieldName to hold a list of objects, each with key and value paths. Both are
         * parsed recursively with the declared key and value types.
         */
        private Object parseMap(Config config, Method method, String fieldName, Type[] parameterTypes) throws Throwable {
            ImmutableMap.Builder mapBuilder = ImmutableMap.builder();
            Type keyType = parameterTypes[0];
            Type valueType = parameterTypes[1];
            try {
                // For example, m = [{key = a, value = 1}, {key = b, value = 2}] read as
                // Map<String, Integer> yields {a=1, b=2}.
                for (Config mapEntryConfig : config.getConfigList(fieldName)) {
                    Object id = parseObject(mapEntryConfig, method, MAP_ID_FIELD, keyType);
                    mapBuilder.put(id, parseObject(mapEntryConfig, method, MAP_VALUE_FIELD, valueType));
                }
            } catch (Throwable e) {
                Throwable t = Throwables.getRootCause(e);
                // An entry lacking its key or value is reported as a missing setting of the whole
                // getter. The getter's default method is not consulted here.
                if (t instanceof ConfigException.Missing) {
                    throw new MissingConfigurationException(configClass, method);
                } else {
                    throw t;
                }
            }
            // ImmutableMap.Builder.build throws IllegalArgumentException on duplicate keys, so two
            // entries with the same key fail the load.
            return mapBuilder.build();
        }

        private Object parseList(Config config, Method method, String fieldName, Type[] parameterTypes) throws Throwable {
            ImmutableList.Builder listBuilder = ImmutableList.builder();
            Type returnType = parameterTypes[0];
            // Each element, whatever its kind, is wrapped as a one-field object under the value
            // key so that the path-based parseObject can read it.
            for (ConfigValue listEntry : config.getList(fieldName)) {
                listBuilder.add(
                        parseObject(listEntry.atKey(MAP_VALUE_FIELD), method, MAP_VALUE_FIELD, returnType));
            }
            return listBuilder.build();
        }

        /**
         * Runs the interface's default method body on the proxy by building a private Lookup for
         * the declaring interface through Lookup's non-public constructor. unreflectSpecial then
         * calls that body directly instead of dispatching back to this handler.
         */
        private Object callDefault(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                // if the call reaches here, this should be an interface-defaulted invokable
                final Constructor<MethodHandles.Lookup> constructor = MethodHandles.Lookup.class
                    .getDeclaredConstructor(Class.class, int.class);
                if (!constructor.isAccessible()) {
                    constructor.setAccessible(true);
                }
                final Class<?> declaringClass = method.getDeclaringClass();
                return constructor
                    .newInstance(declaringClass, MethodHandles.Lookup.PRIVATE)
                    .unreflectSpecial(method, declaringClass)
                    .bindTo(proxy)
                    .invokeWithArguments(args);
            } catch (AbstractMethodError e) {
                // An AbstractMethodError is taken to mean the getter has no default body, so a
                // value absent from the config is reported as missing.
                throw new MissingConfigurationException(configClass, method);
            }
        }
    }
}
