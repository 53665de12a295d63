/*
 * Runs the sending paths of the communications manager end to end: EMITIR through SrvGestorCom
 * (built by emitir), the FachadaGestorCom calls, GestorComunicacionesAgencia and the medium and
 * template rules. Mail goes to a GreenMail SMTP server on the loopback address with a dynamic
 * port. The class setup saves the listed system properties, starts the server, points
 * mail.smtp.host and port at it, and seeds an entity, persons, a company, an offer, an agreement
 * with two agencies, two predefined messages and the communication types. Before each test the
 * mailboxes are emptied; after each test the sicas.* properties are restored, while the
 * mail.smtp.* ones are restored only once the class ends. Assertions check the received messages
 * together with the rows written to the API_GES_COMU_*_INT tables, the agenda and the survey
 * tables. The database is not reset between tests, so queries narrow by type, person or newest id,
 * or compare counts taken before and after.
 */
package gestorcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import local.seguridad.SesionUsuarioLocal;
import local.util.T3Util;

import net.obj.InfoComunicaciones;
import net.obj.InfoGestorCom;
import net.obj.InfoMensaje;
import net.obj.InfoPfs;
import net.obj.InfoProceso;
import net.obj.InfoTipoComGestor;
import net.zalritra.gestorcom.SrvGestorCom;
import net.zenremex.agenda.FachadaGestorCom;
import net.zenremex.agenda.filltemplates.SrvFillTemplates;
import net.zenremex.agenda.gestorcom.GestorComunicaciones;
import net.zenremex.agenda.gestorcom.GestorComunicacionesAgencia;
import net.zenremex.clases.fecha.Fecha;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Envíos del gestor (EMITIR de SrvGestorCom, llamadas de FachadaGestorCom y de
 * GestorComunicacionesAgencia) contra un servidor SMTP real en el bucle local (GreenMail).
 */
public class EnvioTest extends BasePrueba {

  /**
   * System properties that the tests change. restaurar picks a subset of them by prefix.
   */
  static final String[] PROPIEDADES = { "mail.smtp.host", "mail.smtp.port", "sicas.mail.tipo",
      "sicas.fax.tipo", "sicas.fax.meca.redir", "sicas.fax.redir.mail.to" };
  /**
   * Values from before the class ran. A null entry means the property was unset, and restaurar
   * then clears it instead of setting it.
   */
  static Map guardadas = new HashMap();
  static GreenMail smtp;
  static SesionUsuarioLocal isu;

