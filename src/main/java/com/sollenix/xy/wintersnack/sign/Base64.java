/*
 * Base64 codec over the alphabet A–Z, a–z, 0–9, + and /, with = padding, used by RsaSigner for the
 * key and the signature. encode turns each 3 bytes into 4 characters and pads the tail. decode
 * strips spaces, tabs, CR and LF, requires a multiple of 4 characters, and treats = as invalid in
 * any group but the last, where one or two pads shorten the output. Malformed input makes decode
 * return null.
 */
package com.sollenix.xy.wintersnack.sign;

public final class Base64 {
    /**
     * Maps each ASCII code to its 6-bit value, or to -1 for characters outside the alphabet; it is
     * filled in the static block before any call.
     */
    private static byte[] DECODE_TABLE;
    /**
     * Inverse of DECODE_TABLE: maps an index from 0 to 63 to its alphabet character.
     */
    private static char[] ENCODE_TABLE;
    private static char PAD;

    static {
        PAD = '=';
        int i;
        DECODE_TABLE = new byte[128];
        for (i = 0; i < 128; i++)
        {
            DECODE_TABLE[i] = -1;
        }
        for (i = 'Z'; i >= 'A'; --i) {
            DECODE_TABLE[i] = ((byte) (i - 'A'));
        }
        for (i = 'z'; i >= 'a'; --i) {
            DECODE_TABLE[i] = ((byte) (i - 'a' + 26));
        }
        for (i = '9'; i >= '0'; --i) {
            DECODE_TABLE[i] = ((byte) (i - '0' + 52));
        }
        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;
        ENCODE_TABLE = new char[64];
        for (i = 0; i <= 25; ++i) {
            ENCODE_TABLE[i] = ((char) (i + 'A'));
        }
        int j, k;
        i = 26;
        // j counts letters from 'a' while i walks slots 26 to 51; the digit loop below works the
        // same way for slots 52 to 61.
        for (j = 0; i <= 51; ++j) {
            ENCODE_TABLE[i] = ((char) (j + 'a'));
            ++i;
        }

        j = 52;
        for (k = 0; j <= 61; ++k) {
            ENCODE_TABLE[j] = ((char) (k + '0'));
            ++j;
        }
        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }

    /**
     * Remove whitespace from MIME containing encoded Base64 data.
     * The remaining characters are moved to the front of the array.
     *
     * @param data the characters of base64 data (with WS)
     * @return the number of characters left (without WS)
     */
    private static int removeWhitespace(char[] data) {
        // Moves the non-whitespace characters to the front in place; characters past the returned
        // count are stale, and callers must ignore them.
        if (data == null)
            return 0;

        // count characters that's not whitespace
        int newSize = 0;
        int len = data.length;
        for (int i = 0; i < len; i++) {
            if (!isWhitespace(data[i])) {
                data[newSize++] = data[i];
            }
        }
        return newSize;
    }

