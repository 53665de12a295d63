package net.interfaces;

/**
 * Acceso a las tablas de valores y a los valores de configuración.
 */
public interface InterfaceTV {

  /** Valor de configuración con esa clave, o null. */
  String getValor(String clave);

  /** Descripción del código en la tabla de valores, o el valor por defecto. */
  String getElemento(String tabla, String codigo, String defecto);
}
