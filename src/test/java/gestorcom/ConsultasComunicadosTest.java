/*
 * Checks each process behind the CL_GESTOR_COMU key end to end through SrvGestorCom on one H2
 * database. The class setup adds agencies, a convenio, centres, an identity change, parametrised
 * searches and a free sondeo to the shared fixtures. Each test sends requests with pedir and
 * asserts the returned data, error keys or informative keys. Tests that need extra rows insert
 * them themselves, and those rows stay for the rest of the class.
 */
package gestorcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import local.seguridad.SesionUsuarioLocal;

import net.interfaces.InterfaceInfoProceso;
import net.obj.InfoTipoComGestor;
import net.zenremex.agenda.gestorcom.GestorComunicaciones;

import org.junit.BeforeClass;
import org.junit.Test;

/** Consultas de la pantalla de comunicados (clave CL_GESTOR_COMU). */
public class ConsultasComunicadosTest extends BaseConsultas {

  static final String C = "CL_GESTOR_COMU";
  /**
   * Identifies offer 501 by authority code 09, year 2024 and sequence 7. Tests copy this map
   * before changing it, because it is static and shared.
   */
  static final Map OFERTA = mapa("CAM_OFE_COD_AUT", "09", "CAM_OFE_ANO_REG", "2024", "CAM_OFE_NUM_SEC", "7");

  @BeforeClass
  public static void datos() throws Exception {
    cargarDatos();
    // Agency 7 is open-ended. Agency 8 ended in 2021, which keeps it out of the current-agency
    // list.
    ejecutar("INSERT INTO API_AGEN_INT (AGE_NUM, EMA_NIF, AGE_NOM, AGE_MAIL, AGE_MUN_COD, AGE_FEC_INI, AGE_FEC_FIN) VALUES "
        + "(7,'A11111111','Agencia Set','set@age.cat','08019',DATE '2020-01-01',null),"
        + "(8,'A22222222','Agencia Vuit',null,'17079',DATE '2020-01-01',DATE '2021-01-01')");
    ejecutar("INSERT INTO API_AGEN_CONV_INT VALUES (30,'CNV30',DATE '2020-01-01',null)");
    ejecutar("INSERT INTO API_AGEN_CENT_INT VALUES (70,'E01','Centre Set')");
    // Centre 70 is linked twice to agency 7 and twice to convenio 30, yet the centre list asserted
    // later holds one entry.
    ejecutar("INSERT INTO API_AGEN_CENT_X_AGEN VALUES (70,7,90),(70,7,1)");
    ejecutar("INSERT INTO API_AGEN_CENT_X_CONV VALUES (70,30,90),(70,30,1)");
    // The only convenio relation row: Anna, document D 12345678 Z, under CNV30 and agency 7.
    ejecutar("INSERT INTO API_DEMA_AGEN_CONV_LIST VALUES (30,'CNV30',7,'D','12345678','Z','Anna','Puig','Soler')");
    // Records that 101, now D 12345678 Z, previously had document E X1234567 L.
    ejecutar("INSERT INTO API_PERS_CAMB_IDEN_INT VALUES (101,'E','X1234567','L','D','12345678','Z')");
    // B1 and B4 belong to entity 1 with tutor flag S. B2 belongs to entity 2, and B3 has flag N.
    // The tutor search test expects only B1 and B4.
    ejecutar("INSERT INTO BUSQ_PARAM (BUS_ID, BUS_DES, BUS_TUTOR, ETG_ID) VALUES ('B1','Recerca','S',1),('B2','Altra','S',2),"
        + "('B3','Rec no tutor','N',1),('B4','Rec 2','S',1)");
    ejecutar("INSERT INTO BUSQ_PARAM_RESU VALUES ('B1',101),('B1',104),('B1',105)");
    ejecutar("INSERT INTO SOL_SONDEO VALUES (55,'1',1)");
    // Demandants are inserted as 104 and then 101, both with no state, so the later assertions see
    // the ordering and the update.
    ejecutar("INSERT INTO SOL_SONDEO_DEM VALUES (55,104,null),(55,101,null)");
  }

