/*
 * Serves queries for communication-manager notifications. realizaAccion reads the process and
 * action codes from the request in iip and hands the call to one private query method, which
 * builds a new InfoProceso carrying the request's module and process, the rows found and any
 * messages. The notification queries read a filter map from the request's data slot 0 and fetch
 * rows through GestorComunicaciones. When a result has more than 500 rows they cut it and add a
 * LIMITE_REG_RESULT warning, and most of them then enrich the rows by collecting person, offer or
 * specialty codes and merging in rows from a second lookup. Tutor variants move tutor criteria out
 * of the notification filter and into the person lookup, and personaVisible gates searches by
 * document by querying the person and, outside tutor mode, rejecting confidential ones.
 */
package net.zalritra.gestorcom.comp;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;
import local.util.Debug;

import net.interfaces.InterfaceInfoProceso;
import net.interfaces.InterfaceOferta;
import net.interfaces.InterfacePersonaFisica;
import net.interfaces.InterfacePfsDemCan;
import net.zenremex.agenda.gestorcom.GestorComunicaciones;
import net.obj.InfoError;
import net.obj.InfoPfs;
import net.obj.InfoProceso;
import net.zalritra.util.UtilsServidor;
import net.zalritra.util.eecc.ConsultasPfs;
import net.zalritra.util.eecc.FactoriaErrores;
import net.util.StringUtils;

public class CompNotificaciones implements InterfacePfsDemCan,InterfaceOferta, InterfacePersonaFisica{
	
	/**
	 * Warning key added, with the value "S", to the result of any query that returned more than
	 * GES_COM_LIMITE_REG_RESULT_NUM rows.
	 */
	static String GES_COM_LIMITE_REG_RESULT_MSG = "LIMITE_REG_RESULT";
	/**
	 * Row threshold: a result of more than 500 rows is cut with subList(0, 499), so a 600-row
	 * result reaches the caller as 499 rows plus the warning. Both fields are static and not
	 * final, so a change made through one instance is seen by every other instance.
	 */
	static int GES_COM_LIMITE_REG_RESULT_NUM = 500;
	
	/**
	 * Request being served: it supplies the process and action codes, the module, and the filter
	 * map in data slot 0. The identifier and tutor methods remove keys from the map that
	 * getDatos(0) returns.
	 */
	InterfaceInfoProceso iip;
	/**
	 * User session, passed to every GestorComunicaciones lookup and used to build each InfoProceso
	 * and InfoError.
	 */
	InterfaceSesionUsuario isu;
	
	 /**
     * Logger para mostrar por log los errores.
     */
    org.apache.log4j.Logger myLog;    
	
    /**
     * Constructor de la clase.
     * 
     * @param iipI Información del proceso.
     * @param isuI User Session.
     */
    public CompNotificaciones(InterfaceInfoProceso iipI, InterfaceSesionUsuario isuI) {
    	myLog = org.apache.log4j.Logger.getLogger(this.getClass());
    	this.iip = iipI;
    	this.isu = isuI;
    }
    
	/**
	 * Routes on proceso, then on accion. The accion tests are separate ifs, but accion holds one
	 * value, so at most one branch runs. Both EG routes of the plain processes lead to
	 * getNotificacionesEG. The tutor processes use the Tutor variants except for OFE, which reuses
	 * getNotificacionesOfer, and GES_COM_CON_NOTI_AGE ignores accion. An unmatched pair returns
	 * null, and so does any exception; a null proceso, for example, throws NullPointerException in
	 * equals.
	 */
	public InterfaceInfoProceso realizaAccion() {
		InterfaceInfoProceso retorno = null;
		try {
			String proceso = iip.getProceso();
			String accion = iip.getAccion();
			if (Debug.isMensajeEnabled()) {
				Debug.mensaje(this, "Procesando petición para las " + "notificaciones del gestor de comunicaciones:" + proceso);
			}
			if (Debug.isMensajeEnabled()) {
				Debug.mensaje(this, "Procesando petición para las " + "notificaciones del gestor de comunicaciones:" + accion);
			}
			if (proceso.equals("GES_COM_CON_NOTI")) {
				if (accion.equals("DEM")) {
					retorno = this.getNotificacionesPers();
				} //fin if lstNotiPers
				if (accion.equals("OFE")) {
					retorno = this.getNotificacionesOfer();
				} // fin del if lstNotiOfe
				if (accion.equals("GET_IDS")) {
					retorno = this.getIdentificadores();
				} // fin del if getIdentificadores
				if (accion.equals("EG")) {
					retorno = this.getNotificacionesEG();
				} // fin del if lstNotiEG
				if (accion.equals("AUTO")) {
					retorno = this.getNotificacionesAuto();
				} // fin del if auto
			} else if (proceso.equals("GES_COM_CON_NOTI_DE")) {
				if (accion.equals("EG")) {
					retorno = this.getNotificacionesEG();
				} // fin del if lstNotiEG
			} // fin del else if GES_COM_CON_NOTI_DE
			// Separate if chain: proceso can equal only one of the names, so it does not matter
			// that this chain is not joined to the one above with else.
			if (proceso.equals("GES_COM_CON_NOTI_TUTOR")) {
				if (accion.equals("DEM")) {
					retorno = this.getNotificacionesPersTutor();
				} //fin if lstNotiPers
				if (accion.equals("OFE")) {
					retorno = this.getNotificacionesOfer();
				} // fin del if lstNotiOfe
				if (accion.equals("GET_IDS")) {
					retorno = this.getIdentificadoresTutor();
				} // fin del if getIdentificadores
				if (accion.equals("EG")) {
					retorno = this.getNotificacionesEGTutor();
				} // fin del if lstNotiEG
				if (accion.equals("AUTO")) {
					retorno = this.getNotificacionesAutoTutor();
				} // fin del if auto
			} else if (proceso.equals("GES_COM_CON_NOTI_DE_TUTOR")) {
				if (accion.equals("EG")) {
					retorno = this.getNotificacionesEGTutor();
				} // fin del if lstNotiEG
			} else if (proceso.equals("GES_COM_CON_NOTI_AGE")) {
				retorno = this.getNotificacionesAge();
			} // fin del else if Gestion Age
			if (myLog.isDebugEnabled()) {
				myLog.debug("Petición no válida para las " + "notificaciones del gestor de comunicaciones");
			}
		} // fin del try
		catch (Exception e) {
			Debug.error(this, e);
		} // fin del catch
		return retorno;
	} // fin del método realizaAccion
	
