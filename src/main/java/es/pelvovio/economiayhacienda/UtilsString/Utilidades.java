/*
 * Reports a string as empty when it is null, zero-length, or the literal "null".
 */
package es.pelvovio.economiayhacienda.UtilsString;

public class Utilidades
{
    public static boolean estaVacia(String variable)
    {
        return ((variable == null) || ("".equals(variable)) || ("null".equals(variable)));
    }

}
