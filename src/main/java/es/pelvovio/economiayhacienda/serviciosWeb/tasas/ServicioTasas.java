package es.pelvovio.economiayhacienda.serviciosWeb.tasas;

import org.znerd.xmlenc.LineBreak;
import org.znerd.xmlenc.XMLEncoder;
import org.znerd.xmlenc.XMLOutputter;
import es.pelvovio.economiayhacienda.suriutil.VerificadorProcedenciaCliente;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Client for the tasas web services. Each request builds an XML of documents in ISO-8859-15,
 * encrypts it, URL-encodes it and POSTs it as origen=...&documentos=.... The reply is decrypted
 * and parsed into DocumentoRespuesta objects. The single-document methods wrap the list versions.
 */
public class ServicioTasas 
{

    /**
     * Objeto que contiene losd atos de configuración
     */
    private ConfiguracionServicio configuracionTasas;

	//Codificacion final
	private static final String ENCODING = "ISO-8859-15";
	
	/**
	 * Charset for URL-encoding the encrypted text only. The XML itself is written in ENCODING.
	 */
	private static final String URLEncode = "UTF-8";
	
	private SAXParserFactory spf;
	private SAXParser saxParser;
	
	//Longitud máxima de la casilla 036 y longitud de cada una de sus partes
	private int longMaxima = 240;
	private int longCasilla = 60;
	
	
	//Sin parametros  
	public ServicioTasas()
	{
	    // Obtenemos la configuración
		configuracionTasas = ConfiguracionServicio.getConfiguracion();
		
	    // Leemos el fichero de propiedades
	    Properties configuracion = new Properties();
	    // If loading the file fails with IOException, the defaults 240 and 60 stay in place. Both
	    // keys must be present and numeric: parseInt on a missing key throws
	    // NumberFormatException, which is not caught, so the constructor fails.
	    try (InputStream  resourceAsStream = this.getClass().getResourceAsStream("/es/pelvovio/economiayhacienda/serviciosWeb/tasas/propertiesSW046/configuracion.properties")) {
	    	configuracion.load(resourceAsStream);
	    	longMaxima = Integer.parseInt(configuracion.getProperty("LONG_MAXIMA_036"));
	    	longCasilla = Integer.parseInt(configuracion.getProperty("LONG_MAXIMA_CASILLA"));
	    }catch(IOException e){
	    	
	    }
	}
	
	
	/**
	 * Método para encriptar un objeto de tipo DocumentoPeticion
	 * @param obDocumentosPeticion
	 * @return cadena encriptada
	 * @throws Exception
	 */
	public String encriptarDatos(DocumentoPeticion obDocumentosPeticion) throws Exception
	{
		// A single document is sent as a one-element list so it shares the list request format.
		ArrayList obEnv = new ArrayList();
		obEnv.add(obDocumentosPeticion);
		return encriptarDatos(obEnv);
	}

	/**
	 * Método para encriptar una lista de objetos de tipo DocumentoPeticion
	 * @param listaDocumentos
	 * @return cadena encriptada
	 * @throws Exception
	 */
	public String encriptarDatos(ArrayList listaDocumentos) throws Exception
	{
		StringBuffer cadenaXML = new StringBuffer();
		entradaCreacion046(listaDocumentos, cadenaXML);
		
		// Encriptamos esta cadena
		Criptografia obCriptografia = new Criptografia();
		String entradaEncriptada=obCriptografia.encriptarTASAS(cadenaXML.toString());
		if (obCriptografia.error)
			throw new Exception(obCriptografia.textoError);
		return entradaEncriptada;
	}

	/**
	 * Método para realizar la REIMPRESION de un Objeto
	 * 
	 * @param obDocumentoPeticion
	 * @return
	 * @throws Exception
	 */
	public DocumentoRespuesta reimpresion046(DocumentoPeticion obDocumentoPeticion) throws Exception
	{
		ArrayList obEnv = new ArrayList();
		obEnv.add(obDocumentoPeticion);
		ArrayList obRec = reimpresion046(obEnv);
		// Only the first response is returned. An empty response list makes get(0) throw
		// IndexOutOfBoundsException, and a null list throws a NullPointerException.
		return (DocumentoRespuesta) obRec.get(0);
	}

