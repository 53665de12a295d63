/*
 * Serves the communications manager on the server side. realizaAccion reads the process and action
 * codes of the incoming request and hands it to one private handler. Most handlers build a new
 * InfoProceso holding module, process, result data and message codes. Lookup handlers gather
 * jobseekers, offer candidates, offerers, agencies and agreements through GestorComunicaciones,
 * BusquedasParametrizadas and SiCNV, joining person rows with demand or candidate rows by person
 * code. emitirComunicado sends documents through FachadaGestorCom according to the subsystem code,
 * and can link a saved search inside a user transaction. Every handler shares the request and the
 * session given to the constructor.
 */
package net.zalritra.gestorcom.comp;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.transaction.UserTransaction;

import local.seguridad.InterfaceSesionUsuario;
import local.util.Debug;
import local.util.FactoriaConexiones;
import local.util.T3Util;

import net.interfaces.CtesReglasGlobal;
import net.interfaces.InterfaceAcciones;
import net.interfaces.InterfaceInfoEntidad;
import net.interfaces.InterfaceInfoProceso;
import net.interfaces.InterfaceOferta;
import net.interfaces.InterfacePersonaFisica;
import net.interfaces.InterfacePfsDemCan;
import net.interfaces.InterfaceTV;
import net.zenremex.agenda.CtesGestorCom;
import net.zenremex.agenda.FachadaGestorCom;
import net.zenremex.agenda.filltemplates.SrvFillTemplates;
import net.zenremex.agenda.gestorcom.GestorComunicaciones;
import net.zenremex.clases.DatosException;
import net.zenremex.clases.TraductorEAI;
import net.zenremex.demanda.EJBFachadaDemandaEJB;
import net.zenremex.personaFisica.local.PersonaFisicaConsultas;
import net.obj.InfoCandidato;
import net.obj.InfoConvenio;
import net.obj.InfoGestorCom;
import net.obj.InfoOfe;
import net.obj.InfoPfs;
import net.obj.InfoProceso;
import net.obj.InfoTipoComGestor;
import net.zalritra.adm.accesoDatos.mantCNV.SiCNV;
import net.zalritra.buscparam.accesoDatos.BusquedasParametrizadas;
import net.zalritra.buscparam.accesoDatos.ConsultasBusPar;
import net.zalritra.util.UtilsServidor;
import net.zalritra.util.eecc.ConsultasPfs;

import org.apache.log4j.Logger;

