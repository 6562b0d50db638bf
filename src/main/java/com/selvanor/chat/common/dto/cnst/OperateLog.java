package com.selvanor.chat.common.dto.cnst;

//操作日志
public class OperateLog  { 

	/**
	 * 登录失败
	 */
	public static final String OPERATE_LOG_TYPE_LOGIN_FALIURE = "2" ;
	/**
	 * 登录成功
	 */
	public static final String OPERATE_LOG_TYPE_LOGIN_SUCCESS = "3";
	/**
	 * 客户端注销登录到http server
	 */
	public static final String OPERATE_LOG_TYPE_LOGOUT_HTTP_LOGIN = "5";
	/**
	 * 客户端注销登录到im server
	 */
	public static final String OPERATE_LOG_TYPE_LOGOUT_IM_SERVER = "4";

	/**
	 * Type codes are the strings "1" to "5" and are stored in opr_type. Note that IM-server logout
	 * is "4" and HTTP logout is "5", not in declaration order.
	 */
	public static final String OPERATE_LOG_TYPE_NEED_UPDATE = "1";
	
	private  String log_id ;
	private  String opr_bz ;
	private  String opr_content ;
	private  String opr_desc ;
	private  String opr_time ;
	private  String opr_type ;
	private  String user_uid ;
	public OperateLog(){
	}
	/**
	 * @return log_id
	 */
	public String getLog_id() {
		return log_id;
	}
	/**
	 * @return opr_bz
	 */
	public String getOpr_bz() {
		return opr_bz;
	}
	/**
	 * @return opr_content
	 */
	public String getOpr_content() {
		return opr_content;
	}
	/**
	 * @return opr_desc
	 */
	public String getOpr_desc() {
		return opr_desc;
	}
	/**
	 * @return opr_time
	 */
	public String getOpr_time() {
		return opr_time;
	}
	/**
	 * @return opr_type
	 */
	public String getOpr_type() {
		return opr_type;
	}
	/**
	 * @return user_uid
	 */
	public String getUser_uid() {
		return user_uid;
	}
	/**
	 * @param log_id 要设置的 log_id
	 */
	public void setLog_id(String log_id) {
		this.log_id = log_id;
	}
	/**
	 * @param opr_bz 要设置的 opr_bz
	 */
	public void setOpr_bz(String opr_bz) {
		this.opr_bz = opr_bz;
	}
	/**
	 * @param opr_content 要设置的 opr_content
	 */
	public void setOpr_content(String opr_content) {
		this.opr_content = opr_content;
	}
	/**
	 * @param opr_desc 要设置的 opr_desc
	 */
	public void setOpr_desc(String opr_desc) {
		this.opr_desc = opr_desc;
	}
	/**
	 * @param opr_time 要设置的 opr_time
	 */
	public void setOpr_time(String opr_time) {
		this.opr_time = opr_time;
	}
	/**
	 * @param opr_type 要设置的 opr_type
	 */
	public void setOpr_type(String opr_type) {
		this.opr_type = opr_type;
	}
	/**
	 * @param user_uid 要设置的 user_uid
	 */
	public void setUser_uid(String user_uid) {
		this.user_uid = user_uid;
	}
	/**
	 * Sets only user, type and content. log_id, time, desc and bz stay null. Arguments come in the
	 * order type, user id, content.
	 */
	public OperateLog(String type,String userId,String content){
		this.user_uid = userId;
		this.opr_type = type;
		this.opr_content = content;
	}


}