	/**
	 * Método para realizar la REIMPRESION de una lista de ojetos
	 * 
	 * @param listaDocumentos
	 * @return
	 * @throws Exception
	 */
	public ArrayList reimpresion046(ArrayList listaDocumentos) throws Exception
	{
		ArrayList obDev = new ArrayList();
		StringBuffer cadena = new StringBuffer();		
		
		// Parámetros de la petición: origen y documentos encriptados
    	cadena.append("origen=").append(configuracionTasas.getOrigen()).append("&documentos=");
    	
    	StringBuffer cadenaXML = new StringBuffer();
    	String respuesta = "";
    	
    	// Obtenemos una entrada con el formato necesario para el sistema informatico
    	entradaNifDocumento(listaDocumentos,cadenaXML);

    	// Encriptamos esta cadena
    	Criptografia obCriptografia = new Criptografia();
       	String entradaEncriptada=obCriptografia.encriptarTASAS(cadenaXML.toString());

       	// Failure of Criptografia is read from its error field. When it is set, nothing is sent
       	// and textoError becomes the message of the thrown exception.
       	if (!obCriptografia.error)
       	{
           	// The encrypted text travels as a form parameter value. Characters such as '&', '=' or
           	// '+' in it would otherwise split or change the parameter.
           	cadena.append(URLEncoder.encode(entradaEncriptada,URLEncode));
        	try{
        		respuesta = llamadaServicio(cadena.toString(),configuracionTasas.getURLServicioWebDuplicados());
        	}catch (Exception error){
        		// The caller gets an Exception whose cause is the one thrown by llamadaServicio,
        		// which itself wraps the original network or I/O error.
        		throw new Exception(error);
        	}
        	obDev = obtenerRespuestaDuplicado(respuesta);
		}else{
			throw new Exception(obCriptografia.textoError);
    	}
		return obDev;
	}
	
	/**
	 * Método para realizar la comprobación del estado de un CSV o un NRC
	 * 
	 * @param obDocumentoPeticion
	 * @return
	 * @throws Exception 
	 */
	public DocumentoRespuesta comprobacionPagadoCSVNRC(DocumentoPeticion obDocumentoPeticion) throws Exception 
	{
		ArrayList listaPeticion = new ArrayList();
		listaPeticion.add(obDocumentoPeticion);
		ArrayList listaRespuestas = comprobacionPagadoCSVNRC(listaPeticion);
		return (DocumentoRespuesta)listaRespuestas.get(0);
	}
	
	/**
	 * Método para realizar la comprobación del estado de una lista de NRC o CSV
	 * 
	 * @param listaDocumentos
	 * @return
	 * @throws Exception 
	 */
	public ArrayList comprobacionPagadoCSVNRC(ArrayList listaDocumentos) throws Exception
	{
		ArrayList obDev = new ArrayList();
		StringBuffer cadena = new StringBuffer();		
		
		// Parámetros de la petición: origen y documentos encriptados
    	cadena.append("origen="); 
    	cadena.append(configuracionTasas.getOrigen());
    	cadena.append("&documentos="); 

    	StringBuffer cadenaXML = new StringBuffer();
    	String respuesta = "";
    	
    	// Obtenemos una entrada con el formato necesario para el sistema informatico
    	entradaNifDocumento(listaDocumentos,cadenaXML);

    	// Encriptamos esta cadena
    	Criptografia obCriptografia = new Criptografia();
       	String entradaEncriptada=obCriptografia.encriptarTASAS(cadenaXML.toString());

       	if (!obCriptografia.error)
       	{
           	cadena.append(URLEncoder.encode(entradaEncriptada,URLEncode));
        	try{
        		// Same request as comprobacionPagado, but sent to the PagadosCript address instead
        		// of the Pagados one.
        		respuesta = llamadaServicio(cadena.toString(),configuracionTasas.getURLServicioWebPagadosCript());
        	}catch (Exception error){
        		throw new Exception(error);
        	}
        	obDev = obtenerRespuestaPagados(respuesta);
		}else{
			throw new Exception(obCriptografia.textoError);
    	}
		return obDev;
	}
	
	/**
	 * Método para realizar la comprobación del estado de pago de un documento
	 * 
	 * @param obDocumentoPeticion
	 * @return
	 * @throws Exception 
	 */
	public DocumentoRespuesta comprobacionPagado(DocumentoPeticion obDocumentoPeticion) throws Exception
	{
		ArrayList listaPeticion = new ArrayList();
		listaPeticion.add(obDocumentoPeticion);
		ArrayList listaRespuestas = comprobacionPagado(listaPeticion);
		return (DocumentoRespuesta)listaRespuestas.get(0);
	}
	