	/**
	 * Query, cap, person merge by PER_COD, then offer merge by CAM_GC_OFE_SEC. The offer merge
	 * takes retorno, the output of the person step, so the two steps must stay in this order.
	 */
	private InterfaceInfoProceso getNotificacionesPers() {
		InfoProceso ip = new InfoProceso(isu);
		ip.setModulo(iip.getModulo());
		ip.setProceso(iip.getProceso());
		List <Map<String,Object>> retorno=null; 
        List <Map<String,Object>> retorno2=null;
		try {
			if (Debug.isMensajeEnabled()) {
				Debug.mensaje(this, "entrando en getNotificacionesPers, iip = ", iip);
			}
			// The filter must be a Map in data slot 0; any other type throws ClassCastException,
			// which the catch below records as ERAGE0011.
			Map filtro = (Map) iip.getDatos(0);
			// A missing filter becomes an empty map, so the lookup gets an empty filter instead of
			// null.
			if (filtro == null){
				filtro = new HashMap();
            }
			GestorComunicaciones gc = new GestorComunicaciones();
			List datos = gc.getNotificacionesPers(filtro, iip.getModulo(), iip.getProceso(), 0, 0, isu);
			// Above 500 rows, a fresh InfoError holding the warning becomes ip's warning map, and
			// datos becomes a view of its first 499 rows because the end index of subList is
			// exclusive.
			if (datos != null && datos.size() > GES_COM_LIMITE_REG_RESULT_NUM) {
				InfoError oInfoError = new InfoError(isu);
		        oInfoError.addAdv(GES_COM_LIMITE_REG_RESULT_MSG, "S");
			    ip.setMapaMsgAdvertencias (oInfoError);
                datos = datos.subList(0, GES_COM_LIMITE_REG_RESULT_NUM - 1);
            }
			                              
            // Collects the PER_COD of each row. arrayList2orIncsv then turns that list into a
            // single value for the PER_COD key of the person filter.
            List<String> l_percod = UtilsServidor.listaMapasToLista(datos, "PER_COD");
            Map filtro_pers = new HashMap();
            
            if (l_percod !=null && l_percod.size() > 0 ){            
                  filtro_pers.put("PER_COD",UtilsServidor.arrayList2orIncsv(l_percod,"PER_COD"));            
                  List lPfs = gc.getDatosPersonaFisica(filtro_pers, 0, 0, isu);
                  if (lPfs != null && lPfs.size() > 0 ) {
                         // When the person lookup returns nothing, the rows go on without person
                         // data, as when they carry no person code. The same holds for the offer
                         // step below.
                         retorno = gc.completarDatosIdPfs(datos,lPfs,"PER_COD");
                  }//if2
                  else retorno=datos;
            }   //if1
            else {
            	// If the rows carry no person codes, they pass on without a merge.
            	retorno=datos;
            }
            
            // Offer codes come from the untruncated-then-truncated datos, not from retorno, so
            // they are collected even for rows that the person merge dropped.
            List<String> l_ofe_sec = UtilsServidor.listaMapasToLista(datos, "CAM_GC_OFE_SEC");
            Map filtro_ofe = new HashMap();
        		  	                   
            if (l_ofe_sec != null && l_ofe_sec.size() > 0 ){            
                  filtro_ofe.put("OFE_SEC", UtilsServidor.arrayList2orIncsv(l_ofe_sec, "OFE_SEC"));            
                  List lOfe = gc.ObtenerIdOferta(filtro_ofe, 0, 0,isu);
                  if (lOfe != null && lOfe.size() > 0 ){
                         // The offer rows are merged into the person-merged list, so retorno2
                         // carries both merges.
                         retorno2 = gc.completarTodosDatos(retorno,lOfe,"CAM_GC_OFE_SEC");
                  }//if3
                  else retorno2=retorno;
            }//if2
            else {
            	retorno2=retorno;
            }
            // Only retorno2 is added as data; a warning set by the cap travels in the same ip.
            ip.addDatos(retorno2);
		} // fin del try
		catch (Exception e) {
			Debug.error(this, e);
			// On an exception no rows are added and ERAGE0011 is recorded; a warning set before
			// the failure stays in ip.
			ip.getMapaMsgErrores().addError("ERAGE0011");
		}
		return ip;
	}

	/**
	 * Same steps as getNotificacionesPers, but the tutor criteria are kept out of the notification
	 * query and sent to the tutor person lookup, whose merge is completarDatosIdProtPfs.
	 */
	private InterfaceInfoProceso getNotificacionesPersTutor() {
		InfoProceso ip = new InfoProceso(isu);
		ip.setModulo(iip.getModulo());
		ip.setProceso(iip.getProceso());
		List <Map<String,Object>> retorno=null; 
        List <Map<String,Object>> retorno2=null;
		try {
			if (Debug.isMensajeEnabled()) {
				Debug.mensaje(this, "entrando en getNotificacionesPersTutor, iip = ", iip);
			}
			Map filtro = (Map) iip.getDatos(0);
			if (filtro == null){
				filtro = new HashMap();
            }
			GestorComunicaciones gc = new GestorComunicaciones();
			// los criterios de tutor son para la búsqueda de personas, no para la de envíos
			Map filtro_env = new HashMap(filtro);
			// Removing through keySet() deletes the four entries from filtro_env only.
			filtro_env.keySet().removeAll(Arrays.asList("CAM_PFS_COD_COL_PRO", "CAM_COD_ETG_CON_ESP", "CAM_CCAA_PFS_IND_CONF", "CAM_CRI_TUT_MEU_GESCOM_TUTOR"));
			List datos = gc.getNotificacionesPers(filtro_env, iip.getModulo(), iip.getProceso(), 0, 0, isu);
			if (datos != null && datos.size() > GES_COM_LIMITE_REG_RESULT_NUM) {
				InfoError oInfoError = new InfoError(isu);
		        oInfoError.addAdv(GES_COM_LIMITE_REG_RESULT_MSG, "S");
			    ip.setMapaMsgAdvertencias (oInfoError);
                datos = datos.subList(0, GES_COM_LIMITE_REG_RESULT_NUM - 1);
            }
			                              
            List<String> l_percod = UtilsServidor.listaMapasToLista(datos, "PER_COD");
            Map filtro_pers = new HashMap();
            
            if (l_percod !=null && l_percod.size() > 0 ){            
                  filtro_pers.put("PER_COD", UtilsServidor.arrayList2orIncsv(l_percod,"PER_COD"));
                  // The four tutor criteria are read from the untouched filtro. Absent ones are
                  // put as null values, so filtro_pers always holds all four keys.
                  filtro_pers.put("CAM_PFS_COD_COL_PRO",filtro.get("CAM_PFS_COD_COL_PRO"));
                  filtro_pers.put("CAM_COD_ETG_CON_ESP",filtro.get("CAM_COD_ETG_CON_ESP"));
                  filtro_pers.put("CAM_CCAA_PFS_IND_CONF",filtro.get("CAM_CCAA_PFS_IND_CONF"));
                  filtro_pers.put("CAM_CRI_TUT_MEU_GESCOM_TUTOR",filtro.get("CAM_CRI_TUT_MEU_GESCOM_TUTOR"));
                  List lPfs = gc.getDatosPersonaFisicaTutor(filtro_pers, 0, 0, isu);
                  if (lPfs != null && lPfs.size() > 0 ) {
                         retorno = gc.completarDatosIdProtPfs(datos,lPfs,"PER_COD");
                  }//if2
            }   //if1
            else {
            	retorno=datos;
            }
            
            // Offer step as in getNotificacionesPers: the codes are taken from datos and the merge
            // goes into retorno.
            List<String> l_ofe_sec = UtilsServidor.listaMapasToLista(datos, "CAM_GC_OFE_SEC");
            Map filtro_ofe = new HashMap();
        		  	                   
            if (l_ofe_sec != null && l_ofe_sec.size() > 0 ){            
                  filtro_ofe.put("OFE_SEC", UtilsServidor.arrayList2orIncsv(l_ofe_sec, "OFE_SEC"));            
                  List lOfe = gc.ObtenerIdOferta(filtro_ofe, 0, 0,isu);
                  if (lOfe != null && lOfe.size() > 0 ){
                         retorno2 = gc.completarTodosDatos(retorno,lOfe,"CAM_GC_OFE_SEC");
                  }//if3
                  else retorno2=retorno;
            }//if2
            else {
            	retorno2=retorno;
            }
            ip.addDatos(retorno2);
		} // fin del try
		catch (Exception e) {
			Debug.error(this, e);
			// Records the same ERAGE0011 as the non-tutor form.
			ip.getMapaMsgErrores().addError("ERAGE0011");
		}
		if (Debug.isMensajeEnabled()) {
			Debug.mensaje(this, "saliendo de getNotificacionesPersTutor, ip = ", ip);
		}
		return ip;
	}
	
