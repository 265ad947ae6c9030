package com.pritenor.videoplayer.common;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Collects actions for the next run(). Once-actions are dropped after that run, while
 * repeat-actions stay and run on every call.
 */
public class UIEventTrigger {
	private CopyOnWriteArrayList<Runnable> mOnceActions = new CopyOnWriteArrayList<Runnable>();
	private CopyOnWriteArrayList<Runnable> mRepeatActions = new CopyOnWriteArrayList<Runnable>();

	/**
	 * once<br>
	 * this action will run only once
	 */
	public synchronized void once(Runnable action){
		// Registering the same Runnable again has no effect.
		if(!mOnceActions.contains(action)){
			mOnceActions.add(action);
		}
	}

	/**
	 * repeat<br>
	 * this will run every time
	 */
	public synchronized void repeat(Runnable action){
		if(!mRepeatActions.contains(action)){
			mRepeatActions.add(action);
		}
	}

	public synchronized void run(){
		List<Runnable> onceActions = new ArrayList<Runnable>(mOnceActions);
		for (Runnable runnable : onceActions) {
			try{
				runnable.run();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		// Removed after the loop, so a once-action that threw is still removed and never retried.
		mOnceActions.removeAll(onceActions);

		for (Runnable runnable : mRepeatActions) {
			try{
				runnable.run();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
