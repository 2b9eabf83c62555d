/*
 * Contract for a hardware crypto engine. EngineFactory builds the only shown implementation for
 * type 8 and calls initEngine before returning it. EMEnginePool then probes each engine with the
 * one-argument symmetricKeyEnc and keeps it only if that call succeeds. Every operation reports
 * device failures as EMException.
 */
package com.peldelia.btp.icmp.koalcommon.engine;

import java.util.List;

/**
 * 密码引擎接口
 */
public abstract interface Engine
{
  /**
   * EngineFactory.getEngine accepts only this value. The pool skips types below 0 or above 8
   * before it even asks the factory.
   */
  public static final int EngineType_SJY49 = 8;
  
  /**
   * The factory calls this right after construction. Callers receive only engines that are already
   * initialised.
   */
  public abstract void initEngine(InitParams params)
    throws EMException;
  
  public abstract int getType();
  
  /**
   * The pool's liveness probe. A thrown EMException or a null result both mark the device as not
   * running, and the engine is then left out of the pool.
   */
  public abstract byte[] symmetricKeyEnc(byte[] data)
    throws EMException;
  
  public abstract byte[] symmetricKeyEnc(byte flag, byte initFun, byte[] key, byte[] divdata, byte[] data)
    throws EMException;
  
  public abstract List getSymmKeyByIndex(int keyIndex, int keyType)
    throws EMException;

  
  public abstract byte[] indexVerifyARQCBuildARPC(byte cardIdentifier, byte dealMode, byte[] divdata1, byte[] divdata2, byte[] arqc_tc_acc, byte encryptMode, byte keyType, byte keyindex, byte keyid, byte[] data, byte[] authorizationCode)
    throws EMException;
  
  public abstract byte[] PBOC2_0Mac(byte[] mainKey, byte[] divdata1, byte[] divdata2, byte encMode, byte keyType, byte keyindex, byte keyid, byte[] data)
    throws EMException;
  
  public abstract List<byte[]> ConverEncryPin_Mac(byte pinFlag, byte pinType1, byte pinType2, byte[] zpk1, byte[] block, byte[] pinAcctNo, byte[] pad, byte[] terNo, byte digit, byte[] offSet, byte[] zpk2, byte[] macNote, byte[] zak1, byte[] mac, byte[] length1, byte[] data1, byte flag1, byte delimit, byte[] zak2, byte[] length2, byte[] data2, byte flag2)
    throws EMException;
  
  public abstract List<byte[]> genRandomKey(byte des, byte flag, byte[] zmk, byte split, byte zmk_p, byte lmk_p, byte type)
    throws EMException;
  
  public abstract List<byte[]> GenZMKToLMKKey(byte[] zmk, byte[] zpk, byte[] zak)
    throws EMException;
  
  public abstract byte[] VerifyMac(byte[] macNote, byte[] keyType, byte macFlag, byte[] zak1, byte[] mac, byte[] length1, byte[] data1, byte flag1, byte delimit, byte[] zak2, byte[] length2, byte[] data2, byte flag2)
    throws EMException;
}
