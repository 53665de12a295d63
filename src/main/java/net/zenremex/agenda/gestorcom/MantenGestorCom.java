package net.zenremex.agenda.gestorcom;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;
import local.util.Debug;

import net.zenremex.clases.DatosException;
import net.zenremex.clases.fecha.Fecha;
import net.obj.InfoOfe;
import net.obj.InfoPfs;
import net.obj.InfoTipoComGestor;
import net.zalritra.util.UtilsServidor;

import org.apache.log4j.Logger;

/**
 * Every method delegates to a PKG_GEST stored function. The JDBC placeholders are counted from 1,
 * and the first one is always the function's return value, so input parameters start at index 2
 * and every set call is shifted by one against the argument list.
 */
public class MantenGestorCom
{
    Logger myLog = Logger.getLogger(getClass());


    /**
     * Alta de un tipo de comunicacion. Cierra la conexion al terminar.
     * @return identificador del tipo de comunicacion creado
     */
    public String altaTipoComunicacion(InfoTipoComGestor igc,Connection conn,InterfaceSesionUsuario isu ) throws Exception {
        String result=null;
        try{
            // The three tipo-comunicacion methods close the caller's connection in finally,
            // whether the call succeeds or fails. The connection cannot be reused afterwards. The
            // other methods in this class leave the connection open.
            CallableStatement cs = conn.prepareCall("{? = call PKG_GEST.ALTA_GES_COMU_CONF(?,?,?,?,?,?,?,?,?,?)}");
            cs.registerOutParameter(1, Types.VARCHAR);
            cs.setString(2, igc.getTipoMedioContacto());
            cs.setString(3, igc.getDescripcionCorta());
            cs.setString(4, igc.getDescripcion());
            cs.setString(5, igc.getSubsistemaComunicacion());
            // The validity start and end dates are converted through Fecha, and index 10 records
            // the current time as the change date. The same order is repeated one position later
            // in modificarTipoComunicacion, because the id goes first there.
            cs.setTimestamp(6, new Fecha(igc.getFechaIniVigencia()).fecha2Timestamp());
            cs.setString(7, igc.getInforme());
            cs.setString(8, igc.getMensajePredefinido());
            cs.setTimestamp(9, new Fecha(igc.getFechaFinVigencia()).fecha2Timestamp());
            cs.setTimestamp(10, new Fecha().fecha2Timestamp());
            cs.setString(11, isu.getIdUsuario());

            cs.executeUpdate();
            result = cs.getString(1);
            Debug.mensaje(this, "Insercion tipo comunicacion realizada, identificador:"+result);

            // The statement is closed only on the success path. If executeUpdate throws, closing
            // the connection in finally is what releases it.
            cs.close();
        }catch(Exception e){
            throw e;
        }finally{
            try{
                conn.close();
            }catch(Exception ex){}
        }

        return result;
    }

    /**
     * Modificacion de un tipo de comunicacion. Cierra la conexion al terminar.
     * @return filas modificadas
     */
    public String modificarTipoComunicacion(InfoTipoComGestor igc,Connection conn,InterfaceSesionUsuario isu ) throws Exception {
        String result=null;
        try{
           // This call takes eleven inputs against the ten of the insert, because the medio id is
           // added at index 2.
           CallableStatement cs = conn.prepareCall("{? = call PKG_GEST.MODI_GES_COMU_CONF (?,?,?,?,?,?,?,?,?,?,?)}");
            cs.registerOutParameter(1, Types.VARCHAR);
            cs.setString(2, igc.getIdMedioComunicacion());
            cs.setString(3, igc.getTipoMedioContacto());
            cs.setString(4, igc.getDescripcionCorta());
            cs.setString(5, igc.getDescripcion());
            cs.setString(6, igc.getSubsistemaComunicacion());
            cs.setTimestamp(7, new Fecha(igc.getFechaIniVigencia()).fecha2Timestamp());
            cs.setString(8, igc.getInforme());
            cs.setString(9, igc.getMensajePredefinido());
            cs.setTimestamp(10, new Fecha(igc.getFechaFinVigencia()).fecha2Timestamp());
            cs.setTimestamp(11, new Fecha().fecha2Timestamp());
            cs.setString(12, isu.getIdUsuario());

            cs.executeUpdate();
            result = cs.getString(1);
            Debug.mensaje(this, "Modificación tipo comunicacion realizada, filas modificadas:"+result);

            cs.close();
        }catch(Exception e){
            throw e;
        }finally{
            try{
                conn.close();
            }catch(Exception ex){}
        }

        return result;
    }


