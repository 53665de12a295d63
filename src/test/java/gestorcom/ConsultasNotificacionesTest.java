/*
 * Tests the query side of the communications manager under key CL_GESTOR_COMU_NOT. Each test calls
 * the inherited pedir with a process (GES_COM_CON_NOTI or its _TUTOR, _DE, _DE_TUTOR or _AGE
 * variant), an action (DEM, OFE, EG, AUTO, GET_IDS or none), a filter map and a session, then
 * reads the first data block of the reply. The class setup seeds sent rows for persons, offers,
 * entities, automatic sends and agencies, and every test reads those rows. Two tests add rows of
 * their own under entities 3 to 6 and read them through sessions scoped to those entities. The
 * default session, which sees only entity 1, never picks them up, so the counts in the other tests
 * hold in any run order. The last test calls the join helpers of GestorComunicaciones directly.
 */
package gestorcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import local.seguridad.SesionUsuarioLocal;

import net.interfaces.InterfaceInfoProceso;
import net.obj.InfoProceso;
import net.zenremex.agenda.gestorcom.GestorComunicaciones;

import org.junit.BeforeClass;
import org.junit.Test;

/** Consultas de lo enviado (clave CL_GESTOR_COMU_NOT), limitadas a las entidades del usuario. */
public class ConsultasNotificacionesTest extends BaseConsultas {

  /**
   * Key sent with every request in this class.
   */
  static final String N = "CL_GESTOR_COMU_NOT";

  @BeforeClass
  public static void datos() throws Exception {
    // The inherited base data must be loaded first, because the assertions expect person
    // documents, names, tutor groups and entity codes that are not inserted here.
    cargarDatos();
    // Agreement 30 is the CON_SEC of the agency rows below, and enviadosAAgencias expects its code
    // CNV30 on the returned row.
    ejecutar("INSERT INTO API_AGEN_CONV_INT VALUES (30,'CNV30',DATE '2020-01-01',null)");
    // GCC_ID is fixed to '40' and AUD_FEC to one timestamp, which enviadosADemandantes expects
    // back as 05/03/2024.
    String gp = "INSERT INTO API_GES_COMU_PERS_INT (GCP_ID, PER_COD, GCC_ID, OFE_SEC, GCP_ENV_IND, ETG_ID, AUD_FEC) "
        + "VALUES (?,?,'40',?,?,?,TIMESTAMP '2024-03-05 10:00:00')";
    // Person 101 with offer 501, entity 1, flag S. DEM returns offer 501 as CAM_OFE_NUM_SEC 7,
    // taken from the base data.
    ejecutar(gp, 1, 101, 501, "S", 1);
    // Entity 2, so this row appears only when the session scope includes entity 2 and the filter
    // asks for it.
    ejecutar(gp, 2, 102, null, "S", 2);
    // Flag N, yet DEM still lists person 104, so these queries do not filter on GCP_ENV_IND.
    ejecutar(gp, 3, 104, null, "N", 1);
    // Only offer 501 (entity 1) is returned to the default session. Offer 502 stays hidden because
    // it belongs to entity 2.
    ejecutar("INSERT INTO API_GES_COMU_OFER_INT (GCO_ID, OFE_SEC, GCC_ID, GCO_ENV_IND, ETG_ID) VALUES (1,501,'40','S',1),(2,502,'40','S',2)");
    // Entity 1 holds persons 101 and 104 and entity 2 holds 102, so EG for the default session
    // yields 101 and 104.
    ejecutar("INSERT INTO API_GES_COMU_EG_INT (GCE_ID, PER_COD, ETG_ID, GCE_ENV_IND, GCE_TXT_COM) VALUES "
        + "(1,101,1,'S','txt1'),(2,104,1,'S','txt2'),(3,102,2,'S','txt3')");
    // Persons 101, 102 and 104 under entity 1 are the ones AUTO returns. Person 105 under entity 2
    // is excluded.
    ejecutar("INSERT INTO API_GES_COMU_AUTO_INT (GCU_ID, PER_COD, GCC_ID, GCU_ENV_IND, ETG_ID) VALUES "
        + "(1,101,'40','S',1),(2,102,'40','S',1),(3,104,'40','S',1),(4,105,'40','S',2)");
    // Two agency rows for agreement 30: type '00' under entity 1 and '01' under entity 2. Only the
    // first reaches the default session.
    ejecutar("INSERT INTO API_GES_COMU_AGEN_INT (GCA_ID, CON_SEC, GCA_TIP_DES, GCC_ID, GCA_ENV_IND, ETG_ID) VALUES "
        + "(1,30,'00','349','S',1),(2,30,'01','349','S',2)");
  }

