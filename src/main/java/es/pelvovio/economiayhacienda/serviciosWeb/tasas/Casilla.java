package es.pelvovio.economiayhacienda.serviciosWeb.tasas;

/**
 * Representa una casilla de la peticion del WS
 */
class Casilla {	   
	
	String nombre;
    String valor;
    String numHoja;
    	      
    
    public Casilla(String numHoja, String nombre, String valor)
    {
        this.numHoja = numHoja;
    	this.nombre = nombre;
        this.valor = valor;        
    }
    
}