	/**
	 * Notifications for offers: one query, the cap, then one merge of offer rows keyed by
	 * CAM_GC_OFE_SEC. This merge uses completarDatos, not the completarTodosDatos that the person
	 * paths use, and there is no person merge.
	 */
	private InterfaceInfoProceso getNotificacionesOfer() {
		InfoProceso ip = new InfoProceso(isu);
		ip.setModulo(iip.getModulo());
		ip.setProceso(iip.getProceso());
		List <Map<String,Object>> retorno = null;
		try {
			if (Debug.isMensajeEnabled()) {
				Debug.mensaje(this, "entrando en getNotificacionesOfer, iip = ", iip);
			}
			Map filtro = (Map) iip.getDatos(0);
			if (filtro == null){
				filtro = new HashMap();
            }			
			GestorComunicaciones gc = new GestorComunicaciones();
			List datos = gc.getNotificacionesOfer(filtro, iip.getModulo(), iip.getProceso(), 0, 0, isu);
				
			// Same 500-row cap and 499-row cut as the other queries.
			if (datos != null && datos.size() > GES_COM_LIMITE_REG_RESULT_NUM) {
				InfoError oInfoError = new InfoError(isu);
		        oInfoError.addAdv(GES_COM_LIMITE_REG_RESULT_MSG, "S");
			    ip.setMapaMsgAdvertencias (oInfoError);
                datos = datos.subList(0, GES_COM_LIMITE_REG_RESULT_NUM - 1);
            }
				
			if (Debug.isMensajeEnabled()){
			 Debug.mensaje(this, "Notificaciones para oferta:", datos);
            }
				
			List<String> l_ofe_sec = UtilsServidor.listaMapasToLista(datos, "CAM_GC_OFE_SEC");
            Map filtro_ofe = new HashMap();
        		  	                   
            if (l_ofe_sec != null && l_ofe_sec.size() > 0 ){            
                  filtro_ofe.put("OFE_SEC",UtilsServidor.arrayList2orIncsv(l_ofe_sec, "OFE_SEC"));            
                  List lOfe = gc.ObtenerIdOferta(filtro_ofe, 0, 0,isu);
                  if (lOfe != null && lOfe.size() > 0 ){
                         // Offer notifications need only the offer merge; if it finds no offers,
                         // the rows go on without offer data.
                         retorno = gc.completarDatos(datos,lOfe,"CAM_GC_OFE_SEC");
                  }//if2
                  else retorno=datos;
            }//if1
            else{
            	retorno=datos;
            }
            if (Debug.isMensajeEnabled()) {
				Debug.mensaje(this, "Notificaciones de oferta:", retorno);
			}
            ip.addDatos(retorno);
		} // fin del try
		catch (Exception e) {
			Debug.error(this, e);
			// Records ERAGE0012, where the other notification queries record ERAGE0011.
			ip.getMapaMsgErrores().addError("ERAGE0012");
		}
		if (Debug.isMensajeEnabled()) {
			Debug.mensaje(this, "saliendo de getNotificacionesOfer, ip = ", ip);
		}
		return ip;
	}

	/**
	 * Turns a document (type, number, letter) given in the filter into a PER_COD filter fragment
	 * for the caller. The result is a map that is added even when empty; it is filled only when
	 * the person is visible and found.
	 */
	private InterfaceInfoProceso getIdentificadores() {        
		InfoProceso ip = new InfoProceso(isu);
        Map retorno = new HashMap();
        ip.setModulo(iip.getModulo());
		ip.setProceso(iip.getProceso());
        try {
             if (Debug.isMensajeEnabled()) {
                 Debug.mensaje(this, "entrando en getIdentificadores, iip = ", iip);
             }
             Map filtro = (Map) iip.getDatos(0);
             if (Debug.isMensajeEnabled()) {
                 Debug.mensaje(this, "datos llegan al servidor:", filtro);
             }
             if (filtro == null){
            	 filtro = new HashMap();
             }
             
             Map filtro_pfs = new HashMap();
             // All three document parts must be non-null. They are moved, not copied, so the
             // request's filter no longer holds them afterwards.
             if (filtro.get("CAM_PFS_TIP_DOC") != null &&
                 filtro.get("CAM_PFS_NUM_DOC") != null &&
                 filtro.get("CAM_PFS_LET_DOC") != null) {
                  filtro_pfs.put("CAM_PFS_TIP_DOC",filtro.get("CAM_PFS_TIP_DOC")); // Tipo de documento
                  filtro_pfs.put("CAM_PFS_NUM_DOC",filtro.get("CAM_PFS_NUM_DOC")); // Número de documento
                  filtro_pfs.put("CAM_PFS_LET_DOC",filtro.get("CAM_PFS_LET_DOC"));
                  filtro.remove("CAM_PFS_TIP_DOC");
                  filtro.remove("CAM_PFS_NUM_DOC");
                  filtro.remove("CAM_PFS_LET_DOC");
             } //if
             GestorComunicaciones gc = new GestorComunicaciones();
             
             // True only when the block above ran, because filtro_pfs starts empty.
             if ( (filtro_pfs.containsKey("CAM_PFS_TIP_DOC") &&
                   filtro_pfs.containsKey("CAM_PFS_NUM_DOC") &&
                   filtro_pfs.containsKey("CAM_PFS_LET_DOC"))){
            	 
            	 // Non-tutor mode: for a confidential person this returns false, and
            	 // personaVisible has already put its errors into ip.
            	 boolean pfNoProtegida = personaVisible(ip, filtro_pfs, false);
                  
            	 // Not visible: only a debug line is written, and the map stays empty.
            	 if (!pfNoProtegida){
            		 if (myLog.isDebugEnabled()){
            			 myLog.debug("PFS_VVG_NO_VISIBLE");
            		 }
            	 }
            	 else {
                  List lPfs = gc.getDatosPersonaFisica(filtro_pfs, 0, 0, isu);
                  // No person found: IRAGE0003 goes into the error map and the map stays empty.
                  if (lPfs == null || lPfs.size() == 0 ) {
                        ip.getMapaMsgErrores().addError("IRAGE0003");
                  }//if
                  else {
                        // Only the first matching row is used, and any further rows are ignored.
                        Map mPfs = (Map) lPfs.get(0);
                        // Builds an equality fragment from the code; for example, PER_COD 123
                        // becomes " ='123'".
                        retorno.put("PER_COD", " ='" + mPfs.get("PER_COD") + "'");
                  }//else
            	 }//else
             }//if
             if (filtro.containsKey("CAM_OFE_COD_AUT") && // Código Autonomia (ofertas)
                 filtro.containsKey("CAM_OFE_ANO_REG") && // Año Registro (ofertas)
                 filtro.containsKey("CAM_OFE_NUM_SEC")) {// Número Secuencial (ofertas)
             } //if
             if (Debug.isMensajeEnabled()) {
                   Debug.mensaje(this, "Datos de retorno:", retorno);
			 }
             // Added whether or not PER_COD was set, so the caller gets one data entry unless an
             // exception was thrown.
             ip.addDatos(retorno);                  
       } //try
       catch (Exception e) {
             Debug.error(this, e);
			 ip.getMapaMsgErrores().addError("ERAGE0013");
       } //catch
       return ip;
	}
	
