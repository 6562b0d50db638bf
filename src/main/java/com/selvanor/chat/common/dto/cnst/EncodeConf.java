/*
 * Names the character set for decoding client input and for encoding output to clients, both
 * UTF-8.
 */
package com.selvanor.chat.common.dto.cnst;

public class EncodeConf {
	
	//编码规范 
	public static final String DECODE_FROM_CLIENT = "UTF-8" ;
	public static final String ENCODE_TO_CLIENT = "UTF-8" ;
	
}
