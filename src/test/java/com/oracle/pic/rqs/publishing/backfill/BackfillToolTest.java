/*
 * Checks that BackfillTool.loadAndPush, called twice with the same data file path, publishes every
 * entry of each call. The publisher used here records each event in a list.
 */
package com.oracle.pic.rqs.publishing.backfill;

import static org.junit.Assert.assertEquals;

import com.oracle.pic.rqs.publishing.api.ResourcePublisher;
import com.oracle.pic.rqs.publishing.model.ResourceEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.IntStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * loadAndPush writes the supplied resources to the data file and publishes each of them.
 */
public class BackfillToolTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Yields names run1 to runN with versions 1 to N, then null once the iterator is exhausted;
     * for example, resources("first", 20) gives first1 to first20.
     */
    private static Supplier<BackfillTool.ResourceVersionPair<Map<String, Object>>> resources(String run, int count) {
        Iterator<BackfillTool.ResourceVersionPair<Map<String, Object>>> it = IntStream.rangeClosed(1, count)
                .mapToObj(i -> new BackfillTool.ResourceVersionPair<Map<String, Object>>(Map.of("name", run + i), (long) i))
                .iterator();
        return () -> it.hasNext() ? it.next() : null;
    }

    @Test
    public void aSecondLoadAndPushPublishesEveryEntryOfTheNewLoad() throws Exception {
        List<ResourceEvent> published = new ArrayList<>();
        // Both publishEvent overloads record the event, so the count holds no matter which
        // overload the tool calls.
        ResourcePublisher publisher = new ResourcePublisher() {
            @Override
            public void publishEvent(ResourceEvent resourceEvent) {
                published.add(resourceEvent);
            }

            @Override
            public void publishEvent(ResourceEvent resourceEvent, Date deadline) {
                published.add(resourceEvent);
            }
        };
        BackfillTool<Map<String, Object>> tool = new BackfillTool<>(publisher, Optional.empty(), "Thing", 1);
        String data = folder.newFile("data.json").getPath();
        // the first push saves its state at entry 20
        tool.loadAndPush(resources("first", 20), data, 1000);
        assertEquals(20, published.size());
        published.clear();
        // The second call reuses the file that holds the state saved by the first call. A count of
        // 20 shows that none of the new entries is skipped because of that state.
        tool.loadAndPush(resources("second", 20), data, 1000);
        assertEquals(20, published.size());
    }
}
