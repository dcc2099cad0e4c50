/*
 * Tracks the app's activities and services through a process-wide singleton that registers itself
 * as the Application's activity lifecycle callback. initialize, or init, binds it to the
 * Application it derives from an Activity, Application or Service context. After that, the
 * platform callbacks keep a stack of created activities and a count of started ones, while callers
 * keep a service count through serviceStarted and serviceStopped. Each change goes out to
 * LifecycleListeners as a numbered event with a snapshot of the three counts, and as a bare count
 * to the deprecated listener and callback lists.
 */
package app.utils;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import executor.BackgroundExecutor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class ActivityLifecycleMonitor implements Application.ActivityLifecycleCallbacks {
   /**
    * The field is volatile so that threads skipping the synchronized block in getInstance see a
    * fully constructed instance.
    */
   private static volatile ActivityLifecycleMonitor instance;
   private Application application;
   /**
    * Records whether the InitCallback has fired since the last binding; initialize resets it to
    * false whenever it binds a new Application.
    */
   private boolean initCallbackSent;
   private boolean debugLogging = false;
   private boolean finishing = false;
   /**
    * Activities in creation order, with the last element treated as the top. Changes, and the
    * reads in getTopActivity and finishAllActivities, lock the list itself.
    */
   private final List<Activity> activityStack = new ArrayList();
   /**
    * Counts activities between onActivityStarted and onActivityStopped, so 0 means no activity is
    * started.
    */
   private final AtomicInteger startedCount = new AtomicInteger(0);
   /**
    * Only serviceStarted and serviceStopped change this, and services must call them; no platform
    * callback does.
    */
   private final AtomicInteger serviceCount = new AtomicInteger(0);
   /**
    * Changed only on the main thread through addListener and removeListener. Because it is a set,
    * adding the same listener twice registers it once.
    */
   private final Set<ActivityLifecycleMonitor.LifecycleListener> lifecycleListeners = new HashSet(1);
   @Deprecated
   private final List<ActivityLifecycleMonitor.LegacyListener> legacyListeners = new ArrayList(1);
   @Deprecated
   private final List<ActivityLifecycleMonitor.LegacyCallback> legacyCallbacks = new ArrayList(1);

   private ActivityLifecycleMonitor() {
   }

   public static ActivityLifecycleMonitor getInstance() {
      if (instance == null) {
         synchronized(ActivityLifecycleMonitor.class) {
            if (instance == null) {
               instance = new ActivityLifecycleMonitor();
            }
         }
      }

      return instance;
   }

   /**
    * Gives each legacy listener the activity-stack size. An exception from one listener is logged,
    * and the remaining listeners still run.
    */
   private void dispatchLegacyListeners(int size) {
      if (!this.legacyListeners.isEmpty()) {
         Iterator iterator = this.legacyListeners.iterator();

         while(iterator.hasNext()) {
            ActivityLifecycleMonitor.LegacyListener listener = (ActivityLifecycleMonitor.LegacyListener)iterator.next();

            try {
               listener.onStateChanged(size);
            } catch (Exception e) {
               Log.w("ActivityLifecycle", e);
            }
         }

      }
   }

   /**
    * Same pattern as dispatchLegacyListeners, but the value passed is the started-activity count.
    */
   private void dispatchLegacyCallbacks(int size) {
      if (!this.legacyCallbacks.isEmpty()) {
         Iterator iterator = this.legacyCallbacks.iterator();

         while(iterator.hasNext()) {
            ActivityLifecycleMonitor.LegacyCallback callback = (ActivityLifecycleMonitor.LegacyCallback)iterator.next();

            try {
               callback.onStateChanged(size);
            } catch (Exception e) {
               Log.w("ActivityLifecycle", e);
            }
         }

      }
   }

   /**
    * Builds one LifecycleEvent snapshot shared by every listener. The event codes used in this
    * class are 1 created, 2 started, 3 resumed, 4 paused, 5 stopped, 6 destroyed, 7 service
    * started and 8 service stopped.
    */
   private void notifyListeners(Context context, int event) {
      if (!this.lifecycleListeners.isEmpty()) {
         ActivityLifecycleMonitor.LifecycleEvent lifecycleEvent = new ActivityLifecycleMonitor.LifecycleEvent();
         lifecycleEvent.setContext(context);
         lifecycleEvent.setEvent(event);
         lifecycleEvent.setServiceCount(this.serviceCount.get());
         lifecycleEvent.setActivityCount(this.activityStack.size());
         lifecycleEvent.setStartedCount(this.startedCount.get());
         // Iterates a copy, so a listener can call addListener or removeListener from onEvent
         // without a ConcurrentModificationException.
         Iterator iterator = new ArrayList(this.lifecycleListeners).iterator();

         while(iterator.hasNext()) {
            LifecycleListener listener = (LifecycleListener)iterator.next();

            try {
               listener.onEvent(lifecycleEvent);
            } catch (Exception e) {
               Logger.error("ActivityLifecycle", e);
            }
         }

      }
   }

   /**
    * Off the main thread, the call re-posts itself through MainThreadHandler, so the listener is
    * added only after this method has returned.
    */
   public void addListener(ActivityLifecycleMonitor.LifecycleListener listener) {
      if (!BackgroundExecutor.isMainThread()) {
         MainThreadHandler.getInstance().post(() -> {
            this.addListener(listener);
         });
      } else {
         this.lifecycleListeners.add(listener);
      }

   }

   public void finishAllActivities() {
      List copy;
      synchronized(this.activityStack) {
         // Copies under the lock and calls finish outside it, so the lock is not held while
         // onActivityDestroyed later removes entries from the live list.
         copy = new LinkedList(this.activityStack);
      }

      while(!copy.isEmpty()) {
         Activity activity = (Activity)copy.remove(0);
         if (activity != null) {
            try {
               activity.finish();
            } catch (Exception e) {
               Logger.error("ActivityLifecycle", e);
            }
         }
      }

      if (this.debugLogging) {
         Log.d("ActivityLifecycle", "finishAllActivities");
      }

   }

   public Application getApplication() {
      return this.application;
   }

   /**
    * Returns the most recently created activity still on the stack, or null when the stack is
    * empty.
    */
   public Activity getTopActivity() {
      synchronized(this.activityStack) {
         Activity topActivity;
         if (!this.activityStack.isEmpty()) {
            topActivity = this.activityStack.get(this.activityStack.size() - 1);
         } else {
            topActivity = null;
         }

         return topActivity;
      }
   }

   public int getStartedCount() {
      return this.startedCount.get();
   }

   public void init(Application application) {
      this.initialize(application, (InitCallback)null);
   }

   /**
    * Returns true only when this call bound a new Application. A context that is not an Activity,
    * Application or Service returns false and changes nothing.
    */
   public boolean initialize(Context context, InitCallback initCallback) {
      Application app;
      Activity activity;
      if (context instanceof Activity) {
         activity = (Activity)context;
         app = activity.getApplication();
      } else {
         if (context instanceof Application) {
            activity = null;
            app = (Application)context;
         } else {
            if (!(context instanceof Service)) {
               return false;
            }

            activity = null;
            app = ((Service)context).getApplication();
         }
      }

      boolean initialized = false;
      // Binds when unbound or when given a different Application. The check is repeated under the
      // lock so that two racing calls register the callbacks only once.
      if (this.application == null || this.application != app) {
         synchronized(this) {
            if (this.application == null || this.application != app) {
               this.application = app;
               app.registerActivityLifecycleCallbacks(this);
               if (this.debugLogging) {
                  Log.d("ActivityLifecycle", "initialize()");
               }

               this.initCallbackSent = false;
               initialized = true;
            }
         }
      }

      // The callback fires on a fresh binding, or on the first call that carries a callback
      // afterwards. For example, init(app) followed by initialize(app, cb) fires cb once, and a
      // repeat of that call does not fire it again.
      if (initCallback != null && (initialized || !this.initCallbackSent)) {
         this.initCallbackSent = true;
         initCallback.onInitialized(app);
      }

      // An Activity passed in here was created before the callbacks were registered, so it is
      // pushed and announced as a created event by hand.
      if (initialized && activity != null) {
         synchronized(this.activityStack) {
            this.activityStack.add(activity);
         }

         this.dispatchLegacyListeners(this.activityStack.size());
         this.notifyListeners(activity, 1);
      }

      return initialized;
   }

   public boolean isFinishing() {
      return this.finishing;
   }

   /**
    * Service counting is manual, so every call must be paired with serviceStopped.
    */
   public void serviceStarted(Service service) {
      this.serviceCount.incrementAndGet();
      this.notifyListeners(service, 7);
   }

   @Override
   public void onActivityCreated(Activity activity, Bundle saveInstance) {
      synchronized(this.activityStack) {
         this.activityStack.add(activity);
      }

      this.dispatchLegacyListeners(this.activityStack.size());
      this.notifyListeners(activity, 1);
      if (this.debugLogging) {
         Log.d("ActivityLifecycle", "onActivityCreated:" + activity.getClass().getName() + " savedInstanceState " + (saveInstance == null ? "is null" : "is not null"));
      }

   }

   @Override
   public void onActivityDestroyed(Activity activity) {
      synchronized(this.activityStack) {
         this.activityStack.remove(activity);
      }

      this.dispatchLegacyListeners(this.activityStack.size());
      this.notifyListeners(activity, 6);
      if (this.debugLogging) {
         Log.d("ActivityLifecycle", "onActivityDestroyed:" + activity.getClass().getName());
      }

   }

   @Override
   public void onActivityPaused(Activity activity) {
      if (this.debugLogging) {
         Log.d("ActivityLifecycle", "onActivityPaused:" + activity.getClass().getName());
      }

      this.notifyListeners(activity, 4);
   }

   @Override
   public void onActivityResumed(Activity activity) {
      if (this.debugLogging) {
         Log.d("ActivityLifecycle", "onActivityResumed:" + activity.getClass().getName());
      }

      this.notifyListeners(activity, 3);
   }

   @Override
   public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
      if (this.debugLogging) {
         Log.d("ActivityLifecycle", "onActivitySaveInstanceState:" + activity.getClass().getName());
      }

   }

   @Override
   public void onActivityStarted(Activity activity) {
      // Legacy callbacks receive the count after the increment, for example 1 when the first
      // activity starts.
      this.dispatchLegacyCallbacks(this.startedCount.incrementAndGet());
      this.notifyListeners(activity, 2);
      if (this.debugLogging) {
         Log.d("ActivityLifecycle", "onActivityStarted:" + activity.getClass().getName());
      }

   }

   @Override
   public void onActivityStopped(Activity activity) {
      // Receives the count after the decrement, so 0 means the last started activity has stopped.
      this.dispatchLegacyCallbacks(this.startedCount.decrementAndGet());
      this.notifyListeners(activity, 5);
      if (this.debugLogging) {
         Log.d("ActivityLifecycle", "onActivityStopped:" + activity.getClass().getName());
      }

   }

   public void serviceStopped(Service service) {
      this.serviceCount.decrementAndGet();
      this.notifyListeners(service, 8);
   }

   public void removeListener(ActivityLifecycleMonitor.LifecycleListener listener) {
      if (!BackgroundExecutor.isMainThread()) {
         MainThreadHandler.getInstance().post(() -> {
            this.removeListener(listener);
         });
      } else {
         this.lifecycleListeners.remove(listener);
      }

   }

   /**
    * The flag is only stored and returned by isFinishing; nothing in this class acts on it.
    */
   public void setFinishing(boolean finishing) {
      this.finishing = finishing;
   }

   @Deprecated
   public interface LegacyCallback {
      void onStateChanged(int count);
   }

   @Deprecated
   public interface LegacyListener {
      void onStateChanged(int count);
   }

   public interface LifecycleListener {
      void onEvent(ActivityLifecycleMonitor.LifecycleEvent lifecycleEvent);
   }

   /**
    * A mutable snapshot built in notifyListeners. One instance is shared by all listeners for an
    * event, so a setter called by one listener changes what later listeners see.
    */
   public static class LifecycleEvent {
      private Context context;
      private int startedCount;
      private int activityCount;
      private int serviceCount;
      private int event;

      public Context getContext() {
         return this.context;
      }

      public int getEvent() {
         return this.event;
      }

      public int getActivityCount() {
         return this.activityCount;
      }

      public int getServiceCount() {
         return this.serviceCount;
      }

      public void setContext(Context context) {
         this.context = context;
      }

      public void setEvent(int event) {
         this.event = event;
      }

      public void setActivityCount(int activityCount) {
         this.activityCount = activityCount;
      }

      public void setServiceCount(int serviceCount) {
         this.serviceCount = serviceCount;
      }

      public void setStartedCount(int startedCount) {
         this.startedCount = startedCount;
      }
   }

   /**
    * Receives the Application that initialize resolved from its context.
    */
   public interface InitCallback {
      void onInitialized(Application application);
   }
}
