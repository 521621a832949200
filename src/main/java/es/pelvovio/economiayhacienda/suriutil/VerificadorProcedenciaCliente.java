package es.pelvovio.economiayhacienda.suriutil;

import es.pelvovio.economiayhacienda.UtilsString.Utilidades;

import java.util.StringTokenizer;

/**
 * Verifica si la procendencia de una solicitud es de la red corporativa
 */
public class VerificadorProcedenciaCliente {

	/**
	 * Clases de la red corporativa comienzan con 10 o de 172.16 a 172.31
	 *
	 * @param ipProcedenciaCliente IPs de procedencia separadas por comas
	 * @return true si hay IPs y ninguna de ellas queda fuera de la red corporativa
	 */
	public boolean estaEnRedCorporativa(String ipProcedenciaCliente) {

		boolean esRedInterna = false;

		String client = null;

		if (!Utilidades.estaVacia(ipProcedenciaCliente)) {
			StringTokenizer st = new StringTokenizer(ipProcedenciaCliente, ",");
			esRedInterna = st.hasMoreTokens();

			while (st.hasMoreTokens()) {
				client = st.nextToken().trim();
				if (!client.startsWith("10.") && !client.matches("172\\.(1[6-9]|2[0-9]|3[01])\\..*")) {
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
