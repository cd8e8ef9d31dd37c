/*
 * Decrypts a string with AES. The key is built by joining three byte arrays held by other classes,
 * and the input bytes pass through EmptyAdapter.transform before decryption. decrypt is static and
 * needs no instance.
 */
package com.gn.codebase.util;

import android.app.Dialog;
import android.content.Context;

import com.gn.codebase.a.EmptyAdapter;
import com.gn.codebase.a.PromotionAdapter;
import com.gn.codebase.fragment.PromotionFragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class CipherDialog extends Dialog {

	protected CipherDialog(){
        super((Context)null);
	}
	
	public static String decrypt(String s) throws CipherException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
		// The arrays are joined in this fixed order, and AES accepts the result only if its total
		// length is 16, 24 or 32 bytes; any other length makes init throw InvalidKeyException.
		byte[] keyStart = concatBytes(PromotionAdapter.key, PromotionFragment.keyPart, EmptyAdapter.iv);
		SecretKeySpec secretKeySpec = new SecretKeySpec(keyStart, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
		// getBytes and the String constructor both use the platform default charset.
		byte[] encryptedData = EmptyAdapter.transform(s.getBytes());
		byte[] decrypted = cipher.doFinal(encryptedData);
		return new String(decrypted);
	}
	
	/**
	 * Returns one new array holding all three in order, e.g. lengths 8, 4 and 4 give 16 bytes. The
	 * IOException catch is required only by the OutputStream write signature.
	 */
	private static byte[] concatBytes(byte[] one, byte[] two, byte[] three){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			baos.write(one);
			baos.write(two);
			baos.write(three);
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] concat = baos.toByteArray();
		return concat;
		}

}