  static List datos(InterfaceInfoProceso r) {
    // Casts the first data item to List. For a null item this returns null.
    return (List) r.getDatos(0);
  }

  @Test
  public void demandantePorDocumentoConAmbito() {
    InterfaceInfoProceso r = pedir(C, "GES_COM_DEM", "GET_DEM", filtro(doc("12345678", "Z")), sesion());
    Map fila = (Map) datos(r).get(0);
    assertEquals("Anna", fila.get("CAM_PFS_NOM"));
    // 08019 comes from the residence municipality set on 101 in cargarDatos.
    assertEquals("08019", fila.get("CAM_PFS_MUN_RES"));
    assertEquals("1", fila.get("CCAA_DEM_ETG_GES"));
    assertTrue(r.getMapaMsgErrores().isEmpty());
    assertTrue(pedir(C, "GES_COM_DEM", "GET_DEM", filtro(doc("99999999", "R")), sesion()).getMapaMsgErrores()
        .containsKey("PFS_NO_EXISTE"));
    // 103 exists but has no demand, which yields informative IRAGE0003 and no data instead of an
    // error.
    r = pedir(C, "GES_COM_DEM", "GET_DEM", filtro(doc("11111111", "H")), sesion());
    assertTrue(r.getMapaMsgInformativos().containsKey("IRAGE0003"));
    assertNull(r.getDatos(0));
    // Ámbito por entidades: la demanda de 102 es de la entidad 2, fuera de las del usuario.
    SesionUsuarioLocal isu = sesion();
    // Scope E limits results to the session's entities, only "1", so 102's entity-2 demand gives
    // IRAGE0004. 101 stays visible under the same session.
    isu.setAmbitoTratamientoRegistros("E");
    r = pedir(C, "GES_COM_DEM", "GET_DEM", filtro(doc("87654321", "X")), isu);
    assertTrue(r.getMapaMsgInformativos().containsKey("IRAGE0004"));
    assertNull(r.getDatos(0));
    assertEquals(1, datos(pedir(C, "GES_COM_DEM", "GET_DEM", filtro(doc("12345678", "Z")), isu)).size());
  }

  @Test
  public void demandantesPorListaYPorBusquedaParametrizada() {
    // 103 is dropped for having no demand, and 101 and 102 keep their input order.
    List l = datos(pedir(C, "GES_COM_DEM", "GET_DEM", mapa("DEMANDANTES", lista("101", "102", "103")), sesion()));
    assertEquals(lista("101", "102"), valores(l, "PER_COD"));
    assertEquals(lista("Anna", "Joan"), valores(l, "CAM_PFS_NOM"));
    l = datos(pedir(C, "GES_COM_DEM", "GET_DEM", filtro(mapa("CAM_COMU_DEM_BUSQ_PARA", "B1")), sesion()));
    assertEquals(lista("101", "104", "105"), valores(l, "PER_COD"));
    assertEquals(lista("Anna", "Laia", "Nuria"), valores(l, "CAM_PFS_NOM"));
    assertEquals(lista("1", "1", "1"), valores(l, "CCAA_DEM_ETG_INS"));
    // A search id with no parameters row gives informative IRAGE0001.
    InterfaceInfoProceso r = pedir(C, "GES_COM_DEM", "GET_DEM", filtro(mapa("CAM_COMU_DEM_BUSQ_PARA", "B9")), sesion());
    assertTrue(r.getMapaMsgInformativos().containsKey("IRAGE0001"));
    // La búsqueda del tutor solo da las personas de sus colectivos.
    l = datos(pedir(C, "GES_COM_DEM_TUTOR", "GET_DEM", filtro(mapa("CAM_COMU_DEM_BUSQ_PARA", "B1")), tutor("01")));
    assertEquals(lista("104"), valores(l, "PER_COD"));
  }

