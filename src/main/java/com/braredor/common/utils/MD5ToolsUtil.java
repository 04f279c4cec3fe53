/*
 * Moves files to and from Base64 and hashes files or UTF-8 text with MD5; read and write failures
 * give null or false instead of throwing.
 */
package com.braredor.common.utils;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public class MD5ToolsUtil {

    public static String imageToBase64(String path) {
        try {
            return Base64.getEncoder().encodeToString(Files.readAllBytes(new File(path).toPath()));
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean base64ToFile(String base64, String path) {
        try {
            // The MIME decoder skips line breaks and other characters outside the Base64 alphabet,
            // so wrapped Base64 text still decodes.
            Files.write(new File(path).toPath(), Base64.getMimeDecoder().decode(base64));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static String getFileMD5(File file) {
        try {
            return md5(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return null;
        }
    }

    public static String getMD5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Lower-case hex.
     */
    private static String md5(byte[] bytes) {
        try {
            // Sign 1 makes the digest a positive number, and %032x pads it back to 32 digits, so a
            // digest starting with byte 0x0a prints as "0a..." rather than "a...".
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
