/*
 * Carries one request and its response through a process: the request's identifiers, a positional
 * list of data objects, and three message maps for errors, informational notes and warnings. The
 * session given to the constructor is what getInterfaceTV returns.
 */
package net.obj;

import java.util.ArrayList;
import java.util.List;

import local.seguridad.InterfaceSesionUsuario;

import net.interfaces.InterfaceInfoProceso;
import net.interfaces.InterfaceTV;

/**
 * Petición y respuesta de un proceso del servidor.
 */
public class InfoProceso implements InterfaceInfoProceso {

  InterfaceSesionUsuario isu;
  String clave;
  String proceso;
  String accion;
  String modulo;
  /**
   * Data keep insertion order and are read back by position, so the order of addDatos calls fixes
   * the index of each value.
   */
  List datos = new ArrayList();
  InfoError mapaMsgErrores = new InfoError();
  InfoError mapaMsgInformativos = new InfoError();
  InfoError mapaMsgAdvertencias = new InfoError();

  public InfoProceso(InterfaceSesionUsuario isu) {
    this.isu = isu;
  }

  public String getClave() {
    return clave;
  }

  public void setClave(String clave) {
    this.clave = clave;
  }

  public String getProceso() {
    return proceso;
  }

  public void setProceso(String proceso) {
    this.proceso = proceso;
  }

  public String getAccion() {
    return accion;
  }

  public void setAccion(String accion) {
    this.accion = accion;
  }

  public String getModulo() {
    return modulo;
  }

  public void setModulo(String modulo) {
    this.modulo = modulo;
  }

  public Object getDatos(int indice) {
    // An index at or past the end gives null instead of throwing; a negative index still reaches
    // List.get and throws.
    return indice < datos.size() ? datos.get(indice) : null;
  }

  public void addDatos(Object dato) {
    datos.add(dato);
  }

  public InfoError getMapaMsgErrores() {
    return mapaMsgErrores;
  }

  public InfoError getMapaMsgInformativos() {
    return mapaMsgInformativos;
  }

  public InfoError getMapaMsgAdvertencias() {
    return mapaMsgAdvertencias;
  }

  public void setMapaMsgAdvertencias(InfoError advertencias) {
    mapaMsgAdvertencias = advertencias;
  }

  public InterfaceTV getInterfaceTV() {
    return isu;
  }

  public String toString() {
    return "InfoProceso[" + proceso + "/" + accion + " datos=" + datos + " errores=" + mapaMsgErrores
        + " informativos=" + mapaMsgInformativos + " advertencias=" + mapaMsgAdvertencias + "]";
  }
}