  /**
   * Returns the first data block unchanged, including null, which several asserts check for.
   */
  static List datos(InterfaceInfoProceso r) {
    return (List) r.getDatos(0);
  }

  @Test
  public void enviadosADemandantes() {
    // With no filter the default session gets the entity 1 rows in PER_COD order. Person 104 has
    // no offer, so CAM_OFE_NUM_SEC is null. CAM_PFS_NOM is absent because this path does not add
    // the name.
    List l = datos(pedir(N, "GES_COM_CON_NOTI", "DEM", mapa(), sesion()));
    assertEquals(lista("101", "104"), valores(l, "PER_COD"));
    assertEquals(lista("12345678", "22222222"), valores(l, "CAM_PFS_NUM_DOC"));
    assertEquals(lista("7", null), valores(l, "CAM_OFE_NUM_SEC"));
    assertEquals(lista("05/03/2024", "05/03/2024"), valores(l, "CAM_AUD_FEC"));
    assertNull(((Map) l.get(0)).get("CAM_PFS_NOM"));
    // Una entidad del ámbito pedida en el filtro sustituye a las del ámbito.
    SesionUsuarioLocal dos = sesion();
    dos.setEntidadesSegunAmbito(lista("1", "2"));
    // The session scope is entities 1 and 2 and the filter asks for 2, so only person 102's row
    // comes back.
    l = datos(pedir(N, "GES_COM_CON_NOTI", "DEM", mapa("ETG_ID", " = 2"), dos));
    assertEquals(lista("102"), valores(l, "PER_COD"));
    // El tutor solo ve las de sus colectivos, con los datos del tutor.
    l = datos(pedir(N, "GES_COM_CON_NOTI_TUTOR", "DEM", mapa(), tutor("01")));
    assertEquals(lista("104"), valores(l, "PER_COD"));
    assertEquals("Pons Roig, Marta", ((Map) l.get(0)).get("CAM_PFS_TUTOR"));
    // Con un criterio de tutor en el filtro: los envíos de las personas de ese colectivo.
    InterfaceInfoProceso r = pedir(N, "GES_COM_CON_NOTI_TUTOR", "DEM", mapa("CAM_PFS_COD_COL_PRO", "01"), tutor("01"));
    assertTrue(r.getMapaMsgErrores().isEmpty());
    assertEquals(lista("104"), valores(datos(r), "PER_COD"));
    assertEquals(lista("01"), valores(datos(r), "CAM_PFS_COD_COL_PRO"));
  }

  @Test
  public void entidadDelFiltroFueraDelAmbito() {
    // El usuario solo tiene la entidad 1: lo enviado por la 2 no se ve aunque el filtro la pida.
    assertEquals(lista(), valores(datos(pedir(N, "GES_COM_CON_NOTI", "DEM", mapa("ETG_ID", " = 2"), sesion())), "PER_COD"));
    assertEquals(lista("101", "104"),
        valores(datos(pedir(N, "GES_COM_CON_NOTI", "DEM", mapa("ETG_ID", " IN (1,2)"), sesion())), "PER_COD"));
    assertNull(datos(pedir(N, "GES_COM_CON_NOTI", "EG", mapa("ETG_ID", " ='2'"), sesion())));
  }

  @Test
  public void enviadosAOferentes() {
    // Both processes give the same OFE result with a null filter: offer 501 with its authority
    // code from the base data.
    for (String proceso : new String[] {"GES_COM_CON_NOTI", "GES_COM_CON_NOTI_TUTOR"}) {
      List l = datos(pedir(N, proceso, "OFE", null, sesion()));
      assertEquals(lista("501"), valores(l, "CAM_GC_OFE_SEC"));
      assertEquals(lista("09"), valores(l, "CAM_OFE_COD_AUT"));
    }
  }

