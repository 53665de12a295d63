/*
 * Sustituto de la transacción del contenedor (la UserTransaction que devuelve
 * FactoriaConexiones.getUserTransaction()). Las conexiones trabajan en auto-commit, así que no hay
 * nada que coordinar: begin, commit y rollback solo llevan el estado.
 */
package local.util;

import javax.transaction.NotSupportedException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

public class TransaccionLocal implements UserTransaction {

  private int estado = Status.STATUS_NO_TRANSACTION;

  public void begin() throws NotSupportedException, SystemException {
    estado = Status.STATUS_ACTIVE;
  }

  /**
   * Unlike JTA, this never throws, even with no active transaction or after setRollbackOnly.
   */
  public void commit() throws SystemException {
    estado = Status.STATUS_NO_TRANSACTION;
  }

  public void rollback() throws SystemException {
    estado = Status.STATUS_NO_TRANSACTION;
  }

  public void setRollbackOnly() throws SystemException {
    if (estado == Status.STATUS_ACTIVE) estado = Status.STATUS_MARKED_ROLLBACK;
  }

  public int getStatus() throws SystemException {
    return estado;
  }

  public void setTransactionTimeout(int segundos) throws SystemException {
  }
}
