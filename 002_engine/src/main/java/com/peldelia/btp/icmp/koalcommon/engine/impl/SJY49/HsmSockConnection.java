package com.peldelia.btp.icmp.koalcommon.engine.impl.SJY49;

import com.peldelia.btp.icmp.koalcommon.engine.EMException;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * Both buffers are reused by every call, so one connection must serve one request and response at
 * a time.
 */
public class HsmSockConnection {

    /**
     * 默认Socket超时间ms
     */
    public static final int DEFAULT_SOCKET_TIMEOUT = 15000;
    /**
     * 通讯错误
     */
	public static final int COMM_ERR = -100;
	
    /**
     * Socket发送缓冲区最大字节数4096
     */
    public static final int MAX_SOCK_SEND_SIZE = 4096;

    /**
     * Socket接收缓冲区最大字节数4096
     */
	public static final int MAX_SOCK_RECV_SIZE = 4096;

    /**
     * Socket发送命令的缓冲区，最大字节数大小为MAX_SOCK_SEND_SIZE
     */
	private byte[] sendBuffer = new byte[MAX_SOCK_SEND_SIZE];
	
    /**
     * Socket接收应答的缓冲区，最大字节数大小为MAX_SOCK_RECV_SIZE
     */
	private byte[] recvBuffer = new byte[MAX_SOCK_RECV_SIZE];
	
	private Socket socket = null;
	private String host = null;
	private int port = 0;
	private int timeout = DEFAULT_SOCKET_TIMEOUT;
	private InputStream is = null;
	private OutputStream os = null;
	
	/**
	 * 连接是否关闭
	 */ 
	private boolean isClosed = false;
	
	/**
	 * 构造子
	 * @param svrIp 服务器地址
	 * @param svrPort 服务器端口
	 * @throws Exception
	 */
	public HsmSockConnection(String svrIp,int svrPort) throws Exception{
		this.host = svrIp;
		this.port = svrPort;
		// Connect waits up to 2000 ms and each read up to 15000 ms; a failed connect throws out of
		// the constructor.
		this.socket=new Socket();
		
		//超时设置
		this.socket.connect(new InetSocketAddress(this.host,this.port), 2000);
		this.socket.setSoTimeout(this.timeout);
		
		//获取输入输出流
		this.is=this.socket.getInputStream();
		this.os=this.socket.getOutputStream();
	}
	
    /**
     * 关闭Socket
     */	
	public void close(){
		// Close errors are ignored and isClosed is always set, so validateObject rejects this
		// connection afterwards.
		try{
			if(this.is!=null)
				this.is.close();
			if(this.os!=null){
				this.os.flush();
				this.os.close();
			}
			this.socket.close();
		}catch(Exception e){}
		isClosed=true;
	}
	
	public boolean isClosed(){
		return this.isClosed;
	}

	
    /**
     * 测试Socket的连通性
     * @return  true 连接正常
     *          false 连接中断
     */
	public boolean isConnected(){
		// Probes with a new socket and the same 2000 ms connect timeout as the constructor; a
		// failed probe also closes the working socket and marks it closed for validateObject.
		try{
			Socket s=new Socket();
			s.connect(new InetSocketAddress(this.host,this.port), 2000);
			s.close();
			return true;
		}catch(Exception e){
			try{
				if(this.socket!=null)
					this.socket.close();
				
			}catch(Exception e1){}
			isClosed=true;
			return false;
		}
	}
	
    /**
     * Socket 向SJY49发送加密或解密命令
     * @param cmd 加密或解密命令
     * @throws Exception 写缓冲区异常
     */	
	public void send(BaseCmd cmd) throws Exception{
		// Frame is a 2-byte big-endian length, then the command, e.g. 300 bytes start with 0x01
		// 0x2C. sendBuffer holds at most 4094 command bytes.
		byte[] data=cmd.encode();
		short cmdSize=(short)data.length;
		
		sendBuffer[0]=(byte)((cmdSize>>8)&0xff); //高字节
		sendBuffer[1]=(byte)(cmdSize&0xff);      //低字节
		
		System.arraycopy(data, 0, sendBuffer, 2, cmdSize);
		send(sendBuffer,0,2+cmdSize);
	}
	
    /**
     * Socket 向SJY49发送key管理命令
     * @param cmd 管理命令
     * @throws Exception 写缓冲区异常
     */	
	public void send(BaseKeyCmd cmd) throws Exception{
		// Same framing as the BaseCmd overload.
		byte[] data=cmd.encode();
		short cmdSize=(short)data.length;
		
		sendBuffer[0]=(byte)((cmdSize>>8)&0xff); //高字节
		sendBuffer[1]=(byte)(cmdSize&0xff);      //低字节
		
		System.arraycopy(data, 0, sendBuffer, 2, cmdSize);
		send(sendBuffer,0,2+cmdSize);
	}
	
    /**
     * Socket 向SJY49发送加密或解密命令,写发送缓冲区的工作在之前已经做完，sendBuffer用的地方就比较多
     * @param data   加密或解密命令
     * @param off    发送缓冲区偏移位置
     * @param len    发送缓冲区字节长度
     * @throws Exception 写缓冲区异常
     */	
	private void send(byte[] data,int off,int len) throws Exception{
		try{
			this.os.write(data, off, len);
		}catch(Exception e){
			// Closing here makes validateObject reject this connection.
			close();
			throw new EMException("与加密机发送通讯失败",COMM_ERR);
		}
	}
	
    /**
     * Socket 读取 SJY49 加密或解密命令 应答中的加密(解密)运算结果
     * @param resp 加密或解密命令应答
     * @throws Exception
     */
	public void recv(BaseResp resp) throws Exception{
		// A read may return only one byte of the length prefix; the second byte is then read
		// alone.
		int len=recv(this.recvBuffer,0,2);
		if(len==1)
			len=recv(this.recvBuffer,1,1);
		
		// Big-endian, e.g. 0x00 0x1A means 26 bytes; the body then overwrites the prefix from
		// offset 0 and is read in a loop until complete.
		short respSize=ByteBuffer.wrap(this.recvBuffer,0,2).getShort();
		int offset=0;
		while(offset<respSize){
			len=recv(this.recvBuffer,offset,respSize-offset);
			offset+=len;
		}
		
		resp.decode(this.recvBuffer, 0, respSize);
	}
	
    /**
     * Socket 读取 SJY49 key管理命令应答
     * @param resp key管理命令应答
     * @throws Exception
     */
	public void recv(BaseKeyResp resp) throws Exception{
		int len=recv(this.recvBuffer,0,2);
		if(len==1)
			len=recv(this.recvBuffer,1,1);
		
		short respSize=ByteBuffer.wrap(this.recvBuffer,0,2).getShort();
		int offset=0;
		while(offset<respSize){
			len=recv(this.recvBuffer,offset,respSize-offset);
			offset+=len;
		}
		
		resp.decode(this.recvBuffer, 0, respSize);
	}

    /**
     * Socket 读取 SJY49 应答（可指定数据Buffer)
     * @param buffer    产生随机数等应答缓冲区
     * @param off       偏移位置
     * @param size      字节长度
     * @return 实际读取的字节数
     * @throws Exception
     */
	private int recv(byte[] buffer,int off,int size) throws Exception{
		int len=0;
		try{
			// A timeout or I/O error leaves len at 0 and is handled like end of stream.
			len=this.is.read(buffer, off, size);
		}catch(Exception e){
		}
		
		if(len==0||len==-1){
			close();
			throw new EMException("与加密机接收通讯失败",COMM_ERR);
		}
		
		return len;
	}


	
}
