package com.fenranex.aconyx.mcf.network;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mcf.logger.LogAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Trust managers per host: a chain is trusted when the system trusts it, or when its server
 * certificate was accepted for that host before. A rejected chain is kept (getLastCertChain) so
 * NetworkAdapter can accept it with addCertificateChain, which stores it in a key store file in
 * the app's private files.
 */
public final class TrustManagerFactory {

    private static final String KEY_STORE_FILE = "KeyStore";
    private static final char[] KEY_STORE_PASSWORD = "".toCharArray();
    private static X509TrustManager sDefaultTrustManager;
    private static KeyStore sKeyStore;
    private static X509Certificate[] sLastCertChain;
    private static String sLastHost;

    private TrustManagerFactory() {
    }

    private static final class HostTrustManager implements X509TrustManager {
        private final String mHost;

        HostTrustManager(String host) {
            mHost = host;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            getDefaultTrustManager().checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            try {
                getDefaultTrustManager().checkServerTrusted(chain, authType);
            } catch (CertificateException e) {
                if (chain == null || chain.length == 0) {
                    throw e;
                }
                // an expired server certificate is reported as such and never accepted
                chain[0].checkValidity();
                if (isTrusted(mHost, chain[0])) {
                    return;
                }
                setLastChain(mHost, chain);
                throw e;
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            try {
                return getDefaultTrustManager().getAcceptedIssuers();
            } catch (CertificateException e) {
                return new X509Certificate[0];
            }
        }
    }

    /**
     * Every chain is checked, whatever secure says.
     */
    public static X509TrustManager get(String host, boolean secure) {
        return new HostTrustManager(host);
    }

    public static synchronized X509Certificate[] getLastCertChain() {
        return sLastCertChain;
    }

    private static synchronized void setLastChain(String host, X509Certificate[] chain) {
        sLastHost = host;
        sLastCertChain = chain;
    }

    /**
     * Trusts the given chain for the host it was last seen on and saves the key store.
     */
    public static synchronized void addCertificateChain(String alias, X509Certificate[] chain)
            throws CertificateException {
        try {
            KeyStore keyStore = getKeyStore();
            for (int i = 0; i < chain.length; i++) {
                keyStore.setCertificateEntry(alias + "/" + sLastHost + "/" + i, chain[i]);
            }
            OutputStream out = new FileOutputStream(getKeyStoreFile());
            try {
                keyStore.store(out, KEY_STORE_PASSWORD);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            throw new CertificateException("Unable to store certificate chain", e);
        }
    }

    /**
     * @return true when the certificate was accepted for this host
     */
    public static synchronized boolean isTrusted(String host, X509Certificate cert) {
        try {
            KeyStore keyStore = getKeyStore();
            Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                Certificate stored = keyStore.getCertificate(alias);
                if (alias.contains("/" + host + "/") && cert.equals(stored)) {
                    return true;
                }
            }
        } catch (Exception e) {
            LogAdapter.trace("TrustManagerFactory.isTrusted", e);
        }
        return false;
    }

    private static File getKeyStoreFile() {
        return new File(MobileCare.app.getFilesDir(), KEY_STORE_FILE);
    }

    private static KeyStore getKeyStore() throws Exception {
        if (sKeyStore == null) {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            File file = getKeyStoreFile();
            if (file.exists()) {
                InputStream in = new FileInputStream(file);
                try {
                    keyStore.load(in, KEY_STORE_PASSWORD);
                } finally {
                    in.close();
                }
            } else {
                keyStore.load(null, KEY_STORE_PASSWORD);
            }
            sKeyStore = keyStore;
        }
        return sKeyStore;
    }

    private static synchronized X509TrustManager getDefaultTrustManager() throws CertificateException {
        if (sDefaultTrustManager == null) {
            try {
                javax.net.ssl.TrustManagerFactory factory = javax.net.ssl.TrustManagerFactory
                        .getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager tm : factory.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        sDefaultTrustManager = (X509TrustManager) tm;
                    }
                }
            } catch (Exception e) {
                throw new CertificateException("No system trust manager", e);
            }
        }
        return sDefaultTrustManager;
    }
}