	/**
	 * Tutor form of getIdentificadores. Beside the document it accepts tutor criteria, runs the
	 * tutor person lookup and returns the PER_COD of every matching row as one filter value, not
	 * just the first row's code.
	 */
	private InterfaceInfoProceso getIdentificadoresTutor() {        
		InfoProceso ip = new InfoProceso(isu);
        ip.setModulo(iip.getModulo());
		ip.setProceso(iip.getProceso());
		Map retorno = new HashMap();
        try {
             if (Debug.isMensajeEnabled()) {
                 Debug.mensaje(this, "entrando en getIdentificadoresTutor, iip = ", iip);
             }
             Map filtro = (Map) iip.getDatos(0);
             if (Debug.isMensajeEnabled()) {
                 Debug.mensaje(this, "datos llegan al servidor:", filtro);
             }
             if (filtro == null){
            	 filtro = new HashMap();
             }
             
             Map filtro_pfs = new HashMap();
             if (filtro.get("CAM_PFS_TIP_DOC") != null &&
                 filtro.get("CAM_PFS_NUM_DOC") != null &&
                 filtro.get("CAM_PFS_LET_DOC") != null) {
                  filtro_pfs.put("CAM_PFS_TIP_DOC",filtro.get("CAM_PFS_TIP_DOC")); // Tipo de documento
                  filtro_pfs.put("CAM_PFS_NUM_DOC",filtro.get("CAM_PFS_NUM_DOC")); // Número de documento
                  filtro_pfs.put("CAM_PFS_LET_DOC",filtro.get("CAM_PFS_LET_DOC"));
                  filtro.remove("CAM_PFS_TIP_DOC");
                  filtro.remove("CAM_PFS_NUM_DOC");
                  filtro.remove("CAM_PFS_LET_DOC");
                  
                  // Tutor mode skips the confidentiality test. A false result means the person
                  // query threw or left errors in ip, and the method then returns ip with no data
                  // entry.
                  boolean  pfNoProtegida= personaVisible(ip, filtro_pfs);
                  if (!pfNoProtegida){
            		 return ip;
            	  }
             } //if
             
             // Any one of these triggers the move: the first two criteria when non-null,
             // CAM_CCAA_PFS_IND_CONF when merely present (even as null), and the tutor flag only
             // when it equals "S". All four keys are then moved together, whether their values are
             // null or not.
             if (filtro.get("CAM_PFS_COD_COL_PRO") != null ||
            	 filtro.get("CAM_COD_ETG_CON_ESP") != null ||
 	             filtro.containsKey("CAM_CCAA_PFS_IND_CONF")|| 
 	             StringUtils.areStringsEqual("S",(String)filtro.get("CAM_CRI_TUT_MEU_GESCOM_TUTOR"))){
            	 filtro_pfs.put("CAM_PFS_COD_COL_PRO",filtro.get("CAM_PFS_COD_COL_PRO"));
                 filtro_pfs.put("CAM_COD_ETG_CON_ESP",filtro.get("CAM_COD_ETG_CON_ESP"));
                 filtro_pfs.put("CAM_CCAA_PFS_IND_CONF",filtro.get("CAM_CCAA_PFS_IND_CONF"));
                 filtro_pfs.put("CAM_CRI_TUT_MEU_GESCOM_TUTOR",filtro.get("CAM_CRI_TUT_MEU_GESCOM_TUTOR"));
                 filtro.remove("CAM_PFS_COD_COL_PRO");
                 filtro.remove("CAM_COD_ETG_CON_ESP");
                 filtro.remove("CAM_CCAA_PFS_IND_CONF");
                 filtro.remove("CAM_CRI_TUT_MEU_GESCOM_TUTOR");
             } //if
             
             GestorComunicaciones gc = new GestorComunicaciones();
             // The tutor lookup runs only if a document or the tutor criteria were moved; with
             // neither, the map stays empty.
             if ( (filtro_pfs.containsKey("CAM_PFS_TIP_DOC") &&
                   filtro_pfs.containsKey("CAM_PFS_NUM_DOC") &&
                   filtro_pfs.containsKey("CAM_PFS_LET_DOC")) || 
                   filtro_pfs.containsKey("CAM_PFS_COD_COL_PRO") ||
                   filtro_pfs.containsKey("CAM_COD_ETG_CON_ESP") ||
                   filtro_pfs.containsKey("CAM_CCAA_PFS_IND_CONF") || 
                   filtro_pfs.containsKey("CAM_CRI_TUT_MEU_GESCOM_TUTOR") ){
            	 
                  List lPfs = gc.getDatosPersonaFisicaTutor(filtro_pfs, 0, 0, isu);
                  
                  // No tutor match with a document given: a plain lookup by the document alone
                  // separates two cases. A person found only by that plain lookup gets
                  // PFS_NO_COLE_PROT as an error; a person found by neither lookup gets IRAGE0003
                  // as an informative message. With no document given, nothing is recorded.
                  if (lPfs == null || lPfs.size() == 0 ) {
                     try{                    	 
                    	 if (filtro_pfs.containsKey("CAM_PFS_TIP_DOC") &&
                             filtro_pfs.containsKey("CAM_PFS_NUM_DOC") &&
                             filtro_pfs.containsKey("CAM_PFS_LET_DOC")){
                    		 
                    		Map filtro1 = new HashMap();
                    	    filtro1.put("CAM_PFS_TIP_DOC",filtro_pfs.get("CAM_PFS_TIP_DOC"));
                        	filtro1.put("CAM_PFS_NUM_DOC",filtro_pfs.get("CAM_PFS_NUM_DOC"));
                        	filtro1.put("CAM_PFS_LET_DOC",filtro_pfs.get("CAM_PFS_LET_DOC"));
                        	
                        List lPfs_notut = gc.getDatosPersonaFisica(filtro1, 0, 0, isu);
                        
	                        if(lPfs_notut!= null && lPfs_notut.size() != 0 ){
	                        	String error =UtilsServidor.getErrorPantalla("PFS_NO_COLE_PROT", ip, null);
	                        	ip.getMapaMsgErrores().addError(error);
	                        }
	                        else{
	                        	ip.getMapaMsgInformativos().addError("IRAGE0003");
	                        }
                    	 }//if
                      }//try
                      catch (Exception e) {
                         Debug.error(this, e);
                         ip.getMapaMsgErrores().addError("IRAGE0017");
                      }//catch                    	                      
                  }//if
                  else {
                	      // The code of every matching row is kept and joined by arrayList2orIncsv
                	      // into one PER_COD filter value.
                	      List l_percod = UtilsServidor.listaMapasToLista(lPfs,"PER_COD");
	                      retorno.put("PER_COD", UtilsServidor.arrayList2orIncsv(l_percod, "PER_COD"));
                  }//else
             }//if                     
             if (filtro.containsKey("CAM_OFE_COD_AUT") && // Código Autonomia (ofertas)
                 filtro.containsKey("CAM_OFE_ANO_REG") && // Año Registro (ofertas)
                 filtro.containsKey("CAM_OFE_NUM_SEC")) {// Número Secuencial (ofertas)
             } //if
             if (Debug.isMensajeEnabled()) {
            	 Debug.mensaje(this, "Datos de retorno:", retorno);
			 }
             ip.addDatos(retorno);                  
       } //try
       catch (Exception e) {
             Debug.error(this, e);
			 ip.getMapaMsgErrores().addError("ERAGE0013");
       } //catch
       if (Debug.isMensajeEnabled()) {
			Debug.mensaje(this, "saliendo de getIdentificadoresTutor, ip = ", ip);
		}
       return ip;
	}
	
