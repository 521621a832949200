package es.pelvovio.economiayhacienda.serviciosWeb.tasas;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Clase encargada de parsear el resultado del WS
 * y encapsular los resultados en un objeto DocumentoRespuesta
 */
class SAXLectorXMLDocumentoRespuesta extends DefaultHandler {	
	
	private DocumentoRespuesta documentoRespuesta;
	private StringBuffer texto = null;
	private ArrayList errores = null;
	private List lista = new ArrayList();
	private boolean etiquetaErroresAbierta = false;
	
	public SAXLectorXMLDocumentoRespuesta() {
		super();
		documentoRespuesta = new DocumentoRespuesta();
	}
	
	/**
	 * Metodo que se ejecuta al comienzo del documento XML.
	 */
	public void startDocument() throws org.xml.sax.SAXException {
        super.startDocument();
	}
	
	/**
	 * Metodo que se ejecuta al final del documento XML.
	 */
	public void endDocument() throws org.xml.sax.SAXException {
        super.endDocument();
	}
	
	/**
	 * Metodo que se ejecuta siempre que se encuentra una etiqueta de apertura.
	 * Crea un nuevo documento con la etiqueta "documento"
	 * y una nueva lista de errores con la etiqueta "errores".
	 */
	public void startElement(java.lang.String uri,
		java.lang.String localName,
		java.lang.String qName,
		Attributes attributes)
		throws SAXException {		
            if (qName.equalsIgnoreCase("documento")	) //cuando se crea una entrada
            	documentoRespuesta = new DocumentoRespuesta(); //se crea un documento para rellenarlo
            if (qName.equalsIgnoreCase("errores")) { //cuando se crea una apertura de errores
            	errores = new ArrayList(); //se crea un nuevo arrayList
            	etiquetaErroresAbierta=true;
            }
            texto = new StringBuffer(); //Se inicializa el texto, que es el buffer donde se almacenan los campos encontrados
	}
	
	/**
	 * Metodo que se ejecuta siempre que en el XML se encuentre etiqueta de cierre.
	 * Permite filtrar los datos encontrados.
	 */
	public void endElement(java.lang.String uri, java.lang.String localName, java.lang.String qName)
		throws SAXException {
				
		super.endElement(uri, localName, qName);
		
		if (qName.equalsIgnoreCase("referenciaexterna"))
			documentoRespuesta.setReferenciaExterna(texto.toString());
		if (qName.equalsIgnoreCase("nif"))
			documentoRespuesta.setNif(texto.toString());
		if (qName.equalsIgnoreCase("error")) {
			if (etiquetaErroresAbierta) //es un error del array de errores
				errores.add(texto.toString());				
			else
				documentoRespuesta.setError(texto.toString());
		}
		if (qName.equalsIgnoreCase("estado"))
			documentoRespuesta.setEstado(texto.toString());
		if (qName.equalsIgnoreCase("numerodocumento"))
			documentoRespuesta.setNumeroDocumento(texto.toString());		
		if (qName.equalsIgnoreCase("pdf"))
			documentoRespuesta.setPdf(obtenerPDFByte(texto.toString()));	
		if (qName.equalsIgnoreCase("fechaingreso"))
			documentoRespuesta.setFechaIngreso(texto.toString());
		if (qName.equalsIgnoreCase("importe"))
			documentoRespuesta.setImporte(texto.toString());
		if (qName.equalsIgnoreCase("csv"))
			documentoRespuesta.setCsv(texto.toString());
		if (qName.equalsIgnoreCase("nrc"))
			documentoRespuesta.setNrc(texto.toString());
		if (qName.equalsIgnoreCase("codigoestadopago")) {
			try {
				documentoRespuesta.setCodigoEstadoPago(Integer.parseInt(texto.toString()));
			} catch(NumberFormatException ne) {
				documentoRespuesta.setCodigoEstadoPago(0);
			}
		}
			
		//CIERRES
		if (qName.equalsIgnoreCase("errores")) {
			//cierro el array de errores
			documentoRespuesta.setErrores(errores);
			etiquetaErroresAbierta=false;
		}
			
		if (qName.equalsIgnoreCase("documento")) { //al cerrar un documento lo meto en la lista
			lista.add(documentoRespuesta);
		}
	}
		
	/**
	 * Metodo que recoge cada caracter introducido entre etiquetas. 
	 * Hay que tener en cuenta que cada vez que se encuentre espacios lo meterá
	 * en la cadena resultante.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		if (texto != null) {
			String contenido = new String(ch, start, length);
			texto.append(contenido);
		}
	}
	
	/**
	 * Metodo que devuelve una lista de objetos DocumentoRespuesta 
	 */
	public List getListaDocumentos(){ 	
		return lista;
		}

	//------------METODOS AUXILIARES--------------------------------
	/**
	 * Realiza la conversion del pdf en base64 del XML resultado del servicio web a bytes
	 */
	byte[] obtenerPDFByte(String pdf) {

		byte[] obDev = null;

		try {
			obDev = Base64.getMimeDecoder().decode(pdf);
		} catch (Exception error) {
			ServicioTasasRunTimeException.wrap(error);
		}
		return obDev;

	}
}
