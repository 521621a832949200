/*
 * Runs ServicioTasas end to end over HTTP against the ServidorTasas server, which the class setup
 * starts once on localhost port 8046 with the same key, vector and padding that ServicioTasasTest
 * uses. Before each test the static ConfiguracionServicio is set again for environment LOCAL, and
 * then the test calls one service and checks the decrypted DocumentoRespuesta. The server keeps
 * every document it registers in memory for the whole class run, so reimpresion046 and
 * comprobacionPagado can only find documents created earlier in the same run. Payment is simulated
 * by posting the encrypted document to the Surnet URL, as a browser form would.
 */
package es.pelvovio.economiayhacienda.serviciosWeb.tasas;

import static es.pelvovio.economiayhacienda.serviciosWeb.tasas.ServicioTasasTest.CLAVE;
import static es.pelvovio.economiayhacienda.serviciosWeb.tasas.ServicioTasasTest.PADDING;
import static es.pelvovio.economiayhacienda.serviciosWeb.tasas.ServicioTasasTest.VECTOR;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Trabajos de ServicioTasas contra el sustituto stubs/ServidorTasas.java, entorno LOCAL
 */
public class ServicioTasasServidorTest {

	/**
	 * documento() puts this value in casilla 001 of every request, and the duplicate and payment
	 * lookups send it back as the NIF; the server only finds a document when one of its casilla
	 * values equals it exactly.
	 */
	private static final String NIF = "12345678Z";
	private static HttpServer servidor;
	private ServicioTasas servicio;

	/**
	 * The port passed here must match the one in the LOCAL URLs, which ServicioTasasTest expects
	 * to be localhost:8046; if the bind fails, every test in the class errors.
	 */
	@BeforeClass
	public static void arrancarServidor() throws Exception {
		// El sustituto esta en el paquete por defecto, por eso se arranca por reflexion
		servidor = (HttpServer) Class.forName("ServidorTasas")
				.getMethod("iniciar", String.class, String.class, String.class, int.class)
				.invoke(null, CLAVE, VECTOR, PADDING, 8046);
	}

	@AfterClass
	public static void pararServidor() {
		// A delay of 0 closes the server at once, without waiting for exchanges still in progress.
		servidor.stop(0);
	}

	@Before
	public void inicializar() {
		// Runs before every test, so the different key set by
		// otraClaveQueLaDelServidorLanzaExcepcion does not carry over into tests that run after
		// it.
		ConfiguracionServicio.inicializarConfiguracion("LOCAL", CLAVE, VECTOR, PADDING, false, "PRUEBAS");
		servicio = new ServicioTasas();
	}

	/**
	 * The 036 text holds an accented character, and generacion046DaUnNumeroYUnPdfACadaDocumento
	 * looks for it unchanged inside the PDF.
	 */
	private static DocumentoPeticion documento(String referencia) {
		DocumentoPeticion documento = new DocumentoPeticion(referencia);
		documento.setCasilla("001", NIF);
		documento.setCasilla("036", "Tasa por expedición de certificado");
		return documento;
	}

	/** Paga el documento en la pagina de pago, como hace el navegador del ciudadano */
	private DocumentoRespuesta pagarEnSurnet(DocumentoPeticion documento) throws Exception {
		// The Base64 ciphertext is URL-encoded because it can contain '+', '/' and '='; the server
		// URL-decodes the form, so an unencoded '+' would turn into a space and decryption would
		// fail.
		String datos = "origen=PRUEBAS&documentos=" + URLEncoder.encode(servicio.encriptarDatos(documento), "UTF-8");
		// The server takes the service name from the last segment of the path, so this URL makes
		// it answer as surnet: it registers a new document and marks it paid on the spot, setting
		// its NRC and CSV. The client IP given makes getURLSurnet pick the intranet URL.
		return servicio.desencriptarDatos(servicio.llamadaServicio(datos, servicio.getURLSurnet("10.160.5.67")));
	}

	@Test
	public void generacion046DaUnNumeroYUnPdfACadaDocumento() throws Exception {
		// The list overload of generacion046 works with raw ArrayList, so these elements are cast
		// back to their types below.
		ArrayList lista = new ArrayList();
		lista.add(documento("REF-A"));
		lista.add(documento("REF-B"));

		// Both documents go in one request as two documento elements, and the answers come back in
		// request order, which the index-based asserts depend on.
		ArrayList respuestas = servicio.generacion046(lista);

		assertEquals(2, respuestas.size());
		DocumentoRespuesta primero = (DocumentoRespuesta) respuestas.get(0);
		DocumentoRespuesta segundo = (DocumentoRespuesta) respuestas.get(1);
		assertEquals("REF-A", primero.getReferenciaExterna());
		assertEquals("REF-B", segundo.getReferenciaExterna());
		assertEquals("GENERADO", primero.getEstado());
		// The server builds numbers as "046" followed by a 10-digit counter, for example
		// 0460000000001 for the first. Each registration increments the counter, so the two
		// numbers differ.
		assertTrue(primero.getNumeroDocumento().startsWith("046"));
		assertNotEquals(primero.getNumeroDocumento(), segundo.getNumeroDocumento());
		// ISO-8859-1 maps each byte to one char. The server writes the PDF text in that charset,
		// so the accented 036 text comes through and contains() can match it.
		String pdf = new String(segundo.getPdf(), "ISO-8859-1");
		assertTrue(pdf.startsWith("%PDF"));
		assertTrue(pdf.contains(segundo.getNumeroDocumento()));
		assertTrue(pdf.contains("036=Tasa por expedición de certificado"));
	}

