/*
 * Wraps one JCo destination for a report data store. setValue obtains it by one of three paths,
 * checks it where required and opens a JCo stateful context on it. release ends that context, logs
 * pool figures and drops the reference. Callers read the destination through getConnection between
 * those two calls; it is null before setValue and after release. The client manager passed in must
 * be an OZSAPClientManager, since both setValue overloads cast to it. The two overloads differ
 * only in passing a logon group to createClient when no destination name is given.
 */
package oz.sap.jco;

import com.forcs.log4oz.OZLog;
import com.sap.conn.jco.JCoContext;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.monitor.JCoDestinationMonitor;

import oz.framework.log.OZLogManager;
import oz.framework.sap.SAPClientManager;
import oz.framework.sap.SAPConnection;
import oz.server.OZServer;
import oz.version.OZSERVERFRAMEWORKVER;

public class OZSAPConnection extends SAPConnection {
    /**
     * Logger whose category is the framework log version prefix followed by .OZSAPConnection,
     * shared by every instance.
     */
    protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".OZSAPConnection");
    
    /**
     * Set by setValue and cleared by release; release only acts while it is non-null, so a second
     * release call does nothing.
     */
    private JCoDestination m_connection = null; // holds SAP connection
    
    /**
     * Chooses the source from name and the server mode. A null name builds a client from the
     * explicit logon values, a name in normal server mode takes a pooled destination, and a name
     * in bare stand-alone mode builds a client for that name and pings it. isUseOoe is not read
     * here. A failure to reach a usable destination on the checked paths surfaces as an Exception
     * with the underlying message appended.
     */
    public void setValue(SAPClientManager sapclientmanager, boolean isUseOoe, String name, String host, String sysno, String client, String user, String password, String lang) throws Exception{
    
        // The cast throws ClassCastException for any other SAPClientManager subtype.
        OZSAPClientManager sapclientmanage = (OZSAPClientManager)sapclientmanager;
    
        if(name == null){//使用指定配置信息创建SAP连接对象
            
            OZSAPConnection.cat.debug("create new SAP Client...");
            
            // No ping on this path; the destination is used as created.
            m_connection = sapclientmanage.createClient(client, user, password, lang, host, sysno);
             
        }
        else if(!OZServer.isBareStandAlone){//从连接池中获取SAP连接对象    
            
            OZSAPConnection.cat.debug("get SAP Client from pool...");
            
            // The pool may return null; when the connection check option is off, the result is
            // kept as it comes without a ping.
            m_connection = sapclientmanage.getSAPClient(name);
                
            //--判断是否因为链接挂起，需要重新创建连接池
            boolean  doConnectionCheck = sapclientmanage.isDoConnectionCheck(name);
            // With the option on, a pool that yields null or fails ping is rebuilt once, then
            // fetched and pinged again; a second failure throws rather than retrying.
            if(doConnectionCheck){
                
                //--若m_connection为null，则重新创建连接池
                
                if(m_connection==null){
                    
                     OZSAPConnection.cat.info("SAP Connection is null. doConnectionCheck option is true, will try create client pool again.");
                     // Rebuilding the pool for this name lets the following getSAPClient hand back
                     // a newly created destination.
                     sapclientmanage.createClientPool(name);
                     m_connection = sapclientmanage.getSAPClient(name);
                     
                     if(m_connection==null)  throw new Exception("SAP reconnection is null error");
                     
                     try{
                         m_connection.ping();
                     }
                     catch(Exception e){
                         throw new Exception("SAP reconnection is ping error."+e.getMessage());
                     }
                }
                else{//当m_connection非空时，判断链接是否可用
                    
                        try{
                            // The ping is the health test: a pooled destination whose link has
                            // hung throws here, which triggers the rebuild below.
                            m_connection.ping();
                        }
                        catch(Exception e){
                            //当SAP连接挂起的时候，需要重新创建SAP连接池 
                            OZSAPConnection.cat.info("SAP ping error. doConnectionCheck option is true, will try create client pool again.");
                            //重新创建连接池
                            sapclientmanage.createClientPool(name);
                            //重新获取SAP连接
                            m_connection = sapclientmanage.getSAPClient(name);
                            
                            if(m_connection==null)  throw new Exception("SAP reconnection is null error");
                            
                            try{
                                m_connection.ping();
                            }
                            catch(Exception ee){
                                throw new Exception("SAP reconnection is ping error."+ee.getMessage());
                            }
                        }
                }
            }
        }
        else{ //不使用OZ+的连接池
            // Created per call outside the pool, then pinged so an unreachable system fails here
            // rather than at the first function call.
            m_connection = sapclientmanage.createClient(name);   
            try{
                m_connection.ping();
            }
            catch(Exception e){
                throw new Exception("SAP connection is ping error."+e.getMessage());

            }
        }
        OZSAPConnection.cat.info("SAP Connection is ok.");
        // Starts a stateful JCo session so calls on this destination share one backend connection
        // until release calls JCoContext.end; each successful setValue is meant to be paired with
        // release.
        JCoContext.begin(m_connection);
    }
    
    /**
     * Same three paths as the other overload; the group value reaches only createClient on the
     * null-name path.
     */
    public void setValue(SAPClientManager sapclientmanager, boolean isUseOoe, String name, String host, String sysno, String client, String user, String password, String lang, String group) throws Exception{
        
        OZSAPClientManager sapclientmanage = (OZSAPClientManager)sapclientmanager;
    
        if(name == null){//使用指定配置信息创建SAP连接对象
            OZSAPConnection.cat.debug("create new SAP Client...");
            m_connection = sapclientmanage.createClient(client, user, password, lang, host, sysno, group);
        }
        else if(!OZServer.isBareStandAlone){//从连接池中获取SAP连接对象    
            OZSAPConnection.cat.debug("get SAP Client from pool...");
            m_connection = sapclientmanage.getSAPClient(name);
                
            //--判断是否因为链接挂起，需要重新创建连接池
            boolean  doConnectionCheck = sapclientmanage.isDoConnectionCheck(name);
            if(doConnectionCheck){
                    
                //--若m_connection为null，则重新创建连接池
                
                if(m_connection==null){
                    
                     OZSAPConnection.cat.info("SAP Connection is null. doConnectionCheck option is true, will try create client pool again.");
                     sapclientmanage.createClientPool(name);
                     m_connection = sapclientmanage.getSAPClient(name);
                     
                     if(m_connection==null)  throw new Exception("SAP reconnection is null error");
                     
                     try{
                         m_connection.ping();
                     }
                     catch(Exception e){
                         throw new Exception("SAP reconnection is ping error."+e.getMessage());
                     }
                }
                else{//当m_connection非空时，判断链接是否可用
                        
                        try{
                            m_connection.ping();
                        }
                        catch(Exception e){
                            //当SAP连接挂起的时候，需要重新创建SAP连接池 
                            OZSAPConnection.cat.info("SAP ping error. doConnectionCheck option is true, will try create client pool again.");
                            //重新创建连接池
                            sapclientmanage.createClientPool(name);
                            //重新获取SAP连接
                            m_connection = sapclientmanage.getSAPClient(name);
                            
                            if(m_connection==null)  throw new Exception("SAP reconnection is null error");
                            
                            try{
                                m_connection.ping();
                            }
                            catch(Exception ee){
                                throw new Exception("SAP reconnection is ping error."+ee.getMessage());
                            }
                        }
                }
            }
        }
        else{ //不使用OZ+的连接池
            m_connection = sapclientmanage.createClient(name);
            try{
                m_connection.ping();
            }
            catch(Exception e){
                throw new Exception("SAP connection is ping error."+e.getMessage());
            }
        }
        OZSAPConnection.cat.info("SAP Connection is ok.");
        JCoContext.begin(m_connection);
    }
    
    //specific method for SAP
    public JCoDestination getConnection(){
        // Null until setValue succeeds and again after release.
        return m_connection;
    }
    
    /**
     * Ends the stateful context first so the connection can go back to the pool, then reads pool
     * figures from the monitor for the log. When name is null the fixed text is logged instead of
     * the figures. Exceptions from end or the monitor are logged, not thrown, and the field is
     * cleared afterwards either way.
     */
    public void release(String name){
    
        if(m_connection != null) {
            String tip = "return SAP Client to Pool :";
            try{
            
                JCoContext.end(m_connection);
                
                JCoDestinationMonitor monitor=m_connection.getMonitor();
                
                if(name != null){
                    // Example of the logged line: DestinationName=PRD Peak Limit=10 Pool
                    // Capacity=5 Pool Connection Count=2 Used Connection Count=1.
                    tip = "  DestinationName="+m_connection.getDestinationName()+"  Peak Limit="+m_connection.getPeakLimit()+"  Pool Capacity="+m_connection.getPoolCapacity()+"  Pool Connection Count="+monitor.getPooledConnectionCount()+"  Used Connection Count="+monitor.getUsedConnectionCount();
                }
                
            }
            catch (Exception e){
                OZSAPConnection.cat.error("release error : "+e.getMessage(), e);
            }
            OZSAPConnection.cat.info(tip);

            // Cleared even when end failed, so later getConnection calls return null.
            m_connection = null;
        }
    }
}
