/*
 * Carries one client request to the server as a serializable value. It holds three integer ids
 * (job dispatch, processor and action), a token, a device code, an old and a new payload object,
 * and an input flag. A caller usually creates one with n() and then chains the setters that return
 * this. setDevice, setDoInput and setToken return void, so a chain must end at any of them. The
 * static helper builds a dash-joined interface number from up to three positive parts.
 */
package com.selvanor.framework.dto;

import java.io.Serializable;

/**
 * 客户请求信息基类
 */
public class DataFromClient implements Serializable {

	private static final long	serialVersionUID	= 336408924788567851L;

	/**
	 * Each id starts at -9999999, so an id still holding that number has not been set through its
	 * setter.
	 */
	protected int jobDispatchId            = -9999999;
	protected int processorId              = -9999999;
	protected int actionId                 = -9999999;
	protected String token                 = null;
	/**
	 * The device code starts at -1 until setDevice is called.
	 */
	protected int device                   = -1;

	protected Object oldData;
	protected Object newData;

	protected boolean	doInput = true;

	/**
	 * 用于客服端请求HttpInterface的信息处理, 只拼接大于零的部分
	 */
	public static String constructHttpInterfaceNum(int firstNum, int secondNum, int ver){
		// A part is added only when it is above zero. The second and third parts always take a
		// leading dash, even when the first part was skipped. So (3, 0, 2) gives "3-2", (0, 5, 0)
		// gives "-5", and all parts zero or negative give "".
		String strNum = "";
		if (0 < firstNum){
			strNum += String.valueOf(firstNum);
		}
		if (0 < secondNum){
			strNum = strNum + "-" + String.valueOf(secondNum);
		}
		if (0 < ver){
			strNum = strNum + "-" + String.valueOf(ver);
		}

		return strNum;
	}

	/**
	 * 创建DataFromClient对象
	 */
	public static DataFromClient n(){
		return new DataFromClient();
	}

	public int getActionId() {
		return actionId;
	}

	public int getDevice() {
		return device;
	}

	public int getJobDispatchId() {
		return jobDispatchId;
	}

	public Object getNewData() {
		return newData;
	}

	public Object getOldData() {
		return oldData;
	}

	public int getProcessorId() {
		return processorId;
	}

	public String getToken() {
		return token;
	}

	public boolean isDoInput() {
		return doInput;
	}

	public DataFromClient setActionId(int actionId) {
		this.actionId = actionId;
		return this;
	}

	public void setDevice(int device) {
		this.device = device;
	}

	public void setDoInput(boolean doInput) {
		this.doInput = doInput;
	}

	public DataFromClient setJobDispatchId(int jobDispatchId) {
		this.jobDispatchId = jobDispatchId;
		return this;
	}

	public DataFromClient setNewData(Object newData) {
		this.newData = newData;
		return this;
	}

	public DataFromClient setOldData(Object oldData) {
		this.oldData = oldData;
		return this;
	}

	public DataFromClient setProcessorId(int processorId) {
		this.processorId = processorId;
		return this;
	}

	public void setToken(String token) {
		this.token = token;
	}

}
