package com.oracle.pic.commons.ssl;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.beans.ConstructorProperties;
import java.io.Closeable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import javax.net.ssl.SSLContext;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A builder to build a client object around a SSLContext. The client will get rebuilt if certificates are reloaded.
 */
public class DynamicSslContextClientBuilder {

    private final DynamicSslContextProviderConfig config;

    public static <T> DynamicSslContextClientBuilder builder(DynamicSslContextProviderConfig config) {
        return new DynamicSslContextClientBuilder(config);
    }

    /**
     * Builds a client of type clazz from the SSLContext. The SSLContext will be reloaded based on the DynamicSSLContextProviderConfig
     * provided to the builder.
     *
     * @param clazz    The desired client class
     * @param function A function which will return a client, given the SSLContext
     * @return A proxy for the client. This takes the place of the client, in your code.
     */
    public <T> T build(Class<T> clazz, BiFunction<DynamicSslContextProviderConfig, SSLContext, T> function) {
        DynamicSslContextProvider provider = new DynamicSslContextProvider();
        return build(clazz, function, provider);
    }

    /**
     * The swapping consumer is registered before initialize so that any context produced during
     * initialization reaches the proxy.
     */
    public <T> T build(Class<T> clazz, BiFunction<DynamicSslContextProviderConfig, SSLContext, T> function, DynamicSslContextProvider dynamicSslContextProvider) {
        if (dynamicSslContextProvider == null) {
            throw new IllegalStateException("DynamicSSLContextProvider is not initialized.");
        }

        ReloadingProxy<T> reloadingProxy = new ReloadingProxy<>();
        // The proxy implements only clazz, so clazz must be an interface; Proxy rejects classes
        // with IllegalArgumentException.
        T instance = simpleProxy(clazz, reloadingProxy);

        // Every new SSLContext produces a fresh client from the function, which then replaces the
        // proxy's delegate.
        Consumer<SSLContext> swappingConsumer = sslContext -> {
            T newClient = function.apply(config, sslContext);
            reloadingProxy.swap(newClient);
        };

        dynamicSslContextProvider.setSslContextChangeConsumer(swappingConsumer);
        dynamicSslContextProvider.initialize(config);

        return instance;
    }

    @SuppressWarnings("unchecked")
    private static <T> T simpleProxy(Class<? extends T> clientInterface, InvocationHandler handler) {
        Class<?>[] allInterfaces = {clientInterface};

        return (T) Proxy.newProxyInstance(clientInterface.getClassLoader(), allInterfaces, handler);
    }

    /**
     * Creates a new builder from the provided Config
     *
     * @param config config from which builder should be created
     */
    @ConstructorProperties("config")
    private DynamicSslContextClientBuilder(DynamicSslContextProviderConfig config) {
        this.config = config;
    }

    public static class ReloadingProxy<T> implements InvocationHandler {

        private static final Logger log = LoggerFactory.getLogger(ReloadingProxy.class);
        /**
         * One shared daemon thread closes old clients for all proxies.
         */
        private static final ScheduledExecutorService delayedClosingExecutor = Executors.newScheduledThreadPool(1, new ThreadFactoryBuilder()
                .setDaemon(true)
                .setNameFormat("Delayed-Client-Closer")
                .build());
        /**
         * Stays null until the first swap. Calls made before then fail, and the
         * NullPointerException from reflection is wrapped in a RuntimeException.
         */
        private final AtomicReference<T> delegateRef = new AtomicReference<>(null);

        @Override
        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
            try {
                // InvocationTargetException is unwrapped so callers see the client's own exception
                // rather than a reflection wrapper.
                return m.invoke(delegateRef.get(), args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            } catch (Exception e) {
                throw new RuntimeException("Unexpected invocation exception: " + e.getMessage());
            }
        }

        private void swap(T newObj) {
            log.info("Swapping in new client of type {}", newObj.getClass());
            // getAndSet ensures that each replaced client is handed to exactly one close task.
            T oldObj = delegateRef.getAndSet(newObj);

            if (oldObj instanceof Closeable) {
                log.info("Scheduling close of existing client of type {}", oldObj.getClass());
                // Closing waits 10 seconds so calls already running on the old client can finish.
                // Longer calls may fail. Close errors are suppressed.
                delayedClosingExecutor.schedule(() -> {
                    log.warn("About to close existing client of type {}, in-flight requests may result in exceptions", oldObj.getClass());
                    IOUtils.closeQuietly((Closeable) oldObj);
                }, 10, TimeUnit.SECONDS);
            }
        }
    }
}
