import es.pelvovio.economiayhacienda.serviciosWeb.tasas.ConfiguracionServicio;
import es.pelvovio.economiayhacienda.serviciosWeb.tasas.DocumentoPeticion;
import es.pelvovio.economiayhacienda.serviciosWeb.tasas.DocumentoRespuesta;
import es.pelvovio.economiayhacienda.serviciosWeb.tasas.ServicioTasas;

/**
 * Ejemplo: genera un 046 contra el servidor sustituto y comprueba su estado de pago
 */
public class EjemploTasas {

	public static void main(String[] args) throws Exception {
		// Misma clave, vector de inicializacion y padding con los que se arranco el servidor
		ConfiguracionServicio.inicializarConfiguracion("LOCAL", "ClaveDePruebaDe24Bytes!!", "12345678",
				"DESede/CBC/PKCS5Padding", true, "EJEMPLO");
		ServicioTasas servicio = new ServicioTasas();

		DocumentoPeticion peticion = new DocumentoPeticion("REF-EJEMPLO");
		peticion.setCasilla("001", "12345678Z");
		peticion.setCasilla("002", "García López, Ana");
		peticion.setCasilla("036", "Tasa por expedición de certificado");
		DocumentoRespuesta generado = servicio.generacion046(peticion);
		System.out.println("Número de documento: " + generado.getNumeroDocumento());

		DocumentoRespuesta pago = servicio.comprobacionPagado(new DocumentoPeticion("12345678Z", generado.getNumeroDocumento()));
		System.out.println("Estado del pago: " + pago.getEstado());
	}
}
