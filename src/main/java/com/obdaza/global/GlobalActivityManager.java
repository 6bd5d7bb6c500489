/*
 * Keeps a stack of open activities so screens can be closed from anywhere: push records an
 * activity, pop finishes and drops the top one, and popAll repeats pop until the stack is empty.
 * The single instance is built lazily by the holder class, whose constructor creates the shared
 * stack.
 */
package com.obdaza.global;

import android.util.Log;

import com.obdaza.ui.activity.BaseActivity;

import java.util.Stack;

public class GlobalActivityManager {
	private static class SingleTonHolder {
		public static final GlobalActivityManager instance = new GlobalActivityManager();
	}

	public static final String TAG = GlobalActivityManager.class.getSimpleName();
	private static Stack<BaseActivity> activityStack;

	private GlobalActivityManager() {
		activityStack = new Stack<BaseActivity>();
	}

	public static GlobalActivityManager getInstance() {
		return SingleTonHolder.instance;
	}

	public void pop() {
		if (!isEmpty()) {
			BaseActivity activity = activityStack.peek();
			if (activity != null) {
				activity.finish();
			}
			activityStack.pop();
			Log.d(TAG, "pop => one; size=>" + size());
		} else {
			Log.d(TAG, "pop => empty; size=>" + size());
		}
	}

	/**
	 * Drops the top entry only; the activity itself is not finished.
	 */
	public void popWithoutFinish() {
		if (!isEmpty()) {
			activityStack.pop();
			Log.d(TAG, "pop => one; size=>" + size());
		} else {
			Log.d(TAG, "pop => empty; size=>" + size());
		}
	}
	
	/**
	 * Unlike pop, this throws EmptyStackException when the stack is empty.
	 */
	public BaseActivity peek() {
		return activityStack.peek();
	}
	
	public void push(BaseActivity activity) {
		activityStack.push(activity);
		Log.d(TAG, "push => one; size=>" + size());
	}

	/**
	 * Removes this activity's entry wherever it is; nothing when it has none.
	 */
	public void remove(BaseActivity activity) {
		activityStack.remove(activity);
	}

	public boolean isEmpty() {
		return activityStack.empty();
	}
	
	public void popAll() {
		while(!isEmpty()){
			pop();	
		}
	}

	public int size() {
		return activityStack.size();
	}
}
