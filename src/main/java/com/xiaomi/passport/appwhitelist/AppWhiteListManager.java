/*
 * Decides whether the app behind a calling uid may use a given sid. checkPermission maps the uid
 * to its package names and checks each package in turn: a hardcoded allow list, a rate limit for
 * quick queries, the app's signature, and then the sid. Signatures and sids are matched first
 * against a cache built from the online whitelist, then against marker files injected on the
 * device. If nothing allows the call and the fetcher reports that a fetch is needed, it starts an
 * asynchronous fetch. It then returns a pending result whose latch opens when that fetch finishes,
 * and the fetched list replaces the cache through fetchCallback.
 */
package com.xiaomi.passport.appwhitelist;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.accountsdk.utils.VersionUtils;
import com.xiaomi.passport.appwhitelist.model.AppSignature;
import com.xiaomi.passport.appwhitelist.model.WhiteList;
import com.xiaomi.passport.appwhitelist.model.WhiteListEntry;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

public class AppWhiteListManager {

    private static final String TAG = "AppWhiteListManager";

    /**
     * With GUEST_ACCOUNT, isSidWhiteListed adds the "ga:" prefix to the sid before matching it, so
     * guest sids are looked up under their own names.
     */
    public enum SidCategory {
        NORMAL,
        GUEST_ACCOUNT
    }

    /**
     * Pairs a result type with a latch. Each shared constant is built with a latch of count zero,
     * so await on it returns at once. Only the pending result from a started fetch has a latch of
     * count one, which the fetch's completion runnable releases.
     */
    public static class CheckPermissionResult {

        private final CountDownLatch latch;
        public final ResultType type;

        private CheckPermissionResult(ResultType type) {
            this(type, new CountDownLatch(0));
        }

        private CheckPermissionResult(ResultType type, CountDownLatch latch) {
            this.type = type;
            this.latch = latch;
        }

        public static final CheckPermissionResult INVALID_SIGNATURE = new CheckPermissionResult(ResultType.DENIED_INVALID_SIGNATURE);
        public static final CheckPermissionResult TOO_FREQUENT = new CheckPermissionResult(ResultType.DENIED_QUERY_TOO_FREQUENTLY);
        public static final CheckPermissionResult NO_PERMISSION = new CheckPermissionResult(ResultType.DENIED_NO_PERMISSION);
        public static final CheckPermissionResult PENDING = new CheckPermissionResult(ResultType.PENDING_ONLINE_WHITE_LIST_FETCHING);
        public static final CheckPermissionResult IO_ERROR = new CheckPermissionResult(ResultType.FETCH_ERROR_IO_EXCEPTION);
        public static final CheckPermissionResult OTHER_ERROR = new CheckPermissionResult(ResultType.FETCH_ERROR_OTHER_EXCEPTION);
        public static final CheckPermissionResult ALLOW = new CheckPermissionResult(ResultType.ALLOW);

        public enum ResultType {
            ALLOW,
            DENIED_INVALID_SIGNATURE,
            DENIED_QUERY_TOO_FREQUENTLY,
            DENIED_NO_PERMISSION,
            PENDING_ONLINE_WHITE_LIST_FETCHING,
            FETCH_ERROR_IO_EXCEPTION,
            FETCH_ERROR_OTHER_EXCEPTION
        }

        /**
         * Blocks until the latch reaches zero; for a pending result that means the async fetch has
         * run its completion runnable.
         */
        public void await() throws InterruptedException {
            latch.await();
        }
    }

    /**
     * Checks whitelist marker files injected on the device.
     */
    static class FileWhiteListChecker {

        /**
         * A package's signature counts as whitelisted when a regular file named exactly after the
         * package exists in this directory; the file's content is never read.
         */
        private static final String SIGNATURE_DIR = "/data/system/xiaomiaccount/appWhiteList/inject/signature/";
        private static final String SID_DIR = "/data/system/xiaomiaccount/appWhiteList/inject/sid/";

        /**
         * For example, package "com.foo" is checked as SIGNATURE_DIR followed by "com.foo".
         */
        boolean hasSignatureFile(String packageName) {
            return fileExists(String.format("%s%s", SIGNATURE_DIR, packageName));
        }

        private static final String ANY_SID = "any";
        private static final String INJECT_DIR = "/data/system/xiaomiaccount/appWhiteList/inject/";

        /**
         * For example, package "com.foo" with sid "abc" matches the file "com.foo.abc" or
         * "com.foo.any" under SID_DIR, checked in that order.
         */
        boolean hasSidFile(String packageName, String sid) {
            // if a file named $PACKAGE.$SID or $PACKAGE.any exists under SID_DIR, then the (packageName, sid) is whitelisted
            return fileExists(String.format("%s%s.%s", SID_DIR, packageName, sid))
                    || fileExists(String.format("%s%s.%s", SID_DIR, packageName, ANY_SID));
        }

