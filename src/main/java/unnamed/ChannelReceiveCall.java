/*
 * Waits for the next element of a BufferedChannel2 and reports whether one arrived. It answers
 * true with the element left in state, false once the channel is closed without a cause, or throws
 * the close cause. receive claims a slot by atomically incrementing the channel's receivers
 * counter, maps the slot to a segment and cell index, and asks the channel to take an element from
 * that cell. When the cell has nothing yet, it retries the same cell with this object as the
 * waiter and ends with the result of a cancellable continuation. The continuation field is shared
 * with onCancellation, which forwards the cell's segment and index to it.
 */
package unnamed;

public final class ChannelReceiveCall implements SuspendWaiter {
    public final BufferedChannel2 channel;
    /**
     * Holds EMPTY, CLOSED, or an element taken from a cell and not yet consumed; any value other
     * than EMPTY and CLOSED makes the next receive answer true at once.
     */
    public Object state;
    /**
     * Holds the cancellable continuation during a suspending receive; the element and closed paths
     * reset it to null, while a waiter left in a cell keeps it for onCancellation.
     */
    public CancellableCall continuation;

    public ChannelReceiveCall(BufferedChannel2 channel) {
        this.channel = channel;
        this.state = ChannelSymbols.EMPTY;
    }

    public Object receive(Continuation2 receiver) {
        try {
            Object currentState = this.state;
            ChannelToken empty = ChannelSymbols.EMPTY;

            // An element has already been received and not yet consumed
            if (currentState != empty && currentState != ChannelSymbols.CLOSED) {
                // A held element means the previous answer has not been consumed, so no new slot
                // is claimed.
                return true;
            }

            // Starts from the channel's current receive segment; the loop then keeps the last
            // segment it used, so consecutive slots in the same segment skip findSegment.
            BufferSegment lastReceiveSegment = (BufferSegment) BufferedChannel2.receiveSegmentUpdater.get(this.channel);
            while (true) {
                // Checked before every claim, so a close is noticed even after retries caused by
                // broken cells or missing segments.
                if (this.channel.isClosed(BufferedChannel2.sendersCounterUpdater.get(this.channel), true)) {
                    this.state = ChannelSymbols.CLOSED;

                    Throwable closeCause = this.channel.closeCause();
                    if (closeCause != null) {
                        int flags = ExceptionSupport.flags;
                        // Caught by the outer handler and rethrown unchanged, so a checked cause
                        // escapes without being wrapped.
                        throw closeCause;
                    }

                    return false;
                }

                // Each getAndIncrement claims a distinct slot number; a slot dropped by a continue
                // below is not claimed again.
                long id = BufferedChannel2.receiversCounterUpdater.getAndIncrement(this.channel);
                // Splits the slot number into segment and cell: were SEGMENT_SIZE 32, id 70 would
                // give segment 2 and index 6.
                long segmentId = id / ChannelSymbols.SEGMENT_SIZE;
                int index = (int) (id % ChannelSymbols.SEGMENT_SIZE);

                BufferSegment targetSegment;
                if (lastReceiveSegment.id != segmentId) {
                    targetSegment = this.channel.findSegment(segmentId, lastReceiveSegment);

                    // No segment came back for that id, so the claimed slot is dropped and a fresh
                    // one is claimed.
                    if (targetSegment == null) {
                        continue;
                    }
                } else {
                    targetSegment = lastReceiveSegment;
                }

                // The first attempt passes no waiter; the answer is compared with DONE, BROKEN and
                // SUSPENDED, and any other value is the element itself.
                Object tryReceiveFromCell = this.channel.updateCellReceive(targetSegment, index, id, null);
                ChannelToken symbol = ChannelSymbols.DONE;
                if (tryReceiveFromCell != symbol) {
                    ChannelToken symbol2 = ChannelSymbols.BROKEN;

                    if (tryReceiveFromCell == symbol2) {
                        // cleanup is called only when a sender has already claimed this slot
                        // number, that is when id is below the senders counter.
                        if (id < this.channel.sendersCounter()) {
                            targetSegment.cleanup();
                        }

                        // Remembering the segment lets the next claim reuse it when it falls in
                        // the same one.
                        lastReceiveSegment = targetSegment;
                        continue;
                    }

                    if (tryReceiveFromCell == ChannelSymbols.SUSPENDED) {
                        // The caller's continuation is wrapped in a cancellable one that this
                        // branch either resumes or hands back through getResult.
                        CancellableCall cancellable = CancellableFactory.tryResumeState(ChannelUtils.toContinuation(receiver));

                        resumed:
                        {
                            try {
                                this.continuation = cancellable;

                                // Retries the same cell, now passing this object as the waiter to
                                // be left there if no element is present.
                                Object tryReceiveFromCellToSuspend = this.channel.updateCellReceive(targetSegment, index, id, this);

                                if (tryReceiveFromCellToSuspend == symbol) {
                                    // DONE with a waiter means the cell now holds this receiver:
                                    // the segment and index go to the continuation's cancellation
                                    // handling, and no resume happens here.
                                    onCancellation(targetSegment, index);
                                } else {
                                    if (tryReceiveFromCellToSuspend == symbol2) {
                                        if (id < this.channel.sendersCounter()) {
                                            targetSegment.cleanup();
                                        }

                                        // The cell broke after the waiter was prepared, so
                                        // claiming restarts from the channel's receive segment,
                                        // always passing this object as the waiter.
                                        lastReceiveSegment = (BufferSegment) BufferedChannel2.receiveSegmentUpdater.get(this.channel);
                                        while (true) {
                                            if (this.channel.isClosed(BufferedChannel2.sendersCounterUpdater.get(this.channel), true)) {
                                                // Closed while a continuation exists: it is detached
                                                // and resumed with false, or with a failure carrying
                                                // the close cause, instead of throwing.
                                                CancellableCall waiting = this.continuation;
                                                this.continuation = null;
                                                this.state = ChannelSymbols.CLOSED;
                                                Throwable closeCause = this.channel.closeCause();
                                                if (closeCause == null) {
                                                    waiting.resumeWith(Boolean.FALSE);
                                                    break resumed;
                                                }
                                                waiting.resumeWith(new ResultFailure(closeCause));
                                                break resumed;
                                            }

                                            long id2 = BufferedChannel2.receiversCounterUpdater.getAndIncrement(this.channel);
                                            long segmentId2 = id2 / ChannelSymbols.SEGMENT_SIZE;
                                            int index2 = (int) (id2 % ChannelSymbols.SEGMENT_SIZE);

                                            BufferSegment targetSegment2;
                                            if (lastReceiveSegment.id != segmentId2) {
                                                targetSegment2 = this.channel.findSegment(segmentId2, lastReceiveSegment);

                                                if (targetSegment2 == null) {
                                                    continue;
                                                }
                                            } else {
                                                targetSegment2 = lastReceiveSegment;
                                            }

                                            tryReceiveFromCellToSuspend = this.channel.updateCellReceive(targetSegment2, index2, id2, this);

                                            if (tryReceiveFromCellToSuspend == ChannelSymbols.DONE) {
                                                onCancellation(targetSegment2, index2);
                                                break resumed;
                                            }

                                            if (tryReceiveFromCellToSuspend == ChannelSymbols.BROKEN) {
                                                if (id2 < this.channel.sendersCounter()) {
                                                    targetSegment2.cleanup();
                                                }

                                                lastReceiveSegment = targetSegment2;
                                                continue;
                                            }

                                            // With a waiter supplied the cell is not expected to
                                            // answer SUSPENDED; such an answer is reported as an
                                            // IllegalStateException.
                                            if (tryReceiveFromCellToSuspend == ChannelSymbols.SUSPENDED) {
                                                throw new IllegalStateException("unexpected");
                                            }

                                            // Any other answer is the element: it is stored in
                                            // state, the continuation is cleared, and the loop
                                            // exits to resume with true.
                                            targetSegment2.cleanup();
                                            this.state = tryReceiveFromCellToSuspend;
                                            this.continuation = null;
                                            break;
                                        }

                                    } else {
                                        targetSegment.cleanup();
                                        this.state = tryReceiveFromCellToSuspend;
                                        this.continuation = null;
                                    }
                                    // Reached only when an element was stored by the first retry
                                    // or the inner loop; the close and DONE paths leave through
                                    // break resumed and skip this.
                                    cancellable.resume(Boolean.TRUE, null);
                                }
                            } catch (Throwable e) {
                                // A failure anywhere in the suspending branch cancels the
                                // continuation before propagating, so it is not left pending.
                                cancellable.cancel();
                                throw e;
                            }
                        }
                        // Every path through the suspending branch returns the cancellable
                        // continuation's result.
                        return cancellable.getResult();
                    }

                    // The first attempt got the element directly; it is kept in state and true is
                    // returned without suspending.
                    targetSegment.cleanup();
                    this.state = tryReceiveFromCell;
                    return true;
                }

                Logger.log("unreachable");
                return null;
            }
        } catch (Throwable throwable) {
            // Every throwable, including a checked close cause, leaves unchanged through rethrow.
            throw rethrow(throwable);
        }
    }

    /**
     * Forwards the cell's segment and index to the pending continuation; with no continuation set
     * there is nothing to register.
     */
    @Override
    public final void onCancellation(SegmentBase cancelHandler, int argIndex) {
        CancellableCall cancellable = this.continuation;

        if (cancellable == null) return;
        cancellable.onCancellation(cancelHandler, argIndex);
    }

    /**
     * The unchecked cast to T lets any Throwable be thrown without a throws clause; the thrown
     * object is the one passed in, and the return type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
