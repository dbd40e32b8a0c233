/*
 * Holds a QQ user profile with ret code, nickname, avatar URL and gender.
 */
package com.pelraro.sdk.social.data;

public class QQUserData {
	/**
	 * Defaults are 0 and empty strings, so toString on an unfilled instance prints empty values
	 * rather than null.
	 */
	public int ret = 0;
	public String nickname = "";
	public String figureurl_qq_2 = "";
	public String gender = "";
	
	public String toString(){
		String response = "";
		response = response + "ret = "+ret;
		response = response + ", nickname = "+nickname;
		response = response + ", figureurl_qq_2 = "+figureurl_qq_2;
		response = response + ", gender = "+gender;
		
		return response;
	}
	
}