    /**
     * Borrado de un tipo de comunicacion. Cierra la conexion al terminar.
     * @return filas borradas
     */
    public String borrarTipoComunicacion(InfoTipoComGestor igc,Connection conn,InterfaceSesionUsuario isu ) throws Exception {
        String result=null;
        try{
            // The delete only sends the id, the timestamp and the user. The result string is
            // passed back exactly as the function returns it.
            CallableStatement cs = conn.prepareCall("{? = call PKG_GEST.BORR_GES_COMU_CONF (?,?,?)}");
            cs.registerOutParameter(1, Types.VARCHAR);
            cs.setString(2, igc.getIdMedioComunicacion());
            cs.setTimestamp(3, new Fecha().fecha2Timestamp());
            cs.setString(4, isu.getIdUsuario());

            cs.executeUpdate();
            result = cs.getString(1);
            Debug.mensaje(this, "Borrado el tipo comunicacion, filas borradas:"+result);

            cs.close();
        }catch(Exception e){
            throw e;
        }finally{
            try{
                conn.close();
            }catch(Exception ex){}
        }

        return result;
    }

    /**
     * Alta de la tabla gestor_com_pers. Envio de la comunicacion al candidato. 01
     * @param datos
     * necesitamos: código de la oferta.
     * código del candidato
     * id del plan que esta utilizando el servicio
     * @return datos con CAM_PFS_COM_SEC, indentificador del envio.
     */
    public InfoPfs altaComunicacionCandidato(Connection  con,InfoPfs datos,
            InterfaceSesionUsuario isu)
    throws DatosException
    {
        CallableStatement cs =null;
        try {
                cs = con.prepareCall("{? = call PKG_GEST.ALTA_GES_COMU_PERS(?,?,?,?,?,?,?,?,?,?)}");
                // The return is registered as NUMERIC but read with getString, so the caller gets
                // the sequence as text, for example "12345".
                cs.registerOutParameter(1, Types.NUMERIC);
                cs.setString(2,(String)datos.get("CAM_PFS_COD"));            // cam_pfs_cod
                // The contact medium code is fixed at "01" here. Unlike
                // altaComunicacionDemandante, it does not check whether an offer is present.
                cs.setString(3,"01");                                        // gcc_tip_med_con
                cs.setString(4,(String)datos.get("CAM_PFS_COM_TIP_PLAN"));   // gcc_pla_sec
                cs.setString(5,(String)datos.get("CAM_PFS_COM_OFE_SEC"));    // gcc_ofe_sec
                cs.setString(6,"S");                                         // gcc_env_ok S
                // Attachment data and file names go in as empty strings, not null.
                cs.setString(7,"");
                cs.setString(8,"");
                cs.setString(9,isu.getIdEntidadGestora());                   // libro
                cs.setTimestamp(10, new Fecha().fecha2Timestamp());          // gcc_dat_sys
                cs.setString(11,isu.getIdUsuario());                         // mtuser
                cs.executeUpdate();

                String resultado=cs.getString(1);
                datos.put("CAM_PFS_COM_SEC",resultado);   // gcc_sec

        } catch (Exception e) {
            // The original exception is dropped without being logged, so only the generic message
            // reaches the caller.
            throw new DatosException("ERROR NO CONTROLADO");
        } finally {
            cerrar(cs);
        }
        return datos;


    }

