/*
 * Holds one volatile flag, so a value set by one thread is seen by every other thread that reads
 * it.
 */
package app.pool;

/**
 * The pool state of a {@link FactoryPools.Poolable} object: whether it is back in its pool
 * (released) or handed out.
 */
public class PoolState {
    private volatile boolean released;

    /** Set by the pool as the object is handed out (false) and taken back (true). */
    public void setReleased(boolean released) {
        this.released = released;
    }
}
