/*
 * Keeps bytes in one array, with writes appended at the end and a read position that only moves
 * forward. The default constructor allocates 512 zeroed bytes. The array constructor treats the
 * given array as already full, so any later write to it is rejected. Data copies everything
 * written so far, including bytes already consumed.
 */
package com.vc.sdk.util;

/**
 * Fixed-size byte buffer with a read position; writes append at bufferSize, so bufferSize minus
 * curIndex is the unread length.
 */
public class ByteBuffer
{
 private final static int SIZE = 512;

 private byte[] buffer;

 // index of current Read Position.
 private int curIndex = 0;

 // size of the specified ByteBuffer.
 private int bufferSize = 0;

 public ByteBuffer()
 {           
		 buffer = new byte[SIZE];		
		 
		 for (int i = 0; i < SIZE; i++)
		 {
			 buffer[i] = 0;
		 }
	 
		 curIndex = 0;

		 bufferSize = 0;	          
 }
 
	/**
	 * Rejects lengths that are not positive or exceed the unread count; e.g. with 10 written and 4
	 * consumed, Consume(7) fails and Consume(6) succeeds.
	 */
	public boolean Consume(int len)
	{
		if (len <= 0 || length() < len)
		{
			return false;
		}
		
		byte[] bytes = new byte[len];

		System.arraycopy(buffer,curIndex,bytes,0,len);		
				
		curIndex += len;
		
		return true;
		
	}      
	
	public byte[] Data()
	{
		byte[] bytes = new byte[bufferSize];

		System.arraycopy(buffer,0,bytes,0,bufferSize);

		return bytes;
	}
	
	/**
	 * Returns -1 for null or empty input and -2 when the bytes would not fit; e.g. with 500 bytes
	 * written, 20 more exceed 512.
	 */
	public int WriteByteBuffer(byte[] bytes)
	{
		 if (bytes == null || bytes.length < 1)
		 {
		 	return -1;
		 }

		 if (bufferSize + bytes.length > buffer.length)
		 {
		 	return -2;
		 }
		
		 System.arraycopy(bytes,0,buffer,bufferSize,bytes.length);
		 
		 bufferSize += bytes.length;	 
		 
		 return 0; 
	}
	
	 public int length()
	 {
		 return bufferSize - curIndex;
	 }  

 public ByteBuffer(byte[] bytes)
 {
			 buffer = null;
      curIndex = 0;
      bufferSize = 0;
      if (bytes == null)
      {
			     buffer = new byte[SIZE];
		
			     
			     for (int i = 0; i < SIZE; i++)
			     {
				      buffer[i] = 0;
			     }
			  
			     curIndex = 0;
			
			     bufferSize = 0;
				  
      }
      else
      {
			     // Keeps the caller's array itself, so changes made through either reference are
			     // seen by both.
			     buffer = bytes;
			
			     curIndex = 0;

			     bufferSize = bytes.length;
      }
 }
}
