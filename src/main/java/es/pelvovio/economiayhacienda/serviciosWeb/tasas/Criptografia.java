/*
 * Encrypts and decrypts strings with DESede, using the key, IV and transformation from the
 * ConfiguracionServicio singleton, which must be initialized first or the constructor throws.
 * encriptarTASAS returns the ciphertext as MIME Base64, and desencriptarTASAS reverses it. Cipher
 * failures set error and textoError instead of throwing.
 */
package es.pelvovio.economiayhacienda.serviciosWeb.tasas;

import java.security.Provider;
import java.security.Security;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Clase encargada de realizar la encriptacion y desencriptacion de cadenas
 * en base a un algoritmo DESede
 */
class Criptografia {			
	
	private Cipher encriptador;
	protected String textoError = "";	
	/**
	 * Never cleared once set, so it also reports any earlier failure.
	 */
	protected boolean error = false;
	private Cipher desencriptador;
	ConfiguracionServicio configuracionTasas = null;
	
	public Criptografia(){
		super();	
		configuracionTasas = ConfiguracionServicio.getConfiguracion();		
		inicializacionCipher();
	}
	
	

	private void inicializacionCipher() {
		// DESedeKeySpec takes the first 24 bytes of the key in the platform charset and rejects
		// shorter keys; that exception lands in the catch below.
		try {			
			//creamos el objeto key especificando el algoritmo a utilizar	
			//for "TripleDES" algorithm.
		    DESedeKeySpec deskeySpec = new DESedeKeySpec(configuracionTasas.getClave().getBytes());
		    Provider myprov = Security.getProvider("SunJCE");
		    SecretKeyFactory kf = SecretKeyFactory.getInstance("DESede", myprov);
		   
		    SecretKey key = kf.generateSecret(deskeySpec);
		    
		    // getPadding supplies the whole transformation name given to Cipher.getInstance, not
		    // just a padding scheme.
		    encriptador = Cipher.getInstance(configuracionTasas.getPadding());
		    desencriptador = Cipher.getInstance(configuracionTasas.getPadding());
		    		    
		    //PARAMETRO DE INICIALIZACION  
		    IvParameterSpec IvParameters = new IvParameterSpec(configuracionTasas.getVectorInicializacion().getBytes());
		    
		    //DesEDE
		    encriptador.init(Cipher.ENCRYPT_MODE, key, IvParameters);
		    desencriptador.init(Cipher.DECRYPT_MODE, key, IvParameters);			
			
		
		}catch (Exception e) {
			error = true;
			textoError = "Error en la iniciacion del encriptardor " + e.getMessage();
		}
		
	}
	
	
	
	public String encriptarTASAS(String cadenaAEncriptar) {	
		// Stays empty when encriptador is null or doFinal fails, so the method then returns an
		// empty string, not null.
		byte[] datosEncriptados = new byte[0];
		try {	
			if (encriptador != null) {
				datosEncriptados = encriptador.doFinal
					(cadenaAEncriptar.getBytes("ISO-8859-15"));
			}
			
		}catch (Exception e) {
			error = true;
			textoError = " Error al encriptar " + e.toString();
		}
		return Base64.getMimeEncoder().encodeToString(datosEncriptados);	
	}

	
	public String desencriptarTASAS(String bytesEncriptadosBASE64) {	
		String cadena = null;
		byte[] bytesEncriptados = null;
		
		try{
			if (desencriptador != null) {
				bytesEncriptados = Base64.getMimeDecoder().decode(bytesEncriptadosBASE64);
				byte[] bytes = desencriptador.doFinal(bytesEncriptados);
				cadena = new String(bytes,"ISO-8859-1");
			}			
		}catch(Exception e){
			error = true;
			textoError = " Error al desencriptar " + e.toString();
		}
		// Null when desencriptador is null, or when decoding or decryption fails.
		return cadena;
	}

		
}
