/*
 * Checks the parts of ServicioTasas that open no connection: encrypting a request into its XML,
 * decrypting and parsing a response, writing a response XML, choosing the Surnet URL from a client
 * IP list, and the errors for an over-long casilla 036 or an unusable key. The tests use
 * Criptografia as the other end of the exchange, decrypting what the service encrypts and
 * encrypting the XML it must read. CLAVE, VECTOR and PADDING have package visibility so that
 * ServicioTasasServidorTest starts its server with the same values.
 */
package es.pelvovio.economiayhacienda.serviciosWeb.tasas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * Trabajos de ServicioTasas que no llaman a ningun servidor
 */
public class ServicioTasasTest {

	/**
	 * 24 ASCII characters give the 24 bytes a DESede key takes, and VECTOR's 8 bytes match the
	 * DESede block size that CBC mode needs for its IV.
	 */
	static final String CLAVE = "ClaveDePruebaDe24Bytes!!";
	static final String VECTOR = "12345678";
	static final String PADDING = "DESede/CBC/PKCS5Padding";

	private ServicioTasas servicio;

	@Before
	public void inicializar() {
		ConfiguracionServicio.inicializarConfiguracion("LOCAL", CLAVE, VECTOR, PADDING, true, "PRUEBAS");
		servicio = new ServicioTasas();
	}

	@Test
	public void encriptarDatosCifraElDocumentoYParteLaCasilla036() throws Exception {
		DocumentoPeticion documento = new DocumentoPeticion("REF-1");
		// The euro sign exists in ISO-8859-15 but not in ISO-8859-1, so the assertion on this
		// value only passes if the XML is encoded and decoded as ISO-8859-15 throughout.
		documento.setCasilla("001", "Pérez, 10 €");
		// 130 characters in all (60 'a', 60 'b', 10 'c'). The asserts below expect them split into
		// 60-character pieces under the names 036, 060 and 061.
		documento.setCasilla("036", "a".repeat(60) + "b".repeat(60) + "c".repeat(10));

		// desencriptarTASAS devuelve los bytes como ISO-8859-1; el XML declara ISO-8859-15
		String xml = new String(new Criptografia().desencriptarTASAS(servicio.encriptarDatos(documento))
				.getBytes("ISO-8859-1"), "ISO-8859-15");

		assertTrue(xml, xml.contains("<referenciaexterna><![CDATA[REF-1]]></referenciaexterna>"));
		assertTrue(xml, xml.contains("<nombre><![CDATA[001]]></nombre>"));
		assertTrue(xml, xml.contains("<valor><![CDATA[Pérez, 10 €]]></valor>"));
		// The newline and twelve spaces tie these assertions to the exact indentation of the
		// generated XML, so any change to that formatting breaks them.
		assertTrue(xml, xml.contains("<nombre><![CDATA[036]]></nombre>\n            <valor><![CDATA[" + "a".repeat(60) + "]]>"));
		assertTrue(xml, xml.contains("<nombre><![CDATA[060]]></nombre>\n            <valor><![CDATA[" + "b".repeat(60) + "]]>"));
		assertTrue(xml, xml.contains("<nombre><![CDATA[061]]></nombre>\n            <valor><![CDATA[" + "c".repeat(10) + "]]>"));
	}

	@Test
	public void desencriptarDatosLeeLaRespuestaConSusAcentosYErrores() throws Exception {
		// The response has a direct error element and also an errores list whose children are
		// error elements too. The asserts require the parser to put the first in getError and only
		// the nested ones in getErrores.
		String xml = "<?xml version=\"1.0\" encoding=\"ISO-8859-15\"?><documentos><documento>"
				+ "<referenciaexterna>REF-2</referenciaexterna><numerodocumento>0460000000001</numerodocumento>"
				+ "<error>Número no válido</error>"
				+ "<errores><error>Casilla 001 vacía</error><error>Importe erróneo</error></errores>"
				+ "</documento></documentos>";

		DocumentoRespuesta respuesta = servicio.desencriptarDatos(new Criptografia().encriptarTASAS(xml));

		assertEquals("REF-2", respuesta.getReferenciaExterna());
		assertEquals("0460000000001", respuesta.getNumeroDocumento());
		assertEquals("Número no válido", respuesta.getError());
		assertEquals(Arrays.asList("Casilla 001 vacía", "Importe erróneo"), respuesta.getErrores());
	}

	@Test
	public void generarXMLRespuestaSeLeeComoRespuesta() throws Exception {
		DocumentoRespuesta documento = new DocumentoRespuesta();
		documento.setNumeroDocumento("0460000000002");
		documento.setEstado("PAGADO");
		documento.setCodigoEstadoPago(1);
		documento.setNrc("NRC0460000000002");
		documento.setError("Pagado fuera de plazo: revisión");

		// Writing with the static generarXMLRespuesta and reading back with desencriptarDatos
		// checks that both sides use the same element names. csv is never set, so it must read
		// back as null.
		String xml = ServicioTasas.generarXMLRespuesta(documento);
		DocumentoRespuesta leido = servicio.desencriptarDatos(new Criptografia().encriptarTASAS(xml));

		assertEquals("0460000000002", leido.getNumeroDocumento());
		assertEquals("PAGADO", leido.getEstado());
		assertEquals(1, leido.getCodigoEstadoPago());
		assertEquals("NRC0460000000002", leido.getNrc());
		assertEquals("Pagado fuera de plazo: revisión", leido.getError());
		assertNull(leido.getCsv());
	}

	@Test
	public void getURLSurnetEligeLaDireccionPorLaIPDelCliente() {
		// The expected results say intranet only when every address in the comma-separated list is
		// private. A single public address anywhere in the list, or a null list, gives extranet.
		assertEquals("http://localhost:8046/intranet/surnet", servicio.getURLSurnet("10.160.5.67, 172.16.0.9"));
		assertEquals("http://localhost:8046/extranet/surnet", servicio.getURLSurnet("203.0.113.90, 10.160.5.67"));
		// 172. fuera de 172.16-172.31 es publica; sin IPs no se sabe de donde viene el cliente
		assertEquals("http://localhost:8046/extranet/surnet", servicio.getURLSurnet("10.160.5.67, 172.217.1.1"));
		assertEquals("http://localhost:8046/extranet/surnet", servicio.getURLSurnet(null));
	}

	@Test(expected = IllegalArgumentException.class)
	public void casilla036MasLargaQueElMaximoSeRechaza() throws Exception {
		DocumentoPeticion documento = new DocumentoPeticion("REF-3");
		// No other call follows, so the expected IllegalArgumentException must come from
		// encriptarDatos itself, before anything is encrypted or sent.
		documento.setCasilla("036", "x".repeat(241));
		servicio.encriptarDatos(documento);
	}

	@Test
	public void claveInservibleLanzaSuTextoDeError() {
		// "corta" is 5 bytes, fewer than the 24 a DESede key needs, so setting up the cipher
		// fails. The assertion needs the exception message to begin with exactly the prefix below.
		ConfiguracionServicio.inicializarConfiguracion("LOCAL", "corta", VECTOR, PADDING, true, "PRUEBAS");
		DocumentoPeticion documento = new DocumentoPeticion("REF-4");
		documento.setCasilla("001", "12345678Z");
		try {
			new ServicioTasas().generacion046(documento);
			fail("Debio lanzar una excepcion");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Error en la iniciacion del encriptardor"));
		}
	}
}
