/*
 * Keeps named strings in a Properties table, each sealed with AES-GCM under a key derived by
 * PBKDF2 from the store password or an entry's own password, and saves the table as a properties
 * file. loadOrCreate reads the file once. After that, setString and getString work only on the
 * in-memory table, and nothing reaches disk until flush rewrites the whole file. Each sealed value
 * is Base64 of a random salt, a random IV and the ciphertext with its tag, so any entry can be
 * opened on its own given its password. The public instance methods are synchronized on the store,
 * which guards the shared table.
 */
package de.brilaro.cewe.applib.core.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.LoggerFactory;

/**
 * A file of named strings, each encrypted (AES-GCM) with a key derived from a password: the
 * store's password, or an entry's own one. Changes stay in memory until flush.
 */
public class SimpleKeyStore {
    /**
     * Salt length for PBKDF2 and the first field of every sealed value; getString splits stored
     * values at this offset and at IV_BYTES, so changing either makes existing files unreadable.
     */
    private static final int SALT_BYTES = 16;
    private static final int IV_BYTES = 12;

    private final File mFile;
    private final String mPassword;
    private final Properties mEntries = new Properties();

    private SimpleKeyStore(File file, String password) {
        mFile = file;
        mPassword = password;
    }

    /** The store in file (a new, empty one when there is none or it can't be read). */
    public static SimpleKeyStore loadOrCreate(File file, String password) {
        SimpleKeyStore store = new SimpleKeyStore(file, password);
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                store.mEntries.load(in);
            } catch (IOException e) {
                LoggerFactory.getLogger(SimpleKeyStore.class).warn("cannot read key store {}, starting empty", file, e);
                // Properties.load may have added some entries before failing, so the table is
                // emptied to give the documented empty start.
                store.mEntries.clear();
            }
        }
        return store;
    }

    /** The value of name, or null when there is none or the password does not open it. */
    public synchronized String getString(String name, String entryPassword) {
        String sealed = mEntries.getProperty(name);
        if (sealed == null) {
            return null;
        }
        try {
            // Any of these cases ends in the catch below and gives null: a value that is not
            // Base64, one too short to hold salt and IV, or one sealed with another password
            // (GCM's tag check fails with a GeneralSecurityException).
            byte[] data = Base64.getDecoder().decode(sealed);
            byte[] salt = java.util.Arrays.copyOfRange(data, 0, SALT_BYTES);
            byte[] iv = java.util.Arrays.copyOfRange(data, SALT_BYTES, SALT_BYTES + IV_BYTES);
            Cipher cipher = cipher(Cipher.DECRYPT_MODE, password(entryPassword), salt, iv);
            byte[] plain = cipher.doFinal(data, SALT_BYTES + IV_BYTES, data.length - SALT_BYTES - IV_BYTES);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    /** Sets (or with a null value removes) the value of name. */
    public synchronized void setString(String name, String value, String entryPassword) {
        if (value == null) {
            mEntries.remove(name);
            return;
        }
        try {
            // Fresh salt and IV on each call, so setting the same value twice stores different
            // text and no IV is reused under one key.
            SecureRandom random = new SecureRandom();
            byte[] salt = new byte[SALT_BYTES];
            byte[] iv = new byte[IV_BYTES];
            random.nextBytes(salt);
            random.nextBytes(iv);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, password(entryPassword), salt, iv)
                    .doFinal(value.getBytes(StandardCharsets.UTF_8));
            // Layout is salt, then IV, then ciphertext with tag; a 5-byte value seals to 5 + 16
            // tag bytes, giving 16 + 12 + 21 = 49 bytes and 68 Base64 characters.
            byte[] data = new byte[SALT_BYTES + IV_BYTES + sealed.length];
            System.arraycopy(salt, 0, data, 0, SALT_BYTES);
            System.arraycopy(iv, 0, data, SALT_BYTES, IV_BYTES);
            System.arraycopy(sealed, 0, data, SALT_BYTES + IV_BYTES, sealed.length);
            mEntries.setProperty(name, Base64.getEncoder().encodeToString(data));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("cannot encrypt " + name, e);
        }
    }

    /** Writes the store to its file, replacing it whole. */
    public synchronized void flush() throws IOException, InterruptedException {
        // Writing to a sibling temp file and then renaming it over the store leaves the old file
        // in place if the write fails.
        File tmp = new File(mFile.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            mEntries.store(out, null);
        }
        if (!tmp.renameTo(mFile)) {
            throw new IOException("cannot replace " + mFile);
        }
    }

    /**
     * A null entry password falls back to the store's password, so getString must be given the
     * same choice that setString was given.
     */
    private String password(String entryPassword) {
        return entryPassword != null ? entryPassword : mPassword;
    }

    private static Cipher cipher(int mode, String password, byte[] salt, byte[] iv) throws GeneralSecurityException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        // 10,000 PBKDF2-HMAC-SHA1 rounds over the salt give a 256-bit AES key; this derivation
        // runs on every get and set because each entry has its own salt.
        byte[] key = factory.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10_000, 256)).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }
}
