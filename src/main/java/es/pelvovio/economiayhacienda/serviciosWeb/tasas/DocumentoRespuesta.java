/*
 * Holds one web service reply as mutable fields with no validation. SAXLectorXMLDocumentoRespuesta
 * fills it as closing tags arrive: each text field gets the element text as is, errores gets the
 * list collected inside an errores element, and pdf gets the MIME-Base64-decoded bytes.
 */
package es.pelvovio.economiayhacienda.serviciosWeb.tasas;

import java.util.ArrayList;

/**
 * Encapsula los campos devueltos por el WS
 */
public class DocumentoRespuesta
{
	private String referenciaExterna;
    private String nif;
    /**
     * Set from an error element found outside errores; errores holds the ones found inside it.
     */
    private String error;
    private String estado;
    private ArrayList errores;
    private String numeroDocumento;
    private byte[] pdf;
    private String fechaIngreso;
    private String importe;    
    private String csv;
    private String nrc;
    /**
     * -1 means no codigoestadopago element was read; the parser stores 0 when that element's text
     * is not an integer.
     */
    private int codigoEstadoPago = -1;
	
    public String getReferenciaExterna() {
		return referenciaExterna;
	}
	public String getEstado() {
		return estado;
	}
	/**
	 * Null unless the reply contained an errores element.
	 */
	public ArrayList getErrores() {
		return errores;
	}
	public String getNumeroDocumento() {
		return numeroDocumento;
	}
	/**
	 * Returns the stored array itself, so a caller's changes alter this object.
	 */
	public byte[] getPdf() {
		return pdf;
	}
	public void setReferenciaExterna(String referenciaExterna) {
		this.referenciaExterna = referenciaExterna;
	}
	public void setEstado(String estado) {
		this.estado = estado;
	}
	public void setErrores(ArrayList errores) {
		this.errores = errores;
	}
	public void setNumeroDocumento(String numeroDocumento) {
		this.numeroDocumento = numeroDocumento;
	}
	public void setPdf(byte[] pdf) {
		this.pdf = pdf;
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
	 * @param error El error a establecer.
	 */
	public void setError(String error) {
		this.error = error;
	}
	
	/**
	 * @return Returns el error.
	 */
	public String getError() {
		return error;
	}
	
	
	public void setFechaIngreso(String fechaIngreso) {
		this.fechaIngreso = fechaIngreso;
	}
	
	public String getFechaIngreso() {
		return fechaIngreso;
	}
	
	
	public void setImporte(String importe) {
		this.importe = importe;
	}
	
	public String getImporte() {
		return importe;
	}
	
	
	
	public void setCsv(String csv) {
		this.csv = csv;
	}
	
	public String getCsv() {
		return csv;
	}
	
	
	public void setNrc(String nrc) {
		this.nrc = nrc;
	}
	
	public String getNrc() {
		return nrc;
	}
	
	public void setCodigoEstadoPago(int codigoEstadoPago) {
		this.codigoEstadoPago = codigoEstadoPago;
	}
	
	public int getCodigoEstadoPago() {
		return codigoEstadoPago;
	}
	
}
