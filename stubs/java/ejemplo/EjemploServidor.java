/*
 * Ejemplo de arranque: hace el papel del servidor de aplicaciones, que en producción construye cada
 * petición (InfoProceso) y la sesión del usuario y llama a los servicios del gestor. Carga la
 * configuración, crea la base H2 con sql/gestorcom.sql y unos datos de ejemplo, y muestra la
 * respuesta de unas cuantas peticiones.
 */
package ejemplo;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import local.seguridad.SesionUsuarioLocal;

import net.interfaces.InterfaceInfoProceso;
import net.obj.InfoProceso;
import net.obj.InfoTipoComGestor;
import net.zalritra.gestorcom.SrvGestorCom;
import net.zalritra.gestorcom.SrvTipoComGestor;

public final class EjemploServidor {

  private EjemploServidor() {
  }

  public static void main(String[] args) throws Exception {
    Properties configuracion = new Properties();
    try (InputStream in = EjemploServidor.class.getClassLoader().getResourceAsStream("gestorcom.properties")) {
      configuracion.load(in);
    }
    System.getProperties().putAll(configuracion);
    try (Connection conn = DriverManager.getConnection(System.getProperty("sicas.db.url"),
        System.getProperty("sicas.db.usuario"), System.getProperty("sicas.db.clave"));
        Statement st = conn.createStatement()) {
      st.execute("RUNSCRIPT FROM 'classpath:sql/gestorcom.sql'");
      st.execute("RUNSCRIPT FROM 'classpath:ejemplo/datos-ejemplo.sql'");
    }

    SesionUsuarioLocal isu = new SesionUsuarioLocal();
    isu.setIdUsuario("USU1");
    isu.setIdEntidadGestora("1");
    isu.setModulo("CAN");
    isu.setAmbitoTratamientoRegistros("G");
    List entidades = new ArrayList();
    entidades.add("1");
    isu.setEntidadesSegunAmbito(entidades);

    mostrar("Tipos de comunicación", new SrvTipoComGestor(peticion(isu, null, "GES_COM_CON", null, null), isu).realizaAccion());

    InfoTipoComGestor nuevo = new InfoTipoComGestor();
    nuevo.put("CAM_MPM_MED_CONT", "2");
    nuevo.put("CAM_MPM_DES_COR", "AVIS_CORREU");
    nuevo.put("CAM_MPM_PLA_DES", "Avís per correu electrònic");
    nuevo.put("CAM_MPM_SUB_APLI", "00");
    nuevo.put("CAM_MPM_FEC_INI", "01/01/2026");
    nuevo.put("CAM_MPM_SMP_ID", "1");
    mostrar("Alta de un tipo", new SrvTipoComGestor(peticion(isu, null, "GES_COM_ALT", null, nuevo), isu).realizaAccion());
    InterfaceInfoProceso tipos = new SrvTipoComGestor(peticion(isu, null, "GES_COM_CON", null,
        mapa("CAM_MPM_MED_CONT", " ='4'")), isu).realizaAccion();
    mostrar("Tipos por carta (medio 4)", tipos);

    Map filtro = mapa("CAM_PFS_TIP_DOC", " ='D'");
    filtro.put("CAM_PFS_NUM_DOC", " ='12345678'");
    filtro.put("CAM_PFS_LET_DOC", " ='Z'");
    InterfaceInfoProceso demandantes = new SrvGestorCom(peticion(isu, "CL_GESTOR_COMU", "GES_COM_DEM", "GET_DEM",
        mapa("FILTRO", filtro)), isu).realizaAccion();
    mostrar("Demandante por documento", demandantes);

    Map envio = mapa("PARAMETROS", lista(mapa("TEXTO_LIBRE", "Le convocamos a una sesión informativa el 15 de enero a las 10 h.")));
    envio.put("DATOS", lista(new HashMap()));
    Map emision = mapa("SUBSISTEMA", "00");
    emision.put("TIPO_COMU", ((List) tipos.getDatos(0)).get(0));
    emision.put("INFO_DEST", demandantes.getDatos(0));
    emision.put("DATOS_ENVIO", lista(envio));
    emision.put("DATOS_AUX", new HashMap());
    mostrar("Emisión de la carta", new SrvGestorCom(peticion(isu, "CL_GESTOR_COMU", "GES_COM_DEM", "EMITIR", emision), isu)
        .realizaAccion());

    mostrar("Comunicaciones enviadas a la demandante", new SrvGestorCom(peticion(isu, "CL_GESTOR_COMU_NOT", "GES_COM_CON_NOTI",
        "DEM", mapa("PER_COD", " =1")), isu).realizaAccion());
  }

  private static InfoProceso peticion(SesionUsuarioLocal isu, String clave, String proceso, String accion, Object datos) {
    InfoProceso ip = new InfoProceso(isu);
    ip.setClave(clave);
    ip.setProceso(proceso);
    ip.setAccion(accion);
    ip.setModulo(isu.getModulo());
    ip.addDatos(datos);
    return ip;
  }

  private static void mostrar(String titulo, InterfaceInfoProceso respuesta) {
    System.out.println("== " + titulo);
    for (int i = 0; respuesta.getDatos(i) != null; i++) {
      Object dato = respuesta.getDatos(i);
      if (dato instanceof List) {
        for (Object fila : (List) dato) System.out.println("   " + fila);
      } else {
        System.out.println("   " + dato);
      }
    }
    System.out.println("   errores: " + respuesta.getMapaMsgErrores() + "  informativos: " + respuesta.getMapaMsgInformativos());
  }

  private static Map mapa(Object clave, Object valor) {
    Map m = new HashMap();
    m.put(clave, valor);
    return m;
  }

  private static List lista(Object elemento) {
    List l = new ArrayList();
    l.add(elemento);
    return l;
  }
}
