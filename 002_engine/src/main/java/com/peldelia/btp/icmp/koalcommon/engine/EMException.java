/*
 * Checked exception for crypto-device failures that carries an int error code next to the message.
 * Codes and text come from ErrorCode, either looked up through getErrorDesc or taken from a
 * prebuilt ErrorCode instance.
 */
package com.peldelia.btp.icmp.koalcommon.engine;

/**
 * 加密数据异常
 */
public class EMException
  extends Exception
{
  /**
   * Kept in this field instead of being passed to the superclass, so getDetailMessage reads it
   * from here.
   */
  protected Throwable cause;
  private static final long serialVersionUID = 1L;
  /**
   * Constructors that take no code keep -14000 (KE_EM_UnKnowError).
   */
  protected int errorCode=ErrorCode.KE_EM_UnKnowError;
  
  public EMException(int errcode) {
	  // Example: code -14001 gives the message "EMException(-14001)-14001:" followed by its
	  // description, because getErrorDesc adds its own key prefix.
	  this("EMException("+errcode+")"+ErrorCode.getErrorDesc(errcode), errcode);
  }
  
  public EMException(ErrorCode err){
	  this(err.getMessage(), err.getCode());
  }
  
  public EMException(String errInfo) {
    super(errInfo);
  }
  
  public EMException(String message,int errcode)
  {
    super(message);
    this.errorCode = errcode;
  }
  
  public EMException(String message, Throwable cause,int errcode)
  {
    super(message);
    this.cause = cause;
    this.errorCode = errcode;
  }
  
  public String getDetailMessage()
  {
    String msg = super.getMessage();
    if (this.cause != null) {
      // With a cause the result is "message:causeMessage". Without one it is the plain message.
      msg = msg + ":" + this.cause.getMessage();
    }
    return msg;
  }
  
  public int getErrorCode()
  {
    return this.errorCode;
  }
}
