/*
 * Builds androidx Pools.Pool instances whose acquire never returns null. ResettingPool wraps a
 * SimplePool and creates a new object through the Factory when the pool is empty. On release it
 * runs the Resetter and marks Poolable objects released before handing them back. Fixed pools hold
 * Poolable types with a reset that does nothing. List pools hand out ArrayLists and clear them on
 * release.
 */
package app.pool;

import android.util.Log;

import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

/**
 * 池
 */
public final class FactoryPools {

    /**
     * 可被池复用的对象，可获取其池状态
     */
    public interface Poolable {


        PoolState getPoolState();
    }

    /**
     * 负责创建一个对象
     */
    public interface Factory<T> {


        T create();
    }

    /**
     * 重置一个对象
     */
    public interface Resetter<T> {

        void reset(T t);
    }

    /**
     * Release order is: mark released, reset, then return to the delegate. If the delegate is
     * full, SimplePool returns false and the object is dropped. It is still reset.
     */
    private static final class ResettingPool<T> implements Pools.Pool<T> {
        private final Factory<T> factory;
        private final Resetter<T> resetter;
        private final Pools.Pool<T> delegate;

        ResettingPool(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.delegate = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            // SimplePool returns null when empty, which triggers factory creation.
            T instance = delegate.acquire();
            if (instance == null) {
                instance = factory.create();
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    Log.v(TAG, "Created new " + instance.getClass());
                }
            }
            // Checked at run time because list pools hold plain ArrayLists, which are not
            // Poolable.
            if (instance instanceof Poolable) {

                ((Poolable) instance).getPoolState().setReleased(false);
            }
            return instance;
        }

        @Override
        public boolean release(T instance) {
            if (instance instanceof Poolable) {
                ((Poolable) instance).getPoolState().setReleased(true);
            }
            resetter.reset(instance);
            return delegate.release(instance);
        }
    }

    private static final String TAG = "FactoryPools";

    private static <T extends Poolable> Pools.Pool<T> withNoOpResetter(Pools.Pool<T> pool, Factory<T> factory) {
        return createPool(pool, factory, FactoryPools.<T>getNoOpResetter());
    }

    /**
     * 生成固定大小的池
     */
    @SuppressWarnings({"unchecked", "UnusedDeclaration"})
    public static <T extends Poolable> Pools.Pool<T> createFixedPool(int maxPoolSize, Factory<T> factory) {
        // The pool keeps at most maxPoolSize idle objects. acquire can still create more, but
        // extra releases are not kept.
        return withNoOpResetter(new Pools.SimplePool<T>(maxPoolSize), factory);
    }

    /**
     * 生成一个array 列表 池
     */
    public static <T> Pools.Pool<List<T>> createListPool() {
        // Keeps up to 20 idle lists.
        return createSizedListPool(20);
    }

    public static <T> Pools.Pool<List<T>> createSizedListPool(int size) {
        return createPool(new Pools.SimplePool<List<T>>(size), new Factory<List<T>>() {
            @Override
            public List<T> create() {
                return new ArrayList<>();
            }
        }, new FactoryPools.Resetter<List<T>>() {
            @Override
            public void reset(List<T>  object) {
                // clear empties the list but keeps the ArrayList's capacity for reuse.
                object.clear();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> Resetter<T> getNoOpResetter() {
        // One shared instance serves every T, because reset ignores its argument.
        return (Resetter<T>) noOpResetter;
    }

    private static final Resetter<Object> noOpResetter =
            new Resetter<Object>() {
                @Override
                public void reset(Object object) {
                    // Do nothing.
                }
            };

    /**
     * Every pool returned by this class is built here as a ResettingPool.
     */
    private static <T> Pools.Pool<T> createPool(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
        return new ResettingPool<>(pool, factory, resetter);
    }
}
