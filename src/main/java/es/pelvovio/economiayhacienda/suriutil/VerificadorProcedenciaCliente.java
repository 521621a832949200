package es.pelvovio.economiayhacienda.suriutil;

import es.pelvovio.economiayhacienda.UtilsString.Utilidades;

import java.util.StringTokenizer;

/**
 * Verifica si la procendencia de una solicitud es de la red corporativa
 */
public class VerificadorProcedenciaCliente {

	/**
	 * Clases de la red corporativa comienzan con 10 o 172
	 *
	 * @param ipProcedenciaCliente IPs de procedencia separadas por comas
	 * @return true si ninguna de las IPs queda fuera de la red corporativa
	 */
	public boolean estaEnRedCorporativa(String ipProcedenciaCliente) {

		boolean esRedInterna = true;

		String client = null;

		if (!Utilidades.estaVacia(ipProcedenciaCliente)) {
			StringTokenizer st = new StringTokenizer(ipProcedenciaCliente, ",");

			while (st.hasMoreTokens()) {
				client = st.nextToken().trim();
				if (!client.startsWith("10.") && !client.startsWith("172.")) {
					esRedInterna = false;
				}
			}

		}

		return esRedInterna;

	}

	
	public static void main(String[] args) {
		VerificadorProcedenciaCliente vpc = new VerificadorProcedenciaCliente();
		
		vpc.estaEnRedCorporativa("203.0.113.90, 10.160.5.67");
	}
	
}
