/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding, or with ARCFOUR,
 * through one cached Encryption per algorithm obtained from getInstance. The constructor maps the
 * enum to a JCA transformation and a key algorithm name. Each encrypt and decrypt call builds a
 * fresh Cipher, passes the IV only for AES, and uses a fixed default IV when the caller gives
 * none. main runs a timing benchmark of SHA digests, and testSymmetric times encrypt/decrypt round
 * trips and checks that they match.
 */
package com.avast.utils.encryption;

import com.avast.utils.randoms.Randoms;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides a raw encryption-decryption functionality
 *
 */
public class Encryption {

  public enum EncryptionAlgorithm {
    AES,
    ARCFOUR
  }

  private static final Logger LOGGER = LoggerFactory.getLogger(Encryption.class);
  /**
   * Used whenever a caller passes a null IV; its 16-byte length equals the AES block size that CBC
   * requires.
   */
  private static final byte[] NULL_IV = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}; //Initialization vector made of nulls in 16 bytes
  private EncryptionAlgorithm algo = null;
  /**
   * Key algorithm name for SecretKeySpec, while mode is the full transformation string passed to
   * Cipher.getInstance.
   */
  private String cipher = "";
  private String mode = "";

  /**
   * Create Encryption with preset algorithm (and it's modes)
   */
  protected Encryption(EncryptionAlgorithm encAlgo) {
    algo = encAlgo;
    if (encAlgo == EncryptionAlgorithm.AES) {
      cipher = "AES";
      mode = "AES/CBC/PKCS5Padding";
    } else if (encAlgo == EncryptionAlgorithm.ARCFOUR) {
      cipher = "ARCFOUR";
      mode = "ARCFOUR";
    }
  }

  //map of instances for different algorithms
  private static Map<EncryptionAlgorithm, Encryption> instances = new ConcurrentHashMap<>();

  /**
   * Gets instance of Encryption class with predefined algorithm
   *
   * @return Encryption object
   */
  public static Encryption getInstance(EncryptionAlgorithm algo) {
    // An instance keeps no per-call state, because each call creates its own Cipher, so one cached
    // object can serve every caller of that algorithm.
    if (instances.get(algo) == null) {
      Encryption d = new Encryption(algo);
      instances.put(algo, d);
    }
    return instances.get(algo);
  }

  /**
   * Decrypt the payload
   *
   * @param payload encrypted data
   * @param key encryption key
   * @param iniV Initialization vector
   * @return decrypted bytes
   * @throws Exception
   */
  public byte[] decrypt(byte[] payload, byte[] key, byte[] iniV) throws Exception {
    // A null payload fails here with a NullPointerException before any cipher work is done.
    LOGGER.debug("Decrypting payload, length: " + payload.length);

    //Fill IV with null if it's null
    if (iniV == null) {
      iniV = NULL_IV;
    }

    // A new Cipher is made on each call, because a Cipher object carries state between init and
    // doFinal.
    Cipher c = Cipher.getInstance(mode);
    SecretKeySpec secretKeySpec = new SecretKeySpec(key, cipher);
    // ARCFOUR is a stream cipher that takes no IV, so any IV the caller supplies is ignored for
    // it.
    if (algo == EncryptionAlgorithm.AES) {
      IvParameterSpec iv = new IvParameterSpec(iniV);
      c.init(Cipher.DECRYPT_MODE, secretKeySpec, iv); //decryption
    } else {
      c.init(Cipher.DECRYPT_MODE, secretKeySpec); //decryption
    }

    // Throws a GeneralSecurityException subtype if the key size is not accepted or, for AES, if
    // the ciphertext length or padding does not check out.
    byte[] outBytes = c.doFinal(payload);
    LOGGER.debug("Decrypted length " + outBytes.length);
    return outBytes;
  }

  /**
   * Encrypt the payload
   *
   * @param payload plain data
   * @param key encryption key
   * @param iniV Initialization vector
   * @return encrypted bytes
   * @throws Exception
   */
  public byte[] encrypt(byte[] payload, byte[] key, byte[] iniV) throws Exception {
    LOGGER.debug("Encrypting payload, length: " + payload.length);

    //Fill IV with null if it's null
    if (iniV == null) {
      iniV = NULL_IV;
    }

    Cipher c = Cipher.getInstance(mode);
    SecretKeySpec secretKeySpec = new SecretKeySpec(key, cipher);
    if (algo == EncryptionAlgorithm.AES) {
      IvParameterSpec iv = new IvParameterSpec(iniV);
      c.init(Cipher.ENCRYPT_MODE, secretKeySpec, iv); //encryption
    } else {
      c.init(Cipher.ENCRYPT_MODE, secretKeySpec); //encryption
    }

    // AES with PKCS5 padding always adds at least one byte of padding, so a 512-byte input gives
    // 528 bytes. ARCFOUR output has the same length as the input.
    byte[] outBytes = c.doFinal(payload);
    LOGGER.debug("Encrypted length " + outBytes.length);
    return outBytes;
  }

  /**
   * Decrypt the payload using the all-zero IV
   *
   * @throws Exception
   */
  public byte[] decrypt(byte[] payload, byte[] key) throws Exception {
    return decrypt(payload, key, null);
  }

  /**
   * Encrypt the payload using the all-zero IV
   *
   * @throws Exception
   */
  public byte[] encrypt(byte[] payload, byte[] key) throws Exception {
    return encrypt(payload, key, null);
  }

  public static void main(String[] test) throws Exception {
    testHash();
  }

  /**
   * For each algorithm and size, in sorted TreeSet order, times 5000 digests of fresh buffers. It
   * uses millisecond clock readings, so a digest shorter than one tick often adds 0 to the total.
   */
  public static void testHash() throws Exception {
    int cnt = 5000;

    Randoms r = new Randoms(0);

    Set<String> algorithms = new TreeSet<>(Arrays.asList(new String[]{"SHA", "SHA-256", "SHA-512"}));
    Set<Integer> dataSizes = new TreeSet<>(Arrays.asList(new Integer[]{128, 256, 512, 1024, 2048, 4096}));

    for (String algorithm : algorithms) {
      for (int dataSize : dataSizes) {
        long total = 0;
        for (int i = 0; i < cnt; i++) {
          byte[] data = r.randomGUID(dataSize);

          long start = System.currentTimeMillis();

          MessageDigest digest = MessageDigest.getInstance(algorithm);
          digest.digest(data);

          long end = System.currentTimeMillis();

          total += end - start;
        }

        double hashAvg = (double) total / (double) cnt;

        // Bytes per millisecond times 1000 gives bytes per second, and dividing by 1048576 gives
        // MB/s; e.g. 128 bytes × 5000 = 640000 bytes in 10 ms gives 64000, then 64000000 / 1048576
        // = 61 after integer division. Math.max stops a division by zero when every timing rounded
        // to 0.
        long througput = (dataSize * cnt) / Math.max(total, 1);
        througput = througput * 1000L / 1048576L;
        // An average of 0.5 ms gives 2000 per second. If the average is 0, double division yields
        // Infinity instead of throwing.
        double bbps = (1 / hashAvg) * 1000;

        System.out.println(algorithm + " hash of " + dataSize + "bytes avg. time : " + hashAvg + "ms (" + througput + "MB/s), " + bbps + " byte blocks/s");
      }
    }
  }

  /**
   * Not called from main. For each algorithm and size, encrypts and decrypts 100000 buffers with
   * one 16-byte key, throws IllegalStateException if a round trip does not give back the input,
   * and prints averages and MB/s for each direction.
   */
  public static void testSymmetric() throws Exception {
    int cnt = 100000;

    Randoms r = new Randoms(0);

    final byte[] encKey = r.randomGUID(16);

    Set<EncryptionAlgorithm> algorithms = new TreeSet<>(Arrays.asList(new EncryptionAlgorithm[]{EncryptionAlgorithm.AES, EncryptionAlgorithm.ARCFOUR}));
    Set<Integer> dataSizes = new TreeSet<>(Arrays.asList(new Integer[]{512, 1024, 2048}));

    for (EncryptionAlgorithm algorithm : algorithms) {
      Encryption enc = Encryption.getInstance(algorithm);
      for (int dataSize : dataSizes) {
        long totalEncrypt = 0;
        long totalDecrypt = 0;
        for (int i = 0; i < cnt; i++) {
          byte[] plain = r.randomGUID(dataSize);

          long start = System.currentTimeMillis();
          byte[] encrypted = enc.encrypt(plain, encKey);
          long end = System.currentTimeMillis();

          totalEncrypt += end - start;

          start = System.currentTimeMillis();
          byte[] decrypted = enc.decrypt(encrypted, encKey);
          end = System.currentTimeMillis();

          totalDecrypt += end - start;

          if (!Arrays.equals(plain, decrypted)) {
            throw new IllegalStateException("Plain != decrypted!!");
          }
        }

        double decryptAvg = (double) totalDecrypt / (double) cnt;
        double encryptAvg = (double) totalEncrypt / (double) cnt;

        long encryptionThrougput = (dataSize * cnt) / Math.max(totalEncrypt, 1);
        encryptionThrougput = encryptionThrougput * 1000L / 1048576L;

        long decryptionThrougput = (dataSize * cnt) / Math.max(totalDecrypt, 1);
        decryptionThrougput = decryptionThrougput * 1000L / 1048576L;

        // The key length in bytes times 8 gives the bit count, which is 128 for the 16-byte key.
        System.out.println((encKey.length * 8) + "bit " + algorithm + " encryption of " + dataSize + "bytes avg. time : " + encryptAvg + "ms (" + encryptionThrougput + "MB/s)");
        System.out.println((encKey.length * 8) + "bit " + algorithm + " decryption of " + dataSize + "bytes avg. time : " + decryptAvg + "ms (" + decryptionThrougput + "MB/s)");
      }
    }
  }

}
