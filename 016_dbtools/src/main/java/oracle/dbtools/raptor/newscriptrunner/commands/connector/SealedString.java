/*
 * Keeps a string only as Base64 text of its AES-encrypted UTF-8 bytes and decrypts it again on
 * every toString call. All instances share one Encrypter, created on first use. Its random 16-byte
 * key exists only in memory, so sealed text can be opened only within the same loaded class. When
 * encryption or decryption fails, the error is logged at severe level and an empty string is
 * returned.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A very simple form of string encryption intended to prevent unencrypted values in
 * the heap.
 */
public class SealedString {

	/**
	 * Shared by all instances and created lazily by getEncrypter, so every SealedString uses the
	 * same key.
	 */
	private static Encrypter encrypter;

	private final String encrypted;
	
	public SealedString(String value) {
		// When encryption fails, for example for a null value, an empty string is stored, and
		// toString then gives an empty string.
		encrypted = getEncrypter().encrypt(value);
	}
	
	@Override
	public String toString() {
		return getEncrypter().decrypt(encrypted);
	}

   private Encrypter getEncrypter() {
    	if (encrypter == null) {
    		encrypter = new Encrypter();
    	}
    	return encrypter;
    }
    
    private static class Encrypter {

    	private static final String ALGORITHM = "AES";
        private final SecretKeySpec keySpec;
        
        private Encrypter() {

        	SecureRandom random = new SecureRandom();
        	// Sixteen random bytes give a 128-bit AES key.
        	byte[] key = new byte[16];
        	random.nextBytes(key);
        	keySpec = new SecretKeySpec(key, ALGORITHM);
        }

        private String encrypt (String strToEncrypt) 
        {
        	try
        	{
        		// Each call gets its own Cipher object. The bare "AES" name leaves the mode and
        		// padding to the provider's default.
        		Cipher cipher = Cipher.getInstance(ALGORITHM);
        		cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        		
        		return Base64.getEncoder().encodeToString(cipher.doFinal(strToEncrypt.getBytes("UTF-8")));
        	}
        	catch (Exception e)
        	{
        		Logger.getLogger(SealedString.class.getName()).severe(e.toString());
        		return "";
        	}
        }
        
        private String decrypt(String strToDecrypt)
        {
        	try
        	{
        		Cipher cipher = Cipher.getInstance(ALGORITHM);    		
        		cipher.init(Cipher.DECRYPT_MODE, keySpec);
        		
        		// Reverses encrypt: Base64 decode, then decrypt, then decode the bytes as UTF-8.
        		return new String(cipher.doFinal(Base64.getDecoder().decode(strToDecrypt)), "UTF-8");
        	}
        	catch (Exception e)
        	{
        		Logger.getLogger(SealedString.class.getName()).severe(e.toString());
        		return "";
        	}
        }
    }
}
