/*
 * Tests the communication-type service SrvTipoComGestor through its process codes (GES_COM_ALT to
 * create, GES_COM_CON to query, GES_COM_MOD to modify, GES_COM_BOR to delete), along with the type
 * lookups of FachadaGestorCom and the row query of ConsultasGestorCom. Each service call goes
 * through peticion, which wraps one datum in an InfoProceso bound to the shared session. The first
 * test chains create, query, modify and delete on subsystem 00, so each step relies on the one
 * before it. The other tests seed rows with direct SQL inserts in their own subsystems and then
 * read them back.
 */
package gestorcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;

import net.interfaces.InterfaceInfoProceso;
import net.obj.InfoProceso;
import net.obj.InfoTipoComGestor;
import net.zalritra.gestorcom.SrvTipoComGestor;
import net.zenremex.agenda.FachadaGestorCom;
import net.zenremex.agenda.gestorcom.ConsultasGestorCom;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Trabajos de los tipos de comunicación: SrvTipoComGestor (consulta, alta, modificación, borrado)
 * y las consultas de tipos de FachadaGestorCom.
 */
public class TiposComunicacionTest extends BasePrueba {

  static InterfaceSesionUsuario isu;

  /**
   * Runs once before all tests, so every test shares the same session.
   */
  @BeforeClass
  public static void preparar() throws Exception {
    iniciar();
    isu = sesion();
  }

  /**
   * Runs one process code with a single datum and returns the response, which holds results in
   * getDatos and errors in getMapaMsgErrores; an unknown code gives null.
   */
  private static InterfaceInfoProceso peticion(String proceso, Object dato) {
    InfoProceso iip = new InfoProceso(isu);
    iip.setProceso(proceso);
    iip.addDatos(dato);
    return new SrvTipoComGestor(iip, isu).realizaAccion();
  }

  private static List tiposDelSubsistema(String subsistema) {
    // Filter values carry their own operator and quotes: subsystem 00 becomes " ='00'".
    InterfaceInfoProceso r = peticion("GES_COM_CON", Collections.singletonMap("CAM_MPM_SUB_APLI", " ='" + subsistema + "'"));
    // Checks for errors before getDatos(0) is cast to a List.
    assertTrue(r.getMapaMsgErrores().isEmpty());
    return (List) r.getDatos(0);
  }

  @Test
  public void altaConsultaModificacionYBorrado() throws Exception {
    InfoTipoComGestor nuevo = new InfoTipoComGestor();
    nuevo.put("CAM_MPM_MED_CONT", "2");
    nuevo.put("CAM_MPM_DES_COR", "CARTA_DEM");
    nuevo.put("CAM_MPM_PLA_DES", "Carta a demandantes");
    nuevo.put("CAM_MPM_SUB_APLI", "00");
    nuevo.put("CAM_MPM_FEC_INI", "01/02/2026");
    // An empty end date comes back from the query as null.
    nuevo.put("CAM_MPM_FEC_FIN", "");
    // Report id 1 is what getInfRuta later resolves to demanda/CartaTextoLibreDemandantes; id 2
    // gives the oferta route in the facade test.
    nuevo.put("CAM_MPM_INF_ID", "1");
    nuevo.put("CAM_MPM_SMP_ID", "1");
    assertTrue(peticion("GES_COM_ALT", nuevo).getMapaMsgErrores().isEmpty());

    List tipos = tiposDelSubsistema("00");
    // Exactly one row is expected, so no other test may insert rows with GCC_SSI_APL '00'.
    assertEquals(1, tipos.size());
    InfoTipoComGestor tipo = (InfoTipoComGestor) tipos.get(0);
    assertEquals("Carta a demandantes", tipo.getDescripcion());
    assertEquals("01/02/2026", tipo.getFechaIniVigencia());
    assertNull(tipo.getFechaFinVigencia());
    assertEquals("demanda/CartaTextoLibreDemandantes", tipo.getInfRuta());
    // The audit column is expected to hold the session user, USU1.
    assertEquals("USU1", consultar("SELECT AUD_USR FROM GES_COMU_CONF WHERE GCC_ID = ?", tipo.getIdMedioComunicacion()).get(0).get("AUD_USR"));

    // Edits the queried object, which carries the id read back from the database, instead of
    // nuevo.
    tipo.put("CAM_MPM_PLA_DES", "Carta revisada");
    tipo.put("CAM_MPM_FEC_FIN", "31/12/2026");
    assertTrue(peticion("GES_COM_MOD", tipo).getMapaMsgErrores().isEmpty());
    InfoTipoComGestor modificado = (InfoTipoComGestor) tiposDelSubsistema("00").get(0);
    assertEquals("Carta revisada", modificado.getDescripcion());
    assertEquals("31/12/2026", modificado.getFechaFinVigencia());

    assertTrue(peticion("GES_COM_BOR", modificado).getMapaMsgErrores().isEmpty());
    assertTrue(tiposDelSubsistema("00").isEmpty());
  }

