/*
 * Holds a byte array read fully from a stream, keeps message digests of it for a set of
 * algorithms, and replays the bytes through the InputStream read method. update loads the data,
 * computes every registered digest and rewinds the read position. getHash returns a stored digest
 * or computes one on demand for a new algorithm. Equality and hash code rest on the MD5 digest, so
 * two instances with the same content compare equal.
 */
package com.avast.utils.data;

import com.avast.utils.stream.StreamUtils;
import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class serving as content (data) provider
 *
 */
public class DataSource extends InputStream {

    private static final Logger            LOGGER             = LoggerFactory.getLogger(DataSource.class);

    public static final String             DEFAULT_HASH_ALGORITHM = "MD5";

    private byte[]                         data               = null;
    private Map<String, byte[]>            hashes             = new HashMap<>();
    private Set<String>                    supportedHashes    = new HashSet<>();

    /**
     * Names of the MessageDigest algorithms offered by the installed security providers, read once
     * when the class loads; addHashAlgorithms accepts only these names.
     */
    private static final Set<String>       available          = Security.getAlgorithms("MessageDigest");

    /**
     * Position of the last byte returned. read increments it first, so -1 means the next read
     * returns the first byte.
     */
    private int                            index              = -1;

    public DataSource() throws NoSuchAlgorithmException {
        addHashAlgorithms(DEFAULT_HASH_ALGORITHM);
    }

    /**
     * Names are checked one by one, so an unknown name throws while names before it stay
     * registered.
     */
    public final void addHashAlgorithms (String... hashAlgorithm) throws NoSuchAlgorithmException {
        Preconditions.checkNotNull(hashAlgorithm);

        for (String algo : hashAlgorithm) {
            boolean ok = available.contains(algo);
            if (!ok) throw new NoSuchAlgorithmException("Unknown message digest algorithm : " + algo + ", supported: " + available);
            supportedHashes.add(algo);
        }
        supportedHashes.addAll(Arrays.asList(hashAlgorithm));
    }

    /**
     * @return Data size in bytes.
     */
    public int getSize() {
        return data.length;
    }

    /**
     * Hash in hex format, lower case.
     *
     * @return String hash
     */
    public String getHashString(String algo) throws NoSuchAlgorithmException {
        byte[] h = getHash(algo);
        if (h != null) return BaseEncoding.base16().lowerCase().encode(h);
        else return null;
    }

    public byte[] getHash(String algo) throws NoSuchAlgorithmException {
        // A registered algorithm returns its stored digest, which is null until update has read
        // non-empty data. An unregistered one is registered and computed from the current data.
        // With no data or empty data, null is returned and nothing is registered.
        if (supportedHashes.contains(algo)) {
            //return known hash
            return hashes.get(algo);
        } else if (data != null && data.length > 0) {
            addHashAlgorithms(algo);
            calculateHash(algo);
            return hashes.get(algo);
        } else {
            //unknown hash and no data to calculate it
            return null;
        }
    }

    public Set<String> getSupportedHashes() {
        return Collections.unmodifiableSet(supportedHashes);
    }

    public void update(InputStream input, int bufferSize) throws IOException {
        data = StreamUtils.readStream(input, bufferSize);
        // Digests are computed only for non-empty data; the read position is rewound either way.
        if (data.length > 0) {
            for (String sh : supportedHashes) {
                try {
                    calculateHash(sh);
                } catch (NoSuchAlgorithmException ex) {
                    LOGGER.error("Should not happen!", ex);
                }
            }
        }
        index = -1;
    }

    private void calculateHash(String algo) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance(algo);
        hashes.put(algo, md.digest(this.data));
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DataSource) {
            DataSource other = (DataSource) obj;
            byte[] oh = other.hashes.get(DEFAULT_HASH_ALGORITHM);
            byte[] mh = this.hashes.get(DEFAULT_HASH_ALGORITHM);
            // When either side lacks an MD5 digest, the two are equal only if neither has loaded
            // data.
            if (oh != null && mh != null) return Arrays.equals(oh, mh);
            else if (this.data == null && other.data == null) return true;
            else return false;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Matches equals: instances equal by MD5 share the digest's array hash, and an instance
        // without one returns 1.
        byte[] dh = hashes.get(DEFAULT_HASH_ALGORITHM);
        if (dh != null) {
            return Arrays.hashCode(dh);
        } else {
            return 1;
        }
    }

    public void resetReadIndex() {
        index = -1;
    }

    @Override
    public int read() throws IOException {
        index++;
        if (data.length > index) {
            return unsignedByteToInt(data[index]);
        } else {
            //end of stream
            return -1;
        }
    }

    /**
     * This function converts byte to integer with unsigned value.
     */
    public static int unsignedByteToInt(byte b) {
        // Masking keeps the low eight bits, so byte -1 (0xFF) reads as 255 instead of -1, which
        // InputStream reserves for end of stream.
        return (int) b & 0xFF;
    }
}
