package com.pelraro.sdk.social.data;

import com.pelraro.sdk.social.core.Gender;

public class UserInfoData {
	public String username = "";
	public String profileImg = "";
	public String gender = "";
	
	public String toString(){
		String result = "";
		result = result + "username = "+username;
		result = result + ", profileImg = "+profileImg;
		result = result + ", gender = "+gender;
		return result;
	}

    /**
     * Throws on null input. "male" (any case), "男", Weibo's "m" and WeChat's 1 are Male; anything
     * else becomes Female, including empty or unknown values.
     */
    public void setGender(String genderString){
        if (genderString.equalsIgnoreCase("male") || genderString.equals("男") || genderString.equals("m") || genderString.equals("1")){
            gender = Gender.Male.toString();
        }
        else {
                gender = Gender.Female.toString();
        }
    }
}
