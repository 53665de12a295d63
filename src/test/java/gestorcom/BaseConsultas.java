/*
 * Shared fixtures for the query tests. cargarDatos builds a fresh database through iniciar and
 * inserts the people, demands, protected collectives, company, offers and candidates that the
 * assertions depend on. pedir sends one request to SrvGestorCom in module CAN. The other helpers
 * build maps, document filters, tutor sessions and column lists for comparing results.
 */
package gestorcom;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import local.seguridad.SesionUsuarioLocal;

import net.interfaces.InterfaceInfoProceso;
import net.obj.InfoProceso;
import net.zalritra.gestorcom.SrvGestorCom;

/**
 * Datos comunes de las pruebas de consultas: personas (101 normal, 102 confidencial de la entidad 2,
 * 103 sin demanda, 104 del colectivo protegido 01 con tutor, 105 confidencial del colectivo 02),
 * la oferta válida 501 y la no válida 502, una agencia con convenio y las peticiones a SrvGestorCom.
 */
public abstract class BaseConsultas extends BasePrueba {

  /**
   * Calls iniciar first so that each test class inserts into a new, empty database.
   */
  static void cargarDatos() throws Exception {
    iniciar();
    ejecutar("INSERT INTO API_ENTI_GEST_INT (ETG_ID, ETG_COD, ETG_NOM_COM) VALUES (1,'E01','Oficina Centre'),(2,'E02','Oficina Nord')");
    // Fixes the document type to 'D'. The placeholders are code, number, letter, name, two
    // surnames, confidentiality flag, email and email validation date.
    String p = "INSERT INTO API_PERS_INT (PER_COD, PER_TIP_DOC, PER_NUM_DOC, PER_LET_DOC, PER_NOM, PER_APE_1, PER_APE_2, "
        + "CCAA_PER_IND_CON, PER_COR_ELE, CCAA_PER_DAT_VAL_COR_ELE) VALUES (?,'D',?,?,?,?,?,?,?,?)";
    Date d = Date.valueOf("2024-01-01");
    // Only 101 gets the addresses of the UPDATE below.
    ejecutar(p, 101, "12345678", "Z", "Anna", "Puig", "Soler", "N", "anna@x.cat", d);
    ejecutar(p, 102, "87654321", "X", "Joan", "Vila", null, "S", null, null);
    ejecutar(p, 103, "11111111", "H", "Pere", "Mas", null, "N", null, null);
    ejecutar(p, 104, "22222222", "J", "Laia", "Roca", null, "N", "laia@x.cat", d);
    ejecutar(p, 105, "33333333", "P", "Nuria", "Font", null, "S", "nuria@x.cat", d);
    ejecutar("UPDATE API_PERS_INT SET VIA_RES_COD='CL', PER_NOM_VIA_RES='Major', MUN_RES_COD='08019', CPS_RES_COD='08001', "
        + "VIA_NOT_COD='AV', PER_NOM_VIA_NOT='Diagonal', MUN_NOT_COD='08019', CPS_NOT_COD='08008' WHERE PER_COD=101");
    // 103 gets no demand row, and 102's demand belongs to entity 2. The tests use both facts.
    String dem = "INSERT INTO API_DEMA_G1_INT (PER_COD, SIT_ADM_COD, CCAA_DEM_EST, CCAA_DEM_ETG_INS, CCAA_DEM_ETG_GES) VALUES (?,?,'I',?,?)";
    ejecutar(dem, 101, "A", "1", "1");
    ejecutar(dem, 102, "A", "2", "2");
    ejecutar(dem, 104, "A", "1", "1");
    ejecutar(dem, 105, "B", "1", "1");
    // Puts 104 in collective 01 and 105 in collective 02. Only 104 gets the tutor row inserted
    // next.
    ejecutar("INSERT INTO API_PERS_COLE_PROT_INT VALUES (104,'01',1,'N'),(105,'02',1,'S')");
    ejecutar("INSERT INTO API_PERS_COLE_PROT_TUTO_INT VALUES (104,'01','Marta','Pons','Roig','E01','E01','933333333')");
    ejecutar("INSERT INTO API_EMPR_INT VALUES (900,'B12345678','Empresa SA','rrhh@empresa.cat','934444444')");
    // Offers 501 and 502 differ in sequence number, 7 and 8, and in situation code, '03' and '01'.
    // Both belong to company 900.
    ejecutar("INSERT INTO API_OFER_G1_INT VALUES (501,'09',2024,7,'03','2',900,null,1),(502,'09',2024,8,'01','2',900,null,1)");
    // 103 is a candidate of 501 with flag 'N'.
    ejecutar("INSERT INTO API_CAND_OFER_INT VALUES (501,101,'S','02'),(501,104,'S','01'),(501,103,'N',null)");
  }

  static InterfaceInfoProceso pedir(String clave, String proceso, String accion, Object dato, SesionUsuarioLocal isu) {
    // Module CAN is set on every request, and dato becomes its first data item.
    InfoProceso ip = new InfoProceso(isu);
    ip.setClave(clave);
    ip.setProceso(proceso);
    ip.setAccion(accion);
    ip.setModulo("CAN");
    ip.addDatos(dato);
    return new SrvGestorCom(ip, isu).realizaAccion();
  }

  /** Filtro de documento con fragmentos SQL, como lo monta el cliente. */
  static Map doc(String num, String let) {
    // The values are SQL comparison fragments such as " ='12345678'", not bare values, so they
    // only fit consumers that append them to a condition.
    Map f = new HashMap();
    f.put("CAM_PFS_TIP_DOC", " ='D'");
    f.put("CAM_PFS_NUM_DOC", " ='" + num + "'");
    f.put("CAM_PFS_LET_DOC", " ='" + let + "'");
    return f;
  }

  static Map mapa(Object... claveValor) {
    Map m = new HashMap();
    // Takes alternate key and value arguments. An odd count throws ArrayIndexOutOfBoundsException
    // on the last key.
    for (int i = 0; i < claveValor.length; i += 2) m.put(claveValor[i], claveValor[i + 1]);
    return m;
  }

  static Map filtro(Map f) {
    return mapa("FILTRO", f);
  }

  /** Sesión de un tutor de los colectivos dados (el primero entre los suyos, el resto no protegidos). */
  static SesionUsuarioLocal tutor(String... colectivos) {
    SesionUsuarioLocal isu = sesion();
    isu.setTutor(true);
    List suyos = new ArrayList();
    List noProt = new ArrayList();
    // The first collective goes to the total list and the rest to the unprotected list. With no
    // arguments both lists are empty.
    for (int i = 0; i < colectivos.length; i++) {
      (i == 0 ? suyos : noProt).add(mapa("CAM_SEG_USR_COD_COL_PRO_CAR", colectivos[i]));
    }
    isu.setColectivosTotal(suyos);
    isu.setColectiusNoProtegides(noProt);
    return isu;
  }

  /** Valores de la clave en cada fila. */
  static List valores(List filas, String clave) {
    List l = new ArrayList();
    // A row without the key contributes null, so the list length always equals the row count.
    for (int i = 0; i < filas.size(); i++) l.add(((Map) filas.get(i)).get(clave));
    return l;
  }

  static List lista(Object... v) {
    return Arrays.asList(v);
  }
}