  @Test
  public void peticionesNoValidasYConsultaSinFiltro() throws Exception {
    // A datum that is not a map is reported as error ERAGE0010 rather than thrown.
    assertTrue(peticion("GES_COM_CON", "no es un mapa").getMapaMsgErrores().containsKey("ERAGE0010"));
    assertNull(peticion("GES_COM_XXX", null));
    ejecutar("INSERT INTO GES_COMU_CONF (GCC_ID, GCC_TIP_MED_CON, GCC_SSI_APL) VALUES ('20', '4', '07')");
    // A null datum means no filter, so the result may include rows left by other tests; hence the
    // check uses >= 1.
    List todos = (List) peticion("GES_COM_CON", null).getDatos(0);
    assertTrue(todos.size() >= 1);
  }

  @Test
  public void fachadaBuscaTiposPorIdentificadorFiltroEInforme() throws Exception {
    // Both rows share report 2 and subsystem 01 but differ in medium (2 and 4), so
    // getIdComunicacion(2, "4") can only match 31.
    ejecutar("INSERT INTO GES_COMU_CONF (GCC_ID, INF_ID, GCC_TIP_MED_CON, GCC_SSI_APL) VALUES ('30', '2', '2', '01')");
    ejecutar("INSERT INTO GES_COMU_CONF (GCC_ID, INF_ID, GCC_TIP_MED_CON, GCC_SSI_APL) VALUES ('31', '2', '4', '01')");
    FachadaGestorCom fachada = new FachadaGestorCom(isu);
    assertEquals("oferta/CartaTextoLibreOferentes", fachada.getInfoTipoComu("30", isu).getInfRuta());
    List delSubsistema = fachada.getInfoTipoComu(Collections.singletonMap("CAM_MPM_SUB_APLI", " ='01'"), isu);
    assertEquals(2, delSubsistema.size());
    assertEquals("31", fachada.getIdComunicacion(new BigDecimal(2), "4"));
  }

  @Test
  public void filasConClavesLogicasYSinNulos() throws Exception {
    // The DATE 2026-03-02 is expected back as the text 02/03/2026, in day/month/year order.
    ejecutar("INSERT INTO GES_COMU_CONF (GCC_ID, GCC_TIP_MED_CON, GCC_SSI_APL, GCC_FEC_INI) VALUES ('42', '4', '09', DATE '2026-03-02')");
    Map filtro = Collections.singletonMap("CAM_MPM_SUB_APLI", " ='09'");
    try (Connection conn = DriverManager.getConnection(System.getProperty("sicas.db.url"), "sa", "")) {
      List filas = new ConsultasGestorCom().getTipoComunicaciones(conn, filtro, 0, 0, isu);
      assertEquals(1, filas.size());
      Map fila = (Map) filas.get(0);
      assertEquals("42", fila.get("CAM_MPM_ID"));
      assertEquals("02/03/2026", fila.get("CAM_MPM_FEC_INI"));
      // SMP_ID was never inserted, so the row map leaves the key out instead of holding a null
      // entry.
      assertFalse(fila.containsKey("CAM_MPM_SMP_ID"));
    }
  }
}
