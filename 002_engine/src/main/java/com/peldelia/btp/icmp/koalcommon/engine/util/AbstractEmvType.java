/*
 * Wraps a byte array as an EMV data value and supplies the hex and packed-digit conversions that
 * subclasses build on, with toString, equals and hashCode all working on the array's contents.
 * Subclasses fill the shared protected data field in their constructors.
 */
package com.peldelia.btp.icmp.koalcommon.engine.util;

import java.math.BigInteger;
import java.util.Arrays;

public abstract class AbstractEmvType
{
    protected byte[] data;

    public AbstractEmvType()
    {
    }

    public byte[] getData()
    {
        return data;
    }

    /**
     * True when BigInteger accepts the text as a base-10 integer, so an optional sign passes
     * ("-12" is true); any thrown exception, null input included, gives false.
     */
    public boolean isDigit(String data)
    {
        try
        {
            new BigInteger(data);
        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }

    /**
     * Packed-BCD check: each byte's high and low nibble must be 0 to 9, so 0x12 passes and 0x1A
     * fails; an empty array passes.
     */
    public boolean isDigit(byte[] data)
    {
        if (data == null)
        {
            return false;
        }
        
        int iLen = data.length;
        for (int i = 0; i < iLen; i++)
        {
            if (((data[i] >> 4) & 0x0f) > 9)
            {
                return false;
            }

            if ((data[i] & 0x0f) > 9)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads two hex characters per byte: "9F02" gives {0x9F, 0x02}. An odd trailing character is
     * dropped, and a non-hex pair throws NumberFormatException.
     */
    public byte[] strToByteArray(String str)
            throws NumberFormatException
    {

        int iLen = str.length();
        iLen = iLen / 2;
        byte[] buffer = new byte[iLen];

        for (int count = 0; count < iLen; count++)
        {
            buffer[count] = strTob(str.substring(count * 2, count * 2 + 2));
        }

        return buffer;
    }

    protected byte strTob(String byteString)
            throws NumberFormatException
    {
        return (byte) Integer.parseInt(byteString, 16);
    }

    public String byteArrayToString(byte[] data)
    {
        if (data == null) return null;
        
        int iLen = data.length;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < iLen; i++)
            sb.append(byteToString(data[i]));
        return sb.toString();
    }

    /**
     * Shift binds before the mask, so the high nibble is taken after sign extension is masked off:
     * (byte)0xFF gives "FF".
     */
    public static String byteToString(byte b)
    {
        return ""
                + "0123456789ABCDEF".charAt(0xf & b >> 4)
                + "0123456789ABCDEF".charAt(b & 0xf);
    }

    public String toString()
    {
        return byteArrayToString(data);
    }
    
    public boolean equals(Object obj)
    {
        // Accepts obj when it is an instance of this object's runtime class or one of its
        // subclasses; null is rejected.
        if (!this.getClass().isInstance(obj)) return false;
        
        return Arrays.equals(data, ((AbstractEmvType)obj).getData());
    }

    public int hashCode()
    {
        return Arrays.hashCode(data);
    }
}
