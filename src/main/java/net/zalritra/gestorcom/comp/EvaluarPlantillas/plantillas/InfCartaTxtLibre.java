package net.zalritra.gestorcom.comp.EvaluarPlantillas.plantillas;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import local.datos.Entidades;
import local.seguridad.InterfaceSesionUsuario;
import local.util.Debug;

import net.zenremex.clases.fecha.Fecha;
import net.obj.InfoEntidad;

public class InfCartaTxtLibre {

  String id_plan = null;
  InterfaceSesionUsuario isu;
  public static final String NOM_PREF_FIC_INF = "fichero_";

  public InfCartaTxtLibre(String id_plan, InterfaceSesionUsuario isu) {
    this.id_plan = id_plan;
    this.isu = isu;
  }
  /**
   * Añade a los datos de cada elemento la información y dirección de la entidad gestora
   * y la fecha del sistema.
   * @param datos List - lista de mapas cuya clave "DATOS" contiene la lista de datos a completar
   */
  public void completaInformes(List datos) {
    try {
      Entidades etg = new Entidades();
      String id_etg = isu.getIdEntidadGestora();
      InfoEntidad info_etg = etg.getInfoEntidad(id_etg);
      Map dir_etg = etg.obtenerDireccionEG(id_etg);
      // The address is merged only when it is present and non-empty, and keys from the address
      // overwrite entity keys of the same name.
      if (info_etg != null && dir_etg != null && !dir_etg.isEmpty())
        info_etg.putAll(dir_etg);

      // Without entity information no element is changed.
      if (info_etg != null) {
        // Replacing a null list with a local empty list changes nothing for the caller.
        if (datos == null)
          datos = new ArrayList();
        for (int i = 0; i < datos.size(); i++) {
          Map dat = (Map) datos.get(i);
          List ldatos = (List) dat.get("DATOS");
          // Only the first map of each element's DATOS list is filled; a missing or empty list
          // throws and stops processing of the remaining elements.
          Map mdatos = (Map) ldatos.get(0);
          mdatos.putAll(info_etg);
          // The current system date is added to every element in short format.
          mdatos.put("CAM_FECHA_SISTEMA",new Fecha().getFechaCorta());
        }

      }
    }
    catch (Exception ex) {
      Debug.error(this, ex);
    }
  }
}