	@Test
	public void validacionObtieneNumeroSinPdf() throws Exception {
		DocumentoRespuesta respuesta = servicio.validacionObtencionNumeroDocumento(documento("REF-V"));

		assertEquals("VALIDADO", respuesta.getEstado());
		assertTrue(respuesta.getNumeroDocumento().startsWith("046"));
		// The validacion service writes no pdf element, so the field is still null after parsing.
		assertNull(respuesta.getPdf());
	}

	@Test
	public void reimpresion046DevuelveElPdfDelDocumentoGenerado() throws Exception {
		DocumentoRespuesta generado = servicio.generacion046(documento("REF-R"));

		DocumentoRespuesta duplicado = servicio.reimpresion046(new DocumentoPeticion(NIF, generado.getNumeroDocumento()));

		assertEquals(generado.getNumeroDocumento(), duplicado.getNumeroDocumento());
		assertEquals(NIF, duplicado.getNif());
		assertArrayEquals(generado.getPdf(), duplicado.getPdf());
	}

	@Test
	public void comprobacionPagadoDistinguePendienteDePagado() throws Exception {
		// A generated document has no NRC yet, so the pagados service reports it as PENDIENTE with
		// code 0.
		DocumentoRespuesta generado = servicio.generacion046(documento("REF-P"));
		DocumentoRespuesta pendiente = servicio.comprobacionPagado(new DocumentoPeticion(NIF, generado.getNumeroDocumento()));
		assertEquals("PENDIENTE", pendiente.getEstado());
		assertEquals(0, pendiente.getCodigoEstadoPago());

		// A new document is paid through Surnet instead of REF-P, because every Surnet call
		// registers a new number rather than paying an existing one.
		DocumentoRespuesta pago = pagarEnSurnet(documento("REF-S"));
		assertEquals("PAGADO", pago.getEstado());
		DocumentoRespuesta pagado = servicio.comprobacionPagado(new DocumentoPeticion(NIF, pago.getNumeroDocumento()));
		assertEquals("PAGADO", pagado.getEstado());
		assertEquals(1, pagado.getCodigoEstadoPago());
		// The server derives the NRC as "NRC" plus the document number, so both answers must carry
		// the same value.
		assertEquals(pago.getNrc(), pagado.getNrc());
	}

	@Test
	public void comprobacionPagadoCSVNRCEncuentraElDocumentoPorSuNRC() throws Exception {
		DocumentoRespuesta pago = pagarEnSurnet(documento("REF-N"));

		// The NRC goes in the document-number field. The pagadoscript service compares that field
		// with the NRC and CSV of each stored document and answers with the first match.
		DocumentoRespuesta respuesta = servicio.comprobacionPagadoCSVNRC(new DocumentoPeticion(NIF, pago.getNrc()));

		assertEquals(pago.getNumeroDocumento(), respuesta.getNumeroDocumento());
		assertEquals("PAGADO", respuesta.getEstado());
		assertEquals(pago.getCsv(), respuesta.getCsv());
	}

	@Test
	public void erroresDelServidorLleganAlLlamante() throws Exception {
		// This number has not been issued in this run. The server answers with an error element
		// and HTTP 200, so the failure comes back in getError instead of as an exception.
		DocumentoRespuesta desconocido = servicio.reimpresion046(new DocumentoPeticion(NIF, "0469999999999"));
		assertEquals("No existe ningún documento con ese número para ese NIF", desconocido.getError());

		// A request without casillas gets back only referenciaexterna and error, so no number is
		// assigned.
		DocumentoRespuesta sinCasillas = servicio.generacion046(new DocumentoPeticion("REF-VACIO"));
		assertEquals("El documento no tiene casillas", sinCasillas.getError());
		assertNull(sinCasillas.getNumeroDocumento());
	}

	@Test
	public void otraClaveQueLaDelServidorLanzaExcepcion() {
		// With another 24-byte key the server cannot decrypt or parse the request, so it answers
		// HTTP 500 with the exception text. The test expects the client's exception to carry the
		// wording HttpURLConnection uses for that status.
		ConfiguracionServicio.inicializarConfiguracion("LOCAL", "OtraClaveDistintaDe24Byt", VECTOR, PADDING, false, "PRUEBAS");
		try {
			new ServicioTasas().generacion046(documento("REF-K"));
			fail("Debio lanzar una excepcion");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("HTTP response code: 500"));
		}
	}
}
