package com.oracle.pic.yakq;

import com.oracle.pic.kiev.mapping.annotations.KievIndex;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a helper class to modify the name of YAKQ indexes to support multiple YAKQ instances accessing the same
 * indexes in the same PDB.  It shouldn't be used for any other reason.
 */
public class MultiYakqSinglePdbHelper {

    private static final Logger log = LoggerFactory.getLogger(MultiYakqSinglePdbHelper.class);

    private static final String ANNOTATION_METHOD = "annotationData";

    private static final String ANNOTATIONS = "annotations";

    /**
     * Read and written only inside this class's synchronized methods, so each check and update
     * happens under the class lock.
     */
    private static boolean alreadyModified = false;

    /**
     * Prefix the YAKQ index names with the name of the given YAKQ, so that multiple YAKQs can share a PDB.
     *
     * Once this has been called, the alternative naming stays in effect for the life of the JVM and cannot be undone.
     *
     * This must be called before YAKQ usage begins.  If it is called after a YAKQ has been created, or more than once,
     * an error is thrown.
     */
    public static synchronized void setAlternativeNaming(YakqDependencies<?> yakqDependencies) {
        // Also true once any Yakq has been constructed, since its constructor calls
        // markInitialized.
        if (alreadyModified) {
            throw new RuntimeException("Cannot set alternative naming multiple times in the same JVM");
        } else {
            log.info("Configuring YAQK with alternative naming, cannot undo");
        }

        // Both record classes get the same yakq name as prefix. The flag is set only after both
        // renames return, so a failure in either leaves it unset.
        changeYakqRecordIndexName(yakqDependencies.getName());
        changeFailedYakqRecordIndexName(yakqDependencies.getName());
        alreadyModified = true;
    }

    /**
     * Called from the Yakq constructor. Setting the flag only blocks later calls to
     * setAlternativeNaming; index names already in effect stay as they are.
     */
    static synchronized void markInitialized() {
        log.info("Marking YAKQ initialized, can no longer modify index names");
        alreadyModified = true;
    }

    /**
     * Replace the {@link KievIndex} annotation of {@link YakqRecord} with one whose name carries the given prefix.
     */
    private static void changeYakqRecordIndexName(String prefix) {
        final KievIndex currentIndex = YakqRecord.class.getAnnotation(KievIndex.class);
        log.info("Current index name for YakqRecord: {}", currentIndex.name());
        // For example, a yakq named orders turns an index called byTime into orders_byTime.
        final String newIndexName = String.format("%s_%s", prefix, currentIndex.name());

        KievIndex newIndex = new KievIndex() {

            @Override
            public Class<? extends Annotation> annotationType() {
                return (Class<? extends Annotation>) getClass();
            }

            @Override
            public String name() {
                return newIndexName;
            }

            @Override
            public boolean unique() {
                // unique and columns delegate to the annotation captured before the swap, so only
                // the name changes.
                return currentIndex.unique();
            }

            @Override
            public String[] columns() {
                return currentIndex.columns();
            }
        };

        alterAnnotationValue(YakqRecord.class, KievIndex.class, newIndex);

        final KievIndex changedIndex = YakqRecord.class.getAnnotation(KievIndex.class);
        log.info("New index name for YakqRecord: {}", changedIndex.name());
    }

    /**
     * Replace the {@link KievIndex} annotation of {@link FailedYakqRecord} with one whose name carries the given
     * prefix.
     */
    private static void changeFailedYakqRecordIndexName(String prefix) {
        final KievIndex currentIndex = FailedYakqRecord.class.getAnnotation(KievIndex.class);
        log.info("Current index name for FailedYakqRecord: {}", currentIndex.name());
        final String newIndexName = String.format("%s_%s", prefix, currentIndex.name());

        KievIndex newIndex = new KievIndex() {

            @Override
            public Class<? extends Annotation> annotationType() {
                return (Class<? extends Annotation>) getClass();
            }

            @Override
            public String name() {
                return newIndexName;
            }

            @Override
            public boolean unique() {
                return currentIndex.unique();
            }

            @Override
            public String[] columns() {
                return currentIndex.columns();
            }
        };

        alterAnnotationValue(FailedYakqRecord.class, KievIndex.class, newIndex);

        final KievIndex changedIndex = FailedYakqRecord.class.getAnnotation(KievIndex.class);
        log.info("New index name for FailedYakqRecord: {}", changedIndex.name());
    }

    /**
     * The current index name of {@link YakqRecord}.
     */
    static String getYakqRecordIndexName() {
        // Reads whichever annotation is current; Yakq resolves its indexes lazily through these
        // getters, so the prefixed name is seen only if setAlternativeNaming ran first.
        KievIndex index = YakqRecord.class.getAnnotation(KievIndex.class);
        return index.name();
    }

    /**
     * The current index name of {@link FailedYakqRecord}.
     */
    static String getFailedYakqRecordIndexName() {
        KievIndex index = FailedYakqRecord.class.getAnnotation(KievIndex.class);
        return index.name();
    }

    private static void alterAnnotationValue(Class<?> targetClass, Class<? extends Annotation> targetAnnotation,
            Annotation targetValue) {
        try {
            // Reaches into the JDK-private annotationData method of Class and its annotations
            // field; any failure to find or open them is rethrown as the RuntimeException below.
            Method method = Class.class.getDeclaredMethod(ANNOTATION_METHOD);
            method.setAccessible(true);

            Object annotationData = method.invoke(targetClass);

            Field annotations = annotationData.getClass().getDeclaredField(ANNOTATIONS);
            annotations.setAccessible(true);

            Map<Class<? extends Annotation>, Annotation> map
                    = (Map<Class<? extends Annotation>, Annotation>) annotations.get(annotationData);

            // Replacing the entry in the class's own annotation map makes later getAnnotation
            // calls on targetClass return targetValue.
            map.put(targetAnnotation, targetValue);
        } catch (Exception e) {
            throw new RuntimeException("Failed to modify YAKQ annotations", e);
        }
    }
}
