/*
 * Serializable record of one failed request: its parameter string, the first and last failure
 * times and a count, all set and read through plain accessors.
 */
package com.galvizo.square.prefs;

import java.io.Serializable;

public class FailedMessage implements Serializable {
	private String  params;
	private long	firstTime;
	private long 	lastTime;
	private int 	count;
	public void setParams(String params){
		this.params = params;
	}
	public String getParams(){
		return this.params;
	}
	public void setFirstTime(long fTime){
		this.firstTime = fTime;
	}
	public long getFirstTime(){
		return this.firstTime;
	}
	public void setLastTime(long lTime){
		this.lastTime = lTime;
	}
	public long getLastTime(){
		return this.lastTime;
	}
	public void setCount(int count){
		this.count = count;
	}
	public int getCount(){
		return this.count;
	}
}