	/**
	 * Notifications with specialty data: query, cap, a person merge as in getNotificacionesPers,
	 * then a merge keyed by CAM_ETG_ID with the code and name rows from ObtenerCodYNomEtg.
	 */
	private InterfaceInfoProceso getNotificacionesEG() {
		InfoProceso ip = new InfoProceso(isu);
		ip.setModulo(iip.getModulo());
		ip.setProceso(iip.getProceso());
		List retorno = null; 
        List retorno2 = null;
		
		try {
			if (Debug.isMensajeEnabled()) {
				Debug.mensaje(this, "entrando en getNotificacionesEG, iip = ", iip);
			}
			Map filtro = (Map) iip.getDatos(0);
			if (filtro == null){
				filtro = new HashMap();
            }
			GestorComunicaciones gc = new GestorComunicaciones();  //crear la instancia
			// The process passed is always GES_COM_CON_NOTI_DE, whichever of the two EG routes in
			// realizaAccion led here.
			List datos= gc.getNotificacionesEG(filtro, iip.getModulo(), "GES_COM_CON_NOTI_DE", 0, 0, isu);
			// With null or no rows every step is skipped, retorno2 stays null, and that null is
			// what addDatos receives.
			if (datos != null && datos.size() > 0) {            		
				
            	if ( datos.size() > GES_COM_LIMITE_REG_RESULT_NUM ){
            		InfoError oInfoError = new InfoError(isu);
            		oInfoError.addAdv(GES_COM_LIMITE_REG_RESULT_MSG, "S");
            		ip.setMapaMsgAdvertencias (oInfoError);
                    datos = datos.subList(0,GES_COM_LIMITE_REG_RESULT_NUM-1);
                }
            	
            	if (Debug.isMensajeEnabled()) {
 				  Debug.mensaje(this, " getNotificacionesEG, datos = ", datos);
 			    }
            	
            	List<String> l_percod = UtilsServidor.listaMapasToLista(datos, "PER_COD");
            	Map filtro_pers = new HashMap();
  		  	
            	if(l_percod !=null && l_percod.size() > 0 ){            		
            		
            		filtro_pers.put("PER_COD",UtilsServidor.arrayList2orIncsv(l_percod,"PER_COD"));
	  		  		  		                    
	  		  		List lPfs = gc.getDatosPersonaFisica(filtro_pers,0,0,isu);
	  		  		   if(lPfs != null && lPfs.size() > 0){
	  		  			    if (Debug.isMensajeEnabled()) {
	  		  	 			  Debug.mensaje(this, " getNotificacionesEG, voy a completarDatosIdPfs", lPfs);
	  		  	 		    }
	  		  		            retorno =  gc.completarDatosIdPfs(datos,lPfs,"PER_COD");	  		  		   		  		      		  		  		              
	  		  		 }//if2
	  		  		 else retorno = datos;
	  		    }//if1
	  		    else{
	  		    	    retorno = datos;
	  		    }
	  		  	
            	if (Debug.isMensajeEnabled()) {
       			  Debug.mensaje(this, " getNotificacionesEG, retorno = ", retorno);
       		    }
            	
            	// The specialty IDs are read from datos, while the merge below takes retorno, the
            	// person-merged list.
            	List<String> l_etg_id = UtilsServidor.listaMapasToLista(datos, "CAM_ETG_ID");
            	Map filtro_etg = new HashMap();
            	
            	if (l_etg_id != null && l_etg_id.size() > 0 ){
                    filtro_etg.put("ETG_ID",UtilsServidor.arrayList2orIncsv(l_etg_id, "ETG_ID"));
                    
                    // Obtener denominación especialidad relacionada con el ID especialidad
                    List lEtg = gc.ObtenerCodYNomEtg(filtro_etg, 0, 0,isu);
                    
                    if (Debug.isMensajeEnabled()) {
           			  Debug.mensaje(this, " getNotificacionesEG, lEtg = ", lEtg);
           		    }
            		
                    if(lEtg != null && lEtg.size() > 0){
                    	if (Debug.isMensajeEnabled()) {
               			  Debug.mensaje(this, " getNotificacionesEG, retorno2 antes de añadir retorno = ", retorno2);
               		    }
                          // If the specialty lookup returns nothing, the rows go on without
                          // specialty data.
                          retorno2 = gc.completarTodosDatos(retorno,lEtg,"CAM_ETG_ID");
                    }
                    else retorno2=retorno;
                    
            	}
            	else{
            		retorno2=retorno;
            	}
			} // fin del if comprobando que la búsqueda ha devuelto algo
			if (Debug.isMensajeEnabled()) {
			  Debug.mensaje(this, " getNotificacionesEG, retorno2 = ", retorno2);
		    }
			ip.addDatos(retorno2);
		} // fin del try
		catch (Exception e) {
			Debug.error(this, e);
			// Same error code as the other notification queries.
			ip.getMapaMsgErrores().addError("ERAGE0011");
		} // fin del catch
		return ip;
	}
	
