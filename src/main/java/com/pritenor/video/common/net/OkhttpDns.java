/*
 * Resolves hostnames for OkHttp using a list of domain entries, taking the network-supplied list
 * and falling back to a local one when that is null or empty. A hostname that matches an entry's
 * domain resolves to the system addresses followed by the addresses of each of that entry's IPs;
 * any other hostname goes straight to the system resolver. The nested verifier passes hostname
 * checks to the platform's default HTTPS verifier.
 */
package com.pritenor.video.common.net;

import com.pritenor.video.framework.FEntitys;
import com.pritenor.video.framework.entity.NetEntity;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.Dns;

public class OkhttpDns implements Dns {
    private static final Dns SYSTEM = Dns.SYSTEM;

    private List<NetEntity> mFilter;

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        List<NetEntity> filter = FEntitys.getNetFilter();
        if (filter == null || filter.size() == 0) {
            filter = FEntitys.getLocalFilter();
        }
        mFilter = filter;
        if (filter != null) {
            for (NetEntity netEntity : filter) {
                // The first entry whose domain equals the hostname wins. The match is exact and
                // case-sensitive, so a subdomain or a different letter case falls through to the
                // system lookup.
                if (netEntity.getDomain().equals(hostname)) {
                    // The system addresses are placed first so that they come ahead of the extra
                    // IPs. If the hostname itself cannot be resolved, getAllByName throws
                    // UnknownHostException before any listed IP is added.
                    List<InetAddress> inetAddressList = new ArrayList<>(Arrays.asList(InetAddress.getAllByName(hostname)));
                    for (String ip : netEntity.getIps()) {
                        inetAddressList.addAll(Arrays.asList(InetAddress.getAllByName(ip)));
                    }
                    return inetAddressList;
                }
            }
        }
        return SYSTEM.lookup(hostname);
    }

    public static class DNSHostnameVerifier implements HostnameVerifier {

        @Override
        public boolean verify(String hostname, SSLSession session) {
            HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
            return hv.verify(hostname, session);
        }
    }
}
