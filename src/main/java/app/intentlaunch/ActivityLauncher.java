/*
 * Launches the first workable Intent from a list the caller supplies. Both launch methods first
 * drop each intent that IntentResolver cannot resolve. If none remain, they add
 * FallbackIntent.create(). They then try the rest in order through an IntentStarter and stop at
 * the first call that does not throw. launchIntents is a shortcut that wraps an Activity in an
 * ActivityStarter.
 */
package app.intentlaunch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Iterator;
import java.util.List;

import intentutil.FallbackIntent;
import intentutil.IntentResolver;

public final class ActivityLauncher {

    /**
     * 静态语法糖：根据 Activity 直接尝试启动意图列表
     */
    public static void launchIntents(Activity activity, List<Intent> intents) {
        launchFirstAvailable(activity, new ActivityStarter(activity), intents);
    }

    /**
     * 启动第一项可用的意图
     *
     * @param context  上下文
     * @param starter  启动器
     * @param intents  意图列表
     */
    public static void launchFirstAvailable(Context context, IntentStarter starter, List<Intent> intents) {
        // The list is edited in place through iterator.remove and add, so it must be mutable, and
        // the caller sees it pruned afterwards. An unmodifiable list throws
        // UnsupportedOperationException here.
        Iterator<Intent> iterator = intents.iterator();
        while (iterator.hasNext()) {
            Intent intent = iterator.next();
            boolean canLaunch = IntentResolver.canResolve(context, intent);
            if (!canLaunch) {
                iterator.remove();
            }
        }
        if (intents.isEmpty()) {
            intents.add(FallbackIntent.create());
        }
        for (Intent intent : intents) {
            // A thrown exception is printed and the next intent is tried. If every intent throws,
            // the method returns without any signal to the caller.
            try {
                starter.startActivity(intent);
                break;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 启动第一项可用的意图，并在前一个失败时执行回调
     *
     * @param context    上下文
     * @param starter    启动器
     * @param intents    意图列表
     * @param requestCode 请求码
     * @param onFailed   失败回调
     */
    public static void launchForResult(Context context,
                                       IntentStarter starter,
                                       List<Intent> intents,
                                       int requestCode,
                                       Runnable onFailed) {
        Iterator<Intent> iterator = intents.iterator();
        while (iterator.hasNext()) {
            Intent intent = iterator.next();
            boolean canLaunch = IntentResolver.canResolve(context, intent);
            if (!canLaunch) {
                iterator.remove();
            }
        }
        if (intents.isEmpty()) {
            intents.add(FallbackIntent.create());
        }
        Iterator<Intent> launchIterator = intents.iterator();
        while (launchIterator.hasNext()) {
            Intent intent = launchIterator.next();
            try {
                starter.startActivityForResult(intent, requestCode);
                break;
            } catch (Exception e) {
                e.printStackTrace();
                // onFailed runs only when another intent remains to try. Example: with three
                // intents where the first two throw and the third starts, onFailed runs twice. If
                // all three throw, it still runs twice, not after the last.
                if (launchIterator.hasNext() && onFailed != null) {
                    onFailed.run();
                }
            }
        }
    }
}
