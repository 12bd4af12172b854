/*
 * Blocks on a Future until it completes, absorbing any number of interrupts during the wait and
 * re-asserting the interrupt once afterwards.
 */
package com.google.common.util.concurrent;

import com.google.common.annotations.GwtCompatible;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

@ElementTypesAreNonnullByDefault
@GwtCompatible(emulated = true)
public final class UninterruptibleFutures {

	/**
	 * Waits for the result of the future, retrying when interrupted and
	 * restoring the thread's interrupt flag afterwards.
	 */
	@ParametricNullness
	@CanIgnoreReturnValue
	public static <V> V getUninterruptibly(Future<V> future) throws ExecutionException {
		// Remembers an interrupt so waiting continues; the flag is restored once, in the finally
		// block.
		boolean interrupted = false;
		try {
			while (true) {
				try {
					// ExecutionException, and the CancellationException get throws for a cancelled
					// future, leave the loop unchanged; only InterruptedException retries.
					return future.get();
				} catch (InterruptedException e) {
					interrupted = true;
				}
			}
		} finally {
			// Runs even when get() throws ExecutionException, so callers still see the
			// interruption.
			if (interrupted) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