  @Test
  public void demandanteTutorPorDocumento() {
    InterfaceInfoProceso r = pedir(C, "GES_COM_DEM_TUTOR", "GET_DEM", filtro(doc("22222222", "J")), tutor("01"));
    // Tutor results nest one level deeper: a list of lists of rows.
    Map fila = (Map) ((List) datos(r).get(0)).get(0);
    // Built from the tutor row as surname 1, surname 2, comma, name.
    assertEquals("Pons Roig, Marta", fila.get("CAM_PFS_TUTOR"));
    assertEquals("01", fila.get("CAM_PFS_COD_COL_PRO"));
    assertEquals("933333333", fila.get("CAM_PFS_TLF_ENT_GESTORA"));
    // 101 belongs to no protected collective, so the tutor gets error PFS_NO_COLE_PROT and an
    // empty list.
    r = pedir(C, "GES_COM_DEM_TUTOR", "GET_DEM", filtro(doc("12345678", "Z")), tutor("01"));
    assertTrue(r.getMapaMsgErrores().containsKey("PFS_NO_COLE_PROT"));
    assertTrue(datos(r).isEmpty());
  }

  @Test
  public void colectivosProtegidosDelTutor() throws Exception {
    // Collective 01 is the tutor's own. 02 goes to the unprotected list, yet the filter on 02
    // below still returns 105.
    SesionUsuarioLocal tutor = tutor("01", "02");
    // 103, sin demanda, también es del colectivo 02 y sale antes: se descarta y se sigue con 105.
    ejecutar("INSERT INTO API_PERS_COLE_PROT_INT VALUES (103,'02',1,'N')");
    List l = datos(pedir(C, "GES_COM_DEM_TUTOR", "GET_DEM", filtro(mapa("CAM_PFS_COD_COL_PRO", "02")), tutor));
    assertEquals(1, l.size());
    assertEquals("105", ((Map) ((List) l.get(0)).get(0)).get("PER_COD"));
    // 105 has no row in the tutor table, so the tutor field is null.
    assertNull(((Map) ((List) l.get(0)).get(0)).get("CAM_PFS_TUTOR"));
    // Un colectivo pedido que no es del usuario no da nadie.
    assertTrue(datos(pedir(C, "GES_COM_DEM_TUTOR", "GET_DEM", filtro(mapa("CAM_PFS_COD_COL_PRO", "07")), tutor)).isEmpty());
    // "Mis tutelados": solo quien tiene tutor.
    l = datos(pedir(C, "GES_COM_DEM_TUTOR", "GET_DEM", filtro(mapa("CAM_CRI_TUT_MEU_GESCOM_TUTOR", "S")), tutor));
    assertEquals(1, l.size());
    assertEquals("104", ((Map) ((List) l.get(0)).get(0)).get("PER_COD"));
    // Sin colectivos el tutor no ve a nadie.
    assertTrue(datos(pedir(C, "GES_COM_DEM_TUTOR", "GET_DEM", filtro(doc("22222222", "J")), tutor())).isEmpty());
  }

  @Test
  public void candidatosDeLaOferta() {
    Map res = (Map) pedir(C, "GES_COM_CAN", "GET_CAN", filtro(new HashMap(OFERTA)), sesion()).getDatos(0);
    List can = (List) res.get("CANDIDATOS");
    // 103 is a candidate of 501 as well, but only 101 and 104 come back, in ascending code order.
    assertEquals(lista("101", "104"), valores(can, "CAM_SCC_PER_COD"));
    // The restriction flags follow the candidate order, 101 then 104.
    assertEquals(lista("S", "N"), valores(can, "CAM_IND_REST_ADM"));
    assertEquals(lista("Anna", "Laia"), valores(can, "CAM_PFS_NOM"));
    assertEquals("501", ((Map) res.get("INFO_OFERTA")).get("CAM_OFE_IDE_OFE_BDA"));
    Map f = new HashMap(OFERTA);
    // Adding document fields narrows the candidates to the one person.
    f.putAll(doc("12345678", "Z"));
    can = (List) ((Map) pedir(C, "GES_COM_CAN", "GET_CAN", filtro(f), sesion()).getDatos(0)).get("CANDIDATOS");
    assertEquals(lista("101"), valores(can, "CAM_SCC_PER_COD"));
    f = new HashMap(OFERTA);
    // Sequence 8 is offer 502, for which this process gives informative IRAGE0002 and null data.
    f.put("CAM_OFE_NUM_SEC", "8");
    InterfaceInfoProceso r = pedir(C, "GES_COM_CAN", "GET_CAN", filtro(f), sesion());
    assertTrue(r.getMapaMsgInformativos().containsKey("IRAGE0002"));
    assertNull(r.getDatos(0));
  }

