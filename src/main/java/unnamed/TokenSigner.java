/*
 * Builds a login token from a username and password. The username, a '|' and the current local
 * time are joined into one string; the time is written as the year followed by a two-digit month,
 * day, hour, minute and second. Each character of that string is XORed with the password, repeated
 * cyclically, and written as two hex digits. The hex text is then Base64-encoded. The helpers are
 * stateless static methods used only by createToken.
 */
package unnamed;

import java.util.Calendar;

public final class TokenSigner {

    private static byte[] encodeBase64(byte[] data) {
        // Four output characters for each group of three input bytes, rounded up, so 10 bytes give
        // 16.
        byte[] out = new byte[((data.length + 2) / 3) * 4];
        byte[] alphabet
                = ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").getBytes();
        // Each pass packs up to three bytes into a 24-bit value, treating missing bytes as zero,
        // then emits four 6-bit alphabet indexes from last to first.
        for (int i = 0, index = 0; i < data.length; i += 3, index += 4) {
            try {
                int val = (0xFF & ((int)data[i]));
                val <<= 8;
                if ((i + 1) < data.length) {
                    val |= (0xFF & ((int)data[i + 1]));
                }
                val <<= 8;
                if ((i + 2) < data.length) {
                    val |= (0xFF & ((int)data[i + 2]));
                }
                out[index + 3] = alphabet[val & 0x3F];
                val >>= 6;
                out[index + 2] = alphabet[val & 0x3F];
                val >>= 6;
                out[index + 1] = alphabet[val & 0x3F];
                val >>= 6;
                out[index] = alphabet[val & 0x3F];
            } catch (RuntimeException e) {
                throw e;
            }
        }
        // Replaces the characters that came only from zero fill with '=': one leftover byte gives
        // two, two leftover bytes give one.
        if (data.length % 3 == 1) {
            out[out.length - 1] = '=';
            out[out.length - 2] = '=';
        } else {
            if (data.length % 3 == 2) {
                out[out.length - 1] = '=';
            }
        }
        return out;
    }

    /**
     * The key index wraps to 0 after the last key character, so key "ab" over "xyz" pairs x-a,
     * y-b, z-a; an empty key throws StringIndexOutOfBoundsException on non-empty text.
     */
    private static String xorHex(String key, String text) {
        int lastKeyIndex, keyIndex;
        lastKeyIndex = key.length() - 1;
        keyIndex = -1;
        StringBuffer xor = new StringBuffer();
        int c1, c2;
        for (int i = 0; i < text.length(); i++) {
            c1 = text.charAt(i);
            if (keyIndex < lastKeyIndex) {
                keyIndex++;
            } else {
                keyIndex = 0;
            }
            c2 = key.charAt(keyIndex);
            // Prefixing "00" and keeping the last two hex digits turns 0x5 into "05"; results
            // above 0xFF keep only their low two digits.
            xor.append(
                    "00".concat(Integer.toHexString(c1 ^ c2)).substring(("00".concat(
                    Integer.toHexString(c1 ^ c2))).length() - 2));
        }
        return xor.toString();
    }

    public static final String createToken(String username, String password) {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        StringBuffer buf = new StringBuffer();
        buf.append(username);
        buf.append('|');
        buf.append(year);
        // Calendar.MONTH is zero-based, so 0 becomes "01" and 11 becomes "12".
        buf.append(monthCode(now.get(Calendar.MONTH)));
        buf.append(padNumber(now.get(Calendar.DAY_OF_MONTH), 2));
        buf.append(padNumber(now.get(Calendar.HOUR_OF_DAY), 2));
        buf.append(padNumber(now.get(Calendar.MINUTE), 2));
        buf.append(padNumber(now.get(Calendar.SECOND), 2));
        String token = TokenSigner.xorHex(password, buf.toString());
        return new String(TokenSigner.encodeBase64(token.getBytes()));
    }

    private static final String monthCode(int month) {
        switch (month) {
            case 0:
                return "01";
            case 1:
                return "02";
            case 2:
                return "03";
            case 3:
                return "04";
            case 4:
                return "05";
            case 5:
                return "06";
            case 6:
                return "07";
            case 7:
                return "08";
            case 8:
                return "09";
            case 9:
                return "10";
            case 10:
                return "11";
            case 11:
                return "12";
            default:
                return "";
        }
    }

    /**
     * Pads with leading zeros up to length and keeps longer values whole, so 7 gives "07" and 123
     * stays "123".
     */
    private static final String padNumber(int number, int length) {
        String s = String.valueOf(number);
        while (s.length() < length) {
            s = new StringBuffer().append("0").append(s).toString();
        }
        return s;
    }
}
