/*
 * Gives the milliseconds since startTime, which callers set directly; a startTime of zero counts
 * as unset, and reset returns it there.
 */
package unnamed;

public final class ElapsedTimer {
    public long startTime;
    private long pendingTime;

    public final boolean isUnset() {
        if (this.startTime == 0L) return true;
        return false;
    }

    public final void reset() {
        this.startTime = 0L;
        this.pendingTime = 0L;
    }

    public final int elapsedMillis() {
        return (int)(System.currentTimeMillis() - this.startTime);
    }
}
