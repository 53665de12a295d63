/*
 * Obtains the offer and demand facades from their factories. Each getter logs any failure and
 * returns null, so callers must check for null.
 */
package net.zalritra.gestorcom.util;

import local.util.Debug;

import net.zenremex.demanda.EJBFachadaDemanda;
import net.zenremex.demanda.FactoriaDemanda;
import net.zenremex.oferta.EJBFachadaOferta;
import net.zenremex.oferta.FactoriaOferta;

public class UtilGestorCom {

  public EJBFachadaOferta getEJBOferta() {
    try {
      return  FactoriaOferta.getFachadaOferta();
    }
    catch (Exception e){
      Debug.error(this, e);
      return null;
    }
  }

  public EJBFachadaDemanda getEJBDemanda() {
      try {
         return FactoriaDemanda.getFachadaDemanda();
      }
      catch (Exception e){
        Debug.error(this, e);
        return null;
      }
  }
}