  @BeforeClass
  public static void preparar() throws Exception {
    iniciar();
    for (String p : PROPIEDADES) guardadas.put(p, System.getProperty(p));
    // Port 0 with dynamicPort lets the server take a free port. The real port is only known after
    // start, which is why the properties below are set afterwards.
    smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort());
    smtp.start();
    System.setProperty("mail.smtp.host", "127.0.0.1");
    // The sending code reads this port. Tests that set it to 1 make every send fail until it is
    // put back.
    System.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
    // One session shared by every test, by emitir and by the facade calls.
    isu = sesion();
    // Entity 1, whose name and address are expected inside the generated letters.
    ejecutar("INSERT INTO API_ENTI_GEST_INT (ETG_ID, ETG_COD, ETG_NOM_COM, ETG_TLF, ETG_NOM_VIA, ETG_NUM_VIA,"
        + " ETG_CPS_COD) VALUES (1,'0801','Oficina de Treball Barcelona','931234567','Arago','100','08010')");
    // Person 101 has a mail address, 102 has none, and 103 has one in the database. Tests pass 103
    // without it, so it must be looked up by document.
    persona(101, "11111111", "A", "Anna", "anna@demo.test");
    persona(102, "22222222", "B", "Pere", null);
    persona(103, "33333333", "C", "Laia", "laia@demo.test");
    // Company 9, contribution account 8 and offer 501, which links them. The company and account
    // mail and fax values are what validarMedioOfe is expected to find.
    ejecutar("INSERT INTO API_EMPR_INT VALUES (9,'B12345678','Fusteria SL','rrhh@fusteria.test','934440000')");
    ejecutar("INSERT INTO API_EMPL_INT VALUES (8,'0111','08','1234567','epl@fusteria.test','935550000')");
    ejecutar("INSERT INTO API_OFER_G1_INT VALUES (501,'08',2026,77,'03','2',9,8,1)");
    // Agreement 70 links agencies 5 and 6 through centre 90. Its list holds document 11111111A
    // only, under agency 5.
    ejecutar("INSERT INTO API_AGEN_CONV_INT VALUES (70,'CNV-1',DATE '2020-01-01',NULL)");
    agencia(5, "Agencia Nord", "nord@agencia.test");
    agencia(6, "Agencia Sud", "sud@agencia.test");
    ejecutar("INSERT INTO API_DEMA_AGEN_CONV_LIST VALUES (70,'CNV-1',5,'D','11111111','A','Anna','Puig','Soler')");
    // Messages 3001 and 3002 use ${...} placeholders. The tests assert the filled-in subjects and
    // bodies, and the doubled quote is SQL escaping.
    ejecutar("INSERT INTO MENSAJES_PREDEFINIDOS VALUES ('3001','Oferta ${CAM_OFE_COD_AUT}/${CAM_OFE_NUM_SEC}',"
        + "'Carta de l''oferta ${CAM_OFE_NUM_SEC}.'), ('3002','Baixa ${CAM_NUM_DOC_NEW}',"
        + "'${CAM_NOM_AGE}: baixa de ${CAM_PFS_NOM} ${CAM_PFS_APE_1}, nou document ${CAM_NUM_DOC_NEW}${CAM_LET_DOC_NEW}.')");
    // Arguments are id, medium, report, predefined message and subsystem. In these tests types
    // with medium 4 (2002, 353, 354) produce letters but no mail, and 2004 with medium 6 goes out
    // as fax.
    tipo("2001", "2", "1", "1", "00");
    tipo("2010", "2", "1", "1", "00");
    tipo("2002", "4", "1", null, "00");
    tipo("2003", "2", "2", "3001", "01");
    tipo("2004", "6", "2", "3001", "01");
    tipo("2006", "2", null, "1", "05");
    tipo("349", "2", "1", "3002", "04");
    tipo("353", "4", "1", null, "04");
    tipo("354", "4", "1", null, "04");
    tipo("355", "2", "1", "3002", "04");
  }

  @AfterClass
  public static void parar() {
    smtp.stop();
    // The server serves the whole class, so its host and port are restored only here.
    restaurar("mail.smtp");
  }

  @Before
  public void vaciarBuzones() throws Exception {
    // Each test counts only its own mail, so destinos and getReceivedMessages().length see nothing
    // from earlier tests.
    smtp.purgeEmailFromAllMailboxes();
  }

  @After
  public void restaurarPropiedades() {
    // The fax and mail redirection settings from one test must not change how the next one sends.
    restaurar("sicas");
  }

  /**
   * Restores only the properties with the given prefix: it clears those saved as null and resets
   * the others to their saved values.
   */
  static void restaurar(String prefijo) {
    for (String p : PROPIEDADES) {
      if (!p.startsWith(prefijo)) continue;
      if (guardadas.get(p) == null) System.clearProperty(p);
      else System.setProperty(p, (String) guardadas.get(p));
    }
  }

  static void persona(int perCod, String num, String let, String nom, String correo) throws Exception {
    ejecutar("INSERT INTO API_PERS_INT (PER_COD, PER_TIP_DOC, PER_NUM_DOC, PER_LET_DOC, PER_NOM, PER_APE_1,"
        + " PER_COR_ELE) VALUES (?,?,?,?,?,?,?)", perCod, "D", num, let, nom, "Puig", correo);
  }

  static void agencia(int num, String nom, String correo) throws Exception {
    ejecutar("INSERT INTO API_AGEN_INT (AGE_NUM, AGE_NOM, AGE_MAIL, AGE_NOM_VIA, AGE_MUN_COD, AGE_FEC_INI)"
        + " VALUES (?,?,?,?,?,DATE '2020-01-01')", num, nom, correo, "Pelai", "08019");
    ejecutar("INSERT INTO API_AGEN_CENT_X_AGEN VALUES (?,?,90)", num, num);
    ejecutar("INSERT INTO API_AGEN_CENT_X_CONV VALUES (?,70,90)", num);
  }

  static void tipo(String id, String medio, String inf, String smp, String sub) throws Exception {
    ejecutar("INSERT INTO GES_COMU_CONF (GCC_ID, GCC_TIP_MED_CON, INF_ID, SMP_ID, GCC_SSI_APL, GCC_DES_COR)"
        + " VALUES (?,?,?,?,?,?)", id, medio, inf, smp, sub, "T" + id);
  }

  /** Destinatario como lo manda la pantalla: código, documento, nombre y domicilio de residencia. */
  static Map demandante(String perCod, String num, String let, String nom, String correo) {
    // Map.of takes at most ten pairs and rejects null values. This call uses exactly ten, so the
    // optional address is added afterwards. The HashMap copy is mutable because validarMedioDem
    // writes the looked-up address into it.
    Map m = new HashMap(Map.of("PER_COD", perCod, "CAM_PFS_TIP_DOC", "D", "CAM_PFS_NUM_DOC", num,
        "CAM_PFS_LET_DOC", let, "CAM_PFS_NOM", nom, "CAM_PFS_APE_1", "Puig", "CAM_PFS_PAI_RES", "724",
        "CAM_PFS_TIP_VIA_RES", "CL", "CAM_PFS_NOM_VIA_RES", "Mallorca", "CAM_PFS_NUM_VIA_RES", "12"));
    if (correo != null) m.put("CAM_PFS_COR_ELE", correo);
    return m;
  }

  /** Oferente de la oferta 501 como lo devuelve GET_OFE. */
  static Map oferente(String idOferente) {
    // ID_OFERENTE is added only when given, because Map.of rejects null values.
    Map m = new HashMap(Map.of("CAM_OFE_IDE_OFE_BDA", "501", "CAM_OFE_COD_AUT", "08", "CAM_OFE_ANO_REG", "2026",
        "CAM_OFE_NUM_SEC", "77", "CAM_EPR_IDE", "B12345678", "CAM_OFE_IDE_EPL", "8"));
    if (idOferente != null) m.put("ID_OFERENTE", idOferente);
    return m;
  }

  /** Datos de envío de una carta de texto libre: el texto en PARAMETROS y los datos de la carta. */
  static Map envio(Map datos, String texto) {
    // Both lists are mutable ArrayLists, so rellenoDelInformeUnaCartaPorCadaDato can append a
    // second DATOS entry. The data map is copied, so changes do not reach the caller's map.
    Map m = new HashMap();
    m.put("PARAMETROS", new ArrayList(Arrays.asList(new HashMap(Map.of("TEXTO_LIBRE", texto)))));
    m.put("DATOS", new ArrayList(Arrays.asList(new HashMap(datos))));
    return m;
  }

  /**
   * Builds an EMITIR request for key CL_GESTOR_COMU. The communication type is resolved through
   * the facade from its id, and a null aux map becomes an empty one. The first data block of the
   * reply is the per-recipient result list.
   */
  static InfoProceso emitir(String proceso, String sub, String idTipo, List dest, List envio, Map aux, String busq) {
    InfoProceso ip = new InfoProceso(isu);
    ip.setClave("CL_GESTOR_COMU");
    ip.setProceso(proceso);
    ip.setAccion("EMITIR");
    ip.setModulo("CAN");
    Map datos = new HashMap();
    datos.put("SUBSISTEMA", sub);
    datos.put("TIPO_COMU", new FachadaGestorCom(isu).getInfoTipoComu(idTipo, isu));
    datos.put("INFO_DEST", dest);
    datos.put("DATOS_ENVIO", envio);
    datos.put("DATOS_AUX", aux == null ? new HashMap() : aux);
    datos.put("IDE_BUSQ", busq);
    ip.addDatos(datos);
    return (InfoProceso) new SrvGestorCom(ip, isu).realizaAccion();
  }

  /**
   * Collects the ERRORES entry of each result in recipient order. It is null for a send that went
   * through, as in the asserted lists.
   */
  static List errores(List respuesta) {
    List l = new ArrayList();
    for (Object o : respuesta) l.add(((Map) o).get("ERRORES"));
    return l;
  }

  /**
   * Part 0 is the message text and part 1 the letter, in the messages these tests check.
   */
  static String parte(MimeMessage m, int i) throws Exception {
    return String.valueOf(((MimeMultipart) m.getContent()).getBodyPart(i).getContent());
  }

  /** Destinatarios de los correos recibidos, en orden alfabético (GreenMail los agrupa por buzón). */
  static List destinos() throws Exception {
    List l = new ArrayList();
    for (MimeMessage m : smtp.getReceivedMessages()) l.add(m.getAllRecipients()[0].toString());
    java.util.Collections.sort(l);
    return l;
  }

  static MimeMessage correo(String destino) throws Exception {
    // Returns the first message whose first recipient matches, or null when none does.
    for (MimeMessage m : smtp.getReceivedMessages()) if (m.getAllRecipients()[0].toString().equals(destino)) return m;
    return null;
  }

  static String leer(String ruta) throws Exception {
    // Stored attachment paths are relative to the "usuarios" file area and read as UTF-8.
    return new String(Files.readAllBytes(T3Util.getFichero("usuarios", ruta).toPath()), "UTF-8");
  }

  static List filas(String sql, Object... p) throws Exception {
    return consultar(sql, p);
  }

  // ------------------------------------------------------------------ EMITIR

  @Test
  public void emitirADemandantesPorCorreoConCartaYBusqueda() throws Exception {
    // Search B1 of entity 1, which the send is expected to link to the type and to its recipients.
    ejecutar("INSERT INTO BUSQ_PARAM (BUS_ID, BUS_DES, ETG_ID) VALUES ('B1','Parados',1)");
    Map anna = demandante("101", "11111111", "A", "Anna", "anna@demo.test");
    Map laia = demandante("103", "33333333", "C", "Laia", null); // correo buscado por documento
    Map pere = demandante("102", "22222222", "B", "Pere", null); // sin correo en ninguna parte
    // Recipient 101 carries an address, 103 is looked up by document and 102 has none anywhere.
    // Each gets its own free text.
    InfoProceso r = emitir("GES_COM_DEM", "00", "2010", Arrays.asList(anna, laia, pere),
        Arrays.asList(envio(anna, "Venga el lunes."), envio(laia, "Venga el martes."), envio(pere, "-")), null, "B1");

    assertTrue(r.getMapaMsgErrores().isEmpty());
    // sin dirección de correo válida no se envía
    assertEquals(Arrays.asList(null, null, Arrays.asList("ERAGE0030")), errores((List) r.getDatos(0)));
    assertEquals(Arrays.asList("anna@demo.test", "laia@demo.test"), destinos());
    MimeMessage m = correo("anna@demo.test");
    assertEquals("Comunicació del Servei d'Ocupació", m.getSubject());
    assertEquals("gestorcom@localhost", m.getFrom()[0].toString());
    assertTrue(parte(m, 0).startsWith("Benvolgut/da Anna,"));
    String carta = parte(m, 1);
    // The address line shows the street type CL written out as Carrer. No placeholder may be left
    // unfilled.
    assertTrue(carta, carta.contains("Oficina de Treball Barcelona") && carta.contains("Anna Puig")
        && carta.contains("Carrer Mallorca 12") && carta.contains("Venga el lunes.") && !carta.contains("${"));

    // Only two rows are written for type 2010: person 102, who failed, is not recorded. The stored
    // attachment path still holds the letter text.
    List f = filas("SELECT PER_COD, GCC_TIP_MED_CON, GCP_ENV_IND, GCP_RUT_DOC_ADJ, ETG_ID FROM API_GES_COMU_PERS_INT"
        + " WHERE GCC_ID='2010' ORDER BY PER_COD");
    assertEquals(2, f.size());
    Map fila = (Map) f.get(0);
    assertEquals(Arrays.asList(101, "00", "S", 1), Arrays.asList(fila.get("PER_COD"), fila.get("GCC_TIP_MED_CON"),
        fila.get("GCP_ENV_IND"), fila.get("ETG_ID")));
    assertTrue(leer((String) fila.get("GCP_RUT_DOC_ADJ")).contains("Venga el lunes."));
    // la búsqueda queda vinculada al tipo enviado y a sus demandantes
    assertEquals(1, filas("SELECT * FROM BUSQ_PARAM WHERE BUS_ID='B1' AND BUS_TIP_OPE='03' AND GCC_ID='2010'").size());
    assertEquals(3, filas("SELECT * FROM BUSQ_PARAM_DEM WHERE BUS_ID='B1'").size());
  }

  @Test
  public void emitirCartaPorCorreoPostalRegistraSinEnviar() throws Exception {
    Map pere = demandante("102", "22222222", "B", "Pere", null);
    // Type 2002 (medium 4) sends no mail. The result is an InfoGestorCom whose first datum is the
    // letter path, and the row is still marked S.
    List res = (List) emitir("GES_COM_DEM", "00", "2002", Arrays.asList(pere),
        Arrays.asList(envio(pere, "Carta postal.")), null, null).getDatos(0);
    assertEquals(0, smtp.getReceivedMessages().length);
    String ruta = (String) ((InfoGestorCom) res.get(0)).getDatos().get(0);
    assertTrue(leer(ruta).contains("Pere Puig") && leer(ruta).contains("Carta postal."));
    assertEquals(1, filas("SELECT * FROM API_GES_COMU_PERS_INT WHERE GCC_ID='2002' AND PER_COD=102"
        + " AND GCP_ENV_IND='S'").size());
  }

  @Test
  public void emitirConvocatoriaGuardaConvenioYEmpresa() throws Exception {
    Map anna = demandante("101", "11111111", "A", "Anna", "anna@demo.test");
    // These values end up in the CON_SEC and EMA_COD columns of the new row.
    anna.put("CAM_CON_SEC", "70");
    anna.put("CAM_EMA_COD", "9");
    InfoProceso r = emitir("GES_COM_DEM", "03", "2001", Arrays.asList(anna), Arrays.asList(envio(anna, "Convocatoria.")),
        null, null);
    assertEquals(Arrays.asList((Object) null), errores((List) r.getDatos(0)));
    assertEquals(Arrays.asList("anna@demo.test"), destinos());
    List f = filas("SELECT GCC_TIP_MED_CON FROM API_GES_COMU_PERS_INT WHERE CON_SEC=70 AND EMA_COD=9 AND PER_COD=101");
    // The stored value is 02 although type 2001 was registered with subsystem 00, so it comes from
    // this call rather than from the type.
    assertEquals("02", ((Map) f.get(0)).get("GCC_TIP_MED_CON"));

    // una dirección mal formada no se envía ni se registra
    Map laia = demandante("103", "33333333", "C", "Laia", "laia.demo.test");
    laia.put("CAM_CON_SEC", "70");
    r = emitir("GES_COM_DEM", "03", "2001", Arrays.asList(laia), Arrays.asList(envio(laia, "Convocatoria.")), null, null);
    assertEquals(Arrays.asList(Arrays.asList("ERAGE0030")), errores((List) r.getDatos(0)));
    // The one message from the first send is still the only one, and no row is written for person
    // 103.
    assertEquals(1, smtp.getReceivedMessages().length);
    assertEquals(0, filas("SELECT * FROM API_GES_COMU_PERS_INT WHERE CON_SEC=70 AND PER_COD=103").size());
  }

  @Test
  public void emitirACandidatosDeUnaOferta() throws Exception {
    Map laia = demandante("103", "33333333", "C", "Laia", "laia@demo.test");
    // CAM_SCC_OFE_SEC becomes the row's OFE_SEC. The aux entry gives the managing entity of the
    // offer.
    laia.put("CAM_SCC_OFE_SEC", "501");
    InfoProceso r = emitir("GES_COM_CAN", "02", "2001", Arrays.asList(laia), Arrays.asList(envio(laia, "Entrevista.")),
        new HashMap(Map.of("CAM_OFE_ENT_GES_GES", "1")), null);
    assertEquals(Arrays.asList((Object) null), errores((List) r.getDatos(0)));
    assertEquals(Arrays.asList("laia@demo.test"), destinos());
    assertEquals(1, filas("SELECT * FROM API_GES_COMU_PERS_INT WHERE OFE_SEC=501 AND PER_COD=103"
        + " AND GCC_TIP_MED_CON='01' AND GCC_ID='2001'").size());
  }

  @Test
  public void emitirAOferentesEmpresaYCuentaDeCotizacion() throws Exception {
    InfoProceso r = emitir("GES_COM_OFE", "01", "2003", Arrays.asList(oferente(null)),
        Arrays.asList(envio(oferente(null), "A la empresa.")), null, null);
    assertEquals(Arrays.asList((Object) null), errores((List) r.getDatos(0)));
    // EPL=S in the aux map sends to the contribution account instead of the company, which makes
    // two messages to two different addresses.
    r = emitir("GES_COM_OFE", "01", "2003", Arrays.asList(oferente(null)),
        Arrays.asList(envio(oferente(null), "A la cuenta.")), new HashMap(Map.of("EPL", "S")), null);
    assertEquals(Arrays.asList((Object) null), errores((List) r.getDatos(0)));

    assertEquals(Arrays.asList("epl@fusteria.test", "rrhh@fusteria.test"), destinos());
    MimeMessage m = correo("rrhh@fusteria.test");
    assertEquals("Oferta 08/77", m.getSubject());
    assertTrue(parte(m, 1).contains("Empresa B12345678") && parte(m, 1).contains("A la empresa."));
    // Newest rows first: row 0 is the EPL send, stored as 03, and row 1 the company send, stored
    // as 02, whose attachment path starts with fichero_.
    List f = filas("SELECT GCC_TIP_MED_CON, GCO_ENV_IND, GCO_RUT_DOC_ADJ FROM API_GES_COMU_OFER_INT"
        + " WHERE OFE_SEC=501 AND GCC_ID='2003' ORDER BY GCO_ID DESC FETCH FIRST 2 ROWS ONLY");
    assertEquals("03", ((Map) f.get(0)).get("GCC_TIP_MED_CON")); // sin empresa: cuenta de cotización
    assertEquals("02", ((Map) f.get(1)).get("GCC_TIP_MED_CON"));
    assertTrue(((String) ((Map) f.get(1)).get("GCO_RUT_DOC_ADJ")).startsWith("fichero_"));
  }

  @Test
  public void emitirAAgenciasCartasYCorreos() throws Exception {
    // Data for type 349: new document 11111111A, agreement CNV-1, agency 5 and CAM_DADES_ETG 0. No
    // free-text send data is passed.
    Map baja = new HashMap(Map.of("CAM_NUM_DOC_NEW", "11111111", "CAM_LET_DOC_NEW", "A", "CAM_NUM_CNV", "CNV-1",
        "CAM_ID_AGENCIA", "5", "CAM_AGN_MAIL", "nord@agencia.test", "CAM_NOM_AGE", "Agencia Nord",
        "CAM_CON_SEC", "70", "CAM_DADES_ETG", "0"));
    InfoProceso r = emitir("GES_COM_AGE", "04", "349", Arrays.asList(baja), null, null, null);
    assertTrue(r.getMapaMsgErrores().isEmpty());
    assertEquals(Arrays.asList("nord@agencia.test"), destinos());
    MimeMessage m = smtp.getReceivedMessages()[0];
    // The whole text part is message 3002 filled in: the agency name plus the person's name from
    // the agreement list and the new document.
    assertEquals("Agencia Nord: baixa de Anna Puig, nou document 11111111A.", parte(m, 0));
    assertEquals(1, ((List) r.getDatos(0)).size());

    Map alta = new HashMap(baja);
    alta.put("CAM_DADES_ETG", "1");
    // Type 353 (medium 4) writes a letter and sends nothing, so the mail count stays at one.
    r = emitir("GES_COM_AGE", "04", "353", Arrays.asList(alta), null, null, null);
    String ruta = (String) ((InfoGestorCom) ((List) r.getDatos(0)).get(0)).getDatos().get(0);
    assertTrue(leer(ruta).contains("Anna Puig Soler")); // nombre tomado del convenio
    assertEquals(1, smtp.getReceivedMessages().length);

    List f = filas("SELECT GCC_ID, GCA_TIP_DES FROM API_GES_COMU_AGEN_INT WHERE CON_SEC=70 ORDER BY GCA_ID");
    // The type 349 send is stored with GCA_TIP_DES 00, and the last row (type 353, CAM_DADES_ETG
    // 1) with 01.
    assertTrue(f.contains(Map.of("GCC_ID", "349", "GCA_TIP_DES", "00")));
    assertEquals(Map.of("GCC_ID", "353", "GCA_TIP_DES", "01"), f.get(f.size() - 1));

    // la persona no está en el convenio con esa agencia: no se envía ni se registra
    Map otra = new HashMap(baja);
    otra.put("CAM_ID_AGENCIA", "6");
    // Agency 6 has no list entry for this document, so ERDEM0507 is raised. No mail is sent and
    // the row count stays as before.
    r = emitir("GES_COM_AGE", "04", "349", Arrays.asList(otra), null, null, null);
    assertTrue(r.getMapaMsgErrores().containsKey("ERDEM0507"));
    assertEquals(1, smtp.getReceivedMessages().length);
    assertEquals(f.size(), filas("SELECT * FROM API_GES_COMU_AGEN_INT WHERE CON_SEC=70").size());

    // el servidor de correo no responde: el envío a la agencia se devuelve como fallido
    String puerto = System.getProperty("mail.smtp.port");
    // Nothing is expected to accept connections on port 1. The finally block puts the real port
    // back even if emitir throws.
    System.setProperty("mail.smtp.port", "1");
    try {
      r = emitir("GES_COM_AGE", "04", "349", Arrays.asList(baja), null, null, null);
    } finally {
      System.setProperty("mail.smtp.port", puerto);
    }
    // The failed agency send shows as a single null entry in the result list instead of an error.
    assertEquals(Arrays.asList((Object) null), r.getDatos(0));
  }

  @Test
  public void emitirEnvioMasivoPorTramosConResumenEnLaAgendaYSondeo() throws Exception {
    // Surveys 900 and 901 are pending. Survey 900 lists all three demandants and 901 only person
    // 101.
    ejecutar("INSERT INTO SOL_SONDEO VALUES (900,'PEND',1), (901,'PEND',1)");
    ejecutar("INSERT INTO SOL_SONDEO_DEM VALUES (900,101,'PEND'), (900,102,'PEND'), (900,103,'PEND'), (901,101,'PEND')");
    List dest = new ArrayList();
    String[][] d = { { "101", "11111111", "A", "anna@demo.test" }, { "102", "22222222", "B", null },
        { "103", "33333333", "C", "laia@demo.test" } };
    for (String[] x : d) {
      Map m = demandante(x[0], x[1], x[2], "Nom" + x[0], x[3]);
      m.put("CAM_PFS_COD", x[0]);
      // IDENTIFICADOR is the document plus its letter. Failed recipients are listed by this value
      // in the summary attachment.
      m.put("IDENTIFICADOR", x[1] + x[2]);
      dest.add(m);
    }
    ((Map) dest.get(0)).put("CAM_PFS_IDI_COM", "14"); // solo Anna recibe el mensaje en castellano
    // One send-data entry with empty data and free text '-', reused for every recipient.
    List envio = Arrays.asList(envio(new HashMap(), "-"));
    // CAM_SOL_SEC ties this mass send to survey 900, whose states are updated afterwards.
    InfoProceso r = emitir("GES_COM_ENV_MAS", "05", "2006", dest, envio, new HashMap(Map.of("CAM_SOL_SEC", "900")), null);
    assertEquals(Arrays.asList("anna@demo.test", "laia@demo.test"), destinos());
    assertEquals("Comunicación del Servicio de Empleo", correo("anna@demo.test").getSubject());
    assertEquals("Comunicació del Servei d'Ocupació", correo("laia@demo.test").getSubject());

    // Message 1251 in entity 1's agenda summarises the send and carries the failed identifiers as
    // an attachment.
    List ag = filas("SELECT M.AGM_ID, M.SMP_ID, M.AGM_TXT, A.ADJ_NOM, UTF8TOSTRING(A.ADJ_CON) ADJ FROM AGENDA_MENSAJES M"
        + " JOIN AGENDA_ADJUNTOS A ON A.AGM_ID = M.AGM_ID WHERE M.ETG_ID=1 AND M.SMP_ID='1251'");
    Map resumen = (Map) ag.get(0);
    // Worked case: three recipients, of which 101 and 103 have addresses and 102 has none, give 2
    // correct and 1 failed. The attachment holds just 22222222B followed by a newline.
    assertTrue(((String) resumen.get("AGM_TXT")).startsWith("S'han enviat 3 comunicacions: 2 correctes i 1 errònies."));
    assertEquals("Demandants.txt", resumen.get("ADJ_NOM"));
    assertEquals("22222222B\n", resumen.get("ADJ"));
    // A send with a failure leaves survey 900 in state 7 and marks person 102 KO.
    assertEquals("7", ((Map) filas("SELECT SOL_ESTADO FROM SOL_SONDEO WHERE SOL_SEC=900").get(0)).get("SOL_ESTADO"));
    assertEquals("KO", ((Map) filas("SELECT DEM_ESTADO FROM SOL_SONDEO_DEM WHERE SOL_SEC=900 AND PER_COD=102")
        .get(0)).get("DEM_ESTADO"));

    // sin fallos: mensaje 1250 y sondeo terminado
    emitir("GES_COM_ENV_MAS", "05", "2006", dest.subList(0, 1), envio, new HashMap(Map.of("CAM_SOL_SEC", "901")), null);
    assertEquals(1, filas("SELECT * FROM AGENDA_MENSAJES WHERE SMP_ID='1250' AND ETG_ID=1").size());
    assertEquals("6", ((Map) filas("SELECT SOL_ESTADO FROM SOL_SONDEO WHERE SOL_SEC=901").get(0)).get("SOL_ESTADO"));
    assertEquals("OK", ((Map) filas("SELECT DEM_ESTADO FROM SOL_SONDEO_DEM WHERE SOL_SEC=901").get(0)).get("DEM_ESTADO"));
  }

  @Test
  public void faxPorCorreoOPorLaPasarelaYRedireccionDelCorreo() throws Exception {
    System.setProperty("sicas.fax.tipo", "redireccion");
    System.setProperty("sicas.fax.meca.redir", "mail");
    System.setProperty("sicas.fax.redir.mail.to", "@fax.localhost");
    InfoProceso r = emitir("GES_COM_OFE", "01", "2004", Arrays.asList(oferente(null)),
        Arrays.asList(envio(oferente(null), "Por fax.")), null, null);
    assertEquals(Arrays.asList((Object) null), errores((List) r.getDatos(0)));
    assertEquals(Arrays.asList("934440000@fax.localhost"), destinos());
    MimeMessage m = smtp.getReceivedMessages()[0];
    assertTrue(parte(m, 0).startsWith("[934440000] Carta de l'oferta 77."));
    String id = String.valueOf(((Map) filas("SELECT MAX(GCO_ID) ID FROM API_GES_COMU_OFER_INT WHERE GCC_ID='2004'")
        .get(0)).get("ID"));
    // The subject is prefixed with the id of the offer row just written and the subsystem, in
    // square brackets.
    assertEquals("[" + id + ":01]Oferta 08/77", m.getSubject()); // la referencia del registro en el asunto

    // a la pasarela de fax (sustituta): se registra y no sale ningún correo
    System.setProperty("sicas.fax.meca.redir", "etg");
    r = emitir("GES_COM_OFE", "01", "2004", Arrays.asList(oferente(null)),
        Arrays.asList(envio(oferente(null), "Por fax.")), null, null);
    assertEquals(Arrays.asList((Object) null), errores((List) r.getDatos(0)));
    assertEquals(1, smtp.getReceivedMessages().length);
    assertEquals(2, filas("SELECT * FROM API_GES_COMU_OFER_INT WHERE GCC_ID='2004'").size());

    // correo redirigido: todo al buzón de sicas.mail.redir.to
    System.setProperty("sicas.mail.tipo", "redireccion");
    Map anna = demandante("101", "11111111", "A", "Anna", "anna@demo.test");
    emitir("GES_COM_DEM", "00", "2001", Arrays.asList(anna), Arrays.asList(envio(anna, "-")), null, null);
    assertEquals(Arrays.asList("934440000@fax.localhost", "redireccion@localhost"), destinos());
  }

  // ------------------------------------------------------------------ FachadaGestorCom y agencias

  @Test
  public void enviarDocADemandanteBorrandoElAdjunto() throws Exception {
    Map laia = demandante("103", "33333333", "C", "Laia", "laia@demo.test");
    // The last argument asks for the attachment to be removed after sending. The mail still
    // carries it, but the row's path is null.
    List res = new FachadaGestorCom(isu).enviarDocADemandante("2001", laia, envio(laia, "Adjunto borrado."), true);
    assertEquals(Arrays.asList((Object) null), errores(res));
    assertTrue(parte(smtp.getReceivedMessages()[0], 1).contains("Adjunto borrado."));
    Map fila = (Map) filas("SELECT GCP_RUT_DOC_ADJ FROM API_GES_COMU_PERS_INT WHERE PER_COD=103 AND GCC_ID='2001'"
        + " ORDER BY GCP_ID DESC").get(0);
    assertNull(fila.get("GCP_RUT_DOC_ADJ"));
    // No file left in the user area may contain the text, so the letter file was deleted and not
    // only unlinked.
    File[] cartas = T3Util.getFichero("usuarios", "").listFiles();
    for (File c : cartas) assertFalse(new String(Files.readAllBytes(c.toPath()), "UTF-8").contains("Adjunto borrado."));
  }

  @Test
  public void enviarDocAOferentesPorLasCuatroLlamadas() throws Exception {
    FachadaGestorCom f = new FachadaGestorCom(isu);
    Map envio = envio(oferente(null), "Fachada.");
    // oferente("EPR") goes to the company and is stored as 02. The true argument removes the
    // stored attachment path.
    assertEquals(Arrays.asList((Object) null), errores(f.enviarDocOferente("2003", oferente("EPR"), envio, true)));
    Map fila = (Map) filas("SELECT GCO_RUT_DOC_ADJ, GCC_TIP_MED_CON FROM API_GES_COMU_OFER_INT ORDER BY GCO_ID DESC").get(0);
    assertEquals("02", fila.get("GCC_TIP_MED_CON"));
    assertNull(fila.get("GCO_RUT_DOC_ADJ")); // adjunto borrado a petición
    assertEquals(Arrays.asList((Object) null),
        errores(f.enviarDocAListaOferentes("2003", Arrays.asList(oferente("OFE")), Arrays.asList(envio))));
    assertEquals(Arrays.asList((Object) null),
        errores(f.enviarDocAListaOferentes("2003", Arrays.asList(oferente("EPL")), envio)));
    assertEquals(Arrays.asList((Object) null),
        errores(f.enviarDocAOferente(f.getInfoTipoComu("2003", isu), oferente("EPL"), envio)));
    // Four sends, two to the account and two to the company, shown sorted.
    assertEquals(Arrays.asList("epl@fusteria.test", "epl@fusteria.test", "rrhh@fusteria.test", "rrhh@fusteria.test"),
        destinos());
  }

  @Test
  public void notificacionesDeLaFachada() throws Exception {
    FachadaGestorCom f = new FachadaGestorCom(isu);
    GestorComunicaciones gc = new GestorComunicaciones();
    // comunicación a un candidato y su fallo: marcada N y aviso 222 en la agenda de su entidad
    InfoPfs can = new InfoPfs();
    can.putAll(Map.of("CAM_PFS_COD", "103", "CAM_PFS_COM_TIP_PLAN", "2002", "CAM_PFS_COM_OFE_SEC", "501"));
    // The returned map gives the new GCP_ID under CAM_PFS_COM_SEC. The failure notice marks that
    // row N and writes message 222 with the person's document and today's date.
    String gcp = (String) f.enviarComunicacionACandidato(can, isu).get("CAM_PFS_COM_SEC");
    f.notificaFalloEnvioComunicacionADemandante(gcp, isu);
    assertEquals("N", ((Map) filas("SELECT GCP_ENV_IND FROM API_GES_COMU_PERS_INT WHERE GCP_ID=? AND OFE_SEC=501",
        Integer.valueOf(gcp)).get(0)).get("GCP_ENV_IND"));
    assertEquals("No s'ha pogut enviar la comunicació al demandant D 33333333C del dia " + Fecha.getFechaHoy() + ".",
        ((Map) filas("SELECT AGM_TXT FROM AGENDA_MENSAJES WHERE SMP_ID='222' AND ETG_ID=1").get(0)).get("AGM_TXT"));

    // fallo de la comunicación a un oferente: marcada N y aviso 320
    Map ofe = oferente("EPR");
    // The facade's three-argument call returns no id, so the newest GCO_ID is read back from the
    // table.
    f.enviarDocOferente("2003", ofe, envio(ofe, "-"));
    String gco = String.valueOf(((Map) filas("SELECT MAX(GCO_ID) ID FROM API_GES_COMU_OFER_INT").get(0)).get("ID"));
    f.notificaFalloEnvioComunicacionAOferente(gco, isu);
    assertEquals("N", ((Map) filas("SELECT GCO_ENV_IND FROM API_GES_COMU_OFER_INT WHERE GCO_ID=?",
        Integer.valueOf(gco)).get(0)).get("GCO_ENV_IND"));
    // The offer is quoted as authority/year/number, 08/2026/77, in the failure text of message
    // 320.
    assertEquals("No s'ha pogut enviar la comunicació a l'oferent de l'oferta 08/2026/77 del dia " + Fecha.getFechaHoy() + ".",
        ((Map) filas("SELECT AGM_TXT FROM AGENDA_MENSAJES WHERE SMP_ID='320' AND ETG_ID=1").get(0)).get("AGM_TXT"));

    // recepción en la entidad, su modificación y el envío automático
    String gce = f.notificarRecepcion(gc, new HashMap(Map.of("CAM_PFS_COD", "101", "CAM_DEM_ID_ENT_GES_IA", "1",
        "GCC_TIP_MED_CON", "2", "GCE_TXT_COM", "Recibida")));
    f.modificaComunicadoADemandante(gce, "N", isu);
    assertEquals(Map.of("GCE_ENV_IND", "N", "GCE_TXT_COM", "Recibida"), filas("SELECT GCE_ENV_IND, GCE_TXT_COM"
        + " FROM API_GES_COMU_EG_INT WHERE GCE_ID=? AND PER_COD=101", Integer.valueOf(gce)).get(0));
    // notificarAutoEnvio returns the new GCU_ID for person 102 and type 2002.
    String gcu = f.notificarAutoEnvio(gc, Map.of("PER_COD", "102"), "2002");
    assertEquals(1, filas("SELECT * FROM API_GES_COMU_AUTO_INT WHERE GCU_ID=? AND PER_COD=102 AND GCC_ID='2002'",
        Integer.valueOf(gcu)).size());
  }

  @Test
  public void comunicadoACadaAgenciaDelConvenioVigente() throws Exception {
    InfoComunicaciones envio = new InfoComunicaciones();
    // The new document 11111111A is the one on agreement 70. The old document 99999999Z is not in
    // the agreement list.
    envio.putAll(Map.of("TIPO_DOCUMENTO_IDENTIDAD_NUEVO", "D", "NUMERO_DOCUMENTO_IDENTIDAD_NUEVO", "11111111",
        "LETRA_DOCUMENTO_IDENTIDAD_NUEVO", "A", "CAM_PFS_TIP_DOC", "D", "CAM_PFS_NUM_DOC", "99999999",
        "CAM_PFS_LET_DOC", "Z"));
    // Earlier tests also write type 349 rows for agreement 70, so the count taken before is
    // compared instead of an absolute number.
    int antes = filas("SELECT * FROM API_GES_COMU_AGEN_INT WHERE CON_SEC=70 AND GCC_ID='349'").size();
    assertTrue(new GestorComunicacionesAgencia().enviarComunicatAgencia("349", envio, isu));
    // Both agencies linked to agreement 70 get the mail, although the list entry names only agency
    // 5.
    assertEquals(Arrays.asList("nord@agencia.test", "sud@agencia.test"), destinos());
    assertEquals("Agencia Sud: baixa de Anna Puig, nou document 11111111A.", parte(correo("sud@agencia.test"), 0));
    assertEquals(antes + 2, filas("SELECT * FROM API_GES_COMU_AGEN_INT WHERE CON_SEC=70 AND GCC_ID='349'"
        + " AND GCA_TIP_DES='00'").size());

    // el servidor de correo no responde: el envío no se registra y se devuelve el fallo
    String puerto = System.getProperty("mail.smtp.port");
    System.setProperty("mail.smtp.port", "1");
    try {
      assertFalse(new GestorComunicacionesAgencia().enviarComunicatAgencia("349", envio, isu));
    } finally {
      System.setProperty("mail.smtp.port", puerto);
    }
    // The failed attempt adds no row, so the count is still the one after the first call.
    assertEquals(antes + 2, filas("SELECT * FROM API_GES_COMU_AGEN_INT WHERE CON_SEC=70 AND GCC_ID='349'").size());
  }

  @Test
  public void comunicadoAgenciasSigueTrasElFalloDeUnaYLoDevuelve() throws Exception {
    // convenio de Laia con las agencias 7, de correo mal formado, y 8
    ejecutar("INSERT INTO API_AGEN_CONV_INT VALUES (72,'CNV-3',DATE '2020-01-01',NULL)");
    // Agreement 72 lists document 33333333C under agency 7. Agency 7's address has no @.
    ejecutar("INSERT INTO API_DEMA_AGEN_CONV_LIST VALUES (72,'CNV-3',7,'D','33333333','C','Laia','Puig',NULL)");
    for (int num = 7; num <= 8; num++) {
      ejecutar("INSERT INTO API_AGEN_INT (AGE_NUM, AGE_NOM, AGE_MAIL, AGE_MUN_COD, AGE_FEC_INI)"
          + " VALUES (?,?,?,?,DATE '2020-01-01')", num, "Agencia " + num,
          num == 7 ? "a7.agencia.test" : "a8@agencia.test", "08019");
      ejecutar("INSERT INTO API_AGEN_CENT_X_AGEN VALUES (?,?,90)", num, num);
      ejecutar("INSERT INTO API_AGEN_CENT_X_CONV VALUES (?,72,90)", num);
    }
    InfoComunicaciones envio = new InfoComunicaciones();
    envio.putAll(Map.of("TIPO_DOCUMENTO_IDENTIDAD_NUEVO", "D", "NUMERO_DOCUMENTO_IDENTIDAD_NUEVO", "33333333",
        "LETRA_DOCUMENTO_IDENTIDAD_NUEVO", "C", "CAM_PFS_TIP_DOC", "D", "CAM_PFS_NUM_DOC", "99999998",
        "CAM_PFS_LET_DOC", "Z"));
    // The call returns false because of agency 7, yet agency 8 still gets its mail and its row.
    assertFalse(new GestorComunicacionesAgencia().enviarComunicatAgencia("349", envio, isu));
    assertEquals(Arrays.asList("a8@agencia.test"), destinos());
    assertEquals(1, filas("SELECT * FROM API_GES_COMU_AGEN_INT WHERE CON_SEC=72").size());
  }

  // ------------------------------------------------------------------ reglas

  @Test
  public void validacionDelMedioYBusquedaDeLaDireccion() throws Exception {
    GestorComunicaciones gc = new GestorComunicaciones();
    // The four trailing arguments are subsystem, two zeros and the session. Medium 4 passes even
    // with an empty map.
    assertTrue(gc.validarMedioDem(new HashMap(), "4", "00", 0, 0, isu)); // ruleta: sin validar
    // Medium 1 needs a phone number whose SMS flag is S. Changing the flag to N makes it fail.
    Map movil = new HashMap(Map.of("CAM_PFS_TLF_CON_1", "600000000", "CAM_PFS_IND_MEN_TLF_1", "S"));
    assertTrue(gc.validarMedioDem(movil, "1", "00", 0, 0, isu));
    movil.put("CAM_PFS_IND_MEN_TLF_1", "N");
    assertFalse(gc.validarMedioDem(movil, "1", "00", 0, 0, isu));
    assertFalse(gc.validarMedioDem(movil, "5", "00", 0, 0, isu)); // teléfono: nunca
    assertFalse(gc.validarMedioDem(demandante("101", "11111111", "A", "Anna", "a@x.test"), "6", "00", 0, 0, isu));
    Map laia = demandante("103", "33333333", "C", "Laia", null);
    // For medium 2 with no address in the map, the address is found by document and written into
    // the map.
    assertTrue(gc.validarMedioDem(laia, "2", "00", 0, 0, isu)); // correo buscado por documento
    assertEquals("laia@demo.test", laia.get("CAM_PFS_COR_ELE"));
    // A document with no person behind it gives no address, so medium 2 fails.
    assertFalse(gc.validarMedioDem(demandante("1", "00000000", "X", "Nadie", null), "2", "00", 0, 0, isu));

    // oferentes: la empresa (EMA_), la cuenta de cotización (CCAA_EPL_) o la empresa de la oferta
    assertFalse(gc.validarMedioOfe(oferente(null), "1", "01", "EPR", 0, 0, isu));
    String[][] casos = { { "EPR", "6", "EMA_FAX", "934440000" }, { "EPL", "6", "CCAA_EPL_FAX", "935550000" },
        { "OFE", "6", "EMA_FAX", "934440000" }, { "EPL", "2", "CCAA_EPL_EMAIL", "epl@fusteria.test" },
        { "OFE", "2", "EMA_COR_ELE", "rrhh@fusteria.test" } };
    for (String[] c : casos) {
      Map ofe = oferente(null);
      assertTrue(c[0] + c[1], gc.validarMedioOfe(ofe, c[1], "01", c[0], 0, 0, isu));
      assertEquals(c[3], ofe.get(c[2]));
    }
    // A fax already in the map passes without a lookup. An unknown company id for medium 2 fails.
    assertTrue(gc.validarMedioOfe(new HashMap(Map.of("EMA_FAX", "1")), "6", "01", "EPR", 0, 0, isu));
    assertFalse(gc.validarMedioOfe(new HashMap(Map.of("CAM_EPR_IDE", "X0")), "2", "01", "EPR", 0, 0, isu));
  }

  @Test
  public void rellenoDelInformeUnaCartaPorCadaDato() throws Exception {
    SrvFillTemplates srv = new SrvFillTemplates(isu);
    FachadaGestorCom f = new FachadaGestorCom(isu);
    Map envio = envio(oferente(null), "Texto comun");
    Map otra = oferente(null);
    otra.put("CAM_OFE_NUM_SEC", "78");
    ((List) envio.get("DATOS")).add(otra);
    // Two DATOS entries produce one file with two letters separated by form feeds. Each letter
    // uses its own entry and the shared free text.
    InfoGestorCom igc = srv.prepararPlantillasInfor(f.getInfoTipoComu("2003", isu), oferente(null), envio);
    String[] cartas = leer((String) igc.getDatos().get(0)).split("\f");
    assertEquals(2, cartas.length);
    assertTrue(cartas[0], cartas[0].contains("Oficina de Treball Barcelona") && cartas[0].contains("Oferta 08/2026/77")
        && cartas[0].contains("Fecha: " + Fecha.getFechaHoy()) && cartas[0].contains("Texto comun"));
    assertTrue(cartas[1].contains("Oferta 08/2026/78") && cartas[1].contains("Texto comun") && !cartas[1].contains("${"));

    // sin informe, o con una plantilla que no existe, el hueco del informe queda vacío
    ejecutar("INSERT INTO INFORMES VALUES ('9','demanda/NoExiste')");
    tipo("2099", "4", "9", null, "00");
    // Type 2006 has no report and 2099 points to a template that does not exist. Both give a
    // single null datum.
    for (String t : new String[] { "2006", "2099" }) {
      assertEquals(Arrays.asList((Object) null), srv.prepararPlantillasInfor(f.getInfoTipoComu(t, isu), otra, envio)
          .getDatos());
    }
  }

  @Test
  public void mensajeYDestinatariosSegunElTipoDeOferente() throws Exception {
    SrvFillTemplates srv = new SrvFillTemplates(isu);
    InfoTipoComGestor tipo = new FachadaGestorCom(isu).getInfoTipoComu("2003", isu);
    Map dest = new HashMap(Map.of("EMA_COR_ELE", "e@x.test", "EMA_FAX", "931", "CCAA_EPL_EMAIL", "l@x.test",
        "CCAA_EPL_FAX", "932", "CAM_PFS_COR_ELE", "p@x.test", "CAM_OFE_NUM_SEC", "77"));
    // Each case is offerer type, expected address and expected fax. DEMCONV and null use the
    // person's address and no fax number.
    String[][] casos = { { "OFE", "e@x.test", "931" }, { "EPL", "l@x.test", "932" },
        { "DEMCONV", "p@x.test", null }, { null, "p@x.test", null } };
    for (String[] c : casos) {
      tipo.setTipoOferente(c[0]);
      InfoMensaje im = srv.prepararPlantillasMen(tipo, dest, null, null);
      assertEquals(c[0], Arrays.asList(c[1]), im.getCorreosDestinatarios());
      assertEquals(c[0], c[2] == null ? Arrays.asList() : Arrays.asList(c[2]), im.getNumerosFaxDestino());
      // The text is message 3001 filled from CAM_OFE_NUM_SEC 77, so it is the same for every
      // offerer type.
      assertEquals("Carta de l'oferta 77.", im.getTexto());
    }
    // agencia: el correo está en el primer DATOS del destinatario; el informe va adjunto
    tipo.setTipoOferente("AGENCIA");
    Map hm = new HashMap(Map.of("DATOS", new ArrayList(Arrays.asList(Map.of("CAM_AGN_MAIL", "a@x.test")))));
    InfoMensaje im = srv.prepararPlantillasMen(tipo, hm, hm, "carta.txt");
    // For AGENCIA the address comes from the first DATOS entry. The report path passed in becomes
    // the only attachment.
    assertEquals(Arrays.asList("a@x.test"), im.getCorreosDestinatarios());
    assertEquals(Arrays.asList("carta.txt"), im.getFicherosAdjuntosPath());
    assertEquals("3001", im.getIdMensajePredefinido().toString());
    // sin mensaje predefinido se usa el general (1); uno que no existe no da mensaje
    tipo.setMensajePredefinido(null);
    // Clearing the message falls back to message 1. An id with no message behind it returns null.
    assertEquals("1", srv.prepararPlantillasMen(tipo, hm, hm, null).getIdMensajePredefinido().toString());
    tipo.setMensajePredefinido("9999");
    assertNull(srv.prepararPlantillasMen(tipo, hm, hm, null));
  }

  @Test
  public void comprobacionesDelConvenioDeLasAgencias() throws Exception {
    Map base = Map.of("CAM_PFS_NUM_DOC", "11111111", "CAM_PFS_LET_DOC", "A", "CAM_NUM_DOC_NEW", "11111111",
        "CAM_LET_DOC_NEW", "A", "CAM_NUM_CNV", "CNV-1", "CAM_ID_AGENCIA", "5", "CAM_AGN_MAIL", "nord@agencia.test",
        "CAM_CON_SEC", "70", "CAM_DADES_ETG", "0");
    // Each case is the type, the key changed and the wrong value. Each gives ERDEM0507: 353 checks
    // the agreement, 349 the new document and 354 the current document.
    String[][] rechazados = { { "353", "CAM_NUM_CNV", "CNV-2" }, { "349", "CAM_NUM_DOC_NEW", "99999999" },
        { "354", "CAM_PFS_NUM_DOC", "99999999" } };
    for (String[] c : rechazados) {
      Map d = new HashMap(base);
      d.put(c[1], c[2]);
      assertTrue(c[0], emitir("GES_COM_AGE", "04", c[0], Arrays.asList(d), null, null, null).getMapaMsgErrores()
          .containsKey("ERDEM0507"));
    }
    // 354 comprueba el documento de siempre; 355 no se comprueba
    Map d = new HashMap(base);
    d.put("CAM_NUM_DOC_NEW", "99999999");
    // A wrong new document is accepted by 354. Type 355 accepts a wrong agreement as well.
    assertTrue(emitir("GES_COM_AGE", "04", "354", Arrays.asList(d), null, null, null).getMapaMsgErrores().isEmpty());
    d.put("CAM_NUM_CNV", "CNV-2");
    assertTrue(emitir("GES_COM_AGE", "04", "355", Arrays.asList(d), null, null, null).getMapaMsgErrores().isEmpty());
    // Only the 355 send produces mail, because 354 has medium 4.
    assertEquals(Arrays.asList("nord@agencia.test"), destinos());
  }
}
