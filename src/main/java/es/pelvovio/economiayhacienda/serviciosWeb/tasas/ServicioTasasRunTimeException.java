package es.pelvovio.economiayhacienda.serviciosWeb.tasas;

/**
 * Excepcion no comprobada que lanza el ServicioTasas cuando falla su configuracion,
 * la construccion del XML o la lectura de la respuesta
 */
public class ServicioTasasRunTimeException extends RuntimeException {

	public ServicioTasasRunTimeException(String mensaje, Throwable causa) {
		super(mensaje, causa);
	}

	/**
	 * Lanza una ServicioTasasRunTimeException cuya causa es la excepcion dada
	 * @param e excepcion original
	 */
	public static void wrap(Exception e) {
		throw new ServicioTasasRunTimeException(e.getMessage(), e);
	}
}
