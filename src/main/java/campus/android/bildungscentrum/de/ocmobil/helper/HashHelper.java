package campus.android.bildungscentrum.de.ocmobil.helper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Set;

public class HashHelper {

    public static String generateIn(Set<?> input) {
        StringBuilder result = new StringBuilder();
        result.append("(");

        // Das wird problematisch bei großen arrays
        if (input != null) {
            for (Object i : input) {
                result.append(i.toString()).append(", ");
            }
        }
        result.append("-2)");
        return result.toString();
    }


    /**
     * Returns the SHA 256 hash as hex string
     * @param objectToHash data to hash
     * @return hash, or an empty string if SHA-256 is unavailable
     */
    public static String sha256(byte[] objectToHash) {
        String result = "";
        try {
            MessageDigest digest;
            digest = MessageDigest.getInstance("SHA-256");
            digest.reset();
            result = bin2hex(digest.digest(objectToHash));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the MD5 hash as hex String
     * @param passwd text to hash
     * @return hash, or an empty string if MD5 is unavailable
     */
    public static String md5(String passwd) {
        String result = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(passwd.getBytes());
            byte[] pwashByte = md5.digest();

            StringBuilder sb = new StringBuilder();
            for (byte b : pwashByte) {
                String hex = Integer.toHexString(b & 0xFF);
                while (hex.length() < 2) hex = "0" + hex;
                sb.append(hex);
            }

            result = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }



    public static String bin2hex(byte[] data) {
        StringBuilder hash = new StringBuilder(data.length * 2);
        for (byte aData : data) {
            String bite = String.format("%02x", aData & 0xFF);
            hash.append(bite);
        }

        return hash.toString();
    }
}
