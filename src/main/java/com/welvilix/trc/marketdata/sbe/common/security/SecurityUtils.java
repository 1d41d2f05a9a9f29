package com.welvilix.trc.marketdata.sbe.common.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManagerFactory;

/** Contains utility methods for loading certificates, stores, and keys. */
public class SecurityUtils {
    /**
     * Load a store for client/server authentication.
     * @param sslSettings the settings from which the key store details are extracted
     * @return a configured {@link KeyManagerFactory} instance
     * @throws UnrecoverableKeyException if the key cannot be recovered
     * @throws CertificateException if the certificate cannot be created
     * @throws KeyStoreException if the key cannot be instantiated
     * @throws IOException if the key store cannot be opened due to invalid location or password
     * @throws NoSuchAlgorithmException if the default keystore cannot be instantiated
     */
    public static KeyManagerFactory loadKeyStore(SslSettings sslSettings)
            throws UnrecoverableKeyException, CertificateException, KeyStoreException, IOException, NoSuchAlgorithmException {
        // With SSL disabled this returns null, not a factory, and reads no paths or passwords.
        if (!sslSettings.getIsEnabled()) {
            return null;
        }

        String keyStorePath = sslSettings.getKeyStorePath();
        String keyStorePassword = sslSettings.getKeyStorePassword();
        // A null or empty path is a configuration error and is reported apart from a missing file.
        if (keyStorePath == null || keyStorePath.isEmpty()) {
            throw new IllegalArgumentException("Key store path has not been set");
        }

        File keyStoreFile = new File(keyStorePath);
        // Checked before opening, so a missing path or a directory gives a FileNotFoundException
        // that names the path.
        if (!keyStoreFile.exists() || !keyStoreFile.isFile()) {
            throw new FileNotFoundException("Key store file " + keyStorePath + " does not exist or is not a file");
        }

        try (FileInputStream keyStoreStream = new FileInputStream(keyStorePath)) {
            // The store is always read as JKS, whatever the file extension.
            KeyStore keyStore = KeyStore.getInstance("JKS");
            char[] password = keyStorePassword.toCharArray();
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyStore.load(keyStoreStream, password);
            // The store password is also used to recover the private keys.
            keyManagerFactory.init(keyStore, password);

            return keyManagerFactory;
        }
    }

    /**
     * Loads a trust store for client/server authentication.
     * @param sslSettings the settings from which the trust store details are extracted
     * @return a configured {@link TrustManagerFactory} instance
     * @throws CertificateException if the certificate cannot be created
     * @throws KeyStoreException if the key cannot be instantiated
     * @throws IOException if the key store cannot be opened due to invalid location or password
     * @throws NoSuchAlgorithmException if the default keystore cannot be instantiated
     */
    public static TrustManagerFactory loadTrustStore(SslSettings sslSettings)
            throws CertificateException, KeyStoreException, IOException, NoSuchAlgorithmException {
        if (!sslSettings.getIsEnabled()) {
            return null;
        }

        String trustStorePath = sslSettings.getTrustStorePath();
        String trustStorePassword = sslSettings.getTrustStorePassword();
        // A null or empty path is a configuration error and is reported apart from a missing file.
        if (trustStorePath == null || trustStorePath.isEmpty()) {
            throw new IllegalArgumentException("Trust store path has not been set");
        }

        File keyStoreFile = new File(trustStorePath);
        // Checked before opening, so a missing path or a directory gives a FileNotFoundException
        // that names the path.
        if (!keyStoreFile.exists() || !keyStoreFile.isFile()) {
            throw new FileNotFoundException("Trust store file " + trustStorePath + " does not exist or is not a file");
        }

        try (FileInputStream keyStoreStream = new FileInputStream(trustStorePath)) {
            KeyStore trustStore = KeyStore.getInstance("JKS");
            // The password is needed only to load the store.
            char[] password = trustStorePassword.toCharArray();
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustStore.load(keyStoreStream, password);
            // A trust store holds certificates only, so the factory is initialised without a
            // password.
            trustManagerFactory.init(trustStore);

            return trustManagerFactory;
        }
    }
}