  @Test
  public void identificadoresConConfidencialidad() {
    // GET_IDS turns a document into a PER_COD filter fragment, here " ='101'". A confidential
    // person instead gives PFS_VVG_NO_VISIBLE and an empty map, and an unknown document gives
    // PFS_NO_EXISTE as the only message.
    InterfaceInfoProceso r = pedir(N, "GES_COM_CON_NOTI", "GET_IDS", doc("12345678", "Z"), sesion());
    assertEquals(" ='101'", ((Map) r.getDatos(0)).get("PER_COD"));
    r = pedir(N, "GES_COM_CON_NOTI", "GET_IDS", doc("87654321", "X"), sesion());
    assertTrue(r.getMapaMsgErrores().containsKey("PFS_VVG_NO_VISIBLE"));
    assertTrue(((Map) r.getDatos(0)).isEmpty());
    r = pedir(N, "GES_COM_CON_NOTI", "GET_IDS", doc("99999999", "R"), sesion());
    assertEquals(lista("PFS_NO_EXISTE"), lista(r.getMapaMsgErrores().keySet().toArray()));
    // El tutor ve a la persona confidencial de su colectivo y no a quien está fuera de ellos.
    r = pedir(N, "GES_COM_CON_NOTI_TUTOR", "GET_IDS", doc("33333333", "P"), tutor("01", "02"));
    assertEquals(" IN (105)", ((Map) r.getDatos(0)).get("PER_COD"));
    r = pedir(N, "GES_COM_CON_NOTI_TUTOR", "GET_IDS", doc("12345678", "Z"), tutor("01"));
    assertTrue(r.getMapaMsgErrores().containsKey("PFS_NO_COLE_PROT"));
  }

  @Test
  public void enviadosAEntidades() {
    // The plain and _DE processes return the same EG rows, each completed with the entity code,
    // entity name and document letter of the person.
    for (String proceso : new String[] {"GES_COM_CON_NOTI", "GES_COM_CON_NOTI_DE"}) {
      List l = datos(pedir(N, proceso, "EG", null, sesion()));
      assertEquals(lista("101", "104"), valores(l, "PER_COD"));
      assertEquals(lista("E01", "E01"), valores(l, "CAM_ETG_COD"));
      assertEquals(lista("Oficina Centre", "Oficina Centre"), valores(l, "CAM_ETG_NOM_COM"));
      assertEquals(lista("Z", "J"), valores(l, "CAM_PFS_LET_DOC"));
    }
    // The tutor variants keep only person 104, who is in group 01, and return the row's own text
    // txt2.
    for (String proceso : new String[] {"GES_COM_CON_NOTI_TUTOR", "GES_COM_CON_NOTI_DE_TUTOR"}) {
      List l = datos(pedir(N, proceso, "EG", null, tutor("01")));
      assertEquals(lista("104"), valores(l, "PER_COD"));
      assertEquals(lista("01"), valores(l, "CAM_PFS_COD_COL_PRO"));
      assertEquals(lista("txt2"), valores(l, "CAM_GCE_TXT_COM"));
    }
  }

  @Test
  public void automatriculasConConfidencialidad() {
    // AUTO completes each row with the person's name. A document filter narrows the result to
    // GCU_ID 1. For a confidential person the data block is null rather than the empty map that
    // GET_IDS returns.
    List l = datos(pedir(N, "GES_COM_CON_NOTI", "AUTO", null, sesion()));
    assertEquals(lista("101", "102", "104"), valores(l, "PER_COD"));
    assertEquals(lista("Anna", "Joan", "Laia"), valores(l, "CAM_PFS_NOM"));
    assertEquals(lista("1"), valores(datos(pedir(N, "GES_COM_CON_NOTI", "AUTO", doc("12345678", "Z"), sesion())), "GCU_ID"));
    InterfaceInfoProceso r = pedir(N, "GES_COM_CON_NOTI", "AUTO", doc("87654321", "X"), sesion());
    assertTrue(r.getMapaMsgErrores().containsKey("PFS_VVG_NO_VISIBLE"));
    assertNull(r.getDatos(0));
    // For the tutor, AUTO also fills CAM_PFS_ENTITAT_GESTORA with the entity code. A person
    // outside the tutor's groups yields PFS_NO_COLE_PROT as the only message.
    l = datos(pedir(N, "GES_COM_CON_NOTI_TUTOR", "AUTO", null, tutor("01")));
    assertEquals(lista("104"), valores(l, "PER_COD"));
    assertEquals(lista("E01"), valores(l, "CAM_PFS_ENTITAT_GESTORA"));
    r = pedir(N, "GES_COM_CON_NOTI_TUTOR", "AUTO", doc("12345678", "Z"), tutor("01"));
    assertEquals(lista("PFS_NO_COLE_PROT"), lista(r.getMapaMsgErrores().keySet().toArray()));
  }