     public InfoPfs altaComunicacionDemandante(Connection  connection,InfoPfs infoPfs,
             InterfaceSesionUsuario interfaceSesionUsuario)
     throws DatosException{
         // Passing null for both extra arguments makes the full overload fall back to the
         // session's entidad gestora and processed flag "S".
         return altaComunicacionDemandante(connection,infoPfs,interfaceSesionUsuario,null,null);
     }
    /**
     * Alta de la tabla gestor_com_pers. Envio de la comunicacion al demandante.
     * Tipo de medio de contacto 01 si hay oferta, 00 si no.
     * Si szIdEntidadGestora o szProcesado son null se usan la entidad gestora
     * de la sesion y "S".
     * @return infoPfs con CAM_PFS_COM_SEC, identificador del envio.
     */

    public InfoPfs altaComunicacionDemandante(Connection  connection,InfoPfs infoPfs,
            InterfaceSesionUsuario interfaceSesionUsuario,String szIdEntidadGestora,String szProcesado)
    throws DatosException {
        CallableStatement cs =null;
        try {
            cs = connection.prepareCall("{? = call PKG_GEST.ALTA_GES_COMU_PERS(?,?,?,?,?,?,?,?,?,?)}");
            cs.registerOutParameter(1, Types.NUMERIC);
            cs.setString(2,(String)infoPfs.get("CAM_PFS_COD"));          // cam_pfs_cod
            // The presence of CAM_PFS_COM_OFE_SEC decides both the medium code (01 or 00) and
            // whether index 5 carries the offer code or an empty string. These two must stay in
            // step.
            if (infoPfs.get("CAM_PFS_COM_OFE_SEC")!=null){
                cs.setString(3,"01");                                    // gcc_tip_med_con envio de un idfofe al demandante
            }else{
                cs.setString(3,"00");                                    // gcc_tip_med_con comunicacion general sin idofe
            }
            cs.setString(4,(String)infoPfs.get("CAM_PFS_COM_TIP_PLAN")); // id plantilla
            if (infoPfs.get("CAM_PFS_COM_OFE_SEC")!=null){
                cs.setString(5,(String)infoPfs.get("CAM_PFS_COM_OFE_SEC"));    // gcc_ofe_sec cod de la oferta
            }else{
                cs.setString(5,"");                                            //  codo de la oferta
            }
            if (szProcesado!=null){
                cs.setString(6,szProcesado);                                 // gcc_env_ok valor que entra por parametros
            }else{
                cs.setString(6,"S");                                         // gcc_env_ok S
            }

            if (infoPfs.get("CAM_GCP_DAT_ADJ")!=null){
                cs.setString(7,(String)infoPfs.get("CAM_GCP_DAT_ADJ"));         // datos adjuntos
            }else{
                cs.setString(7,"");
            }

            // The attachment file names are read as a List and sent as one comma-separated string,
            // for example [a.pdf, b.doc] becomes "a.pdf,b.doc".
            cs.setString(8,UtilsServidor.arrayList2csv( (List)infoPfs.get("CAM_AGE_CORREO_NOM_FIC_ADJ") ));   //  NOMBRE FICHEROS TIPO CORREO SEPARADOS POR ","
            if (szIdEntidadGestora!=null){
                cs.setString(9,szIdEntidadGestora);                                         // libro
            }else{
                cs.setString(9,interfaceSesionUsuario.getIdEntidadGestora());               // libro
            }

            cs.setTimestamp(10, new Fecha().fecha2Timestamp());          // gcc_dat_sys
            cs.setString(11,interfaceSesionUsuario.getIdUsuario());      // mtuser
            cs.executeUpdate();

            String resultado=cs.getString(1);
            // The returned gcc_sec is written into the same InfoPfs the caller passed in. The
            // caller's map is changed, not copied.
            infoPfs.put("CAM_PFS_COM_SEC",resultado);   // gcc_sec


        } catch (Exception e) {
            myLog.error(this ,e);
            throw new DatosException("ERROR NO CONTROLADO");
        } finally {
            cerrar(cs);
        }
        return infoPfs;

    }


