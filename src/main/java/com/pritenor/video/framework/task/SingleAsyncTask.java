package com.pritenor.video.framework.task;

import android.os.AsyncTask;

/**
 * An AsyncTask of one result: doInBackground() runs on the serial executor, then on the UI
 * thread onExecuteSucceed gets the result, onExecuteFailed the exception thrown, or
 * onExecuteCancelled the result of a cancelled run.
 */
public abstract class SingleAsyncTask<Params, Result> extends AsyncTask<Params, Void, Result> {

    private Exception mException;

    public abstract Result doInBackground();

    @Override
    protected final Result doInBackground(Params... params) {
        try {
            return doInBackground();
        } catch (Exception e) {
            mException = e;
            return null;
        }
    }

    public void executeSingle() {
        executeOnExecutor(SERIAL_EXECUTOR);
    }

    @Override
    protected void onPostExecute(Result result) {
        if (mException != null) {
            onExecuteFailed(mException);
        } else {
            onExecuteSucceed(result);
        }
    }

    @Override
    protected void onCancelled(Result result) {
        onExecuteCancelled(result);
    }

    public void onExecuteSucceed(Result result) {
    }

    public void onExecuteFailed(Exception exception) {
    }

    public void onExecuteCancelled(Result result) {
    }
}