	/**
	 * Método para realizar la comprobación del estado de pago de una lista de documentos
	 * 
	 * @param listaDocumentos
	 * @return
	 * @throws Exception 
	 */
	public ArrayList comprobacionPagado(ArrayList listaDocumentos) throws Exception
	{
		ArrayList obDev = new ArrayList();
		StringBuffer cadena = new StringBuffer();		
		
		// Parámetros de la petición: origen y documentos encriptados
    	cadena.append("origen="); 
    	cadena.append(configuracionTasas.getOrigen());
    	cadena.append("&documentos=");
		
    	StringBuffer cadenaXML = new StringBuffer();
    	String respuesta = "";
    	// Obtenemos una entrada con el formato necesario para el sistema informatico
    	entradaNifDocumento(listaDocumentos,cadenaXML);

    	// Encriptamos esta cadena
    	Criptografia obCriptografia = new Criptografia();
       	String entradaEncriptada=obCriptografia.encriptarTASAS(cadenaXML.toString());

       	if (!obCriptografia.error)
       	{
           	cadena.append(URLEncoder.encode(entradaEncriptada,URLEncode));
        	try{
        		respuesta = llamadaServicio(cadena.toString(),configuracionTasas.getURLServicioWebPagados());
        	}catch (Exception error){
        		throw new Exception(error);
        	}
        	obDev = obtenerRespuestaPagados(respuesta);
		}else{
			throw new Exception(obCriptografia.textoError);
    	}
		
		return obDev;
	}
	
	/**
	 * Método para realizar la validación y obtención de un número de documento
	 * 
	 * @param obDocumentoPeticion
	 * @return
	 * @throws Exception 
	 */
	public DocumentoRespuesta validacionObtencionNumeroDocumento(DocumentoPeticion obDocumentoPeticion) throws Exception 
	{
		ArrayList obEnv = new ArrayList();
		obEnv.add(obDocumentoPeticion);
		ArrayList obRec = validacionObtencionNumeroDocumento(obEnv);
		return (DocumentoRespuesta) obRec.get(0);
	}
	
	/**
	 * Método para realizar la validación y obtención de un número de documento
	 * 
	 * @param listaDocumentos
	 * @return
	 * @throws Exception
	 */
	public ArrayList validacionObtencionNumeroDocumento(ArrayList listaDocumentos) throws Exception
	{
		
		StringBuffer cadena = new StringBuffer();		
		
		// Parámetros de la petición: origen y documentos encriptados
    	cadena.append("origen="); 
		cadena.append(configuracionTasas.getOrigen());
    	cadena.append("&documentos=");
    	
    	StringBuffer cadenaXML = new StringBuffer();
    	String respuesta = "";
    	
    	// Obtenemos una entrada con el formato necesario para el sistema informatico
    	entradaCreacion046(listaDocumentos,cadenaXML);

    	// Encriptamos esta cadena
    	Criptografia obCriptografia = new Criptografia();
       	String entradaEncriptada=obCriptografia.encriptarTASAS(cadenaXML.toString());

       	if (!obCriptografia.error)
       	{
           	cadena.append(URLEncoder.encode(entradaEncriptada,URLEncode));
        	try{
        		respuesta = llamadaServicio(cadena.toString(),configuracionTasas.getURLServicioWebTasasValidacion());
        	}catch (Exception error){
        		throw new Exception(error);
        	}
        	return obtenerRespuesta(respuesta);
		}else{
			throw new Exception(obCriptografia.textoError); 
    	}
	}
	
	/**
	 * Método para generar el 046
	 * 
	 * @param obDocumentoPeticion
	 * @return
	 * @throws Exception 
	 */
	public DocumentoRespuesta generacion046(DocumentoPeticion obDocumentoPeticion) throws Exception 
	{
		ArrayList obEnv = new ArrayList();
		obEnv.add(obDocumentoPeticion);
		ArrayList obRec = generacion046(obEnv);
		return (DocumentoRespuesta) obRec.get(0);
	}
	