  @Test
  public void candidatosDeLaOfertaParaTutor() {
    Map res = (Map) pedir(C, "GES_COM_CAN_TUTOR", "GET_CAN", filtro(new HashMap(OFERTA)), tutor("01")).getDatos(0);
    List can = (List) res.get("CANDIDATOS");
    // Of the two candidates, a tutor of collective 01 sees only 104, with that person's tutor
    // name.
    assertEquals(lista("104"), valores(can, "CAM_SCC_PER_COD"));
    assertEquals("Pons Roig, Marta", ((Map) can.get(0)).get("CAM_PFS_TUTOR"));
    assertEquals("N", ((Map) can.get(0)).get("CAM_IND_REST_ADM"));
    Map f = new HashMap(OFERTA);
    f.putAll(doc("12345678", "Z"));
    InterfaceInfoProceso r = pedir(C, "GES_COM_CAN_TUTOR", "GET_CAN", filtro(f), tutor("01"));
    // Asking for a non-protected person through the tutor process gives error PFS_NO_COLE_PROT.
    assertTrue(r.getMapaMsgErrores().containsKey("PFS_NO_COLE_PROT"));
  }

  @Test
  public void datosDeLaOferta() {
    Map ofe = (Map) ((Map) pedir(C, "GES_COM_OFE", "GET_OFE", filtro(new HashMap(OFERTA)), sesion()).getDatos(0)).get("INFO_OFERTA");
    assertEquals("501", ofe.get("CAM_OFE_IDE_OFE_BDA"));
    // The company NIF comes from the join with company 900. Numeric ids such as 501 and 1 are
    // compared as strings.
    assertEquals("B12345678", ofe.get("CAM_EPR_IDE"));
    assertEquals("1", ofe.get("CAM_OFE_ENT_GES_GES"));
    Map f = new HashMap(OFERTA);
    f.put("CAM_OFE_NUM_SEC", "8");
    InterfaceInfoProceso r = pedir(C, "GES_COM_OFE", "GET_OFE", filtro(f), sesion());
    // Offer 502 exists but fails validation for this process, so it gives error OFE_NO_VALIDA and
    // null data. A missing offer, sequence 99, gives informative IRAGE0002 instead.
    assertTrue(r.getMapaMsgErrores().containsKey("OFE_NO_VALIDA"));
    assertNull(r.getDatos(0));
    f.put("CAM_OFE_NUM_SEC", "99");
    assertTrue(pedir(C, "GES_COM_OFE", "GET_OFE", filtro(f), sesion()).getMapaMsgInformativos().containsKey("IRAGE0002"));
  }

  @Test
  public void tipoDeComunicacionConSuConfiguracion() throws Exception {
    ejecutar("INSERT INTO GES_COMU_CONF (GCC_ID, GCC_TIP_MED_CON, GCC_DES_COR, GCC_DES, GCC_SSI_APL) VALUES "
        + "('40','4','CARTADEM','Carta','00'),('41','2','SENSECONF','Correu','00')");
    // Writes cartadem.properties, the lower-cased short description of config 40, under
    // gestorcom/conf in a temporary module directory. No file is written for 41.
    File dir = Files.createTempDirectory("t3").toFile();
    new File(dir, "gestorcom/conf").mkdirs();
    Files.write(new File(dir, "gestorcom/conf/cartadem.properties").toPath(), "ASSUMPTE=Hola\n".getBytes());
    String anterior = System.getProperty("t3.modulos");
    // Points t3.modulos at the temporary directory for this test only; the finally block puts the
    // previous value back.
    System.setProperty("t3.modulos", dir.getPath());
    try {
      // This process takes no action; the data item is the configuration id itself.
      Map info = (Map) pedir(C, "GES_COM_CON", null, "40", sesion()).getDatos(0);
      assertEquals("Carta", info.get("CAM_MPM_PLA_DES"));
      assertEquals("Hola", ((Properties) info.get("FICHERO_CONF")).getProperty("ASSUMPTE"));
      info = (Map) pedir(C, "GES_COM_CON", null, "41", sesion()).getDatos(0);
      assertEquals("2", info.get("CAM_MPM_MED_CONT"));
      // Config 41 has no matching properties file, and the result has no FICHERO_CONF key at all
      // rather than a null value.
      assertFalse(info.containsKey("FICHERO_CONF"));
    } finally {
      System.setProperty("t3.modulos", anterior);
    }
  }

