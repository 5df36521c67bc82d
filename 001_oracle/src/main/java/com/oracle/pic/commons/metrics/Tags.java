/*
 * Keeps a per-thread multiset of tags that lasts for the span of a callback: each introduce
 * variant adds its tags, runs the runnable or supplier, then removes one occurrence of each tag in
 * a finally block, so a nested scope with the same tag leaves it in place until the outer scope
 * exits. getTags copies the distinct tags into a new set.
 */
package com.oracle.pic.commons.metrics;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;
import com.oracle.pic.commons.metrics.util.function.CheckedRunnable;
import com.oracle.pic.commons.metrics.util.function.CheckedSupplier;

import java.util.HashSet;
import java.util.Set;

/**
 * This class provides APIs for setting metric attributes for a scope of code.
 */
public class Tags {

    /**
     * Each thread gets its own multiset, so tags added on one thread are not seen on other
     * threads, including threads that later run the callback's work.
     */
    private static ThreadLocal<Multiset<String>> THREAD_TAGS = new ThreadLocal<Multiset<String>>() {
        @Override
        protected Multiset<String> initialValue() {
            return HashMultiset.create();
        }
    };

    public static Set<String> getTags() {
        return new HashSet<>(THREAD_TAGS.get().elementSet());
    }

    public static <TEx extends Throwable> void introduce(String tag,
                                                         CheckedRunnable<TEx> runnable) throws TEx {
        try {
            THREAD_TAGS.get().add(tag);
            runnable.run();
        } finally {
            THREAD_TAGS.get().remove(tag);
        }
    }

    public static <TRet, TEx extends Throwable> TRet introduceSupplier(String tag,
                                         CheckedSupplier<TRet, TEx> supplier) throws TEx {
        try {
            THREAD_TAGS.get().add(tag);
            return supplier.get();
        } finally {
            THREAD_TAGS.get().remove(tag);
        }
    }

    public static <TEx extends Throwable> void introduceMany(Iterable<String> tags,
                                                             CheckedRunnable<TEx> runnable)
                                                             throws TEx {
        try {
            tags.forEach(tag -> THREAD_TAGS.get().add(tag));
            runnable.run();
        } finally {
            tags.forEach(tag -> THREAD_TAGS.get().remove(tag));
        }
    }
}
