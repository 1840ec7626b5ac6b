/*
 * Encrypts and decrypts strings with one DES key built from the bytes of a key string. Two ciphers
 * are created once in the constructor and reused on every call. Failures are swallowed: if the key
 * can't be built, both ciphers stay null and encrypt or decrypt return null instead of throwing.
 * Two static helpers make a random 20-letter lowercase key and shift a scrambled key back to plain
 * characters.
 */
package com.talrino.util;

import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final  class DesCipher 
{

	private Cipher encryptor;
	private Cipher decryptor;
	
	
	public DesCipher(String keyText) 
	{
		try
		{
			SecretKeyFactory keyfact = SecretKeyFactory.getInstance ("DES");
			// DESKeySpec reads only the first 8 bytes and throws when there are fewer. The catch
			// below takes that exception and leaves both ciphers unset.
			DESKeySpec keyspec = new DESKeySpec(keyText.getBytes());
			SecretKey key = keyfact.generateSecret(keyspec);
			encryptor = Cipher.getInstance("DES");
			encryptor.init(Cipher.ENCRYPT_MODE, key);
			decryptor = Cipher.getInstance("DES");
			decryptor.init(Cipher.DECRYPT_MODE, key);
		}
		catch (Throwable t) { t.printStackTrace();}
		
	}
	
	public final byte[] encrypt(String text)
	{
		byte[] res=null;
		if (encryptor != null) {	
			try
			{
				// Any failure, including a null text, leaves res null. The platform default
				// charset turns the text into bytes.
				res= encryptor.doFinal(text.getBytes());
			}
			catch (Throwable t) {}
		}
		return res;
	}
	
	public final String decrypt(byte[] enc)
	{
		String str = null;
		if (decryptor != null) {			
			try
			{
				// Decoding also uses the platform default charset, so the text round-trips only
				// when both sides share that charset.
				str= new String(decryptor.doFinal(enc));
			}
			catch (Throwable t) {t.printStackTrace();}
		}
		
		return str;
	}
	
	public static String randomKey()
	{
		Random random = new SecureRandom();
		StringBuffer sink=new StringBuffer();
		for (int i=0; i<20; i++)
		{
			// Each character is 'a' plus 0 to 25, so the key holds only lowercase letters.
			sink.append( (char) (random.nextInt(26) + (int) 'a'));
		}
		return sink.toString();
	}
	
	public static String unscramble(String key)
	{
		String unscrambled = null;
		if (key.length() >= 3)
		{
			StringBuffer sink=new StringBuffer();
			// The first and last characters give two shift amounts as offsets from 'a'. Even slots
			// in the middle use hi and odd slots use lo. For "bdfc", hi=1 and lo=2, so 'd'-1 gives
			// 'c' and 'f'-2 gives 'd', which yields "cd". Keys shorter than 3 return null.
			int hi = (int) key.charAt(0) - (int) 'a';
			int lo = (int) key.charAt(key.length()-1) -(int) 'a';
			
			for (int i=1; i<key.length()-1; i++)
			{
				char ch = key.charAt(i);
				int oldIndex = i - 1;
				if ((oldIndex % 2) == 0)
					sink.append( (char) ((int) ch - hi));
				else
					sink.append( (char) ((int) ch - lo));
			}
			unscrambled = sink.toString();
		}
		return unscrambled;
	}
	
}