	/**
	 * Método para generar el 046
	 * 
	 * @param listaDocumentos
	 * @return
	 * @throws Exception
	 */
	public ArrayList generacion046(ArrayList listaDocumentos) throws Exception
	{
		StringBuffer  cadena = new StringBuffer(); 		
		
		// Parámetros de la petición: origen y documentos encriptados
    	cadena.append("origen=");
		cadena.append(configuracionTasas.getOrigen());
    	cadena.append("&documentos=");
		
    	StringBuffer cadenaXML = new StringBuffer();
    	String respuesta = "";
    	
    	// Obtenemos una entrada con el formato necesario para el sistema informatico
    	entradaCreacion046(listaDocumentos,cadenaXML);
    	// Encriptamos esta cadena
    	Criptografia obCriptografia = new Criptografia();
       	String entradaEncriptada = obCriptografia.encriptarTASAS(cadenaXML.toString());
       	if (!obCriptografia.error)
       	{
           	cadena.append(URLEncoder.encode(entradaEncriptada,URLEncode));
        	try{
        		respuesta = llamadaServicio(cadena.toString(),configuracionTasas.getURLServicioWebTasasGeneracion());
        	}catch (Exception error){
        		throw new Exception(error);
        	}
        	return obtenerRespuesta(respuesta);
		}else{
			throw new Exception(obCriptografia.textoError);
    	}
	}
	
	
	/**
	 * Método para generar el XML con el nif y el número de documento de cada
	 * DocumentoPeticion de la lista
	 * 
	 * @param listaDocumentos
	 * @param cadena
	 */
	void entradaNifDocumento (ArrayList listaDocumentos, StringBuffer cadena)
	{
    	ByteArrayOutputStream respuesta = new ByteArrayOutputStream();

		try
		{ 
			OutputStreamWriter writer = new OutputStreamWriter(respuesta,ENCODING);

			XMLOutputter outputter = new XMLOutputter(writer, XMLEncoder.getEncoder(ENCODING));
			outputter.setLineBreak(LineBreak.UNIX);
			outputter.setIndentation("    ");
			outputter.declaration();
			outputter.startTag("documentos");

	    	for (int x=0; x<listaDocumentos.size(); x++)
	    	{
	    		DocumentoPeticion obDocumento = (DocumentoPeticion)listaDocumentos.get(x);
	    		outputter.startTag("documento");
	    		outputter.startTag("nif");
	    		// The line break is switched off around each cdata value, so no newline or
	    		// indentation lands inside the element next to the CDATA section and adds
	    		// whitespace to its text. It is switched back on afterwards for the next tag.
	    		outputter.setLineBreak(LineBreak.NONE);
	    		outputter.cdata(obDocumento.getNif());
	    		outputter.endTag();
	    		outputter.setLineBreak(LineBreak.UNIX);
	    		outputter.setIndentation("    ");
	    		
	    		outputter.startTag("numerodocumento");
	    		outputter.setLineBreak(LineBreak.NONE);
	    		outputter.cdata(obDocumento.getNumeroDocumento());
	    		outputter.endTag();
	    		outputter.setLineBreak(LineBreak.UNIX);
	    		outputter.setIndentation("    ");
	    		
	    		outputter.endTag();
	    	}
	    	
	    	outputter.endTag();
	    	outputter.close();
	    	outputter.getWriter().flush();

	    	// The outputter is finished before the bytes are read back, so output still held by
	    	// the writer is included. The charset here must match the one given to the writer.
	    	cadena.append(respuesta.toString(ENCODING));
		} 
	    catch (UnsupportedEncodingException uee){
	         ServicioTasasRunTimeException.wrap(uee);
	    } 
	    catch (IOException ioe){
	        ServicioTasasRunTimeException.wrap(ioe);
	    }
    }

