/*
 * Encrypts or decrypts data longer than one cipher block by cutting it into chunks, running
 * Cipher.doFinal on each, and joining the outputs with concatBytes. Keys arrive as encoded bytes:
 * X.509 for public keys and PKCS#8 for private keys. keySize is in bits and sets the chunk length.
 * Null or empty input and the caught checked crypto exceptions all yield null, the exceptions
 * after printing a stack trace.
 */
package com.pingan.ai;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import app.parcel.StringTable;

public final class RsaCipherUtils {

	/**
	 * 公钥加密数据
	 */
	public static byte[] encryptWithPublicKey(byte[] data, byte[] PublicKey,int keySize,String transForm){
		// isPublicKey true makes cipherWithKey parse an X.509 public key and run in encrypt mode.
		return cipherWithKey(data,PublicKey,keySize,transForm,true);
	}

	/**
	 * 公钥解密数据
	 */
	public static byte[] decryptWithPublicKey(byte[] data, byte[] publicKey,int keySize,String transForm){
		if((data==null)||(data.length==0)||(publicKey==null)||(publicKey.length==0))
			return null;
		try{
			X509EncodedKeySpec keySpec=new X509EncodedKeySpec(publicKey);
			KeyFactory keyFactory=KeyFactory.getInstance(StringTable.get(1008938199));
			PublicKey rsa_PK=keyFactory.generatePublic(keySpec);
			if(rsa_PK==null)
				return null;
			Cipher cipher=Cipher.getInstance(transForm);
			cipher.init(Cipher.DECRYPT_MODE, rsa_PK);
			int length=data.length;

			// Chunks are keySize/8 bytes; for example, a 1024-bit key gives 128-byte chunks. With
			// 300 input bytes that makes two full chunks and a 44-byte tail handled after the
			// loop.
			int blockSize=keySize/8;
			int blocks=length/blockSize;
			if(blocks>0){
				int offset=0;
				byte[] back=new byte[0];
				byte[] temp=new byte[blockSize];
				for(int i=0;i<blocks;++i){
					System.arraycopy(data,offset,temp,0, blockSize);
					back=concatBytes(back,cipher.doFinal(temp));
					offset+=blockSize;
				}
				if(offset!=length){
					int restSize=length-offset;
					temp=new byte[restSize];
					System.arraycopy(data,offset,temp,0, restSize);
					back=concatBytes(back,cipher.doFinal(temp));
				}
				return back;
			}else{
				// Input shorter than one chunk is processed in a single doFinal call.
				return cipher.doFinal(data);
			}
		}catch(NoSuchAlgorithmException e){
			e.printStackTrace();
			return null;
		}catch(NoSuchPaddingException e){
			e.printStackTrace();
			return null;
		}catch(InvalidKeyException e){
			e.printStackTrace();
			return null;
		}catch(BadPaddingException e){
			e.printStackTrace();
			return null;
		}catch(IllegalBlockSizeException e){
			e.printStackTrace();
			return null;
		}catch (InvalidKeySpecException e){
			e.printStackTrace();
			return null;
		}
	}

	// Encrypts block by block with a public key, or decrypts with a private key.
	public static byte[] cipherWithKey(byte[] data, byte[] key,int keySize,String transForm,boolean isPublicKey){
		if((data==null)||(data.length==0)||(key==null)||(key.length==0))
			return null;
		Key rsa_K=null;
		try{
			String rsaStr=StringTable.get(1115028726);
			// The same flag selects both the key encoding and the mode: public key means encrypt,
			// private key means decrypt.
			if(isPublicKey){
				X509EncodedKeySpec keySpec=new X509EncodedKeySpec(key);
				KeyFactory keyFactory=KeyFactory.getInstance(rsaStr);
				rsa_K=keyFactory.generatePublic(keySpec);
			}else{
				PKCS8EncodedKeySpec keySpec=new PKCS8EncodedKeySpec(key);
				KeyFactory keyFactory=KeyFactory.getInstance(rsaStr);
				rsa_K=keyFactory.generatePrivate(keySpec);
			}

			if (rsa_K==null)
				return null;
			Cipher cipher=Cipher.getInstance(transForm);
			cipher.init(isPublicKey?Cipher.ENCRYPT_MODE:Cipher.DECRYPT_MODE, rsa_K);
			int length=data.length;
			int blockSize=keySize/8;
			// Applies only when encrypting with a transform whose lowercase form ends in the
			// looked-up suffix. Each plaintext chunk is then 11 bytes smaller, so 1024 bits gives
			// 128-11=117 bytes. Decryption keeps full keySize/8 chunks.
			if(isPublicKey&&transForm.toLowerCase().endsWith(StringTable.get(940228128))){
				blockSize-=11;
			}
			int blocks=length/blockSize;
			if(blocks>0){
				int offset=0;
				byte[] back=new byte[0];
				byte[] temp=new byte[blockSize];
				for(int i=0;i<blocks;++i){
					System.arraycopy(data,offset,temp,0, blockSize);
					back=concatBytes(back,cipher.doFinal(temp));
					offset+=blockSize;
				}
				// A leftover shorter than a chunk gets its own doFinal call. For example, 300
				// plaintext bytes in 117-byte chunks give two full chunks and a 66-byte tail.
				if(offset!=length){
					int restSize=length-offset;
					temp=new byte[restSize];
					System.arraycopy(data,offset,temp,0, restSize);
					back=concatBytes(back,cipher.doFinal(temp));
				}
				return back;
			}else{
				return cipher.doFinal(data);
			}
		}catch(NoSuchAlgorithmException e){
			e.printStackTrace();
			return null;
		}catch(NoSuchPaddingException e){
			e.printStackTrace();
			return null;
		}catch(InvalidKeyException e){
			e.printStackTrace();
			return null;
		}catch(BadPaddingException e){
			e.printStackTrace();
			return null;
		}catch(IllegalBlockSizeException e){
			e.printStackTrace();
			return null;
		}catch (InvalidKeySpecException e){
			e.printStackTrace();
			return null;
		}
	}

	public static byte[] concatBytes(byte[] data1,byte[] data2){
		// Builds a fresh array holding data1 followed by data2; both arguments must be non-null.
		byte[] newBytes = new byte[data1.length + data2.length];
        System.arraycopy(data1, 0, newBytes, 0, data1.length);
        System.arraycopy(data2, 0, newBytes, data1.length, data2.length);
        return newBytes;
	}
}