	/**
	 * Tutor form of getNotificacionesEG: the same steps, run with the GES_COM_CON_NOTI_DE_TUTOR
	 * process, the tutor person lookup and completarDatosIdProtPfs.
	 */
	private InterfaceInfoProceso getNotificacionesEGTutor() {
		InfoProceso ip = new InfoProceso(isu);
		ip.setModulo(iip.getModulo());
		ip.setProceso(iip.getProceso());
		List retorno = null; 
        List retorno2 = null;
		
		try {
			if (Debug.isMensajeEnabled()) {
				Debug.mensaje(this, "entrando en getNotificacionesEGTutor, iip = ", iip);
			}
			Map filtro = (Map) iip.getDatos(0);
			if (filtro == null){
				filtro = new HashMap();
            }
			GestorComunicaciones gc = new GestorComunicaciones();  //crear la instancia
			// The tutor process name is fixed here, as the plain one is in getNotificacionesEG.
			List datos= gc.getNotificacionesEG(filtro, iip.getModulo(), "GES_COM_CON_NOTI_DE_TUTOR", 0, 0, isu);
			if (datos != null && datos.size() > 0) {            		
				
            	if ( datos.size() > GES_COM_LIMITE_REG_RESULT_NUM ){
            		InfoError oInfoError = new InfoError(isu);
            		oInfoError.addAdv(GES_COM_LIMITE_REG_RESULT_MSG, "S");
            		ip.setMapaMsgAdvertencias (oInfoError);
                    datos = datos.subList(0,GES_COM_LIMITE_REG_RESULT_NUM-1);
                }
            	
            	if (Debug.isMensajeEnabled()) {
 				  Debug.mensaje(this, " getNotificacionesEGTutor, datos = ", datos);
 			    }
            	
            	List<String> l_percod = UtilsServidor.listaMapasToLista(datos, "PER_COD");
            	Map filtro_pers = new HashMap();
  		  	
            	if(l_percod !=null && l_percod.size() > 0 ){            		
            		
            		// Only PER_COD goes into this filter; unlike getNotificacionesPersTutor, no
            		// tutor criteria are added to the person lookup.
            		filtro_pers.put("PER_COD",UtilsServidor.arrayList2orIncsv(l_percod,"PER_COD"));
	  		  		  		                    
	  		  		List lPfs = gc.getDatosPersonaFisicaTutor(filtro_pers,0,0,isu);
	  		  		   if(lPfs != null && lPfs.size() > 0){
	  		  			    if (Debug.isMensajeEnabled()) {
	  		  	 			  Debug.mensaje(this, " getNotificacionesEGTutor, voy a completarDatosIdPfs", lPfs);
	  		  	 		    }
	  		  		            retorno =  gc.completarDatosIdProtPfs(datos,lPfs,"PER_COD");	  		  		   		  		      		  		  		              
	  		  		 }//if2
	  		    }//if1
	  		    else{
	  		    	    retorno = datos;
	  		    }
	  		  	
            	if (Debug.isMensajeEnabled()) {
       			  Debug.mensaje(this, " getNotificacionesEGTutor, retorno = ", retorno);
       		    }
            	
            	// Specialty step as in getNotificacionesEG.
            	List<String> l_etg_id = UtilsServidor.listaMapasToLista(datos, "CAM_ETG_ID");
            	Map filtro_etg = new HashMap();
            	
            	if (l_etg_id != null && l_etg_id.size() > 0 ){
                    filtro_etg.put("ETG_ID",UtilsServidor.arrayList2orIncsv(l_etg_id, "ETG_ID"));
                    
                    // Obtener denominación especialidad relacionada con el ID especialidad
                    List lEtg = gc.ObtenerCodYNomEtg(filtro_etg, 0, 0,isu);
                    
                    if (Debug.isMensajeEnabled()) {
           			  Debug.mensaje(this, " getNotificacionesEGTutor, lEtg = ", lEtg);
           		    }
            		
                    if(lEtg != null && lEtg.size() > 0){
                    	if (Debug.isMensajeEnabled()) {
               			  Debug.mensaje(this, " getNotificacionesEGTutor, retorno2 antes de añadir retorno = ", retorno2);
               		    }
                          retorno2 = gc.completarTodosDatos(retorno,lEtg,"CAM_ETG_ID");
                    }
                    else retorno2=retorno;
                    
            	}
            	else{
            		retorno2=retorno;
            	}
			} // fin del if comprobando que la búsqueda ha devuelto algo
			if (Debug.isMensajeEnabled()) {
			  Debug.mensaje(this, " getNotificacionesEGTutor, retorno2 = ", retorno2);
		    }
			ip.addDatos(retorno2);
		} // fin del try
		catch (Exception e) {
			Debug.error(this, e);
			ip.getMapaMsgErrores().addError("ERAGE0011");
		} // fin del catch
		if (Debug.isMensajeEnabled()) {
			Debug.mensaje(this, "saliendo de getNotificacionesEGTutor, ip = ", ip);
		}
		return ip;
	}
	
	/**
	 * Checks that any person named by document is visible, then runs the automatic-notification
	 * query with the whole filter and returns its rows capped, with no merge. When the person is
	 * not visible, no data entry is added and the caller gets the errors from personaVisible.
	 */
	private InterfaceInfoProceso getNotificacionesAuto(){
		InfoProceso ip = new InfoProceso(isu);
		ip.setModulo(iip.getModulo());
		ip.setProceso(iip.getProceso());
		try {
			if (Debug.isMensajeEnabled()) {
				Debug.mensaje(this, "entrando en getNotificacionesAuto, iip = ", iip);
			}
			Map filtro = (Map) iip.getDatos(0);
			if (filtro == null){
				filtro = new HashMap();
            }
			GestorComunicaciones gc = new GestorComunicaciones();
			
			// Non-tutor mode, so a confidential person blocks the query; without a document in the
			// filter this is always true.
			boolean pfNoProtegida= personaVisible(ip, filtro, false);
				
			if(pfNoProtegida) {			
				List datos = gc.getNotificacionesAuto(filtro, iip.getModulo(), iip.getProceso(), 
	                                              0, 0, isu);
				if (datos != null && datos.size() > GES_COM_LIMITE_REG_RESULT_NUM) {
					InfoError oInfoError = new InfoError(isu);
			        oInfoError.addAdv(GES_COM_LIMITE_REG_RESULT_MSG, "S");
				    ip.setMapaMsgAdvertencias (oInfoError);
					
					datos = datos.subList(0, GES_COM_LIMITE_REG_RESULT_NUM - 1);
				}
				ip.addDatos(datos);
			}//if
		} // fin del try
		catch (Exception e) {
			Debug.error(this, e);
			ip.getMapaMsgErrores().addError("ERAGE0011");
		} // fin del catch
		return ip;
	} // fin del método privado getNotificacionesAuto
	
