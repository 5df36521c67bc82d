package com.oracle.pic.kiev.retryable;

import com.github.rholder.retry.Attempt;
import com.github.rholder.retry.WaitStrategy;
import com.google.common.base.Preconditions;

import java.util.concurrent.ThreadLocalRandom;

import lombok.NonNull;

/**
 * A decorative wait strategy which adds retry jitter on top of another {@link WaitStrategy}.
 */
public class JitterWaitStrategy implements WaitStrategy {

    private static final ThreadLocalRandom RAND = ThreadLocalRandom.current();
    private final WaitStrategy delegate;
    private final int jitterPercent;

    public JitterWaitStrategy(@NonNull WaitStrategy delegate, int jitterPercent) {
        // A value of 0 turns jitter off. Staying below 100 keeps the jitter always smaller than
        // the base sleep.
        Preconditions.checkArgument(jitterPercent >= 0 && jitterPercent < 100,
                "Jitter percent %s is out of range [0, 100).", jitterPercent);
        this.delegate = delegate;
        this.jitterPercent = jitterPercent;
    }

    @Override
    public long computeSleepTime(Attempt failedAttempt) {
        long sleep = delegate.computeSleepTime(failedAttempt);
        Preconditions.checkState(sleep >= 0);
        if (jitterPercent == 0) {
            return sleep;
        }
        // The sleep moves up or down by the jitter. The result is never below 1, so a sleep of 0
        // from the delegate becomes 1.
        long jitter = safeCalJitter(sleep);
        if (ThreadLocalRandom.current().nextBoolean()) {
            sleep += jitter;
        } else {
            sleep -= jitter;
        }
        return Math.max(sleep, 1);
    }

    /**
     * Calculates a random jitter value with a max of @{code sleep * jitterPercent / 100} and
     * makes sure math overflow should not happens.
     */
    private long safeCalJitter(long sleep) {
        // nextInt needs a positive bound, and the zero case has already returned. The percent
        // falls in [0, jitterPercent - 1].
        int percent = ThreadLocalRandom.current().nextInt(jitterPercent);
        // Above one million, dividing first keeps sleep * percent from overflowing. Below it, 500
        // at 19 percent gives 95.
        if (sleep > 1000_000) {
            return sleep / 100 * percent;
        } else {
            return sleep * percent / 100;
        }
    }
}