    /**
     * Alta de una comunicacion automatica al demandante.
     * @param datos
     * necesitamos: código del plan del demandante.
     * código del demandante
     * @return datos con CAM_PFS_COM_SEC, indentificador del envio.
     */
    public InfoPfs altaComunicacionAutoDemandante(Connection con,InfoPfs datos,
            InterfaceSesionUsuario isu)
    throws DatosException {
        CallableStatement cs =null;
        try {
            cs = con.prepareCall("{? = call PKG_GEST.ALTA_GES_COMU_AUTO(?,?,?,?,?,?)}");
            cs.registerOutParameter(1, Types.NUMERIC);
            cs.setString(2,(String)datos.get("CAM_PFS_COD")); // CAM_PFS_COD
            cs.setString(3,(String)datos.get("CAM_PFS_COM_TIP_PLAN")); // gcc_pla_sec
            // The automatic communication always goes in marked as finished "S". It carries no
            // offer and no attachments.
            cs.setString(4,"S"); // gce_fin_ok
            cs.setString(5,isu.getIdEntidadGestora());        // libro
            cs.setTimestamp(6, new Fecha().fecha2Timestamp());
            cs.setString(7,isu.getIdUsuario());
            cs.executeUpdate();
            // The result is stored under CAM_PFS_COM_SEC, the same key used by the manual
            // demandante inserts.
            datos.put("CAM_PFS_COM_SEC",cs.getString(1));
        } catch (Exception e) {
            myLog.error(this,e);
            throw new DatosException("ERROR NO CONTROLADO");
        } finally {
            cerrar(cs);
        }
        return datos;
    }

    /**
     * Alta de la tabla gestor_com_ofer. Envio de la comunicacion al oferrente.
     * Tipo de medio de contacto 02 si hay empresa, 03 si no.
     * @param datos
     * necesitamos: código del plan del oferrente.
     * código de la oferta
     * @return datos con el resultado guardado en CAM_OFE_IDE_OFE_BDA.
     */
    public InfoOfe altaComunicacionOferente(Connection con,InfoOfe datos,
            InterfaceSesionUsuario isu)
    throws DatosException{
        CallableStatement cs =null;
        try {
            Debug.mensaje(this,"Info para el altaComunicacionOferente:"+datos);
            cs = con.prepareCall("{? = call PKG_GEST.ALTA_GES_COMU_OFER(?,?,?,?,?,?,?,?,?)}");
            cs.registerOutParameter(1, Types.NUMERIC);
            cs.setString(2,(String)datos.get("CAM_OFE_IDE_OFE_BDA")); // CAM_OFE_IDE_OFE_BDA
            // The medium code depends only on whether CAM_EPR_IDE is present: "02" with a company
            // id, "03" without one.
            if (datos.get("CAM_EPR_IDE")!=null){
                cs.setString(3,"02"); // gcc_tip_med_con comua 02 si hay id_empresa
            }else{
                cs.setString(3,"03");                                 // si no hay id_empresa
            }
            cs.setString(4,(String)datos.get("CAM_OFE_COM_TIP_PLAN")); // gcc_pla_sec
            cs.setString(5,"S"); // gce_fin_ok
            cs.setString(6,""); // gco_dat_adj
            cs.setString(7,UtilsServidor.arrayList2csv( (List)datos.get("CAM_AGE_CORREO_NOM_FIC_ADJ") ));   //  NOMBRE FICHEROS TIPO CORREO SEPARADOS POR ","
            cs.setString(8,isu.getIdEntidadGestora());        // libro
            cs.setTimestamp(9, new Fecha().fecha2Timestamp());
            cs.setString(10,isu.getIdUsuario());
            cs.executeUpdate();
            String resultado=cs.getString(1);
            // The returned sequence overwrites CAM_OFE_IDE_OFE_BDA, which was the offer id sent at
            // index 2. After this call, the key holds the communication identifier instead of the
            // offer.
            datos.put("CAM_OFE_IDE_OFE_BDA",resultado);
        } catch (Exception e) {
            throw new DatosException("ERROR NO CONTROLADO");
        } finally {
            cerrar(cs);
        }
        return datos;
    }
    /**
     * Alta de la tabla gestor_com_age. 03
     * @param mInfo datos de la comunicacion
     * @return true si el alta se ha realizado, false si ha fallado
     */
    public boolean altaComunicacionAge(Connection con,Map mInfo,
            InterfaceSesionUsuario isu)
    {
        CallableStatement cs =null;
        try {
            cs = con.prepareCall("{? = call PKG_GEST.ALTA_GES_COMU_AGEN(?,?,?,?,?,?,?,?,?)}");
            cs.registerOutParameter(1, Types.NUMERIC);
            if (mInfo.get("CON_SEC")!=null){
                cs.setString(2,(String)mInfo.get("CON_SEC"));  // gca_con_sec
            }else{
                cs.setString(2,""); // gca_con_sec
            }
            // Concatenating with "" turns a missing value into the text "null" instead of
            // throwing.
            cs.setString(3,""+mInfo.get("TIP_DESTINATARI"));   // gce_sub_tip_des
            // A missing or non-numeric TIP_COMUNICACIO makes parseInt throw. The catch turns this
            // into a false return, not an exception.
            cs.setInt(4,Integer.parseInt(""+mInfo.get("TIP_COMUNICACIO"))); // gcc_sec
            cs.setString(5,"S"); // gce_fin_ok
            cs.setString(6,""); // gco_dat_adj
            cs.setString(7,""); // gce_txt_com
            cs.setString(8,isu.getIdEntidadGestora());        // libro
            cs.setTimestamp(9, new Fecha().fecha2Timestamp());
            cs.setString(10,isu.getIdUsuario());
            cs.executeUpdate();
            // The NUMERIC result is never read. Success only means the call did not throw.
            return true;
        } catch (Exception e) {
            myLog.error(this,e);
            return false;
        } finally {
            cerrar(cs);
        }
    }