    /**
     * Encodes a byte array into a BASE64 string. no chunking
     *
     * @param binaryData Array containing binaryData
     * @return base64 String
     */
    public static String encode(byte[] binaryData) {
        if (binaryData == null)
            return null;

        int lengthDataBits = binaryData.length * 8;
        if (lengthDataBits == 0) {
            return "";
        }

        // Example: 4 bytes give 32 bits, which is one full triplet plus 8 leftover bits, so the
        // output has 8 characters, two of them pads.
        int fewerThan24bits = lengthDataBits % 24;
        int numberTriplets = lengthDataBits / 24;
        char encodedData[] = null;

        if (fewerThan24bits != 0)//数据不是3的倍数,有不够凑3的用“=”补上
        {   //data not divisible by 24 bit
            encodedData = new char[(numberTriplets + 1) * 4];
        } else
        {
            encodedData = new char[numberTriplets * 4];
        }

        byte k, l, b1, b2, b3;

        int encodedIndex = 0;
        int dataIndex = 0;
        int i;
        for (i = 0; i < numberTriplets; i++) {

            b1 = binaryData[dataIndex++];//获得原始数据的三个字节
            b2 = binaryData[dataIndex++];
            b3 = binaryData[dataIndex++];

            // l keeps the low 4 bits of b2, and k keeps the low 2 bits of b1; they become the high
            // parts of the third and second output characters.
            l = ((byte) (b2 & 0x0f));
            k = ((byte) (b1 & 0x03));

            // 负数右移时清除符号扩展出的高位
            byte val1 = ((b1 & -128) == 0) ? ((byte) (b1 >> 2))
                    : ((byte) (b1 >> 2 ^ -64));
            // Example: b2 = (byte)0xF0 is -16, so b2 >> 4 is -1, and -1 ^ -16 gives 15, the
            // unsigned top nibble that a plain shift would leave negative.
            byte val2 = ((b2 & -128) == 0) ? ((byte) (b2 >> 4))
                    : ((byte) (b2 >> 4 ^ -16));
            byte val3 = ((b3 & -128) == 0) ? ((byte) (b3 >> 6))
                    : ((byte) (b3 >> 6 ^ -4));

            encodedData[encodedIndex++] = ENCODE_TABLE[val1];//给编码数组赋值
            // The second character combines b1's low 2 bits (k << 4) with b2's high 4 bits; the
            // third combines b2's low 4 bits with b3's top 2 bits.
            encodedData[encodedIndex++] = ENCODE_TABLE[(val2 | (k << 4))];
            encodedData[encodedIndex++] = ENCODE_TABLE[(l << 2) | val3];
            encodedData[encodedIndex++] = ENCODE_TABLE[b3 & 0x3f];
        }

        // form integral number of 6-bit groups
        if (fewerThan24bits == 8) {
            // One leftover byte: for example, 0x4D gives 19 and (1 << 4) = 16, which is "TQ"
            // followed by two pads.
            b1 = binaryData[dataIndex];
            k = (byte) (b1 & 0x03);
            byte val1 = ((b1 & -128) == 0) ? (byte) (b1 >> 2)
                    : ((byte) (b1 >> 2 ^ -64));
            encodedData[encodedIndex++] = ENCODE_TABLE[val1];
            encodedData[encodedIndex++] = ENCODE_TABLE[k << 4];
            encodedData[encodedIndex++] = PAD;
            encodedData[encodedIndex++] = PAD;
        } else if (fewerThan24bits == 16) {
            // Two leftover bytes yield three characters and one pad; the third character uses only
            // b2's low 4 bits shifted left by 2.
            b1 = binaryData[dataIndex];
            b2 = binaryData[dataIndex + 1];
            l = (byte) (b2 & 0x0f);
            k = (byte) (b1 & 0x03);

            byte val1 = ((b1 & -128) == 0) ? (byte) (b1 >> 2)
                    : (byte) (b1 >> 2 ^ 0xc0);
            byte val2 = ((b2 & -128) == 0) ? (byte) (b2 >> 4)
                    : (byte) (b2 >> 4 ^ 0xf0);

            encodedData[encodedIndex++] = ENCODE_TABLE[val1];
            encodedData[encodedIndex++] = ENCODE_TABLE[val2 | (k << 4)];
            encodedData[encodedIndex++] = ENCODE_TABLE[l << 2];
            encodedData[encodedIndex++] = PAD;
        }

        return new String(encodedData);
    }

    /**
     * Checks if is a Base64 whitespace
     * (space |\r | \n | \t).
     */
    private static boolean isWhitespace(char octect) {
        return (octect == ' ' || octect == '\r' || octect == '\n' || octect == '\t');
    }

