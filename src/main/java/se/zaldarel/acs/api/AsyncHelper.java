package se.zaldarel.acs.api;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

class AsyncHelper<Result, Argument> {
    interface Function<T, R> { R apply(T arg); }

    private final Function<Argument, Result> onWork;
    private Argument currentArg;
    private Integer requests = 0;
    // guards currentArg and requests; requests itself is reassigned and cannot serve as a lock
    private final Object lock = new Object();
    private final static String TAG = "se.zaldarel.acs-api";

    AsyncHelper(Function<Argument, Result> onWork) { this.onWork = onWork; }

    boolean execute(Argument arg, final Function<Result, Void> onDone, Context ctx) {
        boolean firstQueued;
        synchronized (lock) {
            currentArg = arg;
            // Only a call that finds the count at zero starts a task. For example, three calls
            // before the task reads its work count 1, 2, 3, so only the first returns true, and
            // the third argument is the one used.
            firstQueued = requests++ <= 0;
        }

        if (!firstQueued)
            // return instead of refire if work is queued
            return false;

        Runnable task = new Runnable() {
            @Override
            public void run()  {
                // work is always done on seperate thread using asynctask
                new Task(onDone).execute();
            }
        };

        if (ctx != null)
            // start the task from the context's main thread
            new Handler(ctx.getMainLooper()).post(task);
        else
            task.run();

        return true;
    }

    private class Task extends AsyncTask<Object, Void, Result> {
        private final Function<Result, Void> onDone;

        Task(Function<Result, Void> onDone) { this.onDone = onDone; }

        @Override
        protected Result doInBackground(Object...none) {
            Argument arg = getWork();

            if (arg == null)
                // no pending request, run once with the current argument
                return onWork.apply(currentArg);

            Result result;
            // Repeat while calls arrived during apply, so the work ends on the newest argument;
            // only the last result reaches onDone.
            do  {
                result = onWork.apply(arg);
                arg = getWork();
            }
            while (arg != null);

            return result;
        }

        @Override
        protected void onPostExecute(Result result) { onDone.apply(result); }
    }

    private Argument getWork()  {
        Argument arg = null;
        synchronized (lock) {
            // Each request but the newest had its argument overwritten, so requests minus one were
            // dropped.
            if (1 < requests)
                Log.w(TAG, "Service push settings overload, ignoring " + (requests.intValue()-1) +
                        " requests, keeping the newest.");

            if (0 < requests)
                arg = currentArg;

            // After this reset, the next execute call starts a new task.
            requests = 0;
        }
        return arg;
    }
}