    /**
     * Metodo que se utiliza cuando falla el envio de comunicacion al demandante.
     * Marca el envio como no realizado.
     */
    public String falloEnComunicadoADemandante(Connection conn,String id_comu,
            InterfaceSesionUsuario isu )
    throws DatosException {
        String resultado = "";
        CallableStatement cs =null;
        try {
            // The processed flag is forced to "N" so the record shows the send failed. The
            // function's numeric result comes back as text.
            cs = conn.prepareCall("{? = call PKG_GEST.MODI_GES_COMU_PERS(?,?,?,?)}");
            cs.registerOutParameter(1, Types.NUMERIC);
            cs.setString(2,id_comu);           // gcc_sec
            cs.setString(3,"N");               // gcp_env_ok
            cs.setTimestamp(4, new Fecha().fecha2Timestamp());
            cs.setString(5,isu.getIdUsuario());
            // The update calls use execute rather than executeUpdate. The output parameter is
            // still read the same way.
            cs.execute();
            resultado=cs.getString(1);
        } catch (Exception e) {
            throw new DatosException("ERROR NO CONTROLADO");
        } finally {
            cerrar(cs);
        }
        return resultado;
    }
    /**
     * Metodo que actualiza el indicador de envio de una comunicacion.
     */
    public String modificaComunicadoADemandante(Connection conn,String id_comu,
            String ind_env,
            InterfaceSesionUsuario isu )
    throws DatosException {
        String resultado = "";
        CallableStatement cs =null;
        try {
            cs = conn.prepareCall("{? = call PKG_GEST.MODI_GES_COMU_EG(?,?,?,?)}");
            cs.registerOutParameter(1, Types.NUMERIC);
            cs.setString(2,id_comu);
            // ind_env is passed through without checks, unlike the failure methods that fix the
            // value at "N".
            cs.setString(3,ind_env);
            cs.setTimestamp(4, new Fecha().fecha2Timestamp());
            cs.setString(5,isu.getIdUsuario());
            cs.execute();
            resultado=cs.getString(1);
        } catch (Exception e) {
            throw new DatosException("ERROR NO CONTROLADO");
        } finally {
            cerrar(cs);
        }
        return resultado;
    }

