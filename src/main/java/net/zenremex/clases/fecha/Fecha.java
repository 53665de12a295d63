package net.zenremex.clases.fecha;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;

/**
 * Fecha en el formato corto dd/MM/yyyy. Un texto vacío o null no contiene fecha.
 */
public class Fecha {

  /**
   * With STRICT, impossible dates such as 31/02 are rejected instead of rolled over. The uuuu
   * pattern avoids the era that STRICT would demand with yyyy.
   */
  static final DateTimeFormatter FORMATO_CORTO = DateTimeFormatter.ofPattern("dd/MM/uuuu")
      .withResolverStyle(ResolverStyle.STRICT);

  private LocalDateTime fecha;

  /** La fecha y hora actuales. */
  public Fecha() {
    fecha = LocalDateTime.now();
  }

  /**
   * @param fechaCorta fecha dd/MM/yyyy; null o vacía no contiene fecha
   * @throws IllegalArgumentException si el texto no es una fecha válida
   */
  public Fecha(String fechaCorta) {
    // Blank text leaves fecha null: getFechaCorta and fecha2Timestamp return null, while
    // comparaFechas and the day, month and year getters throw NullPointerException.
    if (fechaCorta == null || fechaCorta.trim().length() == 0) return;
    try {
      // Only the date is kept, set to midnight.
      fecha = LocalDate.parse(fechaCorta.trim(), FORMATO_CORTO).atStartOfDay();
    } catch (DateTimeParseException e) {
      throw new IllegalArgumentException("Fecha no válida: " + fechaCorta, e);
    }
  }

  /** La fecha de hoy en formato corto. */
  public static String getFechaHoy() {
    return new Fecha().getFechaCorta();
  }

  public String getFechaCorta() {
    return fecha == null ? null : fecha.format(FORMATO_CORTO);
  }

  /** -1, 0 o 1 según esta fecha sea anterior, igual o posterior (por días) a la otra. */
  public int comparaFechas(Fecha otra) {
    // Compares whole days and ignores the time; signum turns the result into -1, 0 or 1.
    return Integer.signum(fecha.toLocalDate().compareTo(otra.fecha.toLocalDate()));
  }

  public int getDia() {
    return fecha.getDayOfMonth();
  }

  public int getMes() {
    return fecha.getMonthValue();
  }

  public int getAgno() {
    return fecha.getYear();
  }

  /** La fecha como Timestamp, o null si no contiene fecha. */
  public Timestamp fecha2Timestamp() {
    return fecha == null ? null : Timestamp.valueOf(fecha);
  }
}
