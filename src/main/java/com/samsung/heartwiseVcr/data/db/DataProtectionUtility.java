/*
 * Encrypts and decrypts strings with AES in CBC mode, using a key taken from the device's
 * ANDROID_ID setting, and produces URL-safe Base64 text. encrypt turns the string into UTF-8
 * bytes, protect prepends a random 16-byte IV and a random 16-byte block to the ciphertext, and
 * the result is Base64 encoded; decrypt reverses these steps through unprotect.
 * setApplicationContext must be called before either method, because the key lookup reads
 * ANDROID_ID through the stored context.
 */
package com.samsung.heartwiseVcr.data.db;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DataProtectionUtility {
    /**
     * Static context shared by all calls; getAndroidID dereferences it, so it must be set before
     * any encrypt or decrypt.
     */
    private static Context mContext;

    public static void setApplicationContext(Context context) {
        mContext = context;
    }

    public static Context getApplicationContext() {
        return mContext;
    }

    public static String encrypt(String src) throws UnsupportedEncodingException,
            NoSuchPaddingException, InvalidKeyException, NoSuchAlgorithmException,
            IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
        byte[] protectedDataBytes = DataProtectionUtility.protect(src.getBytes("utf-8"));

        // decrypt must decode with the same URL_SAFE flag for the bytes to round-trip.
        String protectedData = Base64.encodeToString(protectedDataBytes, Base64.URL_SAFE);

        return protectedData;
    }

    public static String decrypt(String protectedData) throws NoSuchPaddingException,
            InvalidKeyException, NoSuchAlgorithmException, IllegalBlockSizeException,
            BadPaddingException, InvalidAlgorithmParameterException, UnsupportedEncodingException {
        // Uses the same URL_SAFE alphabet as encrypt, so its output decodes back to IV, extra
        // block and ciphertext.
        byte[] protectedDataBytes = Base64.decode(protectedData, Base64.URL_SAFE);

        byte[] originalDataBytes = DataProtectionUtility.unprotect(protectedDataBytes);

        String originalData = new String(originalDataBytes, "utf-8");

        return originalData;
    }

    private static byte[] protect(byte[] src) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        //Generate an initialisation vector for the Cipher
        SecureRandom random = new SecureRandom();
        // A fresh IV for each call means encrypting the same string twice gives different output.
        byte iv[] = new byte[16];
        random.nextBytes(iv);

        //Generate an extra random block stored after the IV
        byte[] extraBlock = new byte[16];
        random.nextBytes(extraBlock);
        // substring(0, 16) requires ANDROID_ID to be at least 16 characters long; a shorter value
        // throws StringIndexOutOfBoundsException.
        String ANDROID_ID = getAndroidID();
        //Generate a 128 bit key using the first 16 characters of the device id
        byte[] bytes = ANDROID_ID.substring(0, 16).getBytes();
        SecretKeySpec key = new SecretKeySpec(bytes, "AES");
        IvParameterSpec iv_spec = new IvParameterSpec(iv);

        //Use a generic AES cipher
        String AES_MODE = "AES/CBC/PKCS7Padding";
        // PKCS7 padding rounds the ciphertext up to a multiple of 16 bytes, so a 5-byte input
        // becomes 16 bytes and a 16-byte input becomes 32.
        Cipher AESCipher = Cipher.getInstance(AES_MODE);
        AESCipher.init(Cipher.ENCRYPT_MODE, key, iv_spec);

        //Do the encrypting
        byte[] enc = AESCipher.doFinal(src);

        //Create matrix for return data
        byte[] fin = new byte[iv.length + extraBlock.length + enc.length];

        //Copy IV
        System.arraycopy(iv, 0, fin, 0, iv.length);

        //Copy the extra random block
        System.arraycopy(extraBlock, 0, fin, iv.length, extraBlock.length);

        //Copy enc
        System.arraycopy(enc, 0, fin, (iv.length + extraBlock.length), enc.length);

        // Layout is IV in bytes 0-15, random block in bytes 16-31, and ciphertext from byte 32 on;
        // a 5-byte input gives 48 bytes in total.
        return fin;
    }

    private static byte[] unprotect(byte[] src) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        byte[] iv, enc;

        // Sanity check
        if (src.length < (16 + 16)) {
            // Input shorter than the 32-byte header is returned unchanged, without any decryption.
            return src;
        }

        //Extract the IV
        iv = new byte[16];
        System.arraycopy(src, 0, iv, 0, iv.length);

        //Extract the extra random block (not used for decryption)
        byte[] extraBlock = new byte[16];
        System.arraycopy(src, iv.length, extraBlock, 0, extraBlock.length);

        //Generate the key, 128 bit key using the first 16 characters of the ANDROID_ID
        String ANDROID_ID = getAndroidID();
        byte[] bytes = ANDROID_ID.substring(0, 16).getBytes();
        SecretKeySpec key = new SecretKeySpec(bytes, "AES");
        // Everything after the first 32 bytes is ciphertext; a 48-byte input leaves 16 bytes here.
        enc = new byte[src.length - (iv.length + extraBlock.length)];
        System.arraycopy(src, (iv.length + extraBlock.length), enc, 0, (src.length - (iv.length + extraBlock.length)));
        IvParameterSpec iv_spec = new IvParameterSpec(iv);

        //Use a generic AES cipher
        String AES_MODE = "AES/CBC/PKCS7Padding";
        Cipher AESCipher = Cipher.getInstance(AES_MODE);
        // The key is derived exactly as in protect, so decryption recovers the data only on a
        // device reporting the same ANDROID_ID; otherwise doFinal either throws
        // BadPaddingException or returns bytes that are not the original.
        AESCipher.init(Cipher.DECRYPT_MODE, key, iv_spec);

        //Do the decrypt
        return (AESCipher.doFinal(enc));
    }

    public static String getAndroidID() {
        // Reads the system ANDROID_ID through the stored context; protect and unprotect both use
        // this value as key material.
        return Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