    /**
     * Metodo que se utiliza cuando falla el envio de comunicacion al Oferente.
     * Marca el envio como no realizado.
     */
    public String falloEnComunicadoAOferente(Connection conn,String id_comu,
            InterfaceSesionUsuario isu )
    throws DatosException{
        String resultado = "";
        CallableStatement cs =null;
        try {
            // This mirrors falloEnComunicadoADemandante, but on the offerer package function.
            cs = conn.prepareCall("{? = call PKG_GEST.MODI_GES_COMU_OFER(?,?,?,?)}");
            cs.registerOutParameter(1, Types.NUMERIC);
            cs.setString(2,id_comu);           // gcc_sec
            cs.setString(3,"N");               // gcp_env_ok
            cs.setTimestamp(4, new Fecha().fecha2Timestamp());
            cs.setString(5,isu.getIdUsuario());
            cs.execute();
            resultado=cs.getString(1);
        } catch (Exception e) {
            throw new DatosException("ERROR NO CONTROLADO");
        } finally {
            cerrar(cs);
        }
        return resultado;
    }

    /**
     * Metodo utilizado para guardar las comunicaciones que se envian a los
     * Empleo Gestores.
     */
    public String altaComunicacionEG(Connection con,Map datosReci,
            InterfaceSesionUsuario isu )
    throws DatosException
    {
    	// Passing a null szProcesado defaults gce_fin_ok to "S".
    	return altaComunicacionEG(con,datosReci,isu,null);
    }
    
    public String altaComunicacionEG(Connection con,Map datosReci,
            InterfaceSesionUsuario isu,String szProcesado )
    throws DatosException
    {
        myLog.debug("MantenGestorCom.altaComunicacionEG(Connection con,Map datosReci,InterfaceSesionUsuario isu)");
        String resultado = "";
        CallableStatement cs =null;
        try {
            cs = con.prepareCall("{? = call PKG_GEST.ALTA_GES_COMU_EG(?,?,?,?,?,?,?)}");
            cs.registerOutParameter(1, Types.NUMERIC);
            cs.setString(2,(String)datosReci.get("CAM_PFS_COD"));  // gce_pfs_cod
            // The entidad gestora here comes from the datosReci map, not from the session. The
            // session only provides the user.
            cs.setString(3,(String)datosReci.get("CAM_DEM_ID_ENT_GES_IA"));  // gce_ent_ges_id
            cs.setString(4,(String)datosReci.get("GCC_TIP_MED_CON"));  // gcc_tip_med_con

            if (szProcesado!=null){
            	cs.setString(5,szProcesado);    // gce_fin_ok  valor que entra por parametros
            }else{
            	cs.setString(5,"S");         // gce_fin_ok
            }
            cs.setString(6,(String)datosReci.get("GCE_TXT_COM")); // gce_txt_com
            cs.setTimestamp(7, new Fecha().fecha2Timestamp());
            cs.setString(8,isu.getIdUsuario());
            cs.executeUpdate();
            resultado=cs.getString(1);
        } catch (Exception e) {
            myLog.error("MantenGestorCom.altaComunicacionEG "+e);
            throw new DatosException("ERROR NO CONTROLADO");
        } finally {
            cerrar(cs);
        }
        return resultado;

    }

	public String esborrarFitxerAdjuntComunicacioDemandant(
			Connection connection, String szGCPId) throws DatosException {
		CallableStatement cs =null;
		String szDataSistema;
		try {
	            cs = connection.prepareCall("{? = call PKG_GEST.MODI_COMU_PERS_FIC_BOR(?)}");
	            // The result is registered as DATE but read as a string, so its text format
	            // depends on the driver.
	            cs.registerOutParameter(1, Types.DATE);
	            cs.setString(2,szGCPId);
	            cs.executeUpdate();
	            szDataSistema=cs.getString(1);
		}catch(Exception e){
			myLog.error(this,e);
			throw new DatosException("ERROR NO CONTROLADO");
		}finally{
			// Only the statement is closed here. The connection stays open for the caller.
			cerrar(cs);
		}
		
		return szDataSistema;
	}

