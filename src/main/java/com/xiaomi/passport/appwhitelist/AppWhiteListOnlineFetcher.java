/*
 * Fetches the whitelist with a single request to a fixed URL, takes the response body, and parses
 * it as JSON into a WhiteListResponse. Request and I/O failures are wrapped in FetchException with
 * the original as its cause, and AppWhiteListManager uses that cause to tell I/O errors from other
 * errors.
 */
package com.xiaomi.passport.appwhitelist;

import com.google.gson.Gson;
import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.request.PassportRequest;
import com.xiaomi.accountsdk.request.PassportRequestArguments;
import com.xiaomi.accountsdk.request.PassportRequestException;
import com.xiaomi.passport.appwhitelist.model.WhiteListResponse;

import java.io.IOException;

class AppWhiteListOnlineFetcher {
    static class FetchException extends Exception {
        public FetchException(Exception cause) {
            super(cause);
        }
    }

    private static final String WHITE_LIST_URL = "https://account.example/appConf/getWhiteList";

    WhiteListResponse fetchWhiteList() throws FetchException {
        try {
            PassportRequestArguments passportRequest = new PassportRequestArguments();
            passportRequest.setUrl(WHITE_LIST_URL);
            // extractResponseBody takes the body out of the executed response, and that body is
            // what Gson then parses.
            String response = XMPassport.extractResponseBody(new PassportRequest.SimpleRequest(passportRequest).execute());
            Gson gson = new Gson();
            return gson.fromJson(response, WhiteListResponse.class);
        } catch (PassportRequestException cpe) {
            throw new FetchException(cpe);
        } catch (IOException ioe) {
            throw new FetchException(ioe);
        }
    }
}
