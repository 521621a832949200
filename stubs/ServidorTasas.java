/*
 * SUSTITUTO (stand-in) de los servicios web de tasas del modelo 046 (generacion, validacion,
 * duplicados, pagados, pagadoscript) y de la pagina de pago Surnet, que no se pueden tener en
 * esta maquina. No es el servidor real: guarda en memoria los documentos mientras se ejecuta y
 * calcula cada respuesta a partir de lo que recibe, con el mismo protocolo que ServicioTasas.
 *
 * Arranque desde la raiz del proyecto (escucha en localhost:8046):
 *   java stubs/ServidorTasas.java <clave> <vectorInicializacion> <padding>
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ServidorTasas {

    private static final String ENCODING = "ISO-8859-15";
    private static final int PUERTO = 8046;

    private final SecretKey clave;
    private final IvParameterSpec vectorInicializacion;
    private final String padding;

    // Documentos generados o validados, por numero de documento
    private final Map<String, Documento> documentos = new HashMap<>();
    private int contador = 0;

    static class Documento {
        String numero;
        List<String[]> casillas = new ArrayList<>();
        byte[] pdf;
        String fechaIngreso, nrc, csv;
    }

    public static void main(String[] args) throws Exception {
        iniciar(args[0], args[1], args[2], PUERTO);
        System.out.println("ServidorTasas (sustituto) escuchando en http://localhost:" + PUERTO);
    }

    /** Arranca el sustituto en localhost:puerto; lo usan tambien las pruebas */
    public static HttpServer iniciar(String clave, String vectorInicializacion, String padding, int puerto) throws Exception {
        ServidorTasas servidor = new ServidorTasas(clave, vectorInicializacion, padding);
        HttpServer http = HttpServer.create(new InetSocketAddress("localhost", puerto), 0);
        http.createContext("/", servidor::atender);
        http.start();
        return http;
    }

    ServidorTasas(String clave, String vectorInicializacion, String padding) throws Exception {
        this.clave = SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(clave.getBytes()));
        this.vectorInicializacion = new IvParameterSpec(vectorInicializacion.getBytes());
        this.padding = padding;
    }

    private byte[] cifrar(int modo, byte[] datos) throws Exception {
        Cipher cipher = Cipher.getInstance(padding);
        cipher.init(modo, clave, vectorInicializacion);
        return cipher.doFinal(datos);
    }

    void atender(HttpExchange intercambio) throws IOException {
        int codigo = 200;
        byte[] respuesta;
        try {
            // El servicio es la ultima parte de la ruta
            String[] partes = intercambio.getRequestURI().getPath().split("/");
            String servicio = partes[partes.length - 1];

            Map<String, String> formulario = new HashMap<>();
            String cuerpo = new String(intercambio.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String parametro : cuerpo.split("&")) {
                String[] par = parametro.split("=", 2);
                if (par.length == 2) formulario.put(par[0], URLDecoder.decode(par[1], StandardCharsets.UTF_8));
            }
            byte[] xml = cifrar(Cipher.DECRYPT_MODE, Base64.getMimeDecoder().decode(formulario.get("documentos")));
            NodeList peticiones = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml)).getElementsByTagName("documento");

            ByteArrayOutputStream salida = new ByteArrayOutputStream();
            XMLStreamWriter escritor = XMLOutputFactory.newInstance().createXMLStreamWriter(salida, ENCODING);
            escritor.writeStartDocument(ENCODING, "1.0");
            escritor.writeStartElement("documentos");
            for (int i = 0; i < peticiones.getLength(); i++) {
                escritor.writeStartElement("documento");
                responder(servicio, (Element) peticiones.item(i), escritor);
                escritor.writeEndElement();
            }
            escritor.writeEndElement();
            escritor.writeEndDocument();
            escritor.close();
            respuesta = Base64.getMimeEncoder().encode(cifrar(Cipher.ENCRYPT_MODE, salida.toByteArray()));
        } catch (Exception e) {
            // Peticion que no se puede descifrar o leer
            codigo = 500;
            respuesta = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        intercambio.sendResponseHeaders(codigo, respuesta.length);
        try (OutputStream os = intercambio.getResponseBody()) {
            os.write(respuesta);
        }
    }

    private void responder(String servicio, Element peticion, XMLStreamWriter escritor) throws XMLStreamException {
        Documento documento;
        switch (servicio) {
            case "generacion":
            case "validacion":
            case "surnet":
                elemento(escritor, "referenciaexterna", texto(peticion, "referenciaexterna"));
                NodeList casillas = peticion.getElementsByTagName("casilla");
                if (casillas.getLength() == 0) {
                    elemento(escritor, "error", "El documento no tiene casillas");
                    return;
                }
                documento = guardar(casillas);
                elemento(escritor, "numerodocumento", documento.numero);
                if (servicio.equals("generacion")) {
                    elemento(escritor, "estado", "GENERADO");
                    elemento(escritor, "pdf", Base64.getEncoder().encodeToString(documento.pdf));
                } else if (servicio.equals("validacion")) {
                    elemento(escritor, "estado", "VALIDADO");
                } else {
                    // La pagina de pago cobra el documento en el acto
                    documento.fechaIngreso = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
                    documento.nrc = "NRC" + documento.numero;
                    documento.csv = "CSV" + documento.numero;
                    estadoPago(escritor, documento);
                }
                return;
            case "duplicados":
            case "pagados":
                String nif = texto(peticion, "nif");
                documento = documentos.get(texto(peticion, "numerodocumento"));
                if (documento == null || !tieneValor(documento, nif)) {
                    elemento(escritor, "error", "No existe ning\u00fan documento con ese n\u00famero para ese NIF");
                } else if (servicio.equals("duplicados")) {
                    elemento(escritor, "numerodocumento", documento.numero);
                    elemento(escritor, "nif", nif);
                    elemento(escritor, "pdf", Base64.getEncoder().encodeToString(documento.pdf));
                } else {
                    estadoPago(escritor, documento);
                }
                return;
            case "pagadoscript":
                // El campo numerodocumento lleva un NRC o un CSV
                String nrcCsv = texto(peticion, "numerodocumento");
                for (Documento pagado : documentos.values()) {
                    if (nrcCsv.equals(pagado.nrc) || nrcCsv.equals(pagado.csv)) {
                        estadoPago(escritor, pagado);
                        return;
                    }
                }
                elemento(escritor, "error", "No existe ning\u00fan documento pagado con ese NRC o CSV");
                return;
            default:
                throw new IllegalArgumentException("Servicio desconocido: " + servicio);
        }
    }

    private Documento guardar(NodeList casillas) {
        Documento documento = new Documento();
        documento.numero = String.format("046%010d", ++contador);
        for (int i = 0; i < casillas.getLength(); i++) {
            Element casilla = (Element) casillas.item(i);
            documento.casillas.add(new String[] {texto(casilla, "nombre"), texto(casilla, "valor")});
        }
        documento.pdf = pdf(documento);
        documentos.put(documento.numero, documento);
        return documento;
    }

    private static boolean tieneValor(Documento documento, String valor) {
        for (String[] casilla : documento.casillas) {
            if (casilla[1].equals(valor)) return true;
        }
        return false;
    }

    private static void estadoPago(XMLStreamWriter escritor, Documento documento) throws XMLStreamException {
        elemento(escritor, "numerodocumento", documento.numero);
        if (documento.nrc == null) {
            elemento(escritor, "estado", "PENDIENTE");
            elemento(escritor, "codigoestadopago", "0");
            return;
        }
        elemento(escritor, "estado", "PAGADO");
        elemento(escritor, "codigoestadopago", "1");
        elemento(escritor, "fechaingreso", documento.fechaIngreso);
        elemento(escritor, "nrc", documento.nrc);
        elemento(escritor, "csv", documento.csv);
    }

    private static String texto(Element padre, String etiqueta) {
        NodeList nodos = padre.getElementsByTagName(etiqueta);
        return nodos.getLength() == 0 ? "" : nodos.item(0).getTextContent();
    }

    private static void elemento(XMLStreamWriter escritor, String nombre, String valor) throws XMLStreamException {
        escritor.writeStartElement(nombre);
        escritor.writeCharacters(valor);
        escritor.writeEndElement();
    }

    /** PDF de una pagina con el numero del documento y cada casilla como nombre=valor */
    private static byte[] pdf(Documento documento) {
        StringBuilder texto = new StringBuilder("BT /F1 12 Tf 50 790 Td 16 TL (Modelo 046 " + documento.numero + ") Tj");
        for (String[] casilla : documento.casillas) {
            String linea = (casilla[0] + "=" + casilla[1]).replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
            texto.append(" T* (").append(linea).append(") Tj");
        }
        texto.append(" ET");
        String[] objetos = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
            "<< /Length " + texto.length() + " >>\nstream\n" + texto + "\nendstream"
        };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objetos.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objetos[i]).append("\nendobj\n");
        }
        int inicioXref = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(inicioXref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
