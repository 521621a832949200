package es.pelvovio.economiayhacienda.serviciosWeb.tasas;

import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.Properties;

/**
 * Clase encargada de obtener la configuracion del servicio a partir 
 * de los properties
 */
public class ConfiguracionServicio {
	
    //variables de configuracion del servicio web
	private String entorno;
	private String localizacion;
    private Properties configuracionDirecciones = new Properties(); 
    private String clave;
	private String vectorInicializacion;
	private String padding;
	private String origen;

	private static ConfiguracionServicio singleton = null;
		
	public static ConfiguracionServicio getConfiguracion() throws ServicioTasasRunTimeException {
		if (singleton==null) 
			throw new ServicioTasasRunTimeException("No se pudo obtener la configuracion del ServicioTasas. Asegúrese de haber inicializado el servicio.",new IllegalStateException("Error al obtener la configuracion del ServicioTasas"));
		return singleton;
	}
	
	
	/**
	 * Inicializa la configuración para el servicio.
	 * @param entorno 	Entorno de la Configuracion
	 * @param clave 	Clave para la encriptacion y desencriptacion
	 * @param vectorInicializacion 	Vector de Inicializacion para los algoritmos de encriptacion
	 * @param padding Tipo de padding
	 * @param intranet Hay que indicarle si es una intranet o una extranet
	 * @param origen Origen de la consulta
	 */
	public static void inicializarConfiguracion(String entorno, String clave, String vectorInicializacion, String padding, 
				boolean intranet, String origen) {
		singleton = new ConfiguracionServicio(entorno, clave, vectorInicializacion, padding, intranet, origen);
	}
	
	
	
	private ConfiguracionServicio(String entorno, String clave, String vectorInicializacion, String padding, 
									boolean intranet, String origen    )  {
		try (InputStream resourceAsStream = getClass().getResourceAsStream("/es/pelvovio/economiayhacienda/serviciosWeb/tasas/propertiesSW046/DireccionesServicio.properties")) {
	        configuracionDirecciones.load(resourceAsStream);
            
            this.entorno = entorno;
            this.clave = clave;
            this.vectorInicializacion = vectorInicializacion;
            this.padding = padding;
            if (intranet) this.localizacion="I";
            else this.localizacion="E"; //extranet
            this.origen = origen;
		}catch(UnknownHostException e) {
		   ServicioTasasRunTimeException.wrap(e);
	    } catch(IOException ioe) {
	       ServicioTasasRunTimeException.wrap(ioe);
	    }  
	    
	}
		
	protected String getURLServicioWebDuplicados(){ 				
		return configuracionDirecciones.getProperty("URLServicioWebDuplicados"+entorno+localizacion);
	}
	
	protected String getURLServicioWebPagados(){ 				
		return configuracionDirecciones.getProperty("URLServicioWebPagados"+entorno+localizacion);
	}
	
	protected String getURLServicioWebPagadosCript(){				
		return configuracionDirecciones.getProperty("URLServicioWebPagadosCript"+entorno+localizacion);
	}
	
	protected String getURLServicioWebTasasGeneracion(){				
		return configuracionDirecciones.getProperty("URLServicioWebTasasGeneracion"+entorno+localizacion);
	}
	
	protected String getURLServicioWebTasasValidacion(){				
		return configuracionDirecciones.getProperty("URLServicioWebTasasValidacion"+entorno+localizacion);
	}
	
	public String getClave()	{
		return this.clave;
	}
	
	public String getPadding()	{
		return this.padding;
	}
	
	public String getVectorInicializacion()	{
		return this.vectorInicializacion;
	}

	public String getOrigen() {
		return origen;
	}	
	
	
	protected String getURLSurnet(boolean estaEnRedCorporativa){ 
		if (estaEnRedCorporativa)
			return configuracionDirecciones.getProperty("URLConexion.SURNET_PAGO_IN_"+entorno);
		else
			return configuracionDirecciones.getProperty("URLConexion.SURNET_PAGO_OUT_"+entorno);
	}

	
}
