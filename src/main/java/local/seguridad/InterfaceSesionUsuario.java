package local.seguridad;

import java.util.List;
import java.util.Map;

import net.interfaces.InterfaceTV;

/**
 * Sesión del usuario conectado, que entrega el servidor de aplicaciones con cada petición.
 */
public interface InterfaceSesionUsuario extends InterfaceTV {

  /**
   * InfoProceso.getInterfaceTV returns the session it was built with. So code holding only an
   * InterfaceTV may be working with one of these sessions.
   */
  String getIdEntidadGestora();

  String getIdUsuario();

  String getModulo();

  /** Como getElemento, incluyendo los códigos caducados a la fecha dada. */
  String getElementoConCaducados(String tabla, String fecha, String codigo, String defecto);

  /** Colectivos del usuario: mapas con CAM_SEG_USR_COD_COL_PRO_CAR. */
  List getColectivosTotal();

  /** Colectivos no protegidos del usuario: mapas con CAM_SEG_USR_COD_COL_PRO_CAR. */
  List getColectiusNoProtegides();

  /** Identificadores de las entidades gestoras del ámbito del usuario para el proceso. */
  List getEntidadesSegunAmbito(String modulo, String proceso);

  /** Ámbito de tratamiento de registros del usuario para el proceso. */
  String getAmbitoTratamientoRegistros(String modulo, String proceso);

  /** Datos de la entidad gestora del usuario (claves CAM_SEG_ETG_...). */
  Map getDatosEntidadGestoraUsuario();

  boolean esTutor();
}
