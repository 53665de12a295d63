/*
 * Sustituto de la sesión de usuario que entrega el inicio de sesión del servidor de aplicaciones.
 * El anfitrión fija sus valores con los setters; las tablas de valores (getElemento) y los valores
 * de configuración (getValor) se leen de SesionUsuarioLocal.properties, junto a esta clase.
 */
package local.seguridad;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class SesionUsuarioLocal implements InterfaceSesionUsuario {

  /** Tablas de valores (TABLA.codigo=descripcion) y valores de configuración (clave=valor). */
  private static Properties valores;

  private String idUsuario;
  private String idEntidadGestora;
  private String modulo;
  private boolean tutor;
  private List colectivosTotal = new ArrayList();
  private List colectiusNoProtegides = new ArrayList();
  private List entidadesSegunAmbito = new ArrayList();
  private String ambitoTratamientoRegistros;
  private Map datosEntidadGestoraUsuario = new HashMap();

  public String getIdUsuario() {
    return idUsuario;
  }

  public void setIdUsuario(String idUsuario) {
    this.idUsuario = idUsuario;
  }

  public String getIdEntidadGestora() {
    return idEntidadGestora;
  }

  public void setIdEntidadGestora(String idEntidadGestora) {
    this.idEntidadGestora = idEntidadGestora;
  }

  public String getModulo() {
    return modulo;
  }

  public void setModulo(String modulo) {
    this.modulo = modulo;
  }

  public boolean esTutor() {
    return tutor;
  }

  public void setTutor(boolean tutor) {
    this.tutor = tutor;
  }

  public List getColectivosTotal() {
    return colectivosTotal;
  }

  public void setColectivosTotal(List colectivosTotal) {
    this.colectivosTotal = colectivosTotal;
  }

  public List getColectiusNoProtegides() {
    return colectiusNoProtegides;
  }

  public void setColectiusNoProtegides(List colectiusNoProtegides) {
    this.colectiusNoProtegides = colectiusNoProtegides;
  }

  /** Las mismas entidades para cualquier módulo y proceso. */
  public List getEntidadesSegunAmbito(String modulo, String proceso) {
    return entidadesSegunAmbito;
  }

  public void setEntidadesSegunAmbito(List entidadesSegunAmbito) {
    this.entidadesSegunAmbito = entidadesSegunAmbito;
  }

  public String getAmbitoTratamientoRegistros(String modulo, String proceso) {
    return ambitoTratamientoRegistros;
  }

  public void setAmbitoTratamientoRegistros(String ambitoTratamientoRegistros) {
    this.ambitoTratamientoRegistros = ambitoTratamientoRegistros;
  }

  public Map getDatosEntidadGestoraUsuario() {
    return datosEntidadGestoraUsuario;
  }

  public void setDatosEntidadGestoraUsuario(Map datosEntidadGestoraUsuario) {
    this.datosEntidadGestoraUsuario = datosEntidadGestoraUsuario;
  }

  public String getValor(String clave) {
    return clave == null ? null : getValores().getProperty(clave);
  }

  public String getElemento(String tabla, String codigo, String defecto) {
    if (tabla == null || codigo == null) return defecto;
    return getValores().getProperty(tabla + "." + codigo, defecto);
  }

  /** Aquí no hay códigos caducados: se ignora la fecha. */
  public String getElementoConCaducados(String tabla, String fecha, String codigo, String defecto) {
    return getElemento(tabla, codigo, defecto);
  }

  /** Carga una vez el fichero de valores del classpath (en UTF-8). */
  private static synchronized Properties getValores() {
    if (valores == null) {
      Properties p = new Properties();
      try (InputStream in = SesionUsuarioLocal.class.getResourceAsStream("SesionUsuarioLocal.properties")) {
        if (in != null) p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
      } catch (IOException e) {
        throw new IllegalStateException("No se puede leer SesionUsuarioLocal.properties", e);
      }
      valores = p;
    }
    return valores;
  }
}