	public String esborrarFitxerAdjuntComunicacioOferent(Connection connection, String szGCOId) throws DatosException{
		CallableStatement cs =null;
		String szDataSistema;
		try {
	            cs = connection.prepareCall("{? = call PKG_GEST.MODI_COMU_OFER_FIC_BOR(?)}");
	            cs.registerOutParameter(1, Types.DATE);
	            cs.setString(2,szGCOId);
	            cs.executeUpdate();
	            szDataSistema=cs.getString(1);
		}catch(Exception e){
			myLog.error(this,e);
			throw new DatosException("ERROR NO CONTROLADO");
		}finally{
			cerrar(cs);
		}
		
		return szDataSistema;
	}

	public InfoPfs altaComunicacionDemandanteConv(Connection connection,
			InfoPfs infoPfs, InterfaceSesionUsuario interfaceSesionUsuario,
			String szIdEntidadGestora, String szProcesado)
			throws DatosException {
        CallableStatement cs =null;
        try {
            // This insert uses twelve inputs. The contact sequence and email code are added at
            // indexes 9 and 10, before the entidad gestora, so the entidad gestora, timestamp and
            // user shift to 11 to 13.
            cs = connection.prepareCall("{? = call PKG_GEST.ALTA_GES_COMU_PERS(?,?,?,?,?,?,?,?,?,?,?,?)}");
            cs.registerOutParameter(1, Types.NUMERIC);
            cs.setString(2,(String)infoPfs.get("CAM_PFS_COD"));          // cam_pfs_cod
            // The medium code is always "02" and the offer code is always empty, whatever the map
            // holds.
            cs.setString(3,"02");                                    // gcc_tip_med_con
            if (infoPfs.get("CAM_PFS_COM_TIP_PLAN")!=null){
            	cs.setString(4,(String)infoPfs.get("CAM_PFS_COM_TIP_PLAN")); // id plantilla
            }else{
            	cs.setString(4,""); // id plantilla
            }                                                            
            cs.setString(5,"");                                            //  codo de la oferta
            if (szProcesado!=null){
                cs.setString(6,szProcesado);                                 // gcc_env_ok valor que entra por parametros
            }else{
                cs.setString(6,"S");                                         // gcc_env_ok S
            }

            if (infoPfs.get("CAM_GCP_DAT_ADJ")!=null){
                cs.setString(7,(String)infoPfs.get("CAM_GCP_DAT_ADJ"));         // datos adjuntos
            }else{
                cs.setString(7,"");
            }

            cs.setString(8,UtilsServidor.arrayList2csv( (List)infoPfs.get("CAM_AGE_CORREO_NOM_FIC_ADJ") ));   //  NOMBRE FICHEROS TIPO CORREO SEPARADOS POR ","
            // CAM_CON_SEC and CAM_EMA_COD are sent as they are, so a missing key binds null. The
            // other optional fields default to "".
            cs.setString(9,(String)infoPfs.get("CAM_CON_SEC"));
            cs.setString(10,(String)infoPfs.get("CAM_EMA_COD"));
            if (szIdEntidadGestora!=null){
                cs.setString(11,szIdEntidadGestora);                                         // libro
            }else{
                cs.setString(11,interfaceSesionUsuario.getIdEntidadGestora());               // libro
            }

            cs.setTimestamp(12, new Fecha().fecha2Timestamp());          // gcc_dat_sys
            cs.setString(13,interfaceSesionUsuario.getIdUsuario());      // mtuser
            cs.executeUpdate();

            String resultado=cs.getString(1);
            infoPfs.put("CAM_PFS_COM_SEC",resultado);   // gcc_sec


        } catch (Exception e) {
            myLog.error(this ,e);
            throw new DatosException("ERROR NO CONTROLADO");
        } finally {
            cerrar(cs);
        }
        return infoPfs;

    
	}

    /** Cierra la sentencia de un alta o modificacion; la conexion sigue abierta para quien llama. */
    private void cerrar(CallableStatement cs) {
        if (cs!=null){
            try {
                cs.close();
            } catch (SQLException e) {
                myLog.error(this,e);
            }
        }
    }
}
