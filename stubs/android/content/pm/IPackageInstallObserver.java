// Stand-in: the platform's hidden package-install observer, no longer in android-all 15 (API 35);
// MiuiUtils hands one to PackageManager.installPackage by reflection.
package android.content.pm;

public interface IPackageInstallObserver extends android.os.IInterface {
    void packageInstalled(String packageName, int returnCode) throws android.os.RemoteException;

    abstract class Stub extends android.os.Binder implements IPackageInstallObserver {
        public android.os.IBinder asBinder() {
            return this;
        }
    }
}