  @Test
  public void demandantesDeConvenioParaLaCarta() {
    SesionUsuarioLocal isu = sesion();
    // Entity data codes for the letterhead. The assertions below expect names in their place.
    isu.setDatosEntidadGestoraUsuario(mapa("CAM_SEG_ETG_RAZ_SOC", "Servei", "CAM_SEG_ETG_VIA_COD", "PZ",
        "CAM_SEG_ETG_LOC_COD", "08279"));
    // Plain values here, unlike the SQL fragments of doc. The agency is given by NIF A11111111,
    // which is agency 7.
    Map f = mapa("CAM_PFS_TIP_DOC", "D", "CAM_PFS_NUM_DOC", "12345678", "CAM_PFS_LET_DOC", "Z",
        "CAM_ID_CONVENI", "CNV30", "CAM_ID_AGENCIA", "A11111111");
    List l = datos(pedir(C, "GES_COM_DEM_CONV", "GET_DEM", filtro(f), isu));
    assertEquals(1, l.size());
    Map carta = (Map) l.get(0);
    assertEquals("Agencia Set", carta.get("CAM_NOM_AGE"));
    assertEquals("Anna", carta.get("CAM_NOM"));
    assertEquals("Soler", carta.get("CAM_COGNOM_2"));
    // Street and postal code come from the notification address, Diagonal and 08008, not from the
    // residence address.
    assertEquals("Diagonal", carta.get("CAM_NOM_VIA"));
    assertEquals("Avinguda", carta.get("CAM_VIA_COD"));
    assertEquals("08008", carta.get("CAM_POBLACIO"));
    assertEquals("Barcelona", carta.get("CAM_MUN_COD"));
    assertEquals("Barcelona", carta.get("CAM_PROVINCIA"));
    assertEquals("Servei", carta.get("CAM_SEG_ETG_RAZ_SOC"));
    assertEquals("Plaça", carta.get("CAM_SEG_ETG_VIA_COD"));
    assertEquals("Terrassa", carta.get("CAM_SEG_ETG_LOC_COD"));
    // An unknown number gives error PFS_NO_EXISTE. 103's document gives informative IRAGE0003, as
    // in the GET_DEM test.
    f.put("CAM_PFS_NUM_DOC", "99999999");
    assertTrue(pedir(C, "GES_COM_DEM_CONV", "GET_DEM", filtro(f), isu).getMapaMsgErrores().containsKey("PFS_NO_EXISTE"));
    f.put("CAM_PFS_NUM_DOC", "11111111");
    f.put("CAM_PFS_LET_DOC", "H");
    assertTrue(pedir(C, "GES_COM_DEM_CONV", "GET_DEM", filtro(f), isu).getMapaMsgInformativos().containsKey("IRAGE0003"));
  }