/*
* <BR>Componente para los comunicados del Gestor de comunicaciones.
*/
public class CompComunicados
    implements
        CtesReglasGlobal, CtesGestorCom,
        InterfaceAcciones,
		InterfacePfsDemCan,InterfacePersonaFisica,
		InterfaceOferta,InterfaceInfoEntidad
{
    /**
     * Incoming request: handlers read its process, action, module and the client payload at data
     * index 0.
     */
    InterfaceInfoProceso iip = null;
    /**
     * User session: passed to every query and used for access-scope checks, value-table
     * descriptions and the user's managing-entity data.
     */
    InterfaceSesionUsuario isu=null;
    Logger myLog = Logger.getLogger(getClass());
    
    /**
     * Both references are kept for the life of the object and are read by the handlers without
     * null checks, so both must be non-null before realizaAccion is called.
     */
    public CompComunicados(InterfaceInfoProceso iip, InterfaceSesionUsuario isu){
        this.iip=iip;
        this.isu=isu;
    }
    
    /**
     * Returns null when the process/action pair matches no branch, or when any handler throws,
     * because the outer catch only logs. Handlers that catch their own errors instead return an
     * InfoProceso carrying message codes.
     */
    public InterfaceInfoProceso realizaAccion()
    {   InterfaceInfoProceso retorno=null;
    	try{
	    	// A null process or action raises a NullPointerException on the first equals, and the
	    	// outer catch turns it into a null return.
	    	String proceso=iip.getProceso();
	    	String accion=iip.getAccion();
	    	
	        if (Debug.isMensajeEnabled())
	            Debug.mensaje(this,"Procesando petición para los comunicados del Gestor de comunicaciones:"+proceso);
	        
	        // This test stands on its own; the else-if chain that follows begins with the tutor
	        // process below.
	        if (proceso.equals("GES_COM_DEM")){
	            if(accion.equals("GET_DEM"))
	              retorno=getComunicadosDem();
	            if(accion.equals("EMITIR"))
	              retorno=emitirComunicado();
	        }
	        // From here on the tests form one else-if chain, so at most one of the branches below
	        // runs for a given process.
	        if (proceso.equals("GES_COM_DEM_TUTOR")){
	            if(accion.equals("GET_DEM"))
	              retorno=getComunicadosDemTutor();
	            if(accion.equals("EMITIR"))
	              retorno=emitirComunicado();
	        }
	        	
	         else if (proceso.equals("GES_COM_CAN")){
	        	if(accion.equals("GET_CAN"))
	        	         retorno=getComunicadosCan(proceso);
                if(accion.equals("EMITIR"))
                     retorno=emitirComunicado();
	        }
	         else if (proceso.equals("GES_COM_CAN_TUTOR")){
	        	if(accion.equals("GET_CAN"))
	        	         retorno=getComunicadosCanTutor(proceso);
                if(accion.equals("EMITIR"))
                     retorno=emitirComunicado();
	        }
	        else if (proceso.equals("GES_COM_OFE") || proceso.equals("GES_COM_OFE_TUTOR") ){
	        	if(accion.equals("GET_OFE"))
	        	         retorno=getComunicadosOfe();
	        	if(accion.equals("EMITIR"))
                     retorno=emitirComunicado();
	        }
	        else if (proceso.equals("GES_COM_CON")){
	            retorno=getDatosTipoComunicacion();
	        }
	        else if (proceso.equals("GES_COM_DEM_CONV")){
	            if(accion.equals("GET_DEM"))
	                retorno=getComunicadosDemConv();
	            if(accion.equals("EMITIR"))
                              retorno=this.emitirComunicado();
	        }	        	        	        	        
	        else if (proceso.equals("GES_COM_AGE")){
	            if(accion.equals("GET_AGE")){
	                retorno=getInformacionAge();
	            }else if(accion.equals("REL_AGE_CNV")){
	            	retorno=existeRelacionCnvAge();
	            }else if(accion.equals("GET_AGE_NUM_BY_NIF")){
	            	retorno=getAgeNumByAgeNIF();
				}else if(accion.equals("GET_AGE_VIG")){
				    retorno=getAgenciesVigents();
	            }else if(accion.equals("GET_OLD_PFS_IDEN")){
	            	retorno=getCambioIdPfs();
	            }else if(accion.equals("EMITIR")){
	                retorno=this.emitirComunicado();
				}else if(accion.equals("GET_ETG")){
	                retorno=getDatosEntidadGestoraUsuario();
	            }
	        }
	        else if (proceso.equals("GES_COM_ENV_MAS")){
	        	if(accion.equals("GET_DEM"))
	        	         retorno=this.getComunicadosEnvMasTodos();
                // GET_DEM_FILTRO and EMITIR form their own else-if pair; GET_DEM is tested
                // separately before them.
                if(accion.equals("GET_DEM_FILTRO"))
                     retorno=this.getComunicadosEnvMasFiltro();
                else if(accion.equals("EMITIR"))
                              retorno=this.emitirComunicado();
	        }
	        else if (proceso.equals("GES_COM_NOT_COM_TUTOR")){
	        	if(accion.equals("GET_USU"))
	        	        retorno=this.getDadesUsuariConexio();
                else if(accion.equals("CONSULTA_BP"))
                             retorno=this.consultaBusquedasParam_GesComTutor();
	        }
	        
	        else{
	            // Reached when the process matches none of the chain that starts at
	            // GES_COM_DEM_TUTOR; retorno stays null.
	            if(myLog.isDebugEnabled())myLog.debug("Petición no válida para los comunicados del gestor de comunicaciones");
	        }
	    }
	    catch (Exception e){Debug.error(this,e);}
	    
	    return retorno;
	}
	   
	   // ------------------------------------------------------------------------
	   // PETICIONES AL SERVIDOR
	   // ------------------------------------------------------------------------
	   /**
	    * Obtiene la información necesaria para hacer el formulario del gestor de comunicaciones.
	    * @return
	    */
	   private InterfaceInfoProceso getComunicadosDem()
	   {
	       // Chooses the search by precedence: a saved-search id in the filter beats the filter
	       // itself, which beats an explicit DEMANDANTES list. If none is present retorno stays
	       // null and null is still added as data. Messages that the sub-lookups add to ip reach
	       // the client together with the result.
	       InfoProceso ip=new InfoProceso(isu);
	       List retorno=null;
	      
	       ip.setModulo(iip.getModulo());
	       ip.setProceso(iip.getProceso());
	       
	       try{
	           //Datos que llegan del cliente
	           Map icgc = (Map)iip.getDatos(0);
	                      
	           if (Debug.isMensajeEnabled())
	           		Debug.mensaje(this,"** Datos llegan a servidor:",icgc);
    		
	           String id_busq=null;
	           
	           // The client payload must be a Map; a missing FILTRO only drops the first two
	           // search options, but a null payload ends in the catch with ERAGE0014.
	           Map filtro=(Map) icgc.get("FILTRO");
	           if(filtro!=null)
	               id_busq=(String) filtro.get("CAM_COMU_DEM_BUSQ_PARA");
	           
	           List ldem=(List) icgc.get("DEMANDANTES");
                  
                // si tenemos una busqueda parametrizada.
                if(id_busq!=null){
                    // Even when a filter is present, a non-null CAM_COMU_DEM_BUSQ_PARA means the
                    // other filter fields are ignored.
                    retorno=this.getDatosBusqParam(ip,id_busq);
                }
                // hacemos la busqueda directamente.
                else if(filtro!=null){
                    retorno=this.getDatosDemandante(ip,filtro);
                }
                else if(ldem!=null){
                    retorno=this.getDatosDemandantes(ip,ldem);
                }
                   
	    		if (Debug.isMensajeEnabled())
	    			Debug.mensaje(this,"** Datos de retorno:",retorno);
	    		// Data is added even when retorno is null, so the client always receives one data
	    		// slot at index 0.
	    		ip.addDatos(retorno);

	    	} catch (Exception e) {
	    		Debug.error(this, e);
	    		ip.getMapaMsgErrores().addError("ERAGE0014");
	    	}
	    	return ip;
	   }
	   
	   private InterfaceInfoProceso getComunicadosDemTutor()
       {
           // Same precedence as the non-tutor lookup, but the saved-search and direct-filter
           // branches use the tutor person queries. The list branch is shared with the non-tutor
           // flow.
           InfoProceso ip=new InfoProceso(isu);
           List retorno=null;
          
           ip.setModulo(iip.getModulo());
           ip.setProceso(iip.getProceso());
           
           try{
               //Datos que llegan del cliente
               Map icgc = (Map)iip.getDatos(0);
                          
               if (Debug.isMensajeEnabled())
                    Debug.mensaje(this,"** Datos llegan a servidor:",icgc);
                
               String id_busq=null;
               
               Map filtro=(Map) icgc.get("FILTRO");
               if(filtro!=null)
                   id_busq=(String) filtro.get("CAM_COMU_DEM_BUSQ_PARA");
               
               List ldem=(List) icgc.get("DEMANDANTES");
                  
                // si tenemos una busqueda parametrizada.
                if(id_busq!=null){
                    // The screen filter is passed along with the saved-search id.
                    retorno=this.getDatosBusqParamTutor(ip,id_busq,filtro);
                }
                // hacemos la busqueda directamente.
                else if(filtro!=null){
                    // Unlike the non-tutor path, this branch can return several demandantes, one
                    // merged list per matched person.
                    retorno=this.getDatosDemandanteTutor(ip,filtro);
                }
                else if(ldem!=null){
                    retorno=this.getDatosDemandantes(ip,ldem);
                }
                   
                if (Debug.isMensajeEnabled())
                        Debug.mensaje(this,"** Datos de retorno:",retorno);
                ip.addDatos(retorno);

            } catch (Exception e) {
                Debug.error(this, e);
                ip.getMapaMsgErrores().addError("ERAGE0014");
            }
            return ip;
       }
	   
	   /** Lee los datos del tipo de comunicación y su fichero de configuración.
	    * @return El mapa con los datos de la comunicación.
	    */
	   public InterfaceInfoProceso getDatosTipoComunicacion()
	   {
	       // Reads the communication type id from data index 0, queries the type with an equality
	       // filter on GCC_ID and takes the first row. The row's short description, lower-cased,
	       // names a properties file: a short description of ABC loads
	       // gestorcom/conf/abc.properties from the modulos set.
	       InfoProceso ip=new InfoProceso(isu);
	       ip.setModulo(iip.getModulo());
	       ip.setProceso(iip.getProceso());
	       
	       
	       try{
	           String id_com=(String) iip.getDatos(0);
	           GestorComunicaciones consultar=new GestorComunicaciones();
	           Map filtro= new HashMap();
	           // Se escapan las comillas simples para no romper el literal del filtro
	           filtro.put("GCC_ID", " ='"+(id_com==null ? null : id_com.replace("'","''"))+"'");
	           // An empty result makes get(0) throw, which ends in ERAGE0018 with no data added.
	           List lista=consultar.getTipoComunicaciones(filtro,0,0,isu);
	           Map info=(Map) lista.get(0);
	           
	           if(myLog.isInfoEnabled())
	               myLog.info("Recuperado:"+info);
	           
	           // A null short description throws on toLowerCase and also ends in ERAGE0018.
	           String desCorta=(String) info.get("CAM_MPM_DES_COR");
	           Properties fichero=T3Util.getPropiedades("modulos","gestorcom/conf/"+desCorta.toLowerCase()+".properties");
	          
	           // When the properties file is not found the row is still returned, just without
	           // FICHERO_CONF.
	           if(fichero!=null){
	               info.put("FICHERO_CONF",fichero);
	           }
	           ip.addDatos(info);
	       }
	       catch(Exception e){
	           Debug.error(this,e);
	           
	           ip.getMapaMsgErrores().addError("ERAGE0018");
	       }
	       return ip;
	   }
	   
	   /**
	    * Obtiene la información necesaria para hacer el formulario del gestor de comunicaciones
	    * en el caso de los candidatos.
	    * 
	    * @return
	    */
	   @SuppressWarnings("deprecation")
	private InterfaceInfoProceso getComunicadosCan(String proceso){
	       // Validates the offer named by the filter, then loads either one candidate, when the
	       // full document triple is present, or every candidate of the offer. The response map
	       // holds CANDIDATOS, INFO_OFERTA and an empty GRUPOS_EJE list; an offer that fails
	       // validation yields only the informative message IRAGE0002.
	       InfoProceso ip=new InfoProceso(isu);
	       List lcan=null;
	       Map retorno=new HashMap();
	       ip.setModulo(iip.getModulo());
	       ip.setProceso(iip.getProceso());
	       
	       try{
	           //Datos que llegan del cliente
	           Map icgc = (Map)iip.getDatos(0);
	            
	           if (Debug.isMensajeEnabled())
	           		Debug.mensaje(this,"** Datos llegan a servidor:",icgc);
    		
	           Map filtro=(Map) icgc.get("FILTRO");
	           
               // validarOferta returns null on any error, including a missing filter, so those
               // cases also end in IRAGE0002 rather than an error code.
               List lofe=this.validarOferta(filtro,proceso);
               if(lofe!=null && lofe.size()>0){
                   InfoOfe ofe=(InfoOfe) lofe.get(0);
                   
                   if (Debug.isMensajeEnabled())
                   	Debug.mensaje(this,"info de OFERTA:",ofe);
                   
                   if(ofe!=null){
                       // The offer id is written into the shared filter map; getDatosCan later
                       // reads it from there and removes it.
                       String id_ofe = (String) ofe.get("CAM_OFE_IDE_OFE_BDA");
                       filtro.put("CAM_OFE_IDE_OFE_BDA", id_ofe); //para el informe
                       // All three document parts must be non-null for the single-candidate path;
                       // any missing part falls back to the full candidate list, filtered by
                       // whatever document fields are present.
                       if(filtro.get("CAM_PFS_TIP_DOC")!=null && filtro.get("CAM_PFS_NUM_DOC")!=null && filtro.get("CAM_PFS_LET_DOC")!=null){
                           lcan=getDatosCan(ip,filtro);
                       }
                       else {
                    	   lcan=getDatosCandidatos(filtro);
					}
                       retorno.put("CANDIDATOS",lcan);
                       retorno.put("INFO_OFERTA",ofe);
                       retorno.put("GRUPOS_EJE",new ArrayList());
                   }
                   
                   if (Debug.isMensajeEnabled())
                   		Debug.mensaje(this,"***** DATOS CANDIDATOS--->",retorno);
                   
                   // If the first list element is null the map is added empty, with no message.
                   ip.addDatos(retorno);
               }
               else{
            	   
                       ip.getMapaMsgInformativos().addError("IRAGE0002");
               }
	    	}catch (Exception e) {
	    		Debug.error(this, e);
	    		ip.getMapaMsgErrores().addError("ERAGE0015");
	    	}
	    	return ip;
	   }
	   
	   @SuppressWarnings("deprecation")
	private InterfaceInfoProceso getComunicadosCanTutor(String proceso){
           // Same flow as the non-tutor candidate lookup, but both candidate paths query person
           // data with the tutor criteria.
           InfoProceso ip=new InfoProceso(isu);
           List lcan=null;
           Map retorno=new HashMap();
           ip.setModulo(iip.getModulo());
           ip.setProceso(iip.getProceso());
           
           try{
               //Datos que llegan del cliente
               Map icgc = (Map)iip.getDatos(0);
                
               if (Debug.isMensajeEnabled())
                   Debug.mensaje(this,"** Datos llegan a servidor:",icgc);
                
               Map filtro=(Map) icgc.get("FILTRO");
               
               List lofe=this.validarOferta(filtro,proceso);
               if(lofe!=null && lofe.size()>0){
                   InfoOfe ofe=(InfoOfe) lofe.get(0);
                   
                   if (Debug.isMensajeEnabled())
                    Debug.mensaje(this,"info de OFERTA:",ofe);
                   
                   if(ofe!=null){
                       String id_ofe = (String) ofe.get("CAM_OFE_IDE_OFE_BDA");
                       filtro.put("CAM_OFE_IDE_OFE_BDA", id_ofe); //para el informe
                       if(filtro.get("CAM_PFS_TIP_DOC")!=null && filtro.get("CAM_PFS_NUM_DOC")!=null && filtro.get("CAM_PFS_LET_DOC")!=null){
                           // The tutor single-candidate path reports PFS_NO_COLE_PROT when the
                           // tutor person query finds nobody.
                           lcan=getDatosCanTutor(ip,filtro);
                       }
                       else {
                           lcan=getDatosCandidatosTutor(filtro);
                    }
                       retorno.put("CANDIDATOS",lcan);
                       retorno.put("INFO_OFERTA",ofe);
                       retorno.put("GRUPOS_EJE",new ArrayList());
                   }
                   
                   if (Debug.isMensajeEnabled())
                        Debug.mensaje(this,"***** DATOS CANDIDATOS--->",retorno);
                   
                   ip.addDatos(retorno);
               }
               else{
                   
                       ip.getMapaMsgInformativos().addError("IRAGE0002");
               }
            }catch (Exception e) {
                Debug.error(this, e);
                ip.getMapaMsgErrores().addError("ERAGE0015");
            }
            return ip;
       }
	   
	   
	   /**
	    * Obtiene la información necesaria para mostrar la ventana del gestor de 
	    * comunicaciones y poder enviar un mail a los oferentes.
	    * 
	    * @return
	    */
	   private InterfaceInfoProceso getComunicadosOfe(){
	       // Loads the offer and its offerer data by the three offer key fields in the filter. The
	       // first element is returned under INFO_OFERTA only when it carries no errors; otherwise
	       // its errors are translated into rule messages. An empty or failed lookup gives
	       // IRAGE0002.
	       InfoProceso ip=new InfoProceso(isu);
	       Map retorno=new HashMap();
	       ip.setModulo(iip.getModulo());
	       ip.setProceso(iip.getProceso());
	       
	       try{
        	   //Datos que llegan del cliente
        	   Map icgc = (Map)iip.getDatos(0);
        	   
        	   if (Debug.isMensajeEnabled())
        	   	Debug.mensaje(this,"****** datos servidor getComunicadosOfe:",icgc);
    		
        	   Map filtro=(Map) icgc.get("FILTRO");
        	   
        	   List lofeInfo=this.obtenerOferentes(filtro);
				// Placeholder InfoOfe; it is replaced whenever the lookup returns at least one
				// element.
				InfoOfe ofe = new InfoOfe();
        	   if(lofeInfo!=null && lofeInfo.size()>0){
        		   ofe=(InfoOfe) lofeInfo.get(0);

        		   if (Debug.isMensajeEnabled())
        		   	Debug.mensaje(this,"info de OFERTA:",ofe);
        		   
        		   if(ofe.getErrores().isEmpty()){
        		       retorno.put("INFO_OFERTA",ofe);
        		       ip.addDatos(retorno);
        		   }else{
        		       TraductorEAI traductor=TraductorEAI.getInstancia();
        		       // The errors are translated with the entity code OFE and the current
        		       // process and key, so the client shows them as validation errors of the
        		       // offer.
        		       List lstErr =traductor.traduceListaErroresDatosAReglas(ofe.getErrores(),"OFE",ip.getProceso(),ip.getClave(),null);
        		       ip.getMapaMsgErrores().addError(lstErr);
        		   }
        	   } else {
        	       ip.getMapaMsgInformativos().addError("IRAGE0002");
        	   }
	    	} catch (Exception e) {
	    		Debug.error(this, e);
	    		ip.getMapaMsgErrores().addError("ERAGE0016");
	    	}
	    	return ip;
	   }
	   
	   /** Recupera de la tabla correspondiente a la busqueda param. la lista de
	    * demandantes correspondientes al filtro.
	    * @param ip InfoProceso
	    * @param id_busq String
	    * @return List
	    */
	   private List getDatosBusqParam(InterfaceInfoProceso ip,String id_busq)
	   {   List retorno=null;
	       // Loads the stored results of the saved search, collects their PER_COD values and
	       // builds an IN filter from them. Person data and demand data are then fetched for those
	       // codes and joined on PER_COD by completarTodosDatos. Messages go into the caller's
	       // InfoProceso, and the method returns null when there are no results or an error
	       // occurs.
	       try{
	           BusquedasParametrizadas busq=new BusquedasParametrizadas();
	           List lista_dem=busq.getBusquedaParam(id_busq,isu).getResultadosBusquedasParam();
	           if(lista_dem!=null && lista_dem.size()!=0){
	               List l_percod=UtilsServidor.listaMapasToLista(lista_dem,"PER_COD");
	               
        	       if (Debug.isMensajeEnabled())
        	       		Debug.mensaje(this,"Lista de demandantes de la busqueda param:",l_percod);
        	       
        	       Map filtro=new HashMap();
        	       // The filter value is a literal SQL fragment: the codes are joined as
        	       // comma-separated values by arrayList2csv and wrapped in IN (...).
        	       filtro.put("PER_COD"," IN ("+UtilsServidor.arrayList2csv(l_percod)+")");
        	       GestorComunicaciones consultar=new GestorComunicaciones();
        	       
        	       List lPfs=consultar.getDatosPersonaFisica(filtro,0,0,isu);
        	       List lDem=consultar.getInfoDemandante(l_percod,0,0,isu);
        	       
        	       retorno=consultar.completarTodosDatos(lPfs,lDem,"PER_COD");
	           }
	           else{
	               // An empty saved search is an informative case, not an error.
	               ip.getMapaMsgInformativos().addError("IRAGE0001");
	           }
	       }
	       catch(Exception e){
	           Debug.error(this,e);
	           ip.getMapaMsgErrores().addError("ERAGE0014");
	       }
	       return retorno;
	   }
	   
	   
	   /** Recupera de la tabla correspondiente a la busqueda param. la lista de
	    * demandantes correspondientes al filtro.
	    * @param ip InfoProceso
	    * @param id_busq String
	    * @return List
	    */
	   private List getDatosBusqParamTutor(InterfaceInfoProceso ip,String id_busq,Map filtroPant)
	   {   List retorno=null;
	       // Differs from getDatosBusqParam in reading the search through getRecercaParam and in
	       // using the tutor person query. It also stops with IRAGE0001 when the tutor restriction
	       // leaves no person, in which case demand data is never fetched.
	       try{
	           BusquedasParametrizadas busq=new BusquedasParametrizadas();
	           List lista_dem=(busq.getRecercaParam(id_busq,isu)).getResultadosBusquedasParam();
	           if(lista_dem==null || lista_dem.size()==0){
	        	   ip.getMapaMsgInformativos().addError("IRAGE0001");
	        	   // Early exit keeps retorno null, so the caller adds a null data slot.
	        	   return retorno;
	           }
	           
	           List l_percod=UtilsServidor.listaMapasToLista(lista_dem,"PER_COD");
    		
	           if (Debug.isMensajeEnabled())
	           		Debug.mensaje(this,"Lista de demandantes de la busqueda param:",l_percod);
    		
	           Map filtro=new HashMap();
	           filtro.put("PER_COD"," IN ("+UtilsServidor.arrayList2csv(l_percod)+")");
	           
	           GestorComunicaciones consultar=new GestorComunicaciones();
	           
	           List lPfs=consultar.getDatosPersonaFisicaTutor(filtro,0,0,isu);
			   // Demand data is only requested when at least one person passed the tutor query.
			   if(lPfs!=null && lPfs.size()!=0){
			   		List lDem=consultar.getInfoDemandante(l_percod,0,0,isu);
			   		retorno=consultar.completarTodosDatos(lPfs,lDem,"PER_COD");
			   } else {
			   	ip.getMapaMsgInformativos().addError("IRAGE0001");
			   }
	       }
	       catch(Exception e){
	           Debug.error(this,e);
	           ip.getMapaMsgErrores().addError("ERAGE0014");
	       }
	       return retorno;
	   }
	   
	   
	   /** Recupera los datos de los demandantes pasados.
	    * 
	    * @param ip
	    * @param l_percod
	    * @return
	    */
	   private List getDatosDemandantes(InterfaceInfoProceso ip,List l_percod)
	   { List retorno=null;
	       
	       // Used when the client sends explicit PER_COD values: both queries use the same list,
	       // and the results are joined on PER_COD with the demand list passed first. No emptiness
	       // check is made here; any failure records ERAGE0027 and returns null.
	       try{
	           if (Debug.isMensajeEnabled())
	           		Debug.mensaje(this,"Lista de demandantes :",l_percod);
    		
	           Map filtro=new HashMap();
	           filtro.put("PER_COD"," IN ("+UtilsServidor.arrayList2csv(l_percod)+")");
	           
	           GestorComunicaciones consultar=new GestorComunicaciones();
	           
	           List lPfs=consultar.getDatosPersonaFisica(filtro,0,0,isu);
				List lDem=consultar.getInfoDemandante(l_percod,0,0,isu);
				retorno=consultar.completarDatos(lDem,lPfs,"PER_COD");
	       }
	       catch(Exception e){
	           Debug.error(this,e);
	           ip.getMapaMsgErrores().addError("ERAGE0027");
	       }
	       
	       return retorno;
	   }
	   
	   /** Recupera los datos del demandante que cumple el filtro.
	    * @param ip InfoProceso
	    * @param filtro Map
	    * @return List
	    */
	   private List getDatosDemandante(InterfaceInfoProceso ip,Map filtro)
	   {   List retorno=null;
	   		// Checks visibility first, then takes only the first person row matching the filter,
	   		// its first demand row, and the user's access scope for module DEM and process
	   		// GES_COM_DEM. Each rejection adds an informative message and returns null;
	   		// exceptions, including malformed document fields inside personaVisible, record
	   		// ERAGE0017.
	   		boolean esPersVisible;
	       try{
               esPersVisible = this.personaVisible(ip,filtro);
               
	    	   // personaVisible returns false only when ip already holds an error, so no extra
	    	   // message is added here.
	    	   if (!esPersVisible){
	    		   Debug.error(this,"PFS_VVG_NO_VISIBLE");
    	    	}else{
    	    		
    	    		   // DESMONTAMOS EL FILTRO LLEGADO
					GestorComunicaciones consultar=new GestorComunicaciones();
					List lPfs=consultar.getDatosPersonaFisica(filtro,0,0,isu);
    			   
    	    		   
					if(lPfs==null || lPfs.size()==0){
						ip.getMapaMsgInformativos().addError("IRAGE0003");
						return retorno;
					}
					else { 
						Map mPfs=(Map) lPfs.get(0);
						List l_percod=new ArrayList();
						l_percod.add(mPfs.get("PER_COD"));
						List lDem=consultar.getInfoDemandante(l_percod,0,0,isu);
						if(lDem==null || lDem.size()==0){
							ip.getMapaMsgInformativos().addError("IRAGE0003");
							
						}
						else {		
							Map mDem=(Map) lDem.get(0);
							// IRAGE0004 is raised when the demand's inscribing and managing
							// entities both lie outside the user's scope.
							if (this.noCumpleAmbitoTratamientoRegistros(mDem,"DEM","GES_COM_DEM")) {
				                myLog.warn("El usuario no puede acceder a la entidad por ambito de tratamiento de registros");
								ip.getMapaMsgInformativos().addError("IRAGE0004");
			                }
								
						
                            else{                  
								retorno=consultar.completarDatos(lDem,lPfs,"PER_COD");
							}
						}
					}
    	    	}  
	    		
	       	}
	       	catch(Exception e){
	       		Debug.error(this,e);
	       		ip.getMapaMsgErrores().addError("ERAGE0017");
	       	}
	       	return retorno;
	   }
	   
	   /** Recupera los datos de los demandantes que cumplen el filtro, para los tutores.
	    * @param ip InfoProceso
	    * @param filtro Map
	    * @return List
	    */
	   private List getDatosDemandanteTutor(InterfaceInfoProceso ip,Map filtro)
	   {   List retorno=new ArrayList();
	       // Returns a list that holds one joined list per accepted person, and an empty list
	       // rather than null when nobody qualifies. Visibility is checked only when all three
	       // document fields are non-null, so searches by other criteria skip that check.
	       boolean esPersVisible;
	       try{
	           esPersVisible = true;
	           if (filtro.get("CAM_PFS_TIP_DOC")!=null && filtro.get("CAM_PFS_NUM_DOC")!=null && filtro.get("CAM_PFS_LET_DOC")!=null)
	            	esPersVisible = this.personaVisible(ip,filtro);
	        
	    	   if(!esPersVisible){
	    		   myLog.error("PFS_VVG_NO_VISIBLE");
    	    	}else {	
    	    	   // DESMONTAMOS EL FILTRO LLEGADO
					GestorComunicaciones consultar=new GestorComunicaciones();
					List lPfs=consultar.getDatosPersonaFisicaTutor(filtro,0,0,isu);
    		
					// When the tutor query finds nobody, a second query by document only tells an
					// unknown person (IRAGE0003) from one who exists but falls outside the tutor's
					// protected group (PFS_NO_COLE_PROT). The second query runs only when all
					// three document keys are present.
					if(lPfs==null || lPfs.size()==0){
					    /*Trozo de codigo que verifica si ese usuario existe fuera de cole, y si es afirmativo cerrar la pantalla con mensaje especifico*/
					    try{
					        if(filtro.containsKey("CAM_PFS_TIP_DOC") && filtro.containsKey("CAM_PFS_NUM_DOC") && filtro.containsKey("CAM_PFS_LET_DOC")){
					            Map filtro1=new HashMap();
					            filtro1.put("CAM_PFS_TIP_DOC", filtro.get("CAM_PFS_TIP_DOC"));
					            filtro1.put("CAM_PFS_NUM_DOC", filtro.get("CAM_PFS_NUM_DOC"));
					            filtro1.put("CAM_PFS_LET_DOC", filtro.get("CAM_PFS_LET_DOC"));
					            
					            List lPfs_notut=consultar.getDatosPersonaFisica(filtro1,0,0,isu);
					            if(lPfs_notut==null || lPfs_notut.size()==0)
					                ip.getMapaMsgInformativos().addError("IRAGE0003");
					            else ip.getMapaMsgErrores().addError(UtilsServidor.getErrorPantalla("PFS_NO_COLE_PROT",ip,null));   
					        } //fin if
					    } //fin try
					    catch(Exception e){
					        Debug.error(this,e);
					        ip.getMapaMsgErrores().addError("IRAGE0017");
					    } //fin catch
					    return retorno;
					}
					else { 
						// Each person is checked separately, unlike the non-tutor lookup, which
						// keeps only the first match.
						for(int i=0;i<lPfs.size();i++ )
						{
							Map mPfs=(Map) lPfs.get(i);
							List l_percod=new ArrayList();
							l_percod.add(mPfs.get("PER_COD"));
							List lDem=consultar.getInfoDemandante(l_percod,0,0,isu);
							if(lDem==null || lDem.size()==0){
								// The size test runs before removal, so IRAGE0003 appears only
								// when the sole remaining person lacks a demand.
								if(lPfs.size()==1) ip.getMapaMsgInformativos().addError("IRAGE0003");	    			
								// Decrementing i after removal keeps the next person from being
								// skipped: with persons A, B, C and B lacking a demand, i goes
								// from 1 to 0 on removal and back to 1, which now points to C.
								lPfs.remove(i--);
					     	}
							else {		
								Map mDem=(Map) lDem.get(0);
								if (this.noCumpleAmbitoTratamientoRegistros(mDem,"DEM","GES_COM_DEM_TUTOR")) {
					                myLog.warn("El usuario no puede acceder a la entidad por ambito de tratamiento de registros");
									ip.getMapaMsgInformativos().addError("IRAGE0004");
					     		}
					     			
								else{                  
									// completarDatos gets the whole remaining person list, not
									// just the current person, and its result is added as a single
									// element.
									retorno.add(consultar.completarDatos(lDem,lPfs,"PER_COD"));
					     		}
					     	}
	    	   			}
	    	   		}
	       	}
	       	}
	    	catch(Exception e){
	    		Debug.error(this,e);
	       		ip.getMapaMsgErrores().addError("ERAGE0017");
	       	}
	    	return retorno;
	   }
	   
	   /** 
	    * Comprueba si el ámbito de tratamiento de registros del usuario impide
	    * el acceso a la demanda. Los ámbitos G y H permiten el acceso; en otro
	    * caso la entidad de inscripción o de gestión de la demanda debe estar
	    * entre las entidades del ámbito del usuario.
	    * 
	    * @param demanda
	    * @param modulo
	    * @param proceso
	    * @return true indica que el ámbito de tratamiento de registros no es válido.
	    */
	    private boolean noCumpleAmbitoTratamientoRegistros(Map demanda ,String modulo,String proceso)
	    {   if(myLog.isInfoEnabled())
	            myLog.info("Comprobando ambito de tratamiento de registros!!! "+proceso);
	       // Answers true when access must be denied. A null scope denies, scopes G and H allow,
	       // and any other scope allows only if the demand's CCAA_DEM_ETG_INS or CCAA_DEM_ETG_GES
	       // is among the user's scope entities. Example: entities [X, Y] and inscribing entity Y
	       // gives false.
	       String ambito=isu.getAmbitoTratamientoRegistros(modulo,proceso);
	       if(ambito==null){
	           myLog.fatal("Ambito:"+ambito);
	           return true;
	       }
	       
	       if(ambito.equals("G")) return false;
	       
	       if(ambito.equals("H")) return false;
	       
	       // Any exception while reading the entity list or the demand, such as a null entity
	       // list, ends with true.
	       try{
	           List letg_id=isu.getEntidadesSegunAmbito(modulo,proceso);
	           
	           String etg_ins=(String) demanda.get("CCAA_DEM_ETG_INS");
	           String etg_ges=(String) demanda.get("CCAA_DEM_ETG_GES");
	           
	           if (letg_id.contains(etg_ins) || letg_id.contains(etg_ges))
	               return false;
	           
	       }
	       catch(Exception e){Debug.error(this,e);}
	       return true;
	   }
	   
	   /** Recupera los datos de los candidatos en la oferta pasada.
	    * 
	    * @param filtro
	    * @return
	    */
	   private List getDatosCandidatos(Map filtro)
	   {   List lCanPfs=null;
	       // Loads the offer's candidates by the three offer key fields and any document fields,
	       // flags the work-permit restriction of each, then fetches person data by the
	       // candidates' CAM_SCC_PER_COD and joins it back on that key. All errors are swallowed
	       // and give null, with no message for the caller.
	       try{           
	     	   
    	       GestorComunicaciones consultar=new GestorComunicaciones();
    	       List lCan=consultar.getInfoCandidatos((String) filtro.get("CAM_OFE_COD_AUT"),(String)filtro.get("CAM_OFE_ANO_REG"),(String)filtro.get("CAM_OFE_NUM_SEC"),(String)filtro.get("CAM_PFS_TIP_DOC"),(String)filtro.get("CAM_PFS_NUM_DOC"),(String)filtro.get("CAM_PFS_LET_DOC"),isu);
    	       
    	       // The loop runs before the null check below, so a null candidate list ends in the
    	       // catch and the method returns null.
    	       for(int i=0;i<lCan.size();i++){
    	    	   InfoCandidato info_can=(InfoCandidato)lCan.get(i);
    	    	   // Adds CAM_IND_REST_ADM to each candidate map in place, before the person data
    	    	   // is joined.
    	    	   obtenerIndicadorRestriccionAdm(info_can,iip.getInterfaceTV());
    	       }
    	       	    	       
    	       if(lCan!=null && lCan.size()>0){
    	           
    	           List l_percod=UtilsServidor.listaMapasToLista(lCan,"CAM_SCC_PER_COD");
    	           if (Debug.isMensajeEnabled())
    	           	Debug.mensaje(this,"Lista de candidatos de la oferta:",l_percod);
    		   
                   if(l_percod!=null && l_percod.size()>0){    		
	                    Map fil=new HashMap();
	                    fil.put("PER_COD"," IN ("+UtilsServidor.arrayList2csv(l_percod)+")");
	    
	                    List lPfs=consultar.getDatosPersonaFisica(fil,0,0,isu);
		    		
	                    if (Debug.isMensajeEnabled())
	                    	Debug.mensaje(this,"Lista de INFO DE PFS:",lPfs);
		    		   
	                    lCanPfs=consultar.completarDatos(lCan,lPfs,"CAM_SCC_PER_COD");
                    }
                    else lCanPfs=lCan;
    	       }else lCanPfs=lCan; 
	       }
	       catch(Exception e){Debug.error(this,e);}
	       return lCanPfs;
	   }
	   
	   /** Recupera los datos de los candidatos en la oferta pasada, consultando
	    * los datos de las personas con los criterios de tutor del filtro.
	    * 
	    * @param filtro
	    * @return
	    */
	   private List getDatosCandidatosTutor(Map filtro)
	   {   List lCanPfs=null;
	       // Same as getDatosCandidatos, but person data comes from the tutor query with the tutor
	       // criteria copied from the caller's filter. Candidates whose persons fail those
	       // criteria are still passed to completarDatos along with the narrowed person list.
	       try{           
	                   
	           GestorComunicaciones consultar=new GestorComunicaciones();
	           List lCan=consultar.getInfoCandidatos((String) filtro.get("CAM_OFE_COD_AUT"),(String)filtro.get("CAM_OFE_ANO_REG"),(String)filtro.get("CAM_OFE_NUM_SEC"),(String)filtro.get("CAM_PFS_TIP_DOC"),(String)filtro.get("CAM_PFS_NUM_DOC"),(String)filtro.get("CAM_PFS_LET_DOC"),isu);
	           
	           for(int i=0;i<lCan.size();i++){
	                InfoCandidato info_can=(InfoCandidato)lCan.get(i);
	                obtenerIndicadorRestriccionAdm(info_can,iip.getInterfaceTV());
	           }
	                            
	           if(lCan!=null && lCan.size()>0){
	               
	               List l_percod=UtilsServidor.listaMapasToLista(lCan,"CAM_SCC_PER_COD");
	               if (Debug.isMensajeEnabled())
	                Debug.mensaje(this,"Lista de candidatos de la oferta:",l_percod);
	           
	               if(l_percod!=null && l_percod.size()>0){     
	                    Map fil=new HashMap();
	                    fil.put("PER_COD"," IN ("+UtilsServidor.arrayList2csv(l_percod)+")");
	                    // Tutor criteria are copied even when null, so the tutor query receives
	                    // the keys with null values.
	                    fil.put("CAM_CCAA_PFS_IND_CONF", filtro.get("CAM_CCAA_PFS_IND_CONF"));
	                    fil.put("CAM_PFS_COD_COL_PRO", filtro.get("CAM_PFS_COD_COL_PRO"));
	                    fil.put("CAM_COD_ETG_CON_ESP", filtro.get("CAM_COD_ETG_CON_ESP"));
	                    fil.put("CAM_CRI_TUT_MEU_GESCOM_TUTOR", filtro.get("CAM_CRI_TUT_MEU_GESCOM_TUTOR"));
	                    List lPfs=consultar.getDatosPersonaFisicaTutor(fil,0,0,isu);
	        
	                    if (Debug.isMensajeEnabled())
	                        Debug.mensaje(this,"Lista de INFO DE PFS:",lPfs);
	           
	                    lCanPfs=consultar.completarDatos(lCan,lPfs,"CAM_SCC_PER_COD");
	               }
	               else lCanPfs=lCan;
	           }
	           else lCanPfs=lCan; 
	       }
	       catch(Exception e){Debug.error(this,e);}
	       return lCanPfs;
	   }
	   
	   /** Recupera los datos del candidato en la oferta pasada.
	    * 
	    * @param ip
	    * @param filtro
	    * @return
	    */
	   private List getDatosCan(InterfaceInfoProceso ip,Map filtro)
	   { List lCanPfs=null;
	   	// Loads a single candidate of the offer identified by document. The method edits the
	   	// caller's filter: it removes the three offer key fields and takes out the offer id set by
	   	// getComunicadosCan, so only person criteria remain for the person query. Errors are
	   	// swallowed and give null.
	   	boolean esPersVisible;
	       try{
		   		GestorComunicaciones consultar=new GestorComunicaciones();
		   		
		   		filtro.remove("CAM_OFE_ANO_REG"); filtro.remove("CAM_OFE_NUM_SEC"); filtro.remove("CAM_OFE_COD_AUT");
        		String ofeSec = (String)filtro.get("CAM_OFE_IDE_OFE_BDA");
        		filtro.remove("CAM_OFE_IDE_OFE_BDA");
	           
	           // Comprobar si la persona es visible.
		   		String tipus = ((String)filtro.get("CAM_PFS_TIP_DOC")).substring(3, 4);
		   		String num = ((String)filtro.get("CAM_PFS_NUM_DOC")).substring(3, 11);
		   		String lletra = ((String)filtro.get("CAM_PFS_LET_DOC")).substring(3, 4);
		   		esPersVisible = true;
		    	// substring never yields null, so this test holds whenever the three extractions
		    	// above succeed and visibility is always checked on this path.
		    	if(tipus!=null && num!=null && lletra!=null)
		    		esPersVisible = this.personaVisible(ip,filtro);
	    	   
	    		if (!esPersVisible){
	    			Debug.error(this,"PFS_VVG_NO_VISIBLE");
    			}else {
        			// DESMONTAMOS EL FILTRO LLEGADO
		            List lPfs=consultar.getDatosPersonaFisica(filtro,0,0,isu);
		            
		            if(lPfs==null || lPfs.size()==0){	
		            	// A missing person here is reported with IRAGE0004, unlike the demandante
		            	// lookups, which use IRAGE0003.
		            	ip.getMapaMsgInformativos().addError("IRAGE0004");
		            } else {
		            	Map mPfs=(Map) lPfs.get(0);	    			
		            	String percod=(String) mPfs.get("PER_COD");
		       		
		            	// Looks up the candidacy by offer id and person code; no row means the
		            	// person is not a candidate of this offer (ERCAN0087).
		            	List lCan=consultar.getInfoCandidatos(ofeSec,percod,isu);
		            	if(lCan==null || lCan.size()==0){	
		           			ip.getMapaMsgErrores().addError("ERCAN0087");
		            	} else {	    			            
			                lCanPfs=consultar.completarDatos(lCan,lPfs,"CAM_SCC_PER_COD");
		            	}
		            }
	    		}
	       }
	       catch(Exception e){Debug.error(this,e);}
	       return lCanPfs;
	   }
	   
	   /**
        * Comprobamos que la persona está en el CCAA y si está visible para el usuario.
        * Si está visible no hay errores a nivel del portfolio.
        * @param ip
        * @param filtro
        * @return
        */
       private boolean personaVisible(InterfaceInfoProceso ip,Map filtro){
           
           // Builds an InfoPfs from the trimmed document fields and runs ConsultasPfs.consultaPfs,
           // which reports problems through ip. Visibility is judged only by whether ip's error
           // map is empty afterwards, so an error already in ip before the call also makes this
           // return false.
           InfoPfs oInfoPfs = new InfoPfs();
            // These substrings run outside the try, so a missing or short document field throws to
            // the caller.
            String tipus = ((String)filtro.get("CAM_PFS_TIP_DOC")).substring(3, 4);
            String num = ((String)filtro.get("CAM_PFS_NUM_DOC")).substring(3, 11);
            String lletra = ((String)filtro.get("CAM_PFS_LET_DOC")).substring(3, 4);
            oInfoPfs.put("CAM_PFS_TIP_DOC",tipus);
            oInfoPfs.put("CAM_PFS_NUM_DOC",num);
            oInfoPfs.put("CAM_PFS_LET_DOC",lletra);
            try{
                // The returned InfoPfs is only logged; the decision rests on the messages in ip.
                oInfoPfs = (new ConsultasPfs()).consultaPfs(ip, isu,oInfoPfs);
            }catch(Exception e){
                Debug.mensaje("oInfoPfs en CompComunicados: "+oInfoPfs);
                ip.getMapaMsgErrores().addError("ERAGE0017");
            }
            if (Debug.isMensajeEnabled())
                Debug.mensaje("oInfoPfs en CompComunicados: "+oInfoPfs);
            if(!ip.getMapaMsgErrores().isEmpty())
                return false;
            else
                return true;
        }
	   
	   /** Recupera los datos del candidato en la oferta pasada.
	    * 
	    * @param ip
	    * @param filtro
	    * @return
	    */
	   private List getDatosCanTutor(InterfaceInfoProceso ip,Map filtro)
	   { List lCanPfs=null;
	       // Tutor variant of getDatosCan: it edits the filter the same way and trims the document
	       // the same way. The person is fetched with the tutor query, and a miss is reported as
	       // PFS_NO_COLE_PROT instead of IRAGE0004.
	       boolean esPersVisible;
	       try{
	            GestorComunicaciones consultar=new GestorComunicaciones();
        		
	            filtro.remove("CAM_OFE_ANO_REG"); filtro.remove("CAM_OFE_NUM_SEC"); filtro.remove("CAM_OFE_COD_AUT");
        		String ofeSec = (String)filtro.get("CAM_OFE_IDE_OFE_BDA");
        		filtro.remove("CAM_OFE_IDE_OFE_BDA");
	           
	            // Comprobar si la persona es visible.
	            String tipus = ((String)filtro.get("CAM_PFS_TIP_DOC")).substring(3, 4);
		   		String num = ((String)filtro.get("CAM_PFS_NUM_DOC")).substring(3, 11);
		   		String lletra = ((String)filtro.get("CAM_PFS_LET_DOC")).substring(3, 4);
		   		esPersVisible = true;
		    	if(tipus!=null && num!=null && lletra!=null)
		    		esPersVisible = this.personaVisible(ip,filtro);
	    	   
	    		if (!esPersVisible){
	    			myLog.error("PFS_VVG_NO_VISIBLE");
    			}else {	
    		       // DESMONTAMOS EL FILTRO LLEGADO
                   List lPfs=consultar.getDatosPersonaFisicaTutor(filtro,0,0,isu);
                   
                   if(lPfs==null || lPfs.size()==0){	
                       ip.getMapaMsgErrores().addError(UtilsServidor.getErrorPantalla("PFS_NO_COLE_PROT",ip,null));
                   } else {	
		            	Map mPfs=(Map) lPfs.get(0);	    			
		            	String percod=(String) mPfs.get("PER_COD");
		       		
		            	List lCan=consultar.getInfoCandidatos(ofeSec,percod,isu);
		            	if(lCan==null || lCan.size()==0){	
		           			ip.getMapaMsgErrores().addError("ERCAN0087");
		            	} else {	    			            
			                lCanPfs=consultar.completarDatos(lCan,lPfs,"CAM_SCC_PER_COD");
		            	}
		            }
	    		}
	       }
	       catch(Exception e){Debug.error(this,e);}
	       return lCanPfs;
	   }
	   
	   /** Recupera los datos de validez de la oferta pasada.
	    * 
	    * @param filtro
	    * @param proceso
	    * @return
	    */
	   private List validarOferta(Map filtro,String proceso)
	   { List lgrp=null;
	       // Delegates offer validation by the three offer key fields and the process code; any
	       // exception, including a null filter, is logged and gives null.
	       try{           
	           GestorComunicaciones consultar=new GestorComunicaciones();
	           lgrp=consultar.validarOferta((String) filtro.get("CAM_OFE_COD_AUT"),(String)filtro.get("CAM_OFE_ANO_REG"),(String)filtro.get("CAM_OFE_NUM_SEC"),isu,proceso);
	       }
	       catch(Exception e){Debug.error(this,e);}
	       return lgrp;
	   }
	   
	   /** Recupera los datos de oferta del oferente pasada.
	    * 
	    * @param filtro
	    * @return
	    */
	   private List obtenerOferentes(Map filtro)
	   { List lgrp=null;
	       // Returns null on any exception, which getComunicadosOfe reports as IRAGE0002.
	       try{           
	           GestorComunicaciones consultar=new GestorComunicaciones();
	           lgrp=consultar.obtenerOferentes((String) filtro.get("CAM_OFE_COD_AUT"),(String)filtro.get("CAM_OFE_ANO_REG"),(String)filtro.get("CAM_OFE_NUM_SEC"),isu);
	       }
	       catch(Exception e){Debug.error(this,e);return null;}
	       return lgrp;
	   }
	   
	   /** Recupera los grupos de ejecución para la oferta.
	    * 
	    * @param ofeSec
	    * @return
	    */
	   private List getGruposEjecucionOfe(String ofeSec)
	   { List lgrp=null;
	       // Returns null when the lookup throws.
	       try{           
	           GestorComunicaciones consultar=new GestorComunicaciones();
	           lgrp=consultar.getGruposEjecucionOfe(ofeSec,isu);
	       }
	       catch(Exception e){Debug.error(this,e);}
	       return lgrp;
	   }
	   
	   // -----------------------------------------------------------
	   // EMISION DEL COMUNICADO
	   // ------------------------------------------------------------  
	   /** Recoge la información para emitir la comunicación en el gestor de comunicaciones.
	    * 
	    */
	   public InterfaceInfoProceso emitirComunicado()
	   {
	       // Reads the send request from the client map and routes it by SUBSISTEMA to the
	       // matching FachadaGestorCom call. The result list is added as data, and a saved search
	       // is linked when IDE_BUSQ is set. Any Throwable becomes ERAGE0019. Module and process
	       // are set after the try, so every outcome carries them.
	       InterfaceInfoProceso ip=new InfoProceso(isu);
	       
	       try{
	    	   // recuperamos los datos que llegan.
	    	   Map datos_cliente=(Map) iip.getDatos(0);
	    	   // A null SUBSISTEMA throws on the first equals and is reported as ERAGE0019.
	    	   String subsistema=(String)datos_cliente.get("SUBSISTEMA");
	    	   InfoTipoComGestor tipo_com=(InfoTipoComGestor)datos_cliente.get("TIPO_COMU");
	    	   String id_busq_param=(String)datos_cliente.get("IDE_BUSQ");
               List lInfoDest=(List)datos_cliente.get("INFO_DEST");
               List lInfoEnvio=(List)datos_cliente.get("DATOS_ENVIO");
               Map datos_aux=(Map)datos_cliente.get("DATOS_AUX");

	           if (Debug.isMensajeEnabled())
	           		Debug.mensaje(this,"//////////DATOS QUE LLEGAN DEL CLIENTE",datos_cliente);
	           
               FachadaGestorCom gestorcom=new FachadaGestorCom(isu); 
               // Starts as an empty list, so a subsystem code that matches no branch returns empty
               // data with no error.
               List resultado=new ArrayList();
               // Operation type passed to the saved-search link; it stays null for subsystems 01,
               // 02 and 04.
               String tipo_ope=null;
               
               // demandantes-demandantes y candidatos
               if(subsistema.equals("00")||subsistema.equals("03")){
                   // The subsystem code is set on the facade only for codes 00 and 03.
                   gestorcom.setSubsistema(subsistema); 
                   resultado=gestorcom.enviarDocAListaDemandantes(tipo_com,lInfoDest,lInfoEnvio,null,null,false);
                   tipo_ope="03";
               }
                // ofertas 
                else if (subsistema.equals("02")){
                    // The offer's managing entity is taken from DATOS_AUX, which must be present
                    // for this subsystem.
                    gestorcom.setIdEtgOfe((String)datos_aux.get("CAM_OFE_ENT_GES_GES"));
                    resultado=gestorcom.enviarDocAListaDemandantes(tipo_com,lInfoDest,lInfoEnvio,null,null,false);
                }
               // oferentes
               else if (subsistema.equals("01")){
            	   // Only the presence of the EPL key matters, not its value, and only the first
            	   // destination is tagged.
            	   if (datos_aux.containsKey("EPL")) {
      		                  ((Map)lInfoDest.get(0)).put("ID_OFERENTE","EPL");
                   } else
                   	((Map)lInfoDest.get(0)).put("ID_OFERENTE","EPR");
                    resultado=gestorcom.enviarDocAListaOferentes(tipo_com,lInfoDest,lInfoEnvio);
                }
                else if(subsistema.equals("04")){
                    // String concatenation turns a missing id into the text null, which matches no
                    // agency type, so validarDatos accepts it.
                    String sGcc=""+tipo_com.get("CAM_MPM_ID");
                    // A failed check leaves resultado as the empty list, so the client gets
                    // ERDEM0507 together with an empty data slot.
                    if (validarDatos(lInfoDest, sGcc))
                        resultado=enviarComunicadoAge(gestorcom,sGcc,tipo_com, lInfoDest, lInfoEnvio);
                    else
                        ip.getMapaMsgErrores().addError("ERDEM0507");
                }
                else if(subsistema.equals("05")){
                    resultado=this.enviarMailsEnvMas(gestorcom,ip,tipo_com, lInfoDest, lInfoEnvio,datos_aux);
                    tipo_ope="08";
                }
                
                // Se ha generado la comunicación.
                if(resultado!=null){
                    ip.addDatos(resultado);
                }
                else{
                    ip.getMapaMsgErrores().addError("ERAGE0023");
                }
                
                //  VINCULAR FILTRO A UNA TABLA DE BUSQUEDA NUEVA.
                if(id_busq_param!=null && id_busq_param.trim().length()>0){
                    if(Debug.isMensajeEnabled())Debug.mensaje("VINCULAMOS LA BUSQUEDA:"+id_busq_param);
                    vincularBusquedaParametrizada(id_busq_param,tipo_ope,tipo_com.getIdMedioComunicacion(),lInfoDest);
                }
	        }
	        catch(Throwable t){
	        	Debug.error(this,t);
	        	ip.getMapaMsgErrores().addError("ERAGE0019");
	        	
	        }
			ip.setModulo(iip.getModulo());
			ip.setProceso(iip.getProceso());
	        return ip;
	   }
	   
	   
	   /**
         * Si es una comunicación dirigida a una agencia colaboradora, comprueba que
         * la persona esté relacionada con el convenio y que la agencia y el documento
         * aparezcan en las relaciones del convenio. Completa el nombre y apellidos
         * del destinatario con los datos del convenio.
         */
        private boolean validarDatos(List lDatos, String sGcc) throws DatosException, RemoteException {
            // Non-agency types pass at once. For agency types only the first destination is
            // checked, in two steps: the document must be related to the agreement CAM_NUM_CNV,
            // and the agreement's relations must pair the agency CAM_ID_AGENCIA with the same
            // document number and letter. The first step also overwrites the destination's name
            // and surnames with those from the matching relation row.
            boolean isAcceptable = false;
            if (isComunicatAgencia(sGcc)){
            String sTipDoc = "";
            String sNumDoc = "";
            String sLetDoc = "";
            String conveniCod  = "";
            String idAgencia = "";
            HashMap hDatos = (HashMap)lDatos.get(0);
            // For types 353 and 349 the check uses the new document number and letter sent by the
            // client.
            if(isCanviIdPFS(sGcc)) {
                sNumDoc = ""+hDatos.get("CAM_NUM_DOC_NEW");
                sLetDoc = ""+hDatos.get("CAM_LET_DOC_NEW");
            }else{
                sNumDoc = ""+hDatos.get("CAM_PFS_NUM_DOC");
                sLetDoc = ""+hDatos.get("CAM_PFS_LET_DOC"); 
            }
            sTipDoc = "D"; //Busquem com a dni per conveni
            // Concatenation turns a missing value into the text null, which then fails every
            // comparison.
            conveniCod = "" + hDatos.get("CAM_NUM_CNV");
            idAgencia = "" + hDatos.get("CAM_ID_AGENCIA");
            HashMap hCheckConveni = new HashMap();
            hCheckConveni.put("CAM_PFS_TIP_DOC",sTipDoc);
            hCheckConveni.put("CAM_PFS_NUM_DOC",sNumDoc);
            hCheckConveni.put("CAM_PFS_LET_DOC",sLetDoc);
              
                EJBFachadaDemandaEJB consultes = new EJBFachadaDemandaEJB();
                List l = consultes.consultarRelacionsDemandaConveniPerNif(hCheckConveni,isu,false);
                for (int i=0;i<l.size();i++){
                    // Every matching row overwrites the name fields, so the last matching row
                    // wins.
                    if(((HashMap)l.get(i)).get("CAM_CNV_COD").equals(conveniCod)) {
                     isAcceptable = true;
                        
                        hDatos.remove("CAM_PFS_NOM");
                        hDatos.remove("CAM_PFS_APE_1");
                        hDatos.remove("CAM_PFS_APE_2");
                     
                        hDatos.put("CAM_PFS_NOM",((HashMap)l.get(i)).get("CAM_PFS_NOM"));
                        hDatos.put("CAM_PFS_APE_1",((HashMap)l.get(i)).get("CAM_PFS_APE_1"));
                        hDatos.put("CAM_PFS_APE_2",((HashMap)l.get(i)).get("CAM_PFS_APE_2"));
                     
                                   
                    }
                }
                       
               
               if (isAcceptable) {
                    /* Comprobar que el nif/nie del usuario aparece en el convenio seleccionado*/
                    isAcceptable = false; 
                    List lRelaciones = consultes.consultarRelacionsDemandaConveniAgencias(conveniCod,isu);
                    for(int j=0; j<lRelaciones.size();j++) {
                        HashMap hResultConsulta = (HashMap)lRelaciones.get(j);
                        if (
                             (hResultConsulta.get("CAM_ID_AGENCIA") != null && hResultConsulta.get("CAM_ID_AGENCIA").equals(idAgencia)) && 
                             (hResultConsulta.get("CAM_PFS_NUM_DOC") != null && hResultConsulta.get("CAM_PFS_NUM_DOC").equals(sNumDoc)) && 
                             (hResultConsulta.get("CAM_PFS_LET_DOC") != null && hResultConsulta.get("CAM_PFS_LET_DOC").equals(sLetDoc))
                            ){
                            isAcceptable = true;
                        }
                    }                
               }
               
            return isAcceptable;
            }
            return true;
        }
        
        /**
         * Comprobar si es una comunicación con agencia
         * 353 - Assignació servei assistencia prequalificació
         * 349 - Baixa servei assistencia prequalificació*
         * 354 - Actualització informació servei assistència prequalificació
         * 348- Conformitat servei assistencia prequalificació
         * 352- Assignació servei assistencia atenció individualitzada ocupació
         * 347- Conformitat servei assistencia atenció individualitzada ocupació
         * 
         * @param sTipusCom
         * @return
         */
        private boolean isComunicatAgencia(String sTipusCom){
            // True only for the six ids listed above; 350 and 355 are sent by post or mail but are
            // not checked by validarDatos.
            if (!"353".equals(sTipusCom) &&
            	!"349".equals(sTipusCom) &&
                !"354".equals(sTipusCom) &&
                !"348".equals(sTipusCom) &&
                !"352".equals(sTipusCom) &&
                !"347".equals(sTipusCom)
            )return false;
            return true;
        }
        
        /**
         * True for 353 and 349, the types whose validation uses the new document fields.
         */
        private boolean isCanviIdPFS(String sGcc){
            if (!"353".equals(sGcc) &&
            	!"349".equals(sGcc)
            )return false;
            return true;
        }
        
        /**
         * Comprovar si es una comunicació que s'ha d'enviar per mail
         * s'ha de cridar a l'enviar email del fillTemplates sinó 
         * tipus de comunicació amb agencia
         * @param sTipusCom
         * @return
         */
        private boolean isComunicatViaMail(String sTipusCom){
            // Ids in neither this set nor the post set are not sent by enviarComunicadoAge, which
            // returns an empty list for them.
            return (   sTipusCom.equals("349")  // Baixa servei assistencia prequalificació (AGECOL)   
                    || sTipusCom.equals("348")  //Conformitat servei assistencia prequalificació (AGENCIALEC)
                    || sTipusCom.equals("347")  //Conformitat servei assistencia atenció individualitzada ocupació (AGENCIALEC)
                    || sTipusCom.equals("355")  //Baixa servei assistencia atencio individual (AGE)
            );  
        }
        /**
         * Comprovar si es una comunicació que s'ha d'enviar per correu
         * s'ha de cridar a l'enviar carta del fillTemplates
         * 
         * @param sTipusCom
         * @return
         */
        private boolean isComunicatViaCorreu(String sTipusCom){           
            // Together with the mail set, this decides which of the two paths in
            // enviarComunicadoAge runs; no id is in both sets.
            return (sTipusCom.equals("353") || //Assignació servei assistencia prequalificació
                    sTipusCom.equals("352") || //Assignació servei assistencia atenció individualitzada ocupació
                    sTipusCom.equals("354") || //Actualització informació servei assistència prequalificació
                    sTipusCom.equals("350")   // Carta agencia notificant convenio firmado con el SEPE
            );
        }
        
        /** Envía un comunicado a una agencia.
 * @param gestorcom 
 * @param sGcc
 * @param tipo_com
 * @param lInfoDest
 * @param lInfoEnvio
 */
 private List enviarComunicadoAge(FachadaGestorCom gestorcom, String sGcc,InfoTipoComGestor tipo_com,List lInfoDest,List lInfoEnvio) throws Exception {
         // Post types fill a letter template for each destination; mail types send each
         // destination through enviarDocAgencies. Either path then records one agency notification
         // built from the first destination. An empty destination list throws at get(0), and
         // emitirComunicado reports it as ERAGE0019.
         List lResultado = new ArrayList();
         InfoGestorCom igc = new InfoGestorCom();
         if (isComunicatViaCorreu(sGcc)){
             for(int i=0; i<lInfoDest.size();i++){
                 HashMap hm = getDatosEnvDestMap((Map)lInfoDest.get(i));
                 SrvFillTemplates oSrvFillTemplates = new SrvFillTemplates(isu);
                 // The same wrapper map is passed as both template arguments.
                 igc = oSrvFillTemplates.prepararPlantillasInfor(tipo_com, hm, hm);
                 lResultado.add(igc);
             }
             GestorComunicaciones oGestorCom = new GestorComunicaciones();
             // One notification per send, not per destination; the destination count only selects
             // the recipient type.
             oGestorCom.altaNotificacionesAge(getNotificationMap((Map)lInfoDest.get(0),sGcc, (lInfoDest.size()>1)), isu);
     }else if (isComunicatViaMail(sGcc)){
         for(int i=0; i<lInfoDest.size();i++){
                 HashMap hm = getDatosEnvDestMap((Map)lInfoDest.get(i));
                 igc = gestorcom.enviarDocAgencies(1, sGcc, tipo_com, hm, hm);
                 lResultado.add(igc);
             }
             GestorComunicaciones oGestorCom = new GestorComunicaciones();
             oGestorCom.altaNotificacionesAge(getNotificationMap((Map)lInfoDest.get(0),sGcc, (lInfoDest.size()>1)), isu);
     }
         return lResultado;
 }
 
 /**
  * Monta el mapa de datos de envío para un destinatario.
  * @param mDestino
  * @return
  */
 private HashMap getDatosEnvDestMap(Map mDestino){
     // Wraps one destination as a DATOS list with a single element and an empty PARAMETROS list,
     // the shape the template and send calls receive.
     List lDatos = new ArrayList();
     lDatos.add(mDestino);
     List parms = new ArrayList();
     HashMap hm = new HashMap();
     hm.put("PARAMETROS",parms);
     hm.put("DATOS",lDatos);
     return hm;
 }
 
 
 private Map getNotificationMap(Map mInfoDest, String sGcc, boolean isTotesAgencies){
    // Picks the recipient type: 02 when the send had more than one destination, otherwise 00 when
    // CAM_DADES_ETG equals 0, and 01 for any other value. Example: three destinations give 02
    // whatever CAM_DADES_ETG holds. With one destination a missing CAM_DADES_ETG throws.
    Map mDatos = new HashMap();
    mDatos.put("CON_SEC",mInfoDest.get("CAM_CON_SEC"));
    if(isTotesAgencies){
        mDatos.put("TIP_DESTINATARI","02");
    }else if (mInfoDest.get("CAM_DADES_ETG").equals("0")){
        mDatos.put("TIP_DESTINATARI","00");
    }else
        mDatos.put("TIP_DESTINATARI","01");
    
    mDatos.put("TIP_COMUNICACIO",sGcc);
    return mDatos;
 }
	   
	   /** Vincula la búsqueda parametrizada a los demandantes.
	    * 
	    * @param id_busq_param
	    * @param tipo_ope
	    * @param id_tipo_com
	    * @param lDemandantes
	    */
	   private void vincularBusquedaParametrizada(String id_busq_param,String tipo_ope,String id_tipo_com,List lDemandantes)
	   {   UserTransaction tx=null; 
	       
		   // Links the saved search to the operation and communication type, then links the
		   // destinations' PER_COD values, all in one user transaction committed at the end. Any
		   // failure rolls back and is only logged, so the send itself is not affected.
		   try{
		        tx=FactoriaConexiones.getUserTransaction();
			    tx.begin();
			    
			    BusquedasParametrizadas busq=new BusquedasParametrizadas();
			    busq.vincularBusquedaParametrizada(id_busq_param,tipo_ope,id_tipo_com,isu);
			    
			    List lpercod=UtilsServidor.listaMapasToLista(lDemandantes,"PER_COD");
			
			    // The demandante link is skipped when no PER_COD values were extracted.
			    if(!lpercod.isEmpty())
			        busq.vincularDemandantes(id_busq_param,lpercod,isu);
			    
			    tx.commit();
		    } 
		    catch(Throwable t){
			    Debug.error(this,t);
			    // The nested catch also absorbs a failed rollback, including the case where no
			    // transaction was obtained and tx is still null.
			    try{tx.rollback();}catch(Throwable t2){}
		    }
	   }
   
       /**
        * Relies on the candidate object being a HashMap at runtime; otherwise the cast throws
        * ClassCastException to the caller.
        */
       public void obtenerIndicadorRestriccionAdm(InfoCandidato candidato,InterfaceTV oTV) throws Exception {
           obtenerIndicadorRestriccionAdm((HashMap)candidato, oTV);
       }
       /**
        * Afegeix la columna CAM_IND_REST_ADM = S indicant que l'element HashMap representa a  una restricció administrativa S
        * en cas contrari afegeix una N, o un espai si no hi ha tipus d'autorització o taula de valors.
        * @param hm El HashMap representant a un candidat.
        * @param oTV
        * @throws java.lang.Exception
        */
       public void obtenerIndicadorRestriccionAdm(HashMap hm,InterfaceTV oTV) throws Exception {
           // Sets CAM_IND_REST_ADM on the map: a blank when there is no CAM_PFS_TIP_AUT_ADM or no
           // value table, S when the TIPPRMTRA-RESTRIC entry for that permit type is S, and N for
           // any other entry, including none. Exceptions are logged and not rethrown.
           try {
               
               String tipAutAdm=(String)hm.get("CAM_PFS_TIP_AUT_ADM");
               if (tipAutAdm==null || tipAutAdm.equals(""))
                   hm.put("CAM_IND_REST_ADM"," ");
               else{
                   if(tipAutAdm!=null && !tipAutAdm.equals("") && oTV!=null) {
                       String restric=oTV.getElemento("TIPPRMTRA-RESTRIC",tipAutAdm,null);
                       
                       if (Debug.isMensajeEnabled()) Debug.mensaje("PERMISO TRABAJO :"+tipAutAdm);
                       
                       if (Debug.isMensajeEnabled()) Debug.mensaje("RESTRICCIÓN PERMISO TRABAJO :"+restric);
                       
                       if(restric!=null && restric.equals("S")) hm.put("CAM_IND_REST_ADM","S");
                       else hm.put("CAM_IND_REST_ADM","N");
                   } else
                       hm.put("CAM_IND_REST_ADM"," ");
               }
               } catch (Exception e) {
                   Debug.error("Error en  obtenerIndicadorRestriccionAdm(HashMap hm)",e);
               }
       }
       /**
        * Obtiene la informacion necesaria para mostrar la ventana del gestor de
        * comunicaciones en el caso de los demandantes con convenio.
        *
        * @return
        */
       private InterfaceInfoProceso getComunicadosDemConv(){
           // Checks the person with the document fields exactly as sent, without the
           // three-character trimming used by personaVisible. It then loads demand and agreement
           // rows already renamed for the report. If the check leaves any error in ip, nothing is
           // added as data.
           InfoProceso ip=new InfoProceso(isu);
           List retorno=new ArrayList();
           ip.setModulo(iip.getModulo());
           ip.setProceso(iip.getProceso());

           try{
               //Datos que llegan del cliente
               Map icgc = (Map)iip.getDatos(0);

               if (Debug.isMensajeEnabled())
               		Debug.mensaje(this,"** Datos llegan a servidor:",icgc);

               Map filtro=(Map) icgc.get("FILTRO");

                InfoPfs oInfoPfs = new InfoPfs();
                String tipus = (String) filtro.get("CAM_PFS_TIP_DOC");
                String num = (String) filtro.get("CAM_PFS_NUM_DOC");
                String lletra = (String) filtro.get("CAM_PFS_LET_DOC");
                oInfoPfs.put("CAM_PFS_TIP_DOC",tipus);
                oInfoPfs.put("CAM_PFS_NUM_DOC",num);
                oInfoPfs.put("CAM_PFS_LET_DOC",lletra);
                try{
                    // The returned InfoPfs is only logged; the error map decides whether the
                    // lookup continues.
                    oInfoPfs = (new ConsultasPfs()).consultaPfs(ip, isu,oInfoPfs);
                }catch(Exception e){
                    Debug.mensaje("oInfoPfs en CompComunicados: "+oInfoPfs);
                    ip.getMapaMsgErrores().addError("ERAGE0017");
                }
                if (Debug.isMensajeEnabled())
                    Debug.mensaje("oInfoPfs en CompComunicados: "+oInfoPfs);
                if(!ip.getMapaMsgErrores().isEmpty())
                    retorno = null;
                else{
                    retorno = getDatosDemandanteConv(ip,filtro);

                   if (Debug.isMensajeEnabled())
                   	Debug.mensaje(this,"** Datos de retorno:",retorno);
                   ip.addDatos(retorno);
                }
           } catch (Exception e) {
               Debug.error(this, e);
               ip.getMapaMsgErrores().addError("ERAGE0014");
           }
           return ip;
       }
       /**
        * Recupera los datos de demandante y convenio que cumplen el filtro
        * y los adapta a los campos del informe.
        * @param ip InfoProceso
        * @param filtro Map
        * @return List
        */
       private List getDatosDemandanteConv(InterfaceInfoProceso ip,Map filtro)
       {   List retorno=null;
           // Returns the demand-agreement rows renamed for the report, or null with IRAGE0003 when
           // none match. Failures record ERAGE0017.
           try{
              // DESMONTAMOS EL FILTRO LLEGADO
           GestorComunicaciones consultar=new GestorComunicaciones();
           List lDemCnv=consultar.getDatosDemConv(filtro,0,0,isu);

               if(lDemCnv!=null && lDemCnv.size()!=0){
                   retorno=lDemCnv;
               }
               else {
                   ip.getMapaMsgInformativos().addError("IRAGE0003");
               }
           // Runs on null too; the transformer skips a null list.
           transformarCamposParaInforme(retorno);
           }
           catch(Exception e){
               Debug.error(this,e);
               ip.getMapaMsgErrores().addError("ERAGE0017");
           }
           return retorno;
       }

       /**
        * Cambiamos los nombres de los campos, ya que los del informe son distintos de las estructuras base de datos.
        * @param retorno
        */
       private void transformarCamposParaInforme(List retorno) {
           // Renames each row's database keys to report keys, removing the old keys so only the
           // new ones remain. If any of the nine notification-address fields is non-null, that
           // address is used as is, even when partial; only when all nine are null is the
           // residence address copied in. Name fields and informant data are added, then codes are
           // replaced by descriptions. Each row must be a HashMap.
           if(retorno!= null)
           for(int i=0; i< retorno.size() ; i++){
            HashMap hDatos = (HashMap)retorno.get(i);
            // -- CAM_PIS
                boolean controlTieneNotificacion=false;
            String data = (String)hDatos.remove("CAM_PFS_PIS_NOT");              //BBDD - PFS
            hDatos.put("CAM_PIS",data);
                if(data!=null)
                    controlTieneNotificacion=true;
                // -- CAM_LET_PUE
            data = (String)hDatos.remove("CAM_PFS_LET_NUM_PUE_NOT");              //BBDD - PFS
            hDatos.put("CAM_LET_PUE",data);
                if(data!=null)
                    controlTieneNotificacion=true;
                // -- CAM_NOM_VIA
            data = (String)hDatos.remove("CAM_PFS_NOM_VIA_NOT");              //BBDD - PFS
            hDatos.put("CAM_NOM_VIA",data);
                if(data!=null)
                    controlTieneNotificacion=true;
                // -- CAM_NUM_VIA
            data = (String)hDatos.remove("CAM_PFS_NUM_VIA_NOT");              //BBDD - PFS
            hDatos.put("CAM_NUM_VIA",data);
                if(data!=null)
                    controlTieneNotificacion=true;
                // -- CAM_DUP_COD
            data = (String)hDatos.remove("CAM_PFS_BIS_DUP_NOT");
            hDatos.put("CAM_DUP_COD",data);
                if(data!=null)
                    controlTieneNotificacion=true;
                // -- CAM_ESC
            data = (String)hDatos.remove("CAM_PFS_ESC_NOT");
            hDatos.put("CAM_ESC",data);
                if(data!=null)
                    controlTieneNotificacion=true;
                // -- CAM_VIA_COD
            data = (String)hDatos.remove("CAM_PFS_TIP_VIA_NOT");
            hDatos.put("CAM_VIA_COD",data);
                if(data!=null)
                    controlTieneNotificacion=true;
                // -- CAM_POBLACIO /CAM_PFS_CPS_RES
            data = (String)hDatos.remove("CAM_PFS_CPS_NOT");              //BBDD - PFS
            hDatos.put("CAM_POBLACIO",data);
                if(data!=null)
                    controlTieneNotificacion=true;
                // -- CAM_MUN_COD / CAM_PFS_LOC_RES
            data = (String)hDatos.remove("CAM_PFS_MUN_NOT");
            hDatos.put("CAM_MUN_COD",data);
                if(data!=null)
                    controlTieneNotificacion=true;
            // Example: only CAM_PFS_MUN_NOT set means CAM_MUN_COD comes from it, the other eight
            // report fields stay null, and the residence keys stay in the row under their own
            // names.
            if(!controlTieneNotificacion){
                // RECUPERAMOS  CAMPOS DE DIRECCION NORMAL:
                    // -- CAM_PIS
                data = (String)hDatos.remove("CAM_PFS_PIS_RES");              //BBDD - PFS
                hDatos.put("CAM_PIS",data);
                    // -- CAM_LET_PUE
                data = (String)hDatos.remove("CAM_PFS_LET_NUM_PUE_RES");              //BBDD - PFS
                hDatos.put("CAM_LET_PUE",data);
                    // -- CAM_NOM_VIA
                data = (String)hDatos.remove("CAM_PFS_NOM_VIA_RES");              //BBDD - PFS
                hDatos.put("CAM_NOM_VIA",data);
                    // -- CAM_NUM_VIA
                data = (String)hDatos.remove("CAM_PFS_NUM_VIA_RES");              //BBDD - PFS
                hDatos.put("CAM_NUM_VIA",data);
                    // -- CAM_DUP_COD
                data = (String)hDatos.remove("CAM_PFS_BIS_DUP_RES");
                hDatos.put("CAM_DUP_COD",data);
                    // -- CAM_ESC
                data = (String)hDatos.remove("CAM_PFS_ESC_RES");
                hDatos.put("CAM_ESC",data);
                    // -- CAM_VIA_COD
                data = (String)hDatos.remove("CAM_PFS_TIP_VIA_RES");
                hDatos.put("CAM_VIA_COD",data);
                    // -- CAM_POBLACIO /CAM_PFS_CPS_RES
                data = (String)hDatos.remove("CAM_PFS_CPS_RES");              //BBDD - PFS
                hDatos.put("CAM_POBLACIO",data);
                  // -- CAM_MUN_COD / CAM_PFS_LOC_RES
                data = (String)hDatos.remove("CAM_PFS_MUN_RES");
                hDatos.put("CAM_MUN_COD",data);
            }
                // AGE_NOM
            data = (String)hDatos.remove("AGE_NOM"); //BBDD - AGE
            hDatos.put("CAM_NOM_AGE",data);
                // -- CAM_NOM
            data = (String)hDatos.remove("CAM_PFS_NOM");              //BBDD - PFS
            hDatos.put("CAM_NOM",data);
                // -- CAM_COGNOM_1
            data = (String)hDatos.remove("CAM_PFS_APE_1");              //BBDD - PFS
            hDatos.put("CAM_COGNOM_1",data);
                // -- CAM_COGNOM_2
            data = (String)hDatos.remove("CAM_PFS_APE_2");              //BBDD - PFS
            hDatos.put("CAM_COGNOM_2",data);
                // CAMPOS DE INFORMANTE
                hDatos.putAll(this.getDatosInformante());
                // En funcion de la tabla del TV correspondiente le ponemos la descripción a la columna.
                setDescripcionCampos(hDatos);
           }
       }
       /**
        * En cada campo de tipo Geografico se le pone la descripción que
        * corresponda según la tabla del TV.
        * @param data
        */
       private void setDescripcionCampos(HashMap data) {
            // Replaces codes with descriptions from the session's value tables. With a
            // municipality code, its first two characters look up the province in TCGPROVI and the
            // full code looks up the municipality in TDPMUNIC; for example, a code ABCDE uses
            // province key AB. A code shorter than two characters throws.
            String muncod=(String) data.get("CAM_MUN_COD");
            /* Si hay código de municipio */
            if(muncod!=null){
                String provincia=muncod.substring(0,2);
                String desProv=isu.getElemento("TCGPROVI",provincia,"");
                data.put("CAM_PROVINCIA",desProv);
                String municipi=(String) data.remove("CAM_MUN_COD");
                String desMun=isu.getElemento("TDPMUNIC",municipi,"");
                data.put("CAM_MUN_COD",desMun);
            }
            // The via code is always replaced by its TDGTPVIA description, even when it is null.
            String sCodiTemp =(String)data.remove("CAM_VIA_COD");
            String desVia = isu.getElemento("TDGTPVIA",sCodiTemp,"");
            data.put("CAM_VIA_COD",desVia);
       }
       /**
        * Recupera los datos del informante, en este caso la ETG del Usuario.
        * @return
        */
       private HashMap getDatosInformante() {
           // Copies the user's managing-entity fields under the CAM_SEG_ETG_ keys, replacing the
           // municipality, via type, bis/dup and locality codes with value-table descriptions.
           // getDatosEntidadGestoraUsuario builds the same map for the client.
           Map mDatEntGestUsu = isu.getDatosEntidadGestoraUsuario();
           HashMap hRetorno = new HashMap();
           hRetorno.put("CAM_SEG_ETG_RAZ_SOC",mDatEntGestUsu.get("CAM_SEG_ETG_RAZ_SOC"));
           String sCodiTemp = (String)mDatEntGestUsu.get("CAM_SEG_ETG_MUN_COD");
           String desMun = isu.getElemento("TDPMUNIC",sCodiTemp,"");
           hRetorno.put("CAM_SEG_ETG_MUN_COD",desMun);
           hRetorno.put("CAM_SEG_ETG_CPS_COD",mDatEntGestUsu.get("CAM_SEG_ETG_CPS_COD"));
           sCodiTemp = (String)mDatEntGestUsu.get("CAM_SEG_ETG_VIA_COD");
           String desVia = isu.getElemento("TDGTPVIA",sCodiTemp,"");
           hRetorno.put("CAM_SEG_ETG_VIA_COD",desVia);
           hRetorno.put("CAM_SEG_ETG_DIR_NOM_VIA",mDatEntGestUsu.get("CAM_SEG_ETG_DIR_NOM_VIA"));
           hRetorno.put("CAM_SEG_ETG_DIR_NUM_VIA",mDatEntGestUsu.get("CAM_SEG_ETG_DIR_NUM_VIA"));
           sCodiTemp = (String)mDatEntGestUsu.get("CAM_SEG_ETG_BIS_DUP_COD");
           String desBisDup = isu.getElemento("TAGBISDU",sCodiTemp,"");
           hRetorno.put("CAM_SEG_ETG_BIS_DUP_COD",desBisDup);
           hRetorno.put("CAM_SEG_ETG_DIR_ESC",mDatEntGestUsu.get("CAM_SEG_ETG_DIR_ESC"));
           hRetorno.put("CAM_SEG_ETG_DIR_PIS",mDatEntGestUsu.get("CAM_SEG_ETG_DIR_PIS"));
           hRetorno.put("CAM_SEG_ETG_DIR_LET_NUM_PUE",mDatEntGestUsu.get("CAM_SEG_ETG_DIR_LET_NUM_PUE"));
           sCodiTemp = (String)mDatEntGestUsu.get("CAM_SEG_ETG_LOC_COD");
           String desLoc = isu.getElemento("TDPMUNIC",sCodiTemp,"");
           hRetorno.put("CAM_SEG_ETG_LOC_COD",desLoc);
           return hRetorno;
       }
       
       /** Obtiene toda la información necesaria de la agencia seleccionada
        * @return
        */
       private InterfaceInfoProceso getInformacionAge() throws Exception {
           
           // Reads agreement and agency ids from data index 0 and returns three data slots in a
           // fixed order, which the client reads by position. The second SiCNV call reuses the
           // same variable but only its work-centre list is added. Exceptions reach realizaAccion.
           InfoProceso ip = new InfoProceso(isu);
           InfoConvenio oInfoConvenio = null;
           Map mDatos = (Map)iip.getDatos(0);
           // Missing ids are turned into the text null by concatenation and passed to the queries
           // as such.
           String sCodCNV = ""+mDatos.get("CAM_ID_CONVENI");
           String sAgencia = ""+mDatos.get("CAM_ID_AGENCIA");
           SiCNV oSiCNV = new SiCNV();
           oInfoConvenio = oSiCNV.ConsultarConvenio(sCodCNV,isu);
           ip.addDatos(oInfoConvenio); //0
           ip.addDatos(oSiCNV.consultaAgencia(sAgencia,isu)); //1
           oInfoConvenio = oSiCNV.ConsultarAgnCenTre(sAgencia,isu);
           ip.addDatos(oInfoConvenio.getAgnCentrosTrabajo()); //2
           ip.setModulo(iip.getModulo());
           ip.setProceso(iip.getProceso());
           return ip;
       }
       
       /** Comprueba si la agencia seleccionada está relacionada con el convenio.
        * @return
        */
       private InterfaceInfoProceso existeRelacionCnvAge() throws Exception {
           // Scans the agreement's agencies, stopping at the first whose CAM_AGN_COD equals the
           // requested agency, and returns the answer as the text true or false. A null agency
           // list or code throws to realizaAccion.
           InfoProceso ip = new InfoProceso(isu);
           InfoConvenio oInfoConvenio = null;
           Map mDatos = (Map)iip.getDatos(0);
           boolean bTrobat = false;
           String sCodCNV = ""+mDatos.get("CAM_ID_CONVENI");
           String sAgencia = ""+mDatos.get("CAM_ID_AGENCIA");
           SiCNV oSiCNV = new SiCNV();
           oInfoConvenio = oSiCNV.ConsultarConvenio(sCodCNV,isu);
           List lAgencias = oInfoConvenio.getAgenciasConvenio();
           for(int i=0; i<lAgencias.size() && !bTrobat; i++){
               Map mAgencia = (Map)lAgencias.get(i);
               if (mAgencia.get("CAM_AGN_COD").equals(sAgencia))
                   bTrobat=true;
           }
           ip.addDatos(""+bTrobat);
           ip.setModulo(iip.getModulo());
           ip.setProceso(iip.getProceso());
           return ip;
       }
       
        private InterfaceInfoProceso getAgeNumByAgeNIF() throws Exception{
           // Data index 0 must be a String holding the agency NIF; a lookup that finds nothing is
           // returned as the text null.
           InfoProceso ip = new InfoProceso(isu);
           SiCNV oSiCNV = new SiCNV();
           String sNIFAgencia = (String)iip.getDatos(0);
           String sCodAgencia = oSiCNV.consultaAgeNumByNIF(sNIFAgencia, isu);
           ip.addDatos(""+sCodAgencia);
           ip.setModulo(iip.getModulo());
           ip.setProceso(iip.getProceso());
           return ip;
        }
        
        private InfoProceso getAgenciesVigents() throws Exception{
            // Returns the list of current agencies as one data slot.
            InfoProceso ip = new InfoProceso(isu);
            SiCNV oSiCNV = new SiCNV();
            ArrayList lAgencies = oSiCNV.consultaAgenciesVigents(isu);
            ip.addDatos(lAgencies);
            ip.setModulo(iip.getModulo());
            ip.setProceso(iip.getProceso());
            return ip;
        }

        private InfoProceso getCambioIdPfs() throws DatosException {
	        // Data index 0 must be a HashMap with the current document parts; the result is the
	        // map of the person's previous identification returned by consultaCambioID.
	        InfoProceso ip = new InfoProceso(isu);
	        String sTipDoc = null;
	        String sNumDoc = null;
	        String sLetDoc = null;
	        HashMap hDatos = (HashMap) iip.getDatos(0);
	        sTipDoc = "" + hDatos.get("CAM_PFS_TIP_DOC");
	        sNumDoc = "" + hDatos.get("CAM_PFS_NUM_DOC");
	        sLetDoc = "" + hDatos.get("CAM_PFS_LET_DOC");
	        PersonaFisicaConsultas oPFConsultas = new PersonaFisicaConsultas(isu);
	        HashMap hOldIden = oPFConsultas.consultaCambioID(isu,sTipDoc, sNumDoc,
	                sLetDoc);
	        ip.addDatos(hOldIden);
	        ip.setModulo(iip.getModulo());
	        ip.setProceso(iip.getProceso());
	        return ip;
	    }
        
        /**
         * Recupera los datos de la entidad gestora del usuario.
         */
        private InfoProceso getDatosEntidadGestoraUsuario() {
            // Same fields and value-table descriptions as getDatosInformante, returned as the only
            // data slot.
            Map mDatEntGestUsu = isu.getDatosEntidadGestoraUsuario();
            InfoProceso ip = new InfoProceso(isu);
            HashMap hRetorno = new HashMap();
            hRetorno.put("CAM_SEG_ETG_RAZ_SOC",mDatEntGestUsu.get("CAM_SEG_ETG_RAZ_SOC"));
            String sCodiTemp = (String)mDatEntGestUsu.get("CAM_SEG_ETG_MUN_COD");
            String desMun = isu.getElemento("TDPMUNIC",sCodiTemp,"");
            hRetorno.put("CAM_SEG_ETG_MUN_COD",desMun);
            hRetorno.put("CAM_SEG_ETG_CPS_COD",mDatEntGestUsu.get("CAM_SEG_ETG_CPS_COD"));
            sCodiTemp = (String)mDatEntGestUsu.get("CAM_SEG_ETG_VIA_COD");
            String desVia = isu.getElemento("TDGTPVIA",sCodiTemp,"");
            hRetorno.put("CAM_SEG_ETG_VIA_COD",desVia);
            hRetorno.put("CAM_SEG_ETG_DIR_NOM_VIA",mDatEntGestUsu.get("CAM_SEG_ETG_DIR_NOM_VIA"));
            hRetorno.put("CAM_SEG_ETG_DIR_NUM_VIA",mDatEntGestUsu.get("CAM_SEG_ETG_DIR_NUM_VIA"));
            sCodiTemp = (String)mDatEntGestUsu.get("CAM_SEG_ETG_BIS_DUP_COD");
            String desBisDup = isu.getElemento("TAGBISDU",sCodiTemp,"");
            hRetorno.put("CAM_SEG_ETG_BIS_DUP_COD",desBisDup);
            hRetorno.put("CAM_SEG_ETG_DIR_ESC",mDatEntGestUsu.get("CAM_SEG_ETG_DIR_ESC"));
            hRetorno.put("CAM_SEG_ETG_DIR_PIS",mDatEntGestUsu.get("CAM_SEG_ETG_DIR_PIS"));
            hRetorno.put("CAM_SEG_ETG_DIR_LET_NUM_PUE",mDatEntGestUsu.get("CAM_SEG_ETG_DIR_LET_NUM_PUE"));
            sCodiTemp = (String)mDatEntGestUsu.get("CAM_SEG_ETG_LOC_COD");
            String desLoc = isu.getElemento("TDPMUNIC",sCodiTemp,"");
            hRetorno.put("CAM_SEG_ETG_LOC_COD",desLoc);
            ip.addDatos(hRetorno);
            ip.setModulo(iip.getModulo());
            ip.setProceso(iip.getProceso());
            return ip;
        }

        private InterfaceInfoProceso getComunicadosEnvMasTodos()
        {
            // Passes a null filter, so the mass-mailing query runs without restriction; module and
            // process are not copied onto this result.
            InfoProceso ip=new InfoProceso(isu);
            List retorno = null;

            try{
            	GestorComunicaciones consultar=new GestorComunicaciones();
            	retorno=consultar.getEnvMasFiltro(null,0,0,isu);
                ip.addDatos(retorno);

            } catch (Exception e) {
                Debug.error(this, e);
                ip.getMapaMsgErrores().addError("ERAGE0014");
            }
            return ip;
        }
       
        private InterfaceInfoProceso getComunicadosEnvMasFiltro()
        {
        	// Collects person codes from one source, in priority order: a saved search under
        	// CAM_RECERCA_PARAM, a free survey under CAM_SONDEIG_LLIURE, or a DEMANDANTS list.
        	// Their data is then loaded in chunks. With no codes the result is IRAGE0001 and an
        	// empty list.
        	InfoProceso ip=new InfoProceso(isu);
            List retorno = new ArrayList();
            Map datos = null;
            Map filtro = new HashMap();
            List demandantes = null;
            List lPerCod = null;

            try{
            	GestorComunicaciones consultar=new GestorComunicaciones();
            	datos = (Map)iip.getDatos(0);
            	filtro = (Map)datos.get("FILTRO");
            	// Only the presence of these keys decides the source; the first present one wins
            	// even if it yields nothing.
            	if(filtro.containsKey("CAM_RECERCA_PARAM"))
            		lPerCod = getPerCodsRecerca(filtro);
        		else if(filtro.containsKey("CAM_SONDEIG_LLIURE"))
        				lPerCod = consultar.getPerCodsSondeig(isu,filtro);
	    		else{
	    			List listDem = (List)filtro.get("DEMANDANTS");
	    			if(listDem != null && listDem.size()!=0)
	    				lPerCod = consultar.getPerCods(isu,listDem);
	    		}

            	if(lPerCod==null || lPerCod.size()==0)
	         	   	ip.getMapaMsgInformativos().addError("IRAGE0001");
	            else{
	            	// A parse failure of the chunk size inside getDemandantesEnvMas lands in the
	            	// catch below as ERAGE0014.
	            	retorno = getDemandantesEnvMas(lPerCod,consultar);
	            }
                ip.addDatos(retorno);

            } catch (Exception e) {
                Debug.error(this, e);
                ip.getMapaMsgErrores().addError("ERAGE0014");
            }
            return ip;
        }
       
        private List getPerCodsRecerca(Map filtro){
        	// Returns null when the saved search is empty or fails; the caller treats null and
        	// empty alike.
        	List lPerCod = null;
	    	try{
	    		BusquedasParametrizadas busq=new BusquedasParametrizadas();

	    		String id_busq=(String)filtro.get("CAM_RECERCA_PARAM");
	    		List listDem = busq.getBusquedaParam(id_busq,isu).getResultadosBusquedasParam();
	    		if(listDem != null && listDem.size()!=0)
	    			lPerCod = UtilsServidor.listaMapasToLista(listDem,"PER_COD");
	    	} catch (Exception e) { Debug.error(this, e); }
	    	
	    	return lPerCod;
	    }

        private List enviarMailsEnvMas(FachadaGestorCom gestorcom,InterfaceInfoProceso ip,InfoTipoComGestor tipo_com, List lInfoDest, List lInfoEnvio,Map datos_aux)
        {
        	// Sends in chunks whose size comes from ENV_MAS_TRAM_DEM. With 25 destinations and
        	// size 10, the chunks are 0-10, 10-20 and 20-25. After all chunks one agenda message
        	// gets the results and failures, and, for surveys marked by CAM_SOL_SEC, the survey
        	// state gets the total failure count.
        	List resultado=new ArrayList();
        	// Parsed outside the try, so a missing or non-numeric value propagates to
        	// emitirComunicado as ERAGE0019.
        	int iTramo = Integer.parseInt(ip.getInterfaceTV().getValor("ENV_MAS_TRAM_DEM"));
        	
        	List tramo = null;
        	List lFallidos = new ArrayList();
        	List lPerCods = new ArrayList();
        	int cont = 0;
        	List resAux = new ArrayList();
            try {
            	GestorComunicaciones gescom=new GestorComunicaciones();
            	while(cont < lInfoDest.size()){
            		int contDem = 0;
            		// Failure count before the chunk, used to report only this chunk's failures: 3
            		// before and 5 after gives 2.
            		int fallidosAntes = lFallidos.size();
            		lPerCods.clear();
            		if((cont+iTramo)>lInfoDest.size())
            			tramo = lInfoDest.subList(cont,lInfoDest.size());
            		else
            			tramo = lInfoDest.subList(cont,cont+iTramo);
            		
                    resAux=gestorcom.enviarDocAListaDemandantes(tipo_com,tramo,lInfoEnvio,null,null,false);
                    // Results are matched to destinations by position, so the facade must return
                    // one result per destination in the same order.
                    for (Iterator it = resAux.iterator(); it.hasNext(); ) {
                    	HashMap itResAux = (HashMap)it.next();
                   	 	resultado.add(itResAux);
                    	if(itResAux.containsKey("ERRORES"))
                    		lFallidos.add(((Map)tramo.get(contDem)).get("IDENTIFICADOR"));
                    	// CAM_PFS_COD is collected for every destination, failed or not, and must
                    	// be a numeric string for the parse below.
                    	lPerCods.add(((Map)tramo.get(contDem)).get("CAM_PFS_COD"));
                    	contDem++;
               	 }
                    cont+=iTramo;
                    if(datos_aux.containsKey("CAM_SOL_SEC")){
	            		Integer[] perCods = new Integer[lPerCods.size()];
	            		for(int i=0; i<lPerCods.size(); i++)
	            			perCods[i]=Integer.parseInt((String)lPerCods.get(i));
	            		// Each chunk's survey members are updated right after the chunk is sent,
	            		// before the next chunk starts.
	            		gescom.canviEstatDemandantsSondeig(isu, datos_aux, perCods, lFallidos.size()-fallidosAntes);
                	}
            	}
				gestorcom.enviaMensajeAgendaGestor(resultado,lFallidos);
            	if(datos_aux.containsKey("CAM_SOL_SEC"))
            		gescom.canviEstatSondeig(isu,datos_aux,lFallidos.size());
            }catch (Exception e) {
            	Debug.error(this,e);
            	ip.getMapaMsgErrores().addError("ERAGE0019");
            }
            return resultado;
        }

    	private List getDemandantesEnvMas(List perCods,GestorComunicaciones consultar) throws Exception{
    		// Loads mass-mailing rows for the person codes in chunks sized by
    		// ENV_MAS_TRAM_PERCODS: 250 codes with size 100 give three queries of 100, 100 and 50.
    		// The single filter map is reused and its P.PER_COD entry is replaced on each pass. A
    		// failure ends the loop, and the rows collected so far are returned.
    		List retorno = new ArrayList();
    		Map filtroPerCod = new HashMap();
    		List resAux = new ArrayList();
    		
    		List tramo = null;
    		int iTramo = Integer.parseInt(iip.getInterfaceTV().getValor("ENV_MAS_TRAM_PERCODS"));
    		int cont = 0;
    		try{
				while(cont < perCods.size()){
            		int contDem = 0;
            		if((cont+iTramo)>perCods.size())
            			tramo = perCods.subList(cont,perCods.size());
            		else
            			tramo = perCods.subList(cont,cont+iTramo);
            		
            		filtroPerCod.put("P.PER_COD"," IN ("+ UtilsServidor.arrayList2csv(tramo) +")");
	                resAux=consultar.getEnvMasFiltro(filtroPerCod,0,0,isu);
	                // A null result for a chunk is skipped, and the loop moves on to the next
	                // chunk.
	                if(null!=resAux)
			    		for (Iterator it = resAux.iterator(); it.hasNext(); ) {
			    			HashMap itResAux = (HashMap)it.next();
			    			retorno.add(itResAux);
			    		}
	                cont+=iTramo;
		    	}
    		}catch (Exception e) {Debug.error(this,e);}
    		return retorno;
    	}
       
        private InterfaceInfoProceso consultaBusquedasParam_GesComTutor()
        {HashMap filtro=new HashMap();
            // Reads the filter under the lower-case key filtro and lists the tutor's saved
            // searches. The connection opened in the try-with-resources is closed when the block
            // ends. Failures in either step are only logged, leaving the result without data.
            InfoProceso ip=new InfoProceso(isu);
            ip.setModulo(iip.getModulo());
            ip.setProceso(iip.getProceso());
            try{
                //Datos que llegan del cliente
                Map icgc = (Map)iip.getDatos(0);
                
                if (Debug.isMensajeEnabled())
            		Debug.mensaje(this,"** Datos llegan a servidor:",icgc);
            
                // If the payload cannot be read the empty filter created above is kept; a missing
                // key passes null on instead.
                filtro=(HashMap) icgc.get("filtro");
                
            }
            catch(Exception e){
                Debug.error(this,e);
            }
            
            List lbus=new ArrayList();
            try (Connection conn=FactoriaConexiones.getConnection(false,isu)) {
				    ConsultasBusPar cb=new ConsultasBusPar();
				    lbus=cb.getBusquedas_GestComunicacionsTutor(conn,filtro,isu);
					ip.addDatos(lbus);
            }
            catch (Exception ex) 	 { Debug.error(this,ex); }
            
        return ip;
        }
       
        private InfoProceso getDadesUsuariConexio()
        {
            // Returns TUTOR S or N according to whether the session user is a tutor.
            InfoProceso ip = new InfoProceso(isu);
       
         ip.setModulo(iip.getModulo());
         ip.setProceso(iip.getProceso());
         Map retorno = new HashMap();
         try{
             if (isu.esTutor())
                 retorno.put("TUTOR","S");
             else retorno.put("TUTOR","N");
              ip.addDatos(retorno);
         	}catch (Exception e) {Debug.error(this,e);}
         return ip;
        }
 }
