package es.pelvovio.economiayhacienda.serviciosWeb.tasas;

import java.util.ArrayList;

/**
 * Encapsula a todos aquellos campos que conforman la peticion del WS
 */
public class DocumentoPeticion
{

    private String referenciaExterna;
    private String identificadorModelo;
    private String version;
    private ArrayList listaCasillas;
    private String nif;
    private String numeroDocumento;
 		
    /**
     * Constructor del objeto DocumentoPeticion con el modelo "046" en su version "2".
     * @param referenciaExterna Referencia externa
     */
    public DocumentoPeticion(String referenciaExterna)    {
    	setReferenciaExterna(referenciaExterna);
    	setIdentificadorModelo("046");
    	setVersion("2");
    	listaCasillas = new ArrayList();
    }  
		
    
    /**
     * Constructor del objeto DocumentoPeticion con el identificador del modelo y la version del mismo
     * @param referenciaExterna Referencia externa
     * @param identificadorModelo El identificador del modelo
     * @param version Su version
     */
    public DocumentoPeticion(String referenciaExterna, String identificadorModelo, String version){
    	setReferenciaExterna(referenciaExterna);
    	setIdentificadorModelo(identificadorModelo);
    	setVersion(version);
    	listaCasillas = new ArrayList();    	
    }

    
    /**
     * Creamos el objeto DocumentoPeticion a partir del nif y el numero de documento.
     * No inicializa la lista de casillas.
     * @param nif
     * @param numeroDocumento
     */
    public DocumentoPeticion(String nif, String numeroDocumento){
    	setNif(nif);
    	setNumeroDocumento(numeroDocumento);
    }
    
    /**
     * Setea el valor de una casilla de la peticion.
     * @param nombre 		nombre de la casilla
     * @param valor		valor de la casilla
     */
    public void setCasilla(String nombre, String valor)
    {
    	Casilla nuevaCasilla = new Casilla("1",nombre,valor);
    	listaCasillas.add(nuevaCasilla);
    }
    
    /**
     * Setea el valor de una casilla compuesta de la peticion.
     * @param numHoja 		numero de pagina de la hoja para el tratamiento de las casillas multiValor
     * @param nombre 		nombre de la casilla
     * @param valor		valor de la casilla
     */
    public void setCasilla(String numHoja, String nombre, String valor)
    {
    	Casilla nuevaCasilla = new Casilla(numHoja,nombre,valor);
    	listaCasillas.add(nuevaCasilla);
    }
    
    public void setReferenciaExterna(String referenciaExterna) {
    	this.referenciaExterna = referenciaExterna;
    }
    
    public String getReferenciaExterna() {
    	return this.referenciaExterna;
    }
    
    public void setIdentificadorModelo(String identificadorModelo) {
    	this.identificadorModelo = identificadorModelo;
    }
    
    public String getIdentificadorModelo() {
    	return this.identificadorModelo;
    }
    
    public void setVersion(String version) {
    	this.version = version;
    }
    
    public String getVersion() {
    	return this.version;
    }

	/**
	 * @param nif El nif a establecer.
	 */
	public void setNif(String nif) {
		this.nif = nif;
	}
	
	/**
	 * @return Returns el nif.
	 */
	public String getNif() {
		return nif;
	}
	

	/**
	 * @param numeroDocumento El numeroDocumento a establecer.
	 */
	public void setNumeroDocumento(String numeroDocumento) {
		this.numeroDocumento = numeroDocumento;
	}
	
	/**
	 * @return Returns el numeroDocumento.
	 */
	public String getNumeroDocumento() {
		return numeroDocumento;
	}
	

	public ArrayList getListaCasillas()	{
		return this.listaCasillas;
	}
}
