/*
 * Unit tests that fix, by exact expected strings and values, how the query helper turns filter
 * maps into SQL conditions, how the date class parses, compares and validates day/month/year text,
 * and how the server utilities build comma lists and IN clauses. The tests share no state.
 */
package gestorcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.zalritra.util.UtilsServidor;
import net.zenremex.agenda.gestorcom.ConsultasGestorCom;
import net.zenremex.clases.fecha.Fecha;

import org.junit.Test;

/**
 * Reglas del marco en las que descansan las consultas: filtros como fragmentos SQL, fechas y listas.
 */
public class ReglasMarcoTest {

  @Test
  public void filtraQueryAnadeLasCondicionesYSiempreUnWhere() {
    ConsultasGestorCom c = new ConsultasGestorCom();
    Map filtro = new LinkedHashMap();
    filtro.put("GCC_ID", " ='5'");
    // A null value drops the entry, so no INF_ID condition appears.
    filtro.put("INF_ID", null);
    // With no WHERE present, WHERE 1=1 is appended so each kept entry can follow as AND, key, its
    // text and a space.
    assertEquals("SELECT * FROM T WHERE 1=1 AND GCC_ID ='5' ", c.filtraQuery("SELECT * FROM T", filtro));
    assertEquals("SELECT * FROM T WHERE A=1 AND GCC_ID ='5' ", c.filtraQuery("SELECT * FROM T WHERE A=1", filtro));
    // el where en minúsculas de una subconsulta no cuenta como cláusula WHERE de la consulta
    String sub = "select t.*, (select u.y from u where u.k = t.k) as y from t ";
    // The query's own trailing space is kept, so two spaces precede the added WHERE.
    assertEquals(sub + " WHERE 1=1 AND GCC_ID ='5' ", c.filtraQuery(sub, filtro));
    assertEquals("SELECT * FROM T WHERE 1=1 ", c.filtraQuery("SELECT * FROM T", null));
    // las claves lógicas pasan a columnas
    assertEquals(" ='5'", c.filtraCam2Col(Collections.singletonMap("CAM_MPM_ID", " ='5'")).get("GCC_ID"));
    assertTrue(c.filtraCam2Col(null).isEmpty());
  }

  @Test
  public void fechaCorta() {
    Fecha f = new Fecha("05/03/2026");
    assertEquals("05/03/2026", f.getFechaCorta());
    assertEquals(-1, f.comparaFechas(new Fecha("06/03/2026")));
    assertEquals(0, f.comparaFechas(new Fecha("05/03/2026")));
    assertEquals(1, new Fecha("01/01/2027").comparaFechas(f));
    // The no-argument constructor equals today's date as given by getFechaHoy.
    assertEquals(0, new Fecha().comparaFechas(new Fecha(Fecha.getFechaHoy())));
    assertNull(new Fecha("").fecha2Timestamp());
    assertNull(new Fecha(null).fecha2Timestamp());
    try {
      // February 31 must be rejected at construction.
      new Fecha("31/02/2026");
      fail("fecha inexistente aceptada");
    } catch (IllegalArgumentException esperada) {
    }
  }

  @Test
  public void listasDeValores() {
    assertEquals("1,2,3", UtilsServidor.arrayList2csv(Arrays.asList("1", "2", "3")));
    assertEquals("", UtilsServidor.arrayList2csv(null));
    assertEquals(" IN (1,2)", UtilsServidor.arrayList2orIncsv(Arrays.asList("1", "2"), "PER_COD"));
    List muchos = new ArrayList();
    // 1001 values, one past the 1000 that fit in the first list.
    for (int i = 1; i <= 1001; i++) muchos.add("" + i);
    String in = UtilsServidor.arrayList2orIncsv(muchos, "PER_COD");
    assertTrue(in.startsWith(" IN (1,2,"));
    // Values 1 to 1000 fill the first list; 1001 opens a second, joined by OR and the column name.
    assertTrue(in.endsWith(",1000) OR PER_COD IN (1001)"));
    Map conCodigo = new HashMap();
    conCodigo.put("PER_COD", "7");
    // The map lacking PER_COD adds nothing, so only 7 is collected.
    assertEquals(Arrays.asList("7"), UtilsServidor.listaMapasToLista(Arrays.asList(conCodigo, new HashMap()), "PER_COD"));
  }
}
