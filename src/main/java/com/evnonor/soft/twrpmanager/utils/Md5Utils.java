package com.evnonor.soft.twrpmanager.utils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes a file with MD5 and returns lowercase hex.
 */
public final class Md5Utils {
    /**
     * Returns an empty string when MD5 is unavailable or the file cannot be read whole; a
     * successful hash is always 32 characters.
     */
    public static String computeMd5(String filePath) {
        MessageDigest digest = null;
        String hash = "";
        try {
            digest = MessageDigest.getInstance("MD5");
            InputStream is = null;
            try {
                is = new FileInputStream(filePath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return hash;
            }
            byte[] buffer = new byte[8192];
            int read = 0;
            try {
                // The loop stops on the first read that returns 0 or less, which is -1 at end of
                // file.
                while ((read = is.read(buffer)) > 0) {
                    digest.update(buffer, 0, read);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            byte[] md5sum = digest.digest();
            StringBuffer output = new StringBuffer();

            // Two lowercase hex digits per byte
            for (int i = 0; i < md5sum.length; i++) {
                // Masking with 0xff stops sign extension, so byte -1 becomes "ff" rather than
                // "ffffffff". Byte 10 gives "a", which is padded to "0a".
                String hex = Integer.toHexString(md5sum[i] & 0xff);
                while (hex.length() < 2)
                    hex = "0" + hex;
                output.append(hex);
            }

            // The stream is closed only after hashing. If a read failed, the digest covers only
            // the bytes read before the failure, so no hash is given: read is -1 only when the
            // loop reached the end of the file.
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (read == -1)
                hash = output.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hash;
    }
}
