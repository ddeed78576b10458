package com.dalnelin.peoplesearch;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Random;

/*
 * Holds the keys used to sign a request. Each request has two keys:
 * an API KEY, which identifies the client to the backend.
 * An MD5 hashed signature, calculated by concatenating the private key and
 * a unique signature.
 */

public class KeyRing{
	
	/**
	 * Read once per instance, so a new KeyRing always carries the keys KeyStore held at
	 * construction.
	 */
	private final String apiKey;
	private final String privateKey;
	/**
	 * Fixed at construction; a fresh signature needs a new KeyRing.
	 */
	private String signature;
	private String apiSig;
	
	public KeyRing(){
		KeyStore keyStore = new KeyStore();
		this.apiKey = keyStore.getApiKey();
		this.privateKey = keyStore.getPrivateKey();
		signature = generateUniqueSig();
		// Must follow generateUniqueSig, because the hash covers the private key followed by the
		// signature.
		apiSig = getMD5(privateKey+signature);
	}
	
	/*
	 * Retrieve the API KEY
	 * @return String Api key
	 */
	public String getApiKey(){
		return apiKey;
	}
	
	/*
	 * Retrieve the Private KEY
	 * @return String Private key
	 */
	public String getPrivateKey(){
		return privateKey;
	}
	
	/*
	 * Retrieve the MD5 hashed signature
	 * @return MD5 hashed signature
	 */
	public String getApiSig(){
		return this.apiSig;
	}
	
	/*
	 * Retrieve the unique signature used to compose the hashed signature
	 * @return Timestamp and random integer
	 */
	public String getUniqueSig(){
		return this.signature;
	}
	
	/*
	 * Composes the unique signature from the current timestamp and
	 * a random number seeded with that timestamp.
	 * @return String Timestamp + random element
	 */
	private String generateUniqueSig(){
		long number;
		Calendar c = Calendar.getInstance();
		Long timeStamp = c.getTimeInMillis();
		// Seeding with the timestamp makes the random part fully determined by the timestamp.
		Random rand = new Random(timeStamp);
		number = rand.nextInt(1000);
		// The number is 0 to 999 and not zero-padded, so 1300000000000 and 42 give
		// "130000000000042".
		return Long.toString(timeStamp) + String.valueOf(number);
	}

	/*
	 * MD5 hashing helper method
	 * @param String input Contains the string to be hashed
	 * @return String Contains the hash as 32 hex digits
	 */
	private String getMD5(String input) {
		MessageDigest md5 = null;
		BigInteger output = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
			md5.update(input.getBytes(), 0, input.length());
			// Signum 1 keeps the value positive, so no minus sign appears; %032x restores leading
			// zeros.
			output = new BigInteger(1, md5.digest());
		} catch (NoSuchAlgorithmException e) {}
		return String.format("%1$032x", output);
	}  
	
}