        /**
         * On global builds this always returns false, which turns off every injected marker. A
         * directory with a matching name does not count, because isFile is also required.
         */
        private boolean fileExists(String path) {
            if (VersionUtils.isGlobalBuild()) {
                return false;
            }
            File file = new File(path);
            return file.exists() && file.isFile();
        }
    }

    /**
     * Keyed by package name and replaced as a whole by updateWhiteList. Reads and writes both go
     * through cacheLock, so a lookup never sees a half-rebuilt map.
     */
    private final HashMap<String, WhiteListEntry> whiteListCache = new HashMap<String, WhiteListEntry>();
    private final Object cacheLock = new Object();
    private final AppWhiteListFetcherManager fetcherManager;
    private final FrequencyManager frequencyManager;
    private final SignatureUtil signatureUtil;

    /**
     * Registered in the constructor and also passed to each fetchAsync call; every list it
     * receives replaces the whole cache.
     */
    private final AppWhiteListFetcherManager.Callback fetchCallback = new AppWhiteListFetcherManager.Callback() {
        @Override
        public void onWhiteListFetched(WhiteList whiteList) {
            updateWhiteList(whiteList);
        }
    };

    private AppWhiteListManager() {
        this(new AppWhiteListFetcherManager(), new FrequencyManager(), new SignatureUtil());
    }

    /**
     * Rejects any null dependency before storing it. It registers the callback last, so fetched
     * lists only reach a fully built instance.
     */
    private AppWhiteListManager(AppWhiteListFetcherManager fetcherManager, FrequencyManager frequencyManager, SignatureUtil signatureUtil) {
        if (fetcherManager == null) {
            throw new IllegalArgumentException("afetcherManager == null");
        }

        if (frequencyManager == null) {
            throw new IllegalArgumentException("afrequencyManager == null");
        }

        if (signatureUtil == null) {
            throw new IllegalArgumentException("asignatureUtil == null");
        }

        this.fetcherManager = fetcherManager;
        this.frequencyManager = frequencyManager;
        this.signatureUtil = signatureUtil;
        this.fetcherManager.registerCallback(fetchCallback);
    }

    /**
     * Holder idiom: the singleton is created on the first getInstance call, and the JVM's class
     * initialisation makes that creation thread-safe.
     */
    private static class AppWhiteListHolder {
        private static final AppWhiteListManager INSTANCE = new AppWhiteListManager();
    }

    /**
     * The context is only passed to ContextChecker and is not kept, so every caller gets the same
     * instance.
     */
    public static AppWhiteListManager getInstance(Context context) {
        ContextChecker.check(context);
        return AppWhiteListHolder.INSTANCE;
    }

    /**
     * Builds a separate instance with the given dependencies, outside the singleton.
     */
    static AppWhiteListManager createWithDependencies(AppWhiteListFetcherManager fetcherManager, FrequencyManager frequencyManager, SignatureUtil signatureUtil) {
        return new AppWhiteListManager(fetcherManager, frequencyManager, signatureUtil);
    }

    /**
     * Inside the loop, any early return ends the whole check. A package denied for rate or
     * signature therefore stops later packages of the same shared uid from being examined. A
     * package whose signature passes but whose sid fails lets the loop move on to the next
     * package.
     */
    public CheckPermissionResult checkPermission(Context context, int uid, String sid, SidCategory sidCategory, boolean quickQuery) {
        if (sidCategory == null) {
            throw new IllegalArgumentException("sidCategory == null");
        }

        // The caller is the app running this code, so no further check is made.
        if (uid == context.getApplicationInfo().uid) {
            // allow called by SSO itself
            return CheckPermissionResult.ALLOW;
        }

        PackageManager packageManager = context.getPackageManager();
        String[] packageNames = packageManager.getPackagesForUid(uid);
        // The package manager knows no package for this uid; NO_PERMISSION is returned without a
        // fetch.
        if (packageNames == null) {
            return CheckPermissionResult.NO_PERMISSION;
        }
        for (String packageName : packageNames) {
            if (signatureUtil.isWhiteListedPackage(packageName)) {
                // This is a hardcode whitelisted package.
                return CheckPermissionResult.ALLOW;
            }

            if (quickQuery && !frequencyManager.allowQuery(packageName)) {
                // quick queries are rate limited
                return CheckPermissionResult.TOO_FREQUENT;
            }

            AppSignature appSignature = signatureUtil.getSignature(packageName);
            if (appSignature == null) {
                return CheckPermissionResult.INVALID_SIGNATURE;
            }
            if (isSignatureWhiteListed(packageName, appSignature)) {
                if (isSidWhiteListed(packageName, sid, sidCategory)) {
                    return CheckPermissionResult.ALLOW;
                }
            }
        }

        // Reached only when no package was allowed. The caller can await the pending result and
        // then call again, so that the retry sees the refreshed cache.
        if (fetcherManager.needsFetch()) {
            final CountDownLatch latch = new CountDownLatch(1);
            try {
                fetcherManager.fetchAsync(fetchCallback, new Runnable() {
                    @Override
                    public void run() {
                        latch.countDown();
                    }
                });
                return new CheckPermissionResult(CheckPermissionResult.ResultType.PENDING_ONLINE_WHITE_LIST_FETCHING, latch);
            } catch (AppWhiteListOnlineFetcher.FetchException fetchException) {
                AccountLog.i(TAG, fetchException.getMessage());
                CheckPermissionResult.ResultType fetchResultType;
                // A fetch that failed with an IOException cause yields FETCH_ERROR_IO_EXCEPTION;
                // any other cause yields FETCH_ERROR_OTHER_EXCEPTION. Both get a new result with a
                // zero-count latch.
                if (fetchException.getCause() instanceof IOException) {
                    fetchResultType = CheckPermissionResult.ResultType.FETCH_ERROR_IO_EXCEPTION;
                } else {
                    fetchResultType = CheckPermissionResult.ResultType.FETCH_ERROR_OTHER_EXCEPTION;
                }
                return new CheckPermissionResult(fetchResultType);
            }
        }
        // No fetch is needed, so the current cache and marker files are final and the call is
        // denied.
        return CheckPermissionResult.NO_PERMISSION;
    }