  @Test
  public void enviadosAAgencias() {
    // With the default session only the entity 1 agency row comes back, completed with the
    // agreement code CNV30.
    List l = datos(pedir(N, "GES_COM_CON_NOTI_AGE", null, null, sesion()));
    assertEquals(1, l.size());
    assertEquals("CNV30", ((Map) l.get(0)).get("CAM_CON_COD"));
    assertEquals("00", ((Map) l.get(0)).get("CAM_GCA_TIP_DES"));
    // El código de convenio no es columna de la tabla: la consulta falla y se dice.
    InterfaceInfoProceso r = pedir(N, "GES_COM_CON_NOTI_AGE", null, mapa("CAM_CON_COD", " = 'CNV30'"), sesion());
    // ERAGE0011 is the only message reported.
    assertEquals(lista("ERAGE0011"), lista(r.getMapaMsgErrores().keySet().toArray()));
  }

  @Test
  public void enviosSinPersonaOfertaNiEntidadQueLosCompleten() throws Exception {
    // Entidad 5: la persona 106, la oferta 509 y la entidad 5 no están; los envíos se devuelven sin completar.
    ejecutar("INSERT INTO API_GES_COMU_PERS_INT (GCP_ID, PER_COD, GCC_ID, OFE_SEC, GCP_ENV_IND, ETG_ID) VALUES "
        + "(4,106,'40',509,'S',5),(5,104,'40',509,'S',6)");
    // Offer 509 exists only as a sent row, with nothing to complete it from.
    ejecutar("INSERT INTO API_GES_COMU_OFER_INT (GCO_ID, OFE_SEC, GCC_ID, GCO_ENV_IND, ETG_ID) VALUES (3,509,'40','S',5)");
    ejecutar("INSERT INTO API_GES_COMU_EG_INT (GCE_ID, PER_COD, ETG_ID, GCE_ENV_IND, GCE_TXT_COM) VALUES "
        + "(4,106,5,'S','txt4'),(5,104,6,'S','txt5')");
    SesionUsuarioLocal isu = sesion();
    SesionUsuarioLocal tutor = tutor("01");
    // Both sessions need entities 5 and 6 in scope, or the filters below would return nothing.
    isu.setEntidadesSegunAmbito(lista("1", "5", "6"));
    tutor.setEntidadesSegunAmbito(lista("1", "5", "6"));
    Map e5 = mapa("ETG_ID", " = 5");
    // Person 106, offer 509 and the entity-5 text still come back, so rows without a match are
    // kept rather than dropped.
    assertEquals(lista("106"), valores(datos(pedir(N, "GES_COM_CON_NOTI", "DEM", e5, isu)), "PER_COD"));
    assertEquals(lista("509"), valores(datos(pedir(N, "GES_COM_CON_NOTI", "OFE", e5, isu)), "CAM_GC_OFE_SEC"));
    assertEquals(lista("txt4"), valores(datos(pedir(N, "GES_COM_CON_NOTI", "EG", e5, isu)), "CAM_GCE_TXT_COM"));
    // Entidad 6: la persona 104 del tutor, con la oferta y la entidad que no están.
    Map e6 = mapa("ETG_ID", " = 6");
    // Person 104 belongs to the tutor's group, so the tutor sees this row even though its offer
    // and entity are missing.
    assertEquals(lista("104"), valores(datos(pedir(N, "GES_COM_CON_NOTI_TUTOR", "DEM", e6, tutor)), "PER_COD"));
    assertEquals(lista("txt5"), valores(datos(pedir(N, "GES_COM_CON_NOTI_TUTOR", "EG", e6, tutor)), "CAM_GCE_TXT_COM"));
  }