	/**
	 * Método para generar el XML de creación del 046 a partir de una lista de
	 * DocumentoPeticion con sus objetos Casilla
	 * 
	 * @param listaDocumentos
	 * @param cadena
	 */
	void entradaCreacion046 (ArrayList listaDocumentos, StringBuffer cadena)
	{
    	ByteArrayOutputStream respuesta = new ByteArrayOutputStream();

		try
		{ 
			OutputStreamWriter writer = new OutputStreamWriter(respuesta,ENCODING);

			XMLOutputter outputter = new XMLOutputter(writer, XMLEncoder.getEncoder(ENCODING));
			outputter.setLineBreak(LineBreak.UNIX);
			outputter.setIndentation("    ");
			outputter.declaration();
			outputter.startTag("documentos");

	    	for (int x=0; x<listaDocumentos.size(); x++)
	    	{
	    		DocumentoPeticion obDocumento = (DocumentoPeticion)listaDocumentos.get(x);

	    		outputter.startTag("documento");
	    		
	    		outputter.startTag("referenciaexterna");
	    		outputter.setLineBreak(LineBreak.NONE);
	    		outputter.cdata(obDocumento.getReferenciaExterna());
	    		outputter.endTag();
	    		outputter.setLineBreak(LineBreak.UNIX);
	    		outputter.setIndentation("    ");
	    		
	    		outputter.startTag("identificadormodelo");
	    		outputter.setLineBreak(LineBreak.NONE);
	    		outputter.cdata(obDocumento.getIdentificadorModelo());
	    		outputter.endTag();
	    		outputter.setLineBreak(LineBreak.UNIX);
	    		outputter.setIndentation("    ");

	    		outputter.startTag("version");
	    		outputter.setLineBreak(LineBreak.NONE);
	    		outputter.cdata(obDocumento.getVersion());
	    		outputter.endTag();
	    		
	    		ArrayList listaCasillas = obDocumento.getListaCasillas();
	    		Casilla obCasilla = null;
	    		
	    		for (int i=0; i <listaCasillas.size(); i++)
	    		{
	    			obCasilla = (Casilla)listaCasillas.get(i); 
	    			// "036".equals keeps a casilla with a null name out of this branch without a
	    			// NullPointerException.
	    			if ("036".equals(obCasilla.nombre)) {
	    				String valor = obCasilla.valor;
	    				// Se particiona el valor de la casilla 036 en partes de longCasilla caracteres
	    				List list = particionarCasilla(valor, longCasilla); 
	    				
	    				if (list!=null) {
	    					
		    				//Es la primera de la lista (obligatoria)
		    				valor = (String)list.get(0);
		    				
		    				if (!estaVacia(valor))
		    					insertaCasillaXML(outputter, obCasilla.numHoja, obCasilla.nombre, valor);    			
		    				
		    				int longitud = list.size();
		    				
		    				//Las partes siguientes se insertan como casillas 060, 061, ...
		    				for (int j=1; j<longitud; j++) {
		    					valor = (String)list.get(j);
		    					
		    					if (!estaVacia(valor)) {
				    				// Extra parts of casilla 036 are renamed in order: the second
				    				// part becomes "060", the third "061", the fourth "062". With
				    				// the default lengths of 240 and 60 there are at most four
				    				// parts, so 062 is the highest name produced.
				    				String nuevoNombre = "0"+String.valueOf(60 + (j-1));
				    				// Each extra part keeps the sheet number of the original 036
				    				// casilla.
				    				insertaCasillaXML(outputter, obCasilla.numHoja, nuevoNombre, valor);
		    					}
		    				}
	    				}

	    			}
	    			else {
	    				// Casillas other than 036 are written unchanged, with no length check and
	    				// no skipping of empty values.
	    				insertaCasillaXML(outputter, obCasilla.numHoja, obCasilla.nombre, obCasilla.valor);
	    			}
	    			
	    		}
	    		outputter.endTag();
	    	}
	    	
	    	outputter.endTag();
	    	outputter.endDocument();

	    	cadena.append(respuesta.toString(ENCODING));
		} 
	    catch (UnsupportedEncodingException uee){
	         ServicioTasasRunTimeException.wrap(uee);
	    } 
	    catch (IOException ioe){
	        ServicioTasasRunTimeException.wrap(ioe);
	    }
    }

	ArrayList obtenerRespuestaPagados(String respuesta)
	{
		return (ArrayList)getListaDocumentos(respuesta);
	}

	ArrayList obtenerRespuestaDuplicado(String respuesta)
	{
	   return (ArrayList)getListaDocumentos(respuesta);
	}

	ArrayList obtenerRespuesta(String respuesta)
	{
	   return (ArrayList)getListaDocumentos(respuesta);
	}

	/**
	 * Método para realizar una llamada al servicio Web
	 * 
	 * @param datos
	 * @param direccion
	 * @return respuesta del servicio
	 * @throws Exception 
	 */
	String llamadaServicio (String datos, String direccion) throws Exception {
		
		StringBuffer retorno = new StringBuffer();
    	
    	try {
    		// Enviamos una petición POST
    		
	         URL url = new URL(direccion);
	         URLConnection conn = url.openConnection();
	         
	         // Se permite envio por POST y la manipulación del output
	         conn.setDoOutput(true);

	         // Creamos un objeto para escribir un String en la cadena de salida
	         OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
	         wr.write(datos);
	         
	         // flush
	         wr.flush();
	         
	         // Creamos un objeto para leer la cadena de retorno
	         BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	         String linea = "";
	         
	         // Leemos la primera linea
	         retorno.append(rd.readLine());
	         
	         // Leemos el resto y las vamos almacenando en el buffer
	         while ((linea = rd.readLine()) != null) {
	        	 // Lines are appended with no separator, so the response reaches decryption as one
	        	 // string with its line breaks removed.
	        	 retorno.append(linea);
	         }
	
	         wr.close();
	         rd.close();
    	} catch (Exception e){
    		throw new Exception(e);
    	}
    	
    	return retorno.toString();
	}
	
