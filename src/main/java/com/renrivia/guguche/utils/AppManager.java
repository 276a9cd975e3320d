/*
 * Keeps a process-wide record of open activities in a static stack so any code can reach the top
 * one or finish activities by instance, by class or all at once. Activities enter only through
 * addActivity on the lazily created singleton, and every query or finish method expects that at
 * least one addActivity call has already created the stack.
 */
package com.renrivia.guguche.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class AppManager {
    private static AppManager instance;
    private static Stack<Activity> activitystack;

    private AppManager() {
    }

    /**
     * Lazy creation with no locking, so the first caller creates the one instance.
     */
    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    //添加activity 到stack中
    public void addActivity(Activity activity) {
        if (activitystack == null) {
            activitystack = new Stack<Activity>();
        }
        activitystack.add(activity);

    }

    //获取栈顶的activity  ，先进后出原则
    public Activity currentActivity() {
        // Stack.lastElement throws NoSuchElementException on an empty stack, so callers need at
        // least one registered activity.
        return activitystack.lastElement();
    }

    //结束栈顶的activity
    public void finishActivity() {
        // The finished top activity stays in the stack until removeActivity drops it.
        Activity activity = activitystack.lastElement();
        finishActivity(activity);
    }

    //结束指定的activity
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activity.finish();
        }
    }

    //结束指定类名的activity
    public void finishActivity(Class<?> cls) {
        // Matches are collected first and removed after the loop, because removing while iterating
        // would throw ConcurrentModificationException.
        List<Activity> save = new ArrayList<Activity>();
        for (Activity activity : activitystack) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
                save.add(activity);
            }
        }
        activitystack.removeAll(save);
    }

    //从stack中移除指定的activity
    public void removeActivity(Activity colseActivity) {
        // Every equal entry is removed, so an activity added twice leaves no copy.
        List<Activity> save = new ArrayList<Activity>();
        for (Activity activity : activitystack) {
            if (activity.equals(colseActivity)) {
                save.add(activity);
            }
        }
        activitystack.removeAll(save);
    }

    //结束所有activity
    public void finishAllActivity() {
        for (Activity activity : activitystack) {
            if (activity != null) {
                activity.finish();
            }
        }
        activitystack.clear();
    }
}
