package net.interfaces;

import net.obj.InfoError;

/**
 * Petición y respuesta de un proceso: clave, proceso, acción, módulo, datos y mapas de mensajes.
 */
public interface InterfaceInfoProceso {

  String getClave();

  String getProceso();

  String getAccion();

  String getModulo();

  void setModulo(String modulo);

  void setProceso(String proceso);

  /** Dato en la posición indicada, o null si no existe. */
  Object getDatos(int indice);

  void addDatos(Object dato);

  /**
   * Errors and informative messages are kept in separate maps. Warnings have no accessor in this
   * interface.
   */
  InfoError getMapaMsgErrores();

  InfoError getMapaMsgInformativos();

  InterfaceTV getInterfaceTV();
}