	/**
	 * Particiona la cadena dada de Casilla en casillas del tamaño dado. Para ello, divide la cadena en subcadenas formadas por cada una de las casillas dadas por el método substring
	 * @param cadena de la casilla a particionar.
	 * @param longitud de cada una de las partes
	 * @return casillas particionadas formadas a su vez por casillas
	 */
	private List particionarCasilla(String cadena, int longitud)
	{
		ArrayList lista = null;
		int i;
		int length=0;
		
		// This check and the length check below throw unchecked exceptions, which the XML builders
		// do not catch. A bad 036 value therefore aborts the whole request before anything is
		// encrypted or sent.
		if(longitud<1){
			throw new IllegalArgumentException("La longitud es menor que 1");
		}
		
		// Null, empty or the text "null" produce no list at all. The caller then writes no casilla
		// 036 and none of its extra parts.
		if (!estaVacia(cadena)){
			// Obtenemos la longitud de la cadena
			length = cadena.length();
			
			//Comprobamos la longitud máxima
			if(length>longMaxima){
				// Values longer than longMaxima are rejected rather than cut. With the defaults
				// 240 and 60 that caps 036 at four parts.
				throw new IllegalArgumentException("La longitud de la casilla es mayor que "+longMaxima);
			}
			
			// Worked example with longitud 60: a value of 130 characters gives partes 2 and modulo
			// 10, and the list holds characters 0-59, 60-119 and 120-129. A value of 120
			// characters gives exactly two parts and no remainder.
			int partes = length/longitud;// partes enteras (si length>longitud) 
			int modulo = length%longitud;// chars sobrantes
			
			// The constructor argument is only an initial capacity. The list grows as parts are
			// added, so it does not limit how many parts are stored.
			if(modulo!=0)lista=new ArrayList(partes++);// A la lista le damos una capacidad de con el número de listas(casillas) que le corresponde
			else lista=new ArrayList(partes);
			
			// Adds only whole parts of longitud characters. When the loop ends, i is the start of
			// the leftover characters, which the next step adds as a shorter last part.
			for( i = 0;(i + longitud)<=length;i+=longitud){
				
				lista.add(cadena.substring(i,i+longitud));
			}
			
			if(modulo!=0)lista.add(cadena.substring(i));

		}
				
		return lista;
	}
	
	private boolean estaVacia(String variable) {
		// The literal text "null" counts as empty, so a value turned into a string from a null
		// reference is treated as missing.
		return variable == null || "".equals(variable) || "null".equals(variable);
	}
		
	
	private void insertaCasillaXML(XMLOutputter outputter, String numHoja, String nombre, String valor)
	{
		try {
			// The caller can leave the outputter with line breaks switched off after writing the
			// version element, so the layout is reset before each casilla.
			outputter.setLineBreak(LineBreak.UNIX);
			outputter.setIndentation("    ");
			outputter.startTag("casilla");
			
			outputter.startTag("numhoja");
			outputter.setLineBreak(LineBreak.NONE);
			outputter.cdata(numHoja);
			outputter.endTag();
			outputter.setLineBreak(LineBreak.UNIX);
			outputter.setIndentation("    ");
			
			outputter.startTag("nombre");
			outputter.setLineBreak(LineBreak.NONE);
			outputter.cdata(nombre);
			outputter.endTag();
			outputter.setLineBreak(LineBreak.UNIX);
			outputter.setIndentation("    ");
			
			outputter.startTag("valor");
			outputter.setLineBreak(LineBreak.NONE);
			outputter.cdata(valor);
			outputter.endTag();
			outputter.setLineBreak(LineBreak.UNIX);
			outputter.setIndentation("    ");
			
			outputter.endTag();
		} 
		catch (IOException ioe) {
			ServicioTasasRunTimeException.wrap(ioe);
		}
	}
	
	
	
