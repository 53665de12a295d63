package net.util.eecc;

import java.util.regex.Pattern;

/**
 * Validaciones de los datos de la persona física.
 */
public final class UtilesPfs {

  static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

  private UtilesPfs() {
  }

  public static boolean validaEmail(String email) {
    return email != null && EMAIL.matcher(email.trim()).matches();
  }
}
