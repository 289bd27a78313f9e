/*
 * Builds short alphanumeric codes from numeric login and station codes. combineCodes pads each
 * code with digits from randomDigits, writes the number in base 62, and keeps the characters at
 * positions 0, 2, 4, 6 and 8. That gives five characters per code and ten in all.
 */
package com.alnoza.sdkphonecasemaker;

public class CodeGenerator {

    public static String randomDigits ( long digits ) {
			
	if (digits>18) throw new IllegalStateException("To many digits");
		
	// For digits = 3, tLower = 100 and tUpper = 900, so the sum below lies in 100..999 and has
	// three digits.
	long tLower = (long) Math.pow(10, digits-1);
	long tUpper = tLower*9;

	String number = "" + ((long)(tUpper * Math.random()) + tLower);

	if (number.length() != digits) 
	    throw new IllegalStateException("The random number '"+number+"' is not '"+digits+"' digits");

	return number;

    }

  public static String combineCodes(String login_code,String station_code){
	
	String loginPart = "",stationPart="";
	String alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	if(login_code.length() < 16){
	    String rand_code =randomDigits(16-login_code.length());
	    login_code+=rand_code;
	}
	
	// A 16-digit value is at least 10^15, which is above 62^8, so its base-62 form has nine
	// characters and index 8 exists.
	long value  = Long.parseLong(login_code);
	if(value <0)
		value = value*-1;
	
	// base 62 encoding of the login code
	while(value!=0){
		
	    int pos = (int) (value%62);
	    loginPart = alphabet.substring(pos,pos+1)+loginPart;
	    value/=62;
	    
	}
	String loginDigits =loginPart;
	loginPart = (loginDigits.substring(0,1)+loginDigits.substring(2,3)+loginDigits.substring(4,5)+loginDigits.substring(6,7)+loginDigits.substring(8,9));
	

	if(station_code.length() < 16){
	    String rand_code =randomDigits(17-station_code.length());
	    station_code+=rand_code;
	}
	
     value = Long.parseLong(station_code);
    while(value!=0){
		
	    int pos = (int) (value%62);
	    stationPart = alphabet.substring(pos,pos+1)+stationPart;
	    value/=62;
	    
	}
	String stationDigits = stationPart;
	stationPart = (stationDigits.substring(0,1)+stationDigits.substring(2,3)+stationDigits.substring(4,5)+stationDigits.substring(6,7)+stationDigits.substring(8,9));
	
	
	return loginPart+stationPart;	
}
}