	/**
	 * Método para obtener la lista de documentos 
	 * @param respuesta
	 * @return ArrayList
	 */
	private List getListaDocumentos(String respuesta) {
		List listaDocumentos = null;
		try{
			// ---- Descifrar respuesta
			String xmlEnClaro=desencriptarRespuesta(respuesta);
			// Obtenemos un flujo de lectura con el XML, que sera el encargado de obtener los datos
			ByteArrayInputStream inputStream = new ByteArrayInputStream(xmlEnClaro.getBytes("ISO-8859-1"));
			
			// ---- Parsear XML
			// Le pedimos a la factoria del parser SAX una instancia del parser 
			if( spf == null ) {
				spf = SAXParserFactory.newInstance();
				// No se resuelven entidades externas
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				spf.setValidating(false);
				saxParser = spf.newSAXParser();
			}
			
			// Creamos el objeto encargado de leer el XML, se pide propiamente
			SAXLectorXMLDocumentoRespuesta slxml = new SAXLectorXMLDocumentoRespuesta();
			
			// Asignamos como objeto lector, el propio objeto que tiene implementado una clase lectora
			// del contenido XML
			XMLReader xmlReader = saxParser.getXMLReader();
			xmlReader.setContentHandler(slxml);
			
			// Lectura del stream mediante un objeto InputSource, ultima llamada que se se parsear
			// todo el fichero, y donde se generan los eventos correspondientes
			xmlReader.parse(new InputSource(inputStream));
			// listaDocumentos stays null unless parsing completes, so callers must handle a null
			// result.
			listaDocumentos = slxml.getListaDocumentos();
			
		} catch(ParserConfigurationException pce) {
			ServicioTasasRunTimeException.wrap(pce);
		} catch(SAXException se) {
			ServicioTasasRunTimeException.wrap(se);
		} catch(IOException ioe) {
			ServicioTasasRunTimeException.wrap(ioe);
		} catch (Exception e){
			ServicioTasasRunTimeException.wrap(e);
		}
		return listaDocumentos;
	}
	
	// Encriptaciones y desencriptaciones
	/**
	 * Genera el XML de respuesta de un DocumentoRespuesta
	 * @param documentoRespuesta
	 * @return XML de respuesta
	 * @throws Exception 
	 */
	public static String generarXMLRespuesta(DocumentoRespuesta documentoRespuesta) throws Exception
	{
		ByteArrayOutputStream respuesta = new ByteArrayOutputStream();
    	StringBuffer cadena = new StringBuffer("");

		try
		{ 
			OutputStreamWriter writer = new OutputStreamWriter(respuesta,ENCODING);

			XMLOutputter outputter = new XMLOutputter(writer, XMLEncoder.getEncoder(ENCODING));
			outputter.setLineBreak(LineBreak.UNIX);
			outputter.setIndentation("    ");
			outputter.declaration();
			
			// Incluimos el comienzo de la raiz de todos los documentos
			outputter.startTag("documentos");
			outputter.setIndentation("    ");
			
			// Ponemos el tag del documento
			outputter.startTag("documento");
			
    		outputter.setIndentation("    ");
    		
			// Numerodocumento and the other tags guarded by a null check are optional. Estado and
			// codigoestadopago are always written.
			if(documentoRespuesta.getNumeroDocumento()!=null){
				// Escribimos el tag numerodocumento con su valor
				outputter.startTag("numerodocumento");
				outputter.cdata(documentoRespuesta.getNumeroDocumento());
				// Here the line break is switched off after the value and before endTag, so the
				// closing tag follows the value directly on the same line.
				outputter.setLineBreak(LineBreak.NONE);
				outputter.endTag();
				outputter.setLineBreak(LineBreak.UNIX);
			}
    		outputter.setIndentation("    ");
    		
    		// Escribimos el tag estado con su valor
    		outputter.startTag("estado");
    		outputter.cdata(documentoRespuesta.getEstado());
    		outputter.setLineBreak(LineBreak.NONE);
    		outputter.endTag();
    		outputter.setLineBreak(LineBreak.UNIX);
    		
			outputter.setIndentation("    ");
			
			// Escribimos el tag codigoestadopago con su valor
			outputter.startTag("codigoestadopago");
			// Concatenating with "" turns the value into text whatever its declared type.
			outputter.cdata(""+documentoRespuesta.getCodigoEstadoPago());
			outputter.setLineBreak(LineBreak.NONE);
			outputter.endTag();
    		outputter.setLineBreak(LineBreak.UNIX);
			
			// Si existe, escribimos el tag referenciaexterna con su valor
			if(documentoRespuesta.getReferenciaExterna()!=null){
				outputter.setIndentation("    ");
				
	    		outputter.startTag("referenciaexterna");
	    		outputter.cdata(documentoRespuesta.getReferenciaExterna());
	    		outputter.setLineBreak(LineBreak.NONE);
	    		outputter.endTag();
	    		outputter.setLineBreak(LineBreak.UNIX);
			}
			
			// Si existe, escribimos el tag fechaingreso con su valor
			if(documentoRespuesta.getFechaIngreso()!=null){
				outputter.setIndentation("    ");
				
	    		outputter.startTag("fechaingreso");
	    		outputter.cdata(documentoRespuesta.getFechaIngreso());
	    		outputter.setLineBreak(LineBreak.NONE);
	    		outputter.endTag();
	    		outputter.setLineBreak(LineBreak.UNIX);
			}
			
			// Si existe, escribimos el tag nrc con su valor
			if(documentoRespuesta.getNrc()!=null){
				outputter.setIndentation("    ");
				
	    		outputter.startTag("nrc");
	    		outputter.cdata(documentoRespuesta.getNrc());
	    		outputter.setLineBreak(LineBreak.NONE);
	    		outputter.endTag();
	    		outputter.setLineBreak(LineBreak.UNIX);
			}
			
			// Si existe, escribimos el tag csv con su valor
			if(documentoRespuesta.getCsv()!=null){
				outputter.setIndentation("    ");
				
	    		outputter.startTag("csv");
	    		outputter.cdata(documentoRespuesta.getCsv());
	    		outputter.setLineBreak(LineBreak.NONE);
	    		outputter.endTag();
	    		outputter.setLineBreak(LineBreak.UNIX);
			}
			
			// Si existe, escribimos el tag error con su valor
			if(documentoRespuesta.getError()!=null){
				outputter.setIndentation("    ");
				
	    		outputter.startTag("error");
	    		outputter.cdata(documentoRespuesta.getError());
	    		outputter.setLineBreak(LineBreak.NONE);
	    		outputter.endTag();
	    		outputter.setLineBreak(LineBreak.UNIX);
			}
			
			// Marcamos el final del documento
    		outputter.setLineBreak(LineBreak.UNIX);
    		outputter.setIndentation("    ");
    		outputter.endTag();
			
	    	// Incluimos el final de la raiz de todos los documentos
	    	outputter.endTag();
	    	
	    	// Solicitamos terminar el documento
	    	outputter.endDocument();
	    	
	    	// Obtenemos el buffer de toda la salida montada en el stream de escritura
	    	cadena.append(respuesta.toString(ENCODING));
		} catch (UnsupportedEncodingException uee){
	         ServicioTasasRunTimeException.wrap(uee);
	    } catch (IOException ioe){
	        ServicioTasasRunTimeException.wrap(ioe);
	    }
    	
    	return cadena.toString();
	}
	
