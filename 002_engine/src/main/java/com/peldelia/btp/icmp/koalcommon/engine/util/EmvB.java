/*
 * Builds EMV binary values from a raw array, a slice of one, an unsigned int, or a hex string, and
 * turns byte slices back into unsigned ints. The static parseInt and printCode methods work
 * without an instance.
 */
package com.peldelia.btp.icmp.koalcommon.engine.util;

import java.math.BigInteger;

public class EmvB extends AbstractEmvType
{

    public EmvB(byte[] data)
            throws Exception
    {
        // The caller's array is stored as given, and the null check runs after the assignment.
        this.data = data;
        if (data == null) throw new Exception("构造EmvB类型数据失败，byte数组不能为null!");
    }

    public EmvB(byte[] sourcedata, int begin, int len)
            throws Exception
    {
        // 从sourcedata的begin开始复制len长度的byte数据
        if (len <= 0)
            throw new Exception("构造EmbB类型数据失败，待转换的byte数组长度必须大于0");

        try
        {
            data = new byte[len];
            // A null source or an out-of-range begin or len makes arraycopy throw, and that
            // exception is wrapped.
            System.arraycopy(sourcedata, begin, data, 0, len);
        }
        catch (Exception e)
        {
            throw new Exception("构造EmvB类型数据失败！", e);
        }
    }

    public EmvB(int data, int len)
            throws Exception
    {

        if (data < 0 || len <= 0)
            throw new Exception("构造EmvB类型数据失败：待转换的整型数据及长度必须大于0！");
        this.data = new byte[len];

        // Writes big-endian, keeping the low len bytes: data 258 with len 2 gives {0x01, 0x02}.
        // Bytes above the four of an int stay zero.
        for (int i = (len - 1); i >= 0; i--)
        {
            this.data[i] = (len - 1 - i) < 4 ? (byte) ((data >> ((len - 1 - i) * 8)) & 0xFF) : 0;
        }
    }

    /**
     * Right-pads the hex text with '0' up to len*2 characters before decoding: "9F" with len 2
     * becomes "9F00", giving {0x9F, 0x00}.
     */
    public EmvB(String strData, int len)
            throws Exception
    {

        // This runs outside the try, so a failure here is not wrapped.
        int iPadLen = len * 2 - strData.length();
        StringBuffer sb;
        
        if (iPadLen < 0)
            throw new Exception("构造EmvB类型数据失败：待转换的字符串太长:" + strData);

        try
        {
            sb = new StringBuffer();
            for (int i = 0; i < iPadLen; i++)
            {
                sb.append('0');
            }
            String str = strData + sb.toString();
            data = strToByteArray(str);
        }
        catch (Exception e)
        {
            throw new Exception("构造EmvB类型数据失败：待转换的字符串不正确:" + strData, e);
        }
    }

    public byte[] getData()
    {
        return data;
    }
    
    /**
     * Reads len bytes from position as an unsigned big-endian value: {0x01, 0x02} gives 258. With
     * len 4 and the top bit set, intValue wraps, so {0xFF, 0xFF, 0xFF, 0xFF} gives -1.
     */
    public static int parseInt(byte[] bData, int position, int len)
            throws Exception
    {
        if (len<=4 && len > 0)
        {
            try
            {
                byte[] data = new byte[len];
                System.arraycopy(bData, position, data, 0, len);
                return new BigInteger(1, data).intValue ();
            }
            catch (Exception e)
            {
                throw new Exception("byte数组转换成整型失败！", e);
            }
        }
        else
        {
            throw new Exception("byte数组转换成整型失败: 数组长度必须大于0小于5！");
        }
    }
    
    /**
     * Gives the byte's unsigned value: (byte)0x9F returns 159.
     */
    public static int parseInt(byte data) 
        throws Exception
    {
        byte[] buffer = new byte[1];
        buffer[0] = data;
        return parseInt(buffer, 0, 1);
    }


    /**
     * Produces a hex dump with 16 bytes per row, each row headed by its starting offset. The dump
     * is written to standard output and also returned.
     */
    public static String printCode(byte[] data)
    {
        String tmpBuf = new String();
        String buffer = new String();

        buffer = "****Print Msg stream, Length = " + data.length + "\n";
        for (int i = 0; i < data.length; i++)
        {
            if (i % 16 == 0)
            {
                tmpBuf = "\n" + i + "\t";
                buffer += tmpBuf;
            }

            // transfer the byte to a string to show
            tmpBuf = byteToString(data[i]);
            tmpBuf += " ";
            buffer += tmpBuf;
        }

        System.out.println(buffer);
        return buffer;
    }

}
