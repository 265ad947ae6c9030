// Stand-in for the milink casting SDK (not served). No casting devices are found here; the app only
// passes this type through its player interfaces.
package com.milink.api.v1;

public interface IMilinkClientManager {
}