    /**
     * Same check as above with the sid treated as a NORMAL sid.
     */
    public CheckPermissionResult checkPermission(Context context, int uid, String sid, boolean quickQuery) {
        return checkPermission(context, uid, sid, SidCategory.NORMAL, quickQuery);
    }

    /**
     * Returns a new checker on each call; the checker holds no state.
     */
    FileWhiteListChecker createFileChecker() {
        return new FileWhiteListChecker();
    }

    WhiteListEntry getEntry(String packageName) {
        synchronized (cacheLock) {
            return whiteListCache.get(packageName);
        }
    }

    /**
     * Replace the {@link AppWhiteListOnlineFetcher} with a new one.
     */
    public void setOnlineFetcher(AppWhiteListOnlineFetcher onlineFetcher) {
        if (onlineFetcher == null) {
            throw new IllegalArgumentException("onlineFetcher == null");
        }
        fetcherManager.setOnlineFetcher(onlineFetcher);
    }

    /**
     * Clears the cache first, so a null list or null entries leaves it empty. If two entries share
     * a package name, the later one wins.
     */
    void updateWhiteList(WhiteList whiteList) {
        synchronized (cacheLock) {
            whiteListCache.clear();
            if (whiteList != null && whiteList.entries != null) {
                for (WhiteListEntry entry : whiteList.entries) {
                    whiteListCache.put(entry.packageName, entry);
                }
            }
        }
    }

    /**
     * Returns false for an empty package name or a null signature without checking files.
     * Otherwise the signature must equal one in the cached entry. If there is no entry, the entry
     * has no signatures, or nothing matches, the signature marker file decides.
     */
    boolean isSignatureWhiteListed(String packageName, AppSignature signature) {
        if (TextUtils.isEmpty(packageName) || signature == null) {
            return false;
        }

        WhiteListEntry entry = getEntry(packageName);
        if (entry == null || entry.signatures == null) {
            return createFileChecker().hasSignatureFile(packageName);
        }

        boolean isSignatureWhiteListed = false;
        for (AppSignature whiteListedSignature : entry.signatures) {
            if (signature.equals(whiteListedSignature)) {
                isSignatureWhiteListed = true;
                break;
            }
        }
        if (!isSignatureWhiteListed) {
            isSignatureWhiteListed = createFileChecker().hasSignatureFile(packageName);

        }
        return isSignatureWhiteListed;
    }

    /**
     * For example, "abc" with GUEST_ACCOUNT becomes "ga:abc", while "ga:abc" stays the same. The
     * prefixed sid is used for both the cache and the file fallback.
     */
    boolean isSidWhiteListed(String packageName, String sid, SidCategory sidCategory) {
        if (sidCategory == null) {
            throw new IllegalArgumentException("sidCategory == null");
        }
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(sid)) {
            return false;
        }

        // web login sids are always allowed
        if (sid.startsWith("weblogin:")) {
            return true;
        }

        final String guestSidPrefix = "ga:";
        if (sidCategory == SidCategory.GUEST_ACCOUNT && !sid.startsWith(guestSidPrefix)) {
            sid = guestSidPrefix + sid;
        }

        WhiteListEntry entry = getEntry(packageName);
        if (entry == null || entry.sids == null) {
            return createFileChecker().hasSidFile(packageName, sid);
        }

        // "any" acts as a wildcard only as the first element. Anywhere else it is compared like
        // any other sid.
        if (entry.sids.length > 0 && TextUtils.equals("any", entry.sids[0])) {
            return true;
        }

        boolean isSidWhiteListed = false;
        for (String whiteListedSid : entry.sids) {
            if (TextUtils.equals(whiteListedSid, sid)) {
                isSidWhiteListed = true;
                break;
            }
        }
        // The marker file can still allow a sid that the online entry leaves out.
        if (!isSidWhiteListed) {
            isSidWhiteListed = createFileChecker().hasSidFile(packageName, sid);
        }
        return isSidWhiteListed;
    }
}