	/**
	 * Tutor form of getNotificacionesAuto. The tutor criteria are moved out of filtro before the
	 * notification query, and a document that matches a person only in the plain lookup ends the
	 * call with PFS_NO_COLE_PROT. Otherwise the rows are queried, capped and merged with tutor
	 * person data looked up by document and tutor criteria.
	 */
	private InterfaceInfoProceso getNotificacionesAutoTutor(){
		InfoProceso ip = new InfoProceso(isu);
		ip.setModulo(iip.getModulo());
		ip.setProceso(iip.getProceso());
		try {
			if (Debug.isMensajeEnabled()) {
				Debug.mensaje(this, "entrando en getNotificacionesAutoTutor, iip = ", iip);
			}
			Map filtro = (Map) iip.getDatos(0);
			if (filtro == null){
				filtro = new HashMap();
            }
			GestorComunicaciones gc = new GestorComunicaciones();
			
			// Tutor mode, so confidentiality is not tested here; only a person query that throws
			// or leaves errors returns false.
			boolean pfNoProtegida= personaVisible(ip, filtro);
			
			if(pfNoProtegida) {
				
				List retorno = null;
				Map filtro_pfs = new HashMap();
				
				// Moved unconditionally, so filtro_pfs always has this key, possibly with a null
				// value.
				filtro_pfs.put("CAM_CCAA_PFS_IND_CONF",filtro.get("CAM_CCAA_PFS_IND_CONF"));
				filtro.remove("CAM_CCAA_PFS_IND_CONF");
				
				if (filtro.get("CAM_PFS_COD_COL_PRO")!=null){
					filtro_pfs.put("CAM_PFS_COD_COL_PRO",filtro.get("CAM_PFS_COD_COL_PRO"));
					filtro.remove("CAM_PFS_COD_COL_PRO");
				}
				
				if (filtro.get("CAM_COD_ETG_CON_ESP")!=null){
					filtro_pfs.put("CAM_COD_ETG_CON_ESP",filtro.get("CAM_COD_ETG_CON_ESP"));
					filtro.remove("CAM_COD_ETG_CON_ESP");
				}
				
				// Only the literal " ='null'" form is removed; any other value of this key stays
				// in the filter for the query.
				if(" ='null'".equals(filtro.get("CCAA_PER_IND_CON"))) {
					filtro.remove("CCAA_PER_IND_CON");
				}
				
				if (filtro.get("CAM_CRI_TUT_MEU_GESCOM_TUTOR")!=null){
					filtro_pfs.put("CAM_CRI_TUT_MEU_GESCOM_TUTOR",filtro.get("CAM_CRI_TUT_MEU_GESCOM_TUTOR"));
					filtro.remove("CAM_CRI_TUT_MEU_GESCOM_TUTOR");
				}
				
				
				// Document pre-check done while the document keys are still in filtro; they stay
				// there, so the notification query also sees them.
				if ( filtro.containsKey("CAM_PFS_TIP_DOC") && 
					 filtro.containsKey("CAM_PFS_NUM_DOC") &&
					 filtro.containsKey("CAM_PFS_LET_DOC")){
					
					 Map filtro1 = new HashMap();
					 filtro1.put("CAM_PFS_TIP_DOC",filtro.get("CAM_PFS_TIP_DOC"));
					 filtro1.put("CAM_PFS_NUM_DOC",filtro.get("CAM_PFS_NUM_DOC"));
					 filtro1.put("CAM_PFS_LET_DOC",filtro.get("CAM_PFS_LET_DOC"));
					 
					 // A copy is passed, so filtro1 reaches the plain lookup below unchanged
					 // whatever the tutor lookup does with its map.
					 List lPfs =  gc.getDatosPersonaFisicaTutor(new HashMap(filtro1), 0, 0, isu);					 
					 if (lPfs == null || lPfs.isEmpty()){
						 
						 List lPfsNoTutor =  gc.getDatosPersonaFisica(filtro1, 0, 0, isu);
						 // The person exists but the tutor lookup does not find it: the screen
						 // error is added and ip is returned with no data. If neither lookup finds
						 // the person, the method goes on.
						 if ( lPfsNoTutor!= null && !lPfsNoTutor.isEmpty()){
							 String  error =  UtilsServidor.getErrorPantalla("PFS_NO_COLE_PROT", ip, null);
							 ip.getMapaMsgErrores().addError(error);
							 return ip;
						 }
					 } 
				}
				
				// filtro still holds the document keys, but not the tutor criteria moved above.
				List datos = gc.getNotificacionesAuto(filtro, iip.getModulo(), iip.getProceso(), 
                        0, 0, isu);
				
				if (Debug.isMensajeEnabled()) {
					 Debug.mensaje(this, " en getNotificacionesAutoTutor, datos = ", datos);
				}
				
				 if(datos != null && datos.size()!=0){
					 						 				
					 if (datos.size() > GES_COM_LIMITE_REG_RESULT_NUM) {
						 InfoError oInfoError = new InfoError(isu);
				         oInfoError.addAdv(GES_COM_LIMITE_REG_RESULT_MSG, "S");
					     ip.setMapaMsgAdvertencias (oInfoError);
						
						 datos = datos.subList(0, GES_COM_LIMITE_REG_RESULT_NUM - 1);
					 }
					 					 
					 // The document is moved only now, after the notification query has used it,
					 // so that the person lookup below combines it with the tutor criteria.
					 if (filtro.get("CAM_PFS_TIP_DOC") != null &&
					     filtro.get("CAM_PFS_NUM_DOC") != null &&
					     filtro.get("CAM_PFS_LET_DOC") != null) {
					         filtro_pfs.put("CAM_PFS_TIP_DOC",filtro.get("CAM_PFS_TIP_DOC")); // Tipo de documento
					         filtro_pfs.put("CAM_PFS_NUM_DOC",filtro.get("CAM_PFS_NUM_DOC")); // Número de documento
					         filtro_pfs.put("CAM_PFS_LET_DOC",filtro.get("CAM_PFS_LET_DOC"));
					         filtro.remove("CAM_PFS_TIP_DOC");
					         filtro.remove("CAM_PFS_NUM_DOC");
					         filtro.remove("CAM_PFS_LET_DOC");
					 } //if
					 
					
					 
					 // filtro_pfs always holds CAM_CCAA_PFS_IND_CONF, put above even as null, so
					 // this test always passes and the tutor lookup runs whenever rows exist.
					 if ( (filtro_pfs.containsKey("CAM_PFS_TIP_DOC") &&
					           filtro_pfs.containsKey("CAM_PFS_NUM_DOC") &&
					           filtro_pfs.containsKey("CAM_PFS_LET_DOC")) || 
					             filtro_pfs.containsKey("CAM_PFS_COD_COL_PRO") ||
					             filtro_pfs.containsKey("CAM_COD_ETG_CON_ESP") ||
					             filtro_pfs.containsKey("CAM_CCAA_PFS_IND_CONF") || 
					             filtro_pfs.containsKey("CAM_CRI_TUT_MEU_GESCOM_TUTOR")){					 	
					
						 List lPfs = gc.getDatosPersonaFisicaTutor(filtro_pfs, 0, 0, isu);
						 
					     if (lPfs != null && lPfs.size() != 0){		 
						 				
							 retorno = gc.completarDatosIdProtPfs(datos,lPfs,"PER_COD");
					
						 }else{
							 // No tutor match: IRAGE0003 goes into the error map, yet the rows are
							 // still returned without a merge.
							 ip.getMapaMsgErrores().addError("IRAGE0003");
							 retorno=datos;
						 }
					 }
				 }else{
					 // Null or empty rows are passed on as they are.
					 retorno=datos;
				 }					 				
				 ip.addDatos(retorno);
			}
		} // fin del try
		catch (Exception e) {
			Debug.error(this, e);
			ip.getMapaMsgErrores().addError("ERAGE0011");
		} // fin del catch
		if (Debug.isMensajeEnabled()) {
			Debug.mensaje(this, "saliendo de getNotificacionesAutoTutor, ip = ", ip);
		}
		return ip;
	} // fin del método privado getNotificacionesAutoTutor
	
