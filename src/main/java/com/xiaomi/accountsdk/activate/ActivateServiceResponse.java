/*
 * Wraps an ActivateCallback binder so it can travel inside a Parcel and forwards error and result
 * calls to it. writeToParcel writes only the callback's binder, and the Parcel constructor turns
 * that binder back into a callback through the generated Stub.asInterface. A callback received
 * this way is therefore a stub interface around the sender's binder.
 */
package com.xiaomi.accountsdk.activate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public class ActivateServiceResponse implements Parcelable {

    public static final Creator<ActivateServiceResponse> CREATOR = new Creator<ActivateServiceResponse>() {

        @Override
        public ActivateServiceResponse createFromParcel(Parcel source) {
            return new ActivateServiceResponse(source);
        }

        @Override
        public ActivateServiceResponse[] newArray(int size) {
            return new ActivateServiceResponse[size];
        }
    };

    private ActivateCallback mResponse;

    public ActivateServiceResponse(Parcel source) {
        // Reads the single strong binder that writeToParcel wrote, so both sides must keep this
        // one-field layout.
        mResponse = ActivateCallback.Stub.asInterface(source.readStrongBinder());
    }

    public ActivateServiceResponse(ActivateCallback response) {
        mResponse = response;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void onError(int code, String message) {
        // A RemoteException from the callback is caught and dropped, so neither forwarding method
        // reports delivery failure to its caller.
        try {
            mResponse.onError(code, message);
        } catch (RemoteException e) {
        }
    }

    public void onResult(Bundle bundle) {
        try {
            mResponse.onResult(bundle);
        } catch (RemoteException e) {
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStrongBinder(mResponse.asBinder());
    }
}