	/**
	 * Desencripta la cadena y devuelve el primer documento de respuesta
	 * @param cadena
	 * @return primer DocumentoRespuesta o null
	 * @throws Exception 
	 */
	public DocumentoRespuesta desencriptarDatos(String cadena) throws Exception
	{
		ArrayList listaDocumentos = (ArrayList)getListaDocumentos(cadena);
		DocumentoRespuesta docResp = null;
		// Returns null when the response has no documents or its first entry is null. Any later
		// documents are ignored.
		if(listaDocumentos!=null && !listaDocumentos.isEmpty() && listaDocumentos.get(0)!=null) {
			docResp = (DocumentoRespuesta)listaDocumentos.get(0);
		}
		return docResp;
	}

	/**
	 * Método para realizar el descifrado sobre una cadena de respuesta
	 * 
	 * @param cadena
	 * @return String con la cadena desencriptada
	 * @throws Exception 
	 */
	private String desencriptarRespuesta(String cadena) throws Exception
	{
		// Desencriptamos la cadena
    	Criptografia obCriptografia=new Criptografia();
    	// The error field is read right after construction, so a failure while setting up
    	// Criptografia stops decryption before it starts. Its textoError becomes the exception
    	// message.
    	if (!obCriptografia.error){
    		return obCriptografia.desencriptarTASAS(cadena);
    	}else{
    		throw new Exception(obCriptografia.textoError);
    	}
	}
	
	/**
	 * Obtiene la URL de Surnet según si el cliente está en la red corporativa
	 * @param direccionCliente
	 * @return URL o null si se produce un error
	 */
	public String getURLSurnet(String direccionCliente)
	{
		try
		{
			return configuracionTasas.getURLSurnet(estaEnRedCorporativa(direccionCliente));
		}
		catch(Exception e)
		{
			// Any failure, including one in the corporate network check, makes this return null
			// instead of throwing.
			return null;		
		}		
	}
	
	/**
	 * Indica si la dirección del cliente pertenece a la red corporativa
	 * @param direccionCliente
	 * @return
	 */
	public boolean estaEnRedCorporativa(String direccionCliente)
	{
		return new VerificadorProcedenciaCliente().estaEnRedCorporativa(direccionCliente);
	}
		
}