  @Test
  public void limiteDeQuinientasFilas() throws Exception {
    // 500 rows under entity 3 and 501 under entity 4, all for agreement 30. The separate entities
    // keep each batch in its own session scope.
    ejecutar("INSERT INTO API_GES_COMU_AGEN_INT (GCA_ID, CON_SEC, GCA_TIP_DES, GCC_ID, ETG_ID) "
        + "SELECT 1000 + X, 30, '00', '349', 3 FROM SYSTEM_RANGE(1, 500)");
    ejecutar("INSERT INTO API_GES_COMU_AGEN_INT (GCA_ID, CON_SEC, GCA_TIP_DES, GCC_ID, ETG_ID) "
        + "SELECT 2000 + X, 30, '00', '349', 4 FROM SYSTEM_RANGE(1, 501)");
    SesionUsuarioLocal isu = sesion();
    isu.setEntidadesSegunAmbito(lista("3"));
    InfoProceso r = (InfoProceso) pedir(N, "GES_COM_CON_NOTI_AGE", null, null, isu);
    // At exactly 500 rows every row comes back and no warning is set.
    assertEquals(500, datos(r).size());
    assertTrue(r.getMapaMsgAdvertencias().isEmpty());
    isu.setEntidadesSegunAmbito(lista("4"));
    r = (InfoProceso) pedir(N, "GES_COM_CON_NOTI_AGE", null, null, isu);
    // With 501 matching rows the reply holds 499 and sets LIMITE_REG_RESULT to S.
    assertEquals(499, datos(r).size());
    assertEquals("S", r.getMapaMsgAdvertencias().get("LIMITE_REG_RESULT"));
  }

  @Test
  public void unionesDeDatos() {
    GestorComunicaciones gc = new GestorComunicaciones();
    // Row PER_COD 1 has two candidates: the first matches through key OTRO, the second through
    // PER_COD. Row PER_COD 2 has none.
    List filas = lista(mapa("PER_COD", "1", "X", "fila"), mapa("PER_COD", "2"));
    List pfs = lista(mapa("OTRO", "1", "X", "pfs", "CAM_PFS_NUM_DOC", "11", "CAM_PFS_TUTOR", "T"),
        mapa("PER_COD", "1", "Y", "segunda"));
    // completarDatos: solo las filas con pareja; el valor se busca en cualquier clave; gana la persona.
    List l = gc.completarDatos(filas, pfs, "PER_COD");
    assertEquals(1, l.size());
    assertEquals(mapa("PER_COD", "1", "X", "pfs", "OTRO", "1", "CAM_PFS_NUM_DOC", "11", "CAM_PFS_TUTOR", "T"), l.get(0));
    // completarTodosDatos: todas las filas, con todas sus parejas.
    l = gc.completarTodosDatos(filas, pfs, "PER_COD");
    assertEquals(2, l.size());
    assertEquals("segunda", ((Map) l.get(0)).get("Y"));
    assertEquals(mapa("PER_COD", "2"), l.get(1));
    // completarDatosIdPfs: solo documento y confidencialidad; completarDatosIdProtPfs añade el tutor.
    Map id = (Map) gc.completarDatosIdPfs(filas, pfs, "PER_COD").get(0);
    assertEquals("fila", id.get("X"));
    assertEquals("11", id.get("CAM_PFS_NUM_DOC"));
    assertFalse(id.containsKey("CAM_PFS_TUTOR"));
    // The protected variant also copies CAM_PFS_TUTOR and, like completarDatos, drops row 2, which
    // has no match.
    Map prot = (Map) gc.completarDatosIdProtPfs(filas, pfs, "PER_COD").get(0);
    assertEquals("T", prot.get("CAM_PFS_TUTOR"));
    assertEquals(1, gc.completarDatosIdProtPfs(filas, pfs, "PER_COD").size());
  }
}
