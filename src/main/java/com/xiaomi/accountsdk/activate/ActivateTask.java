/*
 * Sends the stored int and the task's callback to the remote service's execute call when the task
 * runs.
 */
package com.xiaomi.accountsdk.activate;

import android.os.RemoteException;

class ActivateTask extends ActivateManager.RemoteTask {
    final ActivateManager outer;
    final int value;

    ActivateTask(ActivateManager manager, int i) {
        // RemoteTask is an inner class of ActivateManager, so it must be bound to this manager
        // instance.
        manager.super();
        this.outer = manager;
        this.value = i;
    }


    @Override
    protected void doRun() throws RemoteException {
        getService().execute(this.value, getCallback());
    }
}
