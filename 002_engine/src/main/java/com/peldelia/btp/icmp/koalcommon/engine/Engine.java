package com.peldelia.btp.icmp.koalcommon.engine;

import java.util.List;

/**
 * 密码引擎接口
 */
public abstract interface Engine
{
  /**
   * The only type that EngineFactory.getEngine(InitParams) builds. The pool lets types 0..8
   * through, and the factory then rejects every other type.
   */
  public static final int EngineType_SJY49 = 8;
  
  /**
   * EngineFactory calls this right after construction, before any other method.
   */
  public abstract void initEngine(InitParams params)
    throws EMException;
  
  public abstract int getType();
  
  /**
   * The pool's health probe uses this single-argument form. A null result or an EMException marks
   * the device as not running.
   */
  public abstract byte[] symmetricKeyEnc(byte[] data)
    throws EMException;
  
  public abstract byte[] symmetricKeyEnc(byte edMode, byte keylength, byte[] locakeyindex, byte[] workkey, byte[] data)
    throws EMException;
  
  public abstract List getSymmKeyByIndex(int keyIndex, int keyType)
    throws EMException;

  
  public abstract byte[] indexVerifyARQCBuildARPC(byte keyLen, byte cardBrand, byte[] macKey, byte[] workKey, byte[] pan, byte assignKey, byte count, byte oppLen, byte arcSrc, byte[] arqc, byte[] caArcData)
    throws EMException;
  
  public abstract byte[] PBOC2_0Mac(byte[] mainKey, byte[] mac, byte[] CID, byte calcFlag, byte iPaddFlag, byte cipherType, byte cardBrand, byte[] arqcData)
    throws EMException;
  
  public abstract List<byte[]> ConverEncryPin_Mac(byte tPinKeyLen, byte aPinKeyLen, byte sPinKeyLen, byte[] tPinKey, byte[] aPinKey, byte[] sPinKey, byte[] cardNo, byte[] orgPin, byte pinBlockFormt, byte[] pinBlock, byte[] cPinBlock, byte[] sPinBlock, byte[] dfactor, byte[] acctNo, byte[] macKey, byte[] iv, byte macAlgo, byte macKeyType, byte[] dstMac, byte[] macData, byte[] buffer, byte blockCnt)
    throws EMException;
  
  public abstract List<byte[]> genRandomKey(byte keyLen, byte cardBrand, byte[] keyHead, byte keyIndex, byte reserve, byte keyType, byte keyLenType)
    throws EMException;
  
  public abstract List<byte[]> GenZMKToLMKKey(byte[] rsaPriKey, byte[] rsaPkcsEncrypZmk, byte[] keySchm)
    throws EMException;
  
  public abstract byte[] VerifyMac(byte[] locaKey, byte[] Dispersal, byte cardBrand, byte[] Randata, byte[] SubKey, byte[] Pad, byte[] mac, byte mode, byte type, byte[] iv, byte[] roadNo, byte[] scrB, byte endian)
    throws EMException;
}