	/**
	 * Runs one query through getNotificacionesAge with the request's filter, module and process.
	 * The rows are capped like the other queries but not merged.
	 */
	private InterfaceInfoProceso getNotificacionesAge(){
		InfoProceso ip = new InfoProceso(isu);
		ip.setModulo(iip.getModulo());
		ip.setProceso(iip.getProceso());
		try {
			if (Debug.isMensajeEnabled()) {
				Debug.mensaje(this, "entrando en getNotificacionesPers, iip = ", iip);
			}
			Map mFiltros = (Map) iip.getDatos(0);
			if (mFiltros == null){
				mFiltros = new HashMap();
            }
			GestorComunicaciones oGestCom = new GestorComunicaciones();
			List lDatos = oGestCom.getNotificacionesAge(mFiltros, iip.getModulo(), iip.getProceso(), 0, 0, isu);
			
			// The null check guards the cap; a null list skips it.
			if (lDatos != null){
				if ( lDatos.size() > GES_COM_LIMITE_REG_RESULT_NUM ){
					InfoError oInfoError = new InfoError(isu);
				    oInfoError.addAdv(GES_COM_LIMITE_REG_RESULT_MSG, "S");
					ip.setMapaMsgAdvertencias (oInfoError);
	                lDatos = lDatos.subList(0,GES_COM_LIMITE_REG_RESULT_NUM-1);
                }
			}
			// lDatos is added as it is.
			ip.addDatos(lDatos);
		} // fin del try
		catch (Exception e) {
			// Errors here are only logged when message logging is on; the error code is the one
			// of the other lookups.
			if (Debug.isMensajeEnabled()) {
				Debug.mensaje(this, "saliendo de getNotificacionesAutoTutor, ip = ", ip);
			}
			ip.getMapaMsgErrores().addError("ERAGE0011");
		} // fin del catch
		return ip;
	}
	
	/**
	 * The two-argument form is tutor mode, in which the confidentiality test is skipped.
	 */
	private boolean personaVisible(InterfaceInfoProceso ip, Map filtro) {
		return personaVisible(ip,filtro,true);
	}
	
	// Comprueba si la persona indicada en los datos de búsqueda es visible,
	// consultando sus datos de persona física
	private boolean personaVisible (InterfaceInfoProceso ip, Map filtro, boolean isProcTutors){
		// Returns true when the filter has no full document, or when the person query succeeds
		// without errors and, outside tutor mode, the person is not confidential. Otherwise it
		// returns false; in the confidential case it first adds PFS_VVG_NO_VISIBLE through
		// FactoriaErrores.
		InfoPfs oInfoPfs = new InfoPfs();
		if (filtro.containsKey("CAM_PFS_TIP_DOC") && 
			filtro.containsKey("CAM_PFS_NUM_DOC") &&
			filtro.containsKey("CAM_PFS_LET_DOC")){
			// The first three characters of each value are skipped. For a value in the " ='…'"
			// form built elsewhere in this class, " ='12345678'" gives 12345678 through
			// substring(3, 11), and the type and the letter keep one character each. A shorter
			// value throws StringIndexOutOfBoundsException outside the try, so the exception
			// reaches the caller's catch.
			String tipus =((String)filtro.get("CAM_PFS_TIP_DOC")).substring(3, 4);
			String num =((String)filtro.get("CAM_PFS_NUM_DOC")).substring(3, 11);
			String lletra =((String)filtro.get("CAM_PFS_LET_DOC")).substring(3, 4);
			
			oInfoPfs.put("CAM_PFS_TIP_DOC",tipus);
			oInfoPfs.put("CAM_PFS_NUM_DOC",num);
			oInfoPfs.put("CAM_PFS_LET_DOC",lletra);
			
			try {
				// consultaPfs receives ip, whose error map is checked below; a thrown exception
				// makes the person count as not visible.
				oInfoPfs = ((new ConsultasPfs()).consultaPfs(ip, isu, oInfoPfs));
			} catch (Exception e) {
				Debug.mensaje("oInfoPfs en CompComunicados: " + oInfoPfs);
				Debug.error(this, e);
				return false;
			}
			
			if (Debug.isMensajeEnabled()){
				Debug.mensaje("oInfoPfs en CompComunicados: " + oInfoPfs);
			}
			
			// Any error in ip at this point, whether from this query or recorded earlier in the
			// same ip, makes the result false.
			if (!ip.getMapaMsgErrores().isEmpty()) {
				return false;
			}
			
			// Confidentiality blocks only outside tutor mode. FactoriaErrores translates the error
			// on oInfoPfs into screen errors in ip's error map before false is returned.
			if(!isProcTutors && oInfoPfs.getConfidencialidad()){
				oInfoPfs.addError("PFS_VVG_NO_VISIBLE");
				FactoriaErrores factoria = new FactoriaErrores(oInfoPfs,
					    ip.getMapaMsgErrores(), ip.getModulo(), ip.getProceso(), ip.getClave());
					    factoria.getReglasErroresEECC().traduceAErroresPantalla();
					return false;
			}else{
				return true;
			}
		} else {//Sin documento no hay confidencialidad que comprobar
			return true;
		}//else
	}
}