  @Test
  public void agenciasConveniosEIdentidad() {
    Map a = mapa("CAM_ID_CONVENI", "CNV30", "CAM_ID_AGENCIA", "7");
    InterfaceInfoProceso r = pedir(C, "GES_COM_AGE", "GET_AGE", a, sesion());
    Map cnv = (Map) r.getDatos(0);
    // The convenio id comes back as the string "30" for code CNV30.
    assertEquals("30", cnv.get("CAM_CONV_ID"));
    assertEquals(lista("7"), valores((List) cnv.get("AGENCIAS"), "CAM_AGN_COD"));
    // The second and third data items hold the agency details and its centre list.
    assertEquals("Agencia Set", ((Map) r.getDatos(1)).get("CAM_NOM_AGE"));
    assertEquals(lista("Centre Set"), valores((List) r.getDatos(2), "CAM_CEN_NOM"));
    // The relation answer is the string "true" or "false"; agency 8 has no link to convenio 30.
    assertEquals("true", pedir(C, "GES_COM_AGE", "REL_AGE_CNV", a, sesion()).getDatos(0));
    a.put("CAM_ID_AGENCIA", "8");
    assertEquals("false", pedir(C, "GES_COM_AGE", "REL_AGE_CNV", a, sesion()).getDatos(0));
    assertEquals("8", pedir(C, "GES_COM_AGE", "GET_AGE_NUM_BY_NIF", "A22222222", sesion()).getDatos(0));
    // An unknown NIF yields the string "null", not a null value.
    assertEquals("null", pedir(C, "GES_COM_AGE", "GET_AGE_NUM_BY_NIF", "ZZ", sesion()).getDatos(0));
    // Only agency 7 is current, because agency 8's end date has passed.
    assertEquals(lista("7"), valores((List) pedir(C, "GES_COM_AGE", "GET_AGE_VIG", null, sesion()).getDatos(0), "CAM_AGN_COD"));
    Map antiguo = (Map) pedir(C, "GES_COM_AGE", "GET_OLD_PFS_IDEN",
        mapa("CAM_PFS_TIP_DOC", "D", "CAM_PFS_NUM_DOC", "12345678", "CAM_PFS_LET_DOC", "Z"), sesion()).getDatos(0);
    // Returns the earlier document inserted in setup, under the same CAM keys as the request.
    assertEquals(mapa("CAM_PFS_TIP_DOC", "E", "CAM_PFS_NUM_DOC", "X1234567", "CAM_PFS_LET_DOC", "L"), antiguo);
    SesionUsuarioLocal isu = sesion();
    isu.setDatosEntidadGestoraUsuario(mapa("CAM_SEG_ETG_RAZ_SOC", "Servei", "CAM_SEG_ETG_MUN_COD", "17079",
        "CAM_SEG_ETG_LOC_COD", "25120"));
    // Municipality and locality codes in the session data come back as names.
    Map etg = (Map) pedir(C, "GES_COM_AGE", "GET_ETG", null, isu).getDatos(0);
    assertEquals("Servei", etg.get("CAM_SEG_ETG_RAZ_SOC"));
    assertEquals("Girona", etg.get("CAM_SEG_ETG_MUN_COD"));
    assertEquals("Lleida", etg.get("CAM_SEG_ETG_LOC_COD"));
  }

  @Test
  public void demandantesDelEnvioMasivo() {
    // Demanda activa con correo validado: 101 y 104 (102 sin correo, 105 de baja).
    assertEquals(lista("101", "104"), valores(datos(pedir(C, "GES_COM_ENV_MAS", "GET_DEM", null, sesion())), "PER_COD"));
    // Search B1 lists 101, 104 and 105, but only 101 and 104 come back.
    List l = datos(pedir(C, "GES_COM_ENV_MAS", "GET_DEM_FILTRO", filtro(mapa("CAM_RECERCA_PARAM", "B1")), sesion()));
    assertEquals(lista("101", "104"), valores(l, "PER_COD"));
    assertEquals(lista("anna@x.cat", "laia@x.cat"), valores(l, "CAM_PFS_COR_ELE"));
    l = datos(pedir(C, "GES_COM_ENV_MAS", "GET_DEM_FILTRO",
        filtro(mapa("CAM_SONDEIG_LLIURE", mapa("CAM_SOL_SEC", "55"))), sesion()));
    // Sondeo 55 had 104 inserted before 101, and the result is ascending, 101 then 104.
    assertEquals(lista("101", "104"), valores(l, "PER_COD"));
    Map d = mapa("CAM_PFS_TIP_DOC", "D", "CAM_PFS_NUM_DOC", "22222222", "CAM_PFS_LET_DOC", "J");
    Map x = mapa("CAM_PFS_TIP_DOC", "D", "CAM_PFS_NUM_DOC", "00000000", "CAM_PFS_LET_DOC", "T");
    // The unknown document x is skipped and 104 is returned. With only x, the result is IRAGE0001
    // and an empty list.
    l = datos(pedir(C, "GES_COM_ENV_MAS", "GET_DEM_FILTRO", filtro(mapa("DEMANDANTS", lista(d, x))), sesion()));
    assertEquals(lista("104"), valores(l, "PER_COD"));
    InterfaceInfoProceso r = pedir(C, "GES_COM_ENV_MAS", "GET_DEM_FILTRO", filtro(mapa("DEMANDANTS", lista(x))), sesion());
    assertTrue(r.getMapaMsgInformativos().containsKey("IRAGE0001"));
    assertTrue(datos(r).isEmpty());
  }