    /**
     * Decodes a Base64 string into octets
     *
     * @param encoded string containing Base64 data
     * @return Array containind decoded data.
     */
    public static byte[] decode(String encoded) {
        if (encoded == null)
            return null;

        char[] base64Data = encoded.toCharArray();
        // remove white spaces
        int len = removeWhitespace(base64Data);

        // The length is counted after whitespace removal, so "TQ==\n" is accepted, while a
        // 5-character body returns null.
        if (len % 4 != 0) {
            return null;//should divisible by four
        }

        int numberQuadruple = (len / 4); //分割成长度为4的组

        // Empty or all-whitespace input decodes to an empty array, not null.
        if (numberQuadruple == 0)
            return new byte[0];

        byte decodedData[] = null;  //存解码后的原数据，3的倍数数组
        byte b1, b2, b3, b4;//每四个字符对应的6位值

        char d1, d2, d3, d4;//临时存储的4个字符

        int i, outIndex, inIndex;

        // Sized for full groups; padded endings copy into a shorter array instead.
        decodedData = new byte[numberQuadruple * 3];

        inIndex = 0;
        outIndex = 0;

        // Decode all but the last group of four characters
        int lastData = numberQuadruple - 1;
        // After the loop, i equals numberQuadruple - 1, which sizes the trimmed arrays below as i
        // * 3 plus the 1 or 2 bytes from the padded group.
        for (i = 0; i < lastData; i++) {
            d1 = base64Data[inIndex++];//每次取4字符
            d2 = base64Data[inIndex++];
            d3 = base64Data[inIndex++];
            d4 = base64Data[inIndex++];
            //isValidBase64Char表示是否是64转码后的合法字符
            if (!isValidBase64Char(d1) || !isValidBase64Char(d2)
                    || !isValidBase64Char(d3) || !isValidBase64Char(d4)) {
                return null;
            }
            b1 = DECODE_TABLE[d1];
            b2 = DECODE_TABLE[d2];
            b3 = DECODE_TABLE[d3];
            b4 = DECODE_TABLE[d4];
            //4个6位值还原成3个字节
            decodedData[outIndex++] = ((byte) (b1 << 2 | b2 >> 4));
            // Table values run from 0 to 63 and are never negative, so these right shifts need no
            // sign masking, unlike in encode.
            decodedData[outIndex++] = ((byte) (((b2 & 0xf) << 4) | (b3 >> 2 & 0xf)));
            decodedData[outIndex++] = ((byte) (b3 << 6 | b4));
        }

        // Decode the last group, which may contain padding

        if (!isValidBase64Char(d1 = base64Data[inIndex++])
                || !isValidBase64Char(d2 = base64Data[inIndex++])) {
            return null;//if found "no data"  just return null
        }

        b1 = DECODE_TABLE[d1];
        b2 = DECODE_TABLE[d2];

        // The last two characters may be pads, so they are read without the validity check applied
        // to d1 and d2.
        d3 = base64Data[inIndex++];
        d4 = base64Data[inIndex++];

        if (!isValidBase64Char(d3) || !isValidBase64Char(d4)) {
            if (isPad(d3) && isPad(d4)) {// last two data is  "=="
                if ((b2 & 0xf) != 0)// last 4 bits should be zero
                {
                    return null;
                }
                else {
                    // Example "TQ==": there are no full groups, so i is 0, b1 = 19 and b2 = 16,
                    // and the single byte is 19 << 2 | 16 >> 4 = 77 (0x4D).
                    byte tmp[] = new byte[i * 3 + 1];
                    System.arraycopy(decodedData, 0, tmp, 0, i * 3);
                    tmp[outIndex] = (byte) (b1 << 2 | b2 >> 4);
                    return tmp;
                }
            } else if (!isPad(d3) && isPad(d4))// last one data is "="
            {
                b3 = DECODE_TABLE[d3];
                if ((b3 & 3) != 0)// last two bits should be zero
                {
                    return null;
                } else {
                    // One pad: two bytes come out, built from b1, b2 and the top 4 bits of b3.
                    byte tmp[] = new byte[i * 3 + 2];
                    System.arraycopy(decodedData, 0, tmp, 0, i * 3);
                    tmp[outIndex++] = (byte) (b1 << 2 | b2 >> 4);
                    tmp[outIndex] = (byte) (((b2 & 0xf) << 4) | (b3 >> 2 & 0xf));
                    return tmp;
                }
            } else {// the two data invalid
                return null;
            }
        } else { // No PAD
            b3 = DECODE_TABLE[d3];
            b4 = DECODE_TABLE[d4];
            decodedData[outIndex++] = ((byte) (b1 << 2 | b2 >> 4));
            decodedData[outIndex++] = ((byte) (((b2 & 0xf) << 4) | (b3 >> 2 & 0xf)));
            decodedData[outIndex++] = ((byte) (b3 << 6 | b4));
        }

        return decodedData;
    }

    private static boolean isPad(char octect) {
        return (octect == PAD);
    }

    private static boolean isValidBase64Char(char c) {
        return c < 128 && DECODE_TABLE[c] != -1;
    }
}