  @Test
  public void tutorYSusBusquedas() {
    // The tutor flag is "S" for a tutor session and "N" for a plain one.
    assertEquals("S", ((Map) pedir(C, "GES_COM_NOT_COM_TUTOR", "GET_USU", null, tutor("01")).getDatos(0)).get("TUTOR"));
    assertEquals("N", ((Map) pedir(C, "GES_COM_NOT_COM_TUTOR", "GET_USU", null, sesion()).getDatos(0)).get("TUTOR"));
    // The filter key is lower-case here. Of the four searches, a tutor of entity 1 gets B1 and B4,
    // which excludes entity 2's B2 and the non-tutor B3.
    List l = datos(pedir(C, "GES_COM_NOT_COM_TUTOR", "CONSULTA_BP", mapa("filtro", mapa()), tutor("01")));
    assertEquals(lista("B1", "B4"), valores(l, "CAM_BUS_ID"));
    // The value is a LIKE fragment. Of B1 and B4, only "Recerca" ends in "ca" after "Rec" and at
    // least one character.
    l = datos(pedir(C, "GES_COM_NOT_COM_TUTOR", "CONSULTA_BP", mapa("filtro", mapa("CAM_BUS_DES", " LIKE 'Rec_%ca'")), tutor("01")));
    assertEquals(lista("Recerca"), valores(l, "CAM_BUS_DES"));
  }

  @Test
  public void vinculoDeLaBusquedaYEstadoDelSondeo() throws Exception {
    // Un envío a agencias de un tipo que no es de agencia no envía nada, pero vincula la búsqueda.
    InfoTipoComGestor tipo = new InfoTipoComGestor();
    tipo.put("CAM_MPM_ID", "40");
    Map envio = mapa("SUBSISTEMA", "04", "TIPO_COMU", tipo, "IDE_BUSQ", "B4",
        "INFO_DEST", lista(mapa("PER_COD", "101"), mapa("PER_COD", "104")));
    // Sends type 40 to persons 101 and 104 through the agency process with search B4, then checks
    // what was stored in the database.
    pedir(C, "GES_COM_AGE", "EMITIR", envio, sesion());
    // B4 is now linked to communication config 40, and both recipients are recorded for it.
    assertEquals("40", consultar("SELECT GCC_ID FROM BUSQ_PARAM WHERE BUS_ID='B4'").get(0).get("GCC_ID"));
    assertEquals(2, consultar("SELECT * FROM BUSQ_PARAM_DEM WHERE BUS_ID='B4'").size());
    GestorComunicaciones gc = new GestorComunicaciones();
    Map aux = mapa("CAM_SOL_SEC", "55");
    // Sets demandant 104 of sondeo 55 with value 1, then the sondeo itself with value 0.
    gc.canviEstatDemandantsSondeig(sesion(), aux, new Integer[] {104}, 1);
    gc.canviEstatSondeig(sesion(), aux, 0);
    // The stored results are KO for 104 and SOL_ESTADO 6, while 101 keeps a null state.
    assertEquals("KO", consultar("SELECT DEM_ESTADO FROM SOL_SONDEO_DEM WHERE PER_COD=104").get(0).get("DEM_ESTADO"));
    assertNull(consultar("SELECT DEM_ESTADO FROM SOL_SONDEO_DEM WHERE PER_COD=101").get(0).get("DEM_ESTADO"));
    assertEquals("6", consultar("SELECT SOL_ESTADO FROM SOL_SONDEO").get(0).get("SOL_ESTADO"));
  }
}
